/*
 * Shows the in-progress trip: pickup and drop-off text, a payment badge, passenger message,
 * platform fee, a COVID flag, and buttons to cancel, release, call, navigate or finish. The trip
 * comes from the constructor or, after recreation, from JSON saved under "savedData". A Timer
 * checks once per second until the fragment is visible and the host's map is ready, then on the UI
 * thread draws markers, requests the route and cancels itself. onDestroyView clears the route and
 * markers and cancels the timer. Actions go to the host activity or to replacement fragments that
 * receive the same trip.
 */
package hk.syratro.hktaxidriver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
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

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.TakenTrip;

import java.util.Timer;
import java.util.TimerTask;

public class GoingFragment extends BaseFragment {
    private TextView mPickUpTextView;
    private TextView mDropOffTextView;
    private TakenTrip trip;

    /**
     * Used both to restore the trip and to save it in onSaveInstanceState; replaced with a new
     * instance in onCreateView.
     */
    Gson gson = new Gson();

    private LinearLayout mLLApp,mLLCovid,mLLExtra;
    private TextView mTvTips,mTvNavigate;
    private ImageView mIvCovidTick;


    private Timer mapReadyTimer;
    /**
     * Used as both the first delay and the repeat period of the map check, in milliseconds.
     */
    private final int MAP_CHECK_INTERVAL = 1000;

    public GoingFragment() {
        super();
    }

