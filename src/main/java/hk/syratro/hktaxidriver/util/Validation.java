package hk.syratro.hktaxidriver.util;

import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Form checks that mark a failing field with setError and clear the mark once it passes. The text
 * is checked without its leading and trailing spaces, as the forms trim it before sending.
 */
public class Validation {
    private static final String REQUIRED_MSG = "必填";

    /**
     * True when the trimmed text matches regex as a whole, e.g. "\\d{8}" takes "91234567" but
     * not "9123456". Empty text fails with "必填" when required and passes otherwise; text that
     * does not match fails with errMsg.
     */
    public static boolean isValid(TextView textView, String regex, String errMsg, boolean required) {
        String text = textView.getText().toString().trim();
        // The old mark is cleared first, so a field that now passes, or is empty and optional,
        // shows no error.
        textView.setError(null);

        if (text.length() == 0) {
            if (required) {
                textView.setError(REQUIRED_MSG);
                return false;
            }
            return true;
        }

        // Pattern.matches anchors regex to the whole text, so regex needs no ^ or $.
        if (!Pattern.matches(regex, text)) {
            textView.setError(errMsg);
            return false;
        }
        return true;
    }

    /**
     * True when the field holds more than spaces; otherwise it is marked "必填".
     */
    public static boolean hasText(TextView textView) {
        String text = textView.getText().toString().trim();
        textView.setError(null);

        if (text.length() == 0) {
            textView.setError(REQUIRED_MSG);
            return false;
        }
        return true;
    }
}
