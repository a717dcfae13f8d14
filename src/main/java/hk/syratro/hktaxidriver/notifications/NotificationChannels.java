/*
 * Registers two notification channels, one for messages and one for trips, on Android 8.0 (API 26)
 * and later, and does nothing on older releases. create checks supported before calling onCreate,
 * and onCreate is the only method here that uses the channel classes, so that check must stay in
 * front of it.
 */
package hk.syratro.hktaxidriver.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import hk.syratro.hktaxidriver.R;

import java.util.Arrays;

public class NotificationChannels {
    public static final String TRIPS = "trip_notifier";
    public static final String MESSAGES = "messages";

    private static final String TAG = "NotificationChannels";

    /**
     * The class-level lock serializes concurrent calls. Below API 26 the method returns before it
     * touches the notification service.
     */
    public static synchronized void create(@NonNull Context context) {
        if (!NotificationChannels.supported()) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        onCreate(context, notificationManager);
    }

    /**
     * Both channels get high importance, vibration and the same light colour read from resources.
     * They differ only in id, name and badge, and only trips shows a badge. Passing both in one
     * list registers them in a single call.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void onCreate(@NonNull Context context, @NonNull NotificationManager notificationManager) {
        final NotificationChannel messages = new NotificationChannel(
                MESSAGES, "Message", NotificationManager.IMPORTANCE_HIGH);
        final NotificationChannel trips = new NotificationChannel(
                TRIPS, "Trip", NotificationManager.IMPORTANCE_HIGH);

        messages.enableVibration(true);
        messages.setLightColor(context.getColor(R.color.et_gradient_dark_red));
        messages.setShowBadge(false);

        trips.enableVibration(true);
        trips.setLightColor(context.getColor(R.color.et_gradient_dark_red));
        trips.setShowBadge(true);

        notificationManager.createNotificationChannels(Arrays.asList(messages, trips));
    }

    public static boolean supported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
