package hk.syratro.hktaxidriver;

/**
 * One reason in the cancel and release lists, built on the device from the string resources; status
 * is whether its checkbox is ticked.
 */
public class CancelReason {
    /**
     * ReleaseFragment numbers these from 1 in string-array order.
     */
    public int id;
    public String description;
    public boolean status;

    public CancelReason(int id, String description, boolean status) {
        this.id = id;
        this.description = description;
        this.status = status;
    }
}
