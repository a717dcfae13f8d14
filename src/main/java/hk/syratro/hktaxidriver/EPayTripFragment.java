/*
 * Shows the e-payment trips of one date in a RecyclerView. onCreateView builds an empty list,
 * hands that same list object to the adapter and asks the host for the trips of epayAmount.date.
 * The result comes back through updateEPayTripList, which refills the shared list in place and
 * tells the adapter through the UI thread. Because tripList and adapter are only set in
 * onCreateView, updateEPayTripList needs onCreateView to have run first.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.EPayAmount;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.EPayTripListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class EPayTripFragment extends BaseFragment{
    private static final DateFormat dateFormat = DateUtils.DATE_FORMAT_1;
    private List<CompletedTrip> tripList;
    private RecyclerView listViewEPay;
    private EPayTripListAdapter adapter;
    EPayAmount epayAmount;

    public EPayTripFragment() {}

    public EPayTripFragment(EPayAmount epayAmount){
        this.epayAmount = epayAmount;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epay_by_date, container, false);

        // Each new view gets a fresh list. The adapter keeps this reference, so later updates must
        // change its contents rather than replace the field.
        tripList = new ArrayList<>();

        listViewEPay = view.findViewById(R.id.listview_epay_by_date);

        adapter = new EPayTripListAdapter(mContext, tripList);
        listViewEPay.setAdapter(adapter);

        // epayAmount is set only by the one-argument constructor; after the system recreates the
        // fragment with the no-argument constructor it is null and no trips are requested.
        if (epayAmount != null) {
            mContext.getEPayTripsOfDateTask(epayAmount.date);
        }

        // Passes the fixed id 47 to the host's toolbar update each time the view is built.
        mContext.updateToolbar(47);

        return view;
    }

    /**
     * The list is refilled on the calling thread. Only the adapter notification is posted to the
     * UI thread through the host.
     */
    public void updateEPayTripList(List<CompletedTrip> tripList){
        this.tripList.clear();
        this.tripList.addAll(tripList);
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }
}
