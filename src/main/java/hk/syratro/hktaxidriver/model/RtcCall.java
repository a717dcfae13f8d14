/*
 * Gson-mapped holder for a single room id from the key room_id.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class RtcCall {
    @SerializedName("room_id")
    public int roomId;
}
