// Part of the backend stand-in: it stands in for the app's own HTTP server, which can't be had.
// This file answers sign-in (captcha, SMS code, Firebase token, sessions), the driver's status and
// position, registration (info, documents, photos, application), vehicles, profile, payout
// account, wallet and pocket points.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import static backend.Http.ApiError;
import static backend.Http.Reply;
import static backend.Http.Req;

/**
 * Turns the app's sign-in, registration and account calls into reads and writes on the shared
 * State that BackendStandIn b owns. register binds each method and path pattern to a handler; the
 * handler gets the parsed request and the path match, checks the caller with b.auth where the
 * route needs it, and answers with a Reply that is often built by Views. A bad request never
 * returns an error value: it throws ApiError, and every check runs before the State is changed.
 * Sign-in needs its calls in order: get_captcha, then get_phone_code with that captcha, then POST
 * /users with the SMS code for a refresh token, then POST /sessions to trade it for an access
 * token.
 */
final class Accounts {

    /**
     * A '+' and then 6 to 15 digits, with no spaces or dashes, after trimming: "+12345678" passes,
     * "12345678" does not.
     */
    private static final Pattern PHONE = Pattern.compile("\\+\\d{6,15}");
    /**
     * Matched after plate() removes spaces and upper-cases. The second alternative takes any 1 to
     * 8 letters or digits, so in effect every such string passes, e.g. "AB1234" or "XYZ".
     */
    private static final Pattern PLATE = Pattern.compile("[A-Z]{0,2}[0-9]{1,4}|[A-Z0-9]{1,8}");
    /**
     * Leaves out I, O, 0 and 1. The same set makes the 6-character invite codes that users gives
     * new drivers.
     */
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    /**
     * users takes 16 of these for a driver's image key, and checkEncrypted uses those 16 ASCII
     * bytes as an AES-128 key.
     */
    private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    /**
     * users rejects a code once sentAt plus this is before now: sent at 12:00, it still passes at
     * 12:10:00 and fails at 12:10:01.
     */
    private static final Duration SMS_VALID = Duration.ofMinutes(10);

    private final BackendStandIn b;
    private final State s;
    private final Views v;

    /**
     * Keeps the State and Views that b holds at construction, so b must have built them before
     * this runs.
     */
    Accounts(BackendStandIn b) {
        this.b = b;
        this.s = b.s();
        this.v = b.views;
    }

