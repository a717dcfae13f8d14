/*
 * Drives a list of UserInfoItem rows, each with a title, an icon and a count shown as a badge.
 * getView draws each row from the backing list and hides the badge when the count is 0.
 * updateNumber changes one item's count in place and redraws. The list handed to a constructor is
 * the backing data itself, so the caller and the adapter see the same items.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import hk.syratro.hktaxidriver.R;

import java.util.ArrayList;
import java.util.List;

public class UserInfoListAdapter extends BaseAdapter {
    private static final String TAG = UserInfoListAdapter.class.getSimpleName();
    private Context context;
    /**
     * Backing data for getCount, getItem, getView and updateNumber. It is the caller's list
     * object, not a copy.
     */
    private List<UserInfoItem> list;
    private Integer messageIndex;
    /**
     * Keeps the context for inflating rows and loading drawables, and keeps the caller's list as
     * the backing data.
     */
    public UserInfoListAdapter(Context context, List<UserInfoItem> list, boolean isLogin){
        super();
        this.context = context;
        this.list = list;
        list = new ArrayList();
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_trips),R.drawable.trip_red,R.drawable.trip_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_notification),R.drawable.message,R.drawable.message,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_promotion),R.drawable.gift_red
                ,R.drawable.gift_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_wallet),R.drawable.wallet,R.drawable.wallet,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_beneficiary),R.drawable.wallet,R.drawable.wallet,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_setting),R.drawable.setting_red,R.drawable.setting_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_tnc),R.drawable.term_red,R.drawable.term_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_support),R.drawable.call_red,R.drawable.call_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.document),R.drawable.document,R.drawable.document,0));
        list.add(new UserInfoItem("New",R.drawable.document,R.drawable.document,0));
    }
    /**
     * Keeps the same context and backing list as the other constructor.
     */
    public UserInfoListAdapter(Context context, List<UserInfoItem> list,int promotion,int notification){
        super();
        this.context = context;
        this.list = list;
        list = new ArrayList();
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_trips),R.drawable.trip_red,R.drawable.trip_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_notification),R.drawable.message,R.drawable.message,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_promotion),R.drawable.gift_red
                ,R.drawable.gift_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_wallet),R.drawable.wallet,R.drawable.wallet,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_beneficiary),R.drawable.wallet,R.drawable.wallet,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_setting),R.drawable.setting_red,R.drawable.setting_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_tnc),R.drawable.term_red,R.drawable.term_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.menu_support),R.drawable.call_red,R.drawable.call_red,0));
        list.add(new UserInfoItem(context.getResources().getString(R.string.document),R.drawable.document,R.drawable.document,0));
        list.add(new UserInfoItem("New",R.drawable.document,R.drawable.document,0));
    }
    @Override
    public int getCount(){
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

        // A new row is inflated on every call without reusing convertView, so each visibility
        // setting below starts from the layout's own defaults.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.list_item_user_info, null);

        ImageView imageView=(ImageView)view.findViewById(R.id.image_list_item_user_info);
        TextView textViewTitle=(TextView)view.findViewById(R.id.text_list_item_user_info);
        LinearLayout llNumber = (LinearLayout)view.findViewById(R.id.ll_badge_list_item_user_info);
        TextView textViewNumber =(TextView)view.findViewById(R.id.text_view_list_item_user_info);

        UserInfoItem item=list.get(position);

        // Only image_unselect is drawn. ResourcesCompat loads the drawable with no theme in a way
        // that works across API levels.
        imageView.setImageDrawable(ResourcesCompat.getDrawable(context.getResources(), item.image_unselect, null));
        textViewTitle.setText(item.text);
        // A count of 0 removes the badge with GONE so it takes no space. Any other value,
        // including a negative one, is shown as its digits, so 3 shows "3".
        if (item.number == 0) {
            llNumber.setVisibility(View.GONE);
        } else {
            // Both the badge text and its container are set visible explicitly rather than relying
            // on the layout's defaults.
            textViewNumber.setVisibility(View.VISIBLE);
            llNumber.setVisibility(View.VISIBLE);
            textViewNumber.setText(String.valueOf(item.number));
        }
        return view;
    }

    public void updateNumber(int index, int number) {
        // Out-of-range indexes are ignored and cause no redraw. For a list of 10 items, index 10
        // or -1 does nothing.
        if ((index >= 0) && (index < list.size())) {
            // The copy holds the same item objects, so setting number on it also changes the item
            // in list. clear and addAll then refill the same list object, which keeps the caller's
            // reference in step. The caller's list must be mutable, or clear throws
            // UnsupportedOperationException.
            List<UserInfoItem> tempList = new ArrayList<>();
            tempList.addAll(list);
            tempList.get(index).number = number;
            list.clear();
            list.addAll(tempList);
            notifyDataSetChanged();
        }
    }

    /**
     * Data for one row: display text, two drawable resource ids and the badge count. The fields
     * are public, and updateNumber writes number directly.
     */
    public static class UserInfoItem {

        public String text;
        public int number;
        public int image_select;
        public int image_unselect;

        public UserInfoItem(String text, int select, int unselect, int number) {
            this.text = text;
            this.image_select = select;
            this.image_unselect = unselect;
            this.number = number;
        }
    }
}
