package hk.syratro.hktaxidriver.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

/**
 * Facts about the installed app and the device it runs on.
 */
public class AppHelper {

    /**
     * The app's package name; it is also the action of the app's internal broadcasts and the id of
     * the background service's notification channel.
     */
    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * True when the device runs the given API level or a later one.
     */
    public static boolean apiLevelHigherEqualThan(int apiLevel) {
        // E.g. on an API 26 device, 26 gives true and 28 gives false.
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * The installed build's versionCode, compared with the server's minimum version. 0 if the
     * package manager does not know the app, which cannot happen for the running app itself.
     */
    @SuppressWarnings("deprecation")
    public static int getVersionCode(Context context) {
        try {
            // Flags 0 ask only for the basic package info, which includes versionCode.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Opens the app's page in the store app.
     */
    public static void openAppInMarket(Context context, String packageName) {
        // The market scheme needs a store app to open it; with none installed, startActivity
        // throws ActivityNotFoundException.
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
    }
}
