/*
 * Hosts a signature drawing surface inflated from its layout and reports whether anything has been
 * drawn on it; a confirmation listener can be supplied through the constructor.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.simplify.ink.InkView;

public class VehicleSignatureFragment extends BaseFragment {

    interface OnConfirmListener {
        void onConfirm(InkView inkView, boolean on);
    }

    private InkView mInkView;
    private OnConfirmListener mOnConfirmListener;

    public VehicleSignatureFragment() { this(null, null); }

    public VehicleSignatureFragment(InkView view, OnConfirmListener listener) {
        mInkView = view;
        mOnConfirmListener = listener;
    }

    public boolean isEmpty() {
        return mInkView.isViewEmpty();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle_signature, container, false);

        // The inflated ink view replaces any view passed to the constructor, so isEmpty reads the
        // on-screen surface; before onCreateView, with the no-argument constructor, mInkView is
        // null.
        mInkView = (InkView)view.findViewById(R.id.ink_view);

        return view;
    }
}
