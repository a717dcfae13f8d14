/*
 * Runs MainActivity against the backend server using seeded refresh tokens, each naming a driver
 * and a status. The tests check the session sign-in, the home screen chosen for each status, the
 * foreground and background pings, the version check, the push-token upload and the forced
 * logouts. Requests go out asynchronously, so the tests read the server's view through
 * backend.driver(id) and wait on it with waitUntil. Where the app schedules retries or delayed
 * work, the main looper is advanced by hand. The helpers at the end plant a Firebase token in its
 * preferences store and post raw JSON to the server to sign in from a second device.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import backend.BackendStandIn;

import com.google.gson.JsonParser;
import hk.syratro.hktaxidriver.FCMInstanceIdService;
import hk.syratro.hktaxidriver.HoldFragment;
import hk.syratro.hktaxidriver.Login2Activity;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.MainOfflineFragment;
import hk.syratro.hktaxidriver.MainOnlineFragment;
import hk.syratro.hktaxidriver.PendingFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.RejectedFragment;
import hk.syratro.hktaxidriver.SupportFragment;
import hk.syratro.hktaxidriver.TermsActivity;
import hk.syratro.hktaxidriver.UploadDocumentFragment;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** J5-J8: the session sign-in and home screen, pings and checks, the push token, forced logout. */
public class SessionJobsTest extends JobTest {

	/**
	 * A fresh install (Firebase's instances outlive a test in this JVM), and a device's ways: an
	 * unbound service's connection is not told it disconnected, and the operators' voice clips play.
	 */
	@Test
	public void anOfflineDriverSeesTheVehicleList() {
		// The refresh token names seeded driver 101 in the offline status, and startMain signs in
		// with it.
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		MainActivity a = main.get();
		waitUntil("the vehicle list", () -> shown(a, MainOfflineFragment.class));
		ListView list = a.findViewById(R.id.list_view_vehicles);
		// The adapter is set only once the vehicle request returns, so null is waited out before
		// the rows are counted.
		waitUntil("the driver's car", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// getView with no recycled view builds row 0 so that its plate can be read.
		TextView plate = list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_list_item_vehicle_license);
		assertEquals("AB1234", plate.getText().toString());
		// the drawer shows the driver; the car of the session's licence is known as a red taxi
		waitUntil("the driver's name", () -> "陳大文".equals(((TextView) a.findViewById(R.id.textview_userid_fragment_user_info)).getText().toString()));
		assertEquals("紅的", a.getData().car.taxiType);
		// The harbour list is waited for. The mountain list is then read without waiting and must
		// hold two entries.
		waitUntil("the tunnel lists", () -> a.getData().harbourTunnel != null && a.getData().harbourTunnel.size() == 3);
		assertEquals(2, a.getData().mountainTunnel.size());
		// the session is this device's, and the app is in the foreground
		waitUntil("the foreground ping", () -> backend.driver(101).appActive);
		// The device id the app reported with the session must be the one the backend recorded.
		assertEquals("5a1e0c1d2b3f4a6e", backend.driver(101).deviceId);
		// The backend must hold the latest access token the app was given.
		assertEquals(a.getData().me.accessToken, backend.driver(101).lastAccessToken);
	}

	@Test
	public void eachStatusOpensItsOwnHomeScreen() {
		// The third argument, when present, is text the home fragment must show, such as a hold or
		// rejection reason.
		assertHome("rt-102-online", MainOnlineFragment.class, null);
		assertHome("rt-103-pending", PendingFragment.class, null);
		assertHome("rt-104-hold", HoldFragment.class, "的士司機證相片模糊，請重新上載。");
		assertHome("rt-105-rejected", RejectedFragment.class, "駕駛執照已過期。");
		assertHome("rt-106-new", UploadDocumentFragment.class, "的駕駛執照");
	}

