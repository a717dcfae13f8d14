/*
 * Holds shared LiveData for chat messages, a flag marking the first message fetch, and a
 * new-notification count. The message list starts empty. Appends build a new list and set it, so
 * each change hands observers a fresh list object. LiveData.setValue, used by every setter here,
 * must be called on the main thread.
 */
package hk.syratro.hktaxidriver;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import hk.syratro.hktaxidriver.model.chat.Message;

import java.util.ArrayList;
import java.util.List;

public class MainViewModel extends ViewModel {
    /**
     * Starts with no value, so observers of the count receive nothing until it is first set.
     */
    private final MutableLiveData<Integer> noOfNewNotifications = new MutableLiveData<>();
    private int notification;

    private final MutableLiveData<Boolean> firstMessageFetched = new MutableLiveData<>();

    public LiveData<Boolean> getFirstMessageFetched() {
        return firstMessageFetched;
    }

    public void setFirstMessageFetched(boolean value) {
        firstMessageFetched.setValue(value);
    }

    // Message List
    private MutableLiveData<List<Message>> messages = new MutableLiveData<>(new ArrayList<>());

    /**
     * The field starts as an empty list, so this usually returns the same instance that addMessage
     * updates.
     */
    public LiveData<List<Message>> getMessages() {
        if (messages.getValue() == null) {
            messages = new MutableLiveData<>();
        }
        return messages;
    }

    public LiveData<List<Message>> getMessagesForTrip(int tripId) {
        return new MutableLiveData<>();
    }

    public void updateMessagesForTrip(int tripId, List<Message> messages) {
    }

    /**
     * Appends rather than replaces: holding 3 messages and passing 2 leaves 5.
     */
    public void updateMessages(List<Message> messages) {
        addMessage(messages);
    }

    public void addMessage(List<Message> messages) {
        // The new items are appended to a copy of the held list, and the LiveData is then set to
        // that combined list, so observers see all messages.
        List<Message> combined = new ArrayList<>(this.messages.getValue());
        combined.addAll(messages);

        // Setting a new list object, rather than mutating the held one, is what makes LiveData
        // dispatch the change.
        this.messages.setValue(combined);
    }

    private LiveData<Integer> getNoOfNewNotifications() {
        return noOfNewNotifications;
    }


    private void getNoOfNewNotifications(Integer number) {
        // Overwrites the count with the given number; it does not add to it.
        noOfNewNotifications.setValue(number);
    }
}
