/*
 * Shows the support phone and WhatsApp numbers and passes whichever button is tapped to
 * MainActivity.phoneCall, then sets the support toolbar.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * Contact support: Constant.SUPPORT_CONTACT_NUMBER and Constant.SUPPORT_WHATSAPP_NUMBER, each
 * through MainActivity.phoneCall (permission, then its phone / WhatsApp choice).
 */
public class SupportFragment extends BaseFragment {

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Relies on mContext, which BaseFragment.onAttach sets before onCreateView runs, so it is
        // non-null here.
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        ((TextView) view.findViewById(R.id.textview_phone_fragment_support)).setText(Constant.SUPPORT_CONTACT_NUMBER);
        ((TextView) view.findViewById(R.id.textview_whatsapp_fragment_support)).setText(Constant.SUPPORT_WHATSAPP_NUMBER);

        ((Button) view.findViewById(R.id.button_call_fragment_support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.phoneCall(Constant.SUPPORT_CONTACT_NUMBER);
            }
        });

        ((Button) view.findViewById(R.id.button_whatsapp_fragment_support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The WhatsApp number goes through the same phoneCall as the phone number; this
                // screen itself makes no distinction.
                mContext.phoneCall(Constant.SUPPORT_WHATSAPP_NUMBER);
            }
        });

        // Runs each time the view is created, so coming back to this screen from the back stack
        // sets the support toolbar again.
        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_SUPPORT);
        return view;
    }
}
