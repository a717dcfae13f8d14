/*
 * Collects the trip fare the driver types in, shows it plus the trip's platform fee as a total,
 * and on confirm stores the fare as the trip's surcharge before moving to a confirmation fragment.
 * The trip comes through the constructor or is rebuilt from JSON saved under "savedData". When the
 * trip's pay status id is 2 or 3, an overlay covers the form and offers a cash switch and a
 * payment reminder. While the reminder's 16-second countdown runs, further reminders are blocked.
 * For any other status, the form's own buttons, key listener and focus listeners drive the total,
 * and remindPayment runs at the end of each view creation.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.TakenTrip;

import java.lang.reflect.Type;

public class SurchargeFragment extends BaseFragment {

    /**
     * Trip being paid; set by the constructor or restored from the saved bundle, and must be
     * non-null by the time onCreateView reads its fields.
     */
    private TakenTrip trip;
    private Gson gson = new Gson();
    private EditText mTripFare;
    private TextView mPlatformFee;
    private TextView mTotalPrice;
    private RelativeLayout mTopLayout;
    private LinearLayout mConfirmLayout;
    /**
     * Non-null only while a reminder countdown runs; onFinish sets it back to null, which is what
     * lets remindPayment ask for another reminder.
     */
    private CountDownTimer mCountDownTimer;
    private LinearLayout mUseCashButton;
    private LinearLayout mConfirmButton;

    private static final String PRICE_FORMATTER = "%.2f"; // format to 2 decimal places

    // overlay
    private LinearLayout mLLOverlay;
    private AppCompatImageView mOverlayIvHand;
    private LinearLayout mOverlayllRemind;
    private AppCompatTextView mOverlayTvRemind;
    private AppCompatImageView mOverlayIvUseCash;
    private RelativeLayout mOverlayRlRemind;
    /**
     * True until the first remindPayment call, which starts the countdown locally without calling
     * the server; every later call goes through paymentReminderTask.
     */
    private boolean mIsFirstTimeRemind = true;

    /**
     * No-argument constructor used on recreation; trip stays null until onCreate reads it back
     * from the saved bundle.
     */
    public SurchargeFragment(){

    }

    public SurchargeFragment(TakenTrip trip){
        this.trip = trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Rebuilds the trip from the JSON written in onSaveInstanceState under the same key.
        if (savedInstanceState != null) {
            trip = gson.fromJson(savedInstanceState.getString("savedData"), TakenTrip.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_surcharge, container, false);
        gson = new Gson();

        // The same restore runs here as in onCreate, so the trip is read from the bundle again
        // before any view uses it.
        if (savedInstanceState != null) {
            String jsonString = savedInstanceState.getString("savedData");
            Type type = new TypeToken<TakenTrip>() {}.getType();
            trip = gson.fromJson(jsonString, type);
        }

        TextView textInputSurcharge = (TextView) view.findViewById(R.id.textview_input_surcharge);
        mConfirmButton = (LinearLayout) view.findViewById(R.id.button_surcharge_confirm);

        // The label is set by the last test that matches, so an e-payment card overrides OePay,
        // which overrides Octopus; if none match, the layout's own text stays.
        if (trip.payByOctopus || PaymentMethod.isOctopus(trip.paidCardId)){
            textInputSurcharge.setText(R.string.input_surcharge_octopus);
        }

        if (trip.payByOePay){
            textInputSurcharge.setText(R.string.input_surcharge_oepay);
        }

        if (PaymentMethod.isEPayment(trip.paidCardId)){
            textInputSurcharge.setText(R.string.input_surcharge_epay);
        }

        mUseCashButton = (LinearLayout) view.findViewById(R.id.button_surcharge_use_cash);

        mTripFare = (EditText) view.findViewById(R.id.edittext_trip_fare_fragment_surcharge);

        mPlatformFee = (TextView) view.findViewById(R.id.textview_platform_fee_fragment_surcharge);

        mTotalPrice = (TextView) view.findViewById(R.id.textview_total_fragment_surcharge);

        mTopLayout = (RelativeLayout) view.findViewById(R.id.layout_top_fragment_surcharge);


        // payment overlay

        mLLOverlay = view.findViewById(R.id.fragment_surcharge_ll_overlay);

        mOverlayIvHand = view.findViewById(R.id.fragment_surcharge_overlay_hand);

        mOverlayllRemind = view.findViewById(R.id.fragment_surcharge_overlay_ll_remind);

        mOverlayTvRemind = view.findViewById(R.id.fragment_surcharge_overlay_tv_remind);

        mOverlayIvUseCash = view.findViewById(R.id.fragment_surcharge_overlay_use_cash);

        mOverlayRlRemind = view.findViewById(R.id.fragment_surcharge_overlay_remind);

        // Status ids 2 or 3 show the overlay and wire its buttons; any other id hides it and wires
        // the normal form, so only one of the two listener sets is attached.
        if (trip.tripPayStatusId == 2 || trip.tripPayStatusId == 3){
            // show overlay
            mLLOverlay.setVisibility(View.VISIBLE);


            mOverlayIvUseCash.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    useCash();
                }
            });
            mOverlayRlRemind.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    remindPayment();
                }
            });


            mConfirmButton = (LinearLayout) view.findViewById(R.id.button_surcharge_confirm);

            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Here only a range check runs: a fare below 19 or above 999.9 shows the range
                    // toast, and text that does not parse is ignored with no message.
                    try {
                        Double fare = Double.parseDouble(mTripFare.getText().toString());

                        // price range check
                        if (fare < 19 || fare > 999.9) {
                            mContext.showToast(getResources().getString(R.string.surcharge_range), Toast.LENGTH_SHORT);
                            return;
                        }
                    } catch (NumberFormatException e) {

                    }
                }

            });
        } else {

            // hide overlay
            mLLOverlay.setVisibility(View.GONE);

            mUseCashButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    useCash();
                }
            });

            // keyboard action key to submit
            mTripFare.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // special enter key
                    if ((keyEvent.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == 66)) {
                        // release editing focus to force keyboard down
                        releaseFocus();

                        return true;
                    }

                    return false;
                }
            });

            // removing focus update total price
            mTripFare.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // if removing focus
                    if (!hasFocus) {
                        updateTotalPrice();
                    }
                }
            });

            // tapping on this layout cause remove focus
            mTopLayout.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    // The top layout gaining focus is the other half of releaseFocus: it hides the
                    // keyboard and recomputes the total.
                    if (hasFocus){
                        closeKeyboard();
                        updateTotalPrice();
                    }
                }
            });

            mConfirmButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    try{
                        // For example "25" passes and becomes the surcharge, while "18.5" or "801"
                        // shows the range toast; empty or non-numeric text throws and is ignored
                        // with no message.
                        double fare = Double.parseDouble(mTripFare.getText().toString());

                        // price range check
                        if (fare < 19 || fare > 800) {
                            mContext.showToast(getResources().getString(R.string.surcharge_range), Toast.LENGTH_SHORT);
                            return;
                        }

                        // update trip
                        trip.surcharge = fare;

                        // close keyboard
                        closeKeyboard();

                        // show next page
                        mContext.replaceContainerFragment(new SurchargeConfirmationFragment(trip));

                    }catch(NumberFormatException e){

                    }

                }
            });
        }

        // Bookings with reserved hours get a fixed fare of priceMin: the field is disabled and the
        // input label (same view as textInputSurcharge) hidden; setting the fare before
        // updateTotalPrice lets the total show at once.
        if (trip.isBooking && trip.reservationHours > 0) {
            mTripFare.setText(String.valueOf(trip.priceMin));
            mTripFare.setEnabled(false);
            TextView tvTripFare = view.findViewById(R.id.textview_input_surcharge);
            tvTripFare.setVisibility(View.GONE);
        }

        // display platform fee
        mPlatformFee.setText(String.format(PRICE_FORMATTER, trip.platformFee));

        mContext.updateToolbar(6);

        // set total price
        updateTotalPrice();

        // start payment reminder
        remindPayment();

        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // save instance of TakenTrip
        outState.putString("savedData", gson.toJson(trip));
    }

    /**
     * Counts down in one-second steps, writing m:ss into the reminder text; when time runs out the
     * reminder box is swapped back for the hand icon and the timer reference is cleared so
     * remindPayment can run again.
     */
    private void startRemindCountDown(long millisInFuture) {
        mCountDownTimer = new CountDownTimer(millisInFuture, 1000) {

            @Override
            public void onTick(long l) {
                mOverlayTvRemind.setText(getTextForMillis(l));
            }

            @Override
            public void onFinish() {
                mOverlayllRemind.setVisibility(View.GONE);
                mOverlayIvHand.setVisibility(View.VISIBLE);
                mCountDownTimer = null;

            }
        };

        mCountDownTimer.start();
    }

    /**
     * Parses the fare field; a positive value such as "25" with a platform fee of 5 rewrites the
     * field as "25.00" and sets the total to "30.00". Zero, negative, empty or non-numeric text
     * clears the total instead.
     */
    private void updateTotalPrice(){
        try{
            double tripFare = Double.parseDouble(mTripFare.getText().toString());

            if (tripFare > 0){
                // add platform fee
                double totalPrice = tripFare + trip.platformFee;

                // round trip fare to 2 decimal places
                mTripFare.setText(String.format(PRICE_FORMATTER, tripFare));

                // format total price to 2 decimal places
                mTotalPrice.setText(String.format(PRICE_FORMATTER, totalPrice));

                return;
            }
        }catch(NumberFormatException e){

        }

        // reset text with empty string
        mTotalPrice.setText("");
    }

    /**
     * Release the focus currently on edittext
     */
    public void releaseFocus(){
        // Moving focus to the top layout takes it off the fare field, so the focus listeners close
        // the keyboard and update the total; getView is not null only while the fragment's view
        // exists, so this must not run outside that time.
        View v = getView();
        View releaser = v.findViewById(R.id.layout_top_fragment_surcharge);
        releaser.requestFocus();
    }

    /**
     * Forcibly close the keyboard
     */
    public void closeKeyboard(){
        // Uses the window token of the view that has focus; with no focused view nothing is
        // hidden.
        View view = mContext.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a yes/no confirmation dialog; on yes the activity switches the trip to cash, and its
     * callback then reloads the trip by id. The callback's result flag is not checked, so the
     * reload happens whether or not the switch succeeded.
     */
    private void useCash(){
        MaterialAlertDialogBuilder alertDialog = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);

        alertDialog.setMessage("確定乘客改用現金支付車資?");
        alertDialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // switch the trip to cash payment
                if (mContext != null && SurchargeFragment.this.trip != null) {
                    mContext.v2ChangeToCashTask(SurchargeFragment.this.trip.id, new MainActivity.ChangeToCashTaskCallBack() {
                        @Override
                        public void callback(Boolean result) {
                            // update trip
                            if (SurchargeFragment.this.trip != null) {
                                mContext.getDriverTripTask(SurchargeFragment.this.trip.id);
                            }
                        }
                    });
                }
            }
        });
        alertDialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });
        alertDialog.show();
    }

    /**
     * The first call shows "0:16" and starts a 16-second countdown locally. Later calls return
     * while a countdown is running; otherwise they ask the activity to send a reminder, and only
     * on success show the reminder box and restart the countdown.
     */
    private void remindPayment(){
        if (mIsFirstTimeRemind) {
            // first time show count down directly
            mOverlayTvRemind.setText(getTextForMillis(16000L));
            mIsFirstTimeRemind = false;
            startRemindCountDown(16000L);
            mOverlayllRemind.setVisibility(View.VISIBLE);
            mOverlayIvHand.setVisibility(View.GONE);
        } else {
            if (mCountDownTimer != null) {
                return;
            }
            mContext.paymentReminderTask(trip.id, new MainActivity.PaymentReminderCallback() {
                @Override
                public void onSuccess() {
                    // View changes must run on the UI thread, so the success handling is posted
                    // there.
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOverlayllRemind.setVisibility(View.VISIBLE);
                            mOverlayIvHand.setVisibility(View.GONE);
                            startRemindCountDown(16000L);
                        }
                    });
                }
            });
        }
    }

    /**
     * Turns remaining milliseconds into m:ss text: 16000 gives "0:16" and 5000 gives "0:05" after
     * zero-padding; 60 minutes or more, such as 3600000, returns an empty string.
     */
    private String getTextForMillis(long millis){
        long seconds = millis / 1000;
        long minutes = 0;

        if (seconds >= 60) {
            minutes = seconds / 60;
        }

        if (minutes >= 60) {
            return "";
        }

        String secondString = String.valueOf(seconds);

        if (seconds < 10) {
            secondString = "0".concat(secondString);
        }

        String time = String.valueOf(minutes).concat(":").concat(secondString);
        return time;
    }
}
