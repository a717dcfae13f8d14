/*
 * Custom RelativeLayout made of an image plus a number bubble. Construction with attributes
 * inflates the layout into this view and caches the image, text and bubble views. setNumber and
 * setImage then update only those cached views.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.syratro.hktaxidriver.R;

public class LabelNumberView extends RelativeLayout {
    LinearLayout bubbleLayout;
    TextView numberText;
    ImageView imageView;

    /**
     * With only a Context, init is not run and the child fields stay null, so setNumber and
     * setImage would throw a NullPointerException; use the attribute constructors.
     */
    public LabelNumberView(Context context) {
        super(context);
    }

    public LabelNumberView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelNumberView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LabelView);

        // Index 3 of the LabelView styleable, if set, names a replacement layout, which must still
        // hold the three ids looked up below.
        int layoutId = a.getResourceId(3, R.layout.label_number_view);
        View v = li.inflate(layoutId, this, true);

        imageView = (ImageView) v.findViewById(R.id.imageView_label_number_view);
        numberText = (TextView) v.findViewById(R.id.textView_label_number_view);
        bubbleLayout = (LinearLayout) v.findViewById(R.id.bubble_label_number_view);

        a.recycle();
    }

    public void setNumber(int i) {
        // Zero hides the whole bubble. Any other value, negatives included, is shown padded with
        // one space on each side, e.g. 7 as " 7 ".
        if (i == 0) {
            bubbleLayout.setVisibility(GONE);
        } else {
            bubbleLayout.setVisibility(VISIBLE);
            numberText.setText(String.format(" %d ", i));
        }
    }

    public void setImage(Drawable d) {
        imageView.setImageDrawable(d);
    }
}
