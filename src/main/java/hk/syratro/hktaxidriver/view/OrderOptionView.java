package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.syratro.hktaxidriver.DataObject;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.HarbourTunnel;
import hk.syratro.hktaxidriver.model.MountainTunnel;
import hk.syratro.hktaxidriver.model.Trip;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows what a trip asks of the driver as rows of labels (booking, e-payment, pets, wheelchair,
 * tunnels and so on), followed by the passenger's message when there is one.
 */
public class OrderOptionView extends LinearLayout {
    /**
     * Labels per row when the caller names no count.
     */
    private static final int DEFAULT_COLUMNS = 4;

    private LinearLayout mLlOptions;
    private TextView mTvMessage;

    public OrderOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_order_option, this, true);
        mLlOptions = findViewById(R.id.order_option_view_ll_options);
        mTvMessage = findViewById(R.id.order_option_view_tv_message);
    }

    /**
     * True when the passenger left a message that is more than spaces.
     */
    public boolean hasMessage(Trip trip) {
        return trip.passengerMessage != null && trip.passengerMessage.trim().length() > 0;
    }

    /**
     * How many labels the trip's options take; the message is not counted.
     */
    public int getOptionViewCount(Trip trip) {
        // Counts the same list that setOptionView lays out.
        return getOptions(trip).size();
    }

    public void setOptionView(Trip trip, boolean hideMessage) {
        setOptionView(trip, hideMessage, DEFAULT_COLUMNS);
    }

    /**
     * Lays the trip's labels out in rows of columns labels of equal width, and shows the
     * passenger's message under them unless hideMessage is true. A trip with neither leaves the
     * view empty.
     */
    public void setOptionView(Trip trip, boolean hideMessage, int columns) {
        // Old rows are removed first, so the view can be filled again for another trip.
        mLlOptions.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // columns must be above 0; i % columns throws ArithmeticException on 0.
        List<String> options = getOptions(trip);
        LinearLayout row = null;
        for (int i = 0; i < options.size(); i++) {
            // A new row starts every columns labels; 6 labels in 4 columns make a row of 4 and a
            // row of 2.
            if (i % columns == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                mLlOptions.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            // Inflated against row for its layout params but not attached; addView puts it in.
            TextView label = (TextView) inflater.inflate(R.layout.item_order_option_view_label, row, false);
            label.setText(options.get(i));
            row.addView(label);
        }
        // The last row is filled up with empty cells, so its labels keep the width of the others.
        if (row != null) {
            // Starts at the count in the last row and runs up to columns: 6 labels in 4 columns
            // add 2 empty cells. A full last row (remainder 0) gets none.
            for (int i = options.size() % columns; i > 0 && i < columns; i++) {
                View space = new View(getContext());
                row.addView(space, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            }
        }
        // With no labels the rows are gone, so only the message, if any, takes space.
        mLlOptions.setVisibility(options.isEmpty() ? GONE : VISIBLE);

        if (!hideMessage && hasMessage(trip)) {
            mTvMessage.setText(trip.passengerMessage.trim());
            mTvMessage.setVisibility(VISIBLE);
        } else {
            // The text is cleared too, since the view may have shown another trip's message.
            mTvMessage.setText(null);
            mTvMessage.setVisibility(GONE);
        }
    }

    /**
     * The order here is the order on screen. Each true flag adds one label; a tunnel or midpoint
     * counts only when above 0.
     */
    private List<String> getOptions(Trip trip) {
        List<String> options = new ArrayList<>();
        if (trip.isBooking) options.add(getContext().getString(R.string.order_option_booking));
        if (trip.isUrgent) options.add(getContext().getString(R.string.order_option_urgent));
        if (trip.isEPayment) options.add(getContext().getString(R.string.order_option_e_payment));
        if (trip.hasAnimal) options.add(getContext().getString(R.string.order_option_animal));
        if (trip.hasBird) options.add(getContext().getString(R.string.order_option_bird));
        if (trip.hasWheelChair) options.add(getContext().getString(R.string.order_option_wheelchair));
        if (trip.isDisabled) options.add(getContext().getString(R.string.order_option_disability));
        if (trip.hasLuggage) options.add(getContext().getString(R.string.order_option_luggage));
        if (trip.isEnglishPassenger) options.add(getContext().getString(R.string.order_option_english));
        if (trip.isFiveSeat) options.add(getContext().getString(R.string.order_option_five_seats));
        if (trip.isFive_star) options.add(getContext().getString(R.string.order_option_five_stars));
        if (trip.receiptRequired) options.add(getContext().getString(R.string.order_option_receipt));
        if (trip.avoidTolls) options.add(getContext().getString(R.string.order_option_avoid_tolls));
        if (trip.harbourTunnel > 0) options.add(getHarbourTunnelName(trip.harbourTunnel));
        if (trip.mountainTunnel > 0) options.add(getMountainTunnelName(trip.mountainTunnel));
        // The midpoint count is the string's format argument.
        if (trip.midpoint > 0) options.add(getContext().getString(R.string.order_option_midpoints, trip.midpoint));
        return options;
    }

    /**
     * The tunnel's short Chinese name from the list MainActivity loads, or a general name while
     * that list is not there.
     */
    private String getHarbourTunnelName(int id) {
        // The view must sit in MainActivity; any other context makes this cast throw
        // ClassCastException.
        DataObject data = ((MainActivity) getContext()).getData();
        if (data.harbourTunnel != null) {
            for (HarbourTunnel tunnel : data.harbourTunnel) {
                // A matching tunnel without a short name falls through to the general name.
                if (tunnel.id == id && tunnel.chiShortName != null) {
                    return tunnel.chiShortName;
                }
            }
        }
        return getContext().getString(R.string.order_option_harbour_tunnel);
    }

    /**
     * Same lookup as getHarbourTunnelName, over the mountain tunnels.
     */
    private String getMountainTunnelName(int id) {
        DataObject data = ((MainActivity) getContext()).getData();
        if (data.mountainTunnel != null) {
            for (MountainTunnel tunnel : data.mountainTunnel) {
                if (tunnel.id == id && tunnel.chiShortName != null) {
                    return tunnel.chiShortName;
                }
            }
        }
        return getContext().getString(R.string.order_option_mountain_tunnel);
    }
}
