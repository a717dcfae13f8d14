/*
 * Unit tests of two rules for chat messages: equality and hashing go by id alone, whatever the
 * status, and isFromDriver accepts the sender types "Driver" and "driver" but not "Passenger" or
 * null.
 */
package hk.syratro.hktaxidriver.model.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

public class MessageTest {

	/**
	 * Builds a message by writing its fields directly, so each test sets only the id, status and
	 * sender type it needs.
	 */
	private static Message message(int id, int statusId, String senderType) {
		Message m = new Message();
		m.id = id;
		m.statusId = statusId;
		m.senderType = senderType;
		return m;
	}

	@Test
	public void aMessageIsKnownByItsIdWhateverItsStatus() {
		Set<Message> messages = new HashSet<>();
		messages.add(message(7, Message.STATUS_SENT, "Passenger"));
		messages.add(message(7, Message.STATUS_READ, "Passenger"));
		messages.add(message(8, Message.STATUS_SENT, "Passenger"));

		// The answer is two, not three: the second id-7 message equals the first despite its other
		// status, so the HashSet does not add it.
		assertEquals(2, messages.size());
		assertTrue(messages.contains(message(7, Message.STATUS_RECEIVED, "Passenger")));
		assertFalse(message(7, 1, "Driver").equals(message(9, 1, "Driver")));
	}

	@Test
	public void onlyTheDriverSenderTypeIsTheDriversOwn() {
		assertTrue(message(1, 1, "Driver").isFromDriver());
		assertTrue(message(1, 1, "driver").isFromDriver());
		assertFalse(message(1, 1, "Passenger").isFromDriver());
		assertFalse(message(1, 1, null).isFromDriver());
	}
}
