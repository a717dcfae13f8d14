/*
 * Pairs an amount with its date, which is kept as a plain string.
 */
package hk.syratro.hktaxidriver.model;

public class EPayAmount {
    public double amount;
    public String date;
}
