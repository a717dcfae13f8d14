/*
 * Holds a usual and a rush distance, both 0 until set. isRushHour checks the hour in the default
 * time zone against 7–9 and 17–20. isValid requires both distances to be above zero.
 */
package hk.syratro.hktaxidriver.model;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class OrderTakingDistance {
    public int usual = 0;
    public int rush = 0;

    public static boolean isRushHour() {
        Date now = new Date();
        Calendar cal = GregorianCalendar.getInstance();
        cal.setTime(now);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return (hour >= 7 && hour < 10)
                || (hour >= 17 && hour < 21);
    }

    public boolean isValid() {
        return usual > 0 && rush > 0;
    }
}
