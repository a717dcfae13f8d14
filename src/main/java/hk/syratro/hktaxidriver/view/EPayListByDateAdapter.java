/*
 * Lists e-payment totals in a RecyclerView, with one row per EPayAmount showing its date text and
 * its amount as money. Rows are inflated from the held activity. onBindViewHolder fills the cached
 * views of the ViewHolder from the item at the given position.
 */
package hk.syratro.hktaxidriver.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.EPayAmount;

import java.util.List;

/**
 * Display a list of e-payment with date.
 */
public class EPayListByDateAdapter extends RecyclerView.Adapter<EPayListByDateAdapter.ViewHolder>
{
    private final MainActivity context;
    private final List<EPayAmount> list;

    public EPayListByDateAdapter(MainActivity context, List<EPayAmount> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but not attaching lets the RecyclerView add the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_epay_by_date, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        final EPayAmount epayAmount = list.get(position);
        holder.tvEpayDate.setText(epayAmount.date);
        // The amount is formatted to two decimals in the default locale, so 12.5 shows as $ 12.50.
        holder.tvEpayAmount.setText(String.format("$ %.2f", epayAmount.amount));
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, so an id follows the slot and not the entry when the list
        // changes order.
        return position;
    }

    /**
     * Looks up the date, amount and container views once per inflated row.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvEpayDate;
        private final TextView tvEpayAmount;
        private final LinearLayout llContainer;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            this.tvEpayDate = itemView.findViewById(R.id.textview_epay_date);
            this.tvEpayAmount = itemView.findViewById(R.id.textview_epay_amount);
            this.llContainer = itemView.findViewById(R.id.linear_layout_container);
        }
    }
}
