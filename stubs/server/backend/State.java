// Part of the backend stand-in: it stands in for the app's own HTTP server, which can't be had.
// This file holds the server's state, kept in memory and seeded from seed.json at start. Tests read
// it directly (BackendStandIn.state()); its fields are public for reading. Change it through
// BackendStandIn's test hooks, which take the same lock as the endpoints.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class State {

    /** Hong Kong time: dates go out as ISO-8601 with +08:00, "today" is a Hong Kong day. */
    public static final ZoneId ZONE = ZoneId.of("Asia/Hong_Kong");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");

    // ---- the server's records ----

    public static final class Driver {
        public int id;
        public String phone;
        /** 0 offline, 1 online, -1 pending, -2 rejected, -3 removed, -4 expired, -5 hold, -6 SMS verified. */
        public int status;
        /** Why the office put the application on hold or rejected it. */
        public String statusReason;
        public String imageCipherKey;
        /** The driver's own referral code. */
        public String code;
        public String forename, surname, ocrForename, ocrSurname, email, idCard;
        public int genderId, catdogId, birdsId, disabilitiesId, englishId;
        public Integer shiftId;
        public int rating;
        public int orderSetting;
        public int specialType;
        public boolean assignOrders, assignAppOrders, allOrders, appOrders, creditOrders, octopusOrders, covid19;
        public String mpayMmid;
        public boolean beInvitee;
        public String invitedBy;
        public final List<String> vehicleIds = new ArrayList<>();
        public String currentVehicleId;
        /** The last position sent (status change or position upload); null before any. */
        public Double lat, lng, orientation;
        public Instant positionAt;
        /** The extra[...] values of the last position upload, as sent. */
        public final Map<String, String> positionExtra = new LinkedHashMap<>();
        public int positionUploads;
        public String fcmToken;
        /** PUT /users/{id}/fcm_token calls accepted, with or without a token. */
        public int fcmTokenCalls;
        /** POST /sessions/active and /inactive: whether the app is in the foreground. */
        public boolean appActive;
        /** When the driver last went online (null while not online), and online time finished today. */
        public Instant onlineSince;
        public final Map<LocalDate, Long> onlineSecondsByDay = new LinkedHashMap<>();
        /** Driver documents by document_type (3 driving licence, 4 driver card): the served URL. */
        public final Map<Integer, String> documents = new LinkedHashMap<>();
        /** Photos sent to /upload2 by file_type (avatar, id_card, bank_account, signature, covid19): URL. */
        public final Map<String, String> photos = new LinkedHashMap<>();
        public boolean infoEntered;
        public Instant applicationSubmittedAt;
        /** The payout account (TNGAccount JSON) or null. */
        public JsonObject payoutAccount;
        public int pocketPoints;
        public final List<Trans> pocketTransactions = new ArrayList<>();
        public final List<Trans> walletTransactions = new ArrayList<>();
        public final Set<LocalDate> luckyDrawDays = new LinkedHashSet<>();
        public int luckyDraws;
        /** Days on which the pop-up advertisement was shown to this driver. */
        public final Set<LocalDate> advertisementDays = new LinkedHashSet<>();

        // sign-in
        public final List<String> refreshTokens = new ArrayList<>();
        /** Live access tokens and the device each was issued to. */
        public final Map<String, String> accessTokens = new LinkedHashMap<>();
        /** Tokens replaced by a newer sign-in on another device. */
        public final Set<String> supersededTokens = new LinkedHashSet<>();
        public String lastAccessToken;
        public String deviceId;
    }

    public static final class Vehicle {
        public String id;
        public String numberPlate;
        /** "11" red (urban), "12" green (NT), "13" blue (Lantau). */
        public String carTypeId;
        public String modelId;
        public String callSign = "";
        /** -1 = none. */
        public int callCentreId = -1;
        /** URL of the vehicle photo; "" while the vehicle has none. */
        public String photoPath = "";
        public String signaturePath;
        public String ownerName;
        public int registeredBy;
    }

    /** A point or money movement shown in the pocket / wallet lists. */
    public static final class Trans {
        public double amount;
        public Instant time;
        public String description;

        Trans(double amount, Instant time, String description) {
            this.amount = amount;
            this.time = time;
            this.description = description;
        }
    }

    public static final class Trip {
        public int id;
        /** The order as the passenger or operator placed it, in the app's Trip JSON keys. */
        public JsonObject info = new JsonObject();
        /** Pick-up area for the driver's order setting: 1 HK Island, 2 Kowloon, 3 NT, 5 Lantau. */
        public int area;
        /** TripStatus: 0 cancelled by passenger, 1 created, 2 taken, 3 picking, 4 going, 5 arrived, 6 completed, 11 by driver, 12 by operator. */
        public int status = 1;
        public int driverId;
        public Instant createdAt, takenAt, nearPassengerAt, arrivedAt, completedAt, cancelledAt;
        public Integer minutesToPickup;
        public int orderTakenTime;
        public int pocketPointsAwarded;
        /** PaymentStatus: 0 cash, 1 no amount, 2 amount ready, 3 paying, 4 completed. */
        public int payStatus;
        public int paidCardId;
        public double fare, totalPrice, driverAmount;
        public String cancelDescription;
        public String agentPlate, agentPhone;
        public int paymentReminders;
        public final List<double[]> track = new ArrayList<>();
        /** URL of the voice clip (served under /files/voices/), for operator (call) orders. */
        public String voiceFile;
        /** The token of the trip's web conversation for its driver (Trip.driverToken), made when first shown. */
        public String driverToken;

        public boolean isBooking() {
            return bool(info, "is_booking");
        }

        public Instant pickUpTime() {
            return info.has("pick_up_time") && !info.get("pick_up_time").isJsonNull()
                    ? parseTime(info.get("pick_up_time").getAsString()) : null;
        }

        public boolean isCallOrder() {
            return bool(info, "is_call_order");
        }

        /** Paid by a card or e-wallet through the platform (not cash, Octopus or OePay). */
        public boolean isEPay() {
            int p = paidCardId;
            return p >= 1 || p == -2 || p == -3 || p == -4 || p == -5 || p == -6 || p == -7 || p == -8;
        }

        public boolean isOctopus() {
            return paidCardId == -1 || bool(info, "octopus_payment") || bool(info, "oepay_payment");
        }

        public boolean needsFare() {
            return bool(info, "receipt_required") || isEPay() || isOctopus();
        }

        public double number(String key) {
            return info.has(key) && !info.get(key).isJsonNull() ? info.get(key).getAsDouble() : 0;
        }
    }

    public static final class ChatMessage {
        public int id;
        public int tripId;
        /** "Driver" for the driver's own messages, else "Passenger" (or "Operator"). */
        public String senderType;
        public String text;
        public String imageUrl;
        /** 1 sent, 2 received, 3 read. */
        public int statusId = 1;
        public Instant createdAt;
    }

    public static final class Notice {
        public int id;
        public int driverId;
        public Instant sentAt;
        public String title, body;
        /** 0 unseen, 1 seen. */
        public int status;
        public boolean deleted;
    }

    public static final class News {
        public int id;
        public int categoryId;
        public String category, district, callCentre, content;
        public Instant createdAt;
        public boolean removed;
    }

    public static final class Ad {
        public int id;
        /** AdType: 1 splash, 2 pop-up, 3 banner. */
        public int type;
        public String redirectTo;
        public String title, text;
        /** Seconds a pop-up advertisement is shown before it may be closed. */
        public int showTime;
        public Instant validFrom, validTo;
    }

    public static final class GiftEvent {
        public int eventId;
        public String name, description, eventUrl;
        /** Goals; 0 = not part of this event. goal is in points, goal_completed in trips, goal_online in hours. */
        public int goal, goalCompleted, goalOnline;
        public Instant validFrom, validTo;
        public boolean hasImage;
    }

    /** A driver's entry in a gift event (the app's event_gift_id). */
    public static final class Gift {
        public int id;
        public int eventId;
        public int driverId;
        public Instant redeemedAt;
    }

    public static final class Objective {
        public int id;
        public String name;
        public int points;
        /** "completed_trips" or "online_hours". */
        public String kind;
        public int target;
    }

    public static final class RentPayment {
        public int id;
        public int driverId;
        public String invoiceNumber;
        /** 0 declined, 1 pending, 10 reviewed. */
        public int reviewStatusId = 1;
        public double amount;
        public int cardId;
        public String payMethod;
        /** The gateway's answer code: null until the payment is answered, "100" when paid. */
        public String outRspCode;
        public Instant createdAt;
        public String salt, hash;
        /** What PayRequest.jsp received for this payment, when it was called. */
        public Map<String, String> gatewayRequest;
        public String gatewayRef;
    }

    public static final class Sms {
        public String phone;
        public String code;
        public Instant sentAt;
    }

    // ---- the state ----

    public final Map<Integer, Driver> drivers = new LinkedHashMap<>();
    public final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    public final Map<Integer, Trip> trips = new LinkedHashMap<>();
    public final Map<Integer, ChatMessage> chatMessages = new LinkedHashMap<>();
    public final Map<Integer, Notice> notices = new LinkedHashMap<>();
    public final Map<Integer, News> news = new LinkedHashMap<>();
    public final Map<Integer, Ad> ads = new LinkedHashMap<>();
    public final Map<Integer, GiftEvent> giftEvents = new LinkedHashMap<>();
    public final Map<Integer, Gift> gifts = new LinkedHashMap<>();
    public final List<Objective> objectives = new ArrayList<>();
    public final Map<Integer, RentPayment> rentPayments = new LinkedHashMap<>();
    /** Captcha shown per phone (E.164), and the SMS codes sent per phone (last one counts). */
    public final Map<String, String> captchas = new LinkedHashMap<>();
    public final Map<String, Sms> smsCodes = new LinkedHashMap<>();
    public final List<Sms> smsLog = new ArrayList<>();
    /** Files served byte for byte under /files/ (uploads, generated seed images, voice clips) and /taxi_bucket/Public/. */
    public final Map<String, byte[]> files = new LinkedHashMap<>();

    // read-only lists from the seed, in the app's JSON
    public JsonArray versions = new JsonArray();
    public JsonArray carModels = new JsonArray();
    public JsonArray callCentres = new JsonArray();
    public JsonArray mountainTunnels = new JsonArray();
    public JsonArray harbourTunnels = new JsonArray();
    public JsonArray bankCodes = new JsonArray();
    public JsonArray tngAccountTypes = new JsonArray();
    public JsonArray paymentMethods = new JsonArray();
    public JsonObject settings = new JsonObject();

    private int nextId = 90000;
    /** The stand-in's clock is the real one plus this offset (tests move it forward). */
    Duration clockOffset = Duration.ZERO;

    int newId() {
        return ++nextId;
    }

    public Instant now() {
        return Instant.now().plus(clockOffset);
    }

    public LocalDate today() {
        return LocalDate.ofInstant(now(), ZONE);
    }

    static LocalDate day(Instant t) {
        return LocalDate.ofInstant(t, ZONE);
    }

    public Driver driverByPhone(String phone) {
        for (Driver d : drivers.values()) {
            if (d.phone != null && d.phone.equals(phone)) {
                return d;
            }
        }
        return null;
    }

    public Driver driverByRefreshToken(String token) {
        for (Driver d : drivers.values()) {
            if (d.refreshTokens.contains(token)) {
                return d;
            }
        }
        return null;
    }

    public Vehicle vehicleByPlate(String plate) {
        for (Vehicle v : vehicles.values()) {
            if (v.numberPlate.equalsIgnoreCase(plate)) {
                return v;
            }
        }
        return null;
    }

    /** The trip the driver is working on now (picking, going or arrived), or null. */
    public Trip ongoingTrip(int driverId) {
        Trip found = null;
        for (Trip t : trips.values()) {
            if (t.driverId == driverId && t.status >= 3 && t.status <= 5) {
                found = t;
            }
        }
        return found;
    }

    /** Seconds online on the given day, counting an online session still open. */
    public long onlineSeconds(Driver d, LocalDate day) {
        long s = d.onlineSecondsByDay.getOrDefault(day, 0L);
        if (d.onlineSince != null) {
            Instant from = d.onlineSince;
            Instant dayStart = day.atStartOfDay(ZONE).toInstant();
            Instant dayEnd = day.plusDays(1).atStartOfDay(ZONE).toInstant();
            Instant a = from.isAfter(dayStart) ? from : dayStart;
            Instant b = now().isBefore(dayEnd) ? now() : dayEnd;
            if (b.isAfter(a)) {
                s += Duration.between(a, b).getSeconds();
            }
        }
        return s;
    }

    /** Seconds online between two instants (finished days and the open session). */
    public long onlineSecondsBetween(Driver d, Instant from, Instant to) {
        long s = 0;
        for (LocalDate day = day(from); !day.isAfter(day(to)); day = day.plusDays(1)) {
            s += onlineSeconds(d, day);
        }
        return s;
    }

    void goOnline(Driver d) {
        d.status = 1;
        if (d.onlineSince == null) {
            d.onlineSince = now();
        }
    }

    void goOffline(Driver d, int newStatus) {
        if (d.onlineSince != null) {
            Instant from = d.onlineSince;
            Instant to = now();
            for (LocalDate day = day(from); !day.isAfter(day(to)); day = day.plusDays(1)) {
                Instant dayStart = day.atStartOfDay(ZONE).toInstant();
                Instant dayEnd = day.plusDays(1).atStartOfDay(ZONE).toInstant();
                Instant a = from.isAfter(dayStart) ? from : dayStart;
                Instant b = to.isBefore(dayEnd) ? to : dayEnd;
                if (b.isAfter(a)) {
                    d.onlineSecondsByDay.merge(day, Duration.between(a, b).getSeconds(), Long::sum);
                }
            }
            d.onlineSince = null;
        }
        d.status = newStatus;
    }

    // ---- helpers ----

    static String iso(Instant t) {
        return t == null ? null : ISO.format(ZonedDateTime.ofInstant(t, ZONE));
    }

    static Instant parseTime(String s) {
        return ZonedDateTime.parse(s, DateTimeFormatter.ISO_OFFSET_DATE_TIME).toInstant();
    }

    static boolean bool(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return false;
        }
        JsonElement e = o.get(key);
        if (e.getAsJsonPrimitive().isBoolean()) {
            return e.getAsBoolean();
        }
        if (e.getAsJsonPrimitive().isNumber()) {
            return e.getAsInt() != 0;
        }
        return Boolean.parseBoolean(e.getAsString());
    }

    static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    static int integer(JsonObject o, String key, int def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsInt() : def;
    }

    static double number(JsonObject o, String key, double def) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsDouble() : def;
    }

    static JsonArray array(JsonObject o, String key) {
        return o != null && o.has(key) && o.get(key).isJsonArray() ? o.getAsJsonArray(key) : new JsonArray();
    }
}
