package hk.syratro.hktaxidriver.util.FilterHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.text.Spanned;

import org.junit.Test;

public class DecimalDigitsInputFilterTest {

	/** The field's current text, without spans. */
	private static Spanned field(final String text) {
		// A bare Spanned that only carries the text, since the filter reads just the destination's
		// characters. This test runs without Robolectric.
		return new Spanned() {
			@Override public <T> T[] getSpans(int start, int end, Class<T> type) {
				return (T[]) java.lang.reflect.Array.newInstance(type, 0);
			}
			@Override public int getSpanStart(Object tag) { return -1; }
			@Override public int getSpanEnd(Object tag) { return -1; }
			@Override public int getSpanFlags(Object tag) { return 0; }
			@Override public int nextSpanTransition(int start, int limit, Class type) { return limit; }
			@Override public int length() { return text.length(); }
			@Override public char charAt(int index) { return text.charAt(index); }
			@Override public CharSequence subSequence(int start, int end) { return text.subSequence(start, end); }
			@Override public String toString() { return text; }
		};
	}

	/** Types (or pastes) typed at the cursor of text; null = kept, else what replaces it. */
	private static CharSequence type(DecimalDigitsInputFilter filter, String text, int cursor, String typed) {
		// dstart equals dend, so nothing in the field is replaced: the typed text is inserted at
		// the cursor.
		return filter.filter(typed, 0, typed.length(), field(text), cursor, cursor);
	}

	@Test
	public void rentAmountKeepsFiveDigitsBeforeThePointAndTwoAfter() {
		DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(5, 2);

		// A null result keeps the edit as typed; an empty result drops it.
		assertNull(type(filter, "", 0, "7"));
		assertNull(type(filter, "1234", 4, "5"));
		assertNull(type(filter, "12345", 5, "."));
		assertNull(type(filter, "12345.6", 7, "7"));
		// A leading point, or a digit after one, is allowed with no digits in front.
		assertNull(type(filter, "", 0, "."));
		assertNull(type(filter, ".", 1, "5"));
		// the amount the screen writes back with setText (the filter sees an empty field)
		assertNull(filter.filter("7000.00", 0, 7, field(""), 0, 0));

		// Each edit is judged on the whole result: "123456" has six digits before the point,
		// "12.345" three after, and "12.3." a second point.
		assertEquals("", type(filter, "12345", 5, "6").toString());
		assertEquals("", type(filter, "12.34", 5, "5").toString());
		assertEquals("", type(filter, "12.3", 4, ".").toString());
		assertEquals("", type(filter, "12", 2, "a").toString());
		assertEquals("", type(filter, "12", 2, "-").toString());
		// a digit typed in front still counts against the five
		assertEquals("", type(filter, "12345.5", 0, "9").toString());
		// "100000.00" has six whole digits, one over the five.
		assertEquals("", filter.filter("100000.00", 0, 9, field(""), 0, 0).toString());
	}

	@Test
	public void anEditThatBreaksTheRuleIsDroppedWholeEvenADeletion() {
		DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(5, 2);

		// deleting the point of "12345.6" would give six digits: the point stays
		assertEquals(".", filter.filter("", 0, 0, field("12345.6"), 5, 6).toString());
		// deleting a digit is fine
		assertNull(filter.filter("", 0, 0, field("12345.6"), 6, 7));
		// replacing a selection is judged on the result
		assertNull(filter.filter("9", 0, 1, field("12.34"), 0, 2));
		// Putting "999999" in place of "12" in "12.34" would give six whole digits. The replaced
		// "12" is returned instead, so the field stays as it was.
		assertEquals("12", filter.filter("999999", 0, 6, field("12.34"), 0, 2).toString());
	}

	@Test
	public void noDigitsAfterThePointMeansNoPoint() {
		DecimalDigitsInputFilter filter = new DecimalDigitsInputFilter(3, 0);

		assertNull(type(filter, "12", 2, "3"));
		// With zero decimals a point is refused outright.
		assertEquals("", type(filter, "12", 2, ".").toString());
		assertEquals("", type(filter, "123", 3, "4").toString());
	}
}
