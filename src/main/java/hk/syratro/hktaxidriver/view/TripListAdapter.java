/*
 * Shows completed trips as rows with pickup and drop-off places, pickup time, price, status label
 * and driver rating. Two values hide parts of a row: status 0 hides the price, and a rating of 0
 * hides the rating view.
 */
package hk.syratro.hktaxidriver.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.TripStatus;
import hk.syratro.hktaxidriver.util.DateUtils;

import java.text.DateFormat;
import java.util.List;

public class TripListAdapter extends BaseAdapter {
    private final MainActivity context;
    private final List<CompletedTrip> list;
    /**
     * Static, so every instance shares one DATE_FORMAT_3 formatter.
     */
    private static final DateFormat dateFormat = DateUtils.DATE_FORMAT_3;

    public TripListAdapter(MainActivity context, List<CompletedTrip> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = context.getLayoutInflater();
        View view = inflater.inflate(R.layout.list_item_trip, null);

        CompletedTrip completedTrip = list.get(position);
        TextView r_pickUpLocation = (TextView) view.findViewById(R.id.textview_pickup_location);
        r_pickUpLocation.setText(completedTrip.pickUpLocation);
        TextView dropOffLocation = (TextView) view.findViewById(R.id.textview_dropoff_location);
        dropOffLocation.setText(completedTrip.dropOffLocation);
        TextView pickUpTime = (TextView) view.findViewById(R.id.textview_pickup_time);
        pickUpTime.setText(dateFormat.format(completedTrip.pickUpTime));
        TextView totalPriceTextview = (TextView) view.findViewById(R.id.textview_total_price);
        // Formats to one decimal place using the default locale, so a price of 12.34 shows as "MYR
        // 12.3".
        totalPriceTextview.setText(String.format("MYR %.1f", completedTrip.totalPrice));
        if (completedTrip.status == 0) {
            // INVISIBLE rather than GONE keeps the price's space, so rows stay aligned.
            totalPriceTextview.setVisibility(View.INVISIBLE);
        }
        TextView statusTextView = (TextView) view.findViewById(R.id.textview_status);
        // status is used as an array index, so it must lie within DISPLAY_STATUS or this throws
        // ArrayIndexOutOfBoundsException.
        statusTextView.setText(TripStatus.DISPLAY_STATUS[completedTrip.status]);
        RatingView ratingView = (RatingView) view.findViewById(R.id.ratingview_rating);
        // The rating view is disabled before its value is set, so the row only displays the
        // rating.
        ratingView.setEnabled(false);
        ratingView.setRating(completedTrip.driverRating);
        // A zero rating is taken as no rating, and the hidden view still keeps its space.
        if (completedTrip.driverRating == 0) {
            ratingView.setVisibility(View.INVISIBLE);
        }
        return view;
    }
}
