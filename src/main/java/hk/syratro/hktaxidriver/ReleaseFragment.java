package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.CancelledTrip;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.view.ReleaseListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives up (releases) a taken trip from the picking or going screen. The code has no release
 * request of its own: the driver's way off a taken trip is the driver-cancel request, so the
 * checked reason is sent through MainActivity.cancelOrderTask (PUT trips/{id}/driver_cancel with
 * cancelling_reason), which returns to the main screen when the server accepts it. The reasons
 * are release_reason_list; the last one takes its text from the free-form field.
 */
public class ReleaseFragment extends BaseFragment {
    private TakenTrip trip;
    Gson gson;

    private ReleaseListAdapter adapter;
    LinearLayout lOtherReason;
    EditText etOtherReason;
    Button eConfirm;

    List<CancelReason> defaultReasons;

    public ReleaseFragment(TakenTrip trip) {
        this.trip = trip;
    }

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
        String[] descriptions = getResources().getStringArray(R.array.release_reason_list);
        for (int i = 0; i < descriptions.length; i++) {
            defaultReasons.add(new CancelReason(i + 1, descriptions[i], false));
        }

        adapter = new ReleaseListAdapter(mContext, this, defaultReasons);

        ListView reasonList = (ListView) view.findViewById(R.id.reason_list_fragment_release);
        reasonList.setAdapter(adapter);

        lOtherReason = (LinearLayout) view.findViewById(R.id.layout_other_reason_fragment_release);
        etOtherReason = (EditText) view.findViewById(R.id.other_reason_fragment_release);

        eConfirm = (Button) view.findViewById(R.id.confirm_fragment_release);
        eConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                releaseOrder();
            }
        });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_RELEASE_ORDER);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savedData", gson.toJson(trip));
    }

    /**
     * Called by ReleaseListAdapter: the free-form field shows while the last reason is checked.
     */
    public void showOtherReasonEditText(boolean bShow) {
        lOtherReason.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Sends the checked reason (at most one can be checked); for the last reason the typed text
     * replaces its description, and an empty text or no checked reason only prompts.
     */
    public void releaseOrder() {
        for (int i = 0; i < defaultReasons.size(); i++) {
            CancelReason reason = defaultReasons.get(i);
            if (reason.status) {
                CancelledTrip releasedTrip = new CancelledTrip();
                releasedTrip.id = trip.id;
                releasedTrip.cancelledReason = reason.id;
                releasedTrip.cancelledDescription = reason.description;

                if (i == defaultReasons.size() - 1) {
                    releasedTrip.cancelledDescription = etOtherReason.getText().toString().trim();
                    if (releasedTrip.cancelledDescription.length() == 0) {
                        Toast.makeText(mContext, getString(R.string.release_no_reason), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                mContext.cancelOrderTask(releasedTrip);
                return;
            }
        }

        Toast.makeText(mContext, getString(R.string.release_no_reason), Toast.LENGTH_SHORT).show();
    }
}
