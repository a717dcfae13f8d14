/*
 * Lists vehicles and lets one row at a time be selected. A tap on a row's container toggles
 * selection through setSelected, which redraws so the selected row shows Use and Delete buttons.
 * Use copies the vehicle into context.getData().car and calls getCarInfoTask with its plate.
 * Delete calls deleteVehicleTask unless the vehicle is the one in use. The adapter requires a
 * MainActivity, whose data and tasks it calls.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.Vehicle;

import java.util.List;

public class VehicleListAdapter extends BaseAdapter {
    private final MainActivity context;
    private final List<Vehicle> vehicles;
    /**
     * These view fields are reassigned on every getView call, so outside getView they refer to the
     * most recently drawn row.
     */
    private LinearLayout llContainer;
    private LinearLayout llSelected;
    private Button btnDelete;
    private Button btnUse;
    private ImageView ivVehicle;
    private TextView tvVehicleModel;
    private TextView tvVehicleLicense;
    /**
     * Position of the selected row, or null when none is selected. It tracks an index, not a
     * vehicle, so after the list changes it points at whatever now sits at that index.
     */
    private Integer selectedPosition;
    private OnListChangedListener onListChangedListener;

    public VehicleListAdapter(Context context, List<Vehicle> vehicles) {
        this.vehicles = vehicles;
        // The cast makes any context other than a MainActivity fail here with ClassCastException.
        this.context = (MainActivity) context;
    }

    public void setOnListChangedListener(OnListChangedListener onListChangedListener) {
        this.onListChangedListener = onListChangedListener;
    }

    @Override
    public int getCount() {
        return vehicles.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return vehicles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_vehicle, null);
        ivVehicle = view.findViewById(R.id.iv_list_item_vehicle);
        tvVehicleModel = view.findViewById(R.id.text_view_list_item_vehicle_model);
        tvVehicleLicense = view.findViewById(R.id.text_view_list_item_vehicle_license);
        llSelected = view.findViewById(R.id.ll_list_item_vehicle_selected);
        llContainer = view.findViewById(R.id.ll_list_item_vehicle_container);
        btnDelete = view.findViewById(R.id.btn_list_item_delete);
        btnUse = view.findViewById(R.id.btn_list_item_use);

        final Vehicle currentVehicle = getItem(position);
        tvVehicleLicense.setText(currentVehicle.number_plate);
        int image = currentVehicle.getImageDrawable();
        // When getImageDrawable returns -1 the image is not set, and the layout's default picture
        // stays.
        if (image != -1) {
            ivVehicle.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), image, null));
        }
        tvVehicleModel.setText(currentVehicle.model);

        if (selectedPosition == null) {
            llSelected.setVisibility(View.GONE);
        } else {
            // Unboxes the Integer. The null case is handled above, so this comparison cannot
            // throw.
            if (selectedPosition == position) {
                llSelected.setVisibility(View.VISIBLE);
                btnUse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Copies eight fields into the shared car object before the task runs,
                        // because the task is given the plate read back from that object.
                        context.getData().car.taxiTypeId = currentVehicle.taxiTypeId;
                        context.getData().car.taxiType = currentVehicle.taxiType;
                        context.getData().car.number_plate = currentVehicle.number_plate;
                        context.getData().car.model = currentVehicle.model;
                        context.getData().car.modelId = currentVehicle.modelId;
                        context.getData().car.callSign = currentVehicle.callSign;
                        context.getData().car.callCentreId = currentVehicle.callCentreId;
                        context.getData().car.callCentre = currentVehicle.callCentre;
                        context.getCarInfoTask(context.getData().car.number_plate, true, null);
                    }
                });
                btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // currentVehicleId must be non-null, since equals is called on it. The
                        // vehicle in use gets an alert instead of being deleted.
                        if (context.getData().me.currentVehicleId.equals(currentVehicle.id)) {
                            new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme)
                                    .setMessage(context.getResources().getString(R.string.cannot_remove_vehicle_in_use))
                                    .setPositiveButton(context.getString(R.string.confirm), null)
                                    .create().show();
                        } else {
                            context.deleteVehicleTask(currentVehicle.id);
                        }
                    }
                });
            } else {
                llSelected.setVisibility(View.GONE);
                // Clears the listeners on unselected rows so their buttons do nothing.
                btnUse.setOnClickListener(null);
                btnDelete.setOnClickListener(null);
            }
        }
        llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelected(position);
            }
        });

        return view;
    }

    /**
     * With nothing selected, tapping row 2 selects it, and tapping row 2 again clears the
     * selection. Tapping row 4 while row 2 is selected moves the selection to 4. Each case redraws
     * every row.
     */
    private void setSelected(int position) {
        if (selectedPosition == null) {
            selectedPosition = position;
        } else if (selectedPosition == position) {
            selectedPosition = null;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    public interface OnListChangedListener {
        public void onListChanged(List<Vehicle> vehicles);
    }
}
