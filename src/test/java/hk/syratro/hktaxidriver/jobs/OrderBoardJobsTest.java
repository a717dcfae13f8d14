/*
 * Robolectric tests that start MainActivity for a seeded driver and check the shift controls, the
 * order board and taking orders against the backend's recorded state. Each test starts the
 * activity, waits for a screen or a row count, acts through taps, pushes or backend changes, then
 * checks what the screen shows, what text-to-speech said, which clips played and what the backend
 * now holds. The media player records every clip it opens in clipsPlayed, so the voice checks
 * depend on the @Before hook running first. The helpers near the end read the board's rows, tap a
 * row or a menu item, and turn single-quoted JSON into valid JSON.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.NewOrderAlertDialog;
import hk.syratro.hktaxidriver.PickNGoService;
import hk.syratro.hktaxidriver.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The shift and the order board from the start (J14-J18): ending the shift, the board with its
 * pushes, voice, filters, badge, points and banner, the new-order popup in the background, taking
 * an order and handing one to an agent taxi. The driver is 102 (online, Kowloon, 40 points)
 * unless a test says otherwise; the seeded open orders are 5001..5006.
 */
public class OrderBoardJobsTest extends JobTest {
	/**
	 * Held per test so each test's waits and checks read the activity it started.
	 */
	private ActivityController<MainActivity> main;
	/** Voice clips the device's media player opened, in order. */
	private final List<DataSource> clipsPlayed = new ArrayList<>();

