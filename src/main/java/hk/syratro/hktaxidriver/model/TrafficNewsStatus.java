/*
 * Four bare int codes; JAM (6) and JAM2 (9) differ, so a single equality test matches only one of
 * them.
 */
package hk.syratro.hktaxidriver.model;

/**
 * The traffic news status
 *
 */
public class TrafficNewsStatus {
    public static final int PHOTO = 1;
    public static final int GAS = 2;
    public static final int JAM = 6;
    public static final int JAM2 = 9;
}
