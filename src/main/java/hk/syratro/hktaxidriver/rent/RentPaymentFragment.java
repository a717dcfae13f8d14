/*
 * Collects a rent amount for a chosen payment card and starts the payment. The card id arrives
 * through the newInstance arguments. The amount field is filtered as the user types and
 * reformatted to two decimals when it loses focus. On confirm the amount is checked and then
 * passed with the card id to the host's carRentPayTask. isDisabled ignores further confirm taps
 * after a request starts, until setDisabled clears it. The use-cash button opens
 * RentOtherInfoFragment.
 */
package hk.syratro.hktaxidriver.rent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.util.FilterHelper.DecimalDigitsInputFilter;

public class RentPaymentFragment extends BaseFragment {
    public static final String ARG_CARD_ID = "arg_card_id";

    private ViewGroup mBtnConfirm;
    private ViewGroup mBtnUseCash;
    private EditText mEtAmount;

    private static final String PRICE_FORMATTER = "%.2f";
    /**
     * volatile makes a write from setDisabled on any thread visible to the click handler.
     */
    private volatile boolean isDisabled;

    private int mCardId;

    public static RentPaymentFragment newInstance(int cardId) {
        RentPaymentFragment fragment = new RentPaymentFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_CARD_ID, cardId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Bundle.getInt returns 0 for a missing key, so mCardId stays 0 when the argument is
            // absent.
            mCardId = getArguments().getInt(ARG_CARD_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext.updateToolbar(58);
        return inflater.inflate(R.layout.fragment_rent_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBtnConfirm = view.findViewById(R.id.fragment_rent_payment_confirm);
        mBtnUseCash = view.findViewById(R.id.fragment_rent_payment_use_cash);

        mEtAmount = view.findViewById(R.id.fragment_rent_payment_et_amount);
        // A DecimalDigitsInputFilter from FilterHelper, built with 5 and 2, limits what can be
        // typed into the amount.
        mEtAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(5, 2)});
        mEtAmount.requestFocus();

        // Focus is requested first and the soft keyboard is then forced open, so the user can type
        // the amount at once.
        final InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

        mEtAmount.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(final View v, final int keyCode, final KeyEvent event) {
                // Enter on key down is consumed and focus is asked of the fragment's root view.
                // This lets focus leave the amount field so the focus listener can reformat the
                // value. Other keys pass through.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        view.requestFocus();
                        return true;
                    }
                }
                return false;
            }
        });

        mEtAmount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // This runs only when focus is lost, so the text is not rewritten while the user
                // is typing.
                if (!b) {
                    updateTotalPrice();
                }
            }
        });

        mBtnConfirm.setOnClickListener(v -> onClickConfirm());
        mBtnUseCash.setOnClickListener(v -> mContext.replaceContainerFragment(RentOtherInfoFragment.newInstance()));
    }

    /**
     * Parses the field and rewrites it with two decimals, so "12.5" becomes "12.50". Zero,
     * negative values and unparsable text such as "" or "." fall through to clearing the field.
     */
    private void updateTotalPrice() {
        try {
            final double num = Double.parseDouble(mEtAmount.getText().toString());
            if (num > 0) {
                final String text = String.format(PRICE_FORMATTER, num);
                mEtAmount.setText(text);
                return;
            }
        } catch (NumberFormatException e) {}
        mEtAmount.setText("");
    }

    private void onClickConfirm() {
        // A tap is dropped while a payment request is in flight.
        if (isDisabled) return;
        try {
            final String amountStr = mEtAmount.getText().toString().trim();
            // Any earlier error is cleared before the checks, so only the current problem is
            // shown.
            mEtAmount.setError(null);
            if (amountStr.length() == 0) {
                mEtAmount.setError("必填");
                return;
            }
            // Parsing before the range checks means text such as "abc" jumps to the catch block.
            // That block clears the field and leaves isDisabled false.
            final double amount = Double.parseDouble(amountStr);
            if (amountStr.split(".").length > 2) {
                mEtAmount.setError("Invalid Number");
                return;
            }
            // The accepted range is 200 to 7000 inclusive. 199.99 is rejected as below the
            // minimum, 200 and 7000 pass, and 7000.01 is rejected as above the maximum.
            if (amount < 200) {
                mEtAmount.setError("每次使用電子支付最小金額為HKD200");
                return;
            }
            if (amount > 7000) {
                mEtAmount.setError("每次使用電子支付最大金額為HKD7000");
                return;
            }
            // The flag is set before the keyboard closes and the request starts, so a second tap
            // during the request is ignored. In this class only the catch block and setDisabled
            // set it back to false.
            isDisabled = true;
            mContext.closeKeyboard();
            mContext.carRentPayTask(mCardId, amount);
        } catch (NumberFormatException e) {
            mEtAmount.setText("");
            mEtAmount.setError("");
            isDisabled = false;
        }
    }

    @Override
    public void onDestroyView() {
        // Closes the keyboard that onViewCreated forced open before the view is torn down, so it
        // does not stay up over the next screen.
        mContext.closeKeyboard();
        super.onDestroyView();
    }

    /**
     * Lets code outside this class allow or block the confirm handler.
     */
    public void setDisabled(boolean disabled) {
        isDisabled = disabled;
    }
}
