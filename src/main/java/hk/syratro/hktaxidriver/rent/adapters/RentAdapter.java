/*
 * Shows a list of rent transactions as rows in a RecyclerView, inflating each row from the
 * single_rent layout. Each position maps to one transaction in the list, and the list size is the
 * row count. A row shows the invoice number, the amount after an "HKD : " prefix, the creation
 * time, a SUCCESS or FAILED label taken from the response code, and a review status string.
 */
package hk.syratro.hktaxidriver.rent.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textview.MaterialTextView;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.rent.RentTransaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class RentAdapter extends RecyclerView.Adapter<RentAdapter.ViewHolder> {
    /**
     * One formatter is shared by every adapter instance. The pattern puts the time of day first
     * and then the date with a four-digit year, in Traditional Chinese locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss yyyy/MM/dd", Locale.TRADITIONAL_CHINESE);

    private final MainActivity context;
    private final List<RentTransaction> rentTransactions;

    public RentAdapter(MainActivity mainActivity, List<RentTransaction> rentTransactions) {
        this.context = mainActivity;
        // The list is held by reference, so rows reflect the caller's list whenever the adapter is
        // notified of changes.
        this.rentTransactions = rentTransactions;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The parent is passed only for layout params; attachToRoot is false because RecyclerView
        // adds the row view itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.single_rent, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RentTransaction rent = rentTransactions.get(position);

        holder.tv1.setText(rent.invoiceNumber);
        holder.tv2.setText("HKD : ".concat(String.valueOf(rent.amount)));
        holder.tv3.setText(String.format("%s", dateFormat.format(rent.createdAt)));

        // Only the exact code "100" shows SUCCESS; any other value, including an empty string,
        // shows FAILED.
        holder.tv4.setText(rent.outRspCode.equals("100") ? "SUCCESS" : "FAILED");
        // The status label comes from a lookup on RentTransaction keyed by the review status id.
        holder.tv5.setText(RentTransaction.getStringForReviewStatusId(rent.reviewStatusId));
    }

    @Override
    public int getItemCount() {
        return rentTransactions.size();
    }

    /**
     * Looks up the five text views once per row view, so binding does not search the view tree
     * again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView tv1;
        private final MaterialTextView tv2;
        private final MaterialTextView tv3;
        private final MaterialTextView tv4;
        private final MaterialTextView tv5;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            tv1 = itemView.findViewById(R.id.single_rent_tv1);
            tv2 = itemView.findViewById(R.id.single_rent_tv2);
            tv3 = itemView.findViewById(R.id.single_rent_tv3);
            tv4 = itemView.findViewById(R.id.single_rent_tv4);
            tv5 = itemView.findViewById(R.id.single_rent_tv5);
        }
    }
}
