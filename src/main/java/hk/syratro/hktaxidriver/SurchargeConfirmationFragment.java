package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.TakenTrip;

import java.lang.reflect.Type;

/**
 * Second step of entering the fare: shows the fare SurchargeFragment stored in trip.surcharge, the
 * trip's platform fee and their total, as SurchargeFragment computes it. Confirm submits the fare
 * with addSurchargeTask; its worker then starts the Octopus payment where needed and reloads the
 * trip, which moves on to the payment screen. Edit goes back to SurchargeFragment, which this
 * screen replaced in its back stack group.
 */
public class SurchargeConfirmationFragment extends BaseFragment {

    /**
     * Uses the default locale, so some locales show a decimal comma. Example: fare 12.5 and fee 3
     * show 12.50, 3.00 and 15.50.
     */
    private static final String PRICE_FORMATTER = "%.2f"; // format to 2 decimal places

    /**
     * Must be set before onCreateView, either by the trip constructor or from saved state; the
     * view reads trip.surcharge and trip.platformFee directly.
     */
    private TakenTrip trip;
    private Gson gson = new Gson();

    /**
     * Used when the framework recreates the fragment. trip then comes from the "savedData" state.
     */
    public SurchargeConfirmationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restored here and again in onCreateView from the same key, so both give the same
            // trip.
            trip = gson.fromJson(savedInstanceState.getString("savedData"), TakenTrip.class);
        }
    }

    public SurchargeConfirmationFragment(TakenTrip trip) {
        this.trip = trip;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surcharge_confirmation, container, false);
        gson = new Gson();

        if (savedInstanceState != null) {
            String jsonString = savedInstanceState.getString("savedData");
            Type type = new TypeToken<TakenTrip>() {}.getType();
            trip = gson.fromJson(jsonString, type);
        }

        ((TextView) view.findViewById(R.id.textview_fare_fragment_surcharge_confirmation))
                .setText(String.format(PRICE_FORMATTER, trip.surcharge));
        ((TextView) view.findViewById(R.id.textview_platform_fee_fragment_surcharge_confirmation))
                .setText(String.format(PRICE_FORMATTER, trip.platformFee));
        ((TextView) view.findViewById(R.id.textview_total_fragment_surcharge_confirmation))
                .setText(String.format(PRICE_FORMATTER, trip.surcharge + trip.platformFee));

        ((Button) view.findViewById(R.id.button_confirm_fragment_surcharge_confirmation))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Submits the trip as it stands, with the fare SurchargeFragment put in
                        // trip.surcharge.
                        mContext.addSurchargeTask(trip);
                    }
                });

        ((Button) view.findViewById(R.id.button_edit_fragment_surcharge_confirmation))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hands back the same trip object, so its surcharge is still set when the
                        // fare screen opens.
                        mContext.replaceContainerFragment(new SurchargeFragment(trip));
                    }
                });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_SURCHARGE);
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save instance of TakenTrip
        outState.putString("savedData", gson.toJson(trip));
    }
}