	@Test
	public void anUnknownRefreshTokenGoesBackToSignIn() {
		ActivityController<MainActivity> main = startMain("rt-revoked");
		// A refused refresh token makes MainActivity finish and start Login2Activity, and it
		// removes the saved refresh token.
		waitUntil("the sign-in screen", () -> main.get().isFinishing());
		assertEquals(Login2Activity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(app.getSharedPreferences("preference", 0).getString("refresh_token", null));
	}

	@Test
	public void theSessionSignInIsRetriedWhenTheServerIsUnreachable() {
		// Takes everything after the last colon of the base URL: a URL ending in ":8080" yields
		// 8080, so the restarted server listens where the app already points.
		int port = Integer.parseInt(backend.baseUrl().replaceAll(".*:", ""));
		// The server is stopped before startMain, so the first sign-in attempt cannot connect.
		backend.stop();
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		backend = BackendStandIn.start(port);
		backend.log = null;
		// five seconds later the app tries again
		waitUntil("the vehicle list", () -> {
			// Each poll advances the main looper one second, so the retry delay passes after a few
			// polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return shown(main.get(), MainOfflineFragment.class);
		});
		// The failed attempt must not have sent the driver to sign-in.
		assertFalse(main.get().isFinishing());
	}

	// ---- J6 ----

	@Test
	public void theServerKnowsWhetherTheAppIsInFront() {
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		waitUntil("the foreground ping", () -> backend.driver(101).appActive);
		// Pausing sends the background ping, which clears appActive on the server.
		main.pause();
		waitUntil("the background ping", () -> !backend.driver(101).appActive);
		// by now the version check after the foreground ping is done: the seeded versions ask
		// nothing of this build (the passenger app's minimum is not its own)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(main.get().isFinishing());
		main.resume();
		waitUntil("the foreground ping", () -> backend.driver(101).appActive);
	}

	@Test
	public void aMinimumVersionAboveTheAppRestartsItThroughTheLauncher() {
		// A Driver minimum code of 2 puts this build below the minimum, and that triggers the
		// restart.
		backend.withState(s -> s.versions = JsonParser.parseString("[{\"app_type\": \"Driver\", \"minimum_code\": 2}]").getAsJsonArray());
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		waitUntil("the restart", () -> {
			// Each poll advances the looper 100 ms, enough for the ping and then the version check
			// to run.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return main.get().isFinishing();
		});
		Intent restart = shadowOf(main.get()).getNextStartedActivity();
		assertEquals(TermsActivity.class.getName(), restart.getComponent().getClassName());
		// The restart must clear the activities above TermsActivity, so the flag bit has to be
		// set.
		assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void anOnlineDriverNoLongerApprovedIsSentOffline() {
		ActivityController<MainActivity> main = startMain("rt-102-online");
		waitUntil("the order board", () -> shown(main.get(), MainOnlineFragment.class));
		// Gives the online service a location fix, as a running online driver would have.
		service.onLocationChanged(location(22.3080, 114.1720));
		// The status changes only on the server; the app learns of it on its next check.
		backend.setApplicationStatus(102, "Hold", "車輛牌照過期");
		// the driver comes back to the app
		main.pause().resume();
		waitUntil("offline", () -> main.get().getData().me.status == 0);
		// While offline the offline button is disabled and the online button enabled.
		waitUntil("the drawer shows offline", () -> !main.get().findViewById(R.id.offline).isEnabled());
		assertTrue(main.get().findViewById(R.id.online).isEnabled());
		// Going offline must also stop the location service's foreground state.
		assertTrue(shadowOf(service).isForegroundStopped());
		// the server took the status change (me.status follows only its answer); the hold stays
		assertEquals(-5, backend.driver(102).status);
	}

	// ---- J7 ----

	@Test
	public void thePushTokenIsKeptOnTheServer() {
		// offline, Firebase has no token: the upload after sign-in carries none
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		// Exactly one upload follows sign-in, even though Firebase has no token yet.
		waitUntil("the upload after sign-in", () -> backend.driver(101).fcmTokenCalls == 1);
		assertNull(backend.driver(101).fcmToken);

		// a device registered with FCM: the token is where Firebase keeps it, and the OS tells the app
		giveFirebaseToken("fcm-token-2");
		// Calls onTokenRefresh directly, as the OS would when the token changes.
		FCMInstanceIdService ids = Robolectric.buildService(FCMInstanceIdService.class).create().get();
		ids.onTokenRefresh();
		waitUntil("the new token on the server", () -> "fcm-token-2".equals(backend.driver(101).fcmToken));

		// the next sign-in sends the token Firebase holds
		giveFirebaseToken("fcm-token-3");
		// The first activity is torn down fully before the next sign-in, so the token comes from
		// that sign-in and not from the old session.
		main.pause().stop().destroy();
		startMain("rt-101-offline");
		waitUntil("the token after sign-in", () -> "fcm-token-3".equals(backend.driver(101).fcmToken));
	}

	// ---- J8 ----

	@Test
	public void aSignInOnAnotherDeviceLogsThisOneOut() throws Exception {
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		waitUntil("the vehicle list", () -> shown(main.get(), MainOfflineFragment.class));
		waitUntil("the foreground ping", () -> backend.driver(101).appActive);
		// Signs in from the other device only after the foreground ping, so this device's session
		// was in use before it is replaced.
		signInOnAnotherDevice("+85291234567");

		// the next request with the old token is refused
		main.pause().resume();
		// The dialog appears only once a request with the old token has been refused.
		waitUntil("the logout dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(message(dialog).startsWith("您已從另一台設備登錄。"));
		// Confirming the dialog ends the session on this device.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		waitUntil("the sign-in screen", () -> main.get().isFinishing());
		assertEquals(Login2Activity.class.getName(), shadowOf(main.get()).getNextStartedActivity().getComponent().getClassName());
		// The saved refresh token is removed, so the next start has to sign in again.
		assertNull(app.getSharedPreferences("preference", 0).getString("refresh_token", null));
	}

	@Test
	public void theEndOfServicePushTakesTheDriverOffline() {
		ActivityController<MainActivity> main = startMain("rt-102-online");
		waitUntil("the order board", () -> shown(main.get(), MainOnlineFragment.class));
		service.onLocationChanged(location(22.3080, 114.1720));

		// Delivers a push of this type with an empty JSON body while the app is in front.
		push("END_OF_SERVICE", "{}");
		waitUntil("offline on the server", () -> backend.driver(102).status == 0);
		AlertDialog dialog = dialog(null);
		assertEquals("你已登出eTaxi，請於主目錄再按[開工]。", message(dialog));
		waitUntil("offline", () -> main.get().getData().me.status == 0);
		// The negative button opens the support screen rather than closing the dialog.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the support screen", () -> shown(main.get(), SupportFragment.class));
	}

	@Test
	public void theEndOfServicePushInTheBackgroundLogsOutWhenTheAppOpens() {
		ActivityController<MainActivity> main = startMain("rt-102-online");
		waitUntil("the order board", () -> shown(main.get(), MainOnlineFragment.class));
		service.onLocationChanged(location(22.3080, 114.1720));
		main.pause();

		push("END_OF_SERVICE", "{}");
		// In the background, the push starts MainActivity with a data extra of "logout" instead of
		// showing a dialog.
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("logout", open.getStringExtra("data"));
		// The intent is delivered to the existing activity, and the logout runs on resume.
		main.newIntent(open).resume();
		waitUntil("offline on the server", () -> backend.driver(102).status == 0);
		AlertDialog dialog = dialog(null);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitUntil("the support screen", () -> shown(main.get(), SupportFragment.class));
	}

	// ---- helpers ----

	private void assertHome(String refreshToken, Class<?> home, String text) {
		ActivityController<MainActivity> main = startMain(refreshToken);
		waitUntil(home.getSimpleName() + " for " + refreshToken, () -> shown(main.get(), home));
		if (text != null) {
			// The fragment currently in the container is searched for the expected text.
			Fragment f = main.get().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
			assertTrue(text + " on " + home.getSimpleName(), contains(f.getView(), text));
		}
		// Each activity is torn down, so the next status starts from a fresh sign-in.
		main.pause().stop().destroy();
	}

	private static boolean contains(android.view.View v, String text) {
		// Searches depth first and matches part of a TextView's text, so a phrase inside a longer
		// sentence counts.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text))
			return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (contains(((android.view.ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	/**
	 * What FCM registration leaves on a device: the token in firebase-iid's store (its preferences
	 * file, keyed by sender id), for this app version and fresh.
	 */
	private void giveFirebaseToken(String token) {
		// The key puts the default sender id between fixed markers. The value is a JSON record
		// with an appVersion of 1 and the current time, so the token is not stale.
		String key = "|T|" + app.getString(R.string.gcm_defaultSenderId) + "|*";
		String value = String.format("{\"token\":\"%s\",\"appVersion\":\"1\",\"timestamp\":%d}", token, System.currentTimeMillis());
		// commit writes synchronously, so the token is there before the next read.
		app.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString(key, value).commit();
	}

	/** The same driver signs in with the app on another phone: a new refresh token, then a session. */
	private void signInOnAnotherDevice(String phone) throws Exception {
		// A phone-based firebase_token with a different device_id registers the same driver again
		// and returns a new refresh token in data.
		String users = post("/users", "{\"user_type\":\"Driver\",\"firebase_token\":\"phone:" + phone + "\",\"device_id\":\"another-phone\"}");
		String refreshToken = JsonParser.parseString(users).getAsJsonObject().get("data").getAsString();
		// A session opened on the other device replaces this device's session, and a null error
		// means the server accepted it.
		String session = post("/sessions", "{\"user_type\":\"Driver\",\"refresh_token\":\"" + refreshToken + "\",\"device_id\":\"another-phone\"}");
		assertTrue(session, JsonParser.parseString(session).getAsJsonObject().get("error").isJsonNull());
	}

	private String post(String path, String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
		// setDoOutput makes this a POST once the body is written.
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		// Try-with-resources closes the stream, which ends the body before the response is read.
		try (OutputStream out = c.getOutputStream()) {
			out.write(json.getBytes(StandardCharsets.UTF_8));
		}
		// getInputStream throws on an error status, so a refused request fails the test here.
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
