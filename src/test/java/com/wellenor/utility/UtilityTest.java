package com.wellenor.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

	/**
	 * distanceBetween is the straight-line distance in degrees times
	 * EARTH_EQUATOR_DEGREE_TO_METER_COEFFICIENT, so 0.001 degree gives about 111.32 m.
	 */
	@Test
	public void distanceBetweenIsPlanarDegreesTimesMetresPerDegree() {
		// 0.001 degree of latitude is 111.3 m on the flat grid the app uses for "distance to order".
		assertEquals(111.32, Utility.distanceBetween(114.0, 22.0, 114.0, 22.001), 0.01);
		// a 3-4-5 triangle in degrees
		assertEquals(5 * Utility.EARTH_EQUATOR_DEGREE_TO_METER_COEFFICIENT,
				Utility.distanceBetween(0, 0, 3, 4), 1e-6);
	}

	@Test
	public void greatCircleDistanceShrinksLongitudeAwayFromTheEquator() {
		// one degree of longitude at 60 degrees north is half of one at the equator
		double atEquator = Utility.greatCircleDistanceBetween(0, 0, 1, 0);
		// cos 60° = 0.5, so the east-west distance halves here.
		double at60 = Utility.greatCircleDistanceBetween(0, 60, 1, 60);
		assertEquals(111195, atEquator, 1);
		assertEquals(0.5, at60 / atEquator, 0.001);
	}
}
