package hk.syratro.hktaxidriver.model;

/**
 * A country and its dial code, e.g. ("Hong Kong", "+852"); the list lives in Constant.COUNTRIES
 * and never comes from the server.
 */
public class Country {
    public String name;
    /**
     * The dial code with its "+", put in front of the phone number as typed.
     */
    public String code;

    /**
     * Both values are kept as given, with no check; the code must already include its "+".
     */
    public Country(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
