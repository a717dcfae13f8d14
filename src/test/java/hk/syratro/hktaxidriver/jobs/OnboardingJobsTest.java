/*
 * Robolectric tests that drive MainActivity through a new driver's registration and then through
 * the office's decisions on the application, checking both the screens shown and the driver record
 * the in-test backend holds. Each test starts the activity with a named scenario, acts on the
 * visible fragment's views and waits for asynchronous results. Decision tests change the
 * application status on the backend, deliver a push and expect the activity to finish itself and
 * restart. The restarted helper replays that restart from the intent the old activity started and
 * returns the new controller, so later steps must use it.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.State;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import java.awt.Color;
import java.io.ByteArrayInputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J9 a new driver registers; J10 the driver follows the application. */
public class OnboardingJobsTest extends JobTest {

	@Test
	public void aNewDriverSubmitsTheRegistration() throws Exception {
		MainActivity main = startMain("rt-106-new").get();
		Fragment licence = screen(main, "UploadDocumentFragment");
		// The first upload screen is for the driving licence, so its label must match before any
		// photo is added.
		assertEquals("的駕駛執照", text(licence, R.id.text_fragment_upload_document));

		// the driving licence, taken with the camera
		licence.getView().findViewById(R.id.add_photo).performClick();
		// The colour becomes the photo's content, so the stored document can later be matched
		// against it.
		takePhoto(new Color(30, 90, 160));
		licence.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// the driver card, picked from the gallery
		waitUntil("the driver card screen", () -> "的士司機證".equals(text(screen(main, "UploadDocumentFragment"), R.id.text_fragment_upload_document)));
		Fragment card = screen(main, "UploadDocumentFragment");
		card.getView().findViewById(R.id.add_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 從本機裡選取已有的照片
		// The gallery choice must launch an ACTION_PICK activity for result; its intent is kept so
		// the result can be delivered to it.
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] cardPhoto = photo(new Color(200, 60, 40));
		// The content resolver serves the red photo's bytes for the picked URI, which is how the
		// app reads the chosen image.
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(cardPhoto));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		// The result is handled on the main looper, so it must be drained before save is pressed.
		idle();
		card.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// personal details
		Fragment info = screen(main, "RegisterInfoFragment");
		// The gender field starts on 男性 without the driver touching it.
		assertEquals("男性", text(info, R.id.edittext_gender_register_basic_info));
		((TextView) info.getView().findViewById(R.id.edittext_surname_register_basic_info)).setText("周");
		((TextView) info.getView().findViewById(R.id.edittext_forename_register_basic_info)).setText("潤發");
		info.getView().findViewById(R.id.edittext_shift_register_basic_info).performClick();
		pick("夜更");
		info.getView().findViewById(R.id.button_save).performClick();

