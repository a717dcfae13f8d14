/*
 * Renders wallet transactions as rows of amount, time and description, using one freshly inflated
 * row per position with no view reuse.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.WalletTrans;
import hk.syratro.hktaxidriver.util.DateUtils;

import java.text.DateFormat;
import java.util.List;

public class TransListAdapter extends BaseAdapter {
    private final Context context;
    private final List<WalletTrans> list;
    /**
     * Uses the same shared DATE_FORMAT_1 pattern as TrafficListAdapter, so both lists print times
     * alike.
     */
    DateFormat dateFormat = DateUtils.DATE_FORMAT_1;

    public TransListAdapter(Context context, List<WalletTrans> list) {
        this.context = context;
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
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_trans, null);
        WalletTrans walletTrans = list.get(position);
        TextView amount = view.findViewById(R.id.list_item_amount);
        // String.valueOf writes the raw number, with no currency sign and no rounding applied
        // here.
        amount.setText(String.valueOf(walletTrans.amount));
        TextView time = view.findViewById(R.id.list_item_time);
        // time goes through DateFormat.format, so it must be a Date or a Number. Any other type
        // throws IllegalArgumentException.
        time.setText(dateFormat.format(walletTrans.time));
        TextView description = view.findViewById(R.id.list_item_description);
        description.setText(walletTrans.description);
        return view;
    }
}
