/*
 * Holds the from and to dates of one cash-out period.
 */
package hk.syratro.hktaxidriver.model;

import java.util.Date;

public class CashOutPeriod {
    public Date from;
    public Date to;
}
