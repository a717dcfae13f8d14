package hk.syratro.hktaxidriver.model;

/**
 * The user status
 *
 */
public class UserStatus {
    /**
     * Account status string with an optional reason text.
     */
    public String status;
    public String reason;
}
