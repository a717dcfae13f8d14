/*
 * Gson-mapped call centre entry holding just an id and a name.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class CallCentre {
    @SerializedName("id")
    public int id;
    @SerializedName("name")
    public String name;
}
