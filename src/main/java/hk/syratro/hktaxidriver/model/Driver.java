/*
 * Driver profile mapped from JSON by Gson, covering identity, contact, vehicle, order permission
 * and shift data. Annotated fields take the given keys, and the rest match by field name under
 * Gson's default naming. isValid decides whether the record can act as a logged-in driver, and
 * changeStatus flips status between the two values 0 and 1.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class Driver {
    public int id;
    public int status;
    public int rating;
    @SerializedName("access_token")
    public String accessToken;
    @SerializedName("photo_url")
    public String photoUrl;
    public String forename;
    public String surname;
    public String email;
    public String phone;
    public String license;
    public String license_path;
    public int birdsId;
    public String birds;
    public int catdogId;
    public String catdog;
    public int englishId;
    public String english;
    public int disabilitiesId;
    public String disabilities;
    @SerializedName("current_car_type_id")
    public String currentCarTypeId;
    @SerializedName("current_vehicle_model_id")
    public String currentVehicleModelId;
    @SerializedName("current_vehicle_id")
    public String currentVehicleId;
    public String gender;
    public Vehicle[] vehicles;
    /**
     * If a driver can wait for order
     */
    public boolean allowOrder;
    @SerializedName("order_setting")
    public int orderSetting;

    @SerializedName("gender_id")
    public int genderId;

    @SerializedName("id_card")
    public String id_no;
    public String driver_card_path;
    public String code;
    public boolean be_invitee;
    public String invited_by;
    @SerializedName("going_trip_id")
    public int goingTripid = 0; // current going trip
    @SerializedName("special_type")
    public int specialType = 0;
    @SerializedName("assign_orders") // the user is allowed to assign orders
    public boolean canAssignOrders;
    @SerializedName("assign_app_orders") // the user is allowed to assign App orders
    public boolean canAssignAppOrders;
    @SerializedName("all_orders") // the user is allowed to pick all orders
    public boolean canPickAllOrders;
    @SerializedName("app_orders") // the user is allowed to pick App orders
    public boolean canPickAppOrders;
    @SerializedName("credit_orders")
    public boolean canPickCreditOrders;
    @SerializedName("octopus_orders")
    public boolean canPickOctopusOrders;
    @SerializedName("mpay_mmid")
    public String mpayMmid;
    @SerializedName("shift_id")
    public Integer shiftId;
    @SerializedName("shift")
    public String shift;

    @SerializedName("ocr_forename")
    public String ocrForename;
    @SerializedName("ocr_surname")
    public String ocrSurname;
    @SerializedName("covid_19")
    public boolean covid_19;
    @SerializedName("image_cipher_key")
    public String imageCipherKey;

    public Driver() {
        allowOrder = false;
    }

    public Driver(Driver driver) {
        // Copies only id and accessToken, the two fields isValid checks; every other field keeps
        // its default.
        this.id = driver.id;
        this.accessToken = driver.accessToken;
    }

    public void changeStatus() {
        // 0 becomes 1 and 1 becomes 0.
        status = 1 - status;
    }

    public boolean isValid() {
        // A record is valid only with a positive id and a non-null token; the default id of 0
        // fails, so an unfilled record is rejected.
        return this.id > 0
                && this.accessToken != null;
    }
}
