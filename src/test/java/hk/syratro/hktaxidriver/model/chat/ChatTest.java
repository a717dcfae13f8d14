/*
 * Checks that a Chat keeps its trip's fields when put in a Bundle, written to a Parcel and read
 * back, as a fragment argument would be.
 */
package hk.syratro.hktaxidriver.model.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Parcel;

import hk.syratro.hktaxidriver.model.Trip;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric: a chat travels to MessagesFragment as a Parcelable argument.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * The parcel is rewound to position 0 before reading, and the read bundle gets Chat's class
	 * loader so getParcelable can build the Chat; recycle runs even if reading throws.
	 */
	private static Chat throughParcel(Chat chat) {
		Bundle args = new Bundle();
		args.putParcelable("arg_chat", chat);
		Parcel parcel = Parcel.obtain();
		try {
			args.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			Bundle read = Bundle.CREATOR.createFromParcel(parcel);
			read.setClassLoader(Chat.class.getClassLoader());
			return read.getParcelable("arg_chat");
		} finally {
			parcel.recycle();
		}
	}

	@Test
	public void aChatKeepsItsTripThroughAParcel() {
		Chat chat = new Chat();
		chat.trip = new Trip();
		chat.trip.id = 4711;
		chat.trip.passengerName = "陳先生";
		chat.trip.pickUpPoiZh = "旺角站";
		chat.trip.isBooking = true;
		chat.trip.pickUpTime = new Date(1714528800000L);

		Chat read = throughParcel(chat);
		assertEquals(4711, read.trip.id);
		assertEquals("陳先生", read.trip.passengerName);
		assertEquals("旺角站", read.trip.pickUpPoiZh);
		assertEquals(true, read.trip.isBooking);
		// Compared in whole seconds, so dropped milliseconds would still pass.
		assertEquals(chat.trip.pickUpTime.getTime() / 1000, read.trip.pickUpTime.getTime() / 1000);

		// A chat without a trip reads back with a null trip.
		assertNull(throughParcel(new Chat()).trip);
	}
}
