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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import backend.State;
import com.google.firebase.messaging.RemoteMessage;
import hk.syratro.hktaxidriver.FCMService;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.util.CryptoHelper.ImageCrypter;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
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
		assertEquals("的駕駛執照", text(licence, R.id.text_fragment_upload_document));

		// the driving licence, taken with the camera
		takePhoto(main, licence, new Color(30, 90, 160));
		licence.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// the driver card, picked from the gallery
		waitUntil("the driver card screen", () -> "的士司機證".equals(text(screen(main, "UploadDocumentFragment"), R.id.text_fragment_upload_document)));
		Fragment card = screen(main, "UploadDocumentFragment");
		card.getView().findViewById(R.id.add_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 從本機裡選取已有的照片
		Intent gallery = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		byte[] cardPhoto = photo(new Color(200, 60, 40));
		shadowOf(app.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(cardPhoto));
		shadowOf(main).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		idle();
		card.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// personal details
		Fragment info = screen(main, "RegisterInfoFragment");
		assertEquals("男性", text(info, R.id.edittext_gender_register_basic_info));
		((TextView) info.getView().findViewById(R.id.edittext_surname_register_basic_info)).setText("周");
		((TextView) info.getView().findViewById(R.id.edittext_forename_register_basic_info)).setText("潤發");
		info.getView().findViewById(R.id.edittext_shift_register_basic_info).performClick();
		pick("夜更");
		info.getView().findViewById(R.id.button_save).performClick();

		// submitted, and signed in afresh: the application is pending
		screen(main, "PendingFragment");
		State.Driver d = backend.driver(106);
		assertEquals(-1, d.status);
		assertNotNull(d.applicationSubmittedAt);
		assertEquals("周", d.surname);
		assertEquals("潤發", d.forename);
		assertEquals(Integer.valueOf(2), d.shiftId);
		// each photo arrives encrypted with the driver's key, and is the photo taken or picked
		assertColour(new Color(30, 90, 160), uploaded(d, 3, "k106abcdefghijkl"));
		assertColour(new Color(200, 60, 40), uploaded(d, 4, "k106abcdefghijkl"));
	}

	@Test
	public void anIncompleteRegistrationIsNotSubmitted() throws Exception {
		MainActivity main = startMain("rt-106-new").get();
		Fragment licence = screen(main, "UploadDocumentFragment");
		assertTrue(!licence.getView().findViewById(R.id.button_user_info_edit_save).isEnabled());
		takePhoto(main, licence, new Color(30, 90, 160));
		licence.getView().findViewById(R.id.button_user_info_edit_save).performClick();

		// the driver skips the driver card
		waitUntil("the driver card screen", () -> "的士司機證".equals(text(screen(main, "UploadDocumentFragment"), R.id.text_fragment_upload_document)));
		screen(main, "UploadDocumentFragment").getView().findViewById(R.id.button_skip).performClick();

		// no shift chosen: the form says so and sends nothing
		Fragment info = screen(main, "RegisterInfoFragment");
		((TextView) info.getView().findViewById(R.id.edittext_surname_register_basic_info)).setText("周");
		((TextView) info.getView().findViewById(R.id.edittext_forename_register_basic_info)).setText("潤發");
		info.getView().findViewById(R.id.button_save).performClick();
		assertEquals("請填寫您的註冊信息。", ShadowToast.getTextOfLatestToast());
		assertEquals("必填", String.valueOf(((TextView) info.getView().findViewById(R.id.edittext_shift_register_basic_info)).getError()));
		assertTrue(!backend.driver(106).infoEntered);

		// with the shift the details are kept, but the application lacks the driver card
		info.getView().findViewById(R.id.edittext_shift_register_basic_info).performClick();
		pick("日更");
		info.getView().findViewById(R.id.button_save).performClick();
		waitUntil("the refusal", () -> "請先上載駕駛執照及的士司機證。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.driver(106).infoEntered);
		assertEquals(-6, backend.driver(106).status);
		assertTrue(screen(main, "RegisterInfoFragment").isVisible());
	}

	@Test
	public void aPendingDriverPutOnHoldMendsTheDetails() {
		ActivityController<MainActivity> main = startMain("rt-103-pending");
		assertEquals("你的申請正在審核中，請耐心等候。", find(screen(main.get(), "PendingFragment").getView(), TextView.class).getText().toString());

		backend.setApplicationStatus(103, "Hold", "姓名與駕駛執照不符，請更正。");
		push("HOLD", "{\"title\":\"申請暫緩\",\"body\":\"請修改你的資料\"}");
		main = restarted(main);
		Fragment hold = screen(main.get(), "HoldFragment");
		assertEquals("Hold", text(hold, R.id.textview_status));
		assertEquals("姓名與駕駛執照不符，請更正。", text(hold, R.id.textview_reason));

		assertEquals("申請暫緩", lastNotificationTitle());

		hold.getView().findViewById(R.id.button_edit_info).performClick();
		Fragment edit = screen(main.get(), "RegisterBasicInfoFragment");
		assertEquals("黃", text(edit, R.id.edittext_surname_register_basic_info));
		assertEquals("嘉明", text(edit, R.id.edittext_forename_register_basic_info));
		assertEquals("日更", text(edit, R.id.edittext_shift_register_basic_info));
		((TextView) edit.getView().findViewById(R.id.edittext_forename_register_basic_info)).setText("家明");
		edit.getView().findViewById(R.id.edittext_gender_register_basic_info).performClick();
		pick("女性");
		edit.getView().findViewById(R.id.button_save).performClick();

		waitUntil("信息輸入成功。", () -> "信息輸入成功。".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("家明", backend.driver(103).forename);
		assertEquals(2, backend.driver(103).genderId);
		assertEquals(Integer.valueOf(1), backend.driver(103).shiftId);
		assertEquals(-5, backend.driver(103).status);
	}

	@Test
	public void theOfficesDecisionsRestartTheAppIntoTheirScreens() {
		ActivityController<MainActivity> main = startMain("rt-103-pending");
		screen(main.get(), "PendingFragment");

		backend.setApplicationStatus(103, "Rejected", "駕駛執照已過期。");
		push("REJECTED", null);
		main = restarted(main);
		Fragment rejected = screen(main.get(), "RejectedFragment");
		assertEquals("Rejected", text(rejected, R.id.textview_status));
		assertEquals("駕駛執照已過期。", text(rejected, R.id.textview_reason_fragment_rejected));

		backend.setApplicationStatus(103, "Approved", null);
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
		waitUntil("the vehicle list", () -> vehicles.getAdapter().getCount() == 1);
	}

	@Test
	public void aDecisionPushedWhileTheAppIsAwayRestartsItOnReturn() {
		ActivityController<MainActivity> main = startMain("rt-103-pending");
		screen(main.get(), "PendingFragment");
		boundServiceAnswered(main.get());
		main.pause().stop();

		backend.setApplicationStatus(103, "Hold", "請重新上載的士司機證。");
		push("HOLD", "{\"title\":\"申請暫緩\",\"body\":\"請修改你的資料\"}");
		idle();
		assertEquals("申請暫緩", lastNotificationTitle());
		assertTrue(!main.get().isFinishing());

		// the driver comes back (taps the notification)
		main.restart().resume();
		main = restarted(main);
		assertEquals("請重新上載的士司機證。", text(screen(main.get(), "HoldFragment"), R.id.textview_reason));
	}

	private String lastNotificationTitle() {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		return all.isEmpty() ? null : String.valueOf(all.get(all.size() - 1).extras.getCharSequence(Notification.EXTRA_TITLE));
	}

	/** The restart the activity asked for: the OS ends it and starts it again from its intent. */
	private ActivityController<MainActivity> restarted(ActivityController<MainActivity> old) {
		waitUntil("the restart", () -> old.get().isFinishing());
		boundServiceAnswered(old.get());
		Intent again = shadowOf(old.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
		old.pause().stop().destroy();
		return Robolectric.buildActivity(MainActivity.class, again).setup();
	}

	/**
	 * Waits for the traffic news the activity asks the service for once bound. Robolectric ends a
	 * binding on unbind (a device does not), so that request must be back before onPause unbinds.
	 */
	private void boundServiceAnswered(MainActivity main) {
		waitUntil("the traffic news", () -> !main.getData().mTrafficNewsList.isEmpty());
	}

	// ---- helpers ----

	private BufferedImage uploaded(State.Driver d, int documentType, String key) throws Exception {
		byte[] sent = backend.state().files.get(d.documents.get(documentType).replace(backend.baseUrl(), ""));
		byte[] plain = new ImageCrypter().decrypt(key,
				Base64.getUrlDecoder().decode(new String(sent, StandardCharsets.US_ASCII).replaceAll("\\s", "")));
		return ImageIO.read(new ByteArrayInputStream(plain));
	}

	/** The image's centre has the photo's colour (within JPEG's rounding). */
	private static void assertColour(Color expected, BufferedImage img) {
		Color c = new Color(img.getRGB(img.getWidth() / 2, img.getHeight() / 2));
		assertTrue(expected + " but " + c, Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
				+ Math.abs(c.getBlue() - expected.getBlue()) < 16);
	}

	/** Sends a push as FCM delivers it. */
	static void push(String what, String data) {
		RemoteMessage.Builder m = new RemoteMessage.Builder("driver@fcm").addData("what", what);
		if (data != null)
			m.addData("data", data);
		Robolectric.buildService(FCMService.class).create().get().onMessageReceived(m.build());
	}

	/** The screen (fragment) under the tag once it is showing. */
	Fragment screen(MainActivity main, String tag) {
		waitUntil(tag, () -> {
			Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
			return f != null && f.isResumed();
		});
		return main.getSupportFragmentManager().findFragmentByTag(tag);
	}

	static String text(Fragment f, int id) {
		return ((TextView) f.getView().findViewById(id)).getText().toString();
	}

	/** Taps the entry of the popup menu that is showing. */
	static void pick(String title) {
		idle();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		for (int i = names.length - 1; i >= 0; i--) {
			ListView list = find(wm.getRootView(names[i]), ListView.class);
			if (list == null)
				continue;
			Adapter a = list.getAdapter();
			for (int p = 0; p < a.getCount(); p++) {
				if (String.valueOf(a.getItem(p)).equals(title)) {
					list.performItemClick(null, p, a.getItemId(p));
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v))
			return type.cast(v);
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				T t = find(g.getChildAt(i), type);
				if (t != null)
					return t;
			}
		}
		return null;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes a photo of one colour with the device's camera app, for the upload screen. */
	private void takePhoto(MainActivity main, Fragment upload, Color colour) throws Exception {
		cameraAppInstalled();
		// each test is a new process: FileProvider forgets the files folder of an earlier one
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		upload.getView().findViewById(R.id.add_photo).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1); // 拍照
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes where EXTRA_OUTPUT points (file_paths.xml: images/ in the app's files)
		Files.write(new File(app.getFilesDir(), out.getPath()).toPath(), photo(colour));
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent());
		idle();
	}

	/** A camera app that answers ACTION_IMAGE_CAPTURE, as a device has. */
	private void cameraAppInstalled() {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.camera";
		info.activityInfo.name = "com.android.camera.Capture";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
	}

	/** A JPEG photo of one colour, as a camera or the gallery hands it over. */
	private static byte[] photo(Color colour) throws Exception {
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}
}
