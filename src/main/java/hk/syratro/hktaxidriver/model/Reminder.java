/*
 * Gson-mapped pair of a trip id, read from trip_id, and message text.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public final class Reminder {
    @SerializedName("trip_id")
    public int tripId;

    @SerializedName("message")
    public String message;
}
