/*
 * Backs a ListView of wallet transactions, with one row per WalletTrans showing its amount and its
 * description. getView inflates a new row from the layout inflater system service on each call and
 * ignores convertView. It then copies the two fields of the entry at the given position into that
 * row. Item ids are simply positions.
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

public class GiftsListAdapter extends BaseAdapter {
    private final Context context;
    private final List<WalletTrans> list;
    private static final DateFormat dateFormat = DateUtils.DATE_FORMAT_3;

    public GiftsListAdapter(Context context, List<WalletTrans> list) {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflating with no parent means the row's root layout params from XML are not applied.
        View list_item = inflater.inflate(R.layout.list_item_gifts, null);
        WalletTrans o = list.get(position);
        TextView amountTextView = list_item.findViewById(R.id.list_item_amount);
        // The amount is shown through String.valueOf, with no currency sign and no fixed decimals.
        amountTextView.setText(String.valueOf(o.amount));
        TextView descriptionTextView = list_item.findViewById(R.id.list_item_description);
        descriptionTextView.setText(o.description);
        return list_item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
