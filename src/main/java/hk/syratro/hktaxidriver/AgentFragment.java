/*
 * Fills the trip detail screen from a CompletedTrip given to the constructor, and keeps that trip
 * across recreation as JSON. onSaveInstanceState writes the trip under "savedData", and both
 * onCreate and onCreateView read it back when a saved Bundle exists. onCreateView normalises null
 * strings to empty ones before display. The call button asks PermissionHelper for permission index
 * 3 and places an ACTION_CALL intent only when that same index is reported as granted.
 */
package hk.syratro.hktaxidriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.OrderOptionView;

import java.text.DateFormat;

public class AgentFragment extends BaseFragment {
    /*
        Shows the agent's phone and car plate number for a trip,
        with a button to call the passenger when a passenger phone is known
     */


    private TextView textViewAgentPhone, textViewAgentCarPlateNumber;
    private Button buttonCall;
    private OrderOptionView layoutOrderOption;

    private CompletedTrip trip;
    /**
     * Shared by the save and restore paths so the trip round-trips through the same JSON mapping.
     */
    Gson gson = new Gson();

    /**
     * Used when the framework recreates the fragment; trip then comes only from the saved
     * "savedData" JSON.
     */
    public AgentFragment() {
        // Required empty public constructor
    }

    public AgentFragment(CompletedTrip trip) {
        this.trip = trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the trip from the JSON written by onSaveInstanceState, replacing any value set
        // by a constructor.
        if (savedInstanceState != null) {
            String savedData = savedInstanceState.getString("savedData");
            trip = gson.fromJson(savedData, new TypeToken<CompletedTrip>() {
            }.getType());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_agent, container, false);

        gson = new Gson();
        // Reads the same saved JSON as onCreate; with no saved state, the trip from the
        // constructor is kept.
        if (savedInstanceState != null) {
            String savedData = savedInstanceState.getString("savedData");
            trip = gson.fromJson(savedData, new TypeToken<CompletedTrip>() {
            }.getType());
        }

        textViewAgentPhone = view.findViewById(R.id.textView_agent_phone);
        textViewAgentCarPlateNumber = view.findViewById(R.id.textView_agent_car_plate_number);
        buttonCall = view.findViewById(R.id.button_call);

        // Null fields become "" and are trimmed so the TextViews show blank rather than "null" or
        // padded text.
        String agentCarPlateNumber = trip.agentCarPlateNumber == null ? "" : trip.agentCarPlateNumber;
        agentCarPlateNumber = agentCarPlateNumber.trim();

        final String phone = trip.agentPhone == null ? "" : trip.agentPhone;
        final String phone2 = phone.trim();

        final String passengerPhone = trip.passengerPhone == null ? "" : trip.passengerPhone;
        final String passengerPhone2 = passengerPhone.trim();

        // A non-empty phone is shown twice, e.g. "91234567" gives "91234567 / 91234567"; an empty
        // phone gives "".
        String agent = phone2.length() > 0 ? String.format("%s / %s", phone2, phone2) : String.format("%s", phone2);

        textViewAgentPhone.setText(agent);
        textViewAgentCarPlateNumber.setText(agentCarPlateNumber);

        // The button is hidden when there is no passenger phone, although its label is still set.
        buttonCall.setVisibility(passengerPhone2.length() > 0 ? View.VISIBLE : View.GONE);
        buttonCall.setText(String.format("%s %s", mContext.getResources().getString(R.string.call_passenger), passengerPhone2));
        buttonCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The callback is matched on the same index 3 that was requested, so replies for
                // other permissions are ignored.
                PermissionHelper.requestPermission(mContext, 3, new PermissionHelper.PermissionHelperCallBack() {
                    @Override
                    public void onReply(int permissionIndex, boolean isGranted) {
                        if (permissionIndex == 3) {
                            if (isGranted) {
                                // Checks again that there is a number before building the tel:
                                // URI, so a blank number never starts a call.
                                if (passengerPhone2.length() > 0) {
                                    Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + passengerPhone2));
                                    mContext.startActivity(callIntent);
                                }
                            }
                        }
                    }
                });


            }
        });

        TextView fromTextView = view.findViewById(R.id.from_list_item_trip);

        TextView toTextView = view.findViewById(R.id.to_list_item_trip);

        // The pickup line is blank when there is no pickup location; otherwise it is the region,
        // with null shown as "", then the POI, separated by a space.
        fromTextView.setText(trip.pickUpLocation == null
                ? ""
                : String.format("%s %s", trip.pickUpRegionZh == null ? "" : trip.pickUpRegionZh, trip.pickUpPoiZh));
        toTextView.setText(trip.dropOffLocation == null
                ? ""
                : String.format("%s %s", trip.dropOffRegionZh == null ? "" : trip.dropOffRegionZh, trip.dropOffPoiZh));

        DateFormat dateFormat = DateUtils.DATE_FORMAT_1;

        TextView orderDateTextView = view.findViewById(R.id.textView_order_date);
        // Shows the pickup time in DATE_FORMAT_1, or blank when the time is null.
        orderDateTextView.setText(trip.pickUpTime != null ? dateFormat.format(trip.pickUpTime) : "");

        // Fill order option
        layoutOrderOption = view.findViewById(R.id.ll_order_option_fragment_agent);
        layoutOrderOption.setOptionView(trip, false, 3);



        mContext.updateToolbar(51);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // gson is set at construction and trip is restored in onCreate, so this works even before
        // the view is created.
        outState.putString("savedData", gson.toJson(trip));
    }
}
