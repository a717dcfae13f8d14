package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertNotNull;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.MainOfflineFragment;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

public class SessionJobsTest extends JobTest {

	@Test
	public void anOfflineDriverSeesTheVehicleList() {
		ActivityController<MainActivity> main = startMain("rt-101-offline");
		waitUntil("the vehicle list", () -> main.get().getSupportFragmentManager().findFragmentByTag("MainOfflineFragment") != null);
		assertNotNull(main.get().getData().me);
	}
}
