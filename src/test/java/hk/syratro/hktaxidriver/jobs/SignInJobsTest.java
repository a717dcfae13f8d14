/*
 * Drives Login2Activity under Robolectric through phone sign-in: the Firebase code path (typed, or
 * read from the SMS on the device), the captcha-then-SMS path reached after the resend countdown,
 * refused input, and the advertisement before MainActivity. Each test builds a fresh activity,
 * acts only through its views, waits for fragments to appear, and then checks two things: the
 * refresh token in the app's shared preferences, and the driver records in the backend. A sign-in
 * counts only when the stored token is one the backend holds for that phone's driver. The private
 * helpers at the end play the driver: typing at the cursor, reading the captcha from the page its
 * WebView loaded, and finding fragments by tag or class.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.firebase.auth.PhoneAuthProvider;
import hk.syratro.hktaxidriver.AdvertisementFragment;
import hk.syratro.hktaxidriver.CaptchaFragment;
import hk.syratro.hktaxidriver.ConfirmCodeFragment;
import hk.syratro.hktaxidriver.Constant;
import hk.syratro.hktaxidriver.EnterPhoneNumberFragment;
import hk.syratro.hktaxidriver.Login2Activity;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J2-J4: signing in by phone (Firebase or captcha and SMS) and the advertisement before the main screen. */
public class SignInJobsTest extends JobTest {

	/** A fresh install: nobody signed in to Firebase (its instances outlive a test in this JVM). */
	@Test
	public void aDriverSignsInWithTheCodeSentToHisPhone() {
		// setup() takes the activity through create, start and resume, so the phone-entry screen
		// is laid out before any click.
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// a Macao number: the dial code comes from the country picker
		login.findViewById(R.id.country_code).performClick();
		// The picker opens as a fragment after the click, so its list is polled for rather than
		// looked up once.
		ListView countries = waitForView(login, R.id.listview_countries);
		// The row is built straight from the adapter at Macao's index in Constant.COUNTRIES, which
		// relies on the adapter listing countries in that order.
		int macao = indexOfCountry("Macao");
		android.view.View row = countries.getAdapter().getView(macao, null, countries);
		assertEquals("+853", ((TextView) row.findViewById(R.id.country_list_item_tv_code)).getText().toString());
		// Passing the index as both position and id fires the list's item-click listener the way a
		// tap on that row would.
		countries.performItemClick(row, macao, macao);
		waitUntil("the picker closes", () -> fragment(login, "CountryPickerFragment") == null);
		assertEquals("+853", ((TextView) login.findViewById(R.id.country_code)).getText().toString());
		((EditText) login.findViewById(R.id.number)).setText("66123456");
		login.findViewById(R.id.registerButton).performClick();

		waitUntil("the code screen", () -> shown(login, ConfirmCodeFragment.class));
		// The code screen shows dial code and number joined with no separator: "+853" and
		// "66123456" give "+85366123456".
		assertEquals("+85366123456", ((TextView) login.findViewById(R.id.tv_phone_number)).getText().toString());
		// The whole code is typed into the first digit box, one character at a time at the cursor.
		type(login.findViewById(R.id.et_number_1), PhoneAuthProvider.lastCodeFor("+85366123456"));
		login.findViewById(R.id.tv_confirm).performClick();

		// signed in: the server's refresh token is kept, and next() goes on to the advertisement
		waitUntil("the advertisement after sign-in", () -> shown(login, AdvertisementFragment.class));
		String stored = prefs().getString("refresh_token", null);
		backend.withState(s -> {
			assertEquals(-6, s.driverByPhone("+85366123456").status);
			// contains, not equals: a driver can hold several refresh tokens, and only the one the
			// app stored has to be among them.
			assertTrue(s.driverByPhone("+85366123456").refreshTokens.contains(stored));
		});
	}

