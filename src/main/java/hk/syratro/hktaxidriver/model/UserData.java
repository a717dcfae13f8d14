/*
 * Driver profile mapped by Gson, holding names with separate ocr_surname and ocr_forename values,
 * license image paths, and vehicle model and car type ids kept as Strings. It also holds several
 * int-coded fields, of which only catDog has an explicit key.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

/**
 * The user data bean
 *
 */
public class UserData {
    public String surname;

    public String forename;

    public String license;

    @SerializedName("license_path")
    public String licensePath;

    @SerializedName("driver_card_path")
    public String driverCardPath;

    public int disabilities;

    @SerializedName("model_id")
    public String modelId;

    @SerializedName("car_type_id")
    public String carTypeId;

    @SerializedName("model")
    public String model;

    @SerializedName("ocr_surname")
    public String ocrSurname;

    @SerializedName("ocr_forename")
    public String ocrForename;

    @SerializedName("cat_dog")
    public int catDog;

    public int english;

    public int gender;

    public int shift;

    public int birds;
}
