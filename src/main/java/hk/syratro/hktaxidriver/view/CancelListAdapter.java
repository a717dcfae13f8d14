/*
 * Backs a single-choice list of cancel reasons, where each row shows a reason's description and a
 * checkbox mirroring its status flag. A click on any checkbox rewrites the status of every reason
 * in the shared list, so that at most the clicked one stays set. It then tells the fragment
 * whether the last reason is the checked one, and redraws all rows from the updated flags.
 */
package hk.syratro.hktaxidriver.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import hk.syratro.hktaxidriver.CancelFragment;
import hk.syratro.hktaxidriver.CancelReason;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;

import java.util.List;

/**
 * CancelListAdapter
 * <pre>
 *     Cancel List adapter
 * </pre>
 */

public class CancelListAdapter extends BaseAdapter {

    private List<CancelReason> list;
    private MainActivity context;
    private CancelFragment fragment;


    public CancelListAdapter(MainActivity context, CancelFragment fragment, List<CancelReason> list) {
        this.context = context;
        this.fragment = fragment;
        this.list = list;

    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each row's listener
        // captures its own position and checkbox.
        View list_item = context.getLayoutInflater().inflate(R.layout.list_item_cancel, null);
        CancelReason cancelReason = list.get(position);
        TextView cancelText = list_item.findViewById(R.id.textview_cancel);
        final CheckBox checkBox = list_item.findViewById(R.id.checkbox_cancel);
        cancelText.setText(cancelReason.description);
        checkBox.setChecked(cancelReason.status);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fragment, the checkbox still toggles on screen, but no status is
                // updated.
                if (fragment != null) {
                    for (int i = 0; i < list.size(); i++) {
                        CancelReason cancelReason = list.get(i);
                        // For example, checking row 2 of 4 gives false, false, true, false, while
                        // unchecking row 2 clears all four.
                        cancelReason.status = position == i && checkBox.isChecked();
                    }
                    // Only the last row drives the other-reason field, so the list's order decides
                    // which reason opens it.
                    fragment.showOtherReasonEditText(position == list.size() - 1 && checkBox.isChecked());
                    // Redrawing is needed so that other rows' checkboxes drop the statuses just
                    // cleared.
                    notifyDataSetChanged();
                }
            }
        });
        return list_item;
    }
}