    void register() {
        // Path groups reach a handler as m; routes that take a driver id pass it to b.auth
        // together with the request.
        b.route("GET", "/captchas/get_captcha", (r, m) -> getCaptcha(r));
        b.route("GET", "/captchas/get_phone_code", (r, m) -> getPhoneCode(r));
        b.route("POST", "/users", (r, m) -> users(r));
        b.route("POST", "/advertisements/get_advertisement", (r, m) -> advertisement(r));
        b.route("GET", "/advertisements/page/(\\d+)", (r, m) -> adPage(Integer.parseInt(m.group(1))));
        b.route("POST", "/sessions", (r, m) -> sessions(r));
        b.route("POST", "/sessions/(active|inactive)", (r, m) -> {
            // Sets appActive on whoever owns the access token; no id is in this path.
            b.auth(r).appActive = m.group(1).equals("active");
            return Reply.ok(new JsonPrimitive(true));
        });
        b.route("PUT", "/users/(\\d+)/fcm_token", (r, m) -> {
            State.Driver d = b.auth(r, m.group(1));
            if (r.has("fcm_token")) {
                d.fcmToken = r.str("fcm_token");
            }
            // Counted on every call, also when no token is sent, in which case the earlier token
            // stays.
            d.fcmTokenCalls++;
            return Reply.ok(new JsonPrimitive(true));
        });
        b.route("POST", "/drivers/get_approved_status", (r, m) -> {
            int st = b.auth(r).status;
            // Answers 1 only for status 0 or 1, the two states changeStatus switches between;
            // every other status gives 0.
            return Reply.ok(new JsonPrimitive(st == 0 || st == 1 ? 1 : 0));
        });
        b.route("POST", "/drivers/get_status", (r, m) -> status(b.auth(r)));
        b.route("POST", "/drivers/get_register_info", (r, m) -> registerInfo(b.auth(r)));
        // Both handlers serve the same path and are told apart only by the boolean given to
        // b.route; going by their own comments, the JSON status change goes to changeStatus and
        // the multipart fix to position.
        b.route("PUT", "/drivers/(\\d+)", false, (r, m) -> changeStatus(r, b.auth(r, m.group(1))));
        b.route("PUT", "/drivers/(\\d+)", true, (r, m) -> position(r, b.auth(r, m.group(1))));
        b.route("POST", "/drivers/update_order_setting", (r, m) -> orderSetting(r, b.auth(r)));
        b.route("POST", "/orders/order_taking_distance", (r, m) -> {
            b.auth(r);
            // Without this setting the app gets an empty object, not an error.
            JsonObject d = s.settings.has("order_taking_distance") ? s.settings.getAsJsonObject("order_taking_distance") : new JsonObject();
            return Reply.ok(d);
        });
        b.route("POST", "/drivers/input_driver_info", (r, m) -> driverInfo(r, b.auth(r)));
        b.route("POST", "/drivers/submit_application", (r, m) -> submitApplication(b.auth(r)));
        b.route("GET", "/vehicles/get_vehicle_info", (r, m) -> vehicleInfo(r));
        b.route("POST", "/drivers/input_vehicle_info2", (r, m) -> inputVehicle(r, b.auth(r)));
        b.route("POST", "/vehicles/upload_vehicle_driver_signature", (r, m) -> vehicleSignature(r, b.auth(r)));
        b.route("POST", "/drivers/(\\d+)/vehicles", (r, m) -> Reply.ok(vehicles(b.auth(r, m.group(1)))));
        b.route("POST", "/drivers/(\\d+)/delete_vehicle", (r, m) -> deleteVehicle(r, b.auth(r, m.group(1))));
        b.route("POST", "/upload2", (r, m) -> upload(r, b.auth(r)));
        b.route("POST", "/drivers/upload_driver_document2", (r, m) -> uploadDocument(r, b.auth(r)));
        b.route("POST", "/drivers/upload_driver_signature2", (r, m) -> driverSignature(r, b.auth(r)));
        b.route("POST", "/drivers/get_photo", (r, m) -> {
            State.Driver d = b.auth(r);
            String url = d.photos.get(r.need("file_type", "請提供檔案類型。"));
            // A type never uploaded answers null rather than an error.
            return Reply.ok(url == null ? null : new JsonPrimitive(url));
        });
        b.route("POST", "/drivers/check_all_photos", (r, m) -> checkAllPhotos(b.auth(r)));
        b.route("PUT", "/drivers/(\\d+)/user_info", (r, m) -> userInfo(r, b.auth(r, m.group(1))));
        b.route("POST", "/drivers/input_invite_code", (r, m) -> inviteCode(r, b.auth(r)));
        b.route("POST", "/drivers/income_balance", (r, m) -> income(b.auth(r)));
        b.route("POST", "/drivers/pocket_balance", (r, m) -> Reply.ok(new JsonPrimitive(b.auth(r).pocketPoints)));
        b.route("POST", "/drivers/pocket_transactions", (r, m) -> Reply.ok(transList(b.auth(r).pocketTransactions)));
        b.route("POST", "/wallet/get_transactions", (r, m) -> Reply.ok(transList(b.auth(r).walletTransactions)));
        b.route("POST", "/drivers/get_tng_acc_type_list", (r, m) -> {
            b.auth(r);
            // A deep copy, so nothing done to the reply reaches the stored list.
            return Reply.ok(s.tngAccountTypes.deepCopy());
        });
        b.route("POST", "/drivers/get_bank_code_list", (r, m) -> {
            b.auth(r);
            return Reply.ok(s.bankCodes.deepCopy());
        });
        b.route("POST", "/drivers/get_tng_acc", (r, m) -> {
            State.Driver d = b.auth(r);
            return Reply.ok(d.payoutAccount == null ? null : d.payoutAccount.deepCopy());
        });
        b.route("POST", "/drivers/set_tng_acc", (r, m) -> setPayoutAccount(r, b.auth(r)));
    }

    // ---- sign-in ----

    /** Login2Activity.getSignature: lower-case hex MD5 of user type + phone + code + "signature". */
    static String sign(String userType, String phone, String code) {
        // Digests the plain concatenation, e.g. "Driver" + phone + "ABCDE" + "signature", and
        // writes each byte as two hex digits, so the result is always 32 characters.
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest((userType + phone + code + "signature").getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte x : md5) {
                sb.append(String.format("%02x", x));
            }
            return sb.toString();
        } catch (Exception e) {
            // MD5 is a digest every Java platform must provide, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Trims the phone before checking it and returns it trimmed; a missing or malformed phone
     * throws ApiError.
     */
    private static String phoneOf(Req r) {
        String phone = r.str("phone");
        if (phone == null || !PHONE.matcher(phone.trim()).matches()) {
            throw new ApiError("電話號碼格式不正確。");
        }
        return phone.trim();
    }

    /** CaptchaFragment loads this in a WebView: a page showing a new 5-character code for the phone. */
    private Reply getCaptcha(Req r) {
        String phone;
        try {
            phone = phoneOf(r);
        } catch (ApiError e) {
            return Reply.html("<html><body><p>" + e.getMessage() + "</p></body></html>");
        }
        String code = b.randomChars(CAPTCHA_CHARS, 5);
        // Replaces any earlier captcha for the phone, so only the newest one shown can pass.
        s.captchas.put(phone, code);
        b.log("captcha for " + phone + ": " + code);
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"></head>"
                + "<body style=\"margin:0;background:#eeeeee;text-align:center\">"
                + "<div id=\"captcha\" style=\"font:bold 40px monospace;letter-spacing:12px;color:#263238;"
                + "padding:8px;background:repeating-linear-gradient(45deg,#e0e0e0,#e0e0e0 6px,#f5f5f5 6px,#f5f5f5 12px)\">"
                + code + "</div></body></html>");
    }

