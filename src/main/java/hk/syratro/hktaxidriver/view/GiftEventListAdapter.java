/*
 * Backs a ListView of gift events. Each row shows the event name, a validity date range, a status,
 * an image, and up to three progress lines for total score, online hours and completed trips.
 * getView builds a new row for each call. Every optional part is set visible or hidden on every
 * call, hidden when its data is empty or null or when its goal is not above zero.
 */
package hk.syratro.hktaxidriver.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.GiftEvent;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class GiftEventListAdapter extends BaseAdapter {
    private final MainActivity context;
    private final List<GiftEvent> list;
    DateFormat dateFormat;

    public GiftEventListAdapter(MainActivity context, List<GiftEvent> list) {
        this.context = context;
        this.list = list;
        // Dates show as year/month/day, with no leading zeros on month or day, in the default
        // locale.
        this.dateFormat = new SimpleDateFormat("yyyy/M/d");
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
        // Reuses the same row layout as the wallet list. A new view is inflated per call, so
        // visibility set for one row never carries over to another.
        View giftEventItemView = context.getLayoutInflater().inflate(R.layout.list_item_gifts, null);
        GiftEvent o = list.get(position);
        TextView textViewEventName = giftEventItemView.findViewById(R.id.list_item_event_name);
        textViewEventName.setText(o.eventName);

        TextView textViewEventDate = giftEventItemView.findViewById(R.id.list_item_event_date);
        // Both ends give from - to, a single end shows alone, and none hides the field.
        String eventDate = "";
        if (o.eventValidFrom != null) {
            eventDate += String.format("%s", dateFormat.format(o.eventValidFrom));
        }
        if (o.eventValidTo != null) {
            if (o.eventValidFrom != null) {
                eventDate += " - ";
            }
            eventDate += String.format("%s", dateFormat.format(o.eventValidTo));
        }
        if (eventDate.length() == 0) {
            textViewEventDate.setVisibility(View.GONE);
        }
        textViewEventDate.setText(eventDate);

        TextView textViewEventStatus = giftEventItemView.findViewById(R.id.list_item_event_status);
        // A null or empty status name hides the view, and otherwise its text is shown.
        if (o.eventStatusName == null || o.eventStatusName.length() == 0) {
            textViewEventStatus.setVisibility(View.GONE);
        } else {
            textViewEventStatus.setText(o.eventStatusName);
        }

        ImageView eventImageView = giftEventItemView.findViewById(R.id.list_item_event_image);
        if (o.eventImageURL != null && o.eventImageURL.length() > 0) {
            eventImageView.setVisibility(View.VISIBLE);
            final String imageUrl = o.eventImageURL;
            // Glide loads the image asynchronously into the view, capped at 1024 by 1024 pixels.
            Glide.with(context).load(imageUrl).apply(new RequestOptions().override(1024, 1024)).into(eventImageView);
        } else {
            eventImageView.setVisibility(View.GONE);
        }

        TextView textViewEventTotal = giftEventItemView.findViewById(R.id.list_item_event_total);
        // With a total of 30 and a goal of 50, the text reads 總分 30 / 兌換獎賞需 50 分. The %d specifier
        // needs both values to be integer types.
        if (o.goal > 0) {
            textViewEventTotal.setVisibility(View.VISIBLE);
            textViewEventTotal.setText(String.format("總分 %d / 兌換獎賞需 %d 分", o.nTotal, o.goal));
        } else {
            textViewEventTotal.setVisibility(View.GONE);
        }

        TextView textViewEventOnlineHours = giftEventItemView.findViewById(R.id.list_item_event_online);
        // Works like the score line, pairing online hours with their goal and shown only when the
        // goal is above zero.
        if (o.goalOnline > 0) {
            textViewEventOnlineHours.setVisibility(View.VISIBLE);
            textViewEventOnlineHours.setText(String.format("已在線 %d / 目標在線 %d", o.nOnlineHours, o.goalOnline));
        } else {
            textViewEventOnlineHours.setVisibility(View.GONE);
        }

        TextView textViewEventCompletedTrips = giftEventItemView.findViewById(R.id.list_item_event_completed);
        // Works like the score line for completed trips, hidden unless goalCompleted is above
        // zero.
        if (o.goalCompleted > 0) {
            textViewEventCompletedTrips.setVisibility(View.VISIBLE);
            textViewEventCompletedTrips.setText(String.format("已接單 %d / 目標接單 %d", o.nCompletedTrips, o.goalCompleted));
        } else {
            textViewEventCompletedTrips.setVisibility(View.GONE);
        }

        return giftEventItemView;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
