/*
 * Shows the driver's list of open taxi orders and a detail panel for one chosen order, from which
 * the driver can take it. The list adapter reads mContext.getData().mAllOrderList, and list clicks
 * or showOrderDetailByID pass a Trip to showOrderDetail. showOrderDetail stores that Trip in
 * currentTrip, fills either the operator-call panel or the app-order panel, and wires the confirm
 * button that ends in mContext.takeOrderTask. Four Timers started in onCreateView refresh orders,
 * the order-taking distance, the reward countdown and rotating banner ads while the fragment is
 * visible. All four timers are cancelled in onDestroyView.
 */
package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.wellenor.utility.Utility;

import hk.syratro.hktaxidriver.model.Ad;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.util.Validation;
import hk.syratro.hktaxidriver.view.OrderListAdapter;
import hk.syratro.hktaxidriver.view.OrderOptionView;
import hk.syratro.hktaxidriver.view.PlayButton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainOnlineFragment extends BaseFragment {

    private static final String TAG = "MainOnlineFragment";
    /**
     * Formats pickup times for instant orders and operator-call orders as hour and minute only,
     * for example "14:05"; booking orders use bookingDateFormat instead.
     */
    DateFormat dateFormat = new SimpleDateFormat("HH:mm");
    DateFormat bookingDateFormat = DateUtils.DATE_FORMAT_1;
    /**
     * Formats the base fare with two decimals, so 85.5 becomes "85.50".
     */
    private static final String PRICE_FORMATTER = "%.2f";
    /**
     * Formats tips and the app surcharge with no decimals, so 20.0 becomes "20".
     */
    private static final String PRICE_TIPS_FORMATTER = "%.0f";
    /**
     * The order shown in the detail panel. It is set by showOrderDetail and then read by
     * processRewardLayout, updatePocketPoint, the agent dialog and updateTips.
     */
    private Trip currentTrip;
    private RadioGroup minutesPickup;
    private RelativeLayout layoutOtherMinutes;
    private EditText minutesCustom;
    private TextView tvPickUpLocation;
    private TextView tvDropOffLocation;
    private OrderOptionView layoutOrderOption;

    private TextView tvPriceRange;
    private TextView tvPickupTime;

    private TextView tvOpCallMessage;
    private TextView tvOpPhone;
    private TextView tvOpTip;
    private TextView tvOpCallPickUpTime;
    private TextView tvOpCallStaffName;

    private TextView tvOrderHint;

    private Button btnConfirm;
    private Button btnCancel;

    private ScrollView layoutOrderDetail;
    private LinearLayout layoutOrderDetailApp;
    private LinearLayout layoutOrderDetailOp;

    private ListView listViewAllOrders;
    private OrderListAdapter allOrderListAdapter;

    private LinearLayout llGrabOrderReward;
    private TextView tvGrabOrderRewardCounter;
    private TextView tvGrabOrderRewardMessage;
    private TextView tvPickUpDistance;
    private TextView tvDropOffDistance;
    private TextView showDetailID;
    private TextView showDetailPrice;

    private Button btnInstantOrder; //即時單
    private Button btnBookingOrder; //預約單
    private LinearLayout layoutBookingNumber; //備註文字
    private TextView tvBookingNumber;//備註
    private CardView cardViewPocketPoint;
    private TextView textviewPocketPoint;

    private LinearLayout linearlayout_passenger;
    private TextView textview_passenger_name;
    private TextView textView_passenger_phone;
    private TextView textview_passenger_name_title;
    private TextView textView_passenger_phone_title;

    private LinearLayout linearlayout_agent;
    private Button button_agent_take;

    private TextView tvPocketPoint;
    private TextView tvTitlePriceRange;

    private LinearLayout linearlayout_passenger_message;
    private TextView textview_passenger_message_title;
    private TextView textView_passenger_message;

    // Banner ad
    private LinearLayout layoutBannerAds;
    private Button btnCloserBannerAds;
    private WebView wvBannerAds;

    //錄音控制bar
    private PlayButton btnPlay;

    /**
     * 背景自動更新Order
     */
    private Timer refreshTimer;

    /**
     * 自動偵測是否需要向server取得司機離接單地距離
     */
    private Timer checkOrderTakingDistanceTimer;


    /**
     * 計算接單優惠
     */
    private Timer grabOrderRewardTimer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // All widget lookups below must come before the timers and listeners that use them,
        // because those callbacks touch these fields directly.
        View view = inflater.inflate(R.layout.fragment_main_online, container, false);

        showDetailID = view.findViewById(R.id.show_detail_id_fragment_online);
        showDetailPrice = view.findViewById(R.id.show_detail_price_fragment_online);
        cardViewPocketPoint = view.findViewById(R.id.card_view_pocket_point);
        textviewPocketPoint = view.findViewById(R.id.fragment_main_online_points);

        //訂單列表
        allOrderListAdapter = new OrderListAdapter(mContext, mContext.getData().mAllOrderList);
        listViewAllOrders = (ListView) view.findViewById(R.id.listview_all_orders);
        listViewAllOrders.setAdapter(allOrderListAdapter);
        listViewAllOrders.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
                // Reads the item through the adapter, so the Trip matches whatever filter the
                // adapter is showing and not just the raw list position.
                Trip order = (Trip) listViewAllOrders.getAdapter().getItem(position);
                showOrderDetail(order);

            }
        });
        btnInstantOrder = view.findViewById(R.id.button_instant_order); //即時單
        // Marks the instant tab as selected by giving it the lighter background and dark red text,
        // and gives the booking tab the solid red style. The list filtering itself is done
        // elsewhere through filterOrder.
        btnInstantOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listViewAllOrders.setVisibility(View.VISIBLE);
                btnBookingOrder.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_gradient_red_round_solid_rectangle, null));
                btnBookingOrder.setTextColor(getResources().getColor(R.color.et_white));
                btnInstantOrder.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_gradient_lightened_red_round_solid_rectangle, null));
                btnInstantOrder.setTextColor(getResources().getColor(R.color.et_gradient_dark_red));
                setBookingNumber();
            }
        });

        btnBookingOrder = view.findViewById(R.id.button_booking_order);  //預約單
        // Mirror of the instant tab handler with the two buttons' styles swapped.
        btnBookingOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listViewAllOrders.setVisibility(View.VISIBLE);
                btnInstantOrder.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_gradient_red_round_solid_rectangle, null));
                btnInstantOrder.setTextColor(getResources().getColor(R.color.et_white));
                btnBookingOrder.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.shape_gradient_lightened_red_round_solid_rectangle, null));
                btnBookingOrder.setTextColor(getResources().getColor(R.color.et_gradient_dark_red));
                setBookingNumber();
            }
        });

        layoutBookingNumber = (LinearLayout)view.findViewById(R.id.layout_booking_order_number); //備註文字
        tvBookingNumber = view.findViewById(R.id.textview_booking_order_number); //備註

        setBookingNumber();

        layoutOrderDetail = (ScrollView) view.findViewById(R.id.ll_details_fragment_online);
        layoutOrderDetail.setVisibility(View.GONE);

        layoutOrderDetailApp = (LinearLayout) view.findViewById(R.id.ll_app_call_details_fragment_online);
        layoutOrderDetailApp.setVisibility(View.GONE);
        layoutOrderDetailOp = (LinearLayout) view.findViewById(R.id.ll_op_call_details_fragment_online);
        layoutOrderDetailOp.setVisibility(View.GONE);

        layoutOrderOption = view.findViewById(R.id.ll_order_option_fragment_online);

        tvPickUpLocation = view.findViewById(R.id.textview_order_pickup_location);
        tvDropOffLocation = view.findViewById(R.id.textview_order_dropoff_location);
        tvPriceRange = view.findViewById(R.id.textview_price_range_without_tips);
        tvPickupTime = view.findViewById(R.id.textview_order_pickup_time);
        tvPocketPoint = view.findViewById(R.id.textview_pocket_point);
        tvTitlePriceRange = view.findViewById(R.id.textview_title_price_range);

        btnConfirm = view.findViewById(R.id.button_confirm_fragment_online);
        btnCancel = view.findViewById(R.id.button_cancel_fragment_online);

        tvOpCallMessage = view.findViewById(R.id.textview_order_text);
        tvOpCallPickUpTime = view.findViewById(R.id.textview_order_created_time);
        tvOpCallStaffName = view.findViewById(R.id.textview_operator_name);
        tvOpPhone = view.findViewById(R.id.textview_tip);
        tvOpTip = view.findViewById(R.id.textview_tel);

        tvOrderHint = view.findViewById(R.id.order_list_hint);

        //linearlayout
        linearlayout_passenger = (LinearLayout) view.findViewById(R.id.linearlayout_passenger);
        textview_passenger_name = (TextView) view.findViewById(R.id.textview_passenger_name);
        textView_passenger_phone = (TextView) view.findViewById(R.id.textview_passenger_phone);
        textview_passenger_name_title = (TextView) view.findViewById(R.id.textview_passenger_name_title);
        textView_passenger_phone_title = (TextView) view.findViewById(R.id.textview_passenger_phone_title);

        linearlayout_agent = view.findViewById(R.id.linearlayout_agent);
        button_agent_take = view.findViewById(R.id.button_agent_take);
        // Opens a dialog where an agent enters a plate and phone number for the order in
        // currentTrip, then sends them with mContext.sendAgentData.
        button_agent_take.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MaterialAlertDialogBuilder builder =
                        new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
                View customLayout = getLayoutInflater().inflate(R.layout.agent_details_alert_dialog, null);
                final EditText edit_text_plate = (EditText) customLayout.findViewById(R.id.edit_text_plate);
                final EditText edit_text_phone = (EditText) customLayout.findViewById(R.id.edit_text_phone);
                builder.setView(customLayout);
                builder.setTitle(mContext.getResources().getString(R.string.agent_details))
                        .setPositiveButton(R.string.confirm, null)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Toast.makeText(mContext, "取消", Toast.LENGTH_SHORT).show();
                                dialogInterface.cancel();
                            }
                        });
                final AlertDialog dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialogInterface) {

                        // getButton only returns the button after the dialog is shown, which is
                        // why this wiring happens inside onShow.
                        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        button.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The phone must match exactly eight digits. When it doesn't, the
                                // method returns and the dialog stays open so the driver can
                                // correct it.
                                if(!Validation.isValid(edit_text_phone, "\\d{8}", "8位數字", true)){
                                    return;
                                }
                                mContext.sendAgentData(currentTrip.id, edit_text_plate.getText().toString(), edit_text_phone.getText().toString());
                                dialog.dismiss();
                            }
                        });
                    }
                });
                dialog.show(); }
        });

        //播放 playbutton
        btnPlay = view.findViewById(R.id.playbutton_order);

        //接單優惠
        llGrabOrderReward = view.findViewById(R.id.layout_grab_order_reward);
        tvGrabOrderRewardMessage = view.findViewById(R.id.textview_grab_order_reward_message);
        tvGrabOrderRewardCounter = view.findViewById(R.id.textview_grab_order_reward_counter);

        // Timer tasks run on the timer's own thread, so each task hands its work to
        // mContext.pngRunOnUiThread. Work is skipped while the fragment is not visible. This one
        // re-fetches orders every 15 s, starting 15 s after the view is created.
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFragmentVisible) {
                            mContext.getOrdersTask();//即時單及預約單
                        }
                    }
                });
            }
        }, 15000, 15 * 1000);

        // Every 15 s, re-fetches the driver's order-taking distance only when it has never been
        // fetched or the last fetch is over an hour old (60 * 60 * 1000 ms). For example, a fetch
        // 70 minutes ago triggers a new one, and one 30 minutes ago does not.
        checkOrderTakingDistanceTimer = new Timer();
        checkOrderTakingDistanceTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(isFragmentVisible) {
                            Date queryTime = new Date();
                            Date lastTime = mContext.getData().lastGetOrderTakingDistance;
                            if ((lastTime == null) || (queryTime.getTime() - lastTime.getTime() > 60 * 60 * 1000)) {
                                mContext.getOrderTakingDistanceTask();
                            }
                        }
                    }
                });
            }
        }, 15000, 15 * 1000);

        // 接單優惠倒數
        grabOrderRewardTimer = new Timer();
        // Ticks every second. It first redraws the list rows, then, only while both the detail
        // panel and its app-order section are on screen, recounts the grab-order reward and the
        // pocket points for currentTrip.
        grabOrderRewardTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFragmentVisible) {
                            return;
                        }
                        if(allOrderListAdapter != null) {
                            allOrderListAdapter.notifyDataSetChanged();
                        }
                        if(layoutOrderDetail == null ||
                                layoutOrderDetailApp == null ||
                                layoutOrderDetail.getVisibility() != View.VISIBLE ||
                                layoutOrderDetailApp.getVisibility() != View.VISIBLE) {
                            return;
                        }
                        processRewardLayout();
                        updatePocketPoint();
                    }
                });
            }
        }, 1000, 1000);

        /**
         *  選擇達到時間
         */
        minutesPickup = (RadioGroup) view.findViewById(R.id.radiogroup_minutes_fragment_online);
        layoutOtherMinutes = view.findViewById(R.id.layout_other_minutes_fragment_online);
        minutesCustom = view.findViewById(R.id.edittext_minutes_fragment_online);
        // The custom-minutes field is shown only when the "other" radio button is checked, and
        // hidden for any other choice.
        minutesPickup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                layoutOtherMinutes.setVisibility(i == R.id.radiobutton_other_minutes_fragment_online ? View.VISIBLE : View.GONE);
            }
        });

        /**
         * Banner Ads
         */
        bannerAds = new ArrayList<>();
        layoutBannerAds = view.findViewById(R.id.ads_banner_fragment_main_online);
        btnCloserBannerAds = view.findViewById(R.id.ads_banner_close_fragment_main_online);

        wvBannerAds = view.findViewById(R.id.ads_banner_webview_fragment_main_online);
        btnCloserBannerAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutBannerAds.setVisibility(View.GONE);
            }
        });
        // Rotates the banner ad every 10 s, starting after 1 s. cnt starts at 1 because
        // addBannerAd already shows the ad at index 0. With three ads the indices go 1, 2, 0, 1
        // and so on. When there are no ads or the banner is hidden, cnt is reset to 0.
        bannerAdsTimer = new Timer();
        bannerAdsTimer.scheduleAtFixedRate(new TimerTask() {
            int cnt = 1;
            @Override
            public void run() {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(!isFragmentVisible) {
                            return;
                        }
                        if(bannerAds.size() > 0 && layoutBannerAds.getVisibility() == View.VISIBLE) {
                            // now is final so the touch listener opens the redirect of the ad that
                            // was loaded on this tick, even after cnt moves on.
                            final int now = cnt % bannerAds.size();
                            wvBannerAds.loadUrl(bannerAds.get(now).url);
                            wvBannerAds.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View view, MotionEvent motionEvent) {
                                    final int action = motionEvent.getAction();
                                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAds.get(now).redirectTo));
                                        startActivity(browse);
                                    }
                                    return true;
                                }
                            });
                            cnt += 1;
                        } else {
                            cnt = 0;
                        }
                    }
                });
            }
        }, 1000, 10 * 1000);

        setOrderHint();

        // 2 is the toolbar mode this fragment passes to mContext, and updateNOnGoing passes the
        // same value again.
        mContext.updateToolbar(2);

        // Agent model options are loaded only once; later view creations skip the request when
        // they are already present.
        if(mContext.getData().modelOptions == null) {
            mContext.getAgentModelWorker();
        }

        return view;
    }

    /**
     * Makes the order list visible and recomputes the empty-list hint. The needAllFilter argument
     * is not read.
     */
    public void setOrderList(boolean needAllFilter) {
        listViewAllOrders.setVisibility(View.VISIBLE);
        setOrderHint();
    }

    /**
     * Shows the "no orders" hint only when the data is present, the list view is visible and the
     * order list is empty. In every other case the hint stays hidden.
     */
    public void setOrderHint() {
        tvOrderHint.setVisibility(View.GONE);
        if(mContext.getData() == null || mContext.getData().mAllOrderList == null ||
                listViewAllOrders.getVisibility() != View.VISIBLE) {
            return;
        }

        tvOrderHint.setVisibility(mContext.getData().mAllOrderList.size() == 0 ? View.VISIBLE : View.GONE);
    }


    /**
     * Requests a fresh order list, waits 2000 ms on a one-shot Timer, then looks up the order with
     * this id among the adapter's items and opens its detail. If the order is not in the list by
     * then, nothing is shown.
     */
    public void showOrderDetailByID(final int id) {
        mContext.getOrdersTask();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The fragment may be detached during the 2 s wait, so a null mContext ends the
                // task before any UI work.
                if(mContext == null) {
                    return;
                }
                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        for(int i=0; i<listViewAllOrders.getCount(); ++i) {
                            final Trip order = (Trip) listViewAllOrders.getAdapter().getItem(i);
                            if(order.id == id) {
                                showOrderDetail(order);
                                break;
                            }
                        }
                    }
                });
            }
        }, 2000);
    }

    /**
     * Fills the detail panel for one order and rebinds the cancel and confirm buttons. The confirm
     * listener captures this order, so each call replaces the listener set by the previous one.
     */
    private void showOrderDetail(final Trip order) {

        currentTrip = order;

        layoutOrderDetail.setVisibility(View.VISIBLE);

        // Operator-call orders use a separate panel, which shows the pickup text, the staff name,
        // an optional tip, an optional phone number and a voice clip.
        if(order.isOperatorCallOrder) {
            layoutOrderDetailApp.setVisibility(View.GONE);
            layoutOrderDetailOp.setVisibility(View.VISIBLE);

            tvOpCallMessage.setText(order.pickUpLocation);
            tvOpCallPickUpTime.setText(order.pickUpTime != null ? dateFormat.format( order.pickUpTime) : " ");
            tvOpCallStaffName.setText(order.callCentreName);

            // A zero tip hides the tip line. Otherwise the fee is truncated to a whole number, so
            // 15.9 shows as "小費:15".
            if (order.platformFee != 0) {
                tvOpTip.setText(String.format("小費:%d", (int) order.platformFee));
                tvOpTip.setVisibility(View.VISIBLE);
            } else {
                tvOpTip.setVisibility(View.GONE);
            }

            // The phone line is hidden when the phone is null or empty.
            if (order.passengerPhone != null && order.passengerPhone.length() > 0) {
                tvOpPhone.setText(String.format("電:%s", order.passengerPhone));
                tvOpPhone.setVisibility(View.VISIBLE);
            } else {
                tvOpPhone.setVisibility(View.GONE);
            }

            //語音播放
            btnPlay.setPlayFileName(mContext, order.voicePath);

        } else {
            layoutOrderDetailApp.setVisibility(View.VISIBLE);
            layoutOrderDetailOp.setVisibility(View.GONE);

            showDetailID.setText(String.valueOf(order.id));
            // The detail price is the minimum price truncated to an int, so 85.9 shows as "85".
            showDetailPrice.setText(String.valueOf((int)order.priceMin));

            SpannableStringBuilder pickUpLocationBuilder = new SpannableStringBuilder();
            SpannableStringBuilder dropOffLocationBuilder = new SpannableStringBuilder();

            // Null Chinese location names become empty strings, because getSpannableString needs a
            // non-null string to measure its length.
            String pickUpLocationString = order.pickUpLocationZh != null ? order.pickUpLocationZh : "";
            String dropOffLocationString = order.dropOffLocationZh != null ? order.dropOffLocationZh : "";

            pickUpLocationBuilder.append(getSpannableString(pickUpLocationString, getResources().getColor(R.color.et_grey_lv3)));
            dropOffLocationBuilder.append(getSpannableString(dropOffLocationString, getResources().getColor(R.color.et_grey_lv3)));

            // The pickup distance is shown only when the current location is known. The result of
            // distanceBetween is divided by 1000 and rounded up, so 2300 gives "3 KM".
            Location location = mContext.getLocation();
            if(location != null) {
                double disPickUp = Utility.distanceBetween(order.pickUpLng, order.pickUpLat, location.getLongitude(), location.getLatitude());
                pickUpLocationBuilder.append(getSpannableString(" " + String.format("%d KM", (int) Math.ceil(disPickUp / 1000)), getResources().getColor(R.color.et_black_lv2)));
            }

            // The drop-off distance is rounded up as it is, with no scaling: 4.2 shows as "5 KM"
            // and 0 shows as "0 KM".
            dropOffLocationBuilder.append(getSpannableString(" " + String.format("%d KM", (int) Math.ceil(order.dropOffDistToDriver)), getResources().getColor(R.color.et_black_lv2)));

            tvPickUpLocation.setText(pickUpLocationBuilder);
            tvDropOffLocation.setText(dropOffLocationBuilder);

            // A positive minimum price gives text such as "約$ 85.50". A zero or negative price
            // gives "N/A".
            String priceRangeText = order.priceMin > 0 ? String.format("約$ " + PRICE_FORMATTER, order.priceMin) : "N/A";

            // hide title "估計車資"
            if(order.appId == 0 && order.priceMin > 0 && order.priceMin < 60 && order.platformFee == 0) {
                priceRangeText = "";
            }
            tvTitlePriceRange.setVisibility((priceRangeText.length() > 0) ? View.VISIBLE : View.GONE);

            // Appends the tip, so 85.5 with a fee of 20 reads "約$ 85.50 + 20".
            if (order.platformFee > 0) {
                priceRangeText += String.format(" + " + PRICE_TIPS_FORMATTER, order.platformFee);
            }

            // App orders replace the text built above with a fixed-price layout of base, surcharge
            // and optional tip, for example "$85.50 + 10 + 20". The title's visibility still comes
            // from the earlier check.
            if (order.appId > 0) {
                if (order.platformFee > 0) {
                    priceRangeText = String.format("$" + PRICE_FORMATTER +  " + " + PRICE_TIPS_FORMATTER +  " + " + PRICE_TIPS_FORMATTER,
                            order.priceMin, order.appSurcharge, order.platformFee);
                } else {
                    priceRangeText = String.format("$" + PRICE_FORMATTER +  " + " + PRICE_TIPS_FORMATTER, order.priceMin, order.appSurcharge);
                }
                tvTitlePriceRange.setTextColor(mContext.getResources().getColor(R.color.et_gradient_light_blue));
                tvTitlePriceRange.setText("固定價格");
                tvPriceRange.setTextColor(mContext.getResources().getColor(R.color.et_gradient_light_blue));
            } else {
                tvTitlePriceRange.setTextColor(mContext.getResources().getColor(R.color.et_black_lv2));
                tvTitlePriceRange.setText("估計價格");
                tvPriceRange.setTextColor(mContext.getResources().getColor(R.color.et_gradient_dark_red));
            }

            tvPriceRange.setText(priceRangeText);

            // Booking orders show the pickup time with bookingDateFormat; instant orders show only
            // hour and minute.
            if(order.isBooking) {
                tvPickupTime.setText(String.format("%s %s", getResources().getString(R.string.time), bookingDateFormat.format(order.pickUpTime)));
            } else {
                tvPickupTime.setText(String.format("%s %s", getResources().getString(R.string.time), dateFormat.format(order.pickUpTime)));
            }

            // Positive points get a leading "+", so 5 shows "+5", while 0 shows "0" and -3 shows
            // "-3".
            int pocketPoint = order.calculatePocketPoint();
            tvPocketPoint.setText(String.format("%s%s", pocketPoint > 0 ? "+" : "", pocketPoint));

            layoutOrderOption.setOptionView(order, false,3);

            // Drivers whose specialType is 1 or 3 see the passenger block and the agent-take
            // button. Any other type clears the passenger texts and hides both blocks.
            if(mContext.getData().me.specialType == 1 || mContext.getData().me.specialType == 3) {
                linearlayout_agent.setVisibility(View.VISIBLE);
                linearlayout_passenger.setVisibility(View.VISIBLE);

                textView_passenger_phone.setText(order.passengerPhone);
                textView_passenger_phone.setVisibility(View.VISIBLE);
                textView_passenger_phone_title.setVisibility(View.VISIBLE);

                button_agent_take.setVisibility(View.VISIBLE);

                // Set the passenger's name if it exist. Otherwise don't display it at all.
                if(order.passengerName != null) {
                    textview_passenger_name.setText(order.passengerName);
                    textview_passenger_name.setVisibility(View.VISIBLE);
                    textview_passenger_name_title.setVisibility(View.VISIBLE);
                } else {
                    textview_passenger_name_title.setVisibility(View.GONE);
                    textview_passenger_name.setVisibility(View.GONE);
                }
            } else {
                textview_passenger_name.setText("");
                textView_passenger_phone.setText("");
                linearlayout_passenger.setVisibility(View.GONE);
                linearlayout_agent.setVisibility(View.GONE);
                button_agent_take.setVisibility(View.GONE);
            }

            //接單優惠
            processRewardLayout();
        }

        // Cancel only hides the panel. It does not clear currentTrip.
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layoutOrderDetail.setVisibility(View.GONE);
            }
        });

        // Drivers with specialType 3 get no confirm button.
        if(mContext.getData() != null && mContext.getData().me != null && mContext.getData().me.specialType == 3) {
            btnConfirm.setVisibility(View.GONE);
        }

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Operator-call orders need an arrival time before they can be taken. No selection
                // stops with a toast. Each fixed radio button maps to a set minute count, and the
                // "other" option parses the custom field, where text that is missing, not a number
                // or not positive is rejected.
                if(order.isOperatorCallOrder) {

                    int minutes = 1;
                    int selectedID = minutesPickup.getCheckedRadioButtonId();
                    if(selectedID == -1) {
                        mContext.showToast("請填寫你會在幾分鐘內到達", Toast.LENGTH_SHORT);
                        return;
                    } else if(selectedID == R.id.radiobutton_4_minutes_fragment_online) {
                        minutes = 3;
                    } else if(selectedID == R.id.radiobutton_8_minutes_fragment_online) {
                        minutes = 5;
                    } else if(selectedID == R.id.radiobutton_12_minutes_fragment_online) {
                        minutes = 10;
                    } else if(selectedID == R.id.radiobutton_other_minutes_fragment_online) {
                        int customMinutes = 0;
                        if(minutesCustom != null) {
                            try {
                                customMinutes = Integer.parseInt(minutesCustom.getText().toString());
                            } catch (NumberFormatException e) {
                                customMinutes = 0;
                            }
                        }
                        if(customMinutes <= 0) {
                            Toast.makeText(mContext, "請填寫有效的時間", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        minutes = customMinutes;
                    }
                    order.minutesToPickup = minutes;
                }

                // Stops the take when the order in currentTrip is no longer the one this listener
                // was built for.
                if (currentTrip.id != order.id)
                {
                    Log.d("OnlineFragment", "Error: currentTrip.id !=  order.id");
                    Toast.makeText(mContext, "接單錯誤-527", Toast.LENGTH_SHORT).show();
                    return ;
                }

                //算出「接單時間」
                if(order.iOrderReceivedTime != 0) {	//如果「接收到訂單時間」不是零(不是零代表有接收時間)
                    // Records how many seconds passed between receiving the order and taking it.
                    // Integer division drops the remainder, so 12,500 ms gives 12.
                    order.orderTakenTime = (int)(System.currentTimeMillis()-order.iOrderReceivedTime)/1000; //計算「接單時間」(單位:秒)
                }

                // For the listed electronic payment methods, an information dialog is shown. It
                // does not block the take that follows, which goes ahead right away.
                if (PaymentMethod.isAlipayHk(order.paidCardId) ||
                        PaymentMethod.isVisaMaster(order.paidCardId) ||
                        PaymentMethod.isWechat(order.paidCardId) ||
                        PaymentMethod.isAE(order.paidCardId)) {

                    final AlertDialog alertDialog = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme).setTitle("").create();
                    alertDialog.setMessage("\"電子收款將在完成行程後，一定時間內由系統以FPS或轉帳形式存入你的戶口，\n                    請記得儘快前往「電子收款計劃」輸入有關資料。\"");
                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "明白", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();//點選後關閉Dialog
                        }
                    });

                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });

                    alertDialog.show(); //最後顯示Dialog
                }

                // Stores the pocket-point id for the order at the moment it is taken.
                order.pocketPointIdByPickupTime = order.getPocketPointId();
                // Orders flagged as Covid-19 trips are taken only when the driver presses the
                // dialog's positive button. Cancelling the dialog does nothing, so the order is
                // not taken.
                if (order.temporaryTripType != null && order.temporaryTripType.isCovid19)
                {
                    final AlertDialog alertDialog = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.covid_title))
                            .setMessage(getString(R.string.covid_description))
                            .setPositiveButton("明白", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mContext.takeOrderTask(order);
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            })
                            .create();
                    alertDialog.show(); //最後顯示Dialog
                }
                else
                {
                    mContext.takeOrderTask(order);
                }

            }
        });
    }

    /**
     * Hides the detail panel and leaves currentTrip as it is.
     */
    public void removeOrderDetail() {
        layoutOrderDetail.setVisibility(View.GONE);
    }

    /**
     * Remaining seconds equal grabOrderRewardDuration minus the seconds since iOrderReceivedTime.
     * For example, a 30 s window with the order received 12 s ago leaves 18, and the block is
     * shown only while that is positive and the reward is above 0. currentTrip is read once into
     * tmpTrip so the checks and the texts use the same Trip.
     */
    public void processRewardLayout() {
        boolean hasReward = false;
        long remainingSeconds = 0;
        Trip tmpTrip = currentTrip;
        if(tmpTrip != null) {
            // A zero received time means no start point is known, so no reward is shown.
            if(tmpTrip.iOrderReceivedTime != 0) {
                remainingSeconds = tmpTrip.grabOrderRewardDuration -
                        ((System.currentTimeMillis() - tmpTrip.iOrderReceivedTime) / 1000);
                hasReward = (remainingSeconds > 0) && (tmpTrip.grabOrderReward > 0);
            }

        }
        llGrabOrderReward.setVisibility(hasReward ? View.VISIBLE : View.GONE);

        if(hasReward) {
            tvGrabOrderRewardMessage.setText(String.format("%d 秒內成功接單送您 $%d!",
                    tmpTrip.grabOrderRewardDuration, (int) tmpTrip.grabOrderReward));

            tvGrabOrderRewardCounter.setText(String.format("%d", (int) remainingSeconds));
        }
    }

    /**
     * Re-computes the pocket points for currentTrip with the same sign format as showOrderDetail.
     * It does nothing when no order has been shown yet.
     */
    public void updatePocketPoint() {
        if(currentTrip != null) {
            int pocketPoint = currentTrip.calculatePocketPoint();
            tvPocketPoint.setText(String.format("%s%s", pocketPoint > 0 ? "+" : "", pocketPoint));
        }
    }

    /**
     * Closes the detail panel through the cancel button's listener and returns true only when the
     * panel was visible. Otherwise it returns false and changes nothing.
     */
    public boolean clickCancelButton() {
        if(btnCancel != null && layoutOrderDetail != null) {
            if(layoutOrderDetail.getVisibility() == View.VISIBLE) {
                btnCancel.callOnClick();
                return true;
            }
        }
        return false;
    }

    /**
     * Colours the whole string with one foreground span. An empty string gets a zero-length span.
     */
    public SpannableString getSpannableString(String data, int color) {
        SpannableString spannableString = new SpannableString(data);
        spannableString.setSpan(new ForegroundColorSpan(color), 0, data.length(), 0);
        return spannableString;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Requests the number of ongoing trips once the host activity exists; getData below
        // returns early if mContext is null.
        getData();
    }

    public void getData() {
        if(mContext == null) {
            return;
        }
        mContext.getNOnGoingTask();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each resume re-fetches orders and the pocket balance. The points card is shown only when
        // the callback reports a trip completed today, and is otherwise made INVISIBLE, so it
        // still takes up its space.
        mContext.getOrdersTask(); //即時單+預約單
        mContext.getPocketBalanceTask(new MainActivity.getPocketBalanceCallBack() {
            @Override
            public void getPocketBalanceCallBack(int points, boolean isTripCompletedToday) {
                if(isTripCompletedToday == true)
                {
                    cardViewPocketPoint.setVisibility(View.VISIBLE);
                }else{
                    cardViewPocketPoint.setVisibility(View.INVISIBLE);
                }
                textviewPocketPoint.setText(String.valueOf(points));

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The timers are created in onCreateView, so they are cancelled here to stop ticks against
        // views that no longer exist.
        bannerAdsTimer.cancel();
        refreshTimer.cancel();
        checkOrderTakingDistanceTimer.cancel();
        grabOrderRewardTimer.cancel();
    }

    /**
     * Redraws the list from the shared order list and updates the empty-list hint.
     */
    public void refeshOrderList() {
        allOrderListAdapter.notifyDataSetChanged();
        // This clears the new-order notification when the list is refreshed.
        mContext.cancelNotification(Constant.NOTIFICATION_NEW_ORDER, 5000);
        setOrderHint();
    }

    public void updateNOnGoing() {
        mContext.updateToolbar(2);
    }

    /**
     * 乘客加小費，司機會更新同步
     * @param app_order_id
     * @param platformfee
     * @param isBookingOrder
     */
    public void updateTips(int app_order_id, int platformfee, boolean isBookingOrder) {
        // 同步更新tripmodel
        if (isBookingOrder) {
            // Booking and instant updates differ only in the spoken prefix. Each loop updates the
            // fee of the first order with the matching id, speaks its route, and stops.
            for (int i = 0; i < mContext.getData().mAllOrderList.size(); ++i) {
                if (app_order_id == mContext.getData().mAllOrderList.get(i).id) {
                    mContext.getData().mAllOrderList.get(i).platformFee = platformfee;
                    mContext.ttsTrip(String.format("預約單加小費，" + " %s %s 去 %s %s", mContext.getData().mAllOrderList.get(i).pickUpRegionZh, mContext.getData().mAllOrderList.get(i).pickUpPoiZh, mContext.getData().mAllOrderList.get(i).dropOffRegionZh, mContext.getData().mAllOrderList.get(i).dropOffPoiZh));
                    break;
                }
            }
        } else {
            for (int i = 0; i < mContext.getData().mAllOrderList.size(); ++i) {
                if (app_order_id == mContext.getData().mAllOrderList.get(i).id) {
                    mContext.getData().mAllOrderList.get(i).platformFee = platformfee;
                    mContext.ttsTrip(String.format("加小費，" + " %s %s 去 %s %s", mContext.getData().mAllOrderList.get(i).pickUpRegionZh, mContext.getData().mAllOrderList.get(i).pickUpPoiZh, mContext.getData().mAllOrderList.get(i).dropOffRegionZh, mContext.getData().mAllOrderList.get(i).dropOffPoiZh));
                    break;
                }
            }
        }
        refeshOrderList();

        // 如果目前在review order時，也要更新小費文字訂單貨款文字
        if (layoutOrderDetail.getVisibility() == View.VISIBLE && layoutOrderDetailApp.getVisibility() == View.VISIBLE
                && Integer.valueOf(showDetailID.getText().toString()) == app_order_id) {
            // This rebuilds the detail from the Trip on screen, so the price keeps its decimals,
            // its prefix and the appId surcharge layout from showOrderDetail.
            if (currentTrip != null && currentTrip.id == app_order_id) {
                currentTrip.platformFee = platformfee;
                showOrderDetail(currentTrip);
            }
        }
    }

    /**
     * Called from both tab buttons and from onCreateView; its body is empty.
     */
    public void setBookingNumber() {}

    /**
     * Replaces the ad list that the rotation timer reads. It hides the banner, then shows it and
     * loads the first ad when the list is non-empty. The touch listener opens the first ad's
     * redirect and returns false, so the WebView still receives the touch.
     */
    public void addBannerAd(List<Ad> ads) {
        bannerAds = ads;

        layoutBannerAds.setVisibility(View.GONE);
        if(bannerAds.size() > 0) {
            layoutBannerAds.setVisibility(View.VISIBLE);
            wvBannerAds.loadUrl(bannerAds.get(0).url);
            wvBannerAds.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    final int action = motionEvent.getAction();
                    if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_UP) {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(bannerAds.get(0).redirectTo));
                        startActivity(browse);
                    }
                    return false;
                }
            });
        }
    }

    //即時單及預約單+停靠站+拼鄰站 (呼叫下面)
    public void filterOrder(OrderListAdapter.OrderFilter filter) {
        // Maps each enum filter to the int form below: ALL to 0, INSTANT to 1 and BOOKING to 2.
        switch (filter) {
            case ALL:
                filterOrder(0);
                break;
            case INSTANT:
                filterOrder(1);
                break;
            case BOOKING:
                filterOrder(2);
                break;
        }
    }

    //即時單及預約單+停靠站+拼鄰站
    public void filterOrder(int filter) {
        // 0 shows all orders and 1 shows instant orders. Any other value, including negative ones,
        // shows booking orders.
        switch (filter) {
            case 0:
                allOrderListAdapter.showAllOrder();
                break;
            case 1:
                allOrderListAdapter.showInstantOrder();
                break;
            default:
                allOrderListAdapter.showBookingOrder();
                break;
        }
    }

    /**
     * Read by both the rotation timer and addBannerAd. addBannerAd swaps in a new list, and the
     * timer picks it up on its next tick.
     */
    private List<Ad> bannerAds;
    private Timer bannerAdsTimer;
}
