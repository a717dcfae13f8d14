/*
 * Information screen that only inflates fragment_rent_other_info and holds no state or arguments.
 * It is opened from the use-cash button in RentPaymentFragment and from the other option in
 * RentPaymentMethodFragment.
 */
package hk.syratro.hktaxidriver.rent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.R;

public class RentOtherInfoFragment extends BaseFragment {
    public static RentOtherInfoFragment newInstance() {
        RentOtherInfoFragment fragment = new RentOtherInfoFragment();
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
        // Unlike the other rent screens, this one makes no toolbar update, so the toolbar keeps
        // whatever the previous screen set.
        return inflater.inflate(R.layout.fragment_rent_other_info, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }
}
