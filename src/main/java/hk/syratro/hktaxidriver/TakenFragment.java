/*
 * Shows a taken trip's details (pickup date and time, pickup and drop-off places, base price,
 * passenger name and optional message) and offers cancel and call actions. The trip comes from the
 * constructor or is restored from JSON saved under "savedData", and pickup asks the activity to
 * update the trip's status.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.TakenTrip;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class TakenFragment extends BaseFragment {

	private TakenTrip trip;
	Gson gson = new Gson();
	DateFormat date;
	DateFormat time;

	/**
	 * Used on recreation; trip is null until onCreate restores it from the bundle.
	 */
	public TakenFragment(){

	}

	public TakenFragment(TakenTrip trip){
		this.trip = trip;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			trip = gson.fromJson(savedInstanceState.getString("savedData"), TakenTrip.class);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_taken, container, false);
		gson = new Gson();

		if (savedInstanceState != null) {
			String jsonString = savedInstanceState.getString("savedData");
			Type type = new TypeToken<TakenTrip>() {}.getType();
			trip = gson.fromJson(jsonString, type);
		}

		// Both formats read pickUpTime: the date as "yyyy-MM-dd" followed by the weekday name, and
		// the time as 24-hour "HH:mm:ss".
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd EEE");
		DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");

		((TextView)view.findViewById(R.id.textview_booking_date)).setText(getResources().getString(R.string.booking_date) + dateFormat.format(trip.pickUpTime));

		((TextView)view.findViewById(R.id.textview_booking_time)).setText(getResources().getString(R.string.booking_time) + timeFormat.format(trip.pickUpTime));

		((TextView)view.findViewById(R.id.textview_pickup_location)).setText(trip.pickUpRegionZh + " " + trip.pickUpPoiZh);

		((TextView)view.findViewById(R.id.textview_dropoff_location)).setText(trip.dropOffRegionZh + " " + trip.dropOffPoiZh);

		// without tips
		((TextView)view.findViewById(R.id.textview_price_range_without_tips)).setText(String.format("HKD %d", (int)trip.priceMin));

		((TextView)view.findViewById(R.id.textview_username)).setText(trip.passengerName);
		
		// The message box is shown only when the message has text other than spaces, and the text
		// is shown trimmed.
		if(trip.passengerMessage != null && trip.passengerMessage.trim().length() > 0){
			((TextView)view.findViewById(R.id.textview_taken_passenger_message)).setText(trip.passengerMessage.trim());
			((LinearLayout)view.findViewById(R.id.layout_taken_passenger_message)).setVisibility(View.VISIBLE);
		}

		((Button)view.findViewById(R.id.cancel_order_fragment_taken)).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(android.view.View arg0) {
				// The cancel screen receives this same trip object.
				mContext.replaceContainerFragment(new CancelFragment(trip));
			}

		});

		((LinearLayout)view.findViewById(R.id.layout_call_fragment_taken)).setOnClickListener(new android.view.View.OnClickListener(){

			@Override
			public void onClick(View v) {
				String phoneNum = trip.passengerPhone;
				// A null or blank phone number makes the tap do nothing.
				if(phoneNum != null && phoneNum.trim().length() > 0){
					mContext.phoneCall(phoneNum);
				}
			}

		});

		mContext.updateToolbar(3);
		return view;
	}

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save instance of TakenTrip
		outState.putString("savedData", gson.toJson(trip));
    }

    /**
     * Hands the whole trip to the activity's status update task, so trip must already be set.
     */
    public void pickup(){
    	// start trip (change status to 'picked up')
    	mContext.updateTripStatusTask(trip);
	}
}
