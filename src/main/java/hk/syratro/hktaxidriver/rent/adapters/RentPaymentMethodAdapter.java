/*
 * Lists payment methods as tappable rows, each inflated from single_payment_method and titled by
 * PaymentMethod.getText. Tapping a row asks the hosting MainActivity to replace its container
 * fragment with a RentPaymentFragment built from that method's cardId.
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
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.rent.RentPaymentFragment;

import java.util.List;

public class RentPaymentMethodAdapter extends RecyclerView.Adapter<RentPaymentMethodAdapter.ViewHolder> {

    private final MainActivity mContext;
    private final List<PaymentMethod> mPaymentMethods;

    public RentPaymentMethodAdapter(MainActivity context, List<PaymentMethod> paymentMethods) {
        this.mContext = context;
        this.mPaymentMethods = paymentMethods;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.single_payment_method, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        PaymentMethod paymentMethod = mPaymentMethods.get(position);
        holder.tvTitle.setText(PaymentMethod.getText(paymentMethod));
        // A new listener is set on every bind and replaces any listener left from an earlier
        // position, so a recycled row always opens the card shown in it.
        holder.tvTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured paymentMethod is the item for this bind, not one read again by
                // position at click time.
                mContext.replaceContainerFragment(RentPaymentFragment.newInstance(paymentMethod.cardId));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPaymentMethods.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final MaterialTextView tvTitle;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.single_payment_method_text);
        }
    }
}
