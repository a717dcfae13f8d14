/*
 * Parcelable ad holding a show time and a url, read from the JSON keys show_time and url and
 * passed between Android components as a Parcel.
 */
package hk.syratro.hktaxidriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public final class Advertisement implements Parcelable {
    @SerializedName("show_time")
    public final int showTime;

    @SerializedName("url")
    public final String url;

    /**
     * Reads the fields in the exact order writeToParcel writes them, int first and then string;
     * changing either order alone corrupts the restored object.
     */
    protected Advertisement(Parcel parcel) {
        showTime = parcel.readInt();
        url = parcel.readString();
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(showTime);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public Advertisement createFromParcel(Parcel in) {
            return new Advertisement(in);
        }
        
        @Override
        public Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };
}
