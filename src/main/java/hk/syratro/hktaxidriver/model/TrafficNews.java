/*
 * Gson-mapped news item. The keys district_name, call_centre_name and created_at fill district,
 * call_centre and sent_at, whose names differ from the keys.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The traffic news bean
 *
 */
public class TrafficNews {
    public int id;

    @SerializedName("category_id")
    public int categoryId;

    public String category;

    @SerializedName("district_name")
    public String district;

    @SerializedName("call_centre_name")
    public String call_centre;

    @SerializedName("created_at")
    public Date sent_at;

    public String content;
}
