package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import backend.BackendStandIn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.provider.FirebaseInitProvider;
import hk.syratro.hktaxidriver.FCMService;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.PermissionHelper;
import hk.syratro.hktaxidriver.PickNGoService;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.VoiceManager;
import hk.syratro.hktaxidriver.util.CryptoHelper.ImageCrypter;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What every job test shares: the backend stand-in, fresh from its seed for each test on one port
 * that hktaxidriver.server names; Firebase started through the manifest's provider, as the OS
 * does at the app's start; and a wait that idles the main looper while the app's background
 * threads talk to the stand-in; and the driver's hands and eyes that the job tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	private static int port;
	protected BackendStandIn backend;
	protected Application app;
	/** The location service, created as the OS creates it when MainActivity starts and binds it. */
	protected PickNGoService service;
	/** Every MainActivity started in the test, closed after it. */
	protected final List<ActivityController<MainActivity>> mains = new ArrayList<>();

	@Before
	public void startHost() {
		backend = BackendStandIn.start(port);
		// -Djobs.log=true shows the stand-in's requests and the app's log
		if (Boolean.getBoolean("jobs.log"))
			ShadowLog.stream = System.out;
		else
			backend.log = null;
		if (port == 0) {
			port = Integer.parseInt(backend.baseUrl().replaceAll(".*:", ""));
			System.setProperty("hktaxidriver.server", backend.baseUrl());
			System.setProperty("hktaxidriver.mpay", backend.baseUrl());
		}
		// Firebase starts afresh, signed out, as on a newly installed device
		FirebaseInstanceId.clearInstancesForTest();
		// Cleared before the provider runs, so the provider creates a new default app instead of
		// finding the last test's.
		FirebaseApp.clearInstancesForTest();
		Robolectric.setupContentProvider(FirebaseInitProvider.class,
				"hk.syratro.hktaxidriver.firebaseinitprovider");
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(PermissionHelper.MANIFEST_PERMISSION);
		// as on a device, unbinding doesn't call onServiceDisconnected
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
		// the voice clips the stand-in serves play for three seconds
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// the sandbox keeps the app's statics: the voice singletons start again as in a new process
		ReflectionHelpers.setStaticField(VoiceManager.class, "mManager", null);
		ReflectionHelpers.setStaticField(Text2SpeechHelper.class, "helper", null);
		VoiceManager.init(app);
		// a device has an id of its own; Robolectric's has none
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c1d2b3f4a6e");
	}

	/**
	 * Starts MainActivity as the app does after sign-in, with the refresh token that sign-in stored.
	 */
	protected ActivityController<MainActivity> startMain(String refreshToken) {
		// commit, not apply, so the token is written before MainActivity's setup reads the
		// preferences.
		app.getSharedPreferences("preference", 0).edit().putString("refresh_token", refreshToken).commit();
		// Created before the activity, so the bind made during the activity's setup gets this
		// instance's binder, and the test drives that same service.
		service = Robolectric.buildService(PickNGoService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PickNGoService.class),
				service.onBind(new Intent(app, PickNGoService.class)));
		// setup takes the activity through create, start and resume.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		mains.add(main);
		return main;
	}

	@After
	public void stopHost() {
		// the app's own timers (board refresh, spoken replay, trip refresh, arrival) stop with its
		// screens and its service, so they post nothing into the next test
		for (ActivityController<MainActivity> screen : mains) {
			// The state is read once before stepping down. A screen the test already paused is
			// then only stopped and destroyed, and each step follows the one before it.
			Lifecycle.State state = screen.get().getLifecycle().getCurrentState();
			if (state.isAtLeast(Lifecycle.State.RESUMED))
				screen.pause();
			if (state.isAtLeast(Lifecycle.State.STARTED))
				screen.stop();
			if (state.isAtLeast(Lifecycle.State.CREATED))
				screen.destroy();
		}
		// Null when the test never called startMain; each test runs on a new instance of this
		// class.
		if (service != null) {
			service.stopTripArrive();
			service.onDestroy();
		}
		// Stopped last, after the screens and the service that could still be calling it.
		backend.stop();
	}

	/** Idles the main looper until the condition holds, failing after twenty seconds. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		// Wall-clock time, not the looper's, because the app's background threads run in real
		// time. Twenty seconds of 20 ms rounds is at most about a thousand rounds.
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idled before each check, so replies that background threads posted to the main
			// thread have already run.
			idle();
			if (condition.getAsBoolean())
				return;
			// Checked only after the condition, so a condition that holds at the deadline still
			// passes.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Runs what the main thread has queued. */
	protected static void idle() {
		// Runs only tasks due at the looper's current clock; delayed posts stay queued until the
		// clock is moved, as idleFor does.
		shadowOf(Looper.getMainLooper()).idle();
	}

	// ---- the screens ----

	/** The MainActivity that startMain started last. */
	protected MainActivity a() {
		// Fails with an index error when startMain was never called.
		return mains.get(mains.size() - 1).get();
	}

	/** Whether the screen (fragment) under the tag is up in a(). */
	protected boolean showing(String tag) {
		return resumed(a(), tag) != null;
	}

	/** The screen (fragment) under the tag in a(), once it is up. */
	protected Fragment screen(String tag) {
		return screen(a(), tag);
	}

	/** The screen (fragment) under the tag in the activity, once it is up. */
	protected Fragment screen(MainActivity main, String tag) {
		waitUntil(tag, () -> resumed(main, tag) != null);
		return resumed(main, tag);
	}

	/** The fragment under the tag if it is resumed, else null. */
	private static Fragment resumed(MainActivity main, String tag) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
		// A fragment found under the tag but not resumed, whether still starting or covered,
		// counts as absent.
		return f != null && f.isResumed() ? f : null;
	}

	/** Whether the screen container of the activity shows a fragment of the class. */
	protected static boolean shown(MainActivity a, Class<?> type) {
		Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
		// isInstance is false for null, and a fragment whose view is not yet created, or already
		// gone, does not count.
		return type.isInstance(f) && f.getView() != null;
	}

	/** The list (ListView or RecyclerView) with the id once the screen of the class shows it with the rows. */
	protected <T extends View> T waitForList(MainActivity a, Class<?> screen, int id, int rows) {
		// count gives -1 while the list is missing, so asking for zero rows still waits for the
		// list to exist.
		waitUntil(screen.getSimpleName() + " with " + rows, () -> shown(a, screen) && count(a.findViewById(id)) == rows);
		return a.findViewById(id);
	}

	/** The rows a ListView or RecyclerView holds; -1 while there is no list. */
	private static int count(View list) {
		if (list instanceof RecyclerView)
			return ((RecyclerView) list).getAdapter().getItemCount();
		return list == null ? -1 : ((ListView) list).getCount();
	}

	/** The order board's list. */
	protected ListView board() {
		return a().findViewById(R.id.listview_all_orders);
	}

	// ---- the views ----

	/** Taps the view of a() with the id, which the driver must see. */
	protected void tap(int id) {
		View v = a().findViewById(id);
		// Asserted before the click, so a missing or hidden view fails with its resource name
		// rather than a null pointer.
		assertTrue(a().getResources().getResourceEntryName(id) + " shown", visible(id));
		v.performClick();
		idle();
	}

	/** Whether the view of a() with the id is on screen. */
	protected boolean visible(int id) {
		View v = a().findViewById(id);
		return v != null && seen(v);
	}

	/** Whether the view is on screen; the drawer counts as open, as nothing here ends its slide. */
	private static boolean seen(View v) {
		if (v.getId() == R.id.fragment_menu)
			return true;
		if (v.getVisibility() != View.VISIBLE)
			return false;
		// Every ancestor must be VISIBLE. At the top, whose parent is no View, isShown decides
		// whether the tree is attached to a window.
		return v.getParent() instanceof View ? seen((View) v.getParent()) : v.isShown();
	}

	/** Presses the back key in a(). */
	protected void back() {
		a().onBackPressed();
		idle();
	}

	/** Sets the text of the field of a() with the id. */
	protected void type(int id, String text) {
		((TextView) a().findViewById(id)).setText(text);
	}

	/** The text of the text view of a() with the id. */
	protected String text(int id) {
		return ((TextView) a().findViewById(id)).getText().toString();
	}

	/** The text of the text view with the id in the view. */
	protected static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The text of the text view with the id on the screen. */
	protected static String text(Fragment f, int id) {
		return text(f.getView(), id);
	}

	/** The texts a view shows: each visible text view's text in brackets. */
	protected static String shown(View v) {
		// A hidden or gone view adds nothing, and neither does anything beneath it.
		if (v.getVisibility() != View.VISIBLE)
			return "";
		// Buttons are text views too, so their labels count. A group holding the texts A and B
		// gives "[A][B]".
		String s = v instanceof TextView ? "[" + ((TextView) v).getText() + "]" : "";
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				s += shown(((ViewGroup) v).getChildAt(i));
		return s;
	}

	/** The first view of the type in the tree. */
	protected static <T extends View> T find(View v, Class<T> type) {
		// Depth-first in child order, checking the view itself before its children.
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

	/** Taps the entry of the popup menu that is showing. */
	protected static void pick(String title) {
		idle();
		WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
		String[] names = wm.getViewRootNames();
		// Scanned from the last window added, so the popup's list is found before lists in windows
		// beneath it.
		for (int i = names.length - 1; i >= 0; i--) {
			ListView list = find(wm.getRootView(names[i]), ListView.class);
			if (list == null)
				continue;
			Adapter a = list.getAdapter();
			for (int p = 0; p < a.getCount(); p++) {
				// Entries are matched against the title by their string form.
				if (String.valueOf(a.getItem(p)).equals(title)) {
					list.performItemClick(null, p, a.getItemId(p));
					idle();
					return;
				}
			}
		}
		throw new AssertionError("no menu entry " + title);
	}

	/** One stroke across a signature pad. */
	protected static void sign(View pad) {
		long t = SystemClock.uptimeMillis();
		// One stroke from (10,40) to (180,30) over 150 ms. Every event carries the same down time
		// t, as the events of one gesture must.
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 20, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 120, 60, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 180, 30, 0));
	}

	/** Waits for the toast with the text. */
	protected void toast(String text) {
		// Only the latest toast counts: a toast with the text followed by another does not match.
		waitUntil(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// ---- the dialogs ----

	/** The latest dialog once it shows, with the message when one is given. */
	protected AlertDialog dialog(String message) {
		// Only androidx AlertDialogs match. A given message need only appear within the dialog's
		// text.
		waitUntil("dialog " + message, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& ShadowDialog.getLatestDialog().isShowing()
				&& (message == null || String.valueOf(message(ShadowDialog.getLatestDialog())).contains(message)));
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** The dialog's message, or null when it has none. */
	protected static String message(Dialog dialog) {
		TextView m = dialog.findViewById(android.R.id.message);
		return m == null ? null : m.getText().toString();
	}

	/** Presses a button of the alert dialog. */
	protected static void press(Dialog dialog, int which) {
		((AlertDialog) dialog).getButton(which).performClick();
		idle();
	}

	// ---- the device ----

	/** FCM hands the device a push (data may be null), and the main thread runs what it posted. */
	protected static void push(String what, String data) {
		RemoteMessage.Builder m = new RemoteMessage.Builder("driver@fcm").addData("what", what);
		if (data != null)
			m.addData("data", data);
		// Called on a new FCMService each time; whatever it posts to the main thread runs in the
		// idle that follows.
		Robolectric.buildService(FCMService.class).create().get().onMessageReceived(m.build());
		idle();
	}

	/** A passenger's street order from 佐敦站 to the drop-off reaches the stand-in and is pushed; answers its id. */
	protected int pushStreetOrder(String dropOff) {
		// Single quotes become double quotes after the drop-off is joined in, so a drop-off
		// holding a quote would break the JSON.
		int id = backend.addOrder(("{'area':2,'app_id':1,'pick_up_lat':22.3049,'pick_up_lng':114.1716,'pick_up_location_zh':'佐敦站',"
				+ "'pick_up_region_zh':'佐敦','pick_up_poi_zh':'佐敦站','drop_off_lat':22.3185,'drop_off_lng':114.1686,"
				+ "'drop_off_location_zh':'" + dropOff + "','drop_off_region_zh':'旺角','drop_off_poi_zh':'" + dropOff + "',"
				+ "'discounted_route_price':70,'pocket_point':2}").replace('\'', '"'));
		push("NEW_ORDER", backend.tripJson(id).toString());
		return id;
	}

	/** A position fix, taken now, for service.onLocationChanged. */
	protected static Location location(double lat, double lng) {
		Location l = new Location("fused");
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		return l;
	}

	/**
	 * The device's text-to-speech: Google's engine is installed and has started (Robolectric's
	 * engine records what it is asked to say but never reports its start by itself).
	 */
	protected TextToSpeech ttsEngineReady() {
		ComponentName engine = new ComponentName(Text2SpeechHelper.GOOGLE_TTS, "com.google.android.tts.service.GoogleTTSService");
		IntentFilter filter = new IntentFilter(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		// Added before its filter, because the filter is attached to a service the package manager
		// already knows.
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(engine);
		shadowOf(app.getPackageManager()).addIntentFilterForService(engine, filter);
		// The app must already have made a TextToSpeech; this takes the most recent one.
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		return tts;
	}

	/** The next activity the app asked to start: of the class, or any with an action (null); null if none. */
	protected Intent started(Class<?> screen) {
		// Each call consumes every started intent it reads, matching or not, so skipped ones are
		// gone for later calls.
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
			if (screen == null ? i.getAction() != null : i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName()))
				return i;
		}
		return null;
	}

	/** The notifications of the app's "messages" channel (not the service's own). */
	protected List<Notification> notifications() {
		List<Notification> list = new ArrayList<>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			if ("messages".equals(n.getChannelId()))
				list.add(n);
		return list;
	}

	// ---- photos ----

	/** Chooses "拍照" in the photo dialog, and the camera app writes a photo of one colour where it was told; with no colour the driver closes the camera. */
	protected void takePhoto(Color colour) throws Exception {
		// a camera app that answers ACTION_IMAGE_CAPTURE, as a device has
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = "com.android.camera";
		info.activityInfo.name = "com.android.camera.Capture";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
		// each test is a new process: FileProvider forgets the files folder of an earlier one
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// Index 1, the second item, is "拍照".
		chooseItem(1);
		Intent camera = shadowOf(a()).getNextStartedActivityForResult().intent;
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// the camera writes where EXTRA_OUTPUT points (file_paths.xml: images/ in the app's files)
		if (colour != null)
			Files.write(new File(app.getFilesDir(), out.getPath()).toPath(), photo(colour));
		// No colour means a cancelled result and no file written.
		shadowOf(a()).receiveResult(camera, colour != null ? Activity.RESULT_OK : Activity.RESULT_CANCELED, new Intent());
		idle();
	}

	/** Taps the item at the index of the list dialog that is showing. */
	protected static void chooseItem(int index) {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		assertNotNull("the list dialog", d);
		// Both the platform and the androidx AlertDialog are handled; any other dialog fails the
		// cast.
		ListView items = d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getListView()
				: ((AlertDialog) d).getListView();
		items.performItemClick(null, index, index);
		idle();
	}

	/** A JPEG photo of one colour, as a camera or the gallery hands it over. */
	protected static byte[] photo(Color colour) throws Exception {
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(colour);
		g.fillRect(0, 0, 640, 480);
		g.dispose();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// JPEG is lossy, so colours read back only approximately; see near.
		ImageIO.write(img, "jpg", b);
		return b.toByteArray();
	}

	/** The photo the stand-in keeps under the URL, decrypted with the driver's key. */
	protected BufferedImage stored(String url, String key) throws Exception {
		byte[] sent = backend.state().files.get(url.replace(backend.baseUrl(), ""));
		byte[] plain = new ImageCrypter().decrypt(key,
				Base64.getUrlDecoder().decode(new String(sent, StandardCharsets.US_ASCII).replaceAll("\\s", "")));
		return ImageIO.read(new ByteArrayInputStream(plain));
	}

	/** The colour at the image's centre. */
	protected static int rgb(BufferedImage img) {
		// The mask drops the alpha byte. A 640 by 480 image is sampled at (320, 240).
		return img.getRGB(img.getWidth() / 2, img.getHeight() / 2) & 0xFFFFFF;
	}

	/** Whether the colour is the expected one within JPEG's rounding. */
	protected static boolean near(Color expected, Integer rgb) {
		if (rgb == null)
			return false;
		Color c = new Color(rgb);
		// The summed channel difference must stay under 16: expected (255,0,0) read back as
		// (250,3,2) gives 5+3+2 = 10, which passes.
		return Math.abs(c.getRed() - expected.getRed()) + Math.abs(c.getGreen() - expected.getGreen())
				+ Math.abs(c.getBlue() - expected.getBlue()) < 16;
	}
}
