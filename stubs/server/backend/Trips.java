// Part of the backend stand-in: it stands in for the app's own HTTP server, which can't be had.
// This file answers orders and trips: the order list, taking an order, trip status, arrival,
// cancelling, fares (add_surcharge), payment, routes, the driver's trip lists and e-payment sums,
// and the trip chat.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import static backend.Http.ApiError;
import static backend.Http.Reply;
import static backend.Http.Req;

final class Trips {

    static final String TAKE_FAILED = "接單失敗";

    private final BackendStandIn b;
    private final State s;
    private final Views v;

    Trips(BackendStandIn b) {
        this.b = b;
        this.s = b.s();
        this.v = b.views;
    }

    void register() {
        b.route("POST", "/drivers/(\\d+)/orders", (r, m) -> orders(b.auth(r, m.group(1))));
        b.route("PUT", "/trips/(\\d+)", (r, m) -> take(r, b.auth(r), Integer.parseInt(m.group(1))));
        b.route("PUT", "/trips/(\\d+)/update_status", (r, m) -> updateStatus(r, b.auth(r), Integer.parseInt(m.group(1))));
        b.route("PUT", "/trips/(\\d+)/add_surcharge", (r, m) -> addSurcharge(r, b.auth(r), Integer.parseInt(m.group(1))));
        b.route("POST", "/drivers/(\\d+)/trip", (r, m) -> {
            State.Driver d = b.auth(r, m.group(1));
            Integer id = r.integer("trip_id");
            return Reply.ok(v.trip(myTrip(d, id == null ? 0 : id), d));
        });
        b.route("POST", "/trips/(\\d+)/route", (r, m) -> route(b.auth(r), Integer.parseInt(m.group(1))));
        b.route("PUT", "/trips/(\\d+)/driver_arrive", (r, m) -> arrive(b.auth(r), Integer.parseInt(m.group(1))));
        b.route("PUT", "/trips/(\\d+)/driver_cancel", (r, m) -> cancel(r, b.auth(r), Integer.parseInt(m.group(1))));
        b.route("POST", "/trips/assign_to_agent", (r, m) -> assignToAgent(r, b.auth(r)));
        b.route("POST", "/drivers/(\\d+)/all_trips", (r, m) -> allTrips(b.auth(r, m.group(1))));
        b.route("POST", "/drivers/(\\d+)/record", (r, m) -> record(b.auth(r, m.group(1))));
        b.route("POST", "/drivers/(\\d+)/n_ongoing", (r, m) -> {
            State.Driver d = b.auth(r, m.group(1));
            int n = 0;
            for (State.Trip t : s.trips.values()) {
                if (t.driverId == d.id && t.status >= 2 && t.status <= 5) {
                    n++;
                }
            }
            return Reply.ok(new JsonPrimitive((double) n));
        });
        b.route("POST", "/v2/trips/change_to_cash", (r, m) -> changeToCash(r, b.auth(r)));
        b.route("POST", "/drivers/remind_payment", (r, m) -> remindPayment(r, b.auth(r)));
        b.route("POST", "/drivers/get_today_epay_amount", (r, m) -> todayEPay(b.auth(r)));
        b.route("POST", "/drivers/get_daily_epay_amount", (r, m) -> dailyEPay(b.auth(r)));
        b.route("POST", "/drivers/get_epay_trips_of_date", (r, m) -> ePayTripsOf(r, b.auth(r)));
        b.route("POST", "/messages/get_message_list", (r, m) -> messages(r, b.auth(r)));
        b.route("POST", "/messages/send_message", (r, m) -> sendMessage(r, b.auth(r)));
        b.route("POST", "/messages/update_message_status", (r, m) -> messageStatus(r, b.auth(r)));
        b.route("POST", "/messages/get_chats", (r, m) -> chats(b.auth(r)));
        b.route("POST", "/drivers/get_latest_message", (r, m) -> latestMessage(r, b.auth(r)));
        b.route("GET", "/conversations/(\\w+)", (r, m) -> conversationPage(conversation(m.group(1))));
        b.route("POST", "/conversations/(\\w+)", true, (r, m) -> {
            State.Trip t = conversation(m.group(1));
            driverMessage(t, r.str("message"), r.file("file"));
            return conversationPage(t);
        });
    }

