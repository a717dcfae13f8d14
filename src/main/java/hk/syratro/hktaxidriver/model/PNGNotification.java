/*
 * Gson maps the JSON key sent_at to sentAt. The constructor fills every field except status, which
 * stays 0.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class PNGNotification {
    public int id;
    @SerializedName("sent_at")
    public Date sentAt;
    public String title;
    public String body;
    public int status;

    public PNGNotification(int id, Date sentAt, String title, String body) {
        this.id = id;
        this.sentAt = sentAt;
        this.title = title;
        this.body = body;
    }
}
