package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Notification;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import backend.BackendStandIn;
import backend.State;
import hk.syratro.hktaxidriver.GoingFragment;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.MainOfflineFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.chat.ChatsFragment;
import hk.syratro.hktaxidriver.chat.MessagesFragment;
import java.awt.Color;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/**
 * J29 chatting with the passenger (the chat button, the chats, a chat's messages, the push). The
 * driver is 107, on trip 4003 with two chat messages.
 */
public class ChatJobsTest extends JobTest {
	/**
	 * The running activity's controller; tests pause and resume through it.
	 */
	private ActivityController<MainActivity> main;

	// ---- J29 ----

	@Test
	public void aDriverChatsWithHisPassenger() throws Exception {
		MainActivity a = onTrip();
		a.findViewById(R.id.main_activity_btn_chat).performClick();
		RecyclerView chats = waitForList(a, ChatsFragment.class, R.id.chats_fragment_recycler_view, 1);
		View chat = row(chats, 0);
		assertEquals("行程 #4003  吳先生", text(chat, R.id.textview_title_list_item_chat));
		assertEquals("置地廣場 → 太古城中心", text(chat, R.id.textview_route_list_item_chat));
		chat.performClick();

		// the passenger's message on the left, the driver's own on the right with its status
		RecyclerView messages = waitForList(a, MessagesFragment.class, R.id.message_fragment_recycler_view, 2);
		assertEquals("[我喺大堂門口等你]", bubble(messages, 0));
		assertEquals("[收到，五分鐘到][已讀]", bubble(messages, 1));
		// Statuses as this test reads them: 1 sent (shown as 已傳送), 2 received, 3 read.
		int passengers = messageId(4003, "我喺大堂門口等你");
		// Opening the chat marks the passenger's message received.
		waitUntil("the passenger's message received", () -> status(passengers) == 2);

		((EditText) a.findViewById(R.id.message_fragment_et_message)).setText("到咗，我喺門口");
		a.findViewById(R.id.message_fragment_iv_send).performClick();
		waitUntil("the message sent", () -> messages.getAdapter().getItemCount() == 3);
		assertEquals("[到咗，我喺門口][已傳送]", bubble(messages, 2));
		assertEquals("", ((EditText) a.findViewById(R.id.message_fragment_et_message)).getText().toString());
		State.ChatMessage sent = message(messageId(4003, "到咗，我喺門口"));
		assertEquals("Driver", sent.senderType);
		assertEquals(1, sent.statusId);

		// the passenger answers; the screen's next fetch (every ten seconds) shows it, and marks
		// what the driver has now seen as read
		int answer = backend.passengerSendsMessage(4003, "好，見到你架車");
		// A message with null text and only a picture.
		int photo = backend.passengerSendsMessage(4003, null, photo(Color.BLACK));
		// Five rows: the two seeded messages, the driver's reply and the two new ones.
		waitUntil("the answer", () -> messages.getAdapter().getItemCount() == 5);
		assertEquals("[好，見到你架車]", bubble(messages, 3));
		// a photo alone shows as a picture
		assertEquals("", bubble(messages, 4));
		assertEquals(View.VISIBLE, row(messages, 4).findViewById(R.id.chat_message_iv_image).getVisibility());
		assertEquals(View.GONE, row(messages, 3).findViewById(R.id.chat_message_iv_image).getVisibility());
		// The fetch moves the first passenger message from received to read and marks the two new
		// ones received.
		waitUntil("read and received", () -> status(passengers) == 3 && status(answer) == 2 && status(photo) == 2);
		// The driver's own fetch leaves his message at 1.
		assertEquals(1, status(sent.id));
	}