	@Test
	public void aCodeThePhoneReadsFromTheSmsSignsInWithoutTyping() {
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		((EditText) login.findViewById(R.id.number)).setText("91234588");
		// No country is picked here, so the number is sent under +852, which is why the checks
		// below look up "+85291234588".
		login.findViewById(R.id.registerButton).performClick();
		waitUntil("the code screen", () -> shown(login, ConfirmCodeFragment.class));
		// the SMS arrives and the phone reads the code from it: the driver types nothing
		PhoneAuthProvider.readSmsOnDevice("+85291234588");
		// No confirm tap comes before this: reaching the advertisement shows the app finished
		// sign-in from the code it read alone.
		waitUntil("the advertisement after sign-in", () -> shown(login, AdvertisementFragment.class));
		backend.withState(s -> assertTrue(s.driverByPhone("+85291234588").refreshTokens.contains(prefs().getString("refresh_token", null))));
	}

	@Test
	public void aWrongCodeOrABadNumberSignsNobodyIn() {
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// seven digits are no Hong Kong number
		((EditText) login.findViewById(R.id.number)).setText("9123456");
		// A seven-digit number is refused before any code is sent: the toast appears and the
		// number screen stays.
		login.findViewById(R.id.registerButton).performClick();
		waitUntil("the error", () -> "電話號碼不正確".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(login, ConfirmCodeFragment.class));
		assertTrue(shown(login, EnterPhoneNumberFragment.class));

		((EditText) login.findViewById(R.id.number)).setText("91234599");
		login.findViewById(R.id.registerButton).performClick();
		waitUntil("the code screen", () -> shown(login, ConfirmCodeFragment.class));
		// wrong() changes every digit, so the typed code differs from the sent one in every
		// position.
		type(login.findViewById(R.id.et_number_1), wrong(PhoneAuthProvider.lastCodeFor("+85291234599")));
		login.findViewById(R.id.tv_confirm).performClick();
		waitUntil("the error", () -> "短訊驗證碼錯誤".equals(ShadowToast.getTextOfLatestToast()));

		// No token is stored and the backend has no driver for the number, so a refused code
		// created nothing.
		assertNull(prefs().getString("refresh_token", null));
		assertNull(backend.state().driverByPhone("+85291234599"));
		assertTrue(shown(login, ConfirmCodeFragment.class));
	}

	@Test
	public void aDriverSignsInThroughTheCaptchaAndAnSmsCode() {
		// The controller is kept so the activity can be paused, stopped and destroyed once the
		// test is done.
		ActivityController<Login2Activity> controller = Robolectric.buildActivity(Login2Activity.class).setup();
		Login2Activity login = controller.get();
		CaptchaFragment captcha = toCaptcha(login, "91234567");

		type(login.findViewById(R.id.et_code), readCaptcha(captcha));
		login.findViewById(R.id.tv_verify).performClick();
		// Both conditions are checked because shown() looks at every added fragment with a view,
		// not only the top one.
		waitUntil("the SMS code screen", () -> shown(login, ConfirmCodeFragment.class) && !shown(login, CaptchaFragment.class));
		// On this path the SMS code is read from the backend rather than from PhoneAuthProvider.
		type(login.findViewById(R.id.et_number_1), backend.lastSmsCode("+85291234567"));
		login.findViewById(R.id.tv_confirm).performClick();

		// the seeded driver of that phone is signed in
		waitUntil("the advertisement after sign-in", () -> shown(login, AdvertisementFragment.class));
		// Driver 101 is the backend's seeded driver for +85291234567; the token the app stored
		// must now be in its list.
		assertTrue(backend.driver(101).refreshTokens.contains(prefs().getString("refresh_token", null)));
		controller.pause().stop().destroy();
	}

