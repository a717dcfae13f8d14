/*
 * Computes distances in meters between two longitude/latitude points, either by the haversine
 * great-circle formula or by a flat approximation scaled by meters per equatorial degree.
 * distanceBetween uses the flat one, and main prints both for two point pairs.
 */
package com.wellenor.utility;

public class Utility {
	public static double EARTH_EQUATOR_DEGREE_TO_METER_COEFFICIENT = 111319.55;
	
	public static double distanceBetween(double lng1, double lat1, double lng2, double lat2) {
		return euclideanDistanceInMetersBetween(lng1, lat1, lng2, lat2);
	}
	
	// haversine formula
	public static double greatCircleDistanceBetween(double lng1, double lat1, double lng2, double lat2) {
		 double R = 6371000; // m
		 double phi1 = Math.toRadians(lat1);
		 double phi2 = Math.toRadians(lat2);
		 // Both gaps are halved here, so a becomes the sum of squared sines of the half-angle
		 // differences that haversine needs.
		 double deltaLambda = Math.toRadians(lng2-lng1)/2.0;
		 double deltaPhi = (phi2-phi1)/2.0;
		 double a = Math.sin(deltaPhi) * Math.sin(deltaPhi)+
		    Math.cos(phi1) * Math.cos(phi2) *
		    Math.sin(deltaLambda) * Math.sin(deltaLambda);
		 double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		 double d = R * c;
		 return d;
	}
	
	public static double euclideanDistanceInMetersBetween(double lng1, double lat1, double lng2, double lat2) {
		return euclideanDistanceBetween(lng1, lat1, lng2, lat2) * EARTH_EQUATOR_DEGREE_TO_METER_COEFFICIENT;
	}
	
	/**
	 * Degrees of longitude and latitude count equally, so main's first pair gives about 0.00126
	 * degrees, roughly 140 m, where haversine gives about 135 m at latitude 22.
	 */
	public static double euclideanDistanceBetween(double lng1, double lat1, double lng2, double lat2) {
		return Math.sqrt(
				Math.pow(lng1 - lng2, 2) +
				Math.pow(lat1 - lat2, 2));
	}

	public static void main(String[] args) {
		
		System.out.println(greatCircleDistanceBetween(114.209174, 22.321972, 114.20834, 22.321029));
		System.out.println(euclideanDistanceInMetersBetween(114.209174, 22.321972, 114.20834, 22.321029));

		System.out.println(greatCircleDistanceBetween(114.2089037, 22.3220462, 114.1580749, 22.3364569));
		System.out.println(euclideanDistanceInMetersBetween(114.2089037, 22.3220462, 114.1580749, 22.3364569));
	}

}
