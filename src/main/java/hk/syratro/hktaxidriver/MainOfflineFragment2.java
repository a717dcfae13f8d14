/*
 * Edits a vehicle's plate, taxi type, model, call sign and call centre. The form starts from the
 * host's shared car record, mContext.getData().car. Plate typing is debounced so that a lookup,
 * getCarInfoTask with false, runs one second after the last edit, and updateCarInfo fills the form
 * from a result. onActivityCreated starts the model and record fetches. updateModelOptions builds
 * the model menu and then starts the call centre fetch. Save checks the plate and the call
 * sign/centre pairing, writes each field back into the shared car, and calls getCarInfoTask with
 * true.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.simplify.ink.InkView;

import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.util.TextUtils;
import hk.syratro.hktaxidriver.util.Validation;

public class MainOfflineFragment2 extends BaseFragment {

    private static final String TAG = MainOfflineFragment.class.getSimpleName();
    EditText etNumberPlate;
    LinearLayout llOwner;
    private Button btnSave, btnBack, btnOwner, btnConfirmOwner;
    private InkView inkView;
    LinearLayout llVehicleSignature;
    LinearLayout llVehicleSignatureUpload;

    TextView  tvCarModel;
    Handler mHandler;

    EditText tvCallSign;
    TextView tvTaxiType, tvCallCentre;
    PopupMenu mShiftPopupMenu, mTaxiTypePopupMenu, mCarModelPopupMenu, mCentrePopupMenu;

    int taxiTypeId;
    int carModelId;
    int callCentreId;
    /**
     * Debounce delay in milliseconds for the plate lookup.
     */
    public static final int TIME_DELAY_GET_CAR_INFO = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_vehicle, container, false);
        SharedPreferences preferences = mContext.getSharedPreferences("preference", Context.MODE_PRIVATE);
        boolean exit = preferences.getBoolean("want_exit_app", false);
        if (exit) {
            preferences.edit().putBoolean("want_exit_app", false).commit();
            mContext.finish();
            return view;
        }

        mHandler = new Handler();

        etNumberPlate = view.findViewById(R.id.car_plate_fragment_register_vehicle);
        etNumberPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clears every pending message on this handler before posting, so only the last
                // edit's timer survives. For example, typing "AB12" quickly sends one lookup, 1000
                // ms after the final key.
                mHandler.removeCallbacksAndMessages(null);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The timer can fire after the fragment stops being visible, so the lookup
                        // is skipped in that case.
                        if (isFragmentVisible == false) return;

                        // The text is read when the timer fires, not from s, so the lookup sees
                        // the upper-cased text set below.
                        String string = etNumberPlate.getText().toString();

                        // Needs at least one character, made only of letters, digits and spaces.
                        // An empty field or "AB-1" sends no lookup.
                        if (string.matches("^[a-zA-Z0-9 ]+$")) {
                            mContext.getCarInfoTask(etNumberPlate.getText().toString(), false, null);
                        }

                    }
                }, TIME_DELAY_GET_CAR_INFO);
                // Rewrite the text in upper case without re-triggering this watcher
                etNumberPlate.removeTextChangedListener(this);
                etNumberPlate.setText(s.toString().toUpperCase());
                // setText puts the cursor at the start, so it is moved back to the end to let
                // typing continue.
                etNumberPlate.setSelection(etNumberPlate.getText().toString().length());
                etNumberPlate.addTextChangedListener(this);
            }
        });


        tvTaxiType = view.findViewById(R.id.taxi_color);

        // The stored id is a string. A non-numeric value makes parseInt throw. Ids 11, 12 and 13
        // overwrite the stored label. Any other id keeps whatever label the record already had.
        if (mContext.getData().car.taxiTypeId != null && !mContext.getData().car.taxiTypeId.equals("")) {
            taxiTypeId = Integer.parseInt(mContext.getData().car.taxiTypeId);
            switch (taxiTypeId) {
                case 11:
                    mContext.getData().car.taxiType = "紅的";
                    break;
                case 12:
                    mContext.getData().car.taxiType = "綠的";
                    break;
                case 13:
                    mContext.getData().car.taxiType = "藍的";
                    break;
                default:
                    break;
            }
        }
        tvTaxiType.setText(mContext.getData().car.taxiType);


        tvTaxiType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is built a few lines below. Clicks only arrive after onCreateView
                // returns, so it exists by then.
                mTaxiTypePopupMenu.show();
                mContext.closeKeyboard();
            }
        });

        mTaxiTypePopupMenu = new PopupMenu(mContext, tvTaxiType);
        // The item ids match the switch cases above, so getItemId in the listener gives a
        // taxiTypeId that save writes back as a string.
        mTaxiTypePopupMenu.getMenu().add(0, 11, 0, "紅的");
        mTaxiTypePopupMenu.getMenu().add(1, 12, 1, "綠的");
        mTaxiTypePopupMenu.getMenu().add(2, 13, 2, "藍的");
        mTaxiTypePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                taxiTypeId = item.getItemId();
                tvTaxiType.setText(item.getTitle());
                return true;
            }
        });



        tvCarModel = view.findViewById(R.id.car_model);
        // carModelId is taken from the stored id even when the model name is null. In that case
        // the field stays blank, and save's hasText check on tvCarModel decides whether it passes.
        if (mContext.getData().car.modelId !=  null && !mContext.getData().car.modelId.equals("")) {
            carModelId = Integer.parseInt(mContext.getData().car.modelId);
            if (mContext.getData().car.model != null) {
                carModelId = Integer.parseInt(mContext.getData().car.modelId);
                tvCarModel.setText(mContext.getData().car.model);
            }
        }


        tvCarModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The model menu is null until updateModelOptions has run, so taps before that do
                // nothing.
                if (mCarModelPopupMenu == null) return;
                mCarModelPopupMenu.show();
                mContext.closeKeyboard();
            }
        });

        tvCallSign = view.findViewById(R.id.car_call_sign);
        if (mContext.getData().car.callSign != null && !mContext.getData().car.callSign.equals("")) {
            tvCallSign.setText( mContext.getData().car.callSign);
        }

        tvCallCentre = view.findViewById(R.id.car_call_centre);
        boolean call_centre = false;
        // A centre is shown only when its id is not -1 and its name is non-empty. In every other
        // case the code below shows the fixed "none" label and sets the id to -1, which save
        // treats as "no centre".
        if (mContext.getData().car.callCentreId != -1 && mContext.getData().car.callCentre != null && !mContext.getData().car.callCentre.equals("")) {
            callCentreId = mContext.getData().car.callCentreId;
            tvCallCentre.setText(mContext.getData().car.callCentre);
            call_centre = true;

        }

        if (call_centre == false) {
            tvCallCentre.setText("沒有");
            callCentreId = -1;
        }

        tvCallCentre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guarded because the centre menu may still be null when tapped.
                if (mCentrePopupMenu != null) mCentrePopupMenu.show();
                mContext.closeKeyboard();
            }
        });

        Button btnSave = view.findViewById(R.id.button_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvCallSign.setError(null);
                // The plate is trimmed in the field itself, so the check and the stored value both
                // use the trimmed text.
                etNumberPlate.setText(etNumberPlate.getText().toString().trim());
                String string = etNumberPlate.getText().toString();

                // A plate that fails the pattern is rejected only if it has non-space characters.
                // "AB-12" shows the toast and stops. An empty plate passes here and is left to the
                // hasText check below.
                if (!string.matches("^[a-zA-Z0-9 ]+$")) {
                    if (TextUtils.removeAllWhiteSpaces(etNumberPlate.getText().toString()).length() > 0) {
                        mContext.showToast("請輸入有效車牌", Toast.LENGTH_SHORT);
                        return;
                    }
                }

                // if have some text in call sign, there should select call centre
                if (tvCallSign.getText().toString().trim().length() > 0 && callCentreId == -1) {
                    Toast.makeText(mContext, "請輸入有效的士台", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The reverse of the previous rule: a centre is chosen but the call sign is blank.
                // The error is also shown on the field.
                if (tvCallSign.getText().toString().trim().length() == 0 && callCentreId != -1) {
                    tvCallSign.setError("必填");
                    Toast.makeText(mContext, "請輸入有效無線呼號", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Saves only when Validation.hasText accepts taxi type, plate and model. Otherwise
                // the click ends with no message from this method.
                if (Validation.hasText(tvTaxiType) && Validation.hasText(etNumberPlate) && Validation.hasText(tvCarModel)) {
                    mContext.closeKeyboard();
                    mContext.getData().car.taxiTypeId =  Integer.toString(taxiTypeId);
                    mContext.getData().car.taxiType = tvTaxiType.getText().toString();
                    // The stored plate is passed through removeAllWhiteSpaces, while the field
                    // keeps the text as typed.
                    mContext.getData().car.number_plate = TextUtils.removeAllWhiteSpaces(etNumberPlate.getText().toString());
                    mContext.getData().car.model = tvCarModel.getText().toString();
                    mContext.getData().car.modelId = Integer.toString(carModelId);
                    mContext.getData().car.callSign = tvCallSign.getText().toString();
                    // callCentreId is -1 when no centre was chosen. The checks above keep the call
                    // sign blank in that case.
                    mContext.getData().car.callCentreId = callCentreId;
                    mContext.getData().car.callCentre = tvCallCentre.getText().toString();

                    // The same lookup the debounce uses, but with true as the second argument, and
                    // started after the shared car record has been updated.
                    mContext.getCarInfoTask(mContext.getData().car.number_plate, true, null);
                    return;
                }

            }
        });

        mContext.updateToolbar(1);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Started here, after the activity exists, rather than in onCreateView.
        mContext.getModelTask();
        mContext.getRecordTask();

    }

    public void updateCarInfo(Vehicle car) {
        // Results that arrive while the fragment is not visible are dropped without touching the
        // form.
        if (isFragmentVisible == false) return;


        // The model id is read only when a taxi type id is present. The model name below is
        // applied on its own whenever it is non-null.
        if (car.taxiTypeId != null && !car.taxiTypeId.equals("")) {
            taxiTypeId = Integer.parseInt(car.taxiTypeId);
            switch (taxiTypeId) {
                case 11:
                    tvTaxiType.setText("紅的");
                    break;
                case 12:
                    tvTaxiType.setText("綠的");
                    break;
                case 13:
                    tvTaxiType.setText("藍的");
                    break;
                default:
                    break;
            }
            if (car.modelId != null && !car.modelId.equals("")) carModelId = Integer.parseInt(car.modelId);
        }

        if (car.model != null) tvCarModel.setText(car.model);

        // An id of -1 means no centre, so the call sign is cleared to keep save's pairing rule
        // satisfied.
        if (car.callCentreId == -1) {
            tvCallCentre.setText("沒有");
            tvCallSign.setText("");
            callCentreId = -1;
        } else {
            tvCallCentre.setText(car.callCentre);
            tvCallSign.setText(car.callSign);
            callCentreId = car.callCentreId;
        }

    }

    /**
     * Rebuilds the model menu from modelOptions each time; until it first runs, tapping the model
     * field does nothing.
     */
    public void updateModelOptions() {
        if (isFragmentVisible == false) return;
        mCarModelPopupMenu = new PopupMenu(mContext, tvCarModel);

        // Each item's id is the option's id and its order is its list position, so getItemId in
        // the listener returns the option id.
        for(int i = 0; i < mContext.getData().modelOptions.size(); i++) {
            String content = mContext.getData().modelOptions.get(i).nameZh;
            int id = mContext.getData().modelOptions.get(i).id;
            mCarModelPopupMenu.getMenu().add(0, id, i, content);
        }
        // Loading is turned off once the menu is built, and before the call centre fetch starts.
        mContext.setLoading(false);

        mCarModelPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                tvCarModel.setText(item.getTitle());
                carModelId = item.getItemId();
                return true;
            }
        });
        mContext.getCallCentresTask();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels any pending plate lookup so it cannot fire after the views are gone.
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }
}
