/*
 * Gson-mapped ad record holding an id, a redirect target and a url.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public final class Ad {
    @SerializedName("id")
    public int id;

    @SerializedName("redirect_to")
    public String redirectTo;

    @SerializedName("url")
    public String url;

    public Ad() {
    }
}