	@Test
	public void aWrongCaptchaOrSmsCodeIsRefused() {
		ActivityController<Login2Activity> controller = Robolectric.buildActivity(Login2Activity.class).setup();
		Login2Activity login = controller.get();
		CaptchaFragment captcha = toCaptcha(login, "91234567");
		// The captcha is read first so that a surely different answer can be typed.
		String shown = readCaptcha(captcha);

		// "AAAAA" unless the captcha starts with "A", then "BBBBB": in either case the first
		// character is wrong.
		type(login.findViewById(R.id.et_code), shown.startsWith("A") ? "BBBBB" : "AAAAA");
		login.findViewById(R.id.tv_verify).performClick();
		waitUntil("the error", () -> "圖形驗證碼錯誤。".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shown(login, CaptchaFragment.class));
		// After a wrong captcha the backend has no SMS code for the phone.
		assertNull(backend.lastSmsCode("+85291234567"));

		// the driver corrects what he typed
		EditText field = login.findViewById(R.id.et_code);
		// Five deletions of the character before the cursor remove the five letters typed above,
		// since type() leaves the cursor after them.
		for (int i = 0; i < 5; i++)
			field.getText().delete(field.getSelectionStart() - 1, field.getSelectionStart());
		type(field, shown);
		login.findViewById(R.id.tv_verify).performClick();
		waitUntil("the SMS code screen", () -> !shown(login, CaptchaFragment.class) && shown(login, ConfirmCodeFragment.class));
		String sms = backend.lastSmsCode("+85291234567");
		type(login.findViewById(R.id.et_number_1), wrong(sms));
		login.findViewById(R.id.tv_confirm).performClick();
		// On this path the SMS error text ends in "。", unlike the one on the Firebase path.
		waitUntil("the error", () -> "短訊驗證碼錯誤。".equals(ShadowToast.getTextOfLatestToast()));

		assertNull(prefs().getString("refresh_token", null));
		// Driver 101 still holds only its seeded token, so neither refusal issued a new one.
		assertTrue(backend.driver(101).refreshTokens.equals(java.util.Collections.singletonList("rt-101-offline")));
		controller.pause().stop().destroy();
	}

	@Test
	public void theAdvertisementCountsDownBeforeTheMainScreenOncePerDay() {
		// With a refresh token already stored, the activity skips the phone screens and goes to
		// the advertisement.
		prefs().edit().putString("refresh_token", "rt-101-offline").commit();
		Login2Activity login = Robolectric.buildActivity(Login2Activity.class).setup().get();
		waitUntil("the advertisement", () -> shown(login, AdvertisementFragment.class));
		WebView page = login.findViewById(R.id.web_view_advertisement);
		// The WebView loads the backend's page for advertisement 703.
		assertEquals(backend.baseUrl() + "/advertisements/page/703", shadowOf(page).getLastLoadedUrl());
		android.widget.Button close = login.findViewById(R.id.button_close);
		assertFalse(close.isEnabled());
		// no way back past it while it counts down
		login.onBackPressed();
		assertTrue(shown(login, AdvertisementFragment.class));
		assertFalse(login.isFinishing());
		// The close button counts the seconds down on its label; at "3" it is still disabled.
		waitUntil("the countdown", () -> "3".equals(close.getText().toString()));
		assertFalse(close.isEnabled());
		// Once enabled, its label changes to "X".
		waitUntil("the close button", () -> close.isEnabled());
		assertEquals("X", close.getText().toString());
		close.performClick();
		assertMainStarted(login);

		// the same day it is not shown again: straight on
		Login2Activity again = Robolectric.buildActivity(Login2Activity.class).setup().get();
		// A second activity on the same preferences finishes at once, without showing the
		// advertisement.
		waitUntil("the main screen", () -> again.isFinishing());
		assertFalse(shown(again, AdvertisementFragment.class));
		assertMainStarted(again);
	}

	// ---- the driver's hands and eyes ----

	/** Enters a number, waits out the 20 s before a resend, and taps it: the captcha screen. */
	private CaptchaFragment toCaptcha(Login2Activity login, String number) {
		((EditText) login.findViewById(R.id.number)).setText(number);
		// The code screen must come first: its resend link is the only way to the captcha.
		login.findViewById(R.id.registerButton).performClick();
		waitUntil("the code screen", () -> shown(login, ConfirmCodeFragment.class));
		TextView resend = login.findViewById(R.id.tv_resend_timer);
		// the countdown runs in real time; waitUntil gives up after 20 s, so wait in two halves
		waitUntil("the countdown halfway", () -> resend.getText().toString().matches("\\D*([0-9]|10)\\D*"));
		// After the count ends the timer text turns into the resend link.
		waitUntil("the resend link", () -> "重發驗證碼".equals(resend.getText().toString()));
		resend.performClick();
		waitUntil("the captcha screen", () -> shown(login, CaptchaFragment.class));
		return (CaptchaFragment) visible(login, CaptchaFragment.class);
	}

