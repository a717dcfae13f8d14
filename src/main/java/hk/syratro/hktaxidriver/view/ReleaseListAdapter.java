/*
 * Shows cancel reasons as rows of checkboxes that behave as a single choice. A click on any row's
 * checkbox rewrites the status of every CancelReason in the shared list, asks the fragment to show
 * or hide its other-reason field, and redraws. Only the last reason in the list opens that field.
 */
package hk.syratro.hktaxidriver.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import hk.syratro.hktaxidriver.CancelReason;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.ReleaseFragment;

import java.util.List;

public class ReleaseListAdapter extends BaseAdapter {

    private MainActivity context;
    private ReleaseFragment fragment;
    private List<CancelReason> list;

    public ReleaseListAdapter(MainActivity context, ReleaseFragment fragment, List<CancelReason> list){
        this.context=context;
        this.fragment=fragment;
        this.list=list;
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
        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call and convertView is not reused, so each row's
        // checkbox state comes only from its CancelReason.
        View view = inflater.inflate(R.layout.list_item_release, null);
        CancelReason rationale = list.get(position);
        final TextView textViewDescription = (TextView) view.findViewById(R.id.textview_release);
        final CheckBox checkBox=(CheckBox)view.findViewById(R.id.checkbox_release);
        textViewDescription.setText(rationale.description);
        checkBox.setChecked(rationale.status);
        checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no fragment, a click still toggles the box on screen but leaves the list
                // unchanged, and the next redraw resets the box from status.
                if(fragment!=null){
                    for (int i = 0; i < list.size(); i++) {
                        // Only the clicked row can end up true, and only if its box is now
                        // checked. With four reasons, checking row 1 gives false, true, false,
                        // false, and unchecking it gives all false.
                        list.get(i).status = position == i && checkBox.isChecked();
                    }
                    // With four reasons, checking row 3 shows the field, while checking any other
                    // row or unchecking row 3 hides it.
                    fragment.showOtherReasonEditText(position == list.size() - 1 && checkBox.isChecked());
                    notifyDataSetChanged();
                }
            }
        });
        return view;
    }
}
