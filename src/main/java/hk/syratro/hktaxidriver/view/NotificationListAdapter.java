/*
 * Builds one row per notification for a ListView, backed by the caller's list. Each row shows the
 * sent time as month, day and time, the title, and the body rendered from HTML. Rows with status 0
 * get a green gradient background. Rows are inflated afresh on each call.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.PNGNotification;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class NotificationListAdapter extends BaseAdapter {

    private Context context;
    private List<PNGNotification> list;

    DateFormat dateFormat;
    DateFormat dateFormat2;

    public NotificationListAdapter(Context context, List<PNGNotification> list) {
        this.context = context;
        this.list = list;

        // SimpleDateFormat uses the device's default locale and time zone.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd  HH:mm");
        // For example, 5 March at 14:07 formats as "03月05日 14:07".
        dateFormat2 = new SimpleDateFormat("MM月dd日 HH:mm");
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
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = inflater.inflate(R.layout.list_item_notification,
                null);
        TextView txName;

        txName = (TextView) itemView
                .findViewById(R.id.top_time_list_item_notification);
        // sentAt must be a non-null date; format rejects null with an exception.
        txName.setText(dateFormat2.format(list.get(position).sentAt));

        txName = (TextView) itemView
                .findViewById(R.id.title_list_item_notification);
        txName.setText(list.get(position).title);
        txName = (TextView) itemView
                .findViewById(R.id.content_list_item_notification);
        // Html.fromHtml turns tags in the body into styled text, so a literal "<" in the body
        // needs escaping.
        txName.setText(Html.fromHtml(list.get(position).body));

        // Only status 0 changes the background, and other statuses keep the layout's default;
        // because rows are never reused, no reset is needed.
        if (list.get(position).status == 0) {
            View bg = itemView
                    .findViewById(R.id.bg_list_item_notification);
            bg.setBackgroundDrawable(ContextCompat.getDrawable(context, R.drawable.shape_gradient_green_round_solid_rectangle));
        }
        return itemView;
    }

}
