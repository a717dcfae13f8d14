/*
 * Adjusts TextView font sizes by a pixel delta.
 */
package hk.syratro.hktaxidriver.util;

import android.util.TypedValue;
import android.widget.TextView;

import java.util.List;

public class ViewUtils {
    public static void changeTextSize(TextView textView, int sizeDelta) {
        // getTextSize returns pixels, hence PX units: 42 px plus a delta of -4 gives 38 px.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() + sizeDelta);
    }

    public static void changeTextSize(List<TextView> textViews, int sizeDelta) {
        for(TextView view: textViews) {
            changeTextSize(view, sizeDelta);
        }
    }
}
