package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.State;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.MainOfflineFragment;
import hk.syratro.hktaxidriver.MainOnlineFragment;
import hk.syratro.hktaxidriver.NotificationFragment;
import hk.syratro.hktaxidriver.PngNotificationFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.TrafficNewsFragment;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * J32 the notices inbox (the drawer's notices, a notice, deleting it, the unseen count, the
 * NOTIFICATION push in front and behind) and J33 traffic news (the service's fetch and the pushes
 * on the toolbar's marquee, read aloud, and the list behind it).
 */
public class NewsJobsTest extends JobTest {
	/**
	 * Set by offline or startMain, so a test can pause and resume the activity it started.
	 */
	private ActivityController<MainActivity> main;

	// ---- J32 ----

	@Test
	public void aDriverReadsAndDeletesANotice() {
		MainActivity a = offline();
		a.findViewById(R.id.button_left_png_tool_bar).performClick();
		ListView menu = a.findViewById(R.id.list_fragment_user_info);
		// The drawer's second row, the notices, shows the count of driver 101's unseen notice.
		waitUntil("one unseen notice", () -> "1".equals(badge(menu, 1)));
		menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);

		// Two notices for the driver: the unseen one and one already seen.
		ListView notices = waitForList(a, NotificationFragment.class, R.id.listView_fragment_notification, 2);
		// newest first, the unseen one marked green
		View unseen = notices.getAdapter().getView(0, null, notices);
		assertEquals("新優惠活動", text(unseen, R.id.title_list_item_notification));
		assertEquals(R.drawable.shape_gradient_green_round_solid_rectangle,
				shadowOf(unseen.findViewById(R.id.bg_list_item_notification).getBackground()).getCreatedFromResId());
		View seen = notices.getAdapter().getView(1, null, notices);
		assertEquals("系統維護通知", text(seen, R.id.title_list_item_notification));
		// A seen notice's row has no background at all.
		assertNull(seen.findViewById(R.id.bg_list_item_notification).getBackground());
		notices.performItemClick(unseen, 0, 0);

		waitUntil("the notice", () -> shown(a, PngNotificationFragment.class));
		assertEquals("新優惠活動", ((TextView) a.findViewById(R.id.message_title)).getText().toString());
		assertEquals("完成兩單即可領取油站禮券，詳情請看禮品頁。", ((TextView) a.findViewById(R.id.message_content)).getText().toString());
		assertTrue(((TextView) a.findViewById(R.id.message_time)).getText().toString().matches("\\d{4}-\\d\\d-\\d\\d  \\d\\d:\\d\\d:\\d\\d"));
		State.Notice notice = notice(101, "新優惠活動");
		waitUntil("the notice seen", () -> notice.status == 1);

		a.findViewById(R.id.button_delete).performClick();
		waitUntil("back at the notices", () -> shown(a, NotificationFragment.class)
				&& ((ListView) a.findViewById(R.id.listView_fragment_notification)).getCount() == 1);
		assertEquals("已刪除", ShadowToast.getTextOfLatestToast());
		assertTrue(notice.deleted);
		ListView left = a.findViewById(R.id.listView_fragment_notification);
		assertEquals("系統維護通知", text(left.getAdapter().getView(0, null, left), R.id.title_list_item_notification));

		// back home, nothing unseen now: the drawer shows no count
		a.findViewById(R.id.button_left_png_tool_bar).performClick();
		waitUntil("the vehicle list", () -> shown(a, MainOfflineFragment.class));
		// The same button opens the drawer again. badge builds fresh rows, so the count reflects
		// the new state.
		a.findViewById(R.id.button_left_png_tool_bar).performClick();
		waitUntil("no unseen count", () -> badge(menu, 1) == null);
	}

	@Test
	public void aNoticePushedWhileTheAppIsInFrontOpensFromItsDialog() {
		MainActivity a = offline();
		// The body holds HTML, and the dialog shows its text without the tags.
		int id = backend.addNotice(101, "收費調整", "下月起<b>新收費</b>，詳情請看網站。");
		push("NOTIFICATION", backend.noticeJson(id).toString());

		Dialog dialog = messageDialog();
		assertEquals("收費調整\n下月起新收費，詳情請看網站。", text(dialog.getWindow().getDecorView(), R.id.textview_message));
		// With the app in front, the push shows only the dialog and puts nothing in the tray.
		assertTrue(notifications().isEmpty());
		dialog.findViewById(R.id.button_check).performClick();
		waitUntil("the notice", () -> shown(a, PngNotificationFragment.class));
		assertEquals("收費調整", ((TextView) a.findViewById(R.id.message_title)).getText().toString());
		assertFalse(dialog.isShowing());
		waitUntil("the notice seen", () -> notice(101, "收費調整").status == 1);
	}

	@Test
	public void aNoticePushedWhileTheAppIsBehindWaitsForTheDriversReturn() {
		MainActivity a = offline();
		// Once paused, the app counts as behind for the push that follows.
		main.pause();
		int id = backend.addNotice(101, "年檢提醒", "請於月底前完成車輛年檢。");
		push("NOTIFICATION", backend.noticeJson(id).toString());

		// in the tray, and kept for the app
		List<Notification> tray = notifications();
		assertEquals(1, tray.size());
		assertEquals("年檢提醒", tray.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("請於月底前完成車輛年檢。", tray.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// No dialog opens while the app is behind.
		assertNull(ShadowDialog.getLatestDialog());

		// Returning shows the notice kept from the push.
		main.resume();
		Dialog dialog = messageDialog();
		assertEquals("年檢提醒\n請於月底前完成車輛年檢。", text(dialog.getWindow().getDecorView(), R.id.textview_message));
		dialog.findViewById(R.id.button_check).performClick();
		waitUntil("the notice", () -> shown(a, PngNotificationFragment.class));
		waitUntil("the notice seen", () -> notice(101, "年檢提醒").status == 1);

		// shown once: the next return shows nothing more
		main.pause().resume();
		// The latest dialog is still the one just dismissed; the check is that nothing new is
		// showing.
		waitUntil("no dialog", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shown(a, PngNotificationFragment.class));
		// The kept push is removed once shown, so later returns show nothing.
		assertFalse(app.getSharedPreferences("preference", 0).contains("NOTIFICATION"));
	}

	// ---- J33 ----

	@Test
	public void trafficNewsRunsOnTheToolbarIsReadAloudAndListed() {
		// Made ready before startMain, so the first news can be spoken.
		TextToSpeech tts = ttsEngineReady();
		main = startMain("rt-102-online");
		MainActivity a = main.get();
		waitUntil("the order board", () -> shown(a, MainOnlineFragment.class));

		// the service's fetch, two seconds after it starts
		TextView marquee = a.findViewById(R.id.traffic_news_marquee);
		waitUntil("the news on the marquee", () -> marquee.getText().toString().contains("沙田石門油站暫停供氣"));
		String news = marquee.getText().toString();
		// The times vary, so they are matched as \d\d:\d\d. Entries are joined by "   |   ", which
		// also follows the last one.
		assertTrue(news, news.matches("九龍的士台 \\(\\d\\d:\\d\\d\\): 【塞車 \\| 紅磡】紅隧入口九龍方向大排長龍   \\|   "
				+ "九龍的士台 \\(\\d\\d:\\d\\d\\): 【影相 \\| 觀塘】觀塘道有流動測速   \\|   "
				+ "新界的士台 \\(\\d\\d:\\d\\d\\): 【油站 \\| 沙田】沙田石門油站暫停供氣   \\|   "));
		// speed cameras and filling stations are always read to a driver at work (jams now and then)
		waitUntilHeard(tts, "影相觀塘觀塘道有流動測速");
		waitUntilHeard(tts, "油站沙田沙田石門油站暫停供氣");

		marquee.performClick();
		ListView list = waitForList(a, TrafficNewsFragment.class, R.id.listView_fragment_traffic_news, 3);

		// a call centre reports an accident: first on the marquee and the list, and read aloud
		int accident = backend.addTrafficNews(9, "意外", "旺角", "彌敦道有車禍");
		push("NEW_TRAFFIC_NEWS", backend.newsJson(accident).toString());
		waitUntil("the accident listed", () -> list.getCount() == 4);
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("【 意外", text(first, R.id.list_item_traffic_news_category));
		assertEquals("旺角 】", text(first, R.id.list_item_traffic_news_district));
		assertEquals("彌敦道有車禍", text(first, R.id.list_item_traffic_news_content));
		// The accident leads the marquee; its text starts at the bracketed time with no centre
		// name before it.
		assertTrue(marquee.getText().toString().startsWith(" ("));
		assertTrue(marquee.getText().toString().contains("【意外 | 旺角】彌敦道有車禍"));
		waitUntilHeard(tts, "意外旺角彌敦道有車禍");

		// the speed camera is gone
		backend.removeTrafficNews(802);
		push("REMOVE_TRAFFIC_NEWS", "802");
		waitUntil("the camera removed", () -> list.getCount() == 3);
		assertFalse(marquee.getText().toString().contains("觀塘道有流動測速"));
		for (int i = 0; i < list.getCount(); i++)
			assertFalse(text(list.getAdapter().getView(i, null, list), R.id.list_item_traffic_news_content).contains("觀塘"));
	}

	@Test
	public void onlySomeNewsIsReadAloudAndNoneWhenTheDriverSaysNo() {
		TextToSpeech tts = ttsEngineReady();
		MainActivity a = offline();
		TextView marquee = a.findViewById(R.id.traffic_news_marquee);
		waitUntil("the news on the marquee", () -> marquee.getText().toString().contains("沙田石門油站暫停供氣"));
		// the fetched list is read only to a driver at work
		assertTrue(heard(tts).isEmpty());

		// a pushed report is read whatever the status, but only a camera, a filling station, a jam
		// or an accident
		push("NEW_TRAFFIC_NEWS", backend.newsJson(backend.addTrafficNews(3, "封路", "中環", "干諾道中封路")).toString());
		waitUntil("the closure shown", () -> marquee.getText().toString().contains("干諾道中封路"));
		push("NEW_TRAFFIC_NEWS", backend.newsJson(backend.addTrafficNews(6, "塞車", "西隧", "西隧出口擠塞")).toString());
		waitUntil("the jam shown", () -> marquee.getText().toString().contains("西隧出口擠塞"));
		// The closure was shown but not read; only the jam was.
		assertEquals(List.of("塞車西隧西隧出口擠塞"), heard(tts));

		// the driver turned traffic news off
		app.getSharedPreferences("preference", 0).edit().putBoolean("traffic_news_tts", false).commit();
		push("NEW_TRAFFIC_NEWS", backend.newsJson(backend.addTrafficNews(1, "影相", "大埔", "吐露港公路有測速")).toString());
		waitUntil("the camera shown", () -> marquee.getText().toString().contains("吐露港公路有測速"));
		// Still only the jam: with the setting off, the camera is not spoken.
		assertEquals(1, heard(tts).size());

		// a report removed twice, or never known, changes nothing
		push("REMOVE_TRAFFIC_NEWS", "801");
		waitUntil("the jam removed", () -> !marquee.getText().toString().contains("紅隧入口九龍方向大排長龍"));
		String left = marquee.getText().toString();
		push("REMOVE_TRAFFIC_NEWS", "801");
		push("REMOVE_TRAFFIC_NEWS", "99999");
		idle();
		assertEquals(left, marquee.getText().toString());
	}

	// ---- helpers ----

	/** Driver 101, offline, at the vehicle list. */
	private MainActivity offline() {
		main = startMain("rt-101-offline");
		MainActivity a = main.get();
		waitUntil("the vehicle list", () -> shown(a, MainOfflineFragment.class));
		return a;
	}

	/**
	 * Waits, with the device's clock running, until the text was read aloud: an operator's voice
	 * clip on the order board plays first, and speech goes on after it.
	 */
	private void waitUntilHeard(TextToSpeech tts, String text) {
		waitUntil("to hear " + text, () -> {
			// Each round moves the looper clock 200 ms, so a three-second voice clip takes at
			// least 15 rounds before speech starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return heard(tts).contains(text);
		});
	}

	/** What was read aloud of the traffic news (not the orders), in order. */
	private static List<String> heard(TextToSpeech tts) {
		List<String> said = new ArrayList<>();
		for (String s : shadowOf(tts).getSpokenTextList())
			if (!s.contains(" 去 "))
				said.add(s);
		return said;
	}

	/** The count on a row of the drawer's menu, or null when it shows none. */
	private static String badge(ListView menu, int row) {
		// No adapter yet, or too few rows, reads as no count, so a wait keeps going.
		if (menu.getAdapter() == null || menu.getAdapter().getCount() <= row)
			return null;
		View v = menu.getAdapter().getView(row, null, menu);
		if (v.findViewById(R.id.ll_badge_list_item_user_info).getVisibility() != View.VISIBLE)
			return null;
		return text(v, R.id.text_view_list_item_user_info);
	}

	/** The app's message dialog (MessageDialog), once it shows. */
	private Dialog messageDialog() {
		// The textview_message view tells the app's MessageDialog apart from other dialogs.
		waitUntil("the message dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.textview_message) != null);
		return ShadowDialog.getLatestDialog();
	}

	private State.Notice notice(int driverId, String title) {
		synchronized (backend.state()) {
			for (State.Notice n : backend.state().notices.values())
				if (n.driverId == driverId && title.equals(n.title))
					return n;
		}
		throw new AssertionError("no notice " + title);
	}
}
