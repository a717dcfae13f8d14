/*
 * Location field shown as an icon plus a text, holding the chosen place's name, place id and
 * LatLng in public fields. init inflates layout_location_text_view and caches its two children.
 * setType sets the icon and hint, and setLocation stores all three values and displays the name.
 * isFilled reports whether a name is held.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import hk.syratro.hktaxidriver.R;

public class LocationTextView extends RelativeLayout {
    ImageView imageView;
    TextView textView;

    public String name;
    public String placeid;
    public LatLng latlng;

    /**
     * Context-only construction never inflates, so textView stays null: setType and setLocation
     * then do nothing, and addTextChangedListener throws.
     */
    public LocationTextView(Context context) {
        super(context);
    }

    public LocationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public LocationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        getContext().obtainStyledAttributes(attrs, R.styleable.LabelView);

        LayoutInflater li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = li.inflate(R.layout.layout_location_text_view, this, true);

        imageView = (ImageView) v.findViewById(R.id.imageView_location_text_view);
        textView = (TextView) v.findViewById(R.id.textView_location_text_view);
    }

    public void setType(Drawable icon, String hint) {
        if (imageView != null)
            imageView.setImageDrawable(icon);
        if (textView != null)
            textView.setHint(hint);
    }

    /**
     * The three values are stored together only when the layout was inflated; setText here also
     * fires any TextWatcher already registered.
     */
    public void setLocation(String name, String placeId, LatLng latLng) {
        if (textView != null) {
            this.name = name;
            this.placeid = placeId;
            this.latlng = latLng;
            textView.setText(name);
        }
    }

    public void addTextChangedListener(TextWatcher twc) {
        textView.addTextChangedListener(twc);
    }

    /**
     * Only name counts: a null or empty name means not filled, whatever placeid and latlng hold.
     */
    public boolean isFilled() {
        return name != null && name.length() > 0;
    }

}
