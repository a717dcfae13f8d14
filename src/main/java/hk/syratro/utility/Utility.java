/*
 * Distance helpers for points given in degrees, longitude first: a haversine great-circle distance
 * in meters and a flat Euclidean approximation scaled by meters per equatorial degree.
 * distanceBetween uses the Euclidean version.
 */
package hk.syratro.utility;

public class Utility {
	/**
	 * One equatorial degree in meters, applied to both axes, so east-west spans are stretched by
	 * about 1/cos(latitude), roughly 8% at latitude 22.3.
	 */
	static public double EARTH_EQUATOR_DEGREE_TO_METER_COEFFICIENT = 111319.55;
	static public double distanceBetween(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
		return euclideanDistanceInMetersBetween(startLongitude, startLatitude, endLongitude, endLatitude);
	}
		
	static public double greatCircleDistanceBetween(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
	    // Mean earth radius, so the result is in meters.
	    double R = 6371000; // earth radius (m)
		// Haversine formula
		double a1 = Math.toRadians(startLatitude);
		double a2 = Math.toRadians(endLatitude);
		double b = Math.toRadians(endLongitude - startLongitude);
		// a = sin²(Δlat/2) + cos(lat1)·cos(lat2)·sin²(Δlon/2) is written out in both arguments,
		// and c = 2·atan2(√a, √(1−a)) is the central angle in radians.
		double c = 2 * Math.atan2(Math.sqrt(Math.sin((a2 - a1)/2)*Math.sin((a2 - a1)/2) + Math.cos(a1) * Math.cos(a2)* Math.sin(b/2)*Math.sin(b/2)), 
				Math.sqrt(1 - (Math.sin((a2 - a1)/2)*Math.sin((a2 - a1)/2) + Math.cos(a1) * Math.cos(a2) * Math.sin(b/2) * Math.sin(b/2))));
		return R * c;
	}


	static public double euclideanDistanceInMetersBetween(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
		// For (114.209174, 22.321972) to (114.208340, 22.321029) the degree distance is about
		// 0.0012589, times 111319.55 gives about 140.1 m.
		return euclideanDistanceBetween(startLongitude, startLatitude, endLongitude, endLatitude) * EARTH_EQUATOR_DEGREE_TO_METER_COEFFICIENT;
	}
	
	static public double euclideanDistanceBetween(double startLongitude, double startLatitude, double endLongitude, double endLatitude) {
		// The order of subtraction does not matter because both differences are squared.
		double longitudeDifference = startLongitude - endLongitude;
		double latitudeDifference = startLatitude - endLatitude;
		return Math.sqrt(Math.pow((longitudeDifference), 2) + Math.pow((latitudeDifference), 2));
	}

	/**
	 * Prints the great-circle and Euclidean results for the same two point pairs side by side.
	 */
	public static void main(String[] args) {
		System.out.println(Utility.greatCircleDistanceBetween(114.209174,22.321972,114.208340, 22.321029));
		System.out.println(Utility.euclideanDistanceInMetersBetween(114.209174,22.321972,114.208340, 22.321029));
		System.out.println(Utility.greatCircleDistanceBetween(114.2089037,22.3220462,114.1580749, 22.3364569));
		System.out.println(Utility.euclideanDistanceInMetersBetween(114.2089037,22.3220462,114.1580749, 22.3364569));
	}

}
