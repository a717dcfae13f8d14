/*
 * Trip model mapped by Gson from JSON, plus two clock-based lookups. A base pocket_point comes
 * with an array of picking rules. Once iOrderReceivedTime is set, both methods measure the seconds
 * since then and take the first rule whose (start, end] window holds that value. TakenTrip extends
 * this class.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The trip bean
 *
 */
public class Trip {
    @SerializedName("app_id")
    public int appId;

    @SerializedName("app_surcharge")
    public double appSurcharge;

    @SerializedName("call_centre_id")
    public String callCentreId;

    /**
     * Several keys differ from their field names: oepay_payment, wheelchair, disability, luggages
     * and octopus_payment feed payByOePay, hasWheelChair, isDisabled, hasLuggage and payByOctopus.
     * Changing an annotation changes which JSON value fills the field.
     */
    @SerializedName("oepay_payment")
    public boolean payByOePay;

    @SerializedName("passenger_id")
    public int passengerId;

    @SerializedName("passenger_name")
    public String passengerName;

    @SerializedName("passenger_phone")
    public String passengerPhone;

    @SerializedName("passenger_message")
    public String passengerMessage;

    @SerializedName("has_animal")
    public boolean hasAnimal;

    @SerializedName("has_grab_order_reward")
    public boolean hasGrabOrderReward;

    @SerializedName("wheelchair")
    public boolean hasWheelChair;

    @SerializedName("disability")
    public boolean isDisabled;

    @SerializedName("call_centre_name")
    public String callCentreName;

    @SerializedName("pick_up_time")
    public Date pickUpTime;

    @SerializedName("luggages")
    public boolean hasLuggage;

    @SerializedName("pick_up_lng")
    public double pickUpLng;

    @SerializedName("pick_up_lat")
    public double pickUpLat;

    @SerializedName("pick_up_location")
    public String pickUpLocation;

    @SerializedName("pick_up_location_zh")
    public String pickUpLocationZh;

    @SerializedName("pick_up_region")
    public String pickUpRegion;

    @SerializedName("pick_up_region_zh")
    public String pickUpRegionZh;

    @SerializedName("pick_up_poi")
    public String pickUpPoi;

    @SerializedName("pick_up_poi_zh")
    public String pickUpPoiZh;

    @SerializedName("drop_off_location")
    public String dropOffLocation;

    @SerializedName("drop_off_location_zh")
    public String dropOffLocationZh;

    @SerializedName("call_centre_phone")
    public String callCentrePhone;

    @SerializedName("drop_off_region")
    public String dropOffRegion;

    @SerializedName("drop_off_region_zh")
    public String dropOffRegionZh;

    @SerializedName("drop_off_poi")
    public String dropOffPoi;

    @SerializedName("drop_off_poi_zh")
    public String dropOffPoiZh;

    public long iOrderReceivedTime;

    @SerializedName("trip_pay_status_id")
    public int tripPayStatusId;

    @SerializedName("mtr_trip_type")
    public int mtrTripType;

    @SerializedName("reservation_hours")
    public int reservationHours;

    @SerializedName("is_urgent")
    public boolean isUrgent;

    @SerializedName("paid_card_number")
    public String paidCardNumber;

    @SerializedName("pay_default_card_id")
    public int payDefaultCardId;

    @SerializedName("paid_card_id")
    public int paidCardId;

    @SerializedName("passenger_credit_card_id")
    public int passengerCreditCardId;

    /**
     * Read from the key tips. serviceCharge below likewise reads driver_total_fee, and it is a
     * float while most money fields are double.
     */
    @SerializedName("tips")
    public double platformFee;

    @SerializedName("driver_total_fee")
    public float serviceCharge;

    public float discount;

    @SerializedName("e_payment")
    public boolean isEPayment;

    /**
     * priceMin and priceMax hold the discounted route price range from discounted_route_price and
     * discounted_route_price_max.
     */
    @SerializedName("discounted_route_price")
    public double priceMin;

    @SerializedName("discounted_route_price_max")
    public double priceMax;

    public boolean is_fixed;

    @SerializedName("operator_call_id")
    public String operatorCallId;

    @SerializedName("operator_name")
    public String operatorName;

    @SerializedName("is_call_order")
    public boolean isOperatorCallOrder;

