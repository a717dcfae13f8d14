/*
 * Entry screen of the rent section with two buttons. One opens the payment method list in
 * RentPaymentMethodFragment and the other opens the transaction list in RentFragment. Navigation
 * goes through the host held in mContext, which swaps the container fragment. The toolbar is
 * updated with 56 both when the layout is inflated and again after the buttons are wired.
 */
package hk.syratro.hktaxidriver.rent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.R;

public class RentActionFragment extends BaseFragment {
    private MaterialButton mBtnPayNow;
    private MaterialButton mBtnTransactionRecord;

    public static RentActionFragment newInstance(String param1, String param2) {
        RentActionFragment fragment = new RentActionFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext.updateToolbar(56);
        return inflater.inflate(R.layout.fragment_rent_action, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views are looked up here, after inflation, because onCreateView only returns the
        // inflated layout and keeps no references to its children.
        mBtnPayNow = view.findViewById(R.id.fragment_rent_action_btn_pay_now);
        mBtnTransactionRecord = view.findViewById(R.id.fragment_rent_action_btn_transaction_record);

        mBtnPayNow.setOnClickListener(v -> mContext.replaceContainerFragment(RentPaymentMethodFragment.newInstance()));
        mBtnTransactionRecord.setOnClickListener(v -> mContext.replaceContainerFragment(RentFragment.newInstance()));

        mContext.updateToolbar(56);
    }
}
