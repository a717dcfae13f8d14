/*
 * Builds one row per trip for a ListView of in-progress trips, backed by the caller's list, which
 * the adapter reads but never changes. getView picks one of two detail panels by
 * isOperatorCallOrder. Operator-call rows show order text, time, operator, an optional voice clip,
 * fee and phone. Other rows show pick-up and drop-off, time, a price line chosen by trip status,
 * an optional reward, and a status label from getStatusText. Rows are inflated through the
 * MainActivity's inflater, and all dates go through one shared DateFormat.
 */
package hk.syratro.hktaxidriver.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.TripStatus;
import hk.syratro.hktaxidriver.util.DateUtils;

import java.text.DateFormat;
import java.util.List;

public class InProgressTripListAdapter extends BaseAdapter {
    private static final String PRICE_TIPS_FORMATTER = "%.0f";
    private static final String PRICE_FORMATTER = "%.2f";

    /**
     * The activity supplies both the layout inflater and the context that PlayButton needs to load
     * a voice file.
     */
    private final MainActivity context;
    private final List<CompletedTrip> list;

    /**
     * Taken from DateUtils.DATE_FORMAT_1 at construction; every row formats pick-up times with
     * this one instance.
     */
    DateFormat dateFormat;

    public InProgressTripListAdapter(MainActivity context, List<CompletedTrip> list) {
        this.context = context;
        this.list = list;
        this.dateFormat = DateUtils.DATE_FORMAT_1;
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
        // The position doubles as the id, so an id stays with a trip only while the list order
        // does not change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so no state from an
        // earlier row carries over; with a null parent the root's XML layout params are not
        // applied.
        View rowView = context.getLayoutInflater().inflate(R.layout.list_item_in_progress_trip, null);

        FrameLayout layout = (FrameLayout) rowView.findViewById(R.id.layout_in_progress_trip_list_item);

        CompletedTrip trip = list.get(position);

        // Exactly one of the two detail panels is made visible, and the other is set to GONE.
        if (trip.isOperatorCallOrder) {
            ((LinearLayout) rowView.findViewById(R.id.ll_op_call_details_inprogress_trip)).setVisibility(View.VISIBLE);
            ((LinearLayout) rowView.findViewById(R.id.ll_app_call_details_inprogress_trip)).setVisibility(View.GONE);

            ((TextView) rowView.findViewById(R.id.textview_order_text)).setText(trip.pickUpLocation);
            ((TextView) rowView.findViewById(R.id.textview_order_created_time)).setText(trip.pickUpTime != null ? dateFormat.format(trip.pickUpTime) : " ");
            ((TextView) rowView.findViewById(R.id.textview_operator_name)).setText(trip.operatorName);

            PlayButton playButton = (PlayButton) rowView.findViewById(R.id.playbutton_order);
            // Without a voice path the button is left as the layout defines it.
            if (trip.voicePath != null) {
                playButton.setPlayFileName(context, trip.voicePath);
            }

            TextView textViewOrderText = (TextView) rowView.findViewById(R.id.textview_order_text);
            TextView textViewOrderCreatedTime = (TextView) rowView.findViewById(R.id.textview_order_created_time);
            TextView textViewOperatorName = (TextView) rowView.findViewById(R.id.textview_operator_name);
            TextView textViewTip = (TextView) rowView.findViewById(R.id.textview_tip);
            TextView textViewTel = (TextView) rowView.findViewById(R.id.textview_tel);

            textViewOrderText.setText(trip.pickUpLocation);

            // When pickUpTime is null the text stays " " from above and visibility is left as the
            // layout sets it.
            if (trip.pickUpTime != null) {
                textViewOrderCreatedTime.setText(dateFormat.format(trip.pickUpTime));
                textViewOrderCreatedTime.setVisibility(View.VISIBLE);
            }

            // A non-null callCentreName replaces the operatorName written above.
            if (trip.callCentreName != null) {
                textViewOperatorName.setText(trip.callCentreName);
                textViewOperatorName.setVisibility(View.VISIBLE);
            }

            // The fee is cast to int, which truncates, so 15.7 shows as 15; a zero fee leaves this
            // view at its layout defaults.
            if (trip.platformFee != 0) {
                textViewTel.setText(String.format("小費:%d", (int)trip.platformFee));
                textViewTel.setVisibility(View.VISIBLE);
            }
            // A null or empty phone leaves this view untouched.
            if (trip.passengerPhone != null && trip.passengerPhone.length() > 0) {
                textViewTip.setText(String.format("電:%s", trip.passengerPhone));
                textViewTip.setVisibility(View.VISIBLE);
            }
        } else {
            ((LinearLayout) rowView.findViewById(R.id.ll_op_call_details_inprogress_trip)).setVisibility(View.GONE);
            ((LinearLayout) rowView.findViewById(R.id.ll_app_call_details_inprogress_trip)).setVisibility(View.VISIBLE);

            ((TextView) rowView.findViewById(R.id.textview_pickup_location)).setText(
                    String.format("%s %s",
                            trip.pickUpRegionZh != null ? trip.pickUpRegionZh : "",
                            trip.pickUpPoiZh));

            ((TextView) rowView.findViewById(R.id.textview_dropoff_location)).setText(
                    String.format("%s %s",
                            trip.dropOffRegionZh != null ? trip.dropOffRegionZh : "",
                            trip.dropOffPoiZh));

            ((TextView) rowView.findViewById(R.id.textview_pickup_time)).setText(trip.pickUpTime != null ? dateFormat.format(trip.pickUpTime) : " ");

            TextView reward = (TextView) rowView.findViewById(R.id.textview_reward);
            // The reward line starts hidden and is shown only in the status 6 case below.
            reward.setVisibility(View.GONE);

            TextView priceRange = (TextView) rowView.findViewById(R.id.textview_price_range_without_tips);

            // Statuses not listed here, such as 1, leave the price view as the layout defines it.
            switch(trip.status) {
                case 0:
                case 11:
                    priceRange.setVisibility(View.GONE);
                    break;

                case 2:
                case 3:
                case 4:
                case 5:
                    // This text is replaced at the end of the case by the text built below.
                    priceRange.setText(String.format("$ %d", (int)trip.priceMin));
                    String priceRangeText = "";
                    // For example, priceMin 45 gives "約$ 45.00"; zero or a negative value gives
                    // "N/A".
                    String priceRangeText1 = trip.priceMin > 0 ? String.format("約$ %.2f", trip.priceMin) : "N/A";
                    // a small estimate without platform fee is left blank
                    if (!(trip.priceMin > 0 && trip.priceMin < 60 && trip.platformFee == 0))
                        priceRangeText = priceRangeText1;

                    // Worked cases: priceMin 45 and fee 0 give an empty line; priceMin 45 and fee
                    // 20 give "約$ 45.00 + 20"; priceMin 0 and fee 10 give "N/A + 10"; priceMin 80
                    // and fee 0 give "約$ 80.00".
                    priceRange.setText(trip.platformFee > 0 ? priceRangeText + String.format(" + %.0f", trip.platformFee) : priceRangeText);

                    break;
                case 6:
                    // The total shows two decimals, e.g. 123.5 as "$ 123.50". It stays visible
                    // only if a receipt is required or payment is by Octopus or OePay.
                    priceRange.setText(String.format("$ %.2f", trip.totalPrice));

                    if (!trip.receiptRequired && !trip.payByOctopus && !trip.payByOePay)
                        priceRange.setVisibility(View.GONE);

                    if (trip.hasGrabOrderReward) {
                        reward.setVisibility(View.VISIBLE);
                        // The reward is cast to int, so 12.9 shows as 12.
                        reward.setText(String.format("獎賞 $%d", (int)trip.grabOrderReward));
                    }

                    break;
            }

            ((TextView) rowView.findViewById(R.id.textview_status)).setText(getStatusText(trip));
        }

        return rowView;
    }

    public String getStatusText(CompletedTrip r) {
        // status indexes TripStatus.DISPLAY_STATUS directly, so a negative or too large status
        // throws ArrayIndexOutOfBoundsException.
        String result = TripStatus.DISPLAY_STATUS[r.status];

        // For status 6, the fixed label "已接單" replaces the table entry only when both
        // agentCarPlateNumber and agentPhone are non-null.
        if (r.status == 6)
            result = r.agentCarPlateNumber != null && r.agentPhone != null ? "已接單" : TripStatus.DISPLAY_STATUS[r.status];

        return result;
    }
}
