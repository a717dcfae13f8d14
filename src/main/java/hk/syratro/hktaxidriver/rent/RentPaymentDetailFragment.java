/*
 * Shows the outcome of a rent payment from an MPayResponse passed in the arguments. newInstance
 * stores the response as a Parcelable and onCreate reads it back. Both onCreateView and
 * onViewCreated call isSuccessful to choose the toolbar and the layout, so the response must be
 * read before the view is built. On success it fills in the amount, the payment method label, the
 * invoice number and the device's current date and time. On failure it hides the detail block and
 * blanks the amount. In both cases the done button hands control to the host.
 */
package hk.syratro.hktaxidriver.rent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textview.MaterialTextView;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.MPayResponse;
import hk.syratro.hktaxidriver.model.PaymentMethod;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RentPaymentDetailFragment extends BaseFragment {
    public static final String ARG_MPAY_RESPONSE = "args_mpay_response";

    /**
     * The formatters are shared statics with fixed patterns in the Traditional Chinese locale.
     * "HH:mm:ss" gives a 24-hour time such as 14:05:09, and the MMM month text follows that
     * locale.
     */
    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.TRADITIONAL_CHINESE);
    private static final DateFormat dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.TRADITIONAL_CHINESE);

    private MPayResponse mPayResponse;

    private MaterialTextView mMtvTitle;
    private MaterialTextView mMtvAmount;
    private MaterialTextView mMtvDate;
    private MaterialTextView mMtvTime;
    private MaterialTextView mMtvPaymentMethod;
    private MaterialTextView mMtvTId;
    private MaterialTextView mMtvDone;
    private LinearLayout mLLDetail;
    private LinearLayout mLLSuccessful;
    private LinearLayout mLLData;
    private ImageView mIvSuccess;
    private ImageView mIvFailed;

    public static RentPaymentDetailFragment newInstance(MPayResponse payResponse) {
        RentPaymentDetailFragment fragment = new RentPaymentDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MPAY_RESPONSE, payResponse);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // mPayResponse stays null when no arguments are set. isSuccessful treats a null
            // response as a failure, so the failure screen is shown instead.
            mPayResponse = getArguments().getParcelable(ARG_MPAY_RESPONSE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The toolbar is updated with 60 for a successful payment and 61 otherwise. The same check
        // drives the layout in onViewCreated.
        if (isSuccessful()) mContext.updateToolbar(60);
        else mContext.updateToolbar(61);
        return inflater.inflate(R.layout.fragment_rent_payment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mMtvTitle = view.findViewById(R.id.fragment_rent_payment_detail_tv_title);
        mIvSuccess = view.findViewById(R.id.fragment_rent_payment_detail_iv_success);
        mIvFailed = view.findViewById(R.id.fragment_rent_payment_detail_anv_failed);
        mMtvDone = view.findViewById(R.id.fragment_rent_payment_detail_mtv_done);

        mLLSuccessful = view.findViewById(R.id.fragment_rent_payment_detail_ll_successful);

        mMtvAmount = view.findViewById(R.id.fragment_rent_payment_detail_mtv_amount);
        mMtvDate = view.findViewById(R.id.fragment_rent_payment_detail_mtv_date);
        mMtvTime = view.findViewById(R.id.fragment_rent_payment_detail_mtv_time);
        mMtvPaymentMethod = view.findViewById(R.id.fragment_rent_payment_detail_mtv_payment_method);
        mMtvTId = view.findViewById(R.id.fragment_rent_payment_detail_mtv_tid);
        // Success needs a non-null response whose rsp code equals "100" exactly. A code of "100"
        // shows the success layout, while null, "" or " 100" fall to the failure branch.
        if (isSuccessful()) {
            mMtvTitle.setText("支付成功");
            mMtvAmount.setText(mPayResponse.getAmt());
            mLLSuccessful.setVisibility(View.VISIBLE);
            mMtvPaymentMethod.setText(PaymentMethod.getText(mPayResponse.getPaidCardId()));
            mMtvTId.setText(mPayResponse.getInvoiceNumber());

            mIvSuccess.setVisibility(View.VISIBLE);
            mIvFailed.setVisibility(View.INVISIBLE);

            // The date and time come from the device clock when the view is built, not from the
            // response. Recreating the view later therefore shows a later time.
            mMtvTime.setText(String.format("%s", timeFormat.format(new Date(System.currentTimeMillis()))));
            mMtvDate.setText(String.format("%s", dateFormat.format(new Date(System.currentTimeMillis()))));
        } else {
            mMtvTitle.setText("支付不成功");
            // The detail block is set to GONE so it takes no space, while the icons use INVISIBLE
            // and keep their place in the layout.
            mMtvAmount.setText("");
            mLLSuccessful.setVisibility(View.GONE);
            mIvFailed.setVisibility(View.VISIBLE);
            mIvSuccess.setVisibility(View.INVISIBLE);
        }
        // The done button calls the host's goBackMainScreen in both the success and the failure
        // case.
        mMtvDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.goBackMainScreen();
            }
        });
    }

    private boolean isSuccessful() {
        return mPayResponse != null && mPayResponse.getRspCode() != null && mPayResponse.getRspCode().equals("100");
    }
}
