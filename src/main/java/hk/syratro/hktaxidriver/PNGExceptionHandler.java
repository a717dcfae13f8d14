/*
 * On an uncaught exception, asks AlarmManager to start MainActivity again with a "crash" extra
 * about 100 ms later. It then finishes the given activity and ends the process with status 2, so
 * the relaunch happens in a new process.
 */
package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class PNGExceptionHandler implements Thread.UncaughtExceptionHandler {

    private Activity activity;

    public PNGExceptionHandler(Activity a) {
        activity = a;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        Intent intent = new Intent(activity, MainActivity.class);
        intent.putExtra("crash", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_ONE_SHOT lets this pending intent be used only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(MainApplication.getInstance().getBaseContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager mgr = (AlarmManager) MainApplication.getInstance().getBaseContext().getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
        activity.finish();
        System.exit(2);//0-正常 2-錯誤
    }

}
