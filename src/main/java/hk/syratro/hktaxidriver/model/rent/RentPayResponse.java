/*
 * Holds two strings that Gson fills from the JSON keys epay_method and epay_json.
 */
package hk.syratro.hktaxidriver.model.rent;

import com.google.gson.annotations.SerializedName;

public class RentPayResponse {
    @SerializedName("epay_method")
    public String epayMethod;
    @SerializedName("epay_json")
    public String ePayJson;
}
