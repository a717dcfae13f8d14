/*
 * Gson-mapped holder for one conversation url, read from key conversation_url.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class Conversation {

    @SerializedName("conversation_url")
    public String conversation_url;

    public Conversation() {

    }
}
