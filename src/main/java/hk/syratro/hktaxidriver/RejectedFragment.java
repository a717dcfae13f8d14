/*
 * Shows the user's status and its reason, both read from mContext.getData().userStatus, and
 * updates the toolbar.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class RejectedFragment extends BaseFragment
{
    private TextView mTextViewStatus;
    private TextView mTextViewReason;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rejected, container, false);

        mTextViewStatus = (TextView) view.findViewById(R.id.textview_status);
        mTextViewReason = (TextView) view.findViewById(R.id.textview_reason_fragment_rejected);

        // Both texts are read once when the view is created, so a status change while the screen
        // is open does not show until the view is built again.
        mTextViewStatus.setText(mContext.getData().userStatus.status);
        mTextViewReason.setText(mContext.getData().userStatus.reason);
        mContext.updateToolbar(22);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