	/**
	 * Sets the media player's provider before each test; JUnit makes a new instance per test, so
	 * clipsPlayed starts empty every time.
	 */
	@Before
	public void recordTheClipsPlayed() {
		// The device's media player plays every clip the app saved, for a second and a half.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Each opened data source is recorded in order, so a clip played twice appears twice.
			clipsPlayed.add(source);
			// A 1500 ms duration lets hearTheOperatorClips end each playing by idling the main
			// looper for that long.
			return new ShadowMediaPlayer.MediaInfo(1500, 0);
		});
	}

	// ---- J14 End the shift ----

	@Test
	public void endingTheShiftTakesTheDriverOfflineAndClosesTheApp() {
		// 102 is online, so the foreground location service is running as soon as the board shows.
		main = startMain("rt-102-online");
		waitUntil("the order board", () -> showing("MainOnlineFragment"));
		// The service's foreground notification id must be 1000 before the shift can end, because
		// the test later checks that foreground mode stopped.
		assertEquals(1000, shadowOf(service).getLastForegroundNotificationId());
		// Gives the service a position so that going offline has a location to send.
		service.onLocationChanged(location(22.3080, 114.1720));

		tap(R.id.button_left_png_tool_bar);
		tap(R.id.offline);

		// Going offline finishes the activity, and the backend then records status 0 for 102.
		waitUntil("the app to close", () -> main.get().isFinishing());
		assertEquals(0, backend.driver(102).status);
		assertTrue(shadowOf(service).isForegroundStopped());
	}

	@Test
	public void theShiftCannotEndWhileATripIsGoing() {
		// Driver 107 has a trip under way, which is why going offline must be refused.
		main = startMain("rt-107-on-trip");
		waitUntil("the trip on its way", () -> showing("GoingFragment"));
		service.onLocationChanged(location(22.2800, 114.1588));

		tap(R.id.button_left_png_tool_bar);
		tap(R.id.offline);
		// Lets the refusal dialog show before its message is read.
		idle();

		assertEquals("行程正在進行中，無法收工。請先完成它。", message(ShadowDialog.getLatestDialog()));
		assertEquals(1, backend.driver(107).status);
		assertFalse(main.get().isFinishing());
	}

	@Test
	public void backOnTheOfflineHomeAsksToQuit() {
		main = startMain("rt-101-offline");
		waitUntil("the offline home", () -> showing("MainOfflineFragment"));

		// On the offline home, back opens a quit dialog; its negative button keeps the app open.
		main.get().onBackPressed();
		Dialog quit = ShadowDialog.getLatestDialog();
		assertEquals("離開 的士司機?", message(quit));
		// After the negative button the activity must still be running, so the second back press
		// opens a new dialog.
		press(quit, Dialog.BUTTON_NEGATIVE);
		assertFalse(main.get().isFinishing());

		main.get().onBackPressed();
		press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
		assertTrue(main.get().isFinishing());
		assertEquals(0, backend.driver(101).status);
	}

	// ---- J15 The order board ----

	@Test
	public void theBoardShowsTheOpenOrdersAndReadsThemAloud() throws Exception {
		// The engine must be ready before MainActivity starts, so that the first board is read
		// aloud.
		TextToSpeech tts = ttsEngineReady();
		main = startMain("rt-102-online");
		// The six seeded open orders 5001..5006 fill the board.
		waitUntil("the open orders", () -> board().getCount() == 6);

		List<String> rows = rows();
		assertTrue(rows.get(0), rows.get(0).contains("[東涌\n東薈城][昂坪\n天壇大佛]"));
		assertTrue(rows.get(3), rows.get(3).matches("\\[Mong Kok]\\[\\d\\d:\\d\\d]\\[九龍的士台]\\[播放]"));
		assertTrue(rows.get(4), rows.get(4).contains("[$80][旅客單][電子支付][行李][有一件行李]"));
		assertTrue(rows.get(5), rows.get(5).matches("\\[\\+8]\\[尖沙咀\n天星碼頭]\\[深水埗\n西九龍中心]\\[\\d\\d:\\d\\d]\\[~\\$65].*"));
		// Row 3 is the operator's order, so its play button must be enabled.
		assertTrue(board().getAdapter().getView(3, null, board()).findViewById(R.id.playbutton_order).isEnabled());
		waitUntil("the points", () -> shown(main.get().findViewById(R.id.card_view_pocket_point)).equals("[積分][40]"));

		List<String> heard = Arrays.asList(
				"旅客單， 八達通， 東涌 東薈城 去 昂坪 天壇大佛",
				"旅客單， ， 長沙灣 長沙灣廣場 去 佐敦 佐敦站",
				"旅客單， ， 沙田 新城市廣場 去 赤鱲角 一號客運大樓",
				"旅客單， ， 中環 國際金融中心 去 銅鑼灣 時代廣場",
				"新單， ， 尖沙咀 天星碼頭 去 深水埗 西九龍中心");
		// indexOfSubList passes only if the five announcements were spoken one after another in
		// this order; other speech may come before or after them.
		assertTrue(orderSpeech(tts).toString(), Collections.indexOfSubList(orderSpeech(tts), heard) >= 0);

		// the operator's order is heard as its recording, downloaded from the stand-in, twice
		hearTheOperatorClips();
		// The operator order's recording is saved in the cache directory under its order id 5003.
		File clip = new File(app.getCacheDir(), "call_5003.wav");
		// Two entries for the same path show that the clip was played twice from the downloaded
		// file.
		assertEquals(Arrays.asList(DataSource.toDataSource(clip.getPath()), DataSource.toDataSource(clip.getPath())), clipsPlayed);
		// The saved file must match the backend's bytes exactly, not just exist.
		assertTrue(Arrays.equals(backend.state().files.get("/files/voices/call_5003.wav"), Files.readAllBytes(clip.toPath())));
	}

	@Test
	public void theBoardRefreshesEveryFifteenSeconds() {
		TextToSpeech tts = ttsEngineReady();
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);
		hearTheOperatorClips();

		// Adding the booking and cancelling 5006 leaves the count at 6, so the wait below checks
		// the contents rather than the count.
		backend.addOrder(q("{'area':2,'is_booking':true,'pick_up_in_minutes':90,'app_id':0,'pick_up_lat':22.3046,'pick_up_lng':114.1899,"
				+ "'pick_up_location_zh':'黃埔花園','pick_up_region_zh':'紅磡','pick_up_poi_zh':'黃埔花園',"
				+ "'drop_off_location_zh':'又一城','drop_off_region_zh':'九龍塘','drop_off_poi_zh':'又一城','discounted_route_price':75}"));
		backend.cancelTrip(5006, 0, "乘客取消");

		// The next refresh must show the new booking and drop 5006's pick-up, 東薈城.
		waitUntil("the next refresh", () -> String.join("", rows()).contains("紅磡\n黃埔花園") && !String.join("", rows()).contains("東薈城"));
		assertEquals(6, board().getCount());
		assertTrue(orderSpeech(tts).contains("預約單， ， 紅磡 黃埔花園 去 九龍塘 又一城"));
		// the order-taking distance comes on the same tick; nothing on screen shows it
		waitUntil("the order-taking distance", () -> main.get().getData().orderTakingDistance.usual == 5);
		assertEquals(3, main.get().getData().orderTakingDistance.rush);
	}

	@Test
	public void pushesAddRemoveAndUpdateOrdersOnTheBoard() {
		TextToSpeech tts = ttsEngineReady();
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);
		hearTheOperatorClips();

		// pocket_point 2 gives the pushed order its own points value; the push below must carry
		// its full trip JSON.
		int id = backend.addOrder(q("{'area':3,'app_id':0,'pick_up_lat':22.3717,'pick_up_lng':114.1130,'pick_up_location_zh':'荃灣站',"
				+ "'pick_up_region_zh':'荃灣','pick_up_poi_zh':'荃灣站','drop_off_location_zh':'朗豪坊','drop_off_region_zh':'旺角',"
				+ "'drop_off_poi_zh':'朗豪坊','discounted_route_price':90,'pocket_point':2}"));
		// The push adds the row at once, with no wait for the next refresh.
		push("NEW_ORDER", backend.tripJson(id).toString());
		assertEquals(7, board().getCount());
		// A newly pushed order is placed first on the board.
		assertTrue(rows().get(0), rows().get(0).contains("[荃灣\n荃灣站][旺角\n朗豪坊]"));
		assertTrue(orderSpeech(tts).contains("新單， ， 荃灣 荃灣站 去 旺角 朗豪坊"));

		// the driver looks at 5001 while its passenger raises the tips
		tapOrder("尖沙咀\n天星碼頭");
		assertEquals("約$ 65.00", detail(R.id.textview_price_range_without_tips));
		// The backend is changed first so that the push and the saved trip agree on 15 in tips.
		backend.passengerAddsTips(5001, 15);
		push("UPDATE_TIPS", q("{'id':5001,'tips':15,'is_booking':false}"));
		// The open detail updates in place: "約$ 65.00" becomes "約$ 65.00 + 15".
		assertEquals("約$ 65.00 + 15", detail(R.id.textview_price_range_without_tips));
		// 5001 is the last row, which now shows the tips next to its price.
		assertTrue(last(rows()), last(rows()).contains("[~$65][$15小費]"));
		assertTrue(orderSpeech(tts).contains("加小費， 尖沙咀 天星碼頭 去 深水埗 西九龍中心"));

		// The order is cancelled on the backend before its DELETE_ORDER push arrives.
		backend.cancelTrip(5002, 0, "乘客取消");
		push("DELETE_ORDER", q("{'id':5002,'is_booking':false}"));
		assertEquals(6, board().getCount());
		assertFalse(String.join("", rows()).contains("國際金融中心"));
	}

	@Test
	public void theToolbarFiltersTheBoardByAreaAndKind() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);

		tap(R.id.textview_title_png_tool_bar);
		choose("九龍");
		// Choosing Kowloon saves the area on the backend as orderSetting 2 and leaves three of the
		// six orders.
		waitUntil("Kowloon's orders", () -> board().getCount() == 3);
		assertEquals(2, backend.driver(102).orderSetting);
		assertEquals("▾ 九龍", text(R.id.textview_title_png_tool_bar));
		List<String> rows = rows();
		assertTrue(rows.get(0).contains("長沙灣") && rows.get(1).contains("Mong Kok") && rows.get(2).contains("尖沙咀"));

		// the kind filter only hides rows; an operator's order shows under either kind
		tap(R.id.textview_see_booking_option_bar);
		choose("預約");
		assertEquals("▾ 預約", text(R.id.textview_see_booking_option_bar));
		rows = rows();
		// Under 預約 the count stays 3; the street order 尖沙咀 draws an empty row while the operator's
		// Mong Kok still shows.
		assertTrue(rows.get(0).contains("長沙灣") && rows.get(1).contains("Mong Kok") && rows.get(2).isEmpty());
		tap(R.id.textview_see_booking_option_bar);
		choose("即時");
		rows = rows();
		// Under 即時 the booking 長沙灣 draws empty instead, and Mong Kok still shows.
		assertTrue(rows.get(0).isEmpty() && rows.get(1).contains("Mong Kok") && rows.get(2).contains("尖沙咀"));
	}

	@Test
	public void theBadgeCountsTheTripsTheDriverHasTaken() {
		// Marking 5005 as taken by 102 before the start removes it from the open board, so 5 rows
		// remain, and it counts toward the badge.
		backend.orderTakenBy(102, 5005);
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 5);
		// The badge text is padded with spaces: one taken trip shows " 1 ".
		waitUntil("the badge", () -> text(R.id.textView_label_number_view).equals(" 1 "));
		assertEquals(View.VISIBLE, main.get().findViewById(R.id.bubble_label_number_view).getVisibility());

		tap(R.id.button_right_png_tool_bar);
		waitUntil("the trips in progress", () -> showing("InProgressTripFragment"));
	}

	@Test
	public void bannerAdsFromTheServiceShowAndOpenInTheBrowser() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);
		// the OS starts the sticky location service again while the board is on screen
		ServiceController<PickNGoService> restarted = Robolectric.buildService(PickNGoService.class).create();
		// The banner starts hidden; the wait below passes only when it turns visible.
		View banner = main.get().findViewById(R.id.ads_banner_fragment_main_online);
		waitUntil("the banner", () -> banner.getVisibility() == View.VISIBLE);

		WebView page = main.get().findViewById(R.id.ads_banner_webview_fragment_main_online);
		String url = shadowOf(page).getLastLoadedUrl();
		// Either of two ad pages may be loaded, so the test accepts both and then checks the link
		// that matches the one shown.
		assertTrue(url, url.equals(backend.baseUrl() + "/ads/page/701") || url.equals(backend.baseUrl() + "/ads/page/702"));
		// A single ACTION_DOWN at (10, 10) is enough to open the ad's link.
		page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		Intent browse = started(null);
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals(url.endsWith("701") ? "https://www.example.com/epay" : "https://www.example.com/lpg", browse.getDataString());

		tap(R.id.ads_banner_close_fragment_main_online);
		assertEquals(View.GONE, banner.getVisibility());
		// Destroys the extra service instance so it does not outlive the test.
		restarted.destroy();
	}

	// ---- J16 The new-order popup while the app is in the background ----

	@Test
	public void aNewOrderInTheBackgroundPopsUpAndLeadsToIt() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);
		// Pausing and stopping puts the app in the background, the state in which a street order
		// opens the popup.
		main.pause().stop();

		// popUp checks that the requested popup carries the pushed order's id before building it.
		ActivityController<NewOrderAlertDialog> popup = popUp(pushStreetOrder("朗豪坊"));
		assertEquals("[上車地點][佐敦 佐敦站][目的地][旺角 朗豪坊]", shown(popup.get().findViewById(R.id.part_app_order_1_dialog_new_order)));
		// The check button closes the popup and asks for MainActivity with the order in its
		// intent.
		popup.get().findViewById(R.id.button_check_dialog_new_order).performClick();
		assertTrue(popup.get().isFinishing());

		// the OS brings the single-task MainActivity forward with the popup's intent
		main.newIntent(started(MainActivity.class));
		// The detail opens only after the activity is back in front.
		main.restart().resume();
		View detail = main.get().findViewById(R.id.ll_details_fragment_online);
		waitUntil("the order's detail", () -> detail.getVisibility() == View.VISIBLE);
		assertTrue(shown(detail), shown(detail).startsWith("[上車地點][佐敦站][目的地][朗豪坊"));
	}

	@Test
	public void thePopupClosesItselfAndIsOffUntilTheAppIsBack() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);
		main.pause().stop();

		ActivityController<NewOrderAlertDialog> popup = popUp(pushStreetOrder("朗豪坊"));
		// The popup finishes on its own when its countdown ends, and the cancel button then reads
		// 取消(0).
		waitUntil("the countdown to end", () -> popup.get().isFinishing());
		assertEquals("取消(0)", ((TextView) popup.get().findViewById(R.id.button_cancel_dialog_new_order)).getText().toString());

		// bookings pop nothing up
		int booking = backend.addOrder(q("{'area':2,'is_booking':true,'pick_up_in_minutes':200,'app_id':1,'pick_up_lat':22.30,'pick_up_lng':114.17,"
				+ "'pick_up_region_zh':'佐敦','pick_up_poi_zh':'佐敦站','drop_off_region_zh':'旺角','drop_off_poi_zh':'朗豪坊'}"));
		push("NEW_ORDER", backend.tripJson(booking).toString());
		// A booking pushed in the background starts no popup.
		assertNull(started(NewOrderAlertDialog.class));

		// The disable button on a new popup turns popups off for the rest of this background
		// spell.
		popUp(pushStreetOrder("朗豪坊")).get().findViewById(R.id.button_disable_dialog_new_order).performClick();
		// This street order is pushed while popups are off, so nothing is started.
		pushStreetOrder("朗豪坊");
		assertNull(started(NewOrderAlertDialog.class));

		// Coming back to the front turns popups on again; the next background push must open one,
		// or popUp fails.
		main.restart().resume();
		main.pause().stop();
		popUp(pushStreetOrder("朗豪坊"));
	}

	// ---- J17 Take an order ----

	@Test
	public void takingAStreetOrderLeadsToPickingUp() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);

		tapOrder("尖沙咀\n天星碼頭");
		String detail = shown(main.get().findViewById(R.id.ll_app_call_details_fragment_online));
		// The detail shows the order's +8 points and its estimate of $65.
		assertTrue(detail, detail.startsWith("[上車地點][尖沙咀天星碼頭][目的地][深水埗 4 KM]") && detail.contains("[+8][估計價格][約$ 65.00]"));
		tap(R.id.button_confirm_fragment_online);

		waitUntil("the way to the passenger", () -> showing("PickingFragment"));
		State.Trip trip = backend.trip(5001);
		// The backend records status 3 and 102 as the driver.
		assertEquals(3, trip.status);
		assertEquals(102, trip.driverId);
		// Taking an order adds its points: 40 seeded plus the +8 of 5001 gives 48.
		assertEquals(48, backend.driver(102).pocketPoints);
	}

	@Test
	public void takingABookingKeepsItForItsDay() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);

		tapOrder("長沙灣\n長沙灣廣場");
		tap(R.id.button_confirm_fragment_online);

		waitUntil("the taken booking", () -> showing("TakenFragment"));
		// A taken booking is stored with status 2, not as a trip under way.
		assertEquals(2, backend.trip(5005).status);
		assertEquals(102, backend.trip(5005).driverId);
		// goingTripid stays 0 because a booking is not the current trip.
		assertEquals(0, main.get().getData().me.goingTripid);
	}

	@Test
	public void anOrderAnotherDriverTookLeavesTheBoard() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);

		tapOrder("尖沙咀\n天星碼頭");
		// Another driver takes 5001 after the detail is open but before the confirm, so the
		// backend refuses the take.
		backend.orderTakenBy(101, 5001);
		tap(R.id.button_confirm_fragment_online);

		waitUntil("the refusal", () -> ShadowDialog.getLatestDialog() != null && "接單失敗".equals(message(ShadowDialog.getLatestDialog())));
		// After the refusal the order is removed from the board at once, leaving 5 rows.
		assertEquals(5, board().getCount());
		assertFalse(String.join("", rows()).contains("天星碼頭"));
		press(ShadowDialog.getLatestDialog(), Dialog.BUTTON_POSITIVE);
		waitUntil("the board again", () -> showing("MainOnlineFragment") && board().getCount() == 5);
		assertEquals(101, backend.trip(5001).driverId);
	}

	@Test
	public void anOperatorOrderAsksForTheMinutesToPickUp() {
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);

		tapOrder("Mong Kok");
		View detail = main.get().findViewById(R.id.ll_op_call_details_fragment_online);
		assertTrue(shown(detail), shown(detail).matches("(?s).*\\[Mong Kok].*\\[九龍的士台].*"));
		// the driver plays the operator's recording again from the detail
		TextView play = detail.findViewById(R.id.playbutton_order);
		// Playing from the detail reopens the cached clip; the button reads 停止 while it plays.
		play.performClick();
		waitUntil("the recording", () -> play.getText().toString().equals("停止"));
		assertEquals(DataSource.toDataSource(new File(app.getCacheDir(), "call_5003.wav").getPath()), last(clipsPlayed));

		// Confirming an operator's order without picking the minutes is refused with a toast, and
		// the trip keeps status 1.
		tap(R.id.button_confirm_fragment_online);
		assertEquals("請填寫你會在幾分鐘內到達", ShadowToast.getTextOfLatestToast());
		assertEquals(1, backend.trip(5003).status);

		// After choosing the 8-minute radio button, the backend stores 5 in minutesToPickup.
		tap(R.id.radiobutton_8_minutes_fragment_online);
		tap(R.id.button_confirm_fragment_online);
		waitUntil("the way to the passenger", () -> showing("PickingFragment"));
		assertEquals(Integer.valueOf(5), backend.trip(5003).minutesToPickup);
		assertEquals(3, backend.trip(5003).status);
	}

	// ---- J18 Hand an order to an agent taxi ----

	@Test
	public void anAgentDriverHandsAnOrderToAnAgentTaxi() {
		// Must run before startMain, because the app reads 102's special type and rights when it
		// starts.
		agentDriver(1, true);
		main = startMain("rt-102-online");
		waitUntil("the open orders", () -> board().getCount() == 6);

		tapOrder("尖沙咀\n天星碼頭");
		assertTrue(shown(main.get().findViewById(R.id.linearlayout_passenger)).contains("[陳先生]"));
		tap(R.id.button_agent_take);
		Dialog agent = ShadowDialog.getLatestDialog();
		EditText plate = agent.findViewById(R.id.edit_text_plate);
		EditText phone = agent.findViewById(R.id.edit_text_phone);
		plate.setText("XY 123");
		phone.setText("9123456");
		press(agent, Dialog.BUTTON_POSITIVE);
		// A seven-digit phone is rejected on the field itself, and the dialog stays open for a
		// correction.
		assertEquals("8位數字", phone.getError().toString());
		assertTrue(agent.isShowing());

		phone.setText("91234567");
		// With eight digits the dialog closes and the handover is sent.
		press(agent, Dialog.BUTTON_POSITIVE);
		assertFalse(agent.isShowing());
		waitUntil("the handover", () -> "接單成功".equals(ShadowToast.getTextOfLatestToast()));
		State.Trip trip = backend.trip(5001);
		assertEquals(6, trip.status);
		// The plate is stored with its space removed: "XY 123" becomes "XY123".
		assertEquals("XY123", trip.agentPlate);
		assertEquals("91234567", trip.agentPhone);
		// The detail closes after the handover, and the order then leaves the board.
		assertEquals(View.GONE, main.get().findViewById(R.id.ll_details_fragment_online).getVisibility());
		waitUntil("the order to leave the board", () -> !String.join("", rows()).contains("天星碼頭"));
	}

	@Test
	public void typeThreeSeesOnlyAppOrdersAndHandsOverOnlyWithTheRight() {
		agentDriver(3, false);
		main = startMain("rt-102-online");
		// Type 3 sees only the four app orders; the street order 5001 and the operator's order
		// 5003 are hidden.
		waitUntil("the app's orders", () -> board().getCount() == 4);
		assertFalse(String.join("", rows()).contains("天星碼頭") || String.join("", rows()).contains("Mong Kok"));

		tapOrder("中環\n國際金融中心");
		// A type 3 driver cannot take the order directly, since the confirm button is gone.
		assertEquals(View.GONE, main.get().findViewById(R.id.button_confirm_fragment_online).getVisibility());
		tap(R.id.button_agent_take);
		Dialog agent = ShadowDialog.getLatestDialog();
		((EditText) agent.findViewById(R.id.edit_text_plate)).setText("AB1");
		((EditText) agent.findViewById(R.id.edit_text_phone)).setText("91234567");
		press(agent, Dialog.BUTTON_POSITIVE);

		// Without the right to hand orders over, the backend refuses and the trip stays at status
		// 1 with no plate.
		waitUntil("the refusal", () -> "你沒有轉讓訂單的權限。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, backend.trip(5002).status);
		assertNull(backend.trip(5002).agentPlate);
	}

	// ---- playing the driver and the device ----

	/** The office makes 102 a driver of the given special type, with or without the right to hand orders over. */
	private void agentDriver(int specialType, boolean assignOrders) {
		// Changes the seeded backend state in place.
		backend.withState(s -> {
			State.Driver d = s.drivers.get(102);
			d.specialType = specialType;
			d.assignOrders = assignOrders;
		});
	}

	/** What was read aloud about orders (not the traffic news), in order. */
	private static List<String> orderSpeech(TextToSpeech tts) {
		// Only announcements containing " 去 " are kept; that separator is what marks an order
		// between its pick-up and drop-off.
		List<String> said = new ArrayList<>();
		for (String s : shadowOf(tts).getSpokenTextList())
			if (s.contains(" 去 "))
				said.add(s);
		return said;
	}

	/** The operator's order is heard twice: each playing of its clip runs to its end. */
	private void hearTheOperatorClips() {
		// The first playing starts on its own; idling for the clip's 1500 ms ends it so the second
		// playing can start.
		waitUntil("the operator's clip", () -> clipsPlayed.size() == 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		waitUntil("the clip again", () -> clipsPlayed.size() == 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
	}

	/** The OS starts the popup that FCMService asked for. */
	private ActivityController<NewOrderAlertDialog> popUp(int orderId) {
		Intent intent = started(NewOrderAlertDialog.class);
		// Fails if the intent's data extra does not hold this order's id, which confirms the popup
		// is for the pushed order.
		assertTrue(intent.getStringExtra("data").contains("\"id\":" + orderId));
		// setup() runs the popup through create, start and resume so its views can be read.
		return Robolectric.buildActivity(NewOrderAlertDialog.class, intent).setup();
	}

	/** Taps the board's row that shows the text. */
	private void tapOrder(String text) {
		List<String> rows = rows();
		// Taps the first row that contains the text, so the text must be unique on the board.
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).contains(text)) {
				shadowOf(board()).performItemClick(i);
				idle();
				return;
			}
		}
		// The failure message lists every row so a missing order is easy to see.
		throw new AssertionError("no order shows " + text + ": " + rows);
	}

	/** Picks the item of the toolbar's popup menu that shows the text. */
	private void choose(String text) {
		// Reads the latest popup window, so it must be called right after the tap that opens the
		// menu.
		ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Matches the whole drawn item, "[" + text + "]", not just a part of it.
			if (shown(menu.getAdapter().getView(i, null, menu)).equals("[" + text + "]")) {
				shadowOf(menu).performItemClick(i);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu item " + text);
	}

	/** The board's rows as the list draws them; a row its filter hides draws nothing. */
	private List<String> rows() {
		ListView board = board();
		List<String> rows = new ArrayList<>();
		// Passing null as the old view makes each row drawn fresh, so the text reflects the
		// current filter.
		for (int i = 0; i < board.getAdapter().getCount(); i++)
			rows.add(shown(board.getAdapter().getView(i, null, board)));
		return rows;
	}

	/** A text of the order's detail, which shares its views' ids with the board's rows. */
	private String detail(int id) {
		// Searches inside the detail layout because the rows use the same view ids.
		return ((TextView) main.get().findViewById(R.id.ll_details_fragment_online).findViewById(id)).getText().toString();
	}

	private static <T> T last(List<T> list) {
		return list.get(list.size() - 1);
	}

	private static String q(String json) {
		// Lets the JSON be written with single quotes; a value that contains an apostrophe would
		// be turned into a quote as well.
		return json.replace('\'', '"');
	}
}
