/*
 * Starts the app under Robolectric against a local backend and prints its first screen as text.
 * start() brings the backend up, points both server properties at its URL, and sets up the
 * Firebase init provider and an Android ID, all before the launcher activity is built. It then
 * runs that activity through setup, prints its view tree with print, and stops the backend.
 */
package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import backend.BackendStandIn;
import com.google.firebase.provider.FirebaseInitProvider;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The start: runs the program in its host. The backend stand-in starts on this machine, Robolectric
 * launches the manifest's launcher activity, and what the screen shows is printed.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		BackendStandIn backend = BackendStandIn.start(0);
		backend.log = null;
		System.setProperty("hktaxidriver.server", backend.baseUrl());
		System.setProperty("hktaxidriver.mpay", backend.baseUrl());
		Robolectric.setupContentProvider(FirebaseInitProvider.class,
				"hk.syratro.hktaxidriver.firebaseinitprovider");
		Application app = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1e0c1d2b3f4a6e");

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The class comes from the manifest's launch intent, and asSubclass throws
		// ClassCastException if that class is not an Activity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("backend stand-in: " + backend.baseUrl());
		System.out.println("screen: " + launcher.getSimpleName());
		print(screen.getWindow().getDecorView(), "  ");
		backend.stop();
	}

	/**
	 * Walks the tree depth-first and skips any view that is not visible, together with its
	 * children. A WebView prints its last loaded URL, and a TextView with text prints that text,
	 * tagged [button] when clickable. Children keep the same indent, so the output is flat.
	 */
	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof WebView)
			System.out.println(indent + "[page] " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
		else if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + (view.isClickable() ? "[button] " : "") + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent);
	}
}
