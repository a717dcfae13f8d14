/*
 * Shows one taken trip while the driver heads to the pick-up point. It fills the screen from a
 * TakenTrip, copies the trip's pick-up and drop-off into the shared mContext.getData() record, and
 * wires buttons that call, navigate, cancel, release or mark the passenger picked up through
 * methods on mContext. Three java.util.Timer objects run on their own threads and pass their work
 * to mContext.pngRunOnUiThread: one hides the reminder after 5 seconds, one polls until the map is
 * ready and draws the trip, and one requests the trip again every 10 seconds while the fragment is
 * visible. All three are cancelled in onDestroyView. The trip is saved as JSON and read back in
 * onCreate and onCreateView, and public methods such as updateArrive and showStartButton let the
 * host push state changes in.
 */
package hk.syratro.hktaxidriver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.TakenTrip;

import java.util.Timer;
import java.util.TimerTask;

public class PickingFragment extends BaseFragment {

    /**
     * onSaveInstanceState uses this field even when no view was ever created, so the field
     * initializer keeps it non-null from the start.
     */
    Gson gson = new Gson();

    /**
     * Set by the one-argument constructor or restored from saved state, and it must be non-null
     * before onCreateView, which reads it throughout.
     */
    private TakenTrip trip;

    TextView mBtnPickedPassenger;
    TextView mBtnNavigate;
    TextView mBtnRelease;

    private LinearLayout mPickReminder;

    private TextView mPickUpTextView;
    private TextView mDropOffTextView;

    /**
     * Kept as fields so onDestroyView can cancel them, and each Timer owns its own background
     * thread.
     */
    private Timer hintTimer;
    private Timer refreshTimer;
    private Timer mapReadyTimer;

    /**
     * Used as both the first delay and the repeat period, in milliseconds, of the map-ready poll.
     */
    private final int MAP_CHECK_INTERVAL = 1000;

    private LinearLayout mLLApp;
    private LinearLayout mLLCovid;
    private LinearLayout mLLExtra;
    private TextView mTvTips;
    private ImageView mIvCovidTick;

    private boolean isPressedArrivedButton;

    private TextView mTvLatestPassengerMessage;

    /**
     * A non-null driverNearPassengerAt means arrival was already recorded, so the arrived flag
     * starts true for such a trip.
     */
    public PickingFragment(TakenTrip trip) {
        this.trip = trip;
        isPressedArrivedButton = trip.driverNearPassengerAt != null;
    }

