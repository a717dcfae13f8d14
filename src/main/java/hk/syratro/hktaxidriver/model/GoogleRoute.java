/*
 * Gson-mapped route summary with a duration and the route and straight-line distances as ints,
 * plus the route as a string.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class GoogleRoute {

    @SerializedName("route_duration")
    public int routeDuration;
    @SerializedName("route_distance")
    public int routeDistance;
    @SerializedName("linear_distance")
    public int linearDistance;
    @SerializedName("route_string")
    public String routeString;
}
