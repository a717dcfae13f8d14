/*
 * Checks how Vehicle picks its taxi image: the type id alone decides the drawable (11 red, 12
 * green, 13 blue), whatever the model, while a missing, empty, unknown or non-numeric type gives
 * -1.
 */
package hk.syratro.hktaxidriver.model;

import static org.junit.Assert.assertEquals;

import hk.syratro.hktaxidriver.R;

import org.junit.Test;

public class VehicleTest {

	@Test
	public void theImageIsTheTaxiOfTheTypesColourForEveryModel() {
		assertEquals(R.drawable.red_taxi, Vehicle.getImageDrawable("11", "3"));
		assertEquals(R.drawable.green_taxi, Vehicle.getImageDrawable("12", "3"));
		assertEquals(R.drawable.blue_taxi, Vehicle.getImageDrawable("13", "7"));
		assertEquals(R.drawable.blue_taxi, Vehicle.getImageDrawable("13", null));

		// no type, an unknown type or one that is not a number: no image
		assertEquals(-1, Vehicle.getImageDrawable(null, "3"));
		assertEquals(-1, Vehicle.getImageDrawable("", "3"));
		assertEquals(-1, Vehicle.getImageDrawable("14", "3"));
		assertEquals(-1, Vehicle.getImageDrawable("紅的", "3"));

		// A new Vehicle has no type, so it has no image until taxiTypeId is set.
		Vehicle car = new Vehicle();
		assertEquals(-1, car.getImageDrawable());
		car.taxiTypeId = "12";
		car.modelId = "5";
		assertEquals(R.drawable.green_taxi, car.getImageDrawable());
	}
}
