package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.view.ReleaseListAdapter;

import java.util.ArrayList;

/**
 * Gives up (releases) a taken trip from the picking or going screen. The code has no release
 * request of its own: the driver's way off a taken trip is the driver-cancel request, so the
 * checked reason is sent by CancelFragment.cancelOrder (MainActivity.cancelOrderTask, PUT
 * trips/{id}/driver_cancel with cancelling_reason). Only the screen differs: its reasons are
 * release_reason_list, the last one taking its text from the free-form field.
 */
public class ReleaseFragment extends CancelFragment {

    public ReleaseFragment(TakenTrip trip) {
        super(trip);
    }

    /**
     * The framework uses this constructor when it recreates the fragment. trip is then read back
     * from the "savedData" JSON in onCreateView.
     */
    public ReleaseFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_release, container, false);

        gson = new Gson();
        if (savedInstanceState != null) {
            String savedData = savedInstanceState.getString("savedData");
            trip = gson.fromJson(savedData, new TypeToken<TakenTrip>() {
            }.getType());
        }

        // Reason ids are 1 to n, in the order of the string array.
        defaultReasons = new ArrayList<CancelReason>();
        // Reasons come from release_reason_list, not the cancel list, and all start unticked.
        String[] descriptions = getResources().getStringArray(R.array.release_reason_list);
        for (int i = 0; i < descriptions.length; i++) {
            defaultReasons.add(new CancelReason(i + 1, descriptions[i], false));
        }

        ListView reasonList = (ListView) view.findViewById(R.id.reason_list_fragment_release);
        reasonList.setAdapter(new ReleaseListAdapter(mContext, this, defaultReasons));

        // Assigned before the confirm button can be clicked, because cancelOrder reads these
        // fields.
        lOtherReason = view.findViewById(R.id.layout_other_reason_fragment_release);
        etOtherReason = view.findViewById(R.id.other_reason_fragment_release);

        eConfirm = view.findViewById(R.id.confirm_fragment_release);
        eConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_RELEASE_ORDER);
        return view;
    }
}
