/*
 * Adapter for a RecyclerView of incidents that inflates one single_incident row per item. The
 * ViewHolder carries only the row view and keeps no child references. With no list assigned, the
 * adapter reports zero items.
 */
package hk.syratro.hktaxidriver.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.Incident;

import java.util.List;

public class IncidentListAdapter extends RecyclerView.Adapter<IncidentListAdapter.ViewHolder> {
    private List<Incident> incidents;

    static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing the
        // parent still applies its layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_incident, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IncidentListAdapter.ViewHolder holder, int position) {
        Incident incident = incidents.get(position);
    }

    @Override
    public int getItemCount() {
        // The incidents field is never assigned here, so an unset list is treated as empty.
        return incidents == null ? 0 : incidents.size();
    }
}
