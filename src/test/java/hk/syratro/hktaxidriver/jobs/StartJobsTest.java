/*
 * Checks the terms screen: it loads the usage-and-privacy page from the backend, and accepting
 * starts Login2Activity and finishes the terms activity.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import hk.syratro.hktaxidriver.Login2Activity;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.TermsActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class StartJobsTest extends JobTest {

	@Test
	public void acceptingTheTermsLeadsToSignIn() {
		ActivityController<TermsActivity> terms = Robolectric.buildActivity(TermsActivity.class).setup();
		WebView page = terms.get().findViewById(R.id.wv_activity_terms);
		assertEquals(backend.baseUrl() + "/usage_and_privacy.html", shadowOf(page).getLastLoadedUrl());

		terms.get().findViewById(R.id.button_accept_activity_terms).performClick();

		// Robolectric records the intent the click started instead of launching it, and
		// getNextStartedActivity returns that intent.
		Intent next = shadowOf(terms.get()).getNextStartedActivity();
		assertEquals(Login2Activity.class.getName(), next.getComponent().getClassName());
		assertTrue(terms.get().isFinishing());
	}
}
