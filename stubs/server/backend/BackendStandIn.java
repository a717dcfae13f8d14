// Backend stand-in: it stands in for the app's own HTTP server, which can't be had (and for the
// mPay payment gateway's /MPayMobi/PayRequest.jsp, which the app's MpayService posts to). It
// listens on 127.0.0.1, holds its state in memory (State), seeded at start from one small file
// (stubs/server/seed.json), answers every endpoint the app calls in the shape the app parses
// ({"data": ..., "error": null} or {"error": "..."}, always HTTP 200, Cache-Control: no-store),
// stores what the app sends and answers later reads from that state. What a passenger, an
// operator or the office would do is done by a test through the public hooks below.
//
// Run alone: java backend.BackendStandIn [port] [seed.json]  (prints its URL).
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendStandIn {

    /**
     * Where the seed is looked for when no path is given: this property, else stubs/server/seed.json
     * in the working directory or a parent, or in a parent of where this class was loaded from.
     */
    public static final String SEED_PROPERTY = "hktaxidriver.seed";

    private final State state = new State();
    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    final Views views;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    /** Where requests, captchas and SMS codes are logged (one line each); null = quiet. */
    public volatile PrintStream log = System.out;

    private BackendStandIn(int port, Path seedFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        views = new Views(state, this);
        try {
            JsonObject seed = JsonParser.parseString(Files.readString(seedFile, StandardCharsets.UTF_8)).getAsJsonObject();
            new Seed(state, this).load(seed);
        } catch (IOException | RuntimeException e) {
            http.stop(0);
            throw e;
        }
        new Accounts(this).register();
        new Trips(this).register();
        new Content(this).register();
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", ex -> {
            Http.Reply reply;
            try {
                reply = dispatch(Http.read(ex));
            } catch (Throwable e) {
                PrintStream out = log;
                if (out != null) {
                    e.printStackTrace(out);
                }
                reply = Http.Reply.error("伺服器錯誤：" + e);
            }
            log(ex.getRequestMethod() + " " + ex.getRequestURI()
                    + (reply.contentType.startsWith("application/json") && reply.bytes.length < 400
                    ? " -> " + new String(reply.bytes, StandardCharsets.UTF_8) : " -> " + reply.bytes.length + " bytes"));
            Http.write(ex, reply);
        });
        http.start();
    }

    // ---- start / stop ----

    /** Starts on 127.0.0.1 (port 0 = any free port) with the default seed file. */
    public static BackendStandIn start(int port) {
        return start(port, defaultSeed());
    }

    public static BackendStandIn start(int port, Path seedFile) {
        try {
            return new BackendStandIn(port, seedFile);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e, e);
        }
    }

    /** e.g. http://127.0.0.1:41234 — what hktaxidriver.server (and the mPay gateway setting) is set to. */
    public String baseUrl() {
        return baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BackendStandIn b = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(b.baseUrl());
        System.out.flush();
        Thread.currentThread().join();
    }

    static Path defaultSeed() {
        String prop = System.getProperty(SEED_PROPERTY);
        if (prop != null && !prop.isEmpty()) {
            return Paths.get(prop);
        }
        List<Path> starts = new ArrayList<>();
        starts.add(Paths.get("").toAbsolutePath());
        try {
            // e.g. target/test-classes of the project
            starts.add(Paths.get(BackendStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            // no code source: the working directory only
        }
        for (Path start : starts) {
            for (Path dir = start; dir != null; dir = dir.getParent()) {
                Path p = dir.resolve("stubs/server/seed.json");
                if (Files.isRegularFile(p)) {
                    return p;
                }
            }
        }
        throw new IllegalStateException("seed.json not found: set -D" + SEED_PROPERTY + "=<path>");
    }

    // ---- routing ----

    interface Handler {
        Http.Reply handle(Http.Req req, Matcher m);
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final Handler handler;
        /** Only for requests whose Content-Type is (true) / is not (false) multipart; null = any. */
        final Boolean multipart;

        Route(String method, Pattern pattern, Boolean multipart, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.multipart = multipart;
            this.handler = handler;
        }
    }

    void route(String method, String regex, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), null, h));
    }

    void route(String method, String regex, boolean multipart, Handler h) {
        routes.add(new Route(method, Pattern.compile(regex), multipart, h));
    }

    private Http.Reply dispatch(Http.Req req) {
        if ("GET".equals(req.method) && (req.path.startsWith("/files/") || req.path.startsWith("/taxi_bucket/Public/"))) {
            synchronized (state) {
                byte[] bytes = state.files.get(req.path);
                if (bytes != null) {
                    return new Http.Reply(contentTypeOf(req.path), bytes);
                }
            }
        }
        for (Route r : routes) {
            if (!r.method.equals(req.method)) {
                continue;
            }
            if (r.multipart != null && r.multipart != req.isMultipart()) {
                continue;
            }
            Matcher m = r.pattern.matcher(req.path);
            if (m.matches()) {
                synchronized (state) {
                    try {
                        return r.handler.handle(req, m);
                    } catch (Http.ApiError e) {
                        return Http.Reply.error(e.getMessage());
                    }
                }
            }
        }
        return Http.Reply.error("找不到此功能：" + req.method + " " + req.path);
    }

    private static String contentTypeOf(String path) {
        if (path.endsWith(".png")) {
            return "image/png";
        }
        if (path.endsWith(".jpg")) {
            return "image/jpeg";
        }
        if (path.endsWith(".wav")) {
            return "audio/wav";
        }
        return "application/octet-stream";
    }

    // ---- shared by the endpoint classes ----

    void log(String line) {
        PrintStream out = log;
        if (out != null) {
            out.println("[backend] " + line);
        }
    }

    State s() {
        return state;
    }

    /** The driver whose access token the request carries (JSON, form part, or driver[access_token]). */
    State.Driver auth(Http.Req req) {
        String token = req.str("access_token");
        if (token == null) {
            token = req.str("driver[access_token]");
        }
        if (token == null || token.isEmpty()) {
            throw new Http.ApiError("未登入，請稍後再試。");
        }
        for (State.Driver d : state.drivers.values()) {
            if (d.accessTokens.containsKey(token)) {
                return d;
            }
        }
        for (State.Driver d : state.drivers.values()) {
            if (d.supersededTokens.contains(token)) {
                // Only a token replaced by a newer sign-in of the same driver on another device.
                throw new Http.ApiError("Invalid access token.");
            }
        }
        throw new Http.ApiError("登入資料無效，請重新登入。");
    }

    /** As auth(), and the driver id in the path must be the token's driver. */
    State.Driver auth(Http.Req req, String pathDriverId) {
        State.Driver d = auth(req);
        if (Integer.parseInt(pathDriverId) != d.id) {
            throw new Http.ApiError("司機編號與登入資料不符。");
        }
        return d;
    }

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    String randomChars(String alphabet, int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /** Keeps bytes to be served byte for byte at path; answers the full URL. */
    String putFile(String path, byte[] bytes) {
        state.files.put(path, bytes);
        return baseUrl + path;
    }

    String putVoiceClip(int tripId) {
        return putFile("/files/voices/call_" + tripId + ".wav", Seed.voiceClip(tripId));
    }

    void addGiftEvent(State.GiftEvent e) {
        state.giftEvents.put(e.eventId, e);
    }

    // ---- test hooks: what a passenger, an operator or the office would do ----

    /** The state, for reading (under the stand-in's lock if the app may be calling at the same time). */
    public State state() {
        return state;
    }

    /** Runs something against the state under the same lock as the endpoints. */
    public void withState(java.util.function.Consumer<State> action) {
        synchronized (state) {
            action.accept(state);
        }
    }

    public State.Driver driver(int id) {
        synchronized (state) {
            return state.drivers.get(id);
        }
    }

    public State.Trip trip(int id) {
        synchronized (state) {
            return state.trips.get(id);
        }
    }

    /** The trip as the app would read it (Trip JSON). */
    public JsonObject tripJson(int id) {
        synchronized (state) {
            return views.trip(state.trips.get(id), null);
        }
    }

    /** The driver as POST /sessions would answer it (Driver JSON, without a new token). */
    public JsonObject driverJson(int id) {
        synchronized (state) {
            State.Driver d = state.drivers.get(id);
            return views.driver(d, d.lastAccessToken);
        }
    }

    /** A chat message as the server sends it (chat.Message JSON), e.g. in a CONVERSATION_MESSAGE push. */
    public JsonObject messageJson(int id) {
        synchronized (state) {
            return views.message(state.chatMessages.get(id));
        }
    }

    /** A notice as the server sends it (PNGNotification JSON), e.g. in a NOTIFICATION push. */
    public JsonObject noticeJson(int id) {
        synchronized (state) {
            return views.notice(state.notices.get(id));
        }
    }

    /** Traffic news as the server sends it (TrafficNews JSON), e.g. in a NEW_TRAFFIC_NEWS push. */
    public JsonObject newsJson(int id) {
        synchronized (state) {
            return views.news(state.news.get(id));
        }
    }

    /** The captcha last shown for a phone (E.164, e.g. "+85291234567"), or null. */
    public String captchaFor(String phone) {
        synchronized (state) {
            return state.captchas.get(phone);
        }
    }

    /** The SMS code last sent to a phone, or null. */
    public String lastSmsCode(String phone) {
        synchronized (state) {
            State.Sms sms = state.smsCodes.get(phone);
            return sms == null ? null : sms.code;
        }
    }

    /**
     * A passenger or operator places an order: tripJson holds the app's Trip JSON keys (pick-up,
     * drop-off, prices, is_booking, pick_up_time, paid_card_id ...), plus optionally "area" (1 HK
     * Island, 2 Kowloon, 3 NT, 5 Lantau) and "pick_up_in_minutes" for a booking. Answers the new id.
     */
    public int addOrder(String tripJson) {
        return addOrder(JsonParser.parseString(tripJson).getAsJsonObject(), false);
    }

    /** An operator (call-centre) order with a voice clip: is_call_order and voice_path are set. */
    public int addCallOrder(String tripJson) {
        return addOrder(JsonParser.parseString(tripJson).getAsJsonObject(), true);
    }

    private int addOrder(JsonObject o, boolean callOrder) {
        synchronized (state) {
            State.Trip t = new State.Trip();
            t.id = o.has("id") ? o.get("id").getAsInt() : state.newId();
            t.area = State.integer(o, "area", 0);
            t.createdAt = state.now();
            t.paidCardId = State.integer(o, "paid_card_id", 0);
            t.info = Views.copyWithout(o, "id", "area", "pick_up_in_minutes", "status", "paid_card_id");
            if (o.has("pick_up_in_minutes")) {
                t.info.addProperty("pick_up_time", State.iso(state.now().plus(Duration.ofMinutes(o.get("pick_up_in_minutes").getAsLong()))));
            } else if (!t.info.has("pick_up_time")) {
                t.info.addProperty("pick_up_time", State.iso(t.createdAt));
            }
            if (callOrder) {
                t.info.addProperty("is_call_order", true);
                t.voiceFile = putVoiceClip(t.id);
            }
            state.trips.put(t.id, t);
            return t.id;
        }
    }

    /** The passenger (status 0) or the operator (status 12) cancels a trip. */
    public void cancelTrip(int tripId, int byStatus, String description) {
        synchronized (state) {
            State.Trip t = state.trips.get(tripId);
            t.status = byStatus;
            t.cancelDescription = description;
            t.cancelledAt = state.now();
        }
    }

    /** Another driver takes an open order: a booking waits as taken (2), any other is picked up (3). */
    public void orderTakenBy(int driverId, int tripId) {
        synchronized (state) {
            State.Trip t = state.trips.get(tripId);
            if (t.status != 1 || t.driverId != 0) {
                throw new IllegalStateException("trip " + tripId + " is not open");
            }
            t.driverId = driverId;
            t.status = t.isBooking() ? 2 : 3;
            t.takenAt = state.now();
        }
    }

    /** The passenger raises the tips of an open order. */
    public void passengerAddsTips(int tripId, double tips) {
        synchronized (state) {
            state.trips.get(tripId).info.addProperty("tips", tips);
        }
    }

    /** The passenger pays an e-payment trip whose fare the driver has entered: the trip completes. */
    public void passengerPays(int tripId) {
        synchronized (state) {
            Trips.completePaid(this, state.trips.get(tripId));
        }
    }

    /**
     * The dispatcher assigns an open order to a driver, as taking it would: a booking is taken
     * (status 2), an immediate order is being picked up (status 3).
     */
    public void assignTrip(int tripId, int driverId) {
        synchronized (state) {
            State.Trip t = state.trips.get(tripId);
            if (t == null || t.status != 1 || t.driverId != 0) {
                throw new IllegalStateException("trip " + tripId + " is not an open order");
            }
            t.driverId = driverId;
            t.status = t.isBooking() ? 2 : 3;
            t.takenAt = state.now();
            t.payStatus = t.isEPay() || t.isOctopus() ? 1 : 0;
        }
    }

    /** The passenger disputes the fare the driver entered (PRICE_INCORRECT): it must be entered again. */
    public void passengerDisputesPrice(int tripId) {
        synchronized (state) {
            Trips.disputePrice(state.trips.get(tripId));
        }
    }

    /** The passenger writes in the trip's chat; answers the message id. */
    public int passengerSendsMessage(int tripId, String text) {
        return passengerSendsMessage(tripId, text, null);
    }

    /** The passenger sends text, a photo (JPEG bytes), or both in the trip's chat; answers the message id. */
    public int passengerSendsMessage(int tripId, String text, byte[] photo) {
        synchronized (state) {
            State.ChatMessage m = new State.ChatMessage();
            m.id = state.newId();
            m.tripId = tripId;
            m.senderType = "Passenger";
            m.text = text;
            m.createdAt = state.now();
            if (photo != null) {
                m.imageUrl = putFile("/files/chat/" + tripId + "_" + m.id + ".jpg", photo);
            }
            state.chatMessages.put(m.id, m);
            return m.id;
        }
    }

    /**
     * The office decides an application: "Approved" (status 0), "Pending" (-1), "Hold" (-5) or
     * "Rejected" (-2), with a reason shown to the driver for Hold and Rejected.
     */
    public void setApplicationStatus(int driverId, String status, String reason) {
        synchronized (state) {
            State.Driver d = state.drivers.get(driverId);
            int code;
            switch (status) {
                case "Approved":
                    code = 0;
                    break;
                case "Pending":
                    code = -1;
                    break;
                case "Hold":
                    code = -5;
                    break;
                case "Rejected":
                    code = -2;
                    break;
                default:
                    throw new IllegalArgumentException("status: Approved, Pending, Hold or Rejected");
            }
            state.goOffline(d, code);
            d.statusReason = reason;
        }
    }

    /** The office sends a notice to a driver; answers its id. */
    public int addNotice(int driverId, String title, String body) {
        synchronized (state) {
            State.Notice n = new State.Notice();
            n.id = state.newId();
            n.driverId = driverId;
            n.title = title;
            n.body = body;
            n.sentAt = state.now();
            state.notices.put(n.id, n);
            return n.id;
        }
    }

    /** A call centre reports traffic news; answers its id. */
    public int addTrafficNews(int categoryId, String category, String district, String content) {
        synchronized (state) {
            State.News n = new State.News();
            n.id = state.newId();
            n.categoryId = categoryId;
            n.category = category;
            n.district = district;
            n.callCentre = "";
            n.content = content;
            n.createdAt = state.now();
            state.news.put(n.id, n);
            return n.id;
        }
    }

    public void removeTrafficNews(int id) {
        synchronized (state) {
            state.news.get(id).removed = true;
        }
    }

    /** The office opens a gift event (goals of 0 are not part of it); answers the event id. */
    public int addGiftEvent(String name, String description, int goalPoints, int goalTrips, int goalOnlineHours, int validDays) {
        synchronized (state) {
            State.GiftEvent g = new State.GiftEvent();
            g.eventId = state.newId();
            g.name = name;
            g.description = description;
            g.goal = goalPoints;
            g.goalCompleted = goalTrips;
            g.goalOnline = goalOnlineHours;
            g.validFrom = state.now();
            g.validTo = state.now().plus(Duration.ofDays(validDays));
            addGiftEvent(g);
            return g.eventId;
        }
    }

    /**
     * A driver's entry in a gift event as the app reads it (GiftEvent JSON, its id the driver's
     * event_gift_id), as the office's NEW_GIFT_EVENT push carries it.
     */
    public JsonObject giftJson(int eventId, int driverId) {
        synchronized (state) {
            State.Driver d = state.drivers.get(driverId);
            return views.gift(Content.giftOf(state, state.giftEvents.get(eventId), d), d);
        }
    }

    /** The gateway's result for a rent payment reaches the server ("100" = paid). */
    public void finishRentPayment(String invoiceNumber, String rspCode) {
        synchronized (state) {
            for (State.RentPayment p : state.rentPayments.values()) {
                if (p.invoiceNumber.equals(invoiceNumber)) {
                    p.outRspCode = rspCode;
                    return;
                }
            }
            throw new IllegalArgumentException("no rent payment " + invoiceNumber);
        }
    }

    /** Moves the stand-in's clock forward (booking and 8-minute rules, "today", gift dates). */
    public void advanceClock(Duration d) {
        synchronized (state) {
            state.clockOffset = state.clockOffset.plus(d);
        }
    }

    public Instant now() {
        synchronized (state) {
            return state.now();
        }
    }
}
