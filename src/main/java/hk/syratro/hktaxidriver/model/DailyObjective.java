package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

/**
 * A daily objective with its reward points and claim state.
 */
public class DailyObjective {
    /**
     * Gson leaves an omitted int at 0, so a missing state reads as not claimed.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("name")
    public String name;

    /**
     * Text, not a number: it goes straight into TextView.setText, which would take an int as a
     * resource id.
     */
    @SerializedName("points")
    public String points;

    /**
     * -1 cannot be claimed yet, 0 not claimed, 1 claimed.
     */
    @SerializedName("state")
    public int state;
}
