/*
 * Extends Trip with a status, drop-off coordinates, a driver-near-passenger time and a surcharge
 * that starts at 0. The pocket point methods are inherited unchanged.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * The taken trip bean
 *
 */
public class TakenTrip extends Trip {
    public int status;
    @SerializedName("drop_off_lat")
    public double dropOffLat;
    @SerializedName("drop_off_lng")
    public double dropOffLng;
    @SerializedName("driver_near_passenger_at")
    public Date driverNearPassengerAt;
    public double surcharge = 0;
}
