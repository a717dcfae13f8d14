/*
 * Shows the fare, platform fee and total of a completed trip while its payment is pending. Every
 * 10 seconds it asks the host activity to re-fetch that trip, but only while the screen is
 * visible. The trip arrives through the constructor and survives recreation as JSON under
 * "savedData" in the saved state. The refresh timer is created in onCreateView and cancelled in
 * onDestroyView.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.CompletedTrip;

import java.lang.reflect.Type;
import java.util.Timer;
import java.util.TimerTask;

public class WaitForPaymentCompletionFragment extends BaseFragment{
    private CompletedTrip trip;
    private Gson gson = new Gson();
    private Timer refreshTimer;
    public WaitForPaymentCompletionFragment()
    {

    }
    /**
     * The trip is not put into fragment arguments. A fragment rebuilt through the no-argument
     * constructor gets it only from saved state; without it, trip stays null and onCreateView
     * throws on trip.rideFare.
     */
    public WaitForPaymentCompletionFragment(CompletedTrip trip)
    {
        this.trip = trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            trip = gson.fromJson(savedInstanceState.getString("savedData"), CompletedTrip.class);
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wait_for_payment_completion,container,false);
        gson = new Gson();
        if(savedInstanceState != null)
        {
            String savedData = savedInstanceState.getString("savedData");
            // CompletedTrip is not generic, so this TypeToken resolves to the same type as the
            // class literal used in onCreate.
            Type type = new TypeToken<CompletedTrip>(){}.getType();
            trip = gson.fromJson(savedData,type);
        }
        Button cashPaymentButton = v.findViewById(R.id.button_cash_payment);
        cashPaymentButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        TextView tripFareTextView = v.findViewById(R.id.trip_fare_fragment_wait_for_payment_completion);
        // Formats to two decimals in the default locale, for example 123.5 becomes "123.50".
        tripFareTextView.setText(String.format("%.2f", trip.rideFare));

        TextView tipsTextView = v.findViewById(R.id.tips_fragment_wait_for_payment_completion);
        tipsTextView.setText(String.format("%.2f", trip.platformFee));

        TextView totalTextView = v.findViewById(R.id.total_fragment_wait_for_payment_completion);
        totalTextView.setText(String.format("%.2f",trip.totalPrice));

        refreshTimer = new Timer();
        // The first run is after 10 s, then every 10 s. Timer tasks run on the Timer's own thread,
        // so the work is handed to the activity's pngRunOnUiThread.
        refreshTimer.schedule(new TimerTask() {

            public void run() {

                mContext.pngRunOnUiThread(new Runnable() {

                    public void run() {
                        // Ticks keep firing while hidden; they just skip the request.
                        if(!isFragmentVisible) {
                            return;
                        }
                        mContext.getDriverTripTask(trip.id,true);
                    }
                });


            }

        }, 10000, 10000);
        return v;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops future ticks; onCreateView makes a new timer each time the view is rebuilt.
        refreshTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        super.onSaveInstanceState(savedInstanceState);
        // Serialised with Gson and read back under the same key in both onCreate and onCreateView.
        savedInstanceState.putString("savedData",gson.toJson(trip));
    }
}
