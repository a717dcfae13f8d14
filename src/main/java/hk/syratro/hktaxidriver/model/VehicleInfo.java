package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to a vehicle registration: only the new vehicle's id, whose full record is fetched next.
 */
public class VehicleInfo {
    /**
     * A string, like Vehicle.id; null if the reply lacks it.
     */
    @SerializedName("vehicle_id")
    public String vehicleId;
}
