package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import hk.syratro.hktaxidriver.R;

/**
 * A driver's vehicle as the server describes it; DataObject.car holds the one being used or
 * edited. Ids are strings, as the server sends them and the forms post them.
 */
public class Vehicle {
    /**
     * Taxi types: 11 red (urban), 12 green (New Territories), 13 blue (Lantau).
     */
    private static final int TAXI_TYPE_RED = 11;
    /**
     * These must match the numbers the server sends in car_type_id.
     */
    private static final int TAXI_TYPE_GREEN = 12;
    private static final int TAXI_TYPE_BLUE = 13;

    @SerializedName("id")
    public String id;

    /**
     * Numeric text, parsed with Integer.parseInt.
     */
    @SerializedName("car_type_id")
    public String taxiTypeId;

    /**
     * The type's name; the app relabels 11, 12 and 13 as 紅的, 綠的 and 藍的.
     */
    @SerializedName("car_type")
    public String taxiType;

    /**
     * The JSON key is "license"; renaming the field is harmless while the annotation stays.
     */
    @SerializedName("license")
    public String number_plate;

    @SerializedName("model")
    public String model;

    /**
     * Numeric text, parsed with Integer.parseInt whenever taxiTypeId is set.
     */
    @SerializedName("model_id")
    public String modelId;

    @SerializedName("call_sign")
    public String callSign;

    /**
     * -1 means the vehicle belongs to no call centre; a missing or null value keeps -1.
     */
    @SerializedName("call_centre_id")
    public int callCentreId = -1;

    @SerializedName("call_centre_name")
    public String callCentre;

    /**
     * "" while the vehicle has no photo, which marks it as new; a missing or null value keeps "".
     */
    @SerializedName("photo_path")
    public String photoPath = "";

    @SerializedName("signature_path")
    public String signaturePath;

    public Vehicle() {
    }

    /**
     * The picture of this vehicle, or -1 when there is none.
     */
    public int getImageDrawable() {
        // Callers must check for -1 before using the result as a drawable.
        return getImageDrawable(taxiTypeId, modelId);
    }

    /**
     * The picture for a taxi type: the taxi in its colour, the same one the map marker uses. There
     * is one picture per colour, so every model of a type shares it. Returns -1 for a missing,
     * non-numeric or unknown type.
     */
    public static int getImageDrawable(String carTypeId, String modelId) {
        if (carTypeId == null) {
            return -1;
        }
        int type;
        try {
            // "12" gives the green taxi; " 12" or "12.0" throws and gives -1.
            type = Integer.parseInt(carTypeId);
        } catch (NumberFormatException e) {
            return -1;
        }
        switch (type) {
            case TAXI_TYPE_RED:
                return R.drawable.red_taxi;
            case TAXI_TYPE_GREEN:
                return R.drawable.green_taxi;
            case TAXI_TYPE_BLUE:
                return R.drawable.blue_taxi;
            default:
                return -1;
        }
    }
}
