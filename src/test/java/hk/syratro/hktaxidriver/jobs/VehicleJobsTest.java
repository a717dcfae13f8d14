/*
 * Drives the vehicle screens under Robolectric against a fake backend: picking a vehicle to go
 * online, registering a new one with the owner's signature, and deleting one. Each test starts the
 * main activity from the offline driver 101 fixture, acts on views by resource id, and checks both
 * what the screens show and the driver and vehicle records the backend holds. Results arrive after
 * clicks, so tests wait on conditions over view state or backend counters, and the row helpers
 * idle the main looper before reading list rows.
 */
package hk.syratro.hktaxidriver.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import backend.State;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.R;
import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.util.Arrays;
import javax.imageio.ImageIO;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** J11 pick a vehicle and go online; J12 register a vehicle; J13 delete one. */
public class VehicleJobsTest extends JobTest {

	/**
	 * ShadowMediaPlayer must be told about a data source before it can be prepared; this provider
	 * answers every clip with a 1000 ms duration and no preparation delay, so the voice clip can
	 * play in any test.
	 */
	@Before
	public void clipsPlay() {
		// the online screen plays the open call order's voice clip
		ShadowMediaPlayer.setMediaInfoProvider(clip -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	@Test
	public void anOfflineDriverPicksAVehicleAndGoesOnline() {
		MainActivity main = startMain("rt-101-offline").get();
		ListView list = vehicleList(main, 1);
		assertEquals("AB1234", rowText(list, 0, R.id.text_view_list_item_vehicle_license));

		// A position is given before going online, and the server stores it as the driver's lat
		// and lng, as the asserts below show.
		service.onLocationChanged(location(22.3193, 114.1694));
		// The row's container is tapped and the looper idled before the row's use button is
		// tapped; row() looks the view up again after idling.
		row(list, 0).findViewById(R.id.ll_list_item_vehicle_container).performClick();
		idle();
		row(list, 0).findViewById(R.id.btn_list_item_use).performClick();

		ListView orders = screen(main, "MainOnlineFragment").getView().findViewById(R.id.listview_all_orders);
		waitUntil("the open orders on screen", () -> orders.getChildCount() > 0);
		State.Driver d = backend.driver(101);
		assertEquals(1, d.status);
		assertEquals("301", d.currentVehicleId);
		assertEquals(22.3193, d.lat, 1e-9);
		assertEquals(114.1694, d.lng, 1e-9);
		Notification online = shadowOf(service).getLastForegroundNotification();
		assertEquals("線上", String.valueOf(online.extras.getCharSequence(Notification.EXTRA_TEXT)));

		// while online each new position goes to the server
		service.onLocationChanged(location(22.3027, 114.1772));
		// The counter must reach exactly 1 with this fix, so the position sent while going online
		// is not counted as an upload.
		waitUntil("the position upload", () -> backend.driver(101).positionUploads == 1);
		assertEquals(22.3027, backend.driver(101).lat, 1e-9);
		assertEquals(114.1772, backend.driver(101).lng, 1e-9);

		// the drawer shows the vehicle in use, and leads to the vehicle list
		View car = main.findViewById(R.id.fragment_user_info_fl_vehicle);
		waitUntil("the drawer's vehicle", () -> car.getVisibility() == View.VISIBLE);
		assertEquals("AB1234", text(car, R.id.fragment_user_info_text_view_license));
		car.performClick();
		screen(main, "VehiclesFragment");
	}

	@Test
	public void withoutAPositionTheDriverStaysOffline() {
		MainActivity main = startMain("rt-101-offline").get();
		ListView list = vehicleList(main, 1);
		row(list, 0).findViewById(R.id.ll_list_item_vehicle_container).performClick();
		row(list, 0).findViewById(R.id.btn_list_item_use).performClick();

		// Only the start of the toast is compared, so any text the app appends after the hint does
		// not matter.
		waitUntil("the GPS hint", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("你已完成登記。若要現在開工，請於室外並開啟GPS"));
		assertEquals(0, backend.driver(101).status);
		assertTrue(screen(main, "MainOfflineFragment").isVisible());
		assertEquals(null, shadowOf(service).getLastForegroundNotification());
	}

	@Test
	public void aDriverRegistersANewVehicleWithTheOwnersSignature() throws Exception {
		MainActivity main = startMain("rt-101-offline").get();
		vehicleList(main, 1);
		screen(main, "MainOfflineFragment").getView().findViewById(R.id.fragment_vehicles_btn_add_vehicle).performClick();
		Fragment form = screen(main, "RegisterVehicleFragment");
		View v = form.getView();
		// the form starts from the car in use, and looks its plate up
		waitUntil("the plate filled in", () -> "AB1234".equals(text(v, R.id.car_plate_fragment_register_vehicle)));
		assertEquals("K12", text(v, R.id.car_call_sign));

		// a new plate: the lookup finds no car, so no call centre
		((TextView) v.findViewById(R.id.car_plate_fragment_register_vehicle)).setText("GH3456");
		// Advancing the clock past the one-second pause lets the plate change trigger its lookup.
		afterTyping();
		// A plate the backend does not know clears the call sign and puts the no-centre value in
		// the call centre field.
		waitUntil("the lookup", () -> "沒有".equals(text(v, R.id.car_call_centre)) && text(v, R.id.car_call_sign).isEmpty());
		v.findViewById(R.id.taxi_color).performClick();
		pick("綠的");
		v.findViewById(R.id.car_model).performClick();
		pick("日產");
		v.findViewById(R.id.car_call_centre).performClick();
		pick("新界的士台");
		((TextView) v.findViewById(R.id.car_call_sign)).setText("N88");

		// the owner signs on the pad
		v.findViewById(R.id.button_owner).performClick();
		((TextView) v.findViewById(R.id.edit_text_owner_name)).setText("何志明");
		// Tapping the signature status opens the pad; the stroke is drawn, confirmed, and the pad
		// left with go back, after which the status text reads as updated.
		v.findViewById(R.id.signature_status).performClick();
		sign(v.findViewById(R.id.fragment_register_vehicle_ink_view));
		v.findViewById(R.id.fragment_register_vehicle_button_confirm).performClick();
		v.findViewById(R.id.fragment_register_vehicle_button_go_back).performClick();
		assertEquals("更新車主授權簽署", text(v, R.id.signature_status));
		// A position is given before the final confirm so the driver can go online with the new
		// vehicle, unlike in withoutAPositionTheDriverStaysOffline.
		service.onLocationChanged(location(22.3817, 114.1880));
		v.findViewById(R.id.button_confirm_owner).performClick();

		// saved, signed, and the driver is online with it
		screen(main, "MainOnlineFragment");
		// The picks are stored as ids: the green colour as type 12, the chosen model as 3 and the
		// call centre as 2.
		State.Vehicle car = backend.state().vehicleByPlate("GH3456");
		assertNotNull(car);
		assertEquals("12", car.carTypeId);
		assertEquals("3", car.modelId);
		assertEquals("N88", car.callSign);
		assertEquals(2, car.callCentreId);
		assertEquals("何志明", car.ownerName);
		// The stored signature path is a full URL; removing the backend's base URL gives the key
		// of the uploaded bytes, and ImageIO.read returns null unless those bytes decode as an
		// image.
		byte[] signature = backend.state().files.get(car.signaturePath.replace(backend.baseUrl(), ""));
		assertNotNull(ImageIO.read(new ByteArrayInputStream(signature)));
		State.Driver d = backend.driver(101);
		assertEquals(Arrays.asList("301", car.id), d.vehicleIds);
		assertEquals(car.id, d.currentVehicleId);
		assertEquals(1, d.status);
	}

	@Test
	public void anIncompleteVehicleFormSendsNothing() {
		MainActivity main = startMain("rt-101-offline").get();
		vehicleList(main, 1);
		screen(main, "MainOfflineFragment").getView().findViewById(R.id.fragment_vehicles_btn_add_vehicle).performClick();
		View v = screen(main, "RegisterVehicleFragment").getView();
		waitUntil("the plate filled in", () -> "AB1234".equals(text(v, R.id.car_plate_fragment_register_vehicle)));
		afterTyping();
		waitUntil("the lookup", () -> "九龍的士台".equals(text(v, R.id.car_call_centre)));

		((TextView) v.findViewById(R.id.car_plate_fragment_register_vehicle)).setText("");
		v.findViewById(R.id.button_save).performClick();
		toast("請輸入有效車牌");

		((TextView) v.findViewById(R.id.car_plate_fragment_register_vehicle)).setText("GH3456");
		((TextView) v.findViewById(R.id.car_call_sign)).setText("");
		v.findViewById(R.id.button_save).performClick();
		toast("請輸入有效無線呼號");
		assertEquals("必填", String.valueOf(((TextView) v.findViewById(R.id.car_call_sign)).getError()));

		((TextView) v.findViewById(R.id.car_call_sign)).setText("K12");
		v.findViewById(R.id.button_owner).performClick();
		v.findViewById(R.id.button_confirm_owner).performClick();
		assertEquals("請輸入車主名稱", dialogMessage());

		((TextView) v.findViewById(R.id.edit_text_owner_name)).setText("何志明");
		v.findViewById(R.id.button_confirm_owner).performClick();
		assertEquals("還沒有「車主簽名」。", dialogMessage());

		// Any delayed work, such as a lookup after the last typing, runs before the backend is
		// checked for a saved vehicle.
		afterTyping();
		idle();
		assertEquals(null, backend.state().vehicleByPlate("GH3456"));
		assertEquals(Arrays.asList("301"), backend.driver(101).vehicleIds);
	}

	@Test
	public void aDriverDeletesAVehicleAndTheListIsReadAgain() {
		// the driver also drives EF9012, the taxi driver 107 has on day shifts
		backend.withState(s -> s.drivers.get(101).vehicleIds.add("303"));
		MainActivity main = startMain("rt-101-offline").get();
		ListView list = vehicleList(main, 2);
		assertEquals("EF9012", rowText(list, 1, R.id.text_view_list_item_vehicle_license));

		row(list, 1).findViewById(R.id.ll_list_item_vehicle_container).performClick();
		row(list, 1).findViewById(R.id.btn_list_item_delete).performClick();

		waitUntil("the list without EF9012", () -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
		assertEquals("AB1234", rowText(list, 0, R.id.text_view_list_item_vehicle_license));
		assertEquals(Arrays.asList("301"), backend.driver(101).vehicleIds);
		// Only driver 101's link to 303 is removed; driver 107 still has it, so the vehicle stays
		// for other drivers.
		assertEquals(Arrays.asList("303"), backend.driver(107).vehicleIds);
	}

	@Test
	public void theVehicleInUseIsNotDeleted() {
		MainActivity main = startMain("rt-101-offline").get();
		ListView list = vehicleList(main, 1);
		row(list, 0).findViewById(R.id.ll_list_item_vehicle_container).performClick();
		row(list, 0).findViewById(R.id.btn_list_item_delete).performClick();

		assertEquals("不能刪除正在使用的車輛", dialogMessage());
		// Idling lets any request the tap started finish, so an unchanged list at the server means
		// nothing was deleted.
		idle();
		assertEquals(Arrays.asList("301"), backend.driver(101).vehicleIds);
	}

	// ---- helpers ----

	/** Lets the form's one-second pause after typing pass. */
	private static void afterTyping() {
		// idleFor moves the main looper's clock 1000 ms ahead and runs the tasks posted for that
		// span, such as a delayed lookup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/**
	 * Idles so the dialog a tap raised is shown, reads the latest dialog's message, then dismisses
	 * it so it does not stay open for later steps.
	 */
	private static String dialogMessage() {
		idle();
		Dialog d = ShadowDialog.getLatestDialog();
		String text = message(d);
		d.dismiss();
		return text;
	}


	private ListView vehicleList(MainActivity main, int count) {
		ListView list = screen(main, "MainOfflineFragment").getView().findViewById(R.id.list_view_vehicles);
		// Both the adapter count and the laid-out child count must match, since row() reads
		// children, not adapter items.
		waitUntil(count + " vehicles listed", () -> list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	/**
	 * Converts an adapter position to a child index by subtracting the first visible position:
	 * with row 0 at the top, position 1 is child 1. getChildAt gives null for a row outside the
	 * visible range.
	 */
	private static View row(ListView list, int position) {
		idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) row(list, position).findViewById(id)).getText().toString();
	}
}
