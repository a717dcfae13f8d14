/*
 * Two Gson-mapped flags, is_suspected and is_covid19; each is false when its key is absent.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class TemporaryTripType {
    @SerializedName("is_suspected")
    public boolean isSuspected;

    @SerializedName("is_covid19")
    public boolean isCovid19;
}
