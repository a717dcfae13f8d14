/*
 * Binds one trip chat's messages to two row layouts, chosen for each message by whether the driver
 * sent it. Callers change the shared list only through update, onMessageAdded and
 * updateMessageStatus. Each of these changes the list in place and then sends the matching
 * RecyclerView notification. Rows are matched with indexOf, which uses Message.equals and so
 * compares ids alone. Images load through Glide, tied to the activity.
 */
package hk.syratro.hktaxidriver.chat;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.chat.Message;

import java.util.List;

/**
 * The messages of one trip's chat, oldest first: the driver's own on the right with their status
 * (sent, received, read), the passenger's on the left. It shows the list it was given and changes
 * that same list.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.ViewHolder> {
    private static final int VIEW_TYPE_OWN = 0;
    private static final int VIEW_TYPE_OTHER = 1;

    private final MainActivity context;
    /**
     * The caller's list object itself, so the caller and this adapter see the same contents.
     */
    private final List<Message> messages;

    public MessageListAdapter(MainActivity context, List<Message> messages) {
        this.context = context;
        this.messages = messages;
    }

    /**
     * Replaces every message with the ones just fetched.
     */
    public void update(List<Message> newMessages) {
        messages.clear();
        messages.addAll(newMessages);
        notifyDataSetChanged();
    }

    /**
     * Appends a message; one already in the list (same id, e.g. fetched by a poll meanwhile) is
     * replaced instead.
     */
    public void onMessageAdded(Message message) {
        // indexOf compares ids only, so a copy with a newer status still finds its old row; e.g.
        // id 7 at index 2 is overwritten at index 2 and only that row redraws.
        int index = messages.indexOf(message);
        if (index >= 0) {
            messages.set(index, message);
            notifyItemChanged(index);
        } else {
            messages.add(message);
            // After the add the new message is last, at position size minus one.
            notifyItemInserted(messages.size() - 1);
        }
    }

    /**
     * Gives the listed message with the same id its new status.
     */
    public void updateMessageStatus(Message message, int statusId) {
        int index = messages.indexOf(message);
        if (index >= 0) {
            // The listed object is changed, not the argument, so only statusId is taken from the
            // caller's copy; a message that is not listed is ignored.
            messages.get(index).statusId = statusId;
            notifyItemChanged(index);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // isFromDriver compares the sender type with "Driver" ignoring case, so a null sender gets
        // the passenger layout.
        return messages.get(position).isFromDriver() ? VIEW_TYPE_OWN : VIEW_TYPE_OTHER;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        int layout = viewType == VIEW_TYPE_OWN ? R.layout.list_item_chat_message_own : R.layout.list_item_chat_message_other;
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Message message = messages.get(position);

        if (message.text != null && message.text.length() > 0) {
            holder.tvText.setText(message.text);
            holder.tvText.setVisibility(View.VISIBLE);
        } else {
            // Rows are reused, so a message without text must clear any text left by an earlier
            // binding.
            holder.tvText.setText(null);
            holder.tvText.setVisibility(View.GONE);
        }

        if (message.imageUrl != null && message.imageUrl.length() > 0) {
            holder.ivImage.setVisibility(View.VISIBLE);
            Glide.with(context).load(message.imageUrl).into(holder.ivImage);
        } else {
            // Clearing cancels any load still pending for a recycled row, so an earlier message's
            // picture does not appear in it.
            Glide.with(context).clear(holder.ivImage);
            holder.ivImage.setVisibility(View.GONE);
        }

        // Only the driver's own messages have a status line.
        if (holder.tvStatus != null) {
            holder.tvStatus.setText(getStatusText(message.statusId));
        }
    }

    private String getStatusText(int statusId) {
        switch (statusId) {
            case Message.STATUS_SENT:
                return context.getString(R.string.chat_message_status_sent);
            case Message.STATUS_RECEIVED:
                return context.getString(R.string.chat_message_status_received);
            case Message.STATUS_READ:
                return context.getString(R.string.chat_message_status_read);
            default:
                // Any other status id shows an empty status line.
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvText;
        private final ImageView ivImage;
        private final TextView tvStatus;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvText = itemView.findViewById(R.id.chat_message_tv_text);
            ivImage = itemView.findViewById(R.id.chat_message_iv_image);
            // This is null when the inflated layout has no view with this id, and onBindViewHolder
            // then skips the status.
            tvStatus = itemView.findViewById(R.id.chat_message_tv_status);
        }
    }
}