    private Reply getPhoneCode(Req r) {
        String serviceType = r.str("service_type");
        if (!"Driver".equals(serviceType)) {
            throw new ApiError("服務類型不正確。");
        }
        String phone = phoneOf(r);
        // The checks run in this order: service type, phone, captcha given, captcha issued,
        // signature, captcha match; the signature is computed over the captcha as typed, not the
        // stored one.
        String captcha = r.need("captcha_code", "請輸入圖形驗證碼。");
        String expected = s.captchas.get(phone);
        if (expected == null) {
            throw new ApiError("請先取得圖形驗證碼。");
        }
        if (!sign(serviceType, phone, captcha).equals(r.str("sign"))) {
            throw new ApiError("簽名錯誤，請重試。");
        }
        // Case-insensitive, so "abcde" matches "ABCDE".
        if (!expected.equalsIgnoreCase(captcha)) {
            throw new ApiError("圖形驗證碼錯誤。");
        }
        // A captcha buys one SMS; after a wrong guess it stays, so the user can try again without
        // a new one.
        s.captchas.remove(phone);
        State.Sms sms = new State.Sms();
        sms.phone = phone;
        // Zero-padded to six digits: 4217 becomes "004217".
        sms.code = String.format("%06d", b.randomInt(1_000_000));
        sms.sentAt = s.now();
        // smsCodes keeps only the latest code per phone, so an earlier code stops working; smsLog
        // keeps every code sent.
        s.smsCodes.put(phone, sms);
        s.smsLog.add(sms);
        b.log("SMS to " + phone + ": 驗證碼 " + sms.code);
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply users(Req r) {
        if (!"Driver".equals(r.str("user_type"))) {
            throw new ApiError("用戶類型不正確。");
        }
        String phone;
        String firebaseToken = r.str("firebase_token");
        // A Firebase token replaces the SMS path: no signature, code or expiry is checked then.
        if (firebaseToken != null) {
            // The Firebase stand-in's ID token is "phone:" + the E.164 number.
            if (!firebaseToken.startsWith("phone:") || !PHONE.matcher(firebaseToken.substring(6)).matches()) {
                throw new ApiError("Firebase 登入憑證無效。");
            }
            // 6 is the length of "phone:", so "phone:+12345678" gives "+12345678".
            phone = firebaseToken.substring(6);
        } else {
            phone = phoneOf(r);
            String code = r.need("sms_code", "請輸入短訊驗證碼。");
            // Signed like get_phone_code, but with the SMS code in place of the captcha and the
            // user type fixed to "Driver".
            if (!sign("Driver", phone, code).equals(r.str("sign"))) {
                throw new ApiError("簽名錯誤，請重試。");
            }
            State.Sms sms = s.smsCodes.get(phone);
            if (sms == null) {
                throw new ApiError("請先取得短訊驗證碼。");
            }
            if (!sms.code.equals(code)) {
                throw new ApiError("短訊驗證碼錯誤。");
            }
            if (sms.sentAt.plus(SMS_VALID).isBefore(s.now())) {
                throw new ApiError("短訊驗證碼已過期，請重新取得。");
            }
            // Removed only after every check passes, so a wrong or late try leaves the code in
            // place and a right one can be used once.
            s.smsCodes.remove(phone);
        }
        State.Driver d = s.driverByPhone(phone);
        if (d == null) {
            // A new phone: SMS verified, the driver must register.
            d = new State.Driver();
            d.id = s.newId();
            d.phone = phone;
            // -6 is the status statusName calls "New": the driver has to register before going
            // online.
            d.status = -6;
            d.imageCipherKey = b.randomChars(KEY_CHARS, 16);
            d.code = b.randomChars(CAPTCHA_CHARS, 6);
            s.drivers.put(d.id, d);
        }
        // Each sign-in adds a refresh token and none are removed here, so older ones stay usable
        // with /sessions.
        String refresh = "rt-" + b.token(16);
        d.refreshTokens.add(refresh);
        return Reply.ok(new JsonPrimitive(refresh));
    }

    /** The pop-up advertisement after sign-in: shown once a day per driver. */
    private Reply advertisement(Req r) {
        State.Driver d = s.driverByRefreshToken(r.need("refresh_token", "未提供登入憑證。"));
        if (d == null) {
            throw new ApiError("Invalid refresh token.");
        }
        JsonObject o = new JsonObject();
        State.Ad ad = null;
        for (State.Ad a : s.ads.values()) {
            // validFrom counts as inside and validTo as outside; when several type-2 ads are
            // current, the last one in the map's iteration order wins.
            if (a.type == 2 && !s.now().isBefore(a.validFrom) && s.now().isBefore(a.validTo)) {
                ad = a;
            }
        }
        if (ad == null || d.advertisementDays.contains(s.today())) {
            // show_time 0 means no ad: none is current, or the driver already saw one today.
            o.addProperty("show_time", 0);
            return Reply.ok(o);
        }
        // Recorded before answering, so a second call on the same day answers show_time 0.
        d.advertisementDays.add(s.today());
        o.addProperty("show_time", ad.showTime);
        o.addProperty("url", "/advertisements/page/" + ad.id);
        return Reply.ok(o);
    }

    static Reply adPage(State.Ad a) {
        // Title and text go into the page as they are; a null text shows as empty.
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body style=\"font-family:sans-serif\">"
                + "<h2 id=\"title\">" + a.title + "</h2><p id=\"text\">" + (a.text == null ? "" : a.text) + "</p></body></html>");
    }

