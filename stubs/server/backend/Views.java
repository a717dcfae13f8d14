// Part of the backend stand-in: it stands in for the app's own HTTP server, which can't be had.
// This file turns the server's records into the JSON the app parses (the @SerializedName keys of
// hk.syratro.hktaxidriver.model.*, see also /work/check/models.md). Dates go out as ISO-8601 with
// the Hong Kong offset; ids are numbers where the model has int and strings where it has String.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;

final class Views {

    private final State s;
    private final BackendStandIn server;

    Views(State s, BackendStandIn server) {
        this.s = s;
        this.server = server;
    }

    // ---- small JSON helpers (null values are left out) ----

    static void put(JsonObject o, String key, String v) {
        if (v != null) {
            o.addProperty(key, v);
        }
    }

    static void put(JsonObject o, String key, Number v) {
        if (v != null) {
            o.addProperty(key, v);
        }
    }

    static void put(JsonObject o, String key, boolean v) {
        o.addProperty(key, v);
    }

    static void put(JsonObject o, String key, Instant t) {
        if (t != null) {
            o.addProperty(key, State.iso(t));
        }
    }

    static String yesNo(int id) {
        return id == 0 ? "是" : id == 2 ? "否" : null;
    }

    static String gender(int id) {
        return id == 0 ? "男性" : id == 2 ? "女性" : null;
    }

    static String shift(Integer id) {
        if (id == null) {
            return null;
        }
        switch (id) {
            case 1:
                return "日更";
            case 2:
                return "夜更";
            case 3:
                return "特更";
            case 4:
                return "替補更";
            default:
                return null;
        }
    }

    static String taxiType(String carTypeId) {
        if ("11".equals(carTypeId)) {
            return "市區的士";
        }
        if ("12".equals(carTypeId)) {
            return "新界的士";
        }
        if ("13".equals(carTypeId)) {
            return "大嶼山的士";
        }
        return null;
    }

    // ---- model.Driver (POST /sessions) ----

    JsonObject driver(State.Driver d, String accessToken) {
        JsonObject o = new JsonObject();
        o.addProperty("id", d.id);
        o.addProperty("status", d.status);
        o.addProperty("rating", d.rating);
        put(o, "access_token", accessToken);
        put(o, "photo_url", d.photos.get("avatar"));
        put(o, "forename", d.forename);
        put(o, "surname", d.surname);
        put(o, "email", d.email);
        put(o, "phone", d.phone);
        State.Vehicle current = d.currentVehicleId == null ? null : s.vehicles.get(d.currentVehicleId);
        // The plate of the vehicle in use; the app then looks the vehicle up by it.
        put(o, "license", current == null ? null : current.numberPlate);
        put(o, "license_path", d.documents.get(3));
        put(o, "driver_card_path", d.documents.get(4));
        o.addProperty("birdsId", d.birdsId);
        put(o, "birds", d.infoEntered ? yesNo(d.birdsId) : null);
        o.addProperty("catdogId", d.catdogId);
        put(o, "catdog", d.infoEntered ? yesNo(d.catdogId) : null);
        o.addProperty("englishId", d.englishId);
        put(o, "english", d.infoEntered ? yesNo(d.englishId) : null);
        o.addProperty("disabilitiesId", d.disabilitiesId);
        put(o, "disabilities", d.infoEntered ? yesNo(d.disabilitiesId) : null);
        if (current != null) {
            put(o, "current_car_type_id", current.carTypeId);
            put(o, "current_vehicle_model_id", current.modelId);
            put(o, "current_vehicle_id", current.id);
        }
        put(o, "gender", d.infoEntered ? gender(d.genderId) : null);
        JsonArray vs = new JsonArray();
        for (String id : d.vehicleIds) {
            State.Vehicle v = s.vehicles.get(id);
            if (v != null) {
                vs.add(vehicle(v));
            }
        }
        o.add("vehicles", vs);
        // Orders may be taken while the driver is online.
        o.addProperty("allowOrder", d.status == 1);
        o.addProperty("order_setting", d.orderSetting);
        o.addProperty("gender_id", d.genderId);
        put(o, "id_card", d.idCard);
        put(o, "code", d.code);
        o.addProperty("be_invitee", d.beInvitee);
        put(o, "invited_by", d.invitedBy);
        State.Trip going = s.ongoingTrip(d.id);
        o.addProperty("going_trip_id", going == null ? 0 : going.id);
        o.addProperty("special_type", d.specialType);
        o.addProperty("assign_orders", d.assignOrders);
        o.addProperty("assign_app_orders", d.assignAppOrders);
        o.addProperty("all_orders", d.allOrders);
        o.addProperty("app_orders", d.appOrders);
        o.addProperty("credit_orders", d.creditOrders);
        o.addProperty("octopus_orders", d.octopusOrders);
        put(o, "mpay_mmid", d.mpayMmid);
        put(o, "shift_id", d.shiftId);
        put(o, "shift", shift(d.shiftId));
        put(o, "ocr_forename", d.ocrForename);
        put(o, "ocr_surname", d.ocrSurname);
        o.addProperty("covid_19", d.covid19);
        put(o, "image_cipher_key", d.imageCipherKey);
        return o;
    }

