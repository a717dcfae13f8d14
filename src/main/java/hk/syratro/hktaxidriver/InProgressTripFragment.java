/*
 * Shows the in-progress trips with a day summary and e-payment totals. onCreateView binds the
 * views and starts the e-pay fetch, and onActivityCreated and pull-to-refresh both request the
 * trip list. Results arrive through updateRecord, updateTripList and updateEPayAmount, which write
 * into those views and so must not run before onCreateView. Tapping a trip either shows a toast or
 * fetches that trip, depending on its status.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.EPayAmount;
import hk.syratro.hktaxidriver.model.Record;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.model.TripStatus;
import hk.syratro.hktaxidriver.view.InProgressTripListAdapter;
import hk.syratro.hktaxidriver.view.RatingView;

import java.util.ArrayList;
import java.util.List;

public class InProgressTripFragment extends BaseFragment {

	private LinearLayout llEPayment;
	private RatingView rvRating;
	private TextView tvCompleted, tvEarned, tvePaymentAmount;
	/**
	 * Backing list shared with the adapter; updateTripList changes it in place and never reassigns
	 * it.
	 */
	private List<CompletedTrip> tripList;
	private InProgressTripListAdapter adapter;
	private ListView listViewTrips;
	SwipeRefreshLayout srlTrip;

	public InProgressTripFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_in_progress_trip, container, false);
		
		tvCompleted = (TextView) view.findViewById(R.id.textview_completed);
		tvEarned = (TextView) view.findViewById(R.id.textview_earned);
		rvRating = (RatingView) view.findViewById(R.id.ratingview_rating);

		llEPayment = (LinearLayout) view.findViewById(R.id.info_fragment_epayment);
		tvePaymentAmount = (TextView) view.findViewById(R.id.textview_epayment_amount);

		llEPayment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				mContext.replaceContainerFragment(new EPayByDateFragment());
			}
		});
		
		mContext.getTodayEPayAmountTask();
		
		tripList = new ArrayList<CompletedTrip>();
		adapter = new InProgressTripListAdapter(mContext, tripList);
		
		listViewTrips = (ListView) view.findViewById(R.id.listview_trips);
		listViewTrips.setAdapter(adapter);
		listViewTrips.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id){
				TakenTrip trip = (TakenTrip) listViewTrips.getAdapter().getItem(position);
				// Statuses 0, 11 and 12 only show a toast with the first display status text;
				// every other status requests the trip through getDriverTripTask.
				if(trip.status == 0 || trip.status == 11 || trip.status == 12)
					Toast.makeText(mContext, TripStatus.DISPLAY_STATUS[0], Toast.LENGTH_SHORT).show();
				else
					mContext.getDriverTripTask(trip);
			}
		});

		srlTrip = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh_trips_fragment_in_progress);
        // The spinner started by a pull is stopped only in updateTripList, so it keeps spinning
        // until a list is delivered.
        srlTrip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener(){
	        @Override
	        public void onRefresh(){
		        mContext.getInProgressTripsTask();
		    }
        });

		mContext.updateToolbar(11);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Loads the list once the host activity exists; pull-to-refresh calls the same task later.
		mContext.getInProgressTripsTask();
	}
	
	public void updateRecord(final Record r) {
		// The views are set on the UI thread through the host's runner. Income is shown to two
		// decimals, so 123.456 becomes "MYR 123.46".
		mContext.pngRunOnUiThread(new Runnable(){
			@Override
			public void run(){
				tvCompleted.setText(String.valueOf(r.count));
				tvEarned.setText(String.format("MYR %.2f", r.income));
				rvRating.setRating(r.rating);
			}
		});
	}
	
	public void updateTripList(final List<CompletedTrip> list) {
		// The adapter holds this same list object, so it is refilled in place rather than
		// replaced; the notify below then redraws it.
		// The list contents, the redraw and the end of the refresh spinner all change on the UI
		// thread, so the list view never reads a half-filled list.
		mContext.pngRunOnUiThread(new Runnable(){
			@Override
			public void run(){
				tripList.clear();
				tripList.addAll(list);
				adapter.notifyDataSetChanged();
				srlTrip.setRefreshing(false);
			}
		});
	}
	
	public void updateEPayAmount(final EPayAmount[] ePayAmount) {
		// A null array hides the row. A non-null array must hold at least two entries, the first
		// for before 4PM and the second for after, and the amounts are truncated, so 12.75 shows
		// as $12. Unlike the other updaters this sets views directly, so it must be called on the
		// UI thread.
		if(ePayAmount != null) {
			llEPayment.setVisibility(View.VISIBLE);
			tvePaymentAmount.setText(String.format("%s 4PM前 $%d / 4PM後 $%d", 
					ePayAmount[0].date, 
					(int) ePayAmount[0].amount, 
					(int) ePayAmount[1].amount));
		} else {
			llEPayment.setVisibility(View.GONE);
		}
		
	}
}
