/*
 * Plain city record with two ids, a city name and a state name.
 */
package hk.syratro.hktaxidriver.model;

public class City {

    public int city_id;

    public String city_name;

    public int id;

    public String state_name;
}
