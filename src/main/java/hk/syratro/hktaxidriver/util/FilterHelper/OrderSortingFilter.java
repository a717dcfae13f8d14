/*
 * Declares a shared base type for comparators that order Trip objects, adding nothing of its own.
 */
package hk.syratro.hktaxidriver.util.FilterHelper;

import hk.syratro.hktaxidriver.model.Trip;

import java.util.Comparator;

abstract public class OrderSortingFilter implements Comparator<Trip> {
}