    private State.Trip myTrip(State.Driver d, int id) {
        State.Trip t = s.trips.get(id);
        if (t == null || t.driverId != d.id) {
            throw new ApiError("找不到行程。");
        }
        return t;
    }

    // ---- orders ----

    /** Open orders for an online driver, within the area of the driver's order setting. */
    private Reply orders(State.Driver d) {
        JsonArray a = new JsonArray();
        if (d.status != 1) {
            return Reply.ok(a);
        }
        List<State.Trip> list = new ArrayList<>();
        for (State.Trip t : s.trips.values()) {
            if (t.status == 1 && t.driverId == 0 && inArea(d, t)) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((State.Trip t) -> t.id).reversed());
        for (State.Trip t : list) {
            a.add(v.trip(t, d));
        }
        return Reply.ok(a);
    }

    private static boolean inArea(State.Driver d, State.Trip t) {
        switch (d.orderSetting) {
            case 0:
                return true;
            case -1:
                return d.lat != null && d.lng != null
                        && Views.km(d.lat, d.lng, t.number("pick_up_lat"), t.number("pick_up_lng")) <= 5.0;
            case 4:
                return t.area == 2 || t.area == 3;
            default:
                return t.area == d.orderSetting;
        }
    }

    private Reply take(Req r, State.Driver d, int id) {
        State.Trip t = s.trips.get(id);
        if (t == null || t.status != 1 || t.driverId != 0) {
            throw new ApiError(TAKE_FAILED);
        }
        if (d.status != 1) {
            throw new ApiError("請先開工。");
        }
        Integer status = r.integer("status");
        int expected = t.isBooking() ? 2 : 3;
        if (status == null || status != expected) {
            throw new ApiError("訂單資料已更新，請重新整理。");
        }
        if (!t.isBooking() && s.ongoingTrip(d.id) != null) {
            throw new ApiError("你有進行中的行程，完成後才可接單。");
        }
        Integer minutes = r.integer("minutes_to_pickup");
        if (t.isCallOrder() && minutes != null && minutes <= 0) {
            throw new ApiError("請選擇到達時間。");
        }
        t.status = status;
        t.driverId = d.id;
        t.takenAt = s.now();
        t.minutesToPickup = minutes;
        Integer taken = r.integer("order_taken_time");
        t.orderTakenTime = taken == null ? 0 : taken;
        t.payStatus = t.isEPay() || t.isOctopus() ? 1 : 0;
        // Pocket points: the order's points plus those of the picking rule the app chose.
        Integer ruleId = r.integer("pocket_point_id_by_pickup_time");
        int points = State.integer(t.info, "pocket_point", 0);
        for (com.google.gson.JsonElement e : State.array(t.info, "pocket_point_picking_rule")) {
            JsonObject rule = e.getAsJsonObject();
            if (ruleId != null && rule.get("id").getAsInt() == ruleId) {
                points += State.integer(rule, "p", 0);
            }
        }
        if (points > 0) {
            t.pocketPointsAwarded = points;
            d.pocketPoints += points;
            d.pocketTransactions.add(new State.Trans(points, s.now(), "接單獎勵 #" + t.id));
        }
        return Reply.ok(v.trip(t, d));
    }

    private Reply updateStatus(Req r, State.Driver d, int id) {
        State.Trip t = myTrip(d, id);
        Integer status = r.integer("status");
        if (t.status < 2 || t.status > 4 || status == null || status != t.status + 1) {
            throw new ApiError("行程狀態已更新，請重新整理。");
        }
        if (status == 3) {
            State.Trip ongoing = s.ongoingTrip(d.id);
            if (ongoing != null && ongoing.id != t.id) {
                throw new ApiError("你有進行中的行程，完成後才可開始此預約。");
            }
        }
        if (status == 5) {
            long min = State.integer(s.settings, "min_minutes_taken_to_arrive", 8);
            if (t.takenAt != null && t.takenAt.plus(Duration.ofMinutes(min)).isAfter(s.now())) {
                throw new ApiError("你已接單成功。請接載乘客前往目的地後完成訂單。");
            }
            t.arrivedAt = s.now();
        }
        t.status = status;
        return Reply.ok(v.trip(t, d));
    }

