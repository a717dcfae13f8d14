/*
 * Shows a static pending screen: it only inflates its layout and passes 1 to the host activity's
 * updateToolbar.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class PendingFragment extends BaseFragment {


    public PendingFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending, container, false);
        mContext.updateToolbar(1);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
