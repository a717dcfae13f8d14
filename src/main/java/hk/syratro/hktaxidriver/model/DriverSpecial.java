/*
 * Empty final class with only a public no-arg constructor and no fields.
 */
package hk.syratro.hktaxidriver.model;

public final class DriverSpecial {
    public DriverSpecial() {
    }
}
