/*
 * A compound view that inflates a title and a status icon into this layout. The title comes from
 * the first attribute of the LabelView styleable given in XML. Its own selected flag replaces the
 * View one: setSelected swaps the icon between a green tick when selected and an upload icon
 * otherwise, and isSelected reads the flag back.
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
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import hk.syratro.hktaxidriver.R;

/**
 * Document Upload View
 * <pre>
 *     To display the document upload view item
 * </pre>
 */

public class DocumentUploadView  extends LinearLayout {
    TextView textView;
    ImageView imageView;
    boolean isSelected;

    /**
     * This constructor skips init, so textView and imageView are never looked up and setSelected
     * cannot set an icon.
     */
    public DocumentUploadView(Context context) {
        super(context);
    }

    public DocumentUploadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }
    public DocumentUploadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    protected void init(Context context, AttributeSet attrs) {
        // Index 0 in the read below is the first attribute of the LabelView styleable. The array
        // has to be recycled once it has been read.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.LabelView);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // If no inflater is returned, view stays null and the lookups below throw.
        View view = null;
        if (inflater != null) {
            view = inflater.inflate(R.layout.document_upload_view, this, true);
        }

        imageView = view.findViewById(R.id.imageview_status_document_upload_view);
        textView = view.findViewById(R.id.textview_title_document_upload_view);
        textView.setText(a.getString(0));
        // Every instance starts unselected, showing the upload icon.
        setSelected(false);
        a.recycle();
    }

    @Override
    public void setSelected(boolean selected) {
        // super is not called, so the View's own selected and drawable state stay untouched.
        isSelected = selected;
        if (selected) {
            Drawable d1 = ResourcesCompat.getDrawable(getResources(), R.drawable.tick_green, null);
            imageView.setImageDrawable(d1);
        } else {
            Drawable d2 = ResourcesCompat.getDrawable(getResources(), R.drawable.upload_green, null);
            imageView.setImageDrawable(d2);
        }
    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