    /**
     * The framework re-creates fragments through a public no-argument constructor, and in that
     * case trip comes only from the saved Bundle.
     */
    public PickingFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On re-creation the trip is rebuilt from the JSON that onSaveInstanceState stored under
        // savedData.
        if (savedInstanceState != null) {
            trip = gson.fromJson(savedInstanceState.getString("savedData"), TakenTrip.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_picking_2, container, false);

        gson = new Gson();

        // Restores the trip again and also recomputes the arrived flag, which onCreate does not
        // do.
        if(savedInstanceState != null) {
            String data = savedInstanceState.getString("savedData");
            trip = gson.fromJson(data, new TypeToken<TakenTrip>(){}.getType());
            isPressedArrivedButton = trip.driverNearPassengerAt != null;
        }

        // The navigate dialog reads these shared locations later. Pick-up gets an empty tunnel
        // order, while drop-off carries trip.tunnelOrder.
        mContext.getData().pickUpLocation = new DataObject.TripLocation(trip.pickUpPoiZh, "",new LatLng(trip.pickUpLat,trip.pickUpLng), "");
        mContext.getData().dropOffLocation = new DataObject.TripLocation(trip.dropOffPoiZh, "",new LatLng(trip.dropOffLat,trip.dropOffLng), trip.tunnelOrder);

        TextView notifyCallPassenger = (TextView) view.findViewById(R.id.tv_notify_driver_call_passenger);
        notifyCallPassenger.setText(Html.fromHtml(getResources().getString(R.string.notify_driver_call_passenger)));

        TextView callButton = (TextView) view.findViewById(R.id.button_call_fragment_waiting);
        callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = trip.passengerPhone;
                // Dials only a non-blank number. Null, empty, or spaces-only input such as "  "
                // does nothing.
                if (phone != null && phone.trim().length() > 0) {
                    mContext.phoneCall(phone);
                }
            }
        });


        mPickUpTextView = (TextView) view.findViewById(R.id.pick_up_fragment_picking);
        mDropOffTextView = (TextView) view.findViewById(R.id.drop_off_fragment_picking);

        // Formatting with %s turns a null location into the text "null" instead of throwing.
        mPickUpTextView.setText(String.format("%s", trip.pickUpLocationZh));
        mDropOffTextView.setText(String.format("%s", trip.dropOffLocationZh));

        mLLApp = (LinearLayout) view.findViewById(R.id.fragment_picking_ll_app);
        mLLCovid = (LinearLayout) view.findViewById(R.id.fragment_picking_ll_covid);
        mLLExtra = (LinearLayout) view.findViewById(R.id.fragment_picking_ll_extra);
        mTvTips = (TextView) view.findViewById(R.id.fragment_picking_extra_tips);
        mIvCovidTick = (ImageView) view.findViewById(R.id.fragment_picking_iv_covid_tick);

        LinearLayout mLLPayment = (LinearLayout) view.findViewById(R.id.fragment_picking_ll_payment);
        TextView mTvPayment = (TextView) view.findViewById(R.id.fragment_picking_tv_payment);
        ImageView mIvPayment = (ImageView) view.findViewById(R.id.fragment_picking_iv_payment);

        // The branches are tried in order and the first match wins. A trip with appId > 0 shows
        // the app label even if paidCardId is also an e-payment card, and only a trip matching
        // none of the four checks is shown as cash.
        if (trip.appId > 0) {
            mLLPayment.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.et_gradient_dark_green, null));  // 設置外框顏色 (背景色)
            mTvPayment.setText("旅客單");    // 設定文字

            mIvPayment.setVisibility(View.GONE);

            mTvPayment.setTextColor(mContext.getResources().getColor(R.color.et_white)); // 設定文字顏色

        } else if (PaymentMethod.isEPayment(trip.paidCardId)) {
            mLLPayment.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_blue, null));    // 設置外框顏色 (背景色)
            mTvPayment.setText("信用卡");    // 設定文字

            mIvPayment.setVisibility(View.GONE);

            mTvPayment.setTextColor(mContext.getResources().getColor(R.color.et_white)); // 設定文字顏色

        } else if (PaymentMethod.isOctopus(trip.paidCardId)) {
            mIvPayment.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.octopus_card, null));
            mLLPayment.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_yellow, null));  // 設置外框顏色 (背景色)
            mTvPayment.setText("八達通");    // 設定文字
            mTvPayment.setVisibility(View.VISIBLE);
            mTvPayment.setTextColor(mContext.getResources().getColor(R.color.et_black_lv1)); // 設定文字顏色
        } else if (trip.payByOePay) {
            mIvPayment.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.oepay, null));
            mLLPayment.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_yellow, null));  // 設置外框顏色 (背景色)
            mTvPayment.setText("O! ePay");    // 設定文字
            mTvPayment.setTextColor(mContext.getResources().getColor(R.color.et_black_lv1)); // 設定文字顏色
        } else {
            mLLPayment.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.shape_grey_solid_rectangle, null));
            mTvPayment.setText("現金");    // 設定文字
            mIvPayment.setVisibility(View.GONE);
            mTvPayment.setTextColor(mContext.getResources().getColor(R.color.et_white)); // 設定文字顏色
        }

        // The dialog has one confirm button and setCancelable(false) blocks back and outside taps,
        // so the driver must press confirm to close it.
        mLLCovid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                        .setTitle(R.string.covid_title)
                        .setMessage(R.string.covid_description)
                        .setPositiveButton(R.string.confirm, null)
                        .setCancelable(false)
                        .create().show();
            }
        });

        // The %.0f format rounds to a whole dollar: 12.5 becomes "$13" and 12.4 becomes "$12".
        // Zero takes the literal branch.
        if (trip.platformFee != 0) {
            mTvTips.setText(String.format("$%.0f", trip.platformFee));
        } else {
            mTvTips.setText("$0");
        }

        // A null temporaryTripType shows the red cross, the same as a trip whose isCovid19 is
        // false.
        if (trip.temporaryTripType != null && trip.temporaryTripType.isCovid19) {
            mIvCovidTick.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.tick_green, null));
        } else {
            mIvCovidTick.setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.cross_red, null));
        }

        final View llUpper, llLower;

        llUpper = view.findViewById(R.id.ll_upper_fragment_waiting);
        llLower = view.findViewById(R.id.ll_lower_fragment_waiting);

        handleLayoutChange(llUpper, llLower);

        TextView cancelButton = (TextView) view.findViewById(R.id.cancel_order_fragment_waiting);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands this same trip object to the cancel screen, which replaces this fragment
                // in the container.
                mContext.replaceContainerFragment(new CancelFragment(trip));
            }
        });

        Button navigationButton = (Button) view.findViewById(R.id.navigation_fragment_waiting);
        navigationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes straight to the drop-off using the trip's own fields, with no prompt.
                // Longitude is passed before latitude.
                Utility.navigateByGoogleWaze(mContext, trip.dropOffLng, trip.dropOffLat, trip.tunnelOrder);
            }
        });

        mBtnNavigate = (TextView) view.findViewById(R.id.navigate_fragment_waiting);
        mBtnNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The coordinates are read from mContext.getData() at tap time, so they reflect the
            // locations set above or any later change to that shared record. Positive goes to
            // pick-up, negative to drop-off, and neutral just closes.
            new AlertDialog.Builder(mContext)
                    .setTitle("你希望導航至旅程目的地嗎?")
                    .setMessage("開始導航")
                    .setIcon(android.R.drawable.ic_dialog_map)
                    .setPositiveButton("到載客點", new DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface di, int ii) {
                            Utility.navigateByGoogleWaze(mContext
                                    , mContext.getData().pickUpLocation.latlng.longitude
                                    , mContext.getData().pickUpLocation.latlng.latitude
                                    , mContext.getData().pickUpLocation.tunnelOrder);
                        }
                    })
                    .setNeutralButton("取消", null)
                    .setNegativeButton("到目的地", new DialogInterface.OnClickListener()  {
                        public void onClick(DialogInterface di, int ii) {
                            Utility.navigateByGoogleWaze(mContext
                                    , mContext.getData().dropOffLocation.latlng.longitude
                                    , mContext.getData().dropOffLocation.latlng.latitude
                                    , mContext.getData().dropOffLocation.tunnelOrder);
                        }
                    })
                    .show();
            }
        });

        mPickReminder = (LinearLayout) view.findViewById(R.id.pick_reminder);

        if (trip.status > 3) {
            updateDisablePickButton();
        }

        // 5秒後隱藏提示
        hintTimer = new Timer();
        // Runs once, 5000 ms after the view is built. The hide is posted to
        // mContext.pngRunOnUiThread because Timer tasks run on the timer's own thread.
        hintTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mPickReminder.getVisibility() == View.VISIBLE) {
                            mPickReminder.setVisibility(View.GONE);
                        }
                    }
                });
            }
        }, 5000);

        mapReadyTimer = new Timer();
        // Tried every MAP_CHECK_INTERVAL; the cancel inside runs only once the map is ready and
        // the fragment visible, so the checks repeat until the map can be drawn.
        mapReadyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Order matters here: the old map content and route are cleared before the
                    // trip's markers are drawn, the route is requested and the current location is
                    // shown.
                    if (isFragmentVisible && mContext.isMapReady()) {
                        mContext.clearMap();
                        mContext.clearRoute();
                        mContext.drawFromToMarkers(trip);
                        mContext.getTripGoogleRouteTask(trip.id);
                        mContext.showCurrentLocation();
                        // Cancelling from inside the task stops any further polls. onDestroyView
                        // cancels this timer again, and Timer.cancel has no effect on a timer that
                        // is already cancelled.
                        mapReadyTimer.cancel();
                    }
                }
            });}
        }, MAP_CHECK_INTERVAL, MAP_CHECK_INTERVAL);

        mBtnPickedPassenger = (TextView) view.findViewById(R.id.button_picked_passenger_fragment_waiting);
        mBtnPickedPassenger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { pickedPassenger(); }
        });

        mBtnRelease = (TextView) view.findViewById(R.id.release_order_fragment_waiting);
        mBtnRelease.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { mContext.replaceContainerFragment(new ReleaseFragment(trip)); }
        });

        refreshTimer = new Timer();
        // Polls every 10 seconds, starting 10 seconds in. Ticks while the fragment is hidden do
        // nothing, but the timer keeps running until onDestroyView.
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isFragmentVisible) {
                        mContext.getDriverTripTask(trip.id, true);
                    }
                }});
            }
        }, 10 * 1000, 10 * 1000);

        Animation fadeInAnimation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        // Both sections start the same Animation instance, so they fade in together.
        view.findViewById(R.id.ll_upper_fragment_waiting).startAnimation(fadeInAnimation);
        view.findViewById(R.id.ll_lower_fragment_waiting).startAnimation(fadeInAnimation);

        mContext.updateToolbar(4);
        return view;
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mContext.clearMap();
        mContext.clearRoute();
        mContext.clearFromToMarkers();

        // Stopping the timers here ends their threads, so no later task posts work that reads
        // views or map state of this destroyed layout.
        hintTimer.cancel();
        refreshTimer.cancel();
        mapReadyTimer.cancel();
        mContext.setToolBarButtonVisible(-1, View.VISIBLE);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Writes the trip under the key onCreate and onCreateView read back, also when the view
        // was never made.
        String json = gson.toJson(trip);
        outState.putString("savedData", json);
    }

    /**
     * Needs a created view, since mBtnNavigate is only assigned in onCreateView.
     */
    private void updateButtonUI() {
        mBtnNavigate.setVisibility(View.VISIBLE);

        mContext.setToolBarButtonVisible(-1, View.VISIBLE);
    }

    private void updateDisablePickButton() {
    }

    /**
     * The status change itself happens in mContext.updateTripStatusTask, which receives the whole
     * trip.
     */
    private void pickedPassenger() {
        mContext.updateTripStatusTask(trip);
    }

    /**
     * Reports arrival, then redraws the map with the same steps as the map-ready poll, also
     * clearing the from-to markers first.
     */
    private void arrive() {
        mContext.driverArriveTask(trip);

        mContext.clearMap();
        mContext.clearRoute();
        mContext.clearFromToMarkers();

        mContext.drawFromToMarkers(trip);
        mContext.getTripGoogleRouteTask(trip.id);
        mContext.showCurrentLocation();
    }

    /**
     * Lets the host mark the driver as arrived and reveal the navigate button and the toolbar
     * button.
     */
    public void showStartButton() {
        isPressedArrivedButton = true;
        updateButtonUI();
    }

    public void disablePickButton() {
        updateDisablePickButton();
    }

    /**
     * Returns without action once trip.status is above 3 (status 4, for example). Statuses up to 3
     * go on to arrive().
     */
    public void updateArrive() {
        if (trip.status > 3) return;
        arrive();
    }

    /**
     * mTvLatestPassengerMessage is never assigned in this class, so this call does nothing
     * until it is set.
     */
    public void newMessage(String content) {
        if (mTvLatestPassengerMessage != null) {
            mTvLatestPassengerMessage.setText(content);
        }
    }
}
