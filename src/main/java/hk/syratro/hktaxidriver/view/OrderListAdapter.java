/*
 * Builds the rows of the driver's order list from a shared list of Trip objects, inflating a fresh
 * row view on every getView call. Operator-call orders get a compact layout with voice playback,
 * while other orders get a detailed card with booking time, pocket points, pick-up and drop-off
 * text, price, tip, payment badge, option chips and a countdown reward. The show methods set a
 * filter that getView reads for non-operator rows, and each one triggers a redraw. Text size comes
 * from the "preference" shared preferences and from MainActivity, which also supplies the inflater
 * and resources.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.wellenor.utility.Utility;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.util.TextUtils;
import hk.syratro.hktaxidriver.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

/**
 * Adapter over the caller's list: the constructor keeps the reference rather than copying it, so
 * edits made by the caller appear after notifyDataSetChanged.
 */
public class OrderListAdapter extends BaseAdapter {
    private static final String PRICE_FORMATTER = "%.0f";
    private static final String PRICE_TIPS_FORMATTER = "%.0f";
    /**
     * Typed as MainActivity rather than Context because getView calls isBigOrderTextSize and
     * getLocation on it.
     */
    private final MainActivity context;
    private final List<Trip> list;
    /**
     * Starts as null, so until a show method runs neither filter branch in getView matches and
     * every row is drawn, as with ALL.
     */
    private OrderFilter orderFilter;
    /**
     * Row time for instant orders, hours and minutes only, for example 14:05.
     */
    DateFormat dateFormat;
    /**
     * Full pick-up stamp for booking orders: year, unpadded month and day joined by a dash, then
     * hours and minutes.
     */
    DateFormat bookingDateFormat;
    /**
     * Reloaded on every getView call, so a changed "order_text_size" takes effect on the next
     * redraw.
     */
    private SharedPreferences pref;

    public OrderListAdapter(MainActivity context, List<Trip> list) {
        this.context = context;
        this.list = list;
        dateFormat = new SimpleDateFormat("HH:mm");
        bookingDateFormat = new SimpleDateFormat("yyyy/M-d HH:mm");
    }

    /**
     * Counts every trip, including rows the filter turns into empty Space views, so filtering
     * never changes the row count.
     */
    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * The id is the row position, so it is not stable when trips are added or removed.
     */
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for each row, even when a recycled convertView is available.
        LayoutInflater inflater = context.getLayoutInflater();
        View view = null;
        pref = context.getSharedPreferences("preference", Context.MODE_PRIVATE);

