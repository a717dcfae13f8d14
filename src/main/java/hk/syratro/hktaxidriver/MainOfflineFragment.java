/*
 * Shows a list of vehicles, or an empty-state label when there are none. On view creation it first
 * checks the shared preference flag "want_exit_app". If the flag is set, it clears it and finishes
 * the host, skipping all setup. Otherwise it binds the list view to an adapter over a list the
 * fragment owns, sends the add button to RegisterVehicleFragment, and asks the host to fetch
 * vehicles. updateVehicles refills that same list in place and switches between the list and the
 * empty-state views.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.view.VehicleListAdapter;

import java.util.ArrayList;
import java.util.List;

public class MainOfflineFragment extends BaseFragment {
    private static final String TAG = "MainOfflineFragment";
    private Button mBtnAddVehicle;

    private ListView mVehicleListView;
    private List<Vehicle> mVehicles;
    private VehicleListAdapter mVehicleListAdapter;
    private View mViewEmptyListSeparator;
    private TextView mTvNoVehicles;

    Handler mHandler;

    PopupMenu mShiftPopupMenu, mTaxiTypePopupMenu, mCarModelPopupMenu, mCentrePopupMenu;

    int taxiTypeId;
    int carModelId;
    int callCentreId;
    public static final int TIME_DELAY_GET_CAR_INFO = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicles, container, false);
        // The flag is reset with a synchronous commit before finish, so the next time this view is
        // created it does not exit again.
        SharedPreferences preferences = mContext.getSharedPreferences("preference", Context.MODE_PRIVATE);
        boolean exit = preferences.getBoolean("want_exit_app", false);
        if (exit) {
            preferences.edit().putBoolean("want_exit_app", false).commit();
            mContext.finish();
            // The view is returned without any fields being set, so updateVehicles would hit null
            // views if it were called after this early exit.
            return view;
        }

        mHandler = new Handler();

        mBtnAddVehicle = view.findViewById(R.id.fragment_vehicles_btn_add_vehicle);
        mVehicleListView = view.findViewById(R.id.list_view_vehicles);
        mViewEmptyListSeparator = view.findViewById(R.id.view_empty_list_separator);
        mTvNoVehicles = view.findViewById(R.id.text_view_no_vehicles);

        // The adapter keeps this list reference, so later updates must change its contents rather
        // than assign a new list to mVehicles.
        mVehicles = new ArrayList<>();
        mVehicleListAdapter = new VehicleListAdapter(mContext, mVehicles);
        mVehicleListView.setAdapter(mVehicleListAdapter);

        mBtnAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new RegisterVehicleFragment());
            }
        });

        mVehicleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });

        // Only starts the host's fetch. The list stays empty until a caller passes vehicles to
        // updateVehicles.
        mContext.getVehiclesTask();
        mContext.updateToolbar(1);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clears the held list and copies in the given one, so repeated calls replace the contents
     * rather than append. A null argument throws at addAll. An empty list shows the "no vehicles"
     * text and the separator, and hides the list view.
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

        // Posted through runOnUiThread so the adapter refresh runs on the main thread whichever
        // thread called this method.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVehicleListAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
