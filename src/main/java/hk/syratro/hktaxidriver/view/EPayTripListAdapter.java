/*
 * Lists completed trips that were paid electronically in a RecyclerView. Each row shows pick-up
 * and drop-off places, the pick-up time, a fixed collected label and the amount charged. The
 * adapter formats each CompletedTrip field into the cached views of its ViewHolder, and it uses
 * the trip id as the item id.
 */
package hk.syratro.hktaxidriver.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.util.DateUtils;

import java.text.DateFormat;
import java.util.List;

public class EPayTripListAdapter extends RecyclerView.Adapter<EPayTripListAdapter.ViewHolder> {

    private final MainActivity context;
    private final List<CompletedTrip> list;
    DateFormat dateFormat;

    public EPayTripListAdapter(MainActivity context, List<CompletedTrip> list) {
        this.context = context;
        this.list = list;
        // Uses the shared DATE_FORMAT_1 instance from DateUtils and does not create its own.
        this.dateFormat = DateUtils.DATE_FORMAT_1;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_epay_trip, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CompletedTrip o = list.get(position);

        // A null region becomes an empty string, which leaves a leading space. A null POI prints
        // as the text null, because that is how %s renders null.
        holder.textViewPickUpLocation.setText(String.format("%s %s", o.pickUpRegionZh == null ? "" : o.pickUpRegionZh, o.pickUpPoiZh));
        holder.textViewDropOffLocation.setText(String.format("%s %s", o.dropOffRegionZh == null ? "" : o.dropOffRegionZh, o.dropOffPoiZh));
        holder.textViewPickUpTime.setText(dateFormat.format(o.pickUpTime));
        // Every row gets the same status text, whatever the trip's data.
        holder.textViewStatus.setText("已收");
        // The amount shown is fare plus platform fee, so 80 and 5 show as $ 85.00.
        holder.textVIewEpayAmount.setText(String.format("$ %.2f", o.rideFare + o.platformFee));
    }

    @Override
    public long getItemId(int position) {
        // Ids come from the trip, so they stay with each entry if the list changes order.
        return list.get(position).id;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the five text views found once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView textViewPickUpLocation;
        private final TextView textViewDropOffLocation;
        private final TextView textViewPickUpTime;
        private final TextView textViewStatus;
        private final TextView textVIewEpayAmount;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.textViewPickUpLocation = itemView.findViewById(R.id.textview_pickup_location);
            this.textViewDropOffLocation = itemView.findViewById(R.id.textview_dropoff_location);
            this.textViewPickUpTime = itemView.findViewById(R.id.textview_pickup_time);
            this.textViewStatus = itemView.findViewById(R.id.textview_status);
            this.textVIewEpayAmount = itemView.findViewById(R.id.textview_epay_amount);
        }
    }
}
