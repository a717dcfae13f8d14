/*
 * Gson-mapped flags telling which of five documents a driver has on file: id card, driver card,
 * bank account, driving license and signature photo.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class DriverPhotoCheckResult {
    @SerializedName("has_id_card")
    public boolean hasIdCard;
    @SerializedName("has_driver_card")
    public boolean hasDriverCard;
    @SerializedName("has_bank_account")
    public boolean hasBankAccount;
    @SerializedName("has_driving_license")
    public boolean hasDrivingLicense;
    @SerializedName("has_signature_photo")
    public boolean hasSignaturePhoto;
}
