package hk.syratro.hktaxidriver.util.FilterHelper;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps a decimal field to at most digitsBeforeZero digits before the point and digitsAfterZero
 * after it. With (5, 2), "12345.67", "12." and ".5" are accepted, while "123456" and "1.234" are
 * not. An edit that would break the rule is dropped and the text stays as it was.
 */
public class DecimalDigitsInputFilter implements InputFilter {
    private final Pattern pattern;

    public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
        // {0,n} lets the integer part be empty, so ".5" and a field cleared to "" both pass.
        String regex = "[0-9]{0," + digitsBeforeZero + "}";
        // With digitsAfterZero 0 no point is allowed at all, so "12." is refused.
        if (digitsAfterZero > 0) {
            regex += "(\\.[0-9]{0," + digitsAfterZero + "})?";
        }
        pattern = Pattern.compile(regex);
    }

    /**
     * Checks the text as it would be after the edit. null keeps the edit; handing back the replaced
     * part of dest drops it, a deletion included.
     */
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The whole would-be text is checked, not just the typed part: typing "3" after "12.34"
        // with (5, 2) gives "12.343", which fails.
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (pattern.matcher(result).matches()) {
            return null;
        }
        return dest.subSequence(dstart, dend);
    }
}
