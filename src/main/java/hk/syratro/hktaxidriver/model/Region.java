package hk.syratro.hktaxidriver.model;

/**
 * The region bean
 *
 */
public class Region {
    /**
     * A region with its id and display name.
     */
    public int id;
    public String name;
}
