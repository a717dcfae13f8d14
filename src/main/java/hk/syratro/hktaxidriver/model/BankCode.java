/*
 * Gson-mapped bank entry with an id, a code and a name in two forms, the English one read from key
 * name_eng.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public final class BankCode {
    @SerializedName("id")
    public int id;

    @SerializedName("code")
    public String code;

    @SerializedName("name")
    public String name;
    
    @SerializedName("name_eng")
    public String nameEn;

    public BankCode() {
    }
}
