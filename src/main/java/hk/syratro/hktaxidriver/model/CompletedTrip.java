package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

/**
 * A finished trip with fare, wallet, coupon, rating and payment details, all mapped from JSON
 * keys.
 */
public class CompletedTrip extends TakenTrip {


    /*
     * Ride Fare with taxi.
     */
    @SerializedName("final_price")
    public double rideFare;

    /*
     * Ride Fare undiscounted
     */
    @SerializedName("undiscounted_final_price")
    public double rideFareUndiscounted;

    /**
     * Ride Fare charge with taxi via e-Pay Account.
     */
    @SerializedName("amount")
    public double serviceCharge;

    /*
     * Balance after Charge
     */
    @SerializedName("balance")
    public double walletBalance;

    /**
     * Total amount of Wallet paid
     */
    @SerializedName("total_price")
    public double totalPrice;

    /**
     * Paid Coupon ID
     */
    @SerializedName("coupon_id")
    public int couponId;

    /**
     * Total amount of Coupon Deducted
     */
    @SerializedName("coupon_deducted")
    public double couponDeducted;

    /**
     * Total amount of Discount Deducted
     */
    @SerializedName("discount_deducted")
    public double discountDeducted;

    /**
     * Charge amount for call order
     */
    @SerializedName("call_order_surcharge")
    public double surchargeCallOrder;

    /**
     * Customer Rating
     */
    @SerializedName(value = "passengerRating",alternate = {"passenger_rating","trip_passenger_rating"})
    public int passengerRating;

    /**
     * Agent Rating
     */
    @SerializedName("driver_rating")
    public int driverRating;

    /**
     * Agent Car Plate Number
     */
    @SerializedName("agent_car_plate_number")
    public String agentCarPlateNumber;

    /**
     * Agent Phone Number
     */
    @SerializedName("agent_phone")
    public String agentPhone;

    /**
     * Payment state as an integer code from the server.
     */
    @SerializedName("payment_status")
    public int paymentStatus;
}
