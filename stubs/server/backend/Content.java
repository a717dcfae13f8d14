// Part of the backend stand-in: it stands in for the app's own HTTP server, which can't be had,
// and for the mPay gateway's /MPayMobi/PayRequest.jsp. This file answers the office's content
// (notices, traffic news, advertisements, gift events, daily objectives, lucky draw), the fixed
// lists (versions, car models, call centres, tunnels), car-rent payment with its gateway call, and
// the server's own pages that the app opens in its web views (terms, tutorials, gift progress).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.security.MessageDigest;
import java.nio.charset.StandardCharsets;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import static backend.Http.ApiError;
import static backend.Http.Reply;
import static backend.Http.Req;

final class Content {

    /** Gateway fields covered by the request hash (MpayUtil.genHash: values in key order). */
    static final String[] HASHED_FIELDS = {"amt", "currency", "customizeddata", "datetime", "locale", "merchant_tid",
            "merchantid", "notifyurl", "ordernum", "paymethod", "returnurl", "storeid", "version"};

    private final BackendStandIn b;
    private final State s;
    private final Views v;

    Content(BackendStandIn b) {
        this.b = b;
        this.s = b.s();
        this.v = b.views;
    }

    void register() {
        b.route("GET", "/versions", (r, m) -> Reply.ok(s.versions.deepCopy()));
        b.route("GET", "/vehicles/get_models", (r, m) -> Reply.ok(s.carModels.deepCopy()));
        b.route("GET", "/call_centres/get_list", (r, m) -> Reply.ok(s.callCentres.deepCopy()));
        b.route("GET", "/tunnels/get_mountain_tunnels", (r, m) -> Reply.ok(s.mountainTunnels.deepCopy()));
        b.route("GET", "/tunnels/get_harbour_tunnels", (r, m) -> Reply.ok(s.harbourTunnels.deepCopy()));

        b.route("POST", "/drivers/get_msg", (r, m) -> notices(b.auth(r)));
        b.route("POST", "/drivers/set_msg_seen", (r, m) -> {
            myNotice(r, b.auth(r)).status = 1;
            return Reply.ok(new JsonPrimitive(true));
        });
        b.route("POST", "/drivers/del_msg", (r, m) -> {
            myNotice(r, b.auth(r)).deleted = true;
            return Reply.ok(new JsonPrimitive(true));
        });
        b.route("POST", "/drivers/get_no_of_unseen_msg", (r, m) -> {
            State.Driver d = b.auth(r);
            int n = 0;
            for (State.Notice x : s.notices.values()) {
                if (x.driverId == d.id && !x.deleted && x.status == 0) {
                    n++;
                }
            }
            return Reply.ok(new JsonPrimitive(n));
        });

        b.route("GET", "/traffic_news/get_news", (r, m) -> news());
        b.route("GET", "/ads/get_valid_ads", (r, m) -> ads(r));
        b.route("GET", "/ads/page/(\\d+)", (r, m) -> {
            State.Ad a = s.ads.get(Integer.parseInt(m.group(1)));
            return a == null ? Reply.html("<html><body>沒有此廣告</body></html>") : Accounts.adPage(a);
        });

        b.route("POST", "/driver_gift_event_gifts/get_gift_list", (r, m) -> giftList(b.auth(r)));
        b.route("POST", "/driver_gift_event_gifts/get_gift", (r, m) -> {
            State.Driver d = b.auth(r);
            return Reply.ok(v.gift(myGift(r, d), d));
        });
        b.route("POST", "/driver_gift_event_gifts/redeem_gift", (r, m) -> redeem(r, b.auth(r)));
        b.route("POST", "/drivers/get_daily_objectives", (r, m) -> objectives(b.auth(r)));
        b.route("POST", "/lucky_events/draw", (r, m) -> luckyDraw(b.auth(r)));

        b.route("POST", "/drivers/get_payment_methods", (r, m) -> {
            b.auth(r);
            return Reply.ok(s.paymentMethods.deepCopy());
        });
        b.route("POST", "/car_rent_pay/get_transaction", (r, m) -> rentTransactions(b.auth(r)));
        b.route("POST", "/car_rent_pay/pay", (r, m) -> rentPay(r, b.auth(r)));
        b.route("POST", "/MPayMobi/PayRequest.jsp", (r, m) -> gateway(r));

        for (Map.Entry<String, String[]> p : PAGES.entrySet()) {
            b.route("GET", Pattern.quote(p.getKey()), (r, m) -> page(p.getValue()[0], p.getValue()[1]));
        }
        b.route("GET", "/driver_gift_events/get_profile", (r, m) -> giftProfile(r));
    }

