/*
 * Unit tests of DateUtils' comparisons: isSameDate, isSameMonth and isSameYear compare calendar
 * fields, year included, rather than elapsed time, and give false when a date is null.
 */
package hk.syratro.hktaxidriver.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;
import org.junit.Test;

public class DateUtilsTest {

	/**
	 * Builds a local-time date with a zero-based month as in Calendar, so 2 is March; clear()
	 * leaves seconds and milliseconds at zero.
	 */
	private static Date at(int year, int month, int day, int hour, int minute) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month, day, hour, minute);
		return c.getTime();
	}

	@Test
	public void sameDateIsTheCalendarDayNotTwentyFourHours() {
		assertTrue(DateUtils.isSameDate(at(2024, 2, 5, 0, 1), at(2024, 2, 5, 23, 59)));
		// Two minutes apart across midnight still counts as two dates.
		assertFalse(DateUtils.isSameDate(at(2024, 2, 5, 23, 59), at(2024, 2, 6, 0, 1)));
		assertFalse(DateUtils.isSameDate(at(2023, 2, 5, 12, 0), at(2024, 2, 5, 12, 0)));
		assertFalse(DateUtils.isSameDate(null, new Date()));
	}

	@Test
	public void sameMonthAndYearCompareTheYearToo() {
		assertTrue(DateUtils.isSameMonth(at(2024, 2, 1, 0, 0), at(2024, 2, 31, 23, 0)));
		assertFalse(DateUtils.isSameMonth(at(2023, 2, 1, 0, 0), at(2024, 2, 1, 0, 0)));
		assertTrue(DateUtils.isSameYear(at(2024, 0, 1, 0, 0), at(2024, 11, 31, 0, 0)));
		assertFalse(DateUtils.isSameYear(at(2024, 0, 1, 0, 0), null));
	}
}
