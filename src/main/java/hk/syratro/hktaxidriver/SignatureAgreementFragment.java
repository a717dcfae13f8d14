package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * The statement the driver agrees to before signing, opened from UserDocumentFragment's signature
 * row while no signature is uploaded. Agree opens SignatureFragment (same back stack group, so it
 * takes this screen's place); decline goes back to the documents.
 */
public class SignatureAgreementFragment extends BaseFragment {

    public SignatureAgreementFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature_agreement, container, false);

        ((Button) view.findViewById(R.id.button_agree_fragment_signature_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This replaces the agreement screen, so Back on the pad skips the statement and
                // returns to the documents.
                mContext.replaceContainerFragment(new SignatureFragment());
            }
        });

        ((Button) view.findViewById(R.id.button_decline_fragment_signature_agreement)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining stores nothing. It leaves the screen the way the Back key does.
                mContext.onBackPressed();
            }
        });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_UPLOAD);
        return view;
    }
}
