/*
 * Robolectric tests of Validation: isValid trims a field's text and requires all of it to match a
 * regex, setting the given message as the field's error on a mismatch, "必填" when a required field
 * is blank, and no error when the check passes; hasText fails with "必填" on text that is empty or
 * only whitespace.
 */
package hk.syratro.hktaxidriver.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric: the checks mark the field itself with setError.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationTest {

	/**
	 * Uses a real EditText on the Robolectric application, so getError shows what Validation set
	 * on it.
	 */
	private static EditText field(String text) {
		EditText editText = new EditText(RuntimeEnvironment.getApplication());
		editText.setText(text);
		return editText;
	}

	@Test
	public void aFieldMustMatchItsPatternWholeAfterTrimming() {
		// the agent's phone: exactly 8 digits
		EditText phone = field(" 91234567 ");
		// The spaces around the 8 digits are trimmed before matching, and a pass leaves no error.
		assertTrue(Validation.isValid(phone, "\\d{8}", "8位數字", true));
		assertNull(phone.getError());

		phone = field("9123456");
		assertFalse(Validation.isValid(phone, "\\d{8}", "8位數字", true));
		assertEquals("8位數字", phone.getError().toString());
		assertFalse(Validation.isValid(field("912345678"), "\\d{8}", "8位數字", true));
		// An inner space is not trimmed away, so these 9 characters fail the whole match.
		assertFalse(Validation.isValid(field("9123 4567"), "\\d{8}", "8位數字", true));

		// bank account: 4 to 12 digits; TNG account: 16 digits
		assertTrue(Validation.isValid(field("1234"), "\\d{4,12}", "為4-12位數字", true));
		// The bounds are inclusive: 4 and 12 digits pass, 3 and 13 digits fail.
		assertTrue(Validation.isValid(field("123456789012"), "\\d{4,12}", "為4-12位數字", true));
		assertFalse(Validation.isValid(field("123"), "\\d{4,12}", "為4-12位數字", true));
		assertFalse(Validation.isValid(field("1234567890123"), "\\d{4,12}", "為4-12位數字", true));
		assertTrue(Validation.isValid(field("1234567890123456"), "\\d{16}", "為16位數字", true));

		// the confirmation is checked against the first entry, passed as the pattern
		EditText confirmation = field("12345679");
		// Digits have no special meaning in a regex, so passing the first entry as the pattern
		// amounts to an exact comparison; 12345679 differs in its last digit.
		assertFalse(Validation.isValid(confirmation, "12345678", "重複輸入的戶口號碼不一致，請重新輸入。", true));
		assertEquals("重複輸入的戶口號碼不一致，請重新輸入。", confirmation.getError().toString());
		assertTrue(Validation.isValid(field("12345678"), "12345678", "重複輸入的戶口號碼不一致，請重新輸入。", true));

		// a holder's name: anything but spaces
		assertTrue(Validation.isValid(field("陳大文"), ".*\\S.*", "必填", true));
	}

	@Test
	public void anEmptyOrBlankFieldIsRequiredOnlyWhenSaid() {
		EditText blank = field("   ");
		// A blank required field gets "必填" in place of the format message it was given.
		assertFalse(Validation.isValid(blank, "\\d{8}", "8位數字", true));
		assertEquals("必填", blank.getError().toString());

		EditText optional = field("");
		// Not required and empty: it passes without the pattern being tried and sets no error.
		assertTrue(Validation.isValid(optional, "\\d{8}", "8位數字", false));
		assertNull(optional.getError());
		// optional text that is there must still match
		assertFalse(Validation.isValid(field("12"), "\\d{8}", "8位數字", false));
	}

	@Test
	public void hasTextWantsMoreThanSpacesAndClearsTheMarkOnceFilled() {
		// A new TextView has no text, which counts as blank.
		TextView taxiType = new TextView(RuntimeEnvironment.getApplication());
		assertFalse(Validation.hasText(taxiType));
		assertEquals("必填", taxiType.getError().toString());

		// Newlines count as blank just as spaces do.
		taxiType.setText(" \n ");
		assertFalse(Validation.hasText(taxiType));

		taxiType.setText("紅的");
		assertTrue(Validation.hasText(taxiType));
		// The test expects the earlier "必填" error to be gone after a passing check.
		assertNull(taxiType.getError());
	}
}