        Trip order = list.get(position);
        // Operator-call orders return before the filter check, so they appear under every filter.
        if (order.isOperatorCallOrder) {
            view = inflater.inflate(R.layout.list_item_operator_order, null);
            TextView tvOrderText = view.findViewById(R.id.textview_order_text);
            // A missing preference reads as 0, which is passed on to ViewUtils.changeTextSize.
            int orderTextSize = pref.getInt("order_text_size", 0);
            ViewUtils.changeTextSize(tvOrderText, orderTextSize);
            // Runs after changeTextSize so the 40sp size wins when the large-text option is on.
            if (context.isBigOrderTextSize()) {
                tvOrderText.setTextSize(40f);
            }
            tvOrderText.setText(order.pickUpLocation);
            ((TextView) view.findViewById(R.id.textview_order_created_time)).setText(order.pickUpTime != null ? dateFormat.format(order.pickUpTime) : " ");
            ((TextView) view.findViewById(R.id.textview_operator_name)).setText(order.callCentreName);
            ((PlayButton) view.findViewById(R.id.playbutton_order)).setPlayFileName(context, order.voicePath);
            TextView tvTip = view.findViewById(R.id.textview_tip);
            TextView tvTel = view.findViewById(R.id.textview_tel);
            // The platform fee goes into the textview_tel view as a whole-number tip, for example
            // 20.0 becomes "小費:20". A fee of 0 leaves the view at its layout visibility.
            if (order.platformFee != 0) {
                tvTel.setText(String.format("小費:%d", (int) order.platformFee));
                tvTel.setVisibility(View.VISIBLE);
            }
            // The passenger phone goes into the textview_tip view, only when it is non-null and
            // non-empty.
            if (order.passengerPhone != null && order.passengerPhone.length() > 0) {
                tvTip.setText(String.format("電:%s", order.passengerPhone));
                tvTip.setVisibility(View.VISIBLE);
            }
            return view;
        } else {
            view = inflater.inflate(R.layout.list_item_order_new_2, null);

            // A row rejected by the filter returns an empty Space in place of the inflated card.
            // INSTANT keeps only non-booking orders and BOOKING keeps only booking orders.
            if (orderFilter == OrderFilter.BOOKING) {
                if (!order.isBooking) return new Space(context);
            } else if (orderFilter == OrderFilter.INSTANT) {
                if (order.isBooking) return new Space(context);
            }

            FrameLayout mainLayout = view.findViewById(R.id.layout_order_list_item);
            LinearLayout tvCovidLayout = view.findViewById(R.id.layout_covid19);
            TextView tvCovid = view.findViewById(R.id.text_view_covid);
            // The tag shows only when a temporary trip type exists and is marked COVID-19.
            // Otherwise it is hidden and its text is still set.
            if (order.temporaryTripType != null && order.temporaryTripType.isCovid19) {
                tvCovid.setText("抗疫");
                int covidTextColor = ResourcesCompat.getColor(context.getResources(), R.color.et_gradient_dark_red, null);
                tvCovid.setBackgroundColor(covidTextColor);
                tvCovid.setVisibility(View.VISIBLE);
            } else {
                tvCovid.setText("非抗疫");
                tvCovid.setVisibility(View.GONE);
            }

            TextView tvBooking = view.findViewById(R.id.text_view_booking_time);
            setBookingTime(tvBooking, order);

            TextView pocketPoint = view.findViewById(R.id.textview_pocket_point);
            // A positive value gets an explicit plus sign: 5 shows "+5", -3 shows "-3" and 0 shows
            // "0".
            int point = order.calculatePocketPoint();
            pocketPoint.setText(String.format("%s%s", point > 0 ? "+" : "", point));

            TextView textViewPickUpLocation = view.findViewById(R.id.textview_order_pickup_location);
            ViewUtils.changeTextSize(textViewPickUpLocation, pref.getInt("order_text_size", 0));
            // A missing region becomes an empty string, so the text starts with a space before the
            // POI name.
            String pickUpLocationText = String.format("%s %s", order.pickUpRegionZh != null ? order.pickUpRegionZh : "", order.pickUpPoiZh);
            textViewPickUpLocation.setText(TextUtils.addNewLineAfterSpace(pickUpLocationText));

            TextView textViewDropOffLocation = view.findViewById(R.id.textview_order_dropoff_location);
            ViewUtils.changeTextSize(textViewDropOffLocation, pref.getInt("order_text_size", 0));
            String dropOffLocationText = String.format("%s %s", order.dropOffRegionZh != null ? order.dropOffRegionZh : "", order.dropOffPoiZh);
            textViewDropOffLocation.setText(TextUtils.addNewLineAfterSpace(dropOffLocationText));

            TextView textViewPickUpTime = view.findViewById(R.id.textview_order_pickup_time);
            // Booking orders show the full date stamp and instant orders show time only. A null
            // pick-up time shows an empty string.
            if (!order.isBooking)
                textViewPickUpTime.setText(order.pickUpTime != null ? dateFormat.format(order.pickUpTime) : "");
            else
                textViewPickUpTime.setText(order.pickUpTime != null ? bookingDateFormat.format(order.pickUpTime) : "");

            TextView priceRangeWithoutTips = view.findViewById(R.id.textview_price_range_without_tips);
            TextView priceTips = view.findViewById(R.id.textview_price_tips);

            // "%.0f" rounds to whole dollars, so 120.4 shows "$120". A zero or negative minimum
            // price shows "N/A".
            String priceRangeString = order.priceMin > 0 ? String.format("$" + PRICE_FORMATTER, order.priceMin) : "N/A";
            // Small non-app fares without a platform fee show no price
            if (order.appId == 0 && order.priceMin > 0 && order.priceMin < 60d && order.platformFee == 0) {
                priceRangeString = "";
            }

            // App orders show the plain price in light blue. Other orders show it in dark red with
            // a "~" prefix unless it is empty, for example "~$120".
            if (order.appId > 0) {
                priceRangeWithoutTips.setTextColor(context.getResources().getColor(R.color.et_gradient_light_blue));
                priceRangeWithoutTips.setText(priceRangeString.equals("") ? priceRangeString : priceRangeString);
            } else {
                priceRangeWithoutTips.setTextColor(context.getResources().getColor(R.color.et_gradient_dark_red));
                priceRangeWithoutTips.setText(priceRangeString.equals("") ? priceRangeString : "~" + priceRangeString);
            }

            // The tip comes from appSurcharge for app orders and from platformFee for others, for
            // example 20.0 shows "$20小費". A zero tip hides the view.
            if (order.appId > 0) {
                if (order.appSurcharge > 0) {
                    priceTips.setVisibility(View.VISIBLE);
                    priceTips.setText(String.format("$" + PRICE_TIPS_FORMATTER + "小費", order.appSurcharge));
                } else {
                    priceTips.setVisibility(View.GONE);
                }
            } else {
                if (order.platformFee > 0) {
                    priceTips.setVisibility(View.VISIBLE);
                    priceTips.setText(String.format("$" + PRICE_TIPS_FORMATTER + "小費", order.platformFee));

                } else {
                    priceTips.setVisibility(View.GONE);
                }
            }

            LinearLayout llPayment = view.findViewById(R.id.ll_payment);
            TextView tvPayment = view.findViewById(R.id.textview_payment_method);
            ImageView ivPayment = view.findViewById(R.id.iv_payment_image);
            // Checked in order, so the first match wins: app order, e-payment card, Octopus card,
            // then O! ePay. With none of these the badge is hidden.
            if (order.appId > 0) {
                llPayment.setVisibility(View.VISIBLE);
                llPayment.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.et_gradient_dark_green, null));
                tvPayment.setText("旅客單");
                ivPayment.setVisibility(View.GONE);
                tvPayment.setTextColor(context.getResources().getColor(R.color.et_white));
            } else if (PaymentMethod.isEPayment(order.paidCardId)) {
                llPayment.setVisibility(View.VISIBLE);
                llPayment.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.dark_blue, null));
                tvPayment.setText("信用卡");
                ivPayment.setVisibility(View.GONE);
                tvPayment.setTextColor(context.getResources().getColor(R.color.et_white));
            } else if (PaymentMethod.isOctopus(order.paidCardId)) {
                llPayment.setVisibility(View.VISIBLE);
                ivPayment.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.octopus_card, null));
                llPayment.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.dark_yellow, null));
                tvPayment.setText("八達通");
                tvPayment.setVisibility(View.VISIBLE);
                tvPayment.setTextColor(context.getResources().getColor(R.color.et_black_lv1));
            } else if (order.payByOePay) {
                llPayment.setVisibility(View.VISIBLE);
                ivPayment.setVisibility(View.VISIBLE);
                ivPayment.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.oepay, null));
                llPayment.setBackgroundColor(ResourcesCompat.getColor(context.getResources(), R.color.dark_yellow, null));
                tvPayment.setText("O! ePay");
                tvPayment.setTextColor(context.getResources().getColor(R.color.et_black_lv1));
            } else {
                llPayment.setVisibility(View.GONE);
            }

            Location currentLocation = context.getLocation();
            if (currentLocation != null)
                Utility.distanceBetween(order.pickUpLng, order.pickUpLat, currentLocation.getLongitude(), currentLocation.getLatitude());
            PaymentMethod.isEPayment(order.paidCardId);

            OrderOptionView optionLayout = view.findViewById(R.id.layout_order_option);
            OrderOptionView optionLayoutLess = view.findViewById(R.id.layout_order_option_less);

            // An order with a message always uses the full option layout. Without one, fewer than
            // 3 options use the compact layout and 3 or more use the full one.
            if (optionLayout.hasMessage(order)) {
                optionLayout.setVisibility(View.VISIBLE);
                optionLayoutLess.setVisibility(View.GONE);
                optionLayout.setOptionView(order, false);
            } else if (optionLayout.getOptionViewCount(order) < 3) {
                optionLayout.setVisibility(View.GONE);
                optionLayoutLess.setVisibility(View.VISIBLE);
                optionLayoutLess.setOptionView(order, false);
            } else {
                optionLayout.setVisibility(View.VISIBLE);
                optionLayoutLess.setVisibility(View.GONE);
                optionLayout.setOptionView(order, false);
            }
            processRewardLayout(view, order);
        }
        return view;
    }

    /**
     * Remaining seconds are the reward duration minus the elapsed milliseconds divided by 1000,
     * using integer division. Example: a duration of 30 and 12,999 ms elapsed gives 30 - 12 = 18,
     * so the counter reads 18 seconds. A received time of 0 means no countdown, so the reward text
     * is not shown.
     */
    public void processRewardLayout(View view, Trip order) {
        boolean showReward = false;
        long remainingTime = 0;
        if (order != null && order.iOrderReceivedTime != 0) {
            remainingTime = order.grabOrderRewardDuration - (System.currentTimeMillis() - order.iOrderReceivedTime) / 1000;
            showReward = order != null && (remainingTime > 0 && order.grabOrderReward > 0);

        }
        LinearLayout layoutReward = view.findViewById(R.id.layout_grab_order_reward);
        // The container is always made visible. The else branch below decides whether the message
        // inside it shows.
        layoutReward.setVisibility(View.VISIBLE);

        if (showReward) {
            ((TextView) view.findViewById(R.id.textview_grab_order_reward_message)).setText("(+$" + (int) order.grabOrderReward + "獎勵)");
            ((TextView) view.findViewById(R.id.textview_grab_order_reward_counter)).setText(String.format("（%d秒後獎勵消失）", (int) remainingTime));
        } else {
            // After the countdown ends, an order that still has a reward shows "(+$0 獎勵)", and an
            // order with no reward hides the message. The counter text is left as it was.
            TextView grabOrderReward = view.findViewById(R.id.textview_grab_order_reward_message);
            grabOrderReward.setVisibility(order.grabOrderReward > 0 ? View.VISIBLE : View.GONE);
            grabOrderReward.setText("(+$0 獎勵)");
        }
    }

    /**
     * The background is always set to green. The label shows only for booking orders with a
     * pick-up time, and reads "預約今日" plus the time when that time is today, or the month and day
     * from DateUtils otherwise. Other orders hide it with empty text.
     */
    private void setBookingTime(TextView tvBooking, Trip order) {
        String text = "";
        tvBooking.setBackgroundColor(context.getResources().getColor(R.color.greenColor));
        if (order.isBooking && order.pickUpTime != null) {
            tvBooking.setVisibility(View.VISIBLE);
            if (DateUtils.isToday(order.pickUpTime.getTime())) {
                if (order.reservationHours < 1) {
                    text = String.format("預約今日 %s", new SimpleDateFormat("HH:mm").format(order.pickUpTime));
                } else {
                    text = String.format("預約今日 %s", new SimpleDateFormat("HH:mm").format(order.pickUpTime));
                }
            } else {
                if (order.reservationHours < 1) {
                    text = String.format("預約 %s 月 %s 日 %s", DateUtils.getMonth(order.pickUpTime.getTime()), DateUtils.getMonthDay(order.pickUpTime.getTime()), new SimpleDateFormat("HH:mm").format(order.pickUpTime));
                } else {
                    text = String.format("預約 %s 月 %s 日 %s", DateUtils.getMonth(order.pickUpTime.getTime()), DateUtils.getMonthDay(order.pickUpTime.getTime()), new SimpleDateFormat("HH:mm").format(order.pickUpTime));
                }
            }
        } else {
            tvBooking.setVisibility(View.GONE);
        }
        tvBooking.setText(text);
    }

    /**
     * ALL and a null filter both show every row.
     */
    public enum OrderFilter {
        ALL,
        INSTANT,
        BOOKING;
    }

    /**
     * Each show method changes the filter and then notifies the list view so that getView runs
     * again for the visible rows.
     */
    public void showAllOrder() {
        orderFilter = OrderFilter.ALL;
        notifyDataSetChanged();
    }

    public void showInstantOrder() {
        orderFilter = OrderFilter.INSTANT;
        notifyDataSetChanged();
    }

    public void showBookingOrder() {
        orderFilter = OrderFilter.BOOKING;
        notifyDataSetChanged();
    }
}
