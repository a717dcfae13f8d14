/*
 * Lists the available payment methods above an other option. onCreate asks the host for the
 * methods through getPaymentMethods. The adapter is built over mPaymentMethods in onViewCreated,
 * and updateData refills that same list and notifies the adapter. The other option opens
 * RentOtherInfoFragment.
 */
package hk.syratro.hktaxidriver.rent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.rent.adapters.RentPaymentMethodAdapter;

import java.util.ArrayList;
import java.util.List;

public class RentPaymentMethodFragment extends BaseFragment {
    private RecyclerView mRv;
    private MaterialTextView mTvOther;
    private RentPaymentMethodAdapter mPaymentMethodAdapter;

    /**
     * The list is refilled in place, so the reference passed to RentPaymentMethodAdapter stays the
     * same across updates.
     */
    private final List<PaymentMethod> mPaymentMethods = new ArrayList<>();

    public static RentPaymentMethodFragment newInstance() {
        RentPaymentMethodFragment fragment = new RentPaymentMethodFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {}
        getData();
    }

    private void getData() {
        mContext.getPaymentMethods();
    }

    /**
     * Replaces the rows rather than appending to them. mPaymentMethodAdapter exists only after
     * onViewCreated has run, so this must be called after view creation.
     */
    public void updateData(List<PaymentMethod> paymentMethods) {
        mPaymentMethods.clear();
        mPaymentMethods.addAll(paymentMethods);
        mPaymentMethodAdapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext.updateToolbar(59);
        return inflater.inflate(R.layout.fragment_rent_payment_method, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mRv = view.findViewById(R.id.fragment_rent_payment_method_rv);
        mPaymentMethodAdapter = new RentPaymentMethodAdapter(mContext, mPaymentMethods);
        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        mRv.setAdapter(mPaymentMethodAdapter);

        // The other option is looked up in this fragment's own view, so the layout inflated here
        // must contain single_payment_method_mtv_other.
        mTvOther = view.findViewById(R.id.single_payment_method_mtv_other);

        mTvOther.setOnClickListener(v -> mContext.replaceContainerFragment(RentOtherInfoFragment.newInstance()));
    }

    public void showFailed() {
    }
}