    // ---- the server's own pages ----

    /** Path -> {title, body} of the fixed pages: TermsActivity's, TermsNConditionsFragment's, the tutorials. */
    private static final Map<String, String[]> PAGES = Map.of(
            "/usage_and_privacy.html", new String[] {"使用條款及私隱政策",
                    "<p>使用本程式即表示你同意使用條款。</p><p>你的電話號碼、位置及行程資料只用於配對訂單、計算車資及聯絡你。</p>"},
            "/terms_and_conditions", new String[] {"司機條款及細則",
                    "<p>司機須持有有效的駕駛執照及的士司機證，並按接下的訂單接載乘客。</p>"},
            "/tng_wallet_tutorial", new String[] {"TNG 錢包教學",
                    "<p>在收款戶口選擇 TNG 錢包，輸入錢包號碼即可收取車資。</p>"},
            "/epayment_registration_tutorial", new String[] {"電子支付登記教學",
                    "<p>在收款戶口選擇銀行，輸入戶口號碼，並上載銀行戶口相片等候審核。</p>"},
            "/register_for_epayment_tutorial", new String[] {"登記電子支付教學",
                    "<p>審核通過後，乘客可用電子支付付車資。</p>"},
            "/epayment_use_tutorial", new String[] {"電子支付使用教學",
                    "<p>完成行程後輸入車資，乘客以電子支付付款，款項存入你的收款戶口。</p>"},
            "/traveller_order_use_tutorial", new String[] {"旅客訂單使用教學",
                    "<p>旅客訂單在訂單列表中標示，接單後按一般訂單接載。</p>"});

