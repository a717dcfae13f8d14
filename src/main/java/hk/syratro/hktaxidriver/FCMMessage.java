/*
 * Gson target for a push message's data map: "what" selects the handler and "data" holds its
 * payload as a JSON string.
 */
package hk.syratro.hktaxidriver;

public class FCMMessage {
    public String what;
    public String data;
}
