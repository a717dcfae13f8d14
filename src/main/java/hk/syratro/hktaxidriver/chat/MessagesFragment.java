/*
 * Shows the message thread for one chat's trip and keeps it current by polling. The chat arrives
 * through newInstance's arguments. onResume starts a java.util.Timer that asks the host (mContext)
 * for the trip's messages, and onPause cancels it. Results come back through onMessages, which
 * refreshes the list, toggles the empty view and advances the status of messages not sent by the
 * driver. Sending goes through the host, while onMessageAdded and updateMessageStatus push
 * single-message changes into the adapter.
 */
package hk.syratro.hktaxidriver.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.MainViewModel;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.SendMessageDTO;
import hk.syratro.hktaxidriver.model.chat.Chat;
import hk.syratro.hktaxidriver.model.chat.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessagesFragment extends BaseFragment implements LifecycleObserver {

    /**
     * Volatile, so a value written on one thread, such as the Timer's worker thread, is visible to
     * reads on another.
     */
    public volatile boolean firstFetchSuccess;

    public MessagesFragment() {

        // Required empty public constructor
    }

    /**
     * Bundle key under which newInstance stores the Chat and onCreate reads it back.
     */
    private static final String ARG_CHAT = "arg_chat";

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRVMessages;
    private EditText mEtMessage;
    private List<Message> mMessages = new ArrayList<>();
    private MessageListAdapter mMessageListAdapter;
    private MainViewModel mViewModel;

    private ImageButton mIvButton;
    private LinearLayout mEmptyView;
    private Chat mChat;

    /**
     * Created lazily by getData, then cancelled and nulled in onPause; a cancelled Timer rejects
     * new tasks, so nulling it lets the next onResume build a fresh one.
     */
    private Timer mTimer;

    private boolean firstFetch = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // mChat stays null without arguments, and both the send button and the polling task
        // dereference mChat.trip, so create this fragment through newInstance.
        if (getArguments() != null) {
              mChat = getArguments().getParcelable(ARG_CHAT);
        }
    }

    @Override
    public void onDestroyView() {

        // Hides the soft keyboard using the view's window token; this runs before
        // super.onDestroyView while getView() still returns the layout, so a keyboard opened for
        // mEtMessage does not stay up after the view is gone.
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
        super.onDestroyView();
    }

    /**
     * Stores the chat as a Parcelable argument, so the framework can restore it when it recreates
     * the fragment and onCreate can read it back.
     */
    public static MessagesFragment newInstance(Chat chat) {
        MessagesFragment fragment = new MessagesFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CHAT, chat);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.message_fragment, container, false);
        mContext.updateToolbar(55);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts polling each time the fragment becomes visible; onPause stops it, so no requests
        // are made while the screen is in the background.
        getData();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so the same MainViewModel instance is shared with other
        // fragments of that activity.
        mViewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSwipeRefreshLayout = view.findViewById(R.id.message_fragment_swipe_refresh_layout);
        mRVMessages = view.findViewById(R.id.message_fragment_recycler_view);
        mEtMessage = view.findViewById(R.id.message_fragment_et_message);
        mIvButton = view.findViewById(R.id.message_fragment_iv_send);
        mEmptyView = view.findViewById(R.id.messages_fragment_empty_view);

        // Sends the current text of mEtMessage for the chat's trip through the host; the box is
        // cleared only later, in onMessageAdded.
        mIvButton.setOnClickListener(v -> {
            SendMessageDTO sendMessageDTO = new SendMessageDTO();
            sendMessageDTO.tripId = mChat.trip.id;
            sendMessageDTO.message = mEtMessage.getText().toString();
            mContext.sendMessage(sendMessageDTO);
        });

        // Pull-to-refresh reuses the polling path, and onMessages turns the spinner off when
        // results arrive.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });

        mRVMessages.setLayoutManager(new LinearLayoutManager(mContext));
        // The adapter is built over mMessages before any data arrives; later lists reach it
        // through update and onMessageAdded.
        mMessageListAdapter = new MessageListAdapter(mContext, mMessages);
        mRVMessages.setAdapter(mMessageListAdapter);
    }


    public void onMessageAdded(Message message) {
        mEtMessage.setText(null);
        mContext.updateMessageStatus(message, 2);
        mContext.updateMessageStatus(message, 3);

        mMessageListAdapter.onMessageAdded(message);
        mRVMessages.smoothScrollToPosition(mMessageListAdapter.getItemCount());
    }

    public void updateMessageStatus(Message message, int statusId){
        mMessageListAdapter.updateMessageStatus(message, statusId);
    }

    private void getFirstData() {
    }

    // Polls the messages of the chat's trip every 10 seconds
    private void getData(){

        if(mTimer == null) {
            mTimer = new Timer();
        }
        // A delay of 0 fetches at once, then every 10 000 ms at a fixed rate; run executes on the
        // Timer's own thread, not the UI thread.
        mTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                mContext.getMessages(mChat.trip, 1, 1000);
            }
        }, 0, 10 * 1000);
    }
    public void onMessages(List<Message> messages) {
        if (mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);

        // An empty result shows mEmptyView; a single message is enough to hide it.
        if (messages.size() == 0) {
            mEmptyView.setVisibility(View.VISIBLE);
        }else{
            mEmptyView.setVisibility(View.GONE);
        }

        mMessageListAdapter.update(messages);
        //check received and read
        for(Message message : messages){
            // Messages whose senderType equals "Driver", ignoring case, are skipped, so only
            // incoming messages advance; senderType must be non-null here.
            if(message.senderType.equalsIgnoreCase("Driver"))
                continue;

            // Status 1 is moved to 2 and status 2 to 3 through the host; for example, a message
            // fetched with statusId 2 gets one call with 3, and one fetched with statusId 1 gets a
            // call with 2.
            if(message.statusId == 1){
                mContext.updateMessageStatus(message, 2);
            }

            if(message.statusId == 2){
                mContext.updateMessageStatus(message, 3);
            }
        }

    }
}
