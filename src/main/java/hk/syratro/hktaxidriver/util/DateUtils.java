/*
 * Helpers that split millisecond timestamps or Date objects into calendar fields in the device's
 * default time zone, and compare them. The timestamp helpers use android.text.format.Time and the
 * Date helpers use Calendar. Each comparison returns false when either date is null.
 */
package hk.syratro.hktaxidriver.util;

import android.text.format.Time;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * The formats use the default locale; this pattern does not pad month or day, and it puts a
     * hyphen between them.
     */
    public final static DateFormat DATE_FORMAT_1 = new SimpleDateFormat("yyyy/M-d EEE HH:mm");
    public final static DateFormat DATE_FORMAT_2 = new SimpleDateFormat("dd-MM-yyyy");
    public final static DateFormat DATE_FORMAT_3 = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");

    public static boolean isToday(long when) {
        // Time is created in the default time zone, so "today" means the local calendar day.
        Time time = new Time();
        time.set(when);
        int thenYear = time.year;
        int thenMonth = time.month;
        int thenMonthDay = time.monthDay;

        // The first timestamp's fields are copied out first because this set call overwrites the
        // same Time object.
        time.set(System.currentTimeMillis());
        return (thenYear == time.year)
                && (thenMonth == time.month)
                && (thenMonthDay == time.monthDay);
    }


    public static int getHour(long when) {
        Time time = new Time();
        time.set(when);
        return time.hour;
    }

    public static int getMinute(long when) {
        Time time = new Time();
        time.set(when);
        return time.minute;
    }

    public static int getMonth(long when) {
        Time time = new Time();
        time.set(when);
        // The month is zero-based, so January returns 0.
        return time.month;
    }

    public static int getMonthDay(long when) {
        Time time = new Time();
        time.set(when);
        // The day of the month is one-based, from 1 to 31.
        return time.monthDay;
    }

    public static boolean isSameDate(Date date1, Date date2) {
        boolean ret = false;
        if (date1 == null || date2 == null)
            return ret;

        Calendar rq1 = Calendar.getInstance();
        Calendar rq2 = Calendar.getInstance();
        rq1.setTime(date1);
        rq2.setTime(date2);

        int year1 = rq1.get(Calendar.YEAR);
        int year2 = rq2.get(Calendar.YEAR);
        // The +1 is added to both months, so it does not change the comparison.
        int month1 = rq1.get(Calendar.MONTH) + 1;
        int month2 = rq2.get(Calendar.MONTH) + 1;
        int day1 = rq1.get(Calendar.DAY_OF_MONTH);
        int day2 = rq2.get(Calendar.DAY_OF_MONTH);

        // The year must match too: the same month and day in different years gives false.
        if (year1 == year2) {
            if (month1 == month2) {
                if (day1 == day2) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public static boolean isSameMonth(Date date1, Date date2) {
        boolean ret = false;
        if (date1 == null || date2 == null)
            return ret;

        Calendar rq1 = Calendar.getInstance();
        Calendar rq2 = Calendar.getInstance();
        rq1.setTime(date1);
        rq2.setTime(date2);

        int year1 = rq1.get(Calendar.YEAR);
        int year2 = rq2.get(Calendar.YEAR);
        int month1 = rq1.get(Calendar.MONTH) + 1;
        int month2 = rq2.get(Calendar.MONTH) + 1;

        // For example, the 3rd and the 28th of one month in one year give true, but the same month
        // a year apart gives false.
        if (year1 == year2) {
            if (month1 == month2) {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean isSameYear(Date date1, Date date2) {
        boolean ret = false;
        if (date1 == null || date2 == null)
            return ret;

        Calendar rq1 = Calendar.getInstance();
        Calendar rq2 = Calendar.getInstance();
        rq1.setTime(date1);
        rq2.setTime(date2);

        int year1 = rq1.get(Calendar.YEAR);
        int year2 = rq2.get(Calendar.YEAR);

        if (year1 == year2) {
            ret = true;
        }
        return ret;
    }


}
