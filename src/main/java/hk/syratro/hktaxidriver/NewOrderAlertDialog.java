/*
 * Shows a full-width overlay alert for one incoming trip whose JSON arrives in the "data" intent
 * extra, and closes at once when that extra is missing or empty. The JSON is parsed into a Trip.
 * The alert then fills in either the voice panel of an operator call order or the pickup,
 * drop-off, time, points and price of an app order. Three buttons close it: one opens MainActivity
 * with the trip id, one just closes, and one also turns off future alerts through a stored
 * preference. A Timer started at the end of onCreate counts down on the cancel button and closes
 * the alert, and onDestroy cancels it.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.PlayButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

public class NewOrderAlertDialog extends PermissionHelper.PermissionActivity implements Handler.Callback {

    /**
     * The minimum fare uses two decimals, while the platform fee uses the zero-decimal pattern
     * below, so a fee of 12.0 appears as "12".
     */
    private static final String PRICE_FORMATTER = "%.2f";
    private static final String PRICE_TIPS_FORMATTER = "%.0f";

    DateFormat dateFormat;
    DateFormat bookingDateFormat;
    Button btnCheck;
    Button btnCancel;
    Button btnOffline;
    private final static int MSG_REGISTER_USER = 0;

    private final static int RC_SIGN_IN = 123;
    private Gson gson;
    /**
     * Seconds left on the countdown; only the timer thread changes it, stepping from 15 down to 0.
     */
    int counter;
    Timer cancelTimer;
    Handler backgroundHandler;
    Handler uiHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("FCMService", "onCreate");

        // The no-title feature has to be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_new_order);
        // A transparent background and a full-width, content-height window make the activity look
        // like a dialog over whatever is behind it.
        this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        this.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        if (Build.VERSION.SDK_INT >= 26) {
            // An overlay window type is set so the alert can appear while another app is in front;
            // SDK 26 and up take the application-overlay type, older releases the system-alert
            // type.
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else {
            this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }

        String str = getIntent().getStringExtra("data");
        // Returning here skips view setup and the timer, so onDestroy later finds cancelTimer
        // null, which stopTimer checks for.
        if (str == null || str.length() == 0) {
            this.finish();
            return;
        }

        dateFormat = new SimpleDateFormat("HH:mm");
        // Ordinary calls show only hour and minute, while booking orders use the shared DateUtils
        // format; a missing pickup time shows the literal text "null" in both cases.
        bookingDateFormat = DateUtils.DATE_FORMAT_1;

        gson = new Gson();
        Trip trip = gson.fromJson(str, new TypeToken<Trip>() {
        }.getType());
        if (trip.isOperatorCallOrder) {//if it is a call order
            ((LinearLayout) this.findViewById(R.id.part_app_order_1_dialog_new_order)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.part_app_order_2_dialog_new_order)).setVisibility(View.GONE);
            ((LinearLayout) this.findViewById(R.id.part_call_order_dialog_new_order)).setVisibility(View.VISIBLE);
            ((TextView) this.findViewById(R.id.textview_order_text)).setText("收到台姐單");
            ((PlayButton) this.findViewById(R.id.playbutton_order)).setPlayFileName(null, trip.voicePath);
        } else {//if it is a app order
            ((LinearLayout) this.findViewById(R.id.part_app_order_1_dialog_new_order)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.part_app_order_2_dialog_new_order)).setVisibility(View.VISIBLE);
            ((LinearLayout) this.findViewById(R.id.part_call_order_dialog_new_order)).setVisibility(View.GONE);
            ((TextView) this.findViewById(R.id.textview_order_pickup_location)).setText(String.format("%s %s", (trip.pickUpRegionZh != null ? trip.pickUpRegionZh : ""), trip.pickUpPoiZh));
            ((TextView) this.findViewById(R.id.textview_order_dropoff_location)).setText(String.format("%s %s", (trip.dropOffRegionZh != null ? trip.dropOffRegionZh : ""), trip.dropOffPoiZh));
            if (!trip.isBooking) { // ordinary call
                ((TextView) this.findViewById(R.id.textview_order_pickup_time)).setText(
                        trip.pickUpTime != null ? dateFormat.format(trip.pickUpTime) : "null");
            } else {//booking order
                ((TextView) this.findViewById(R.id.textview_order_pickup_time)).setText(
                        trip.pickUpTime != null ? bookingDateFormat.format(trip.pickUpTime) : "null");
            }
            ((TextView) this.findViewById(R.id.textview_pocket_point)).setText(
                    String.format("%s%s分" , (trip.pocket_point > 0 ? "+" : ""),  trip.pocket_point));
            String strMinPrice = "N/A";
            String strPrice = strMinPrice;
            // Worked cases of the price text: priceMin 0 gives "N/A"; 80 with no fee gives "約$
            // 80.00"; 45 with no fee gives an empty string; 45 with fee 10 gives "約$ 45.00 + 10";
            // 0 with fee 20 gives "N/A + 20".
            if (trip.priceMin > 0){
                strPrice = String.format("約$ %s",  String.format(PRICE_FORMATTER, trip.priceMin));
            }
            // low fares without tips show no price
            if (trip.priceMin > 0 && trip.priceMin  < 60 && trip.platformFee == 0){
                strPrice = "";
            }
            if (trip.platformFee > 0){
                strPrice = strPrice + String.format(" + %s" , String.format(PRICE_TIPS_FORMATTER, trip.platformFee));
            }
            ((TextView) this.findViewById(R.id.textview_price_range_without_tips)).setText(strPrice);

        }

        // The trip id is copied into a final string so the click listener below can pass it on
        // after onCreate returns.
        final String id = String.valueOf(trip.id);
        btnCheck = (Button) findViewById(R.id.button_check_dialog_new_order);
        btnCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(NewOrderAlertDialog.this, MainActivity.class);
                // MainActivity receives "new_order" under "data" and the trip id under "tid", and
                // the alert then finishes so it does not stay on top.
                intent.putExtra("data", "new_order");
                intent.putExtra("tid", id);
                NewOrderAlertDialog.this.startActivity(intent);
                NewOrderAlertDialog.this.finish();

            }
        });
        btnCancel = (Button) findViewById(R.id.button_cancel_dialog_new_order);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewOrderAlertDialog.this.finish();
            }
        });
        btnOffline = ((Button) this.findViewById(R.id.button_disable_dialog_new_order));
        btnOffline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The preference is written before finishing, and commit stores it synchronously,
                // so the flag is saved by the time the alert closes.
                disableNewOrderAlert();
                NewOrderAlertDialog.this.finish();
            }
        });

        // The timer starts only after btnCancel is assigned, because every tick writes the
        // countdown into that button.
        startTimer();

        Log.d("FCMService", "end of onCreate");
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before super.onDestroy so no later tick touches the button or
        // calls finish on a destroyed activity.
        stopTimer();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean handleMessage(Message message) {
        return false;
    }


    private void disableNewOrderAlert(){
        SharedPreferences sharedPref = getSharedPreferences("preference", Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean("show_new_order_alert", false).commit();
    }


    /**
     * Visibility is changed inside runOnUiThread, so this method can be called from any thread.
     */
    private void setLoading(final boolean loading) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout)findViewById(R.id.layout_loading)).setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }


    private void startTimer(){
        counter = 15;
        cancelTimer = new Timer();
        // With delay 0 and period 1000 ms, the first tick runs at once and the ticks show 15, 14,
        // and so on down to 1. The sixteenth tick, about 15 seconds in, shows 0 and finishes the
        // activity. The counter then stays at 0, so each further tick calls finish again until
        // onDestroy cancels the timer.
        cancelTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The value is copied before posting because the label is set later on the UI
                // thread, after this tick has already decremented counter.
                int index = counter;
                NewOrderAlertDialog.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnCancel.setText(String.format("%s(%d)", getResources().getString(R.string.cancel), index));
                    }
                });
                if(counter <= 0){
                    NewOrderAlertDialog.this.finish();
                } else {
                    counter -= 1;
                }
            }
        }, 0 , 1000);
    }

    private void stopTimer(){
        // The timer is null when onCreate returned early, before startTimer ran.
        if (cancelTimer != null) {
            cancelTimer.cancel();
        }
    }
}