    private Reply adPage(int id) {
        State.Ad a = s.ads.get(id);
        // An unknown id still answers a page, not an error, because a WebView loads this URL.
        return a == null ? Reply.html("<html><body>沒有此廣告</body></html>") : adPage(a);
    }

    private Reply sessions(Req r) {
        String refresh = r.need("refresh_token", "未提供登入憑證。");
        State.Driver d = s.driverByRefreshToken(refresh);
        if (d == null) {
            throw new ApiError("Invalid refresh token.");
        }
        // A missing device_id counts as "", so all requests without one count as the same device.
        String device = r.str("device_id") == null ? "" : r.str("device_id");
        // A sign-in on another device replaces the tokens of every other device.
        for (Map.Entry<String, String> e : new ArrayList<>(d.accessTokens.entrySet())) {
            if (!e.getValue().equals(device)) {
                d.accessTokens.remove(e.getKey());
                // Removed tokens are remembered apart from unknown ones.
                d.supersededTokens.add(e.getKey());
            }
        }
        String token = "at-" + b.token(16);
        d.accessTokens.put(token, device);
        d.lastAccessToken = token;
        d.deviceId = device;
        return Reply.ok(v.driver(d, token));
    }

    // ---- status and position ----

    static String statusName(int status) {
        switch (status) {
            case -1:
                return "Pending";
            case -2:
                return "Rejected";
            case -5:
                return "Hold";
            case -3:
                return "Removed";
            case -4:
                return "Expired";
            case -6:
                return "New";
            default:
                return "Approved";
        }
    }

    private Reply status(State.Driver d) {
        JsonObject o = new JsonObject();
        o.addProperty("status", statusName(d.status));
        // A reason is only given for Hold (-5) and Rejected (-2).
        Views.put(o, "reason", d.status == -5 || d.status == -2 ? d.statusReason : null);
        return Reply.ok(o);
    }

    private Reply registerInfo(State.Driver d) {
        JsonObject o = new JsonObject();
        Views.put(o, "surname", d.surname);
        Views.put(o, "forename", d.forename);
        Views.put(o, "ocr_surname", d.ocrSurname);
        Views.put(o, "ocr_forename", d.ocrForename);
        // Document 3 is the driving licence and 4 the taxi driver card, as submitApplication's
        // message names them.
        Views.put(o, "license_path", d.documents.get(3));
        Views.put(o, "driver_card_path", d.documents.get(4));
        // Vehicle fields are sent only when the driver's current vehicle still exists in the
        // State.
        State.Vehicle car = d.currentVehicleId == null ? null : s.vehicles.get(d.currentVehicleId);
        if (car != null) {
            Views.put(o, "license", car.numberPlate);
            Views.put(o, "car_type_id", car.carTypeId);
            Views.put(o, "model_id", car.modelId);
            JsonObject model = v.carModel(car.modelId);
            Views.put(o, "model", model == null ? null : State.str(model, "name_zh"));
        }
        o.addProperty("gender", d.genderId);
        Views.put(o, "shift", d.shiftId);
        o.addProperty("cat_dog", d.catdogId);
        o.addProperty("birds", d.birdsId);
        o.addProperty("disabilities", d.disabilitiesId);
        o.addProperty("english", d.englishId);
        return Reply.ok(o);
    }