		// submitted, and signed in afresh: the application is pending
		screen(main, "PendingFragment");
		// Driver 106 is the record the rt-106-new scenario signs in as; after submission its
		// status is -1 and it carries a submission time.
		State.Driver d = backend.driver(106);
		assertEquals(-1, d.status);
		assertNotNull(d.applicationSubmittedAt);
		assertEquals("周", d.surname);
		assertEquals("潤發", d.forename);
		// Choosing 夜更 must be sent as shift id 2.
		assertEquals(Integer.valueOf(2), d.shiftId);
		// each photo arrives encrypted with the driver's key, and is the photo taken or picked
		assertTrue(near(new Color(30, 90, 160), rgb(stored(d.documents.get(3), "k106abcdefghijkl"))));
		assertTrue(near(new Color(200, 60, 40), rgb(stored(d.documents.get(4), "k106abcdefghijkl"))));
	}

	@Test
	public void anIncompleteRegistrationIsNotSubmitted() throws Exception {
		MainActivity main = startMain("rt-106-new").get();
		Fragment licence = screen(main, "UploadDocumentFragment");
		// Save stays disabled until a photo exists.
		assertTrue(!licence.getView().findViewById(R.id.button_user_info_edit_save).isEnabled());
		// the camera closed without a picture leaves nothing to send; a picture taken does
		licence.getView().findViewById(R.id.add_photo).performClick();
		// Passing null stands for the camera closing without a picture, which must leave save
		// disabled.
		takePhoto(null);
		assertTrue(!licence.getView().findViewById(R.id.button_user_info_edit_save).isEnabled());
		licence.getView().findViewById(R.id.add_photo).performClick();
		takePhoto(new Color(30, 90, 160));
		assertTrue(licence.getView().findViewById(R.id.button_user_info_edit_save).isEnabled());
		licence.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// the driver skips the driver card
		waitUntil("the driver card screen", () -> "的士司機證".equals(text(screen(main, "UploadDocumentFragment"), R.id.text_fragment_upload_document)));
		// Skipping the card lets registration go on to the details form without a second document.
		screen(main, "UploadDocumentFragment").getView().findViewById(R.id.button_skip).performClick();

		// no shift chosen: the form says so and sends nothing
		Fragment info = screen(main, "RegisterInfoFragment");
		((TextView) info.getView().findViewById(R.id.edittext_surname_register_basic_info)).setText("周");
		((TextView) info.getView().findViewById(R.id.edittext_forename_register_basic_info)).setText("潤發");
		info.getView().findViewById(R.id.button_save).performClick();
		// Without a shift, a toast and a 必填 error on the shift field appear, and nothing is
		// stored.
		assertEquals("請填寫您的註冊信息。", ShadowToast.getTextOfLatestToast());
		assertEquals("必填", String.valueOf(((TextView) info.getView().findViewById(R.id.edittext_shift_register_basic_info)).getError()));
		// infoEntered staying false proves no details reached the backend.
		assertTrue(!backend.driver(106).infoEntered);

		// with the shift the details are kept, but the application lacks the driver card
		info.getView().findViewById(R.id.edittext_shift_register_basic_info).performClick();
		pick("日更");
		info.getView().findViewById(R.id.button_save).performClick();
		// The refusal arrives after a round trip, so the toast is polled.
		waitUntil("the refusal", () -> "請先上載駕駛執照及的士司機證。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.driver(106).infoEntered);
		// The details are stored but the status becomes -6 and the form stays shown, because only
		// the licence was uploaded.
		assertEquals(-6, backend.driver(106).status);
		assertTrue(screen(main, "RegisterInfoFragment").isVisible());
	}

	@Test
	public void aPendingDriverPutOnHoldMendsTheDetails() {
		// Setting birdsId before start lets the edit form show the stored bird preference.
		backend.driver(103).birdsId = 2;
		ActivityController<MainActivity> main = startMain("rt-103-pending");
		assertEquals("你的申請正在審核中，請耐心等候。", find(screen(main.get(), "PendingFragment").getView(), TextView.class).getText().toString());

		// Status and reason are changed before the push so that the restarted activity reads the
		// hold from the backend.
		backend.setApplicationStatus(103, "Hold", "姓名與駕駛執照不符，請更正。");
		push("HOLD", "{\"title\":\"申請暫緩\",\"body\":\"請修改你的資料\"}");
		main = restarted(main);
		Fragment hold = screen(main.get(), "HoldFragment");
		assertEquals("Hold", text(hold, R.id.textview_status));
		assertEquals("姓名與駕駛執照不符，請更正。", text(hold, R.id.textview_reason));

		// The push must also post a notification whose title comes from the payload's title field.
		assertEquals("申請暫緩", lastNotificationTitle());

		hold.getView().findViewById(R.id.button_edit_info).performClick();
		Fragment edit = screen(main.get(), "RegisterBasicInfoFragment");
		// The edit form is prefilled from driver 103's stored surname, forename and shift.
		assertEquals("黃", text(edit, R.id.edittext_surname_register_basic_info));
		assertEquals("嘉明", text(edit, R.id.edittext_forename_register_basic_info));
		assertEquals("日更", text(edit, R.id.edittext_shift_register_basic_info));
		((TextView) edit.getView().findViewById(R.id.edittext_forename_register_basic_info)).setText("家明");
		edit.getView().findViewById(R.id.edittext_gender_register_basic_info).performClick();
		pick("女性");
		// the stored preferences show, and the rows send what the driver picks
		assertEquals("不能接受雀鳥", text(edit, R.id.bird_register));
		edit.getView().findViewById(R.id.bird_register).performClick();
		pick("可以接受雀鳥");
		edit.getView().findViewById(R.id.cat_dog_register).performClick();
		pick("不能接受猫狗");
		// Expected ids after saving: gender 女性 is 2, shift 日更 is 1, 可以接受雀鳥 is 0 and 不能接受猫狗 is 2.
		edit.getView().findViewById(R.id.button_save).performClick();

		waitUntil("信息輸入成功。", () -> "信息輸入成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("家明", backend.driver(103).forename);
		assertEquals(2, backend.driver(103).genderId);
		assertEquals(Integer.valueOf(1), backend.driver(103).shiftId);
		assertEquals(0, backend.driver(103).birdsId);
		assertEquals(2, backend.driver(103).catdogId);
		// Saving the mended details leaves the status at -5.
		assertEquals(-5, backend.driver(103).status);
	}

	@Test
	public void theOfficesDecisionsRestartTheAppIntoTheirScreens() {
		ActivityController<MainActivity> main = startMain("rt-103-pending");
		screen(main.get(), "PendingFragment");

		backend.setApplicationStatus(103, "Rejected", "駕駛執照已過期。");
		// The REJECTED push carries no payload and still restarts the app into the rejected screen
		// with the backend's reason.
		push("REJECTED", null);
		main = restarted(main);
		Fragment rejected = screen(main.get(), "RejectedFragment");
		assertEquals("Rejected", text(rejected, R.id.textview_status));
		assertEquals("駕駛執照已過期。", text(rejected, R.id.textview_reason_fragment_rejected));

		backend.setApplicationStatus(103, "Approved", null);
		// After approval a RECOVER push restarts into the offline main screen; driver 103 has no
		// vehicles, so the no-vehicles text must become visible.
		push("RECOVER", null);
		main = restarted(main);
		View none = screen(main.get(), "MainOfflineFragment").getView().findViewById(R.id.text_view_no_vehicles);
		waitUntil("你還沒有登記車輛", () -> none.getVisibility() == View.VISIBLE);
	}

	@Test
	public void anOnlineDriverTakenOfflineByTheOfficeRestartsOffline() {
		// the online screen plays the open call order's voice clip
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ActivityController<MainActivity> main = startMain("rt-102-online");
		screen(main.get(), "MainOnlineFragment");

		backend.setApplicationStatus(102, "Approved", null);
		push("OFFLINE", null);
		main = restarted(main);
		Fragment list = screen(main.get(), "MainOfflineFragment");
		ListView vehicles = list.getView().findViewById(R.id.list_view_vehicles);
		// Driver 102 has exactly one vehicle, which the offline list loads asynchronously.
		waitUntil("the vehicle list", () -> vehicles.getAdapter().getCount() == 1);
	}

	@Test
	public void aDecisionPushedWhileTheAppIsAwayRestartsItOnReturn() {
		ActivityController<MainActivity> main = startMain("rt-103-pending");
		screen(main.get(), "PendingFragment");
		// The traffic news must be back before pause unbinds the service.
		boundServiceAnswered(main.get());
		main.pause().stop();

		backend.setApplicationStatus(103, "Hold", "請重新上載的士司機證。");
		push("HOLD", "{\"title\":\"申請暫緩\",\"body\":\"請修改你的資料\"}");
		assertEquals("申請暫緩", lastNotificationTitle());
		// While stopped the push only notifies; the activity keeps running, so the restart waits
		// for the driver's return.
		assertTrue(!main.get().isFinishing());

		// the driver comes back (taps the notification)
		main.restart().resume();
		main = restarted(main);
		assertEquals("請重新上載的士司機證。", text(screen(main.get(), "HoldFragment"), R.id.textview_reason));
	}

	/**
	 * Returns null when nothing was posted, otherwise the title of the most recently posted
	 * notification.
	 */
	private String lastNotificationTitle() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// String.valueOf turns a missing title into the text "null", so the assertion fails
		// instead of throwing.
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** The restart the activity asked for: the OS ends it and starts it again from its intent. */
	private ActivityController<MainActivity> restarted(ActivityController<MainActivity> old) {
		// Polls until the activity calls finish, which happens asynchronously after the push or
		// return.
		waitUntil("the restart", () -> old.get().isFinishing());
		boundServiceAnswered(old.get());
		Intent again = shadowOf(old.get()).getNextStartedActivity();
		// The restart must relaunch MainActivity itself, not some other screen.
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		// The old activity is taken through its remaining lifecycle before the new one is built
		// from the same intent.
		old.pause().stop().destroy();
		// setup() takes the new activity through create, start and resume, so its first screen is
		// ready to query.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, again).setup();
		// The new controller is recorded in mains together with the others the test has built.
		mains.add(main);
		return main;
	}

	/**
	 * Waits for the traffic news the activity asks the service for once bound. Robolectric ends a
	 * binding on unbind (a device does not), so that request must be back before onPause unbinds.
	 */
	private void boundServiceAnswered(MainActivity main) {
		// The list filling up is the sign that the service has answered.
		waitUntil("the traffic news", () -> !main.getData().mTrafficNewsList.isEmpty());
	}
}
