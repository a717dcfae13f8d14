package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import hk.syratro.hktaxidriver.R;

/**
 * A rating of 0 to 5 shown as five stars, the first rating stars lit. While enabled and listening
 * to events, tapping a star sets the rating to that star; otherwise touches pass through to the
 * parent, such as a list row.
 */
public class RatingView extends LinearLayout {
    private static final int MAX_RATING = 5;

    private final TextView[] stars = new TextView[MAX_RATING];
    private boolean eventListen = true;

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        LayoutInflater.from(context).inflate(R.layout.view_rating, this, true);
        stars[0] = findViewById(R.id.rating_view_star_1);
        stars[1] = findViewById(R.id.rating_view_star_2);
        stars[2] = findViewById(R.id.rating_view_star_3);
        stars[3] = findViewById(R.id.rating_view_star_4);
        stars[4] = findViewById(R.id.rating_view_star_5);
    }

    /**
     * Values above MAX_RATING light all five stars, and 0 or less lights none.
     */
    public void setRating(int rating) {
        int on = ResourcesCompat.getColor(getResources(), R.color.rating_view_star_on, null);
        int off = ResourcesCompat.getColor(getResources(), R.color.rating_view_star_off, null);
        for (int i = 0; i < MAX_RATING; i++) {
            stars[i].setTextColor(i < rating ? on : off);
        }
    }

    /**
     * false makes the stars display only.
     */
    public void enableEventListen(boolean enable) {
        eventListen = enable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || !eventListen) {
            // false leaves the touch to the parent.
            return false;
        }
        // The rating changes when the finger lifts, to the star under it; a lift outside every
        // star changes nothing.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < MAX_RATING; i++) {
                View star = stars[i];
                if (event.getX() >= star.getLeft() && event.getX() < star.getRight()) {
                    setRating(i + 1);
                    // Called after setRating, so click listeners read the new rating.
                    performClick();
                    break;
                }
            }
        }
        // Every event is taken, ACTION_DOWN included; without that no ACTION_UP would arrive here.
        return true;
    }
}