    private static Reply page(String title, String body) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body style=\"font-family:sans-serif\">"
                + "<h2 id=\"title\">" + title + "</h2>" + body + "</body></html>");
    }

    /** A driver's progress in a gift event (GiftDetailFragment, for an event with an event_url). */
    private Reply giftProfile(Req r) {
        Integer driverId = r.integer("driver_id");
        Integer eventId = r.integer("event_id");
        State.Driver d = driverId == null ? null : s.drivers.get(driverId);
        State.GiftEvent e = eventId == null ? null : s.giftEvents.get(eventId);
        if (d == null || e == null) {
            return page("找不到活動", "");
        }
        JsonObject g = v.gift(giftOf(s, e, d), d);
        StringBuilder h = new StringBuilder("<p id=\"status\">" + g.get("event_status_name").getAsString() + "</p><ul>");
        goal(h, "points", "分數", g.get("n_total").getAsInt(), e.goal);
        goal(h, "trips", "完成訂單", g.get("n_completed_trips").getAsInt(), e.goalCompleted);
        goal(h, "hours", "在線時數", g.get("n_online_hours").getAsInt(), e.goalOnline);
        h.append("</ul><p id=\"gift\">").append(g.get("gift_status_name").getAsString()).append("</p>");
        return page(e.name, h.toString());
    }

    /** A row of the progress page for a goal of the event; none where the event has no such goal. */
    private static void goal(StringBuilder h, String id, String label, int done, int goal) {
        if (goal > 0) {
            h.append("<li id=\"").append(id).append("\">").append(label).append("：").append(done).append(" / ").append(goal).append("</li>");
        }
    }

    // ---- notices ----

    private Reply notices(State.Driver d) {
        List<State.Notice> list = new ArrayList<>();
        for (State.Notice n : s.notices.values()) {
            if (n.driverId == d.id && !n.deleted) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((State.Notice n) -> n.sentAt).reversed());
        JsonArray a = new JsonArray();
        for (State.Notice n : list) {
            a.add(v.notice(n));
        }
        return Reply.ok(a);
    }

    private State.Notice myNotice(Req r, State.Driver d) {
        Integer id = r.integer("message_id");
        State.Notice n = id == null ? null : s.notices.get(id);
        if (n == null || n.driverId != d.id || n.deleted) {
            throw new ApiError("找不到訊息。");
        }
        return n;
    }

    // ---- traffic news, advertisements ----

    private Reply news() {
        List<State.News> list = new ArrayList<>();
        for (State.News n : s.news.values()) {
            if (!n.removed) {
                list.add(n);
            }
        }
        list.sort(Comparator.comparing((State.News n) -> n.createdAt).reversed());
        JsonArray a = new JsonArray();
        for (State.News n : list) {
            a.add(v.news(n));
        }
        return Reply.ok(a);
    }

    private Reply ads(Req r) {
        Integer type = r.integer("type");
        if (type == null) {
            throw new ApiError("請提供廣告類型。");
        }
        List<State.Ad> list = new ArrayList<>();
        for (State.Ad a : s.ads.values()) {
            if (a.type == type && !s.now().isBefore(a.validFrom) && s.now().isBefore(a.validTo)) {
                list.add(a);
            }
        }
        Integer one = r.integer("random_one");
        if (one != null && one == 1 && list.size() > 1) {
            State.Ad pick = list.get(b.randomInt(list.size()));
            list.clear();
            list.add(pick);
        }
        JsonArray a = new JsonArray();
        for (State.Ad ad : list) {
            a.add(v.ad(ad));
        }
        return Reply.ok(a);
    }

    // ---- gifts, objectives, lucky draw ----

    /** The driver's entry in a gift event, made when the driver first sees the event. */
    static State.Gift giftOf(State s, State.GiftEvent e, State.Driver d) {
        for (State.Gift g : s.gifts.values()) {
            if (g.eventId == e.eventId && g.driverId == d.id) {
                return g;
            }
        }
        State.Gift g = new State.Gift();
        g.id = s.newId();
        g.eventId = e.eventId;
        g.driverId = d.id;
        s.gifts.put(g.id, g);
        return g;
    }

    private Reply giftList(State.Driver d) {
        List<State.GiftEvent> events = new ArrayList<>(s.giftEvents.values());
        events.sort(Comparator.comparing((State.GiftEvent e) -> e.validTo).reversed());
        JsonArray a = new JsonArray();
        for (State.GiftEvent e : events) {
            a.add(v.gift(giftOf(s, e, d), d));
        }
        return Reply.ok(a);
    }

    private State.Gift myGift(Req r, State.Driver d) {
        Integer id = r.integer("event_gift_id");
        State.Gift g = id == null ? null : s.gifts.get(id);
        if (g == null || g.driverId != d.id) {
            throw new ApiError("找不到禮品。");
        }
        return g;
    }

    private Reply redeem(Req r, State.Driver d) {
        State.Gift g = myGift(r, d);
        State.GiftEvent e = s.giftEvents.get(g.eventId);
        if (g.redeemedAt != null) {
            throw new ApiError("你已領取此禮品。");
        }
        if (s.now().isBefore(e.validFrom)) {
            throw new ApiError("活動未開始。");
        }
        if (!v.progress(e, d).reached()) {
            throw new ApiError("未達到活動目標，未能領取。");
        }
        g.redeemedAt = s.now();
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply objectives(State.Driver d) {
        int trips = 0;
        for (State.Trip t : s.trips.values()) {
            if (t.driverId == d.id && t.status == 6 && t.completedAt != null && State.day(t.completedAt).equals(s.today())) {
                trips++;
            }
        }
        long hours = s.onlineSeconds(d, s.today()) / 3600;
        JsonArray a = new JsonArray();
        for (State.Objective o : s.objectives) {
            long done = "online_hours".equals(o.kind) ? hours : trips;
            JsonObject j = new JsonObject();
            j.addProperty("id", o.id);
            j.addProperty("name", o.name);
            j.addProperty("points", String.valueOf(o.points));
            j.addProperty("state", done >= o.target ? 0 : -1);
            a.add(j);
        }
        return Reply.ok(a);
    }

    /** One draw a day; the prizes come round in the seed's order, 0 meaning no prize. */
    private Reply luckyDraw(State.Driver d) {
        if (d.luckyDrawDays.contains(s.today())) {
            throw new ApiError("今日已抽獎，明天再來。");
        }
        JsonArray prizes = State.array(s.settings, "lucky_draw_prizes");
        if (prizes.size() == 0) {
            throw new ApiError("暫時沒有抽獎活動。");
        }
        int prize = prizes.get(d.luckyDraws % prizes.size()).getAsInt();
        d.luckyDraws++;
        d.luckyDrawDays.add(s.today());
        if (prize <= 0) {
            throw new ApiError("今次未有中獎，明天再試。");
        }
        d.pocketPoints += prize;
        d.pocketTransactions.add(new State.Trans(prize, s.now(), "幸運抽獎"));
        return Reply.ok(new JsonPrimitive(prize));
    }

    // ---- car rent and the mPay gateway ----

    /** The driver's rent payments that the gateway has answered (a payment still open is no transaction yet). */
    private Reply rentTransactions(State.Driver d) {
        List<State.RentPayment> list = new ArrayList<>();
        for (State.RentPayment p : s.rentPayments.values()) {
            if (p.driverId == d.id && p.outRspCode != null) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparing((State.RentPayment p) -> p.createdAt).reversed());
        JsonArray a = new JsonArray();
        for (State.RentPayment p : list) {
            a.add(v.rentPayment(p));
        }
        return Reply.ok(a);
    }

    /** mPay pay method code of a payment method the app lists (card_id). */
    static String payMethodOf(int cardId) {
        switch (cardId) {
            case -3:
                return "36"; // AlipayHK
            case -5:
                return "42"; // WeChat Pay HK
            case -1:
                return "27"; // Octopus
            default:
                return null;
        }
    }

    private JsonObject mpay() {
        return s.settings.has("mpay") ? s.settings.getAsJsonObject("mpay") : new JsonObject();
    }

    static String sha256Hex(String text) {
        try {
            byte[] h = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : h) {
                sb.append(String.format("%02X", x));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The request hash: SHA-256 of key;values-in-key-order;salt (MerchantClient.genHashRequestV5). */
    static String requestHash(Map<String, String> fields, String merchantKey, String salt) {
        StringBuilder plain = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (e.getValue() != null) {
                plain.append(e.getValue());
            }
        }
        return sha256Hex(merchantKey + ";" + plain + ";" + salt);
    }

    private Reply rentPay(Req r, State.Driver d) {
        Integer cardId = r.integer("card_id");
        Double amount = r.number("amount");
        if (amount == null || amount < 200 || amount > 7000) {
            throw new ApiError("金額必須介乎 $200 至 $7000。");
        }
        boolean listed = false;
        for (JsonElement e : s.paymentMethods) {
            if (cardId != null && e.getAsJsonObject().get("card_id").getAsInt() == cardId) {
                listed = true;
            }
        }
        String payMethod = cardId == null ? null : payMethodOf(cardId);
        if (!listed || payMethod == null) {
            throw new ApiError("此付款方式暫不支援。");
        }
        JsonObject cfg = mpay();
        State.RentPayment p = new State.RentPayment();
        p.id = s.newId();
        p.driverId = d.id;
        p.invoiceNumber = "R" + p.id;
        p.amount = Math.round(amount * 100) / 100.0;
        p.cardId = cardId;
        p.payMethod = payMethod;
        p.createdAt = s.now();
        p.salt = b.token(8);

        Map<String, String> gw = new LinkedHashMap<>();
        gw.put("version", State.str(cfg, "version"));
        gw.put("merchantid", State.str(cfg, "merchant_id"));
        gw.put("merchant_tid", State.str(cfg, "merchant_tid"));
        gw.put("storeid", State.str(cfg, "store_id"));
        gw.put("ordernum", p.invoiceNumber);
        gw.put("datetime", DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(ZonedDateTime.ofInstant(p.createdAt, State.ZONE)));
        gw.put("amt", String.format("%.2f", p.amount));
        gw.put("currency", "HKD");
        gw.put("paymethod", payMethod);
        gw.put("customizeddata", "driver:" + d.id);
        gw.put("returnurl", b.baseUrl() + "/car_rent_pay/return");
        gw.put("notifyurl", b.baseUrl() + "/car_rent_pay/notify");
        gw.put("locale", "zh_TW");
        p.hash = requestHash(gw, State.str(cfg, "merchant_key"), p.salt);
        s.rentPayments.put(p.id, p);

        // MPayRequest keys (the app copies each into the SDK request).
        JsonObject req = new JsonObject();
        req.addProperty("version", gw.get("version"));
        req.addProperty("merchant_id", gw.get("merchantid"));
        req.addProperty("merchant_tid", gw.get("merchant_tid"));
        req.addProperty("store_id", gw.get("storeid"));
        req.addProperty("order_num", gw.get("ordernum"));
        req.addProperty("datetime", gw.get("datetime"));
        req.addProperty("amt", gw.get("amt"));
        req.addProperty("currency", gw.get("currency"));
        req.addProperty("pay_method", payMethod);
        req.addProperty("customized_data", gw.get("customizeddata"));
        req.addProperty("return_url", gw.get("returnurl"));
        req.addProperty("notify_url", gw.get("notifyurl"));
        req.addProperty("locale", gw.get("locale"));
        req.addProperty("salt", p.salt);
        req.addProperty("hash", p.hash);
        JsonObject o = new JsonObject();
        o.addProperty("epay_method", "mpay");
        o.addProperty("epay_json", Http.GSON.toJson(req));
        return Reply.ok(o);
    }

    /**
     * The gateway's PayRequest.jsp as MpayService calls it: a form post, answered with one flat
     * JSON object (not the app server's envelope) that the channel SDK then works from.
     */
    private Reply gateway(Req r) {
        Map<String, String> form = new LinkedHashMap<>();
        for (Map.Entry<String, Http.Part> e : r.parts.entrySet()) {
            form.put(e.getKey(), e.getValue().bytes == null ? null : e.getValue().text());
        }
        JsonObject cfg = mpay();
        JsonObject o = new JsonObject();
        String orderNum = form.get("ordernum");
        o.addProperty("ordernum", orderNum == null ? "" : orderNum);
        for (String k : new String[]{"version", "merchantid", "ordernum", "datetime", "amt", "currency", "paymethod", "salt", "hash"}) {
            if (form.get(k) == null || form.get(k).isEmpty()) {
                o.addProperty("rspcode", "CA03");
                o.addProperty("errormsg", "Missing parameter: " + k);
                return Reply.json(o);
            }
        }
        State.RentPayment p = null;
        for (State.RentPayment x : s.rentPayments.values()) {
            if (x.invoiceNumber.equals(orderNum)) {
                p = x;
            }
        }
        Map<String, String> hashed = new LinkedHashMap<>();
        for (String k : HASHED_FIELDS) {
            hashed.put(k, form.get(k));
        }
        if (!form.get("merchantid").equals(State.str(cfg, "merchant_id"))) {
            o.addProperty("rspcode", "CA04");
            o.addProperty("errormsg", "Unknown merchant");
        } else if (!requestHash(hashed, State.str(cfg, "merchant_key"), form.get("salt")).equalsIgnoreCase(form.get("hash"))) {
            o.addProperty("rspcode", "CA02");
            o.addProperty("errormsg", "Hash verification failed");
        } else if (p == null || p.gatewayRef != null) {
            o.addProperty("rspcode", "CA05");
            o.addProperty("errormsg", p == null ? "Unknown order" : "Duplicate order");
        } else if (!String.format("%.2f", p.amount).equals(form.get("amt"))) {
            o.addProperty("rspcode", "CA06");
            o.addProperty("errormsg", "Amount mismatch");
        } else {
            p.gatewayRequest = form;
            p.gatewayRef = "MP" + s.newId();
            String salt = b.token(8);
            o.addProperty("rspcode", "100");
            o.addProperty("merchantid", form.get("merchantid"));
            o.addProperty("merchant_tid", form.get("merchant_tid"));
            o.addProperty("amt", form.get("amt"));
            o.addProperty("currency", form.get("currency"));
            o.addProperty("paymethod", form.get("paymethod"));
            o.addProperty("customizeddata", form.get("customizeddata"));
            o.addProperty("ref", p.gatewayRef);
            o.addProperty("sysdatetime", DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(ZonedDateTime.ofInstant(s.now(), State.ZONE)));
            o.addProperty("salt", salt);
            Map<String, String> answer = new TreeMap<>();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) {
                answer.put(e.getKey(), e.getValue().getAsString());
            }
            // Response hash: MerchantClient.genHashResponseV5 order (salt;values;key).
            StringBuilder plain = new StringBuilder();
            for (String val : answer.values()) {
                plain.append(val);
            }
            o.addProperty("hash", sha256Hex(salt + ";" + plain + ";" + State.str(cfg, "merchant_key")));
        }
        return Reply.json(o);
    }
}