    /** Totals from the fare the driver entered and the trip's own prices. */
    static void settle(State.Trip t, double fare) {
        double tips = t.number("tips");
        double appSurcharge = t.number("app_surcharge");
        double deducted = t.number("discount_deducted") + t.number("coupon_deducted");
        t.fare = fare;
        t.totalPrice = Math.max(0, Math.round((fare + tips + appSurcharge - deducted) * 100) / 100.0);
        t.driverAmount = Math.round((fare + tips) * 100) / 100.0;
    }

    private Reply addSurcharge(Req r, State.Driver d, int id) {
        State.Trip t = myTrip(d, id);
        if (t.status != 5) {
            throw new ApiError("行程未到達目的地。");
        }
        if (t.payStatus >= 2) {
            throw new ApiError("已輸入車資。");
        }
        Double sent = r.number("fare");
        double fare = sent == null ? 0 : sent;
        if (t.isBooking() && State.integer(t.info, "reservation_hours", 0) > 0) {
            // A booking by the hour has a fixed fare.
            fare = t.number("discounted_route_price");
        }
        if ((t.needsFare() || fare != 0) && (fare < 19 || fare > 999.9)) {
            throw new ApiError("車資必須介乎 $19 至 $999.9");
        }
        settle(t, fare);
        if (t.isEPay() && !t.isOctopus()) {
            // The passenger now pays the amount through the platform.
            t.payStatus = 2;
        } else {
            // Cash, or Octopus collected on the driver's reader.
            t.payStatus = t.isOctopus() ? 4 : 0;
            t.status = 6;
            t.completedAt = s.now();
        }
        return Reply.ok(v.trip(t, d));
    }

    /** The passenger's e-payment went through: the trip completes and the fare reaches the wallet. */
    static void completePaid(BackendStandIn b, State.Trip t) {
        if (t.status != 5 || (t.payStatus != 2 && t.payStatus != 3)) {
            throw new IllegalStateException("trip " + t.id + " is not waiting for payment (status " + t.status + ", pay status " + t.payStatus + ")");
        }
        State s = b.s();
        t.payStatus = 4;
        t.status = 6;
        t.completedAt = s.now();
        State.Driver d = s.drivers.get(t.driverId);
        d.walletTransactions.add(new State.Trans(t.driverAmount, s.now(), "電子支付車資 #" + t.id));
    }

    /** The fare of a trip waiting for its e-payment is dropped, so the driver enters it again. */
    static void disputePrice(State.Trip t) {
        if (t.status != 5 || (t.payStatus != 2 && t.payStatus != 3)) {
            throw new IllegalStateException("trip " + t.id + " is not waiting for payment (status " + t.status + ", pay status " + t.payStatus + ")");
        }
        t.payStatus = 1;
        t.fare = 0;
        t.totalPrice = 0;
        t.driverAmount = 0;
    }

