/*
 * Runs MainActivity under Robolectric through a driver's trip work against the test backend:
 * taking orders from the board, the pickup and arrival, completing the trip and entering the fare,
 * each payment path, cancelling and releasing, assigned trips, history and calls. Each test signs
 * in with a seeded refresh token, either online on the board as driver 102 or already on trip 4003
 * as driver 107. It then taps views, pushes messages as the server would, and checks both the
 * screens and the backend trip's status and payment fields. As the asserts show, a taken trip's
 * status goes from 2 to 3 when started, to 4 after pickup, to 5 at the fare form and to 6 when
 * complete.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import backend.State;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.Trip;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Trips from the start: a driver takes an order on the board (or starts already on a trip), drives
 * to the pickup, to the destination, enters the fare, collects, and sees the result; cancelling,
 * releasing, assigned trips, history and calls.
 */
public class TripJobsTest extends JobTest {
	/**
	 * Set by online() or onTrip(); view() and everything built on it need one of them to have run
	 * first.
	 */
	private ActivityController<MainActivity> main;

	/**
	 * Before each test, every media source reports a 1000 ms clip prepared with no delay, so the
	 * board's voice clip can be prepared and played.
	 */
	@Before
	public void playableClips() {
		// the board plays the call order's voice clip
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	// ---- J19 ----

	@Test
	public void aBookedTripWaitsOnItsScreenUntilTheDriverStartsIt() {
		online();
		take(5004);
		screen("TakenFragment");
		assertEquals("沙田 新城市廣場", text(R.id.textview_pickup_location));
		assertEquals("赤鱲角 一號客運大樓", text(R.id.textview_dropoff_location));
		// The pickup time is formatted as HH:mm:ss in the default zone and must end the
		// booking-time label.
		String pickUp = new SimpleDateFormat("HH:mm:ss").format(Date.from(backend.trip(5004).pickUpTime()));
		assertTrue(text(R.id.textview_booking_time).endsWith(pickUp));
		// A taken booking stays at status 2 until the driver starts it.
		assertEquals(2, backend.trip(5004).status);

		// The left toolbar button returns to the board while the driver still holds the booking.
		tap(R.id.button_left_png_tool_bar);
		screen("MainOnlineFragment");
		// A BOOKING_REMINDER push naming the trip brings up a dialog with its message; accepting
		// it returns to the booking's screen.
		push("BOOKING_REMINDER", "{\"trip_id\":5004,\"message\":\"李太的預約將於5小時後出發\"}");
		AlertDialog reminder = dialog("李太的預約將於5小時後出發");
		press(reminder, DialogInterface.BUTTON_POSITIVE);
		screen("TakenFragment");

		assertEquals("開始", text(R.id.textview_right_png_tool_bar));
		// Tapping "開始" opens the pickup screen and moves the trip to status 3.
		tap(R.id.textview_right_png_tool_bar);
		screen("PickingFragment");
		assertEquals("沙田", text(R.id.pick_up_fragment_picking));
		assertEquals(3, backend.trip(5004).status);
	}

	// ---- J20 ----

	@Test
	public void theDriverNavigatesToThePickupReportsArrivalAndPicksUp() {
		online();
		take(5002);
		screen("PickingFragment");
		assertEquals("中環國際金融中心", text(R.id.pick_up_fragment_picking));
		assertEquals("旅客單", text(R.id.fragment_picking_tv_payment));
		assertEquals("$10", text(R.id.fragment_picking_extra_tips));

		tap(R.id.navigation_fragment_waiting);
		// The navigation intent targets Google Maps with the pickup as destination, written to six
		// decimals.
		Intent maps = started(null);
		assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
		assertTrue(maps.getDataString(), maps.getDataString().contains("destination=22.278300,114.182600"));

		assertEquals("到達了", text(R.id.textview_right_png_tool_bar));
		tap(R.id.textview_right_png_tool_bar);
		// The arrival tap sets nearPassengerAt on the backend; the toast confirms the passenger
		// was notified.
		waitUntil("the arrival at the stand-in", () -> backend.trip(5002).nearPassengerAt != null);
		waitUntil("the arrival toast", () -> "已通知乘客你已到達".equals(ShadowToast.getTextOfLatestToast()));

		tap(R.id.button_picked_passenger_fragment_waiting);
		screen("GoingFragment");
		assertEquals("銅鑼灣", text(R.id.drop_off_fragment_going));
		// Picking up opens the going screen and moves the trip to status 4.
		assertEquals(4, backend.trip(5002).status);
	}

	@Test
	public void arrivalIsReportedByItselfWithin200mOfThePickup() {
		online();
		take(5001);
		screen("PickingFragment");
		assertNull(backend.trip(5001).nearPassengerAt);
		// about 110 m north of the Star Ferry pickup
		service.onLocationChanged(location(22.3037, 114.1772));
		// the service checks every 6 s, at the earliest 15 s after it started
		waitUntil("the automatic arrival", () -> backend.trip(5001).nearPassengerAt != null, 30);
		waitUntil("the arrival toast", () -> "已通知乘客你已到達".equals(ShadowToast.getTextOfLatestToast()));
		// An automatic arrival leaves the status at 3; only the pickup moves it on.
		assertEquals(3, backend.trip(5001).status);
	}

	// ---- J21 ----

	@Test
	public void reachingTheDestinationAsksForTheFare() {
		onTrip();
		tap(R.id.button_finish_fragment_going);
		screen("SurchargeFragment");
		assertEquals("請輸入車資（電子支付）", text(R.id.textview_input_surcharge));
		// The fare form shows a platform fee of 10.00, and the trip is at status 5.
		assertEquals("10.00", text(R.id.textview_platform_fee_fragment_surcharge));
		assertEquals(5, backend.trip(4003).status);
	}

	@Test
	public void aCashTripWithoutReceiptCompletesWithoutAFareButNotWithinEightMinutes() {
		online();
		take(5001);
		screen("PickingFragment");
		tap(R.id.button_picked_passenger_fragment_waiting);
		screen("GoingFragment");

		tap(R.id.button_finish_fragment_going);
		// Finishing within eight minutes of taking the order is refused with a toast, and the
		// status stays at 4.
		waitUntil("the eight-minute toast", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("接單後，須於8分鐘後才能完成訂單"));
		assertEquals(4, backend.trip(5001).status);

		// Only the backend's clock moves forward, so for the backend eight minutes have now passed
		// since the order was taken.
		backend.advanceClock(Duration.ofMinutes(8));
		tap(R.id.button_finish_fragment_going);
		screen("PaymentFragment");
		State.Trip t = backend.trip(5001);
		assertEquals(6, t.status);
		// Completed with a fare of 0 and with the e-payment layout hidden, since this trip asks
		// for no fare.
		assertEquals(0, t.fare, 0);
		assertEquals(View.GONE, view(R.id.layout_epayment_completed).getVisibility());
	}

	// ---- J22 ----

	@Test
	public void theDriverEntersTheFareAndThePassengerPays() {
		onTrip();
		tap(R.id.button_finish_fragment_going);
		screen("SurchargeFragment");

		type(R.id.edittext_trip_fare_fragment_surcharge, "12");
		tap(R.id.button_surcharge_confirm);
		// 12 is below the minimum, so a toast gives the allowed range and the form stays.
		assertEquals("車資必須介乎 $19 至 $999.9", ShadowToast.getTextOfLatestToast());

		type(R.id.edittext_trip_fare_fragment_surcharge, "120");
		tap(R.id.button_surcharge_confirm);
		screen("SurchargeConfirmationFragment");
		assertEquals("120.00", text(R.id.textview_fare_fragment_surcharge_confirmation));
		// The total is fare plus platform fee: 120.00 + 10.00 = 130.00.
		assertEquals("130.00", text(R.id.textview_total_fragment_surcharge_confirmation));
		tap(R.id.button_confirm_fragment_surcharge_confirmation);
		waitUntil("the payment overlay", () -> visible(R.id.fragment_surcharge_ll_overlay));
		State.Trip t = backend.trip(4003);
		// While the passenger has not yet paid, payStatus is 2 and totalPrice is the 130 shown.
		assertEquals(2, t.payStatus);
		assertEquals(130, t.totalPrice, 0);

		// The backend records the payment first, so the state the app reads after the push matches
		// it.
		backend.passengerPays(4003);
		push("PAYMENT_COMPLETE", "{\"id\":4003}");
		screen("PaymentFragment");
		assertEquals("$ 130.00", text(R.id.textview_total_fragment_payment_result));
		assertEquals("$ 120.00", text(R.id.textview_trip_fare_fragment_payment_result));
		assertTrue(visible(R.id.tv_epayment_fragment_payment_result));
		assertEquals(6, backend.trip(4003).status);
	}

	@Test
	public void anOctopusFareIsHandedToTheOctopusApp() {
		online();
		take(5006);
		screen("PickingFragment");
		tap(R.id.button_picked_passenger_fragment_waiting);
		screen("GoingFragment");
		// Advanced as in the cash case, so finishing is not refused.
		backend.advanceClock(Duration.ofMinutes(8));
		tap(R.id.button_finish_fragment_going);
		screen("SurchargeFragment");
		assertEquals("請輸入車資（八達通付款）", text(R.id.textview_input_surcharge));
		type(R.id.edittext_trip_fare_fragment_surcharge, "150");
		tap(R.id.button_surcharge_confirm);
		screen("SurchargeConfirmationFragment");
		tap(R.id.button_confirm_fragment_surcharge_confirmation);

		screen("PaymentFragment");
		Intent octopus = started(null);
		// The Octopus app is opened with the amount written as a double, 150.0.
		assertEquals("https://bizapp.octopus.com.hk/startpayment?amt=150.0&mertref=e的士司機版", octopus.getDataString());
		assertEquals("$ 150.00", text(R.id.textview_total_fragment_payment_result));
		State.Trip t = backend.trip(5006);
		assertEquals(6, t.status);
		// Handing the fare to Octopus completes the trip at once, with payStatus 4.
		assertEquals(4, t.payStatus);
	}

	@Test
	public void aPendingEPaymentIsRemindedAfterSixteenSecondsOrTakenInCash() {
		onTrip();
		enterFare("100");

		tap(R.id.fragment_surcharge_overlay_remind);
		// After the first tap and sixteen seconds of main-looper time, no reminder has reached the
		// backend; the hand overlay is then shown.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16));
		assertEquals(0, backend.trip(4003).paymentReminders);
		assertTrue(visible(R.id.fragment_surcharge_overlay_hand));
		// The tap made while the hand overlay is shown sends one reminder, and a new countdown
		// starts.
		tap(R.id.fragment_surcharge_overlay_remind);
		waitUntil("the reminder", () -> backend.trip(4003).paymentReminders == 1);
		waitUntil("the next countdown", () -> visible(R.id.fragment_surcharge_overlay_ll_remind));

		// Switching to cash needs a confirmation, then completes the trip with payStatus 0.
		tap(R.id.fragment_surcharge_overlay_use_cash);
		press(dialog("確定乘客改用現金支付車資?"), DialogInterface.BUTTON_POSITIVE);
		screen("PaymentFragment");
		State.Trip t = backend.trip(4003);
		assertEquals(6, t.status);
		assertEquals(0, t.payStatus);
	}

	@Test
	public void anIncorrectPriceIsEnteredAgain() {
		onTrip();
		enterFare("100");

		// The backend records the dispute before the push, so the app reads the disputed state.
		backend.passengerDisputesPrice(4003);
		push("PRICE_INCORRECT", "{\"id\":4003}");
		waitUntil("the fare form again", () -> !visible(R.id.fragment_surcharge_ll_overlay));
		enterFareOnForm("90");
		State.Trip t = backend.trip(4003);
		// The re-entered 90 replaces the fare, and payment is pending again with payStatus 2.
		assertEquals(90, t.fare, 0);
		assertEquals(2, t.payStatus);
	}

	// ---- J23 ----

	@Test
	public void theResultOfACallOrderShowsTheCallCentreAndDoneReturnsToTheBoard() {
		online();
		take(5003);
		screen("PickingFragment");
		tap(R.id.button_picked_passenger_fragment_waiting);
		screen("GoingFragment");
		backend.advanceClock(Duration.ofMinutes(8));
		// A call order goes straight to the result screen from finishing, with no fare form.
		tap(R.id.button_finish_fragment_going);

		screen("PaymentFragment");
		assertEquals("成功接收電召單", text(R.id.textview_title_png_tool_bar));
		assertEquals("九龍的士台", text(R.id.textview_operator_name));
		assertEquals("致電 九龍的士台", text(R.id.button_payment_result_call1));
		assertTrue(view(R.id.playbutton_order).isEnabled());
		assertEquals(6, backend.trip(5003).status);

		tap(R.id.button_payment_result_call1);
		// Accepting the call dialog dials the call centre's number.
		press(dialog(null), DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:+85227110000", started(null).getDataString());

		assertEquals("完成此單", text(R.id.button_payment_result_confirm));
		// "完成此單" closes the result and returns to the board.
		tap(R.id.button_payment_result_confirm);
		screen("MainOnlineFragment");
	}

	@Test
	public void anAgentsTripShowsTheAgentAndCallsThePassenger() {
		int id = backend.addOrder("{\"area\":1,\"app_id\":1,\"passenger_name\":\"梁先生\",\"passenger_phone\":\"61110020\","
				+ "\"pick_up_lat\":22.28,\"pick_up_lng\":114.15,\"pick_up_region_zh\":\"上環\",\"pick_up_poi_zh\":\"信德中心\"}");
		// The trip is completed for driver 102 directly in the backend state, so it appears in
		// that driver's history.
		backend.withState(s -> {
			State.Trip t = s.trips.get(id);
			t.driverId = 102;
			t.status = 6;
			t.agentPlate = "XY4321";
			t.agentPhone = "98765432";
		});
		online();
		history();
		tapRow(R.id.listview_trips, positionOf(R.id.listview_trips, id));
		screen("AgentFragment");
		assertEquals("XY4321", text(R.id.textView_agent_car_plate_number));
		// The agent's phone is shown twice, joined by " / ".
		assertEquals("98765432 / 98765432", text(R.id.textView_agent_phone));
		tap(R.id.button_call);
		// The call button dials the passenger's number as given, with no +852 added.
		assertEquals("tel:61110020", started(null).getDataString());
	}

	// ---- J24 ----

	@Test
	public void theDriverCancelsATakenTripWithAReason() {
		online();
		take(5001);
		screen("PickingFragment");
		tap(R.id.cancel_order_fragment_waiting);
		screen("CancelFragment");
		tap(R.id.confirm_fragment_cancel);
		// Confirming with no reason ticked shows a toast and stays on the form.
		assertEquals("請填寫刪除原因", ShadowToast.getTextOfLatestToast());

		// Row 1's reason text becomes the trip's cancelDescription, and the trip goes to status
		// 11.
		tick(R.id.reason_list_fragment_cancel, 1, R.id.checkbox_cancel);
		tap(R.id.confirm_fragment_cancel);
		screen("MainOnlineFragment");
		State.Trip t = backend.trip(5001);
		assertEquals(11, t.status);
		assertEquals("聯絡不到乘客", t.cancelDescription);
	}

	@Test
	public void theOtherReasonIsSentAsTyped() {
		onTrip();
		tap(R.id.cancel_order_fragment_going);
		screen("CancelFragment");
		tick(R.id.reason_list_fragment_cancel, 4, R.id.checkbox_cancel);
		// Row 4 shows a free-text field; with it empty the cancel is refused and the trip stays at
		// status 4.
		assertTrue(visible(R.id.layout_other_reason_fragment_cancel));
		tap(R.id.confirm_fragment_cancel);
		assertEquals("請填寫刪除原因", ShadowToast.getTextOfLatestToast());
		assertEquals(4, backend.trip(4003).status);

		// The typed reason reaches the backend with its surrounding spaces trimmed.
		type(R.id.other_reason_fragment_cancel, " 乘客要求改往醫院 ");
		tap(R.id.confirm_fragment_cancel);
		screen("MainOnlineFragment");
		assertEquals("乘客要求改往醫院", backend.trip(4003).cancelDescription);
	}

	@Test
	public void aBookingLessThanThreeHoursAwayCannotBeCancelled() {
		online();
		take(5005);
		screen("TakenFragment");
		tap(R.id.cancel_order_fragment_taken);
		screen("CancelFragment");
		tick(R.id.reason_list_fragment_cancel, 3, R.id.checkbox_cancel);
		tap(R.id.confirm_fragment_cancel);
		// Booking 5005 starts within three hours, so the cancel is refused in a dialog and the
		// status stays at 2.
		AlertDialog refused = dialog("你不能取消 3 小時內出發的乘客預訂訂單。");
		assertEquals("不能取消", ((TextView) refused.findViewById(R.id.alertTitle)).getText().toString());
		assertEquals(2, backend.trip(5005).status);

		// the booking stays the driver's, who can still start it
		press(refused, DialogInterface.BUTTON_POSITIVE);
		tap(R.id.button_left_png_tool_bar);
		screen("TakenFragment");
		tap(R.id.textview_right_png_tool_bar);
		screen("PickingFragment");
		assertEquals(3, backend.trip(5005).status);
	}

	@Test
	public void aPassengersCancelArrivesByPush() {
		online();
		take(5001);
		screen("PickingFragment");
		// The backend cancels first so that the trip state matches the push that follows.
		backend.cancelTrip(5001, 0, "改變行程");
		push("CANCEL_ORDER", "{\"id\":5001,\"status\":0}");
		press(dialog("乘客已取消訂單"), DialogInterface.BUTTON_POSITIVE);
		screen("MainOnlineFragment");
		// After the cancel, goingTripid is cleared to 0.
		assertEquals(0, main.get().getData().me.goingTripid);
	}

	@Test
	public void anOperatorsCancelIsSeenByThePickupScreensRefresh() {
		online();
		take(5002);
		screen("PickingFragment");
		// Only the backend changes here, to status 12 with no push, so the dialog below can come
		// only from the pickup screen's own refresh.
		backend.cancelTrip(5002, 12, "乘客致電取消");
		// the pickup screen asks for its trip every 10 s
		press(dialog("管理員取消了行程."), DialogInterface.BUTTON_POSITIVE);
		screen("MainOnlineFragment");
	}

	// ---- J25 ----

	@Test
	public void theDriverReleasesATripWithAReason() {
		onTrip();
		tap(R.id.release_order_fragment_going);
		screen("ReleaseFragment");
		// Row 2's reason is stored on release, the status becomes 11 and the driver's current trip
		// is cleared.
		tick(R.id.reason_list_fragment_release, 2, R.id.checkbox_release);
		tap(R.id.confirm_fragment_release);
		screen("MainOnlineFragment");
		State.Trip t = backend.trip(4003);
		assertEquals(11, t.status);
		assertEquals("身體不適，未能繼續接載", t.cancelDescription);
		assertEquals(0, main.get().getData().me.goingTripid);
	}

	// ---- J26 ----

	@Test
	public void aTripTheDispatcherAssignsOpensFromItsDialog() {
		online();
		// The trip is assigned in the backend, then its JSON is pushed as TRIP_ASSIGNED; accepting
		// the dialog opens its pickup screen and sets goingTripid.
		backend.assignTrip(5001, 102);
		push("TRIP_ASSIGNED", backend.tripJson(5001).toString());
		press(dialog("你已收到訂單。你下一步想要做的事是什麼？"), DialogInterface.BUTTON_POSITIVE);
		screen("PickingFragment");
		assertEquals("尖沙咀天星碼頭", text(R.id.pick_up_fragment_picking));
		assertEquals(5001, main.get().getData().me.goingTripid);
	}

	// ---- J27 ----

	@Test
	public void aTripInProgressResumesOnTheNextStart() {
		// A driver already on a trip opens on its going screen without taking anything.
		onTrip();
		assertEquals("中環", text(R.id.pick_up_fragment_going));
		assertEquals("太古", text(R.id.drop_off_fragment_going));
		assertEquals("旅客單", text(R.id.fragment_going_tv_payment));
		assertEquals(4003, main.get().getData().me.goingTripid);
	}

	// ---- J28 ----

	@Test
	public void historyListsTheDriversTripsAndEPayments() {
		online();
		history();
		// today's e-payments, before and after 4 PM: the seeded trip 4004 of 62, if it was today
		ZonedDateTime paid = backend.trip(4004).completedAt.atZone(State.ZONE);
		boolean today = paid.toLocalDate().equals(backend.state().today());
		assertEquals(String.format("%s 4PM前 $%d / 4PM後 $%d", backend.state().today(),
				today && paid.getHour() < 16 ? 62 : 0, today && paid.getHour() >= 16 ? 62 : 0), text(R.id.textview_epayment_amount));
		int row = positionOf(R.id.listview_trips, 4004);
		assertTrue(row >= 0);

		int id = backend.addOrder("{\"area\":2,\"app_id\":1,\"pick_up_lat\":22.3,\"pick_up_lng\":114.17,"
				+ "\"pick_up_region_zh\":\"佐敦\",\"pick_up_poi_zh\":\"佐敦站\"}");
		// A trip assigned after the list loaded shows up only after a pull to refresh.
		backend.assignTrip(id, 102);
		swipeDown(R.id.swiperefresh_trips_fragment_in_progress);
		waitUntil("the new trip in the list", () -> positionOf(R.id.listview_trips, id) >= 0);

		// Tapping a completed trip opens its payment result.
		tapRow(R.id.listview_trips, positionOf(R.id.listview_trips, 4004));
		screen("PaymentFragment");
		assertEquals("$ 62.00", text(R.id.textview_total_fragment_payment_result));

		tap(R.id.button_left_png_tool_bar);
		screen("InProgressTripFragment");
		tap(R.id.info_fragment_epayment);
		screen("EPayByDateFragment");
		RecyclerView days = (RecyclerView) view(R.id.listview_epay_by_date);
		waitUntil("the e-payment days", () -> days.getChildCount() > 0);
		// The first row of the e-payments-by-date list is expected to be 4004's completion date,
		// with 62.00.
		assertEquals(paid.toLocalDate().toString(),
				((TextView) days.getChildAt(0).findViewById(R.id.textview_epay_date)).getText().toString());
		assertEquals("$ 62.00", ((TextView) days.getChildAt(0).findViewById(R.id.textview_epay_amount)).getText().toString());
	}

	// ---- J31 ----

	@Test
	public void theDriverCallsThePassengerByPhoneOrWhatsApp() {
		online();
		take(5002);
		screen("PickingFragment");
		tap(R.id.button_call_fragment_waiting);
		AlertDialog call = dialog(null);
		assertEquals("致電", ((TextView) call.findViewById(R.id.alertTitle)).getText().toString());
		press(call, DialogInterface.BUTTON_POSITIVE);
		Intent dial = started(null);
		// The positive button places a direct call, with +852 added to the local number.
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:+85261110002", dial.getDataString());

		tap(R.id.button_call_fragment_waiting);
		press(dialog(null), DialogInterface.BUTTON_NEGATIVE);
		// WhatsApp is the negative button; without its package installed, only a toast appears.
		assertEquals("請先安裝 WhatsApp", ShadowToast.getTextOfLatestToast());
		PackageInfo whatsApp = new PackageInfo();
		whatsApp.packageName = "com.whatsapp";
		shadowOf(main.get().getPackageManager()).installPackage(whatsApp);
		tap(R.id.button_call_fragment_waiting);
		press(dialog(null), DialogInterface.BUTTON_NEGATIVE);
		// Once com.whatsapp is installed, the same button opens the WhatsApp send link for the
		// number with +852 added.
		assertEquals("https://api.whatsapp.com/send?phone=+85261110002", started(null).getDataString());
	}

	@Test
	public void aNumberOutsideHongKongAsksBeforeTheCall() {
		int id = backend.addOrder("{\"area\":2,\"app_id\":1,\"paid_card_id\":0,\"passenger_name\":\"Mr Wang\",\"passenger_phone\":\"+8613800138000\","
				+ "\"pick_up_lat\":22.3,\"pick_up_lng\":114.17,\"pick_up_region_zh\":\"佐敦\",\"pick_up_poi_zh\":\"佐敦站\","
				+ "\"drop_off_lat\":22.32,\"drop_off_lng\":114.17,\"drop_off_region_zh\":\"旺角\",\"drop_off_poi_zh\":\"朗豪坊\"}");
		online();
		take(id);
		screen("PickingFragment");
		tap(R.id.button_call_fragment_waiting);
		// A non-local number first shows a warning dialog, then the usual call dialog; the number
		// is dialled exactly as stored.
		press(dialog("乘客電話不是本地電話號碼(+8613800138000)，是否確定致電乘客?"), DialogInterface.BUTTON_POSITIVE);
		press(dialog(null), DialogInterface.BUTTON_POSITIVE);
		assertEquals("tel:+8613800138000", started(null).getDataString());
	}

	// ---- helpers: what the driver does and sees ----

	/** Driver 102 starts online, its position a few km from the seeded orders, on the board. */
	private void online() {
		main = startMain("rt-102-online");
		// The service is given a position before the board is awaited.
		service.onLocationChanged(location(22.308, 114.172));
		screen("MainOnlineFragment");
	}

	/**
	 * Driver 107 starts on trip 4003, on its going screen. The start is over once the app has the
	 * tunnel lists, which it asks for after the trip, so no later answer replaces the screen.
	 */
	private void onTrip() {
		main = startMain("rt-107-on-trip");
		waitUntil("the start", () -> main.get().getData().harbourTunnel != null);
		screen("GoingFragment");
	}

	/** Takes an order on the board: taps its row, then the detail's confirm (3 minutes for a call order). */
	private void take(int tripId) {
		waitUntil("order " + tripId + " on the board", () -> positionOf(R.id.listview_all_orders, tripId) >= 0);
		tapRow(R.id.listview_all_orders, positionOf(R.id.listview_all_orders, tripId));
		// Call orders need a time chosen before confirming; other orders are confirmed directly.
		if (backend.trip(tripId).isCallOrder())
			tap(R.id.radiobutton_4_minutes_fragment_online);
		tap(R.id.button_confirm_fragment_online);
	}

	/** The toolbar's history icon on the board opens the driver's trips. */
	private void history() {
		tap(R.id.button_right_png_tool_bar);
		screen("InProgressTripFragment");
		// The trips load after the screen opens, so the list is polled until it has rows.
		waitUntil("the trips", () -> ((ListView) view(R.id.listview_trips)).getCount() > 0);
	}

	/** From the trip's going screen: completes it and enters the fare, which leaves the e-payment pending. */
	private void enterFare(String fare) {
		tap(R.id.button_finish_fragment_going);
		screen("SurchargeFragment");
		enterFareOnForm(fare);
	}

	private void enterFareOnForm(String fare) {
		type(R.id.edittext_trip_fare_fragment_surcharge, fare);
		tap(R.id.button_surcharge_confirm);
		screen("SurchargeConfirmationFragment");
		tap(R.id.button_confirm_fragment_surcharge_confirmation);
		waitUntil("the payment overlay", () -> visible(R.id.fragment_surcharge_ll_overlay));
	}

	/** As waitUntil, for what takes longer than its twenty seconds. */
	private void waitUntil(String what, BooleanSupplier condition, int seconds) {
		// The deadline is in wall-clock milliseconds.
		long end = System.currentTimeMillis() + seconds * 1000L;
		// The condition is tested before the deadline, so one that holds right at the limit still
		// passes.
		while (!condition.getAsBoolean()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			// Each round runs queued main-looper work, then sleeps 20 ms so other threads can make
			// progress.
			idle();
			SystemClock.sleep(20);
		}
	}

	private View view(int id) {
		View v = main.get().findViewById(id);
		// A missing view fails with the resource's entry name, not a bare null.
		assertNotNull(main.get().getResources().getResourceEntryName(id), v);
		return v;
	}

	private int positionOf(int listId, int tripId) {
		ListView list = (ListView) view(listId);
		// Each item is cast to Trip and matched by id; -1 means the trip is not in the list yet,
		// which the waits above poll on.
		for (int i = 0; i < list.getCount(); i++)
			if (((Trip) list.getItemAtPosition(i)).id == tripId)
				return i;
		return -1;
	}

	/** The list's row at position, scrolled into view. */
	private View row(int listId, int position) {
		ListView list = (ListView) view(listId);
		// setSelection scrolls the row into view, but the list lays it out only later, hence the
		// wait.
		list.setSelection(position);
		waitUntil("row " + position, () -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
		// Children are indexed from the first visible row: position 7 with row 5 first visible is
		// child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private void tapRow(int listId, int position) {
		ListView list = (ListView) view(listId);
		// Passes the adapter's id for the position, as a real tap would, then runs the work the
		// click posted.
		list.performItemClick(row(listId, position), position, list.getItemIdAtPosition(position));
		idle();
	}

	private void tick(int listId, int position, int checkBoxId) {
		// Clicks the checkbox inside the row, not the row itself.
		row(listId, position).findViewById(checkBoxId).performClick();
		idle();
	}

	/** A finger pulls the list down from its top. */
	private void swipeDown(int id) {
		View v = view(id);
		long t = android.os.SystemClock.uptimeMillis();
		float x = v.getWidth() / 2f;
		// Touch down 20 px from the top, then ten moves of 60 px every 20 ms, then release at 220
		// ms and y 620: a 600 px pull.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, 620, 0));
		// Nothing draws frames here: one draw starts the spinner's animation, which is then
		// ended, and the next draw ends it for the layout, which then calls its refresh listener.
		ViewGroup layout = (ViewGroup) v;
		// The layout must already have a size; createBitmap throws on a zero width or height.
		Canvas canvas = new Canvas(Bitmap.createBitmap(layout.getWidth(), layout.getHeight(), Bitmap.Config.ARGB_8888));
		layout.draw(canvas);
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i).getAnimation() != null)
				layout.getChildAt(i).getAnimation().cancel();
		layout.draw(canvas);
		idle();
	}
}
