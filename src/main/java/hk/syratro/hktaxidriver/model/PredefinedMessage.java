/*
 * Wraps one message string, supplied through the constructor.
 */
package hk.syratro.hktaxidriver.model;

public class PredefinedMessage {
    public String message;

    public PredefinedMessage(String message) {
        this.message = message;
    }
}
