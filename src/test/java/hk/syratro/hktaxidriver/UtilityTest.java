/*
 * Checks that decodeGooglePolyline turns an encoded polyline into LatLng points at five-decimal
 * precision, including negative and multi-chunk deltas.
 */
package hk.syratro.hktaxidriver;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;
import java.util.List;
import org.junit.Test;

public class UtilityTest {

	@Test
	public void theRouteFromTheServerIsDecodedFromGooglesPolylineFormat() {
		// the format's own example: three points, with negative and multi-chunk deltas
		List<LatLng> route = Utility.decodeGooglePolyline("_p~iF~ps|U_ulLnnqC_mqNvxq`@");

		assertEquals(3, route.size());
		assertEquals(38.5, route.get(0).latitude, 1e-9);
		assertEquals(-120.2, route.get(0).longitude, 1e-9);
		assertEquals(40.7, route.get(1).latitude, 1e-9);
		assertEquals(-120.95, route.get(1).longitude, 1e-9);
		assertEquals(43.252, route.get(2).latitude, 1e-9);
		assertEquals(-126.453, route.get(2).longitude, 1e-9);
		// Empty input gives an empty list, not null.
		assertEquals(0, Utility.decodeGooglePolyline("").size());
	}
}