    @SerializedName("order_taken_time")
    public int orderTakenTime;

    @SerializedName("pick_up_dist_to_driver")
    public double pickUpDistToDriver;

    @SerializedName("minutes_to_pickup")
    public int minutesToPickup;

    @SerializedName("receipt_required")
    public boolean receiptRequired;

    @SerializedName("driver_token")
    public String driverToken;

    @SerializedName("drop_off_dist_to_driver")
    public double dropOffDistToDriver;

    @SerializedName("epay_method")
    public String ePayMethod;

    @SerializedName("epay_json")
    public String ePayJson;

    @SerializedName("epay_final")
    public double ePayFinal;

    /**
     * Base points before any rule bonus; calculatePocketPoint returns this unchanged when no rule
     * applies.
     */
    @SerializedName("pocket_point")
    public int pocket_point;

    @SerializedName("tunnel_order")
    public String tunnelOrder;

    //noinspection SpellCheckingInspection
    @SerializedName("single_tunnel")
    public boolean singleTunnel;

    @SerializedName("avoid_tolls")
    public boolean avoidTolls;

    @SerializedName("grab_order_reward")
    public double grabOrderReward;

    @SerializedName("invoice_number")
    public String invoiceNumber;

    @SerializedName("no_of_midpoint")
    public int midpoint;

    public int id;

    @SerializedName("is_booking")
    public boolean isBooking;

    /**
     * Scanned in array order by both pocket point methods, so when windows overlap the earlier
     * rule wins; null turns the lookup off.
     */
    @SerializedName("pocket_point_picking_rule")
    public PocketPointPickingRule[] pocketPointPickingRule;

    public String isForFriend;

    @SerializedName("has_bird")
    public boolean hasBird;

    @SerializedName("grab_order_reward_duration")
    public int grabOrderRewardDuration;

    @SerializedName("voice_path")
    public String voicePath;

    @SerializedName("temporary_trip_type")
    public TemporaryTripType temporaryTripType;

    @SerializedName("pocket_point_id_by_pickup_time")
    public int pocketPointIdByPickupTime;

    @SerializedName("octopus_payment")
    public boolean payByOctopus;

    @SerializedName("english_passenger")
    public boolean isEnglishPassenger;

    @SerializedName("harbour_tunnel")
    public int harbourTunnel;

    @SerializedName("mountain_tunnel")
    public int mountainTunnel;

    @SerializedName("five_seats")
    public boolean isFiveSeat;

    @SerializedName("five_stars")
    public boolean isFive_star;

    /**
     * Example: base 10, rules {s 0, e 10, p 5} and {s 10, e 30, p 2}, order received 12.5 s ago. t
     * is 12.5; the first window fails because 12.5 > 10, the second matches, and the result is 12.
     * At exactly 10 s the first rule applies. At 0 s, past every end, or with an empty array, the
     * base is returned.
     */
    public int calculatePocketPoint() {
        int point = pocket_point;
        if (iOrderReceivedTime == 0 || pocketPointPickingRule == null) return point;
        // The long difference is divided as a double, which keeps fractional seconds, so 10.2
        // falls outside a window that ends at 10.
        double t = System.currentTimeMillis() - iOrderReceivedTime;
        t /= 1000;

        int adding = 0;

        for (int i = 0; i < pocketPointPickingRule.length; i++) {
            // start is exclusive and end is inclusive, so adjacent windows such as 0–10 and 10–30
            // never both match.
            if (t > pocketPointPickingRule[i].start && t <= pocketPointPickingRule[i].end) {
                adding = pocketPointPickingRule[i].point;
                break;
            }
        }

        return point + adding;
    }

    /**
     * Runs the same window search but returns the matching rule's id, or 0 when unset or
     * unmatched. Each method reads the clock separately, so calls made on either side of a window
     * edge can pick different rules.
     */
    public int getPocketPointId() {
        int id = 0;
        if (iOrderReceivedTime == 0 || pocketPointPickingRule == null) return id;
        double t = System.currentTimeMillis() - iOrderReceivedTime;
        t /= 1000;

        for (int i = 0; i < pocketPointPickingRule.length; i++) {
            if (t > pocketPointPickingRule[i].start && t <= pocketPointPickingRule[i].end) {
                id = pocketPointPickingRule[i].id;
                break;
            }
        }

        return id;
    }
}
