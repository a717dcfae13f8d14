/*
 * One Gson-mapped time window: Trip matches elapsed seconds against (start, end] and takes this
 * rule's point or id.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class PocketPointPickingRule {
    public int id;

    @SerializedName("s")
    public int start;

    @SerializedName("e")
    public int end;

    @SerializedName("p")
    public int point;
}
