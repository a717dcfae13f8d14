/*
 * Gson-mapped harbour tunnel with an id and full and short names in English and Chinese, each
 * under its own key.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class HarbourTunnel {
    public HarbourTunnel() {}

    @SerializedName("id")
    public int id;
    @SerializedName("en_name")
    public String engName;
    @SerializedName("en_short_name")
    public String engShortName;
    @SerializedName("ch_name")
    public String chiName;
    @SerializedName("ch_short_name")
    public String chiShortName;
}
