package hk.syratro.hktaxidriver.model.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import hk.syratro.hktaxidriver.model.Trip;

/**
 * The chat of one trip; its messages are fetched by the trip's id. Parcelable, so it can travel
 * as a fragment argument.
 */
public class Chat implements Parcelable {
    @SerializedName("trip")
    public Trip trip;

    public Chat() {
    }

    /**
     * The trip is not Parcelable itself, so it travels as the same JSON the server sends, or as
     * null.
     */
    protected Chat(Parcel in) {
        String json = in.readString();
        // A null written by writeToParcel reads back as null, so a chat without a trip survives
        // the trip through a parcel.
        trip = json == null ? null : new Gson().fromJson(json, Trip.class);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This one string is the whole parcel; writeToParcel and the Parcel constructor must write
        // and read any new field in the same order.
        dest.writeString(trip == null ? null : new Gson().toJson(trip));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Chat> CREATOR = new Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            return new Chat(in);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
