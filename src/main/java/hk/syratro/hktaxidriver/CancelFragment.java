/*
 * Lets the driver pick a reason for cancelling a taken trip and sends it as a CancelledTrip
 * through the host's cancelOrderTask. onCreateView builds five reasons from the string resources
 * cancel_reason1 to cancel_reason5 and hands that list, with this fragment, to CancelListAdapter.
 * cancelOrder later reads the reasons' status flags from the same list. The trip is kept across
 * recreation as JSON under "savedData".
 */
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

import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.CancelledTrip;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.view.CancelListAdapter;

import java.util.ArrayList;
import java.util.List;

public class CancelFragment  extends BaseFragment {
    TakenTrip trip;
    Gson gson = new Gson();

    private CancelListAdapter adapter;
    LinearLayout  lOtherReason;
    EditText etOtherReason;
    Button eConfirm;

    /**
     * Index i holds the reason with id i+1; the last entry, id 5, is the free-text reason whose
     * description is taken from the EditText instead of the resource.
     */
    List<CancelReason> defaultReasons;


    public CancelFragment(TakenTrip trip) {
        this.trip = trip;
    }

    public CancelFragment() {
        // Required empty public constructor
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_cancel, container, false);

        gson = new Gson();
        if (savedInstanceState != null) {
            String savedData = savedInstanceState.getString("savedData");
            trip = gson.fromJson(savedData, new TypeToken<TakenTrip>() {
            }.getType());
        }

        defaultReasons = new ArrayList<CancelReason>();
        // getIdentifier returns 0 for a missing resource name, and getString(0) would then throw
        // Resources.NotFoundException, so all five strings must exist.
        for(int i = 1; i<= 5; i++) {
            String field = "cancel_reason" + i;
            int id = getResources().getIdentifier(field, "string", mContext.getPackageName());
            String description = getResources().getString(id);
            CancelReason item = new CancelReason(i, description, false);
            defaultReasons.add(item);
        }


        adapter = new CancelListAdapter(mContext, this,defaultReasons);

        ListView reasonList = (ListView)view.findViewById(R.id.reason_list_fragment_cancel);
        reasonList.setAdapter(adapter);

        lOtherReason = (LinearLayout)view.findViewById(R.id.layout_other_reason_fragment_cancel);
        etOtherReason = (EditText)view.findViewById(R.id.other_reason_fragment_cancel);

        eConfirm = (Button)view.findViewById(R.id.confirm_fragment_cancel);
        eConfirm.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // The confirm action reaches the fragment through the tag "CancelFragment", so it
                // does nothing unless the fragment was added under that exact tag.
                FragmentManager fm = getFragmentManager();
                CancelFragment df = (CancelFragment)fm.findFragmentByTag("CancelFragment");
                if(df != null) {
                    df.cancelOrder();
                }
            }

        });

        mContext.updateToolbar(13);
        return  view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("savedData", gson.toJson(trip));
    }

    /**
     * Shows or hides the free-text reason layout; it is public so that code outside this fragment
     * can toggle it.
     */
    public void showOtherReasonEditText(boolean bShow) {
        lOtherReason.setVisibility(bShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the first reason whose status is true is used. For example, flags [f,f,t,f,f] send id 3
     * with the cancel_reason3 text. If the last reason is the one chosen, its description becomes
     * the trimmed EditText text, and an empty text shows a toast and returns without sending. With
     * no reason selected, the same toast is shown.
     */
    public void cancelOrder() {
        CancelledTrip cancelledTrip = new CancelledTrip();
        boolean bStatus = false;
        for(int i = 0; i < defaultReasons.size(); i++) {
            if(defaultReasons.get(i).status) {
                bStatus = true;
                cancelledTrip.id = trip.id;
                cancelledTrip.cancelledReason = defaultReasons.get(i).id;
                cancelledTrip.cancelledDescription = defaultReasons.get(i).description;

                if(i == defaultReasons.size()-1){
                    cancelledTrip.cancelledDescription = etOtherReason.getText().toString().trim();
                }

                if(i == defaultReasons.size()-1 && cancelledTrip.cancelledDescription.length() == 0) {
                    Toast.makeText(mContext, "請填寫刪除原因", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    mContext.cancelOrderTask(cancelledTrip);
                }

                // Stops after the first selected reason, so at most one cancel request is sent per
                // click.
                break;
            }

        }



        if(!bStatus) {
            Toast.makeText(mContext, "請填寫刪除原因", Toast.LENGTH_SHORT).show();
        }
    }
}
