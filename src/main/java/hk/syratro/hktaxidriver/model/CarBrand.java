/*
 * Gson-mapped car brand that defaults to id -1 and name Other when unset.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class CarBrand {
    @SerializedName("id") public Integer id = -1;
    @SerializedName("name") public String name = "Other";
}
