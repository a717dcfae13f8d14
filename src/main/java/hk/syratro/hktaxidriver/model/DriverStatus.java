package hk.syratro.hktaxidriver.model;

/**
 * Define the status of the drivers in the Database
 *  0  Offline
 *  1  Online
 * -1  Pending
 * -2  Rejected
 * -3  Removed
 * -4  Expired
 * -5  Hold
 * -6  SMS verified
 */
public class DriverStatus {
    /**
     * Values are the DriverStatus codes listed above; negative codes are states other than online
     * and offline.
     */
    public static final int OFFLINE = 0;
    public static final int ONLINE = 1;
    public static final int PENDING = -1;
    public static final int REJECTED = -2;
    public static final int REMOVED = -3;
    public static final int EXPIRED = -4;
    public static final int HOLD = -5;
    public static final int SMSVERIFIED = -6;
}
