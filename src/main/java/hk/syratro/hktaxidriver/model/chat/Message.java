package hk.syratro.hktaxidriver.model.chat;

import com.google.gson.annotations.SerializedName;

/**
 * One message of a trip's chat between the driver and the passenger. Messages are the same
 * message when their ids are equal, so a newer copy with another status replaces the older one
 * in a set or list.
 */
public class Message {
    public static final String SENDER_TYPE_DRIVER = "Driver";

    /**
     * 1 sent, 2 received, 3 read.
     */
    public static final int STATUS_SENT = 1;
    public static final int STATUS_RECEIVED = 2;
    public static final int STATUS_READ = 3;

    @SerializedName("id")
    public int id;

    /**
     * "Driver" for the driver's own messages; anything else comes from the passenger's side.
     */
    @SerializedName("sender_type")
    public String senderType;

    @SerializedName("status_id")
    public int statusId;

    /**
     * May be null or empty when the message is only an image.
     */
    @SerializedName("text")
    public String text;

    /**
     * The URL of the attached image, or null when there is none.
     */
    @SerializedName("image_url")
    public String imageUrl;

    public boolean isFromDriver() {
        // Case is ignored, so "driver" counts too; a null sender counts as the passenger.
        return SENDER_TYPE_DRIVER.equalsIgnoreCase(senderType);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Message)) return false;
        // Text and status are ignored, so two copies of one message with different statuses are
        // equal.
        return id == ((Message) o).id;
    }

    @Override
    public int hashCode() {
        // Must agree with equals; the id alone does, so HashSet and HashMap treat copies as one
        // message.
        return id;
    }
}
