/*
 * Two vocabularies for uploads: int codes from 1 to 9 with invalid at -100, and string names. Only
 * some codes have a string counterpart, and VEHICLE_OWNER_SIGNATURE has no int code.
 */
package hk.syratro.hktaxidriver.model;

public class UploadFileType {
    public static final int invalid = -100;
    public static final int avatar = 1;
    public static final int id = 2;
    public static final int driving_license = 3;
    public static final int driver_card = 4;
    public static final int vehicle = 5;
    public static final int insurance = 6;
    public static final int bank_account = 7;
    public static final int signature = 8;
    public static final int covid19 = 9;

    public static final String AVATAR = "avatar";
    /**
     * Its value is driver_card, matching the driver_card int constant's name rather than
     * driving_license.
     */
    public static final String LICENSE = "driver_card";
    public static final String SIGNATURE = "signature";
    public static final String COVID19 = "covid19";
    public static final String VEHICLE_OWNER_SIGNATURE = "vehicle_owner_signature";
}
