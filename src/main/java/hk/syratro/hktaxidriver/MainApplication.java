package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * The application. It starts the voice queue that VoiceManager.getInstance() hands out, and keeps
 * track of whether MainActivity is on screen, which FCMService asks before it shows a push inside
 * the app or as a notification.
 */
public class MainApplication extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Set in onCreate, so getInstance() returns null before the Application is created.
     */
    private static MainApplication instance;

    private boolean mainActivityVisible;

    public static MainApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerActivityLifecycleCallbacks(this);
        VoiceManager.init(this);
    }

    public boolean isMainActivityVisible() {
        return mainActivityVisible;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only MainActivity changes the flag. Other activities resuming or pausing leave it as it
        // was.
        if (activity instanceof MainActivity)
            mainActivityVisible = true;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on pause, not on stop, so MainActivity partly covered by another activity counts
        // as not visible.
        if (activity instanceof MainActivity)
            mainActivityVisible = false;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
