/*
 * Shows the result screen for a completed trip. The trip comes from the one-argument constructor
 * or, after re-creation, from the JSON that onSaveInstanceState stored under "savedData". Operator
 * call orders get voice playback, order text, time, call centre name, tip, passenger name and
 * buttons to phone the call centre or the passenger. App orders get either a short layout or a
 * fare breakdown with a detail list opened by a button, depending on how the trip was paid. The
 * confirm button returns to the host's main screen through mContext.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.PlayButton;
import hk.syratro.hktaxidriver.view.RatingView;

import java.text.DateFormat;

public class PaymentFragment extends BaseFragment {

    private static final String PRICE_FORMATTER = "%.2f";

    /**
     * Set by the one-argument constructor or restored from saved state; onCreateView reads its
     * fields without a null check, so it must be set by then.
     */
    private CompletedTrip trip;

    private RatingView mRatingView;
    private TextView mRatingHint;
    private Button mDoneButton;
    private Button mRedeemCouponButton;
    private TextView mCouponCodeTextView;
    private LinearLayout mMoreDetails;
    private Button mPaymentStatus;
    private Button btnDetail;
    private LinearLayout llDetail;
    DateFormat dateFormat = DateUtils.DATE_FORMAT_1;
    Gson gson = new Gson();

    public PaymentFragment() {
        super();
    }

    public PaymentFragment(CompletedTrip trip) {
        super();
        this.trip = trip;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The trip is restored here and again in onCreateView from the same "savedData"
            // string; both calls produce a CompletedTrip.
            trip = gson.fromJson(savedInstanceState.getString("savedData"), CompletedTrip.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_result, container, false);

        // gson is replaced here as well as at field initialisation; onSaveInstanceState uses
        // whichever instance is current.
        gson = new Gson();

        if (savedInstanceState != null) {
            String savedArrayListString = savedInstanceState.getString("savedData");
            trip = gson.fromJson(savedArrayListString, new TypeToken<CompletedTrip>() {
            }.getType());
        }

        if (trip.isOperatorCallOrder) {
            ((LinearLayout) view.findViewById(R.id.ll_op_call_details_fragment_payment)).setVisibility(View.VISIBLE);
            ((LinearLayout) view.findViewById(R.id.ll_app_call_details_fragment_payment)).setVisibility(View.GONE);
            PlayButton playButton = (PlayButton) view.findViewById(R.id.playbutton_order);
            // Without a voice path the play button is left as the layout defines it.
            if (trip.voicePath != null) {
                playButton.setPlayFileName(mContext, trip.voicePath);
            }
            TextView textViewText = (TextView) view.findViewById(R.id.textview_order_text); //錄音單中文字版內容
            TextView textViewCreatedTime = (TextView) view.findViewById(R.id.textview_order_created_time); //接單時間
            TextView textViewInfo = (TextView) view.findViewById(R.id.textview_operator_name);
            TextView textViewTip = (TextView) view.findViewById(R.id.textview_tip);
            TextView textViewTel = (TextView) view.findViewById(R.id.textview_tel);
            ((LinearLayout) view.findViewById(R.id.layout_call_payment_result)).setVisibility(View.VISIBLE);

            // For operator calls, the pickup location text is what fills the order-text view.
            textViewText.setText(trip.pickUpLocation);

            // Each optional field below reveals its view only when the value is present; otherwise
            // the view keeps the layout's default visibility.
            if (trip.pickUpTime != null) {
                textViewCreatedTime.setText(dateFormat.format(trip.pickUpTime));
                textViewCreatedTime.setVisibility(View.VISIBLE);
            }
            //台姐名
            if (trip.callCentreName != null) {
                textViewInfo.setText(trip.callCentreName);
                textViewInfo.setVisibility(View.VISIBLE);
            }

            //乘客附加小費
            if (trip.platformFee != 0){
                // The fee is cast to int, so 12.7 shows as 12. It is written into the view held as
                // textViewTel, while the passenger name further down goes into textViewTip.
                textViewTel.setText(String.format("小費:%d", (int)trip.platformFee));
                textViewTel.setVisibility(View.VISIBLE);
            }
            //台姐電話
            if (trip.callCentrePhone != null && trip.callCentrePhone.length() > 0) {
                Button button = ((Button) view.findViewById(R.id.button_payment_result_call1));
                button.setVisibility(View.VISIBLE);
                // The label is the calling string plus the call centre name, or a fixed fallback
                // when the name is null or empty; the passenger button below follows the same
                // pattern.
                button.setText(String.format("%s %s", getResources().getString(R.string.phone_calling),
                        (trip.callCentreName != null && !trip.callCentreName.isEmpty()) ? trip.callCentreName : "的士台"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The number is read from the trip at tap time and passes through call,
                        // which drops blank numbers.
                        String phoneNumber = trip.callCentrePhone;
                        call(phoneNumber);
                    }
                });
            }
            //乘客電話
            if (trip.passengerPhone != null && trip.passengerPhone.length() > 0) {
                Button button = ((Button) view.findViewById(R.id.button_payment_result_call2));
                button.setVisibility(View.VISIBLE);
                button.setText(String.format("%s %s", getResources().getString(R.string.phone_calling),
                        (trip.passengerName != null && !trip.passengerName.isEmpty()) ? trip.passengerName : "乘客"));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phoneNumber = trip.passengerPhone;
                        call(phoneNumber);
                    }
                });
            }
            //乘客名
            if (trip.passengerName != null && trip.passengerName.length() > 0) {
                textViewTip.setText(String.format("乘客:%s", trip.passengerName));
                textViewTip.setVisibility(View.VISIBLE);
            }

        } else {
            ((LinearLayout) view.findViewById(R.id.ll_op_call_details_fragment_payment)).setVisibility(View.GONE);
            ((LinearLayout) view.findViewById(R.id.ll_app_call_details_fragment_payment)).setVisibility(View.VISIBLE);

            ((LinearLayout) view.findViewById(R.id.message_app_order)).setVisibility(trip.appId > 0 ? View.VISIBLE: View.GONE);

            btnDetail = (Button) view.findViewById(R.id.button_epayment_detail_fragment_payment);
            llDetail = (LinearLayout) view.findViewById(R.id.ll_epayment_detail_listitem_fragment_payment);

            // The short layout is used only when no receipt is required and the trip was paid
            // neither by Octopus, by OePay nor by a card that PaymentMethod counts as e-payment.
            // That layout shows the platform fee row only when the fee is non-zero. Otherwise the
            // full breakdown shows total, platform fee and trip fare, where the fare is total
            // minus fee, so 120.00 and 10.00 give 110.00.
            if (!trip.receiptRequired && !trip.payByOctopus && !trip.payByOePay && !PaymentMethod.isEPayment(trip.paidCardId)) {
                ((LinearLayout) view.findViewById(R.id.info1_fragment_payment_result)).setVisibility(View.GONE);
                ((LinearLayout) view.findViewById(R.id.info2_fragment_payment_result)).setVisibility(View.GONE);
                ((LinearLayout) view.findViewById(R.id.info3_fragment_payment_result)).setVisibility(trip.platformFee != 0 ? View.VISIBLE: View.GONE);
                ((LinearLayout) view.findViewById(R.id.layout_epayment_completed)).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.tv_epayment_fragment_payment_result)).setVisibility(View.GONE);
                llDetail.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                btnDetail.setVisibility(View.INVISIBLE);
                if (trip.platformFee != 0){
                    ((TextView) view.findViewById(R.id.textview_platform_fee2_fragment_payment_result)).setText(
                            "$ " + String.format(PRICE_FORMATTER, trip.platformFee));
                }

            } else {
                ((LinearLayout) view.findViewById(R.id.info1_fragment_payment_result)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.info2_fragment_payment_result)).setVisibility(View.VISIBLE);
                ((LinearLayout) view.findViewById(R.id.info3_fragment_payment_result)).setVisibility(View.GONE);
                ((LinearLayout) view.findViewById(R.id.layout_epayment_completed)).setVisibility(View.VISIBLE);

                ((TextView) view.findViewById(R.id.tv_epayment_fragment_payment_result)).setVisibility(PaymentMethod.isEPayment(trip.paidCardId) ? View.VISIBLE : View.GONE);

                ((TextView) view.findViewById(R.id.textview_total_fragment_payment_result)).setText("$ " + String.format(PRICE_FORMATTER, trip.totalPrice));
                ((TextView) view.findViewById(R.id.textview_platform_fee_fragment_payment_result)).setText("$ " + String.format(PRICE_FORMATTER, trip.platformFee));
                ((TextView) view.findViewById(R.id.textview_trip_fare_fragment_payment_result)).setText("$ " + String.format(PRICE_FORMATTER, trip.totalPrice - trip.platformFee));

                // The detail list starts hidden; tapping the button shows it and hides the button,
                // and nothing collapses it again.
                llDetail.setVisibility(View.GONE);
                btnDetail.setVisibility(View.VISIBLE);
                btnDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        llDetail.setVisibility(View.VISIBLE);
                        btnDetail.setVisibility(View.INVISIBLE);
                    }
                });

                ((TextView) view.findViewById(R.id.textview_coupon_fragment_payment)).setText(trip.couponId > 0 ? String.format("%.2f%s", trip.couponDeducted, getResources().getString(R.string.yuen)) : getResources().getString(R.string.zero_coupon));
                // The coupon line above shows the deducted amount with two decimals and the
                // currency string when couponId is above 0, otherwise a zero-coupon string. The
                // card number is filled in only for e-payment cards, as an empty string when it is
                // null.
                if (PaymentMethod.isEPayment(trip.paidCardId)) {
                    ((TextView) view.findViewById(R.id.textview_credit_card_fragment_payment)).setText(trip.paidCardNumber == null ? "" : trip.paidCardNumber);
                }

                ((TextView) view.findViewById(R.id.textview_epayment_no_fragment_payment)).setText(trip.invoiceNumber != null ? trip.invoiceNumber : "");

            }
        }

        // The confirm button returns to the host's main screen for both order kinds; only its text
        // differs for operator calls.
        Button buttonConfirm = ((Button) view.findViewById(R.id.button_payment_result_confirm));
        if(trip.isOperatorCallOrder){
            buttonConfirm.setText("完成此單");
        }
        // Deal with completing this job
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.goBackMainScreen();
            }
        });

        mContext.updateToolbar(7);

        // The title override is applied after updateToolbar so it is not replaced by the toolbar
        // update.
        if (trip.isOperatorCallOrder){
            mContext.setToolbarTitle(getResources().getString(R.string.take_op_successfully));
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The trip is stored as JSON under "savedData", the key that onCreate and onCreateView
        // read back after re-creation.
        String arrayListString = gson.toJson(trip);
        outState.putString("savedData", arrayListString);
    }

    void call(String phoneNumber) {
        // Null, empty and whitespace-only numbers are ignored, so no call is attempted.
        if (phoneNumber != null && phoneNumber.trim().length() > 0) {
            mContext.phoneCall(phoneNumber);
        }
    }
}