    /** PUT /drivers/{id} with JSON: go online (1) or offline (0), with the current position. */
    private Reply changeStatus(Req r, State.Driver d) {
        Integer status = r.integer("status");
        if (status == null || (status != 0 && status != 1)) {
            throw new ApiError("狀態不正確。");
        }
        Double lat = r.number("current_lat");
        Double lng = r.number("current_lng");
        if (status == 1) {
            // Only an approved driver, status 0 or 1, may go online; the other statuses are
            // refused here.
            if (d.status != 0 && d.status != 1) {
                throw new ApiError("你的帳戶未獲批核，不能開工。");
            }
            String vehicleId = r.str("current_vehicle_id");
            if (vehicleId == null) {
                throw new ApiError("請先選擇車輛。");
            }
            // The vehicle must be one linked to this driver through inputVehicle, not just any
            // known vehicle.
            if (!d.vehicleIds.contains(vehicleId)) {
                throw new ApiError("找不到車輛。");
            }
            if (lat == null || lng == null) {
                throw new ApiError("未能取得位置，請開啟GPS。");
            }
            d.currentVehicleId = vehicleId;
            s.goOnline(d);
        } else {
            // A driver with an ongoing trip cannot go offline.
            if (s.ongoingTrip(d.id) != null) {
                throw new ApiError("A trip is ongoing, cannot go offline.");
            }
            // A driver put on hold while online keeps the hold status.
            s.goOffline(d, d.status == 1 ? 0 : d.status);
        }
        // The position is updated for both directions, but only when both coordinates came; going
        // offline without them keeps the last fix. Orientation may be null.
        if (lat != null && lng != null) {
            d.lat = lat;
            d.lng = lng;
            d.orientation = r.number("current_orientation");
            d.positionAt = s.now();
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", d.status);
        return Reply.ok(o);
    }

    /** PUT /drivers/{id} multipart (PickNGoService): a position fix, and the trip's track while on a trip. */
    private Reply position(Req r, State.Driver d) {
        Double lat = r.number("driver[current_lat]");
        Double lng = r.number("driver[current_lng]");
        if (lat == null || lng == null) {
            throw new ApiError("未能取得位置。");
        }
        d.lat = lat;
        d.lng = lng;
        d.orientation = r.number("driver[current_orientation]");
        d.positionAt = s.now();
        d.positionUploads++;
        // Cleared on every fix, so only the extras of the latest upload are kept.
        d.positionExtra.clear();
        for (Map.Entry<String, Http.Part> e : r.parts.entrySet()) {
            if (e.getKey().startsWith("extra[")) {
                // Strips "extra[" and the closing bracket: part "extra[battery]" is stored under
                // "battery".
                d.positionExtra.put(e.getKey().substring(6, e.getKey().length() - 1), e.getValue().text());
            }
        }
        Integer tripId = r.integer("track[trip_id]");
        if (tripId != null) {
            State.Trip t = s.trips.get(tripId);
            // A track point is added only to a trip of this driver and only when both of its
            // coordinates came; otherwise the fix still counts.
            if (t != null && t.driverId == d.id && r.has("track[lat]") && r.has("track[lng]")) {
                t.track.add(new double[]{r.number("track[lat]"), r.number("track[lng]")});
            }
        }
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply orderSetting(Req r, State.Driver d) {
        Integer option = r.integer("option");
        // Accepts -1 to 5, both ends included.
        if (option == null || option < -1 || option > 5) {
            throw new ApiError("接單範圍不正確。");
        }
        d.orderSetting = option;
        return Reply.ok(new JsonPrimitive(option));
    }

    // ---- registration ----

    private Reply driverInfo(Req r, State.Driver d) {
        String surname = r.str("surname");
        String forename = r.str("forename");
        // Names made only of spaces count as missing.
        if (surname == null || surname.trim().isEmpty() || forename == null || forename.trim().isEmpty()) {
            throw new ApiError("請填寫姓名。");
        }
        Integer gender = r.integer("gender");
        // Gender must be 0 or 2; 1 is refused.
        if (gender == null || (gender != 0 && gender != 2)) {
            throw new ApiError("請選擇性別。");
        }
        Integer shift = r.integer("shift");
        // Shift is optional; when absent, the earlier shift stays.
        if (shift != null && (shift < 1 || shift > 4)) {
            throw new ApiError("請選擇更份。");
        }
        d.surname = surname.trim();
        d.forename = forename.trim();
        // The typed names also stand as the OCR names, which registerInfo sends back.
        d.ocrSurname = d.surname;
        d.ocrForename = d.forename;
        d.genderId = gender;
        if (shift != null) {
            d.shiftId = shift;
        }
        d.catdogId = yesNo(r, "cat_dog");
        d.birdsId = yesNo(r, "birds");
        d.disabilitiesId = yesNo(r, "disabilities");
        d.englishId = yesNo(r, "english");
        // submitApplication refuses until this is set.
        d.infoEntered = true;
        return Reply.ok(new JsonPrimitive(true));
    }

    /**
     * Missing gives 0; otherwise only 0 or 2 are accepted, so 1 throws ApiError naming the field.
     */
    private static int yesNo(Req r, String name) {
        Integer v = r.integer(name);
        if (v == null) {
            return 0;
        }
        if (v != 0 && v != 2) {
            throw new ApiError("選項不正確：" + name);
        }
        return v;
    }

    private Reply submitApplication(State.Driver d) {
        // Only New (-6), Rejected (-2) and Hold (-5) may apply; Pending (-1) gets the waiting
        // message, and every other status gets the approved one, also -3 and -4.
        if (d.status != -6 && d.status != -2 && d.status != -5) {
            throw new ApiError(d.status == -1 ? "申請已提交，請等候審批。" : "你的帳戶已獲批核。");
        }
        if (!d.documents.containsKey(3) || !d.documents.containsKey(4)) {
            throw new ApiError("請先上載駕駛執照及的士司機證。");
        }
        if (!d.infoEntered) {
            throw new ApiError("請先填寫個人資料。");
        }
        // Moves to Pending (-1) and clears the old reason, e.g. a rejection.
        d.status = -1;
        d.statusReason = null;
        d.applicationSubmittedAt = s.now();
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---- vehicles ----

    private static String plate(String raw) {
        // " ab 1234" becomes "AB1234"; null becomes "", which no alternative of PLATE matches.
        String p = raw == null ? "" : raw.replace(" ", "").toUpperCase();
        if (!PLATE.matcher(p).matches()) {
            throw new ApiError("車牌號碼不正確。");
        }
        return p;
    }

    private Reply vehicleInfo(Req r) {
        String id = r.str("vehicle_id");
        // A vehicle_id takes precedence; the plate is only read when no id is sent.
        if (id != null) {
            State.Vehicle veh = s.vehicles.get(id);
            if (veh == null) {
                throw new ApiError("找不到車輛。");
            }
            return Reply.ok(v.vehicle(veh));
        }
        String plate = plate(r.str("license"));
        State.Vehicle veh = s.vehicleByPlate(plate);
        if (veh != null) {
            return Reply.ok(v.vehicle(veh));
        }
        // Not registered yet: a blank vehicle with the plate; photo_path "" marks it new.
        JsonObject o = new JsonObject();
        o.addProperty("license", plate);
        o.addProperty("call_sign", "");
        o.addProperty("call_centre_id", -1);
        o.addProperty("photo_path", "");
        return Reply.ok(o);
    }

    private Reply inputVehicle(Req r, State.Driver d) {
        String type = r.str("car_type_id");
        // Car type is sent as a string and must be "11", "12" or "13".
        if (type == null || !(type.equals("11") || type.equals("12") || type.equals("13"))) {
            throw new ApiError("請選擇的士類別。");
        }
        String plate = plate(r.str("license"));
        String model = r.str("model");
        if (v.carModel(model) == null) {
            throw new ApiError("請選擇車款。");
        }
        Integer centre = r.integer("call_centre");
        // A missing call centre becomes -1, which means none and skips the lookup.
        int centreId = centre == null ? -1 : centre;
        if (centreId != -1 && v.callCentre(centreId) == null) {
            throw new ApiError("的士台不正確。");
        }
        // A known plate reuses that vehicle and overwrites its details, also when another driver
        // registered it; registeredBy keeps the first driver.
        State.Vehicle veh = s.vehicleByPlate(plate);
        if (veh == null) {
            veh = new State.Vehicle();
            veh.id = String.valueOf(s.newId());
            veh.numberPlate = plate;
            veh.registeredBy = d.id;
            s.vehicles.put(veh.id, veh);
        }
        veh.carTypeId = type;
        veh.modelId = model.trim();
        veh.callSign = r.str("call_sign") == null ? "" : r.str("call_sign").trim();
        veh.callCentreId = centreId;
        Http.Part file = r.file("file");
        // An empty or missing photo keeps the earlier photo path.
        if (file != null && file.bytes.length > 0) {
            veh.photoPath = b.putFile("/files/vehicles/" + veh.id + "_" + s.newId() + ".jpg", file.bytes);
        }
        // Linking twice is harmless: each vehicle id appears once in the driver's list.
        if (!d.vehicleIds.contains(veh.id)) {
            d.vehicleIds.add(veh.id);
        }
        JsonObject o = new JsonObject();
        o.addProperty("vehicle_id", veh.id);
        return Reply.ok(o);
    }

    private Reply vehicleSignature(Req r, State.Driver d) {
        if (!"vehicle_owner_signature".equals(r.str("file_type"))) {
            throw new ApiError("檔案類型不正確。");
        }
        State.Vehicle veh = s.vehicles.get(r.need("vehicle_id", "找不到車輛。"));
        // Only a vehicle linked to this driver may be signed for.
        if (veh == null || !d.vehicleIds.contains(veh.id)) {
            throw new ApiError("找不到車輛。");
        }
        String owner = r.need("owner_name", "請輸入車主姓名。");
        Http.Part file = r.file("file");
        if (file == null || file.bytes.length == 0) {
            throw new ApiError("請簽署。");
        }
        veh.ownerName = owner.trim();
        // A new id in each name, so every signature is a new file and the path moves to it.
        veh.signaturePath = b.putFile("/files/vehicles/" + veh.id + "_signature_" + s.newId() + ".jpg", file.bytes);
        return Reply.ok(new JsonPrimitive(veh.signaturePath));
    }

    private JsonArray vehicles(State.Driver d) {
        JsonArray a = new JsonArray();
        for (String id : d.vehicleIds) {
            State.Vehicle veh = s.vehicles.get(id);
            // Ids whose vehicle is no longer in the State are skipped, not answered as null.
            if (veh != null) {
                a.add(v.vehicle(veh));
            }
        }
        return a;
    }

    private Reply deleteVehicle(Req r, State.Driver d) {
        String id = r.need("vehicle_id", "找不到車輛。");
        if (!d.vehicleIds.contains(id)) {
            throw new ApiError("找不到車輛。");
        }
        // The current vehicle cannot be removed while online or on a trip; another vehicle can.
        if (id.equals(d.currentVehicleId) && (d.status == 1 || s.ongoingTrip(d.id) != null)) {
            throw new ApiError("不能在行程中刪除車輛");
        }
        // Only the link to this driver goes; the vehicle stays in the State, so its plate is still
        // found by vehicleByPlate.
        d.vehicleIds.remove(id);
        if (id.equals(d.currentVehicleId)) {
            d.currentVehicleId = null;
        }
        return Reply.ok(vehicles(d));
    }

    // ---- photos and documents (arrive AES-encrypted and Base64, kept as received) ----

    /** Checks that an upload is what the app sends: URL-safe Base64 of AES data under the driver's key. */
    private static void checkEncrypted(State.Driver d, byte[] bytes) {
        try {
            // Whitespace such as line breaks from a Base64 encoder is dropped before decoding.
            String text = new String(bytes, StandardCharsets.US_ASCII).replaceAll("\\s", "");
            byte[] raw = Base64.getUrlDecoder().decode(text);
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(d.imageCipherKey.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(new byte[16]));
            // The decrypted bytes are discarded: a successful decrypt, padding included, is the
            // whole check, and the upload is kept as received.
            c.doFinal(raw);
        } catch (Exception e) {
            // Bad Base64, a length that is not a whole number of blocks, and bad padding all give
            // this one message.
            throw new ApiError("相片格式不正確，請重新上載。");
        }
    }

    private Reply upload(Req r, State.Driver d) {
        String driverId = r.str("driver_id");
        // driver_id is optional, but when sent it must be the signed-in driver's own id.
        if (driverId != null && !driverId.equals(String.valueOf(d.id))) {
            throw new ApiError("司機編號與登入資料不符。");
        }
        String type = r.need("file_type", "請提供檔案類型。");
        if (!List.of("avatar", "id_card", "bank_account", "signature", "covid19").contains(type)) {
            throw new ApiError("檔案類型不正確。");
        }
        Http.Part file = r.file("file");
        if (file == null || file.bytes.length == 0) {
            throw new ApiError("請選擇相片。");
        }
        checkEncrypted(d, file.bytes);
        // Kept in the Base64 text the app sent; the newest URL replaces the earlier one for the
        // type in photos.
        String url = b.putFile("/files/drivers/" + d.id + "/" + type + "_" + s.newId() + ".base64", file.bytes);
        d.photos.put(type, url);
        return Reply.ok(new JsonPrimitive(url));
    }

    /** SignatureFragment's encrypted signature: kept as the driver's "signature" photo, which get_photo answers. */
    private Reply driverSignature(Req r, State.Driver d) {
        if (!"signature".equals(r.str("file_type"))) {
            throw new ApiError("檔案類型不正確。");
        }
        // Narrows upload to the signature type, then stores it the same way.
        return upload(r, d);
    }

    private Reply uploadDocument(Req r, State.Driver d) {
        Integer type = r.integer("document_type");
        if (type == null || (type != 3 && type != 4)) {
            throw new ApiError("文件類型不正確。");
        }
        Http.Part file = r.file("file");
        String url;
        // Without a file the call only confirms an earlier upload and answers its path.
        if (file != null && file.bytes.length > 0) {
            checkEncrypted(d, file.bytes);
            url = b.putFile("/files/drivers/" + d.id + "/document_" + type + "_" + s.newId() + ".base64", file.bytes);
            d.documents.put(type, url);
            // A driver on hold who sends a document again goes back to the office for review.
            if (d.status == -5) {
                d.status = -1;
                d.statusReason = null;
            }
        } else {
            url = d.documents.get(type);
            if (url == null) {
                throw new ApiError("請先拍攝文件相片。");
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("path", url);
        return Reply.ok(o);
    }

    private Reply checkAllPhotos(State.Driver d) {
        JsonObject o = new JsonObject();
        // Driver card and driving licence come from documents (keys 4 and 3); the rest come from
        // photos.
        o.addProperty("has_id_card", d.photos.containsKey("id_card"));
        o.addProperty("has_driver_card", d.documents.containsKey(4));
        o.addProperty("has_bank_account", d.photos.containsKey("bank_account"));
        o.addProperty("has_driving_license", d.documents.containsKey(3));
        o.addProperty("has_signature_photo", d.photos.containsKey("signature"));
        return Reply.ok(o);
    }

    // ---- profile ----

    /** The app sends a whole Driver with only id, access_token and email set: only the email is taken. */
    private Reply userInfo(Req r, State.Driver d) {
        String email = r.str("email");
        if (email == null || !email.trim().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new ApiError("電郵地址格式不正確。");
        }
        d.email = email.trim();
        return Reply.ok(new JsonPrimitive(true));
    }

    private Reply inviteCode(Req r, State.Driver d) {
        String code = r.need("code", "請輸入邀請碼。").trim();
        // An invite code can be entered only once, and never the driver's own, compared without
        // case.
        if (d.beInvitee) {
            throw new ApiError("你已輸入過邀請碼。");
        }
        if (code.equalsIgnoreCase(d.code)) {
            throw new ApiError("不能輸入自己的邀請碼。");
        }
        State.Driver inviter = null;
        // Without case; if several drivers share the code, the last one found is taken.
        for (State.Driver x : s.drivers.values()) {
            if (x.code != null && x.code.equalsIgnoreCase(code)) {
                inviter = x;
            }
        }
        if (inviter == null) {
            throw new ApiError("邀請碼無效。");
        }
        d.beInvitee = true;
        // Records the inviter's code, not the inviter's id.
        d.invitedBy = inviter.code;
        return Reply.ok(new JsonPrimitive(true));
    }

    // ---- wallet, points, payout account ----

    /** [total income, today's income] from the driver's completed trips. */
    private Reply income(State.Driver d) {
        double total = 0;
        double today = 0;
        for (State.Trip t : s.trips.values()) {
            // Only trips with status 6 and a completion time count, each once in the total and
            // again today when completed on today's date.
            if (t.driverId == d.id && t.status == 6 && t.completedAt != null) {
                total += t.driverAmount;
                if (State.day(t.completedAt).equals(s.today())) {
                    today += t.driverAmount;
                }
            }
        }
        JsonArray a = new JsonArray();
        // Rounds to cents: 12.3456 becomes Math.round(1234.56) = 1235, then 12.35.
        a.add(Math.round(total * 100) / 100.0);
        a.add(Math.round(today * 100) / 100.0);
        return Reply.ok(a);
    }

    private JsonArray transList(List<State.Trans> list) {
        // Sorts a copy, newest first, so the stored list keeps its order.
        List<State.Trans> sorted = new ArrayList<>(list);
        sorted.sort(Comparator.comparing((State.Trans t) -> t.time).reversed());
        JsonArray a = new JsonArray();
        for (State.Trans t : sorted) {
            a.add(v.trans(t));
        }
        return a;
    }

    private Reply setPayoutAccount(Req r, State.Driver d) {
        JsonObject in = r.object("account");
        if (in == null) {
            throw new ApiError("請填寫收款資料。");
        }
        // A missing type becomes 0, which ends in the "choose a payout method" error.
        int type = State.integer(in, "default_acc_type_id", 0);
        // Works on a copy and saves it only at the end, so a rejected request leaves the stored
        // account as it was. Fields of the other method are kept.
        JsonObject acc = d.payoutAccount == null ? new JsonObject() : d.payoutAccount.deepCopy();
        String now = State.iso(s.now());
        if (type == 1) {
            String account = State.str(in, "tng_account");
            if (account == null || !account.matches("\\d{16}")) {
                throw new ApiError("TNG 戶口號碼必須為 16 位數字。");
            }
            String holder = State.str(in, "tng_account_holder_name");
            if (holder == null || holder.trim().isEmpty()) {
                throw new ApiError("請輸入戶口持有人姓名。");
            }
            acc.addProperty("tng_account", account);
            acc.addProperty("tng_account_holder_name", holder.trim());
            // Every save puts the account back under review and clears the approval time.
            acc.addProperty("tng_account_status_id", 1);
            acc.addProperty("tng_account_status_name", "審核中");
            acc.addProperty("tng_account_added_at", now);
            acc.remove("tng_account_approved_at");
        } else if (type == 2) {
            String code = State.str(in, "bank_code");
            JsonObject bank = null;
            // A missing bank_code never matches, so it gives the "choose a bank" error.
            for (JsonElement e : s.bankCodes) {
                if (e.getAsJsonObject().get("code").getAsString().equals(code)) {
                    bank = e.getAsJsonObject();
                }
            }
            if (bank == null) {
                throw new ApiError("請選擇銀行。");
            }
            String account = State.str(in, "bank_account");
            // 4 to 12 digits, and the confirmation must be the same string.
            if (account == null || !account.matches("\\d{4,12}")) {
                throw new ApiError("銀行戶口號碼不正確。");
            }
            if (!account.equals(State.str(in, "bank_account_confirmation"))) {
                throw new ApiError("兩次輸入的銀行戶口號碼不一致。");
            }
            String holder = State.str(in, "bank_account_holder_name");
            if (holder == null || holder.trim().isEmpty()) {
                throw new ApiError("請輸入戶口持有人姓名。");
            }
            acc.addProperty("bank_code", code);
            acc.addProperty("bank_name", bank.get("name").getAsString());
            acc.addProperty("bank_account", account);
            acc.addProperty("bank_account_confirmation", account);
            acc.addProperty("bank_account_holder_name", holder.trim());
            acc.addProperty("bank_account_status_id", 1);
            acc.addProperty("bank_account_status_name", "審核中");
            acc.addProperty("bank_account_added_at", now);
            acc.remove("bank_account_approved_at");
        } else {
            throw new ApiError("請選擇收款方式。");
        }
        // The method just saved becomes the default one.
        acc.addProperty("default_acc_type_id", type);
        d.payoutAccount = acc;
        return Reply.ok(acc.deepCopy());
    }
}
