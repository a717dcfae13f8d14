// Part of the backend stand-in: it stands in for the app's own HTTP server, which can't be had.
// This file fills the in-memory state from seed.json at start, and makes the few files the seed
// implies (vehicle photos, drivers' encrypted document photos, gift images, voice clips).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.Base64;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Seed {

    private final State s;
    private final BackendStandIn server;

    Seed(State s, BackendStandIn server) {
        this.s = s;
        this.server = server;
    }

    void load(JsonObject seed) {
        Instant now = s.now();
        s.settings = seed.has("settings") ? seed.getAsJsonObject("settings") : new JsonObject();
        s.versions = State.array(seed, "versions");
        s.carModels = State.array(seed, "car_models");
        s.callCentres = State.array(seed, "call_centres");
        s.mountainTunnels = State.array(seed, "mountain_tunnels");
        s.harbourTunnels = State.array(seed, "harbour_tunnels");
        s.bankCodes = State.array(seed, "bank_codes");
        s.tngAccountTypes = State.array(seed, "tng_account_types");
        s.paymentMethods = State.array(seed, "payment_methods");

        for (JsonElement e : State.array(seed, "vehicles")) {
            JsonObject o = e.getAsJsonObject();
            State.Vehicle v = new State.Vehicle();
            v.id = State.str(o, "id");
            v.numberPlate = State.str(o, "license");
            v.carTypeId = State.str(o, "car_type_id");
            v.modelId = State.str(o, "model_id");
            v.callSign = State.str(o, "call_sign") == null ? "" : State.str(o, "call_sign");
            v.callCentreId = State.integer(o, "call_centre_id", -1);
            v.ownerName = State.str(o, "owner_name");
            if (State.bool(o, "photo")) {
                v.photoPath = server.putFile("/files/vehicles/" + v.id + ".png", png(taxiColour(v.carTypeId), v.numberPlate));
            }
            s.vehicles.put(v.id, v);
        }

        for (JsonElement e : State.array(seed, "drivers")) {
            JsonObject o = e.getAsJsonObject();
            State.Driver d = new State.Driver();
            d.id = o.get("id").getAsInt();
            d.phone = State.str(o, "phone");
            d.status = State.integer(o, "status", -6);
            d.statusReason = State.str(o, "status_reason");
            d.imageCipherKey = State.str(o, "image_cipher_key");
            d.code = State.str(o, "code");
            d.forename = State.str(o, "forename");
            d.surname = State.str(o, "surname");
            d.ocrForename = d.forename;
            d.ocrSurname = d.surname;
            d.email = State.str(o, "email");
            d.idCard = State.str(o, "id_card");
            d.genderId = State.integer(o, "gender_id", 0);
            d.shiftId = o.has("shift_id") ? o.get("shift_id").getAsInt() : null;
            d.catdogId = State.integer(o, "catdog_id", 0);
            d.birdsId = State.integer(o, "birds_id", 0);
            d.disabilitiesId = State.integer(o, "disabilities_id", 0);
            d.englishId = State.integer(o, "english_id", 0);
            d.infoEntered = d.surname != null;
            d.rating = State.integer(o, "rating", 0);
            d.orderSetting = State.integer(o, "order_setting", 0);
            d.specialType = State.integer(o, "special_type", 0);
            d.assignOrders = State.bool(o, "assign_orders");
            d.assignAppOrders = State.bool(o, "assign_app_orders");
            d.allOrders = State.bool(o, "all_orders");
            d.appOrders = State.bool(o, "app_orders");
            d.creditOrders = State.bool(o, "credit_orders");
            d.octopusOrders = State.bool(o, "octopus_orders");
            for (JsonElement v : State.array(o, "vehicles")) {
                d.vehicleIds.add(v.getAsString());
            }
            d.currentVehicleId = State.str(o, "current_vehicle_id");
            if (o.has("position")) {
                JsonObject p = o.getAsJsonObject("position");
                d.lat = p.get("lat").getAsDouble();
                d.lng = p.get("lng").getAsDouble();
                d.orientation = 0.0;
                d.positionAt = now.minus(Duration.ofMinutes(5));
            }
            if (d.status == 1) {
                d.onlineSince = now.minus(Duration.ofMinutes(30));
            }
            for (JsonElement t : State.array(o, "documents")) {
                int type = t.getAsInt();
                d.documents.put(type, server.putFile("/files/drivers/" + d.id + "/document_" + type + "_seed.base64",
                        encryptedPhoto(d.imageCipherKey, type == 3 ? 0x3F51B5 : 0x009688, "DOC " + type)));
            }
            for (JsonElement t : State.array(o, "photos")) {
                String type = t.getAsString();
                d.photos.put(type, server.putFile("/files/drivers/" + d.id + "/" + type + "_seed.base64",
                        encryptedPhoto(d.imageCipherKey, 0xFF9800, type)));
            }
            if (o.has("submitted_days_ago")) {
                d.applicationSubmittedAt = now.minus(Duration.ofDays(o.get("submitted_days_ago").getAsLong()));
            }
            if (o.has("payout_account")) {
                JsonObject acc = o.getAsJsonObject("payout_account").deepCopy();
                Instant added = now.minus(Duration.ofDays(State.integer(acc, "days_ago", 0)));
                acc.remove("days_ago");
                String prefix = State.integer(acc, "default_acc_type_id", 1) == 1 ? "tng_account" : "bank_account";
                acc.addProperty(prefix + "_added_at", State.iso(added));
                acc.addProperty(prefix + "_approved_at", State.iso(added.plus(Duration.ofDays(1))));
                d.payoutAccount = acc;
            }
            d.pocketPoints = State.integer(o, "pocket_points", 0);
            for (JsonElement t : State.array(o, "pocket_transactions")) {
                d.pocketTransactions.add(trans(t.getAsJsonObject(), now));
            }
            for (JsonElement t : State.array(o, "wallet_transactions")) {
                d.walletTransactions.add(trans(t.getAsJsonObject(), now));
            }
            for (JsonElement t : State.array(o, "rent_payments")) {
                JsonObject r = t.getAsJsonObject();
                State.RentPayment p = new State.RentPayment();
                p.id = s.newId();
                p.driverId = d.id;
                p.invoiceNumber = State.str(r, "invoice_number");
                p.amount = State.number(r, "amount", 0);
                p.cardId = State.integer(r, "card_id", -3);
                p.outRspCode = State.str(r, "out_rspcode");
                p.reviewStatusId = State.integer(r, "review_status_id", 1);
                p.createdAt = now.minus(Duration.ofDays(State.integer(r, "days_ago", 0)));
                s.rentPayments.put(p.id, p);
            }
            String rt = State.str(o, "refresh_token");
            if (rt != null) {
                d.refreshTokens.add(rt);
            }
            s.drivers.put(d.id, d);
        }

        for (JsonElement e : State.array(seed, "orders")) {
            State.Trip t = trip(e.getAsJsonObject(), now);
            s.trips.put(t.id, t);
        }
        for (JsonElement e : State.array(seed, "trips")) {
            JsonObject o = e.getAsJsonObject();
            State.Trip t = trip(o, now);
            t.driverId = State.integer(o, "driver_id", 0);
            t.status = State.integer(o, "status", 6);
            t.takenAt = o.has("taken_minutes_ago") ? now.minus(Duration.ofMinutes(o.get("taken_minutes_ago").getAsLong())) : null;
            if (t.status == 6) {
                t.completedAt = now.minus(Duration.ofMinutes(o.get("completed_minutes_ago").getAsLong()));
                t.takenAt = t.completedAt.minus(Duration.ofMinutes(25));
                t.arrivedAt = t.completedAt.minus(Duration.ofMinutes(1));
                Trips.settle(t, State.number(o, "fare", 0));
                t.payStatus = t.isEPay() || t.isOctopus() ? 4 : 0;
            } else {
                t.payStatus = t.isEPay() || t.isOctopus() ? 1 : 0;
                if (t.status >= 4) {
                    t.nearPassengerAt = t.takenAt.plus(Duration.ofMinutes(5));
                }
            }
            if (t.takenAt != null) {
                t.pocketPointsAwarded = State.integer(t.info, "pocket_point", 0);
            }
            s.trips.put(t.id, t);
        }

        for (JsonElement e : State.array(seed, "chat_messages")) {
            JsonObject o = e.getAsJsonObject();
            State.ChatMessage m = new State.ChatMessage();
            m.id = s.newId();
            m.tripId = o.get("trip_id").getAsInt();
            m.senderType = State.str(o, "sender_type");
            m.text = State.str(o, "text");
            m.statusId = State.integer(o, "status_id", 1);
            m.createdAt = now.minus(Duration.ofMinutes(State.integer(o, "minutes_ago", 0)));
            s.chatMessages.put(m.id, m);
        }

        // Notices without a driver_id go to every driver who may work (approved).
        for (JsonElement e : State.array(seed, "notices")) {
            JsonObject o = e.getAsJsonObject();
            for (State.Driver d : s.drivers.values()) {
                if (o.has("driver_id") ? o.get("driver_id").getAsInt() != d.id : d.status != 0 && d.status != 1) {
                    continue;
                }
                State.Notice n = new State.Notice();
                n.id = s.newId();
                n.driverId = d.id;
                n.title = State.str(o, "title");
                n.body = State.str(o, "body");
                n.status = State.integer(o, "status", 0);
                n.sentAt = now.minus(Duration.ofMinutes(State.integer(o, "sent_minutes_ago", 0)));
                s.notices.put(n.id, n);
            }
        }

        for (JsonElement e : State.array(seed, "traffic_news")) {
            JsonObject o = e.getAsJsonObject();
            State.News n = new State.News();
            n.id = o.get("id").getAsInt();
            n.categoryId = State.integer(o, "category_id", 0);
            n.category = State.str(o, "category");
            n.district = State.str(o, "district_name");
            n.callCentre = State.str(o, "call_centre_name");
            n.content = State.str(o, "content");
            n.createdAt = now.minus(Duration.ofMinutes(State.integer(o, "created_minutes_ago", 0)));
            s.news.put(n.id, n);
        }

        for (JsonElement e : State.array(seed, "ads")) {
            JsonObject o = e.getAsJsonObject();
            State.Ad a = new State.Ad();
            a.id = o.get("id").getAsInt();
            a.type = State.integer(o, "type", 3);
            a.title = State.str(o, "title");
            a.text = State.str(o, "text");
            a.redirectTo = State.str(o, "redirect_to");
            a.showTime = State.integer(o, "show_time", 0);
            a.validFrom = now.minus(Duration.ofDays(1));
            a.validTo = now.plus(Duration.ofDays(30));
            s.ads.put(a.id, a);
        }

        for (JsonElement e : State.array(seed, "gift_events")) {
            JsonObject o = e.getAsJsonObject();
            State.GiftEvent g = new State.GiftEvent();
            g.eventId = o.get("event_id").getAsInt();
            g.name = State.str(o, "event_name");
            g.description = State.str(o, "event_description");
            g.eventUrl = State.str(o, "event_url");
            g.goal = State.integer(o, "goal", 0);
            g.goalCompleted = State.integer(o, "goal_completed", 0);
            g.goalOnline = State.integer(o, "goal_online", 0);
            g.validFrom = now.plus(Duration.ofDays(State.integer(o, "valid_from_days", 0)));
            g.validTo = now.plus(Duration.ofDays(State.integer(o, "valid_to_days", 7)));
            g.hasImage = State.bool(o, "image");
            if (g.hasImage) {
                server.putFile("/files/images/gift_event_" + g.eventId + ".png", png(0xE91E63, g.name));
            }
            server.addGiftEvent(g);
        }
        // the public banner above the gift list (GiftListFragment's header)
        server.putFile("/taxi_bucket/Public/gift_header.png", png(0xE91E63, "優惠活動"));

        for (JsonElement e : State.array(seed, "daily_objectives")) {
            JsonObject o = e.getAsJsonObject();
            State.Objective ob = new State.Objective();
            ob.id = o.get("id").getAsInt();
            ob.name = State.str(o, "name");
            ob.points = State.integer(o, "points", 0);
            ob.kind = State.str(o, "kind");
            ob.target = State.integer(o, "target", 1);
            s.objectives.add(ob);
        }
    }

    /** An order or trip from the seed: the Trip JSON keys, minus the seed's own keys. */
    private State.Trip trip(JsonObject o, Instant now) {
        State.Trip t = new State.Trip();
        t.id = o.get("id").getAsInt();
        t.area = State.integer(o, "area", 0);
        t.createdAt = now.minus(Duration.ofMinutes(State.integer(o, "created_minutes_ago", 0)));
        t.paidCardId = State.integer(o, "paid_card_id", 0);
        t.info = Views.copyWithout(o, "id", "area", "created_minutes_ago", "pick_up_in_minutes", "voice_clip",
                "driver_id", "status", "completed_minutes_ago", "taken_minutes_ago", "fare", "paid_card_id");
        if (o.has("pick_up_in_minutes")) {
            t.info.addProperty("pick_up_time", State.iso(now.plus(Duration.ofMinutes(o.get("pick_up_in_minutes").getAsLong()))));
        } else if (!t.info.has("pick_up_time")) {
            t.info.addProperty("pick_up_time", State.iso(t.createdAt));
        }
        if (State.bool(o, "voice_clip")) {
            t.voiceFile = server.putVoiceClip(t.id);
        }
        return t;
    }

    private static State.Trans trans(JsonObject o, Instant now) {
        return new State.Trans(State.number(o, "amount", 0),
                now.minus(Duration.ofDays(State.integer(o, "days_ago", 0))).minus(Duration.ofMinutes(30)),
                State.str(o, "description"));
    }

    static int taxiColour(String carTypeId) {
        return "12".equals(carTypeId) ? 0x2E7D32 : "13".equals(carTypeId) ? 0x1565C0 : 0xC62828;
    }

    /** A small PNG in one colour with a lighter band placed by the label, for photos the seed says exist. */
    static byte[] png(int rgb, String label) {
        int w = 96;
        int h = 64;
        int band = label == null ? 24 : Math.floorMod(label.hashCode(), 48);
        int light = (((rgb >> 16 & 0xFF) + 255) / 2) << 16 | (((rgb >> 8 & 0xFF) + 255) / 2) << 8 | ((rgb & 0xFF) + 255) / 2;
        byte[] raw = new byte[h * (1 + w * 3)];
        int i = 0;
        for (int y = 0; y < h; y++) {
            raw[i++] = 0; // filter: none
            int c = y >= band && y < band + 16 ? light : rgb;
            for (int x = 0; x < w; x++) {
                raw[i++] = (byte) (c >> 16);
                raw[i++] = (byte) (c >> 8);
                raw[i++] = (byte) c;
            }
        }
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) {
            z.write(raw);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(out, "IDAT", idat.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(t);
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    /** A photo as the app uploads it: AES/CBC/PKCS5 with the driver's key and a zero IV, then URL-safe Base64. */
    static byte[] encryptedPhoto(String key, int colour, String label) {
        try {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"), new IvParameterSpec(new byte[16]));
            return Base64.getUrlEncoder().encode(c.doFinal(png(colour, label)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot encrypt a seed photo", e);
        }
    }

    /** A short tone as a WAV file (8 kHz, 8-bit mono), standing for an operator's voice clip. */
    static byte[] voiceClip(int seed) {
        int rate = 8000;
        int n = rate * 6 / 10;
        byte[] wav = new byte[44 + n];
        ByteBuffer b = ByteBuffer.wrap(wav).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(rate).putInt(rate).putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n);
        double freq = 440 + (seed % 7) * 40;
        for (int i = 0; i < n; i++) {
            b.put((byte) (128 + 60 * Math.sin(2 * Math.PI * freq * i / rate)));
        }
        return wav;
    }
}
