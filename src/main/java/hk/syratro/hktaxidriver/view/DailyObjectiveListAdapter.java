/*
 * Binds a list of daily objectives to RecyclerView rows, each showing a name, a points value and a
 * state label. Views are inflated once per holder and looked up in the ViewHolder constructor.
 * onBindViewHolder then only copies the fields of the item at the given position into those cached
 * text views.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.DailyObjective;

import java.text.DateFormat;
import java.util.List;

/**
 * DailyObjectiveListAdapter
 * <pre>
 *     To display a list of daily objectives
 * </pre>
 */
public class DailyObjectiveListAdapter extends RecyclerView.Adapter<DailyObjectiveListAdapter.ViewHolder> {
    private List<DailyObjective> list;
    private DateFormat dateFormat;

    public DailyObjectiveListAdapter(List<DailyObjective> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public DailyObjectiveListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);

        // Passing the parent with false takes layout params from the RecyclerView but leaves
        // attaching the row to it.
        View view = inflater.inflate(R.layout.list_item_daily_objective, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull DailyObjectiveListAdapter.ViewHolder holder, int position) {
        DailyObjective dailyObjective = list.get(position);
        holder.mTvTitleDailyObjectiveListItem.setText(dailyObjective.name);
        // Whatever type points has, the overload of setText that gets called depends on it.
        holder.mTvPointDailyObjectiveListItem.setText(dailyObjective.points);
        // States -1, 0 and 1 map to three labels. Any other value leaves the label as it was set
        // before, which on a recycled holder is an earlier row's text.
        if (dailyObjective.state == -1) {
            holder.mTvStateDailyObjectiveListItem.setText("Unclaimable");
        } else if (dailyObjective.state == 0) {
            holder.mTvStateDailyObjectiveListItem.setText("Not claimed");
        } else if (dailyObjective.state == 1) {
            holder.mTvStateDailyObjectiveListItem.setText("Claimed");
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the three text views found once when a row is created, so binding does no view
     * lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView mTvTitleDailyObjectiveListItem;
        private TextView mTvPointDailyObjectiveListItem;
        private TextView mTvStateDailyObjectiveListItem;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvTitleDailyObjectiveListItem = (TextView) itemView.findViewById(R.id.text_view_title_list_item_daily_objective);
            mTvPointDailyObjectiveListItem = (TextView) itemView.findViewById(R.id.text_view_point_list_item_daily_objective);
            mTvStateDailyObjectiveListItem = (TextView) itemView.findViewById(R.id.text_view_state_list_item_daily_objective);
        }
    }
}
