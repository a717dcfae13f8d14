/*
 * Empty class; it declares no fields or methods of its own.
 */
package hk.syratro.hktaxidriver.model;

public class Incident {
}
