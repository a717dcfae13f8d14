package hk.syratro.hktaxidriver.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.DataObject;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.chat.Chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The driver's chats, one per trip, opened by the chat button. The list comes from
 * MainActivity.getChatsTask, whose worker finds this screen by its class name and hands it the
 * chats (onChats) or reports a failure (showError). Tapping a chat opens its MessagesFragment.
 */
public class ChatsFragment extends BaseFragment {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRVChats;
    private TextView mEmptyView;
    private TextView mErrorView;
    /**
     * The adapter reads this list by position, so it is cleared and refilled, never replaced.
     */
    private final List<Chat> mChats = new ArrayList<>();
    private ChatListAdapter mChatListAdapter;

    public ChatsFragment() {
        // Required empty public constructor
    }

    /**
     * A new screen each time: the chat button may be pressed while an earlier one is still in the
     * back stack, and one fragment cannot be added twice.
     */
    public static ChatsFragment getInstance() {
        return new ChatsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chats, container, false);
        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_CHATS);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The views exist only from here on. onChats and showError use them, and the fetch starts
        // in onResume, which comes later.
        mSwipeRefreshLayout = view.findViewById(R.id.chats_fragment_swipe_refresh_layout);
        mRVChats = view.findViewById(R.id.chats_fragment_recycler_view);
        mEmptyView = view.findViewById(R.id.chats_fragment_empty_view);
        mErrorView = view.findViewById(R.id.chats_fragment_error_view);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each refresh ends in onChats or showError; both stop the spinner.
                mContext.getChatsTask();
            }
        });

        mRVChats.setLayoutManager(new LinearLayoutManager(mContext));
        mChatListAdapter = new ChatListAdapter();
        mRVChats.setAdapter(mChatListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched on every resume, so coming back from a chat shows the list as it is now.
        mContext.getChatsTask();
    }

    public void onChats(List<Chat> chats) {
        // Also stops the spinner when onResume started the fetch and no pull was made.
        mSwipeRefreshLayout.setRefreshing(false);
        mErrorView.setVisibility(View.GONE);

        mChats.clear();
        // A null list counts as no chats.
        if (chats != null) {
            mChats.addAll(chats);
        }
        // The empty notice shows only after a fetch succeeded with no chats.
        mEmptyView.setVisibility(mChats.size() == 0 ? View.VISIBLE : View.GONE);
        mChatListAdapter.notifyDataSetChanged();
    }

    public void showError() {
        mSwipeRefreshLayout.setRefreshing(false);
        // Rows from the last successful fetch stay; only the empty notice gives way to the error.
        mEmptyView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
    }

    private void openChat(Chat chat) {
        mContext.replaceContainerFragment(MessagesFragment.newInstance(chat));
    }

    /**
     * One row per chat: the trip's number and passenger, then where it goes from and to.
     */
    private class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvTitle;
            final TextView tvRoute;

            ViewHolder(View itemView) {
                super(itemView);
                tvTitle = itemView.findViewById(R.id.textview_title_list_item_chat);
                tvRoute = itemView.findViewById(R.id.textview_route_list_item_chat);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            // Each chat here must carry a trip; its fields are read without a check.
            final Chat chat = mChats.get(position);
            Trip trip = chat.trip;

            String title = getString(R.string.chats_trip, trip.id);
            // A null or empty passenger name is left out, with no trailing spaces.
            if (trip.passengerName != null && trip.passengerName.length() > 0) {
                title = title + "  " + trip.passengerName;
            }
            holder.tvTitle.setText(title);
            // Each side falls back on its own: a trip with only a drop-off place name shows its
            // pick-up address, then the arrow, then that name.
            holder.tvRoute.setText(String.format("%s → %s",
                    place(trip.pickUpPoiZh, trip.pickUpLocation), place(trip.dropOffPoiZh, trip.dropOffLocation)));

            // Set again on every bind, since a recycled holder would otherwise open the chat it
            // showed before.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChat(chat);
                }
            });
        }

        @Override
        public int getItemCount() {
            return mChats.size();
        }

        /**
         * The Chinese place name where the trip has one, else its address.
         */
        private String place(String poiZh, String location) {
            if (poiZh != null && poiZh.length() > 0) {
                return poiZh;
            }
            // A missing address becomes "", so a row never shows "null".
            return location != null ? location : "";
        }
    }
}
