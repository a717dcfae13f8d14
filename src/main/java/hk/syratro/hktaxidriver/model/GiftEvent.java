/*
 * Gson-mapped gift event record: its id, name, image and page urls, gift and event status,
 * description, goal figures, validity window, and counts of the total, completed trips and online
 * hours.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class GiftEvent {
    public int id;
    @SerializedName("event_id")
    public int eventId;
    @SerializedName("event_name")
    public String eventName;
    @SerializedName("event_image_url")
    public String eventImageURL;
    @SerializedName("event_url")
    public String eventURL;
    @SerializedName("gift_status_id")
    public int giftStatusId;
    @SerializedName("gift_status_name")
    public String giftStatusName;
    @SerializedName("event_status_name")
    public String eventStatusName;
    @SerializedName("event_description")
    public String eventDescription;
    public int goal;
    @SerializedName("goal_completed")
    public int goalCompleted;
    @SerializedName("goal_online")
    public int goalOnline;
    /**
     * Gson turns these into Date objects using its date format setting; a string it cannot parse
     * fails the whole parse.
     */
    @SerializedName("event_valid_from")
    public Date eventValidFrom;
    @SerializedName("event_valid_to")
    public Date eventValidTo;
    @SerializedName("n_total")
    public int nTotal;
    @SerializedName("n_completed_trips")
    public int nCompletedTrips;
    @SerializedName("n_online_hours")
    public int nOnlineHours;
}
