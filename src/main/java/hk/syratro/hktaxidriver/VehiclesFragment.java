/*
 * Shows the driver's registered vehicles in a list, with a button that swaps in the vehicle
 * registration screen. onCreateView binds the adapter to an empty list. Once the activity exists,
 * the host activity is asked to load the vehicles. updateVehicles then refills that same list and
 * switches between the list and an empty-state message.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.view.VehicleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class VehiclesFragment extends BaseFragment {

    /**
     * Same list instance the adapter was built with, so updates must clear and refill it in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private List<Vehicle> mVehicles;
    private ListView mVehicleListView;
    private VehicleListAdapter mVehicleListAdapter;
    private Button mBtnAddVehicle;
    private View mViewEmptyListSeparator;
    private TextView mTvNoVehicles;

    private Handler mHandler;

    public VehiclesFragment() {
        super();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vehicles, null);

        mHandler = new Handler();

        mVehicleListView = (ListView) v.findViewById(R.id.list_view_vehicles);
        mBtnAddVehicle = (Button) v.findViewById(R.id.fragment_vehicles_btn_add_vehicle);
        mViewEmptyListSeparator = v.findViewById(R.id.view_empty_list_separator);
        mTvNoVehicles = (TextView) v.findViewById(R.id.text_view_no_vehicles);

        mVehicles = new ArrayList<Vehicle>();
        mVehicleListAdapter = new VehicleListAdapter(mContext, mVehicles);
        mVehicleListView.setAdapter(mVehicleListAdapter);

        mBtnAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new RegisterVehicleFragment());
            }
        });

        mContext.updateToolbar(53);

        return v;
    }

    /**
     * Needs onCreateView to have run, because it uses the list and views created there; a null
     * argument throws at addAll. An empty list shows the "no vehicles" text and separator and
     * hides the list view, and any other size does the reverse.
     */
    public void updateVehicles(List<Vehicle> vehicles) {
        mVehicles.clear();
        mVehicles.addAll(vehicles);
        if (vehicles.isEmpty()) {
            mTvNoVehicles.setVisibility(View.VISIBLE);
            mViewEmptyListSeparator.setVisibility(View.VISIBLE);
            mVehicleListView.setVisibility(View.GONE);
        } else {
            mTvNoVehicles.setVisibility(View.GONE);
            mViewEmptyListSeparator.setVisibility(View.GONE);
            mVehicleListView.setVisibility(View.VISIBLE);
        }
        // The refresh is posted to the UI thread, so the adapter is notified only after the list
        // contents have been replaced.
        mContext.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                mVehicleListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts here rather than in onCreateView, and getData skips the request when
        // mContext is null.
        getData();
    }

    private void getData() {
        if (mContext != null) {
            mContext.getVehiclesTask();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (mHandler != null) {
            // A null token removes every pending callback and message on this handler, so nothing
            // queued runs against a destroyed view.
            mHandler.removeCallbacksAndMessages(null);
        }

    }

}
