/*
 * Groups a trip id, message text and file path; it declares no JSON key annotations.
 */
package hk.syratro.hktaxidriver.model;

public class SendMessageDTO {
    public int tripId;
    public String message;
    public String filePath;
}
