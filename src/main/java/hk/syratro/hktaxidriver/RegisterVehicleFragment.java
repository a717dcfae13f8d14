/*
 * Runs the vehicle registration form: number plate, taxi type, car model, call centre with call
 * sign, and an optional owner name with an ink signature. The form is prefilled from the shared
 * car record in mContext.getData(), and each pause in plate typing triggers a car lookup whose
 * result arrives through updateCarInfo. Menus load in a chain: onActivityCreated asks for models,
 * updateModelOptions builds the model menu and then asks for call centres, and updateCentreOptions
 * builds the centre menu. save validates the form, writes it back to the shared car record and
 * registers it; the owner path first stores a watermarked signature JPEG and uploads it once
 * registration returns a car id.
 */
package hk.syratro.hktaxidriver;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.simplify.ink.InkView;

import hk.syratro.hktaxidriver.model.CallCentre;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.util.GraphicHelper;
import hk.syratro.hktaxidriver.util.Validation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RegisterVehicleFragment extends BaseFragment
{
    private final boolean allowChanges = true;
    /**
     * Delay in milliseconds between the last plate edit and the car lookup it triggers.
     */
    public static final int TIME_DELAY_GET_CAR_INFO = 1000;
    /**
     * Created in onCreateView and used only for the plate debounce; onDestroyView clears it so no
     * lookup runs after the views are gone.
     */
    private Handler mHandler;
    /**
     * The selected taxi type, model and centre ids are kept apart from the visible labels and
     * copied into the car record only by save; callCentreId -1 means no centre.
     */
    private int taxiTypeId;
    private int callCentreId;
    private int carModelId;
    private EditText tvCallSign;
    private TextView tvCallCentre;
    private TextView tvCarModel;
    private PopupMenu mCarModelPopupMenu;
    private PopupMenu mCentrePopupMenu;
    private PopupMenu mShiftPopupMenu;
    private PopupMenu mTaxiTypePopupMenu;
    private EditText etNumberPlate;
    private TextView tvTaxiType;
    private boolean isOwner;
    /**
     * Set only by setupOwner; when true, confirming the owner panel saves without asking for a
     * name or signature.
     */
    private boolean skipOwner;
    private final boolean isReady = false;
    private Button btnOwner;
    private LinearLayout llOwner;
    private Button btnSave;
    private Button btnConfirmOwner;
    private TextView mAlreadyUploaded;
    private LinearLayout mLLUploaded;
    private LinearLayout llSignature;
    private RelativeLayout rlDetails;
    private Button btnBack;
    private EditText etOwner;
    private Button inkBtnBack;
    private Button inkBtnClear;
    private Button inkBtnConfirm;
    private InkView inkView;
    private VehicleSignatureFragment vehicleSignatureFragment;
    private TextView tvSignatureStatus;
    /**
     * True only while the owner panel was opened with btnOwner; it turns on the name and signature
     * checks in the confirm handler.
     */
    private boolean requireExtraDetails;
    private ImageView ivSignature;
    private ImageView mIvSignatureStatus;
    private ImageView mIvOwner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register_vehicle, container, false);

        mHandler = new Handler();

        llOwner = view.findViewById(R.id.ll_owner);
        btnConfirmOwner = view.findViewById(R.id.button_confirm_owner);
        mIvSignatureStatus = view.findViewById(R.id.iv_signature_status);
        mIvOwner = view.findViewById(R.id.iv_owner);
        btnBack = view.findViewById(R.id.button_back);
        btnOwner = view.findViewById(R.id.button_owner);
        btnSave = view.findViewById(R.id.button_save);
        mLLUploaded = view.findViewById(R.id.ll_owner_uploaded_already);
        mAlreadyUploaded = view.findViewById(R.id.fragment_register_vehicle_uploaded);
        etNumberPlate = view.findViewById(R.id.car_plate_fragment_register_vehicle);
        tvSignatureStatus = view.findViewById(R.id.signature_status);
        etOwner = view.findViewById(R.id.edit_text_owner_name);
        tvTaxiType = view.findViewById(R.id.taxi_color);
        tvCarModel = view.findViewById(R.id.car_model);
        rlDetails = view.findViewById(R.id.rl_details);
        llSignature = view.findViewById(R.id.ll_signature);

        inkView = (InkView)view.findViewById(R.id.fragment_register_vehicle_ink_view);
        inkBtnBack = (Button)view.findViewById(R.id.fragment_register_vehicle_button_go_back);
        inkBtnClear = (Button)view.findViewById(R.id.fragment_register_vehicle_button_clear);
        inkBtnConfirm = (Button)view.findViewById(R.id.fragment_register_vehicle_button_confirm);

        etNumberPlate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Debounce: look up the car only after typing has paused
                mHandler.removeCallbacksAndMessages(null);
                // Each edit cancels any lookup still pending, so only the last edit within 1000 ms
                // fires, e.g. typing four characters quickly sends one lookup one second after the
                // fourth.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have been hidden while the delay ran, so the lookup is
                        // dropped then.
                        if (!isFragmentVisible) return;
                        // Only letters, digits and spaces pass, and the + needs at least one
                        // character, so clearing the plate sends no lookup; save calls the same
                        // task with true and a callback instead.
                        if (etNumberPlate.getText().toString().matches("^[a-zA-Z0-9 ]+$"))
                            mContext.getCarInfoTask(etNumberPlate.getText().toString(), false, null);
                    }
                }, TIME_DELAY_GET_CAR_INFO);
            }
        });

        // Maps the stored type id to its label and overwrites car.taxiType; an id other than 11 to
        // 13 keeps the stored label, and a null or empty id leaves taxiTypeId at 0.
        if (mContext.getData().car.taxiTypeId != null && !mContext.getData().car.taxiTypeId.equals("")) {
            taxiTypeId = Integer.parseInt(mContext.getData().car.taxiTypeId);
            switch (taxiTypeId){
                case 11:
                    mContext.getData().car.taxiType = "紅的";
                    break;
                case 12:
                    mContext.getData().car.taxiType = "綠的";
                    break;
                case 13:
                    mContext.getData().car.taxiType = "藍的";
                    break;
            }
        }
        tvTaxiType.setText(mContext.getData().car.taxiType);
        tvTaxiType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.closeKeyboard();
                mTaxiTypePopupMenu.show();
            }
        });

        // Item ids 11, 12 and 13 equal the ids in the switch above, so the click handler can take
        // taxiTypeId straight from getItemId.
        mTaxiTypePopupMenu = new PopupMenu(mContext, tvTaxiType);
        mTaxiTypePopupMenu.getMenu().add(0, 11, 0, "紅的");
        mTaxiTypePopupMenu.getMenu().add(1, 12, 1, "綠的");
        mTaxiTypePopupMenu.getMenu().add(2, 13, 2, "藍的");
        mTaxiTypePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                taxiTypeId =  item.getItemId();
                tvTaxiType.setText(item.getTitle());
                return true;
            }
        });

        // carModelId comes from the stored id even when no model name is stored; the label is
        // filled only when a name exists.
        if (mContext.getData().car.modelId != null && !mContext.getData().car.modelId.equals("")) {
            carModelId = Integer.parseInt(mContext.getData().car.modelId);

            if (mContext.getData().car.model != null) {
                carModelId = Integer.parseInt(mContext.getData().car.modelId);
                tvCarModel.setText(mContext.getData().car.model);
            }
        }
        tvCarModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.closeKeyboard();
                // mCarModelPopupMenu is only created in updateModelOptions. A tap before the model
                // options arrive, or while the fragment was invisible when they arrived,
                // does nothing.
                if (mCarModelPopupMenu != null) mCarModelPopupMenu.show();
            }
        });

        tvCallSign = view.findViewById(R.id.car_call_sign);
        if (mContext.getData().car.callSign != null && !mContext.getData().car.callSign.equals("")) {
            tvCallSign.setText(mContext.getData().car.callSign);
        }

        tvCallCentre = view.findViewById(R.id.car_call_centre);
        // A centre counts as set only with an id other than -1 and a non-empty name; otherwise the
        // label shows the "none" text and callCentreId becomes -1, the value save treats as no
        // centre.
        boolean isSet = true;
        if(mContext.getData().car.callCentreId == -1 ||
           mContext.getData().car.callCentre == null ||
           mContext.getData().car.callCentre.equals("")){
           isSet = false;
        }else{
           callCentreId= mContext.getData().car.callCentreId;
           tvCallCentre.setText(mContext.getData().car.callCentre);
        }
        if(!isSet){
           tvCallCentre.setText("沒有");
           callCentreId = -1;
        }
        
        tvCallCentre.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The menu is null until updateCentreOptions has run, so an early tap only closes
                // the keyboard.
                if (mCentrePopupMenu != null) mCentrePopupMenu.show();
                mContext.closeKeyboard();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No callback is passed, so a plain save never uploads a signature.
                save(null);
            }
        });

        btnOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps save and owner buttons for back and confirm, resets the owner panel to
                // signature entry, then turns on the owner checks.
                btnSave.setVisibility(View.GONE);
                btnOwner.setVisibility(View.GONE);
                btnBack.setVisibility(View.VISIBLE);
                btnConfirmOwner.setVisibility(View.VISIBLE);
                llOwner.setVisibility(View.VISIBLE);
                setupOwner(false);
                requireExtraDetails = true;
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Undoes the owner panel, and turning requireExtraDetails off means confirm no
                // longer checks name or signature.
                btnSave.setVisibility(View.VISIBLE);
                btnOwner.setVisibility(View.VISIBLE);
                btnBack.setVisibility(View.GONE);
                btnConfirmOwner.setVisibility(View.GONE);
                llOwner.setVisibility(View.GONE);
                requireExtraDetails = false;
            }
        });

        btnConfirmOwner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With neither skipOwner nor requireExtraDetails set, a tap on confirm does
                // nothing.
                if(skipOwner) {
                    save(null);
                } else if(requireExtraDetails) {
                    // Each check shows a dialog and stops, so the name is checked before the
                    // signature.
                    if (etOwner.getText().length() < 1) {
                        new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                                .setMessage("請輸入車主名稱")
                                .setPositiveButton("確認", null)
                                .show();
                        return;
                    }

                    if (inkView == null || inkView.isViewEmpty()) {
                        new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                                .setMessage("還沒有「車主簽名」。")
                                .setPositiveButton("確認", null)
                                .show();
                        return;
                    }

                    // Read here because the permission reply arrives later and the callback needs
                    // a final value.
                    final String name = etOwner.getText().toString().trim();
                    // All further work runs inside the reply, and only when isGranted is true; a
                    // denial leaves the form as it was with no message.
                    PermissionHelper.requestPermission(mContext, 1, new PermissionHelper.PermissionHelperCallBack() {
                        @Override
                        public void onReply(int requestCode, boolean isGranted) {
                            if (isGranted) {
                                // The strokes are drawn onto the pngWhite colour as background,
                                // then watermarked with black text anchored at the origin.
                                Bitmap bitmap = inkView.getBitmap(getResources().getColor(R.color.pngWhite));
                                Point point = new Point();
                                point.set(0, 0);
                                bitmap = GraphicHelper.waterMark(bitmap, "ETAXI COPY", point, Color.BLACK, 85, 100, false);
                                // storeImage returns null on an IOException, and then nothing is
                                // saved or uploaded and no message is shown.
                                final String path = storeImage(bitmap);
                                if (path != null) {
                                    mContext.getData().vehicleSignaturePath = path;
                                    // The upload runs only after registration succeeds, because it
                                    // needs the car id; path and name are captured from this
                                    // scope.
                                    save(new MainActivity.OnRegisterCarInfoTask() {
                                        @Override
                                        public void onSuccess(String carId) {
                                            mContext.uploadVehiclesDriverSignatureWorker("vehicle_owner_signature", path, carId, name);
                                        }

                                        @Override
                                        public void onFailed() {

                                        }
                                    });
                                }
                            }
                        }
                    });
                }
            }
        });
        if (mContext.getData().car.modelId != null && !mContext.getData().car.modelId.equals("")) {
            carModelId = Integer.parseInt(mContext.getData().car.modelId);
            if (mContext.getData().car.model != null) {
                carModelId = Integer.parseInt(mContext.getData().car.modelId);
                tvCarModel.setText(mContext.getData().car.model);
            }
        }
        tvCarModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.closeKeyboard();
                if (mCarModelPopupMenu != null) mCarModelPopupMenu.show();
            }
        });

        // Starts in signature entry mode; isOwner then chooses between the owner panel and the
        // plain save buttons.
        setupOwner(false);
        if (isOwner) {
            btnSave.setVisibility(View.GONE);
            btnOwner.setVisibility(View.GONE);
            btnBack.setVisibility(View.VISIBLE);
            btnConfirmOwner.setVisibility(View.VISIBLE);
            llOwner.setVisibility(View.VISIBLE);
        } else {
            btnSave.setVisibility(View.VISIBLE);
            btnOwner.setVisibility(View.VISIBLE);
            btnBack.setVisibility(View.GONE);
            btnConfirmOwner.setVisibility(View.GONE);
            llOwner.setVisibility(View.GONE);
        }
        // Sets the signature status label from whether the ink view already holds strokes.
        onInkViewChanged();
        mContext.updateToolbar(18);

        return view;
    }

    /**
     * Chooses between the two status labels by whether the ink view holds strokes; every signature
     * panel button calls it so the label follows the drawing.
     */
    private void onInkViewChanged() {
        if (inkView == null || inkView.isViewEmpty()) {
            tvSignatureStatus.setText("登記車主授權簽署");
        }
        else {
            tvSignatureStatus.setText("更新車主授權簽署");
        }
    }

    /**
     * With skip true, name entry is hidden, the icons and uploaded message show, and tapping the
     * status only shows a toast; with false, the name field shows and tapping the status opens the
     * signature panel.
     */
    private void setupOwner(boolean skip) {
        if (skip) {
            skipOwner = true;
            etOwner.setVisibility(View.GONE);
            mIvOwner.setVisibility(View.VISIBLE);
            mIvSignatureStatus.setVisibility(View.VISIBLE);
            // Replaces any listener set earlier, so the last call decides what tapping the status
            // does.
            tvSignatureStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.showToast("簽名已上載", Toast.LENGTH_SHORT);
                }
            });
            mLLUploaded.setVisibility(View.GONE);
            mAlreadyUploaded.setVisibility(View.VISIBLE);
        } else {
            mIvOwner.setVisibility(View.GONE);
            mIvSignatureStatus.setVisibility(View.GONE);
            skipOwner = false;
            etOwner.setVisibility(View.VISIBLE);
            mLLUploaded.setVisibility(View.VISIBLE);
            mAlreadyUploaded.setVisibility(View.GONE);
            tvSignatureStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Hides the details and shows the signature panel; the three ink button
                    // listeners are attached again on each opening, replacing the previous ones.
                    rlDetails.setVisibility(View.GONE);
                    llSignature.setVisibility(View.VISIBLE);

                    inkBtnBack.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            rlDetails.setVisibility(View.VISIBLE);
                            llSignature.setVisibility(View.GONE);
                            onInkViewChanged();
                        }
                    });

                    inkBtnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Confirm leaves the panel open and only warns when nothing is drawn;
                            // the user leaves the panel with the back button.
                            if (inkView.isViewEmpty()) {
                                mContext.showToast("你尚未簽署", Toast.LENGTH_SHORT);
                            }
                            onInkViewChanged();
                        }
                    });

                    inkBtnClear.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Clears only when strokes exist; the label is refreshed either way.
                            if(!inkView.isViewEmpty()) {
                                inkView.clear();
                            }
                            onInkViewChanged();
                        }
                    });
                }
            });
        }
    }

    /**
     * Runs the checks in order and stops at the first failure with a message; e.g. plate "AB 123"
     * with no call sign and centre -1 passes, while call sign "88" with centre -1 fails the third
     * check.
     */
    private void save(final MainActivity.OnRegisterCarInfoTask onRegisterCarInfoTask) {
        tvCallSign.setError(null);
        // The plate is trimmed first, so a plate of only spaces becomes empty and fails the regex.
        if (!etNumberPlate.getText().toString().trim().matches("^[a-zA-Z0-9 ]+$")) {
            mContext.showToast("請輸入有效車牌", Toast.LENGTH_SHORT);
        } else if (etNumberPlate.getText().toString().trim().length() <= 0) {
            mContext.showToast("請輸入有效車牌", Toast.LENGTH_SHORT);
        } else if(tvCallSign.getText().toString().trim().length() > 0 && callCentreId == -1){
           mContext.showToast("請輸入有效的士台", Toast.LENGTH_SHORT);
        } else if(tvCallSign.getText().toString().trim().length() == 0 && callCentreId != -1){
           tvCallSign.setError("必填");
           Toast.makeText(mContext, "請輸入有效無線呼號",Toast.LENGTH_SHORT).show();
        } else {
            // A false result from Validation.hasText ends save before anything is written back.
            if(!Validation.hasText(tvTaxiType)) return;
            if(!Validation.hasText(etNumberPlate)) return;
            if(!Validation.hasText(tvCarModel)) return;

            mContext.closeKeyboard();

            // Writes the form into the shared car record so later prefills and the registration
            // task see it; ids are stored as strings and the plate is stored untrimmed.
            mContext.getData().car.taxiTypeId = Integer.toString(taxiTypeId);
            mContext.getData().car.taxiType = tvTaxiType.getText().toString();
            mContext.getData().car.number_plate = etNumberPlate.getText().toString();
            mContext.getData().car.model = tvCarModel.getText().toString();
            mContext.getData().car.modelId = Integer.toString(carModelId);
           mContext.getData().car.callSign = tvCallSign.getText().toString();
           mContext.getData().car.callCentreId = callCentreId;
           mContext.getData().car.callCentre = tvCallCentre.getText().toString();

           // The same task as the plate lookup, but with the register flag true and the caller's
           // callback, which is null for a plain save.
           mContext.getCarInfoTask(mContext.getData().car.number_plate, true, onRegisterCarInfoTask);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the options chain; call centres are requested only after updateModelOptions has
        // handled the models.
        mContext.getModelTask();
    }

    /**
     * Fills the form from a lookup result, but only while the fragment is visible.
     */
    public void updateCarInfo(Vehicle car) {
        if (!isFragmentVisible) return;
        if (car.signaturePath != null && !car.signaturePath.equals("")) {
            setupOwner(false);
        } else {
            setupOwner(false);
        }

        // Same id-to-label mapping as in onCreateView, but only the label changes, not
        // car.taxiType; an unknown id keeps the current label.
        if (car.taxiTypeId != null && !car.taxiTypeId.equals("")) {
            taxiTypeId = Integer.parseInt(car.taxiTypeId);

            switch (taxiTypeId){
                case 11:
                    tvTaxiType.setText("紅的");
                    break;
                case 12:
                    tvTaxiType.setText("綠的");
                    break;
                case 13:
                    tvTaxiType.setText("藍的");
                    break;
            }

            // modelId is parsed only when taxiTypeId is present and modelId is non-empty. A
            // non-numeric modelId throws here.
            if (car.modelId != null && !car.modelId.equals("")) {
                carModelId = Integer.parseInt(car.modelId);
                mContext.getData().car.modelId = String.valueOf(carModelId);
            }
        }
        // The model label is replaced whenever a name is present, even without a modelId.
        if (car.model != null) {
            tvCarModel.setText(car.model);
            mContext.getData().car.model = car.model;
        }

        // A car with no centre also gets an empty call sign, which keeps the both-or-neither rule
        // that save checks.
        if(car.callCentreId == -1){
           tvCallCentre.setText("沒有");
           tvCallSign.setText("");
           callCentreId = -1;
        }
        else{
           tvCallCentre.setText(car.callCentre);
           tvCallSign.setText(car.callSign);
           callCentreId = car.callCentreId;
        }
    }

    /**
     * Builds the model menu from modelOptions, with each option's id as item id and its list index
     * as order. When the fragment is hidden it returns before requesting call centres, so the
     * centre menu is not built either.
     */
    public void updateModelOptions() {
        if (!isFragmentVisible) return;
        mCarModelPopupMenu = new PopupMenu(mContext, tvCarModel);
        for (int i = 0; i < mContext.getData().modelOptions.size(); i++) {
            String name = mContext.getData().modelOptions.get(i).nameZh;
            int id = mContext.getData().modelOptions.get(i).id;
            mCarModelPopupMenu.getMenu().add(0, id, i, name);
        }
        mContext.setLoading(false);
        mCarModelPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                tvCarModel.setText(item.getTitle());
                // Unlike taxi type, a model choice is written to the shared car record at once,
                // not only on save.
                mContext.getData().car.model = item.getTitle().toString();
                mContext.getData().car.modelId = String.valueOf(item.getItemId());
                carModelId = item.getItemId();
                return true;
            }
        });

       mContext.getCallCentresTask();
    }
    
    public void updateCentreOptions() {
       if (!isFragmentVisible) return;
       // The "none" item uses id -1, the same value used everywhere for no centre, and centres
       // follow with orders 1, 2, and so on; e.g. two centres sit at orders 1 and 2 after "none"
       // at 0.
       mCentrePopupMenu = new PopupMenu(mContext, tvCallCentre);
       mCentrePopupMenu.getMenu().add(0, -1, 0, "沒有");
       int i = 1;
       for (CallCentre callCentre: mContext.getData().centreOptions) {
          mCentrePopupMenu.getMenu().add(0, callCentre.id, i++, callCentre.name);
       }
       
       mCentrePopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
          public boolean onMenuItemClick(MenuItem item) {
             // Choosing "none" empties the call sign so save's both-or-neither check passes.
             if(item.getItemId() == -1){
                tvCallSign.setText("");
             }
             tvCallCentre.setText(item.getTitle());
             callCentreId = item.getItemId();
             return true;
          }
       });

       // Fills the plate from the license value once centres arrive, which also fires the text
       // watcher and a lookup after the delay.
       if (mContext.getData().me.license != null) {
           etNumberPlate.setText(mContext.getData().me.license);
       }
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 and returns its path, or null when writing throws
     * an IOException.
     */
    private String storeImage(Bitmap bitmap) {
        File pictureFile = getOutputMediaFile();
        try {
            FileOutputStream stream = new FileOutputStream(pictureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.close();
            return pictureFile.getPath();
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Returns null when the folder under Android/data/<package>/Files cannot be created. The name
     * has minute resolution, so a second signature stored in the same minute gets the same name
     * and overwrites the first.
     */
    private  File getOutputMediaFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/"
                + mContext.getPackageName()
                + "/Files");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        String timeStamp = new SimpleDateFormat("ddMMyyyy_HHmm").format(new Date());
        String fileName = "MI_" + timeStamp + ".jpg";
        File mediaFile = new File(mediaStorageDir.getPath() + File.separator + fileName);
        return mediaFile;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) mHandler.removeCallbacksAndMessages(null);
    }
}