    private Reply changeToCash(Req r, State.Driver d) {
        Integer id = r.integer("trip_id");
        State.Trip t = myTrip(d, id == null ? 0 : id);
        if (t.status != 5 || (t.payStatus != 2 && t.payStatus != 3)) {
            throw new ApiError("此行程不能改為現金付款。");
        }
        t.paidCardId = 0;
        t.payStatus = 0;
        t.status = 6;
        t.completedAt = s.now();
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply remindPayment(Req r, State.Driver d) {
        Integer id = r.integer("trip_id");
        State.Trip t = myTrip(d, id == null ? 0 : id);
        if (t.status != 5 || (t.payStatus != 2 && t.payStatus != 3)) {
            throw new ApiError("此行程不需要提醒付款。");
        }
        t.paymentReminders++;
        return Reply.ok(new JsonPrimitive(t.paymentReminders));
    }

    // ---- route, arrival, cancel, agent ----

    /** A Google encoded polyline: driver to pick-up while picking up, pick-up to drop-off while going. */
    private Reply route(State.Driver d, int id) {
        State.Trip t = myTrip(d, id);
        double[] from;
        double[] to;
        double[] pickUp = {t.number("pick_up_lat"), t.number("pick_up_lng")};
        if (t.status == 2 || t.status == 3) {
            if (d.lat == null || d.lng == null) {
                return Reply.ok(null);
            }
            from = new double[]{d.lat, d.lng};
            to = pickUp;
        } else if (t.status == 4 && t.info.has("drop_off_lat") && t.info.has("drop_off_lng")) {
            from = pickUp;
            to = new double[]{t.number("drop_off_lat"), t.number("drop_off_lng")};
        } else {
            return Reply.ok(null);
        }
        List<double[]> points = new ArrayList<>();
        for (int i = 0; i <= 4; i++) {
            points.add(new double[]{from[0] + (to[0] - from[0]) * i / 4, from[1] + (to[1] - from[1]) * i / 4});
        }
        return Reply.ok(new JsonPrimitive(polyline(points)));
    }

    static String polyline(List<double[]> points) {
        StringBuilder sb = new StringBuilder();
        long lastLat = 0;
        long lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5);
            long lng = Math.round(p[1] * 1e5);
            encode(lat - lastLat, sb);
            encode(lng - lastLng, sb);
            lastLat = lat;
            lastLng = lng;
        }
        return sb.toString();
    }

    private static void encode(long v, StringBuilder sb) {
        v = v < 0 ? ~(v << 1) : v << 1;
        while (v >= 0x20) {
            sb.append((char) ((0x20 | (v & 0x1f)) + 63));
            v >>= 5;
        }
        sb.append((char) (v + 63));
    }

    private Reply arrive(State.Driver d, int id) {
        State.Trip t = myTrip(d, id);
        if (t.status != 3) {
            throw new ApiError("行程狀態不正確。");
        }
        if (t.nearPassengerAt != null) {
            throw new ApiError("已通知乘客。");
        }
        t.nearPassengerAt = s.now();
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply cancel(Req r, State.Driver d, int id) {
        State.Trip t = myTrip(d, id);
        if (t.status < 2 || t.status > 4) {
            throw new ApiError("此行程不能取消。");
        }
        String reason = r.need("cancelling_reason", "請選擇取消原因。");
        Instant pickUp = t.pickUpTime();
        long hours = State.integer(s.settings, "booking_cancel_hours", 3);
        if (t.isBooking() && pickUp != null && pickUp.isBefore(s.now().plus(Duration.ofHours(hours)))) {
            throw new ApiError("Less than 3 hours.");
        }
        t.status = 11;
        t.cancelDescription = reason;
        t.cancelledAt = s.now();
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply assignToAgent(Req r, State.Driver d) {
        Integer id = r.integer("id");
        State.Trip t = id == null ? null : s.trips.get(id);
        if (t == null || t.status != 1 || t.driverId != 0) {
            throw new ApiError(TAKE_FAILED);
        }
        boolean appOrder = State.integer(t.info, "app_id", 0) != 0;
        if (!(appOrder ? d.assignAppOrders || d.assignOrders : d.assignOrders)) {
            throw new ApiError("你沒有轉讓訂單的權限。");
        }
        String plate = r.need("agent_car_plate_number", "請輸入車牌號碼。").replace(" ", "").toUpperCase();
        if (!plate.matches("[A-Z0-9]{1,8}")) {
            throw new ApiError("車牌號碼不正確。");
        }
        String phone = r.need("agent_phone", "請輸入電話號碼。").trim();
        if (!phone.matches("\\d{8}")) {
            throw new ApiError("電話號碼必須為 8 位數字。");
        }
        t.driverId = d.id;
        t.agentPlate = plate;
        t.agentPhone = phone;
        t.takenAt = s.now();
        t.completedAt = s.now();
        t.status = 6;
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---- the driver's trips ----

    private Reply allTrips(State.Driver d) {
        List<State.Trip> list = new ArrayList<>();
        for (State.Trip t : s.trips.values()) {
            if (t.driverId == d.id) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((State.Trip t) -> t.id).reversed());
        JsonArray a = new JsonArray();
        for (State.Trip t : list) {
            a.add(v.trip(t, d));
        }
        return Reply.ok(a);
    }

    private Reply record(State.Driver d) {
        int count = 0;
        double income = 0;
        for (State.Trip t : s.trips.values()) {
            if (t.driverId == d.id && t.status == 6 && t.completedAt != null && State.day(t.completedAt).equals(s.today())) {
                count++;
                income += t.driverAmount;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("count", count);
        o.addProperty("income", Math.round(income * 100) / 100.0);
        o.addProperty("rating", d.rating);
        return Reply.ok(o);
    }

    private List<State.Trip> paidEPayTrips(State.Driver d) {
        List<State.Trip> list = new ArrayList<>();
        for (State.Trip t : s.trips.values()) {
            if (t.driverId == d.id && t.status == 6 && t.payStatus == 4 && t.isEPay() && t.completedAt != null) {
                list.add(t);
            }
        }
        return list;
    }

    /** Today's e-payments: [0] before 4 PM, [1] after; both carry today's date. */
    private Reply todayEPay(State.Driver d) {
        double before = 0;
        double after = 0;
        for (State.Trip t : paidEPayTrips(d)) {
            if (State.day(t.completedAt).equals(s.today())) {
                if (t.completedAt.atZone(State.ZONE).getHour() < 16) {
                    before += t.driverAmount;
                } else {
                    after += t.driverAmount;
                }
            }
        }
        JsonArray a = new JsonArray();
        a.add(ePayAmount(s.today(), before));
        a.add(ePayAmount(s.today(), after));
        return Reply.ok(a);
    }

    private static JsonObject ePayAmount(LocalDate day, double amount) {
        JsonObject o = new JsonObject();
        o.addProperty("date", day.toString());
        o.addProperty("amount", Math.round(amount * 100) / 100.0);
        return o;
    }

    private Reply dailyEPay(State.Driver d) {
        Map<LocalDate, Double> byDay = new TreeMap<>(Comparator.reverseOrder());
        for (State.Trip t : paidEPayTrips(d)) {
            byDay.merge(State.day(t.completedAt), t.driverAmount, Double::sum);
        }
        JsonArray a = new JsonArray();
        for (Map.Entry<LocalDate, Double> e : byDay.entrySet()) {
            a.add(ePayAmount(e.getKey(), e.getValue()));
        }
        return Reply.ok(a);
    }

    private Reply ePayTripsOf(Req r, State.Driver d) {
        LocalDate day;
        try {
            day = LocalDate.parse(r.need("date", "請選擇日期。").trim());
        } catch (DateTimeParseException e) {
            throw new ApiError("日期格式不正確。");
        }
        JsonArray a = new JsonArray();
        List<State.Trip> list = paidEPayTrips(d);
        list.sort(Comparator.comparing((State.Trip t) -> t.completedAt).reversed());
        for (State.Trip t : list) {
            if (State.day(t.completedAt).equals(day)) {
                a.add(v.trip(t, d));
            }
        }
        return Reply.ok(a);
    }

    // ---- chat ----

    private Reply messages(Req r, State.Driver d) {
        Integer id = r.integer("trip_id");
        State.Trip t = myTrip(d, id == null ? 0 : id);
        Integer page = r.integer("page");
        Integer perPage = r.integer("per_page");
        int p = page == null || page < 1 ? 1 : page;
        int n = perPage == null || perPage < 1 ? 100 : perPage;
        List<State.ChatMessage> list = new ArrayList<>();
        for (State.ChatMessage m : s.chatMessages.values()) {
            if (m.tripId == t.id) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((State.ChatMessage m) -> m.id));
        JsonArray a = new JsonArray();
        for (int i = (p - 1) * n; i < Math.min(list.size(), p * n); i++) {
            a.add(v.message(list.get(i)));
        }
        return Reply.ok(a);
    }

    private Reply sendMessage(Req r, State.Driver d) {
        Integer id = r.integer("trip_id");
        State.Trip t = myTrip(d, id == null ? 0 : id);
        if (t.status < 2 || t.status > 5) {
            throw new ApiError("行程已結束，不能傳送訊息。");
        }
        return Reply.ok(v.message(driverMessage(t, r.str("message"), r.file("file"))));
    }

    /** The driver's message in the trip's chat: text, a picture, or both. */
    private State.ChatMessage driverMessage(State.Trip t, String text, Http.Part file) {
        if ((text == null || text.trim().isEmpty()) && (file == null || file.bytes.length == 0)) {
            throw new ApiError("請輸入訊息。");
        }
        State.ChatMessage m = new State.ChatMessage();
        m.id = s.newId();
        m.tripId = t.id;
        m.senderType = "Driver";
        m.text = text;
        m.createdAt = s.now();
        if (file != null && file.bytes.length > 0) {
            m.imageUrl = b.putFile("/files/chat/" + t.id + "_" + m.id + ".jpg", file.bytes);
        }
        s.chatMessages.put(m.id, m);
        return m;
    }

    /** The driver marks a passenger's message received (2) or read (3); his own messages only their reader can. */
    private Reply messageStatus(Req r, State.Driver d) {
        Integer id = r.integer("message_id");
        State.ChatMessage m = id == null ? null : s.chatMessages.get(id);
        State.Trip t = m == null ? null : s.trips.get(m.tripId);
        if (t == null || t.driverId != d.id) {
            throw new ApiError("找不到訊息。");
        }
        Integer status = r.integer("new_status");
        if (status == null || status < 2 || status > 3) {
            throw new ApiError("訊息狀態不正確。");
        }
        if ("Driver".equalsIgnoreCase(m.senderType)) {
            throw new ApiError("只有收件人可以更改訊息狀態。");
        }
        if (status > m.statusId) {
            m.statusId = status;
        }
        return Reply.ok(new JsonPrimitive(String.valueOf(m.statusId)));
    }

    // ---- the web conversation of a trip (its page, named by the trip's driver token) ----

    private State.Trip conversation(String token) {
        for (State.Trip t : s.trips.values()) {
            if (token.equals(t.driverToken)) {
                return t;
            }
        }
        throw new ApiError("找不到對話。");
    }

    /** The text of the passenger's latest message in the conversation, or null while there is none. */
    private Reply latestMessage(Req r, State.Driver d) {
        String token = r.str("token");
        State.Trip t = conversation(token == null ? "" : token);
        if (t.driverId != d.id) {
            throw new ApiError("找不到對話。");
        }
        State.ChatMessage latest = null;
        for (State.ChatMessage m : s.chatMessages.values()) {
            if (m.tripId == t.id && !"Driver".equalsIgnoreCase(m.senderType) && m.text != null && !m.text.isEmpty()
                    && (latest == null || m.id > latest.id)) {
                latest = m;
            }
        }
        return Reply.ok(latest == null ? null : new JsonPrimitive(latest.text));
    }

    /** The conversation page: the trip's messages, oldest first, and a form for text or a photo. */
    private Reply conversationPage(State.Trip t) {
        StringBuilder h = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
        h.append("<h3>行程 ").append(t.id).append("</h3>");
        List<State.ChatMessage> list = new ArrayList<>();
        for (State.ChatMessage m : s.chatMessages.values()) {
            if (m.tripId == t.id) {
                list.add(m);
            }
        }
        list.sort(Comparator.comparingInt((State.ChatMessage m) -> m.id));
        for (State.ChatMessage m : list) {
            h.append("<p>").append("Driver".equalsIgnoreCase(m.senderType) ? "司機" : "乘客").append("：");
            if (m.text != null) {
                h.append(m.text.replace("&", "&amp;").replace("<", "&lt;"));
            }
            if (m.imageUrl != null) {
                h.append("<br><img src=\"").append(m.imageUrl).append("\" width=\"160\">");
            }
            h.append("</p>");
        }
        h.append("<form method=\"post\" enctype=\"multipart/form-data\">")
                .append("<input name=\"message\"><input type=\"file\" name=\"file\" accept=\"image/*\">")
                .append("<button type=\"submit\">發送</button></form></body></html>");
        return Reply.html(h.toString());
    }

    /** One chat per trip of the driver that is under way or has messages, newest trip first. */
    private Reply chats(State.Driver d) {
        List<State.Trip> list = new ArrayList<>();
        for (State.Trip t : s.trips.values()) {
            if (t.driverId != d.id) {
                continue;
            }
            boolean hasMessages = false;
            for (State.ChatMessage m : s.chatMessages.values()) {
                if (m.tripId == t.id) {
                    hasMessages = true;
                    break;
                }
            }
            if ((t.status >= 2 && t.status <= 5) || hasMessages) {
                list.add(t);
            }
        }
        list.sort(Comparator.comparingInt((State.Trip t) -> t.id).reversed());
        JsonArray a = new JsonArray();
        for (State.Trip t : list) {
            JsonObject chat = new JsonObject();
            chat.add("trip", v.trip(t, d));
            a.add(chat);
        }
        return Reply.ok(a);
    }
}