	@Test
	public void aChatPushShowsItsTextAsANotification() throws Exception {
		MainActivity a = onTrip();
		// Paused before the push arrives, so the notification path is the one tested.
		main.pause();
		int id = backend.passengerSendsMessage(4003, "我着紅色外套");
		// The push body is the backend's JSON for the message.
		push("CONVERSATION_MESSAGE", backend.messageJson(id).toString());
		List<Notification> shown = notifications();
		assertEquals(1, shown.size());
		assertEquals("的士司機", shown.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("我着紅色外套", shown.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		// a message without text (a photo) makes no notification
		push("CONVERSATION_MESSAGE", backend.messageJson(backend.passengerSendsMessage(4003, null, photo(Color.BLACK))).toString());
		// Still one: the photo push added no notification.
		assertEquals(1, notifications().size());
		assertFalse(a.isFinishing());
	}

	@Test
	public void theChatsSayWhenThereAreNoneOrTheyCannotBeLoaded() {
		// a driver with no trip under way and no messages
		main = startMain("rt-101-offline");
		MainActivity a = main.get();
		waitUntil("the vehicle list", () -> shown(a, MainOfflineFragment.class));
		a.findViewById(R.id.main_activity_btn_chat).performClick();
		waitUntil("the empty text", () -> shown(a, ChatsFragment.class)
				&& a.findViewById(R.id.chats_fragment_empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.chats_fragment_error_view).getVisibility());

		// the server out of reach: the error, until the driver comes back to the screen
		int port = Integer.parseInt(backend.baseUrl().replaceAll(".*:", ""));
		State.Driver before = backend.driver(101);
		backend.stop();
		// Pausing and resuming makes the chats screen load again.
		main.pause().resume();
		waitUntil("the error text", () -> a.findViewById(R.id.chats_fragment_error_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.chats_fragment_empty_view).getVisibility());
		// the server is back, and still knows the driver's session
		backend = BackendStandIn.start(port);
		backend.log = null;
		// The restarted backend has fresh state; the old tokens are copied in so the driver's
		// session still holds.
		backend.withState(s -> s.drivers.get(101).accessTokens.putAll(before.accessTokens));
		main.pause().resume();
		waitUntil("the empty text again", () -> a.findViewById(R.id.chats_fragment_empty_view).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.chats_fragment_error_view).getVisibility());
	}

	@Test
	public void anEmptyMessageIsNotSent() {
		MainActivity a = onTrip();
		a.findViewById(R.id.main_activity_btn_chat).performClick();
		row(waitForList(a, ChatsFragment.class, R.id.chats_fragment_recycler_view, 1), 0).performClick();
		RecyclerView messages = waitForList(a, MessagesFragment.class, R.id.message_fragment_recycler_view, 2);

		EditText field = a.findViewById(R.id.message_fragment_et_message);
		field.setText("   ");
		a.findViewById(R.id.message_fragment_iv_send).performClick();
		// blank text is left out of the request, and the server takes no message without text or
		// a picture; the next message, sent after it, is the only one added
		assertEquals("   ", field.getText().toString());
		// The blank text is still in the field, so nothing was sent.
		field.setText("OK");
		a.findViewById(R.id.message_fragment_iv_send).performClick();
		waitUntil("the next message", () -> messages.getAdapter().getItemCount() == 3);
		assertEquals("[OK][已傳送]", bubble(messages, 2));
		// Three in all: the two seeded messages and "OK"; the blank send stored nothing.
		assertEquals(3, backend.state().chatMessages.size());
	}

	// ---- helpers ----

	/** Driver 107 on his trip, the app in front. */
	private MainActivity onTrip() {
		main = startMain("rt-107-on-trip");
		MainActivity a = main.get();
		// the tunnel lists come after the trip, so no late answer replaces the screen under test
		waitUntil("the trip on its way", () -> shown(a, GoingFragment.class) && a.getData().harbourTunnel != null);
		return a;
	}

	/** The row as the list shows it at a position. */
	@SuppressWarnings("unchecked")
	private static View row(RecyclerView list, int position) {
		// A fresh holder is created and bound, so rows not laid out on screen can be read too.
		RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
		RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
		adapter.bindViewHolder(holder, position);
		return holder.itemView;
	}

	/** The shown texts of a message: [text] (and [status] for the driver's own). */
	private static String bubble(RecyclerView list, int position) {
		View v = row(list, position);
		StringBuilder s = new StringBuilder();
		for (int id : new int[]{R.id.chat_message_tv_text, R.id.chat_message_tv_status}) {
			TextView t = v.findViewById(id);
			// Passenger messages have the status view missing or hidden, so they give only [text].
			if (t != null && t.getVisibility() == View.VISIBLE)
				s.append('[').append(t.getText()).append(']');
		}
		return s.toString();
	}

	private int messageId(int tripId, String text) {
		// Read under the state's lock, as the backend changes the state while the app runs.
		synchronized (backend.state()) {
			for (State.ChatMessage m : backend.state().chatMessages.values())
				if (m.tripId == tripId && text.equals(m.text))
					return m.id;
		}
		// Thrown when no message of the trip has exactly this text.
		throw new AssertionError("no message " + text);
	}

	private State.ChatMessage message(int id) {
		synchronized (backend.state()) {
			return backend.state().chatMessages.get(id);
		}
	}

	private int status(int id) {
		return message(id).statusId;
	}
}
