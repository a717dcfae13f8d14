/*
 * Custom selectable label made of an icon and a text, whose text colour and icon switch between a
 * selected and an unselected pair read from XML attributes. init inflates the layout, reads text,
 * size, colours and drawables from the LabelView styleable, then starts unselected. setSelected
 * swaps the pair and records the state that isSelected returns.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;

import hk.syratro.hktaxidriver.R;

public class LabelView extends LinearLayoutCompat {
    ImageView imageView;
    TextView textView;
    boolean isSelected;

    private Drawable imageSelected;
    private Drawable imageUnSelected;
    private int textColorSelected;
    private int textColorUnSelected;

    /**
     * Context-only construction skips init and leaves the child views null, so setSelected would
     * throw a NullPointerException.
     */
    public LabelView(Context context) {
        super(context);
    }

    public LabelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LabelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LabelView);
        // Index 3 lets XML name a replacement layout, which must still contain
        // imageView_label_view and textView_label_view.
        int layoutId = a.getResourceId(3, R.layout.label_view);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(layoutId, this, true);

        imageView = (ImageView) v.findViewById(R.id.imageView_label_view);
        textView = (TextView) v.findViewById(R.id.textView_label_view);

        textView.setText(a.getString(0));
        // The size defaults to 12, and setTextSize(float) treats it as sp.
        textView.setTextSize(a.getFloat(6, 12));

        // Colours default to black when selected and white when unselected; a missing drawable
        // comes back null and clears the icon.
        textColorSelected = a.getColor(4, Color.BLACK);
        textColorUnSelected = a.getColor(5, Color.WHITE);

        imageSelected = a.getDrawable(1);
        imageUnSelected = a.getDrawable(2);

        isSelected = false;
        // Applying the unselected pair here makes the first drawn state match isSelected.
        setSelected(isSelected);

        a.recycle();
    }

    @Override
    public void setSelected(boolean select) {
        // The selection is kept in this class's own field, which isSelected() reads back;
        // super.setSelected is not called, so the View's built-in selected state is not updated.
        isSelected = select;
        if (select) {
            textView.setTextColor(textColorSelected);
            imageView.setImageDrawable(imageSelected);
        } else {
            textView.setTextColor(textColorUnSelected);
            imageView.setImageDrawable(imageUnSelected);
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
