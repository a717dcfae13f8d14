package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

/**
 * The lowest build an app may run; a "Driver" entry above this build's version code makes the
 * app restart itself.
 */
public class Version {
    /**
     * Which app the entry is for; this app reads only "Driver".
     */
    @SerializedName("app_type")
    public String appType;

    /**
     * Compared with the installed versionCode.
     */
    @SerializedName("minimum_code")
    public int minimumCode;
}
