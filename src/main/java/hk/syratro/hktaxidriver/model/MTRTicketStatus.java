/*
 * Gson-mapped ticket status with an order id and whether the payment succeeded.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class MTRTicketStatus {
    @SerializedName("order_id")
    public int orderId;

    @SerializedName("payment_successful")
    public boolean paymentSuccessful;
    public MTRTicketStatus() {
    }
}
