/*
 * Turns a list of TrafficNews into rows showing category, district, content, send time and call
 * centre. A new row is inflated for each position.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.TrafficNews;
import hk.syratro.hktaxidriver.util.DateUtils;

import java.text.DateFormat;
import java.util.List;

public class TrafficListAdapter extends BaseAdapter {
    private final Context context;
    private final List<TrafficNews> list;
    /**
     * Shares the DateUtils DATE_FORMAT_1 pattern with TransListAdapter.
     */
    DateFormat dateFormat = DateUtils.DATE_FORMAT_1;

    public TrafficListAdapter(Context context, List<TrafficNews> list) {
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
        View view = inflater.inflate(R.layout.list_item_traffic_news, null);
        TrafficNews trafficNews = list.get(position);
        TextView category = view.findViewById(R.id.list_item_traffic_news_category);
        // The opening and closing brackets are split across the category and district views, so
        // side by side they read "【 category district 】".
        category.setText("【 " + trafficNews.category);
        TextView district = view.findViewById(R.id.list_item_traffic_news_district);
        district.setText(trafficNews.district + " 】");
        TextView content = view.findViewById(R.id.list_item_traffic_news_content);
        content.setText(trafficNews.content);
        TextView time = view.findViewById(R.id.list_item_traffic_news_time);
        // sent_at must be a type DateFormat.format accepts, such as a Date or a Number of
        // milliseconds. Anything else throws IllegalArgumentException.
        time.setText(dateFormat.format(trafficNews.sent_at));
        TextView callCentre = view.findViewById(R.id.list_item_traffic_news_call_centre);
        callCentre.setText(trafficNews.call_centre);
        return view;
    }
}
