/*
 * Shows the driver's account status and the reason for it, read from the host's data, plus a
 * button that replaces this screen with RegisterBasicInfoFragment so the driver can edit their
 * details.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

public class HoldFragment extends BaseFragment {
    private TextView mTextViewStatus;
    private TextView mTextViewReason;
    private Button mButtonEditInfo;

    public HoldFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hold, container, false);

        mTextViewStatus = (TextView) view.findViewById(R.id.textview_status);
        mTextViewReason = (TextView) view.findViewById(R.id.textview_reason);

        mButtonEditInfo = (Button) view.findViewById(R.id.button_edit_info);

        // Status and reason are read once when the view is built; later changes to the host data
        // do not update these views.
        mTextViewStatus.setText(mContext.getData().userStatus.status);
        mTextViewReason.setText(mContext.getData().userStatus.reason);
        mButtonEditInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mContext.replaceContainerFragment(new RegisterBasicInfoFragment());
            }
        });

        // tell mContext to update what toolbar content to display
        mContext.updateToolbar(1);

        return view;
    }

    @Override
    public void onDestroyView() {
        // Adds nothing beyond the base class teardown.
        super.onDestroyView();
    }
}