    // ---- model.Vehicle ----

    JsonObject vehicle(State.Vehicle v) {
        JsonObject o = new JsonObject();
        put(o, "id", v.id);
        put(o, "car_type_id", v.carTypeId);
        put(o, "car_type", taxiType(v.carTypeId));
        put(o, "license", v.numberPlate);
        JsonObject model = carModel(v.modelId);
        put(o, "model", model == null ? null : State.str(model, "name_zh"));
        put(o, "model_id", v.modelId);
        put(o, "call_sign", v.callSign == null ? "" : v.callSign);
        o.addProperty("call_centre_id", v.callCentreId);
        JsonObject centre = callCentre(v.callCentreId);
        put(o, "call_centre_name", centre == null ? null : State.str(centre, "name"));
        put(o, "photo_path", v.photoPath == null ? "" : v.photoPath);
        put(o, "signature_path", v.signaturePath);
        return o;
    }

    JsonObject carModel(String id) {
        if (id == null) {
            return null;
        }
        for (JsonElement e : s.carModels) {
            if (String.valueOf(e.getAsJsonObject().get("id").getAsInt()).equals(id.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject callCentre(int id) {
        for (JsonElement e : s.callCentres) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- model.Trip / TakenTrip / CompletedTrip / CancelledTrip ----

    /** The trip as the app reads it; for an open order also its distances to the given driver. */
    JsonObject trip(State.Trip t, State.Driver viewer) {
        JsonObject o = t.info.deepCopy();
        o.addProperty("id", t.id);
        o.addProperty("status", t.status);
        o.addProperty("is_booking", t.isBooking());
        o.addProperty("trip_pay_status_id", t.payStatus);
        o.addProperty("payment_status", t.payStatus);
        o.addProperty("paid_card_id", t.paidCardId);
        put(o, "voice_path", t.voiceFile);
        put(o, "minutes_to_pickup", t.minutesToPickup);
        o.addProperty("order_taken_time", t.orderTakenTime);
        put(o, "driver_near_passenger_at", t.nearPassengerAt);
        if (t.completedAt != null || t.payStatus >= 2) {
            o.addProperty("surcharge", t.fare);
            o.addProperty("final_price", t.fare);
            o.addProperty("undiscounted_final_price", t.fare);
            o.addProperty("total_price", t.totalPrice);
            o.addProperty("amount", t.driverAmount);
            o.addProperty("driver_total_fee", t.driverAmount);
            o.addProperty("epay_final", t.isEPay() ? t.totalPrice : 0);
        }
        if (t.driverId != 0) {
            o.addProperty("driver_token", driverToken(t));
        }
        put(o, "agent_car_plate_number", t.agentPlate);
        put(o, "agent_phone", t.agentPhone);
        if (t.status == 0 || t.status == 11 || t.status == 12) {
            o.addProperty("cancelledReason", t.status);
            put(o, "cancelledDescription", t.cancelDescription);
        }
        if (viewer != null && viewer.lat != null && viewer.lng != null) {
            double plat = t.number("pick_up_lat");
            double plng = t.number("pick_up_lng");
            o.addProperty("pick_up_dist_to_driver", round1(km(viewer.lat, viewer.lng, plat, plng)));
            if (t.info.has("drop_off_lat") && t.info.has("drop_off_lng")) {
                o.addProperty("drop_off_dist_to_driver",
                        round1(km(viewer.lat, viewer.lng, t.number("drop_off_lat"), t.number("drop_off_lng"))));
            }
        }
        return o;
    }

    static double round1(double v) {
        return Math.round(v * 10) / 10.0;
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lng1, double lat2, double lng2) {
        double r = 6371.0;
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * r * Math.asin(Math.sqrt(a));
    }

    // ---- the rest ----

    JsonObject trans(State.Trans t) {
        JsonObject o = new JsonObject();
        o.addProperty("amount", t.amount);
        put(o, "created_at", t.time);
        put(o, "description", t.description);
        return o;
    }

    /** The token that names the trip's web conversation for its driver. */
    String driverToken(State.Trip t) {
        if (t.driverToken == null) {
            t.driverToken = server.token(8);
        }
        return t.driverToken;
    }

    JsonObject message(State.ChatMessage m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.id);
        o.addProperty("trip_id", m.tripId);
        put(o, "sender_type", m.senderType);
        o.addProperty("status_id", m.statusId);
        put(o, "text", m.text);
        put(o, "image_url", m.imageUrl);
        put(o, "created_at", m.createdAt);
        return o;
    }

    JsonObject notice(State.Notice n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        put(o, "sent_at", n.sentAt);
        put(o, "title", n.title);
        put(o, "body", n.body);
        o.addProperty("status", n.status);
        return o;
    }

    JsonObject news(State.News n) {
        JsonObject o = new JsonObject();
        o.addProperty("id", n.id);
        o.addProperty("category_id", n.categoryId);
        put(o, "category", n.category == null ? "" : n.category);
        put(o, "district_name", n.district == null ? "" : n.district);
        put(o, "call_centre_name", n.callCentre == null ? "" : n.callCentre);
        put(o, "created_at", n.createdAt);
        put(o, "content", n.content == null ? "" : n.content);
        return o;
    }

    JsonObject ad(State.Ad a) {
        JsonObject o = new JsonObject();
        o.addProperty("id", a.id);
        put(o, "redirect_to", a.redirectTo);
        o.addProperty("url", server.baseUrl() + "/ads/page/" + a.id);
        return o;
    }

    JsonObject gift(State.Gift g, State.Driver d) {
        State.GiftEvent e = s.giftEvents.get(g.eventId);
        JsonObject o = new JsonObject();
        o.addProperty("id", g.id);
        o.addProperty("event_id", e.eventId);
        put(o, "event_name", e.name);
        if (e.hasImage) {
            o.addProperty("event_image_url", server.baseUrl() + "/files/images/gift_event_" + e.eventId + ".png");
        }
        put(o, "event_url", e.eventUrl);
        Instant now = s.now();
        String eventStatus = now.isBefore(e.validFrom) ? "未開始" : now.isAfter(e.validTo) ? "已結束" : "進行中";
        put(o, "event_status_name", eventStatus);
        put(o, "event_description", e.description == null ? "" : e.description);
        o.addProperty("goal", e.goal);
        o.addProperty("goal_completed", e.goalCompleted);
        o.addProperty("goal_online", e.goalOnline);
        put(o, "event_valid_from", e.validFrom);
        put(o, "event_valid_to", e.validTo);
        Progress p = progress(e, d);
        o.addProperty("n_total", p.points);
        o.addProperty("n_completed_trips", p.trips);
        o.addProperty("n_online_hours", p.hours);
        int giftStatus = g.redeemedAt != null ? 2 : p.reached() ? 1 : 0;
        o.addProperty("gift_status_id", giftStatus);
        put(o, "gift_status_name", giftStatus == 2 ? "已領取" : giftStatus == 1 ? "可領取" : "未達標");
        return o;
    }

    /** A driver's progress in a gift event, counted within the event's dates. */
    static final class Progress {
        int points, trips, hours;
        State.GiftEvent event;

        boolean reached() {
            return (event.goal <= 0 || points >= event.goal)
                    && (event.goalCompleted <= 0 || trips >= event.goalCompleted)
                    && (event.goalOnline <= 0 || hours >= event.goalOnline);
        }
    }

    Progress progress(State.GiftEvent e, State.Driver d) {
        Progress p = new Progress();
        p.event = e;
        Instant to = s.now().isBefore(e.validTo) ? s.now() : e.validTo;
        for (State.Trip t : s.trips.values()) {
            if (t.driverId == d.id && t.status == 6 && t.completedAt != null
                    && !t.completedAt.isBefore(e.validFrom) && !t.completedAt.isAfter(e.validTo)) {
                p.trips++;
            }
            if (t.driverId == d.id && t.takenAt != null
                    && !t.takenAt.isBefore(e.validFrom) && !t.takenAt.isAfter(e.validTo)) {
                p.points += t.pocketPointsAwarded;
            }
        }
        p.hours = to.isAfter(e.validFrom) ? (int) (s.onlineSecondsBetween(d, e.validFrom, to) / 3600) : 0;
        return p;
    }

    JsonObject rentPayment(State.RentPayment r) {
        JsonObject o = new JsonObject();
        o.addProperty("id", r.id);
        put(o, "invoice_number", r.invoiceNumber);
        o.addProperty("review_status_id", r.reviewStatusId);
        o.addProperty("amount", r.amount);
        put(o, "out_rspcode", r.outRspCode);
        put(o, "created_at", r.createdAt);
        return o;
    }

    static JsonObject copyWithout(JsonObject src, String... keys) {
        JsonObject o = src.deepCopy();
        for (String k : keys) {
            o.remove(k);
        }
        return o;
    }
}
