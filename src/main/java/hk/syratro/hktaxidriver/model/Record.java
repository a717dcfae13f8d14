package hk.syratro.hktaxidriver.model;

/**
 * The record bean
 *
 */
public class Record {
    /**
     * Summary of trip count, income and rating.
     */
    public int count;
    public double income;
    public int rating;
}