    public GoingFragment(TakenTrip t) {
        super();
        this.trip = t;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the trip from the JSON written in onSaveInstanceState; onCreateView reads
            // the same key again.
            trip = gson.fromJson(savedInstanceState.getString("savedData"), TakenTrip.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_going_2, container, false);
        gson = new Gson();
        if (savedInstanceState != null) {
            String savedJsonString = savedInstanceState.getString("savedData");
            // The TypeToken yields the same TakenTrip type as the class literal used in onCreate.
            trip = gson.fromJson(savedJsonString, new TypeToken<TakenTrip>(){}.getType());
        }

        /* Show Markers on Google Map when its ready */
        mapReadyTimer = new Timer();
        // Repeating check: the task runs every MAP_CHECK_INTERVAL ms after the view is created.
        mapReadyTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timer thread only posts this check, so the visibility flag and map
                        // state are read on the UI thread.
                        if (isFragmentVisible && mContext.isMapReady() == true) {
                            mContext.clearMap();
                            mContext.clearRoute();
                            mContext.drawFromToMarkers(trip);
                            mContext.getTripGoogleRouteTask(trip.id);
                            mContext.showCurrentLocation();
                            // Stopping the timer after the first successful draw means markers and
                            // the route request happen once per view.
                            mapReadyTimer.cancel();
                        }
                    }
                });
            }
        }, MAP_CHECK_INTERVAL, MAP_CHECK_INTERVAL);

        // show locations
        mPickUpTextView = (TextView) view.findViewById(R.id.pick_up_fragment_going);
        mDropOffTextView = (TextView) view.findViewById(R.id.drop_off_fragment_going);
        // Formatting with %s prints a null location as the text "null" rather than failing.
        mPickUpTextView.setText(String.format("%s", trip.pickUpLocationZh));
        mDropOffTextView.setText(String.format("%s", trip.dropOffLocationZh));

        mLLApp = view.findViewById(R.id.fragment_going_ll_app);
        mLLCovid = view.findViewById(R.id.fragment_going_ll_covid);
        mLLExtra = view.findViewById(R.id.fragment_going_ll_extra);
        mTvTips = view.findViewById(R.id.fragment_going_extra_tips);
        mIvCovidTick = view.findViewById(R.id.fragment_going_iv_covid_tick);
        mTvNavigate = view.findViewById(R.id.navigate_fragment_going);
        mLLCovid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Not cancelable, so only the confirm button closes the dialog.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                        .setTitle(R.string.covid_title)
                        .setMessage(R.string.covid_description)
                        .setPositiveButton(R.string.confirm,null)
                        .setCancelable(false);
                builder.create().show();

            }
        });
        mTvNavigate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(mContext)
                        .setTitle("你希望導航至旅程目的地嗎?")
                        .setMessage("開始導航")
                        .setIcon(android.R.drawable.ic_dialog_map)
                        .setPositiveButton("到載客點", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Takes the pickup point from the host's stored data rather than
                                // from trip, and passes longitude, then latitude, then tunnel
                                // order.
                                Utility.navigateByGoogleWaze(mContext, mContext.getData().pickUpLocation.latlng.longitude, mContext.getData().pickUpLocation.latlng.latitude, mContext.getData().pickUpLocation.tunnelOrder);
                            }
                        })
                        .setNeutralButton("取消", null)
                        .setNegativeButton("到目的地", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utility.navigateByGoogleWaze(mContext, mContext.getData().dropOffLocation.latlng.longitude, mContext.getData().dropOffLocation.latlng.latitude, mContext.getData().dropOffLocation.tunnelOrder);
                            }
                        })
                        .show();
            }
        });
        LinearLayout llTripTotal = view.findViewById(R.id.fragment_going_ll_payment);
        TextView tvTripTotal = view.findViewById(R.id.fragment_going_tv_payment);
        ImageView ivTripTotal = view.findViewById(R.id.fragment_going_iv_payment);
        // Badge checks run in order: app booking, card e-payment, Octopus, O! ePay, then cash; for
        // example a trip with appId 3 and an Octopus card shows the app badge.
        if (this.trip.appId > 0) {
            llTripTotal.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.et_gradient_dark_green, null));
            tvTripTotal.setText("旅客單");
            ivTripTotal.setVisibility(View.GONE);
            tvTripTotal.setTextColor(mContext.getResources().getColor(R.color.et_white));
        } else if (PaymentMethod.isEPayment(this.trip.paidCardId)) {
            llTripTotal.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_blue, null));
            tvTripTotal.setText("信用卡");
            ivTripTotal.setVisibility(View.GONE);
            tvTripTotal.setTextColor(mContext.getResources().getColor(R.color.et_white));
        } else if (PaymentMethod.isOctopus(this.trip.paidCardId)) {
            // Octopus and O! ePay are the only branches that set an image, and they leave it
            // visible.
            ivTripTotal.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.octopus_card, null));
            llTripTotal.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_yellow, null));
            tvTripTotal.setText("八達通");
            tvTripTotal.setVisibility(View.VISIBLE);
            tvTripTotal.setTextColor(mContext.getResources().getColor(R.color.et_black_lv1));
        } else if (this.trip.payByOePay){
            ivTripTotal.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.oepay, null));
            llTripTotal.setBackgroundColor(ResourcesCompat.getColor(mContext.getResources(), R.color.dark_yellow, null));
            tvTripTotal.setText("O! ePay");
            tvTripTotal.setTextColor(mContext.getResources().getColor(R.color.et_black_lv1));
        } else {
            llTripTotal.setBackground(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.shape_grey_solid_rectangle, null));
            tvTripTotal.setText("現金");
            ivTripTotal.setVisibility(View.GONE);
            tvTripTotal.setTextColor(mContext.getResources().getColor(R.color.et_white));
        }

        // The option row is shown only for a message with non-blank text; otherwise it keeps its
        // layout default.
        if (trip.passengerMessage != null && trip.passengerMessage.trim().length() > 0) {
            LinearLayout llOption = view.findViewById(R.id.fragment_going_2_ll_option);
            TextView tvOption = view.findViewById(R.id.fragment_going_2_text_view_options);
            llOption.setVisibility(View.VISIBLE);
            String message = trip.passengerMessage != null ? trip.passengerMessage : "";
            tvOption.setText(message);

        }
        // %.0f drops the decimals with rounding, so a fee of 12.4 shows as "$12".
        if (trip.platformFee != 0){
            mTvTips.setText(String.format("$%.0f",trip.platformFee));
        }else {
            mTvTips.setText("$0");
        }
        // A missing temporary trip type counts as not COVID and shows the red cross.
        if (trip.temporaryTripType != null && trip.temporaryTripType.isCovid19){
            mIvCovidTick.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.tick_green,null));
        }else {
            mIvCovidTick.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.cross_red,null));
        }
        // onClick listeners for trip xxx buttons
        ((TextView) view.findViewById(R.id.cancel_order_fragment_going))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CancelFragment cf = new CancelFragment(trip);
                        mContext.replaceContainerFragment(cf);
                    }
                });

        ((TextView) view.findViewById(R.id.release_order_fragment_going))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReleaseFragment rf = new ReleaseFragment(trip);
                        mContext.replaceContainerFragment(rf);
                    }
                });

        ((TextView) view.findViewById(R.id.button_call_fragment_going))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String passengerPhone = trip.passengerPhone;
                        // A null or blank phone number makes the call button do nothing.
                        if (passengerPhone != null && passengerPhone.trim().length() > 0) {
                            mContext.phoneCall(passengerPhone);
                        }
                    }
                });

        ((Button) view.findViewById(R.id.navigation_fragment_going))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Unlike the dialog, this uses the trip's own drop-off coordinates.
                        Utility.navigateByGoogleWaze(mContext, trip.dropOffLng, trip.dropOffLat, trip.tunnelOrder);
                    }
                });

        // onClick listener for finish trip button
        ((TextView) view.findViewById(R.id.button_finish_fragment_going))
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        complete();
                    }
                });

        // Passes the upper and lower panels to the base class layout handler.
        handleLayoutChange(view.findViewById(R.id.ll_upper_fragment_going),
                view.findViewById(R.id.ll_lower_fragment_going));

        // tell mContext to update what toolbar content to display
        mContext.updateToolbar(5);

        // One Animation instance is started on both panels so they fade in together.
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
        view.findViewById(R.id.ll_upper_fragment_going).startAnimation(animation);
        view.findViewById(R.id.ll_lower_fragment_going).startAnimation(animation);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Route and markers drawn by the timer task are removed when the view goes away.
        mContext.clearRoute();
        mContext.clearFromToMarkers();
        // Cancelling here stops a pending check that would otherwise draw on the map after the
        // view is gone.
        this.mapReadyTimer.cancel();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Always call the superclass so it can save the view hierarchy state
        super.onSaveInstanceState(savedInstanceState);

        // Key must match the one read in onCreate and onCreateView.
        savedInstanceState.putString("savedData", gson.toJson(this.trip));
    }

    /**
     * User tapped "finish" button, try to complete trip.
     */
    public void complete() {
        // Hands the whole trip to the host, which performs the status update.
        mContext.updateTripStatusTask(this.trip);
    }
}
