package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * One wallet or pocket point transaction, shown as amount, time and description.
 */
public class WalletTrans {
    /**
     * Shown as it is, e.g. 12.5 or -3.0.
     */
    @SerializedName("amount")
    public double amount;

    /**
     * Formatted without a null check, so the server must send it.
     */
    @SerializedName("created_at")
    public Date time;

    /**
     * Gson leaves this null when the reply has no description.
     */
    @SerializedName("description")
    public String description;
}
