/*
 * TakenTrip extended with a cancellation reason code and a description.
 */
package hk.syratro.hktaxidriver.model;

public class CancelledTrip extends TakenTrip {

    public int cancelledReason;
    public String cancelledDescription;
}
