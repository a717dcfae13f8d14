/*
 * Groups a conversation, the completed trip it belongs to and a URL, mapped by Gson from the keys
 * conversation, trip and conversation_url.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

/**
 * The conversation with a trip
 *
 */
public class TripConversation {
    @SerializedName("conversation")
    public Conversation conversation;

    @SerializedName("trip")
    public CompletedTrip trip;

    @SerializedName("conversation_url")
    public String conversationUrl;
}