	/** Reads the captcha as the driver would from the picture: the page the WebView was told to load. */
	private String readCaptcha(CaptchaFragment captcha) {
		WebView view = captcha.getView().findViewById(R.id.web_view_captcha);
		String url = shadowOf(view).getLastLoadedUrl();
		// The URL must ask for a Driver captcha for a +852 number; "%2B" is the URL-encoded "+".
		assertTrue(url, url.startsWith(backend.baseUrl() + "/captchas/get_captcha?service_type=Driver&phone=%2B852"));
		// The page is fetched from the backend and the five upper-case letters or digits inside
		// the element with id="captcha" are taken.
		try (InputStream in = new URL(url).openStream()) {
			Matcher m = Pattern.compile("id=\"captcha\"[^>]*>([A-Z0-9]{5})<").matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			assertTrue(m.find());
			return m.group(1);
		} catch (java.io.IOException e) {
			// An IOException is rethrown as an AssertionError so the test fails without declaring
			// it.
			throw new AssertionError(e);
		}
	}

	/** Types one character after another at the cursor, as the keyboard does. */
	private void type(EditText field, String text) {
		// A null code fails here with an assertion rather than a NullPointerException in the loop.
		assertNotNull(text);
		// Each insert goes at the selection start, and the cursor then moves past it, so the
		// characters end up in order.
		for (char c : text.toCharArray())
			field.getText().insert(field.getSelectionStart(), String.valueOf(c));
	}

	/**
	 * Adds one to each digit, wrapping 9 to 0: "123409" becomes "234510". The input must be all
	 * digits.
	 */
	private static String wrong(String code) {
		StringBuilder sb = new StringBuilder();
		for (char c : code.toCharArray())
			sb.append((char) ('0' + (c - '0' + 1) % 10));
		return sb.toString();
	}

	/**
	 * Exact name match, first hit; an unknown name fails the test with that name as the message.
	 */
	private static int indexOfCountry(String name) {
		for (int i = 0; i < Constant.COUNTRIES.size(); i++)
			if (Constant.COUNTRIES.get(i).name.equals(name))
				return i;
		throw new AssertionError(name);
	}

	private <T extends android.view.View> T waitForView(Login2Activity login, int id) {
		// The view is looked up again after the wait because the lambda keeps no result.
		waitUntil("view " + id, () -> login.findViewById(id) != null);
		return login.findViewById(id);
	}

	private static Fragment fragment(Login2Activity login, String tag) {
		// Returns null once the fragment with that tag is removed, which is how the picker's
		// closing is detected.
		return login.getSupportFragmentManager().findFragmentByTag(tag);
	}

	/** The top fragment in the sign-in container, if it is of the class. */
	private static Fragment visible(Login2Activity login, Class<?> type) {
		// Only the top fragment of the sign-in container counts; anything else gives null.
		Fragment top = login.getSupportFragmentManager().findFragmentById(R.id.login2_container);
		return type.isInstance(top) ? top : null;
	}

	private static boolean shown(Login2Activity login, Class<?> type) {
		// Unlike visible(), any fragment in the manager counts if it is added and has its view.
		for (Fragment f : login.getSupportFragmentManager().getFragments())
			if (type.isInstance(f) && f.isAdded() && f.getView() != null)
				return true;
		return false;
	}

	private void assertMainStarted(Login2Activity login) {
		// The activity finishes first; then the intent it started must target MainActivity.
		waitUntil("MainActivity", () -> login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	private android.content.SharedPreferences prefs() {
		// Mode 0 is MODE_PRIVATE; this is the "preference" file the app reads refresh_token from.
		return app.getSharedPreferences("preference", 0);
	}
}
