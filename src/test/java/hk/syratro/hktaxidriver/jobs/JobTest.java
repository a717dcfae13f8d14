package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import androidx.lifecycle.Lifecycle;

import backend.BackendStandIn;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.provider.FirebaseInitProvider;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.PermissionHelper;
import hk.syratro.hktaxidriver.PickNGoService;
import hk.syratro.hktaxidriver.VoiceManager;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * What every job test shares: the backend stand-in, fresh from its seed for each test on one port
 * that hktaxidriver.server names; Firebase started through the manifest's provider, as the OS
 * does at the app's start; and a wait that idles the main looper while the app's background
 * threads talk to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTest {
	private static int port;
	protected BackendStandIn backend;
	protected Application app;
	/** The location service, created as the OS creates it when MainActivity starts and binds it. */
	protected PickNGoService service;
	private final List<ActivityController<MainActivity>> started = new ArrayList<>();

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
		app.getSharedPreferences("preference", 0).edit().putString("refresh_token", refreshToken).commit();
		service = Robolectric.buildService(PickNGoService.class).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PickNGoService.class),
				service.onBind(new Intent(app, PickNGoService.class)));
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		started.add(main);
		return main;
	}

	@After
	public void stopHost() {
		// the app's own timers (board refresh, spoken replay, trip refresh, arrival) stop with its
		// screens and its service, so they post nothing into the next test
		for (ActivityController<MainActivity> screen : started) {
			Lifecycle.State state = screen.get().getLifecycle().getCurrentState();
			if (state.isAtLeast(Lifecycle.State.RESUMED))
				screen.pause();
			if (state.isAtLeast(Lifecycle.State.STARTED))
				screen.stop();
			if (state.isAtLeast(Lifecycle.State.CREATED))
				screen.destroy();
		}
		if (service != null) {
			service.stopTripArrive();
			service.onDestroy();
		}
		backend.stop();
	}

	/** Idles the main looper until the condition holds, failing after twenty seconds. */
	protected void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
