/*
 * Five int constants, 0 to 4, with no lookup or range check, so callers compare against them
 * directly.
 */
package hk.syratro.hktaxidriver.model;

/**
 * The payment status of a trip
 *
 */
public class PaymentStatus {
    public static final int PAYMENT_STATUS_CASH_PAYMENT = 0;
    public static final int PAYMENT_STATUS_NO_AMOUNT = 1;
    public static final int PAYMENT_STATUS_AMOUNT_READY = 2;
    public static final int PAYMENT_STATUS_PAYING = 3;
    public static final int PAYMENT_STATUS_COMPLETED = 4;
}
