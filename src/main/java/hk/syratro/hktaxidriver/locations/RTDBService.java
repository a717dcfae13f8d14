package hk.syratro.hktaxidriver.locations;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.location.LocationListener;

/**
 * Started service that implements the Play services location listener; it gives out no binding,
 * since onBind returns null.
 */
public class RTDBService extends Service implements LocationListener {

    private Looper RTDBServiceLooper;
    private RTDBHandler rtdbHandler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // The handler thread is started before its Looper is taken, because getLooper blocks until
        // a started thread has prepared its Looper.
        super.onCreate();
        // Start up the thread running the service. Note that we create a
        // separate thread because the service normally runs in the process's
        // main thread, which we don't want to block.
        HandlerThread thread = new HandlerThread("RTDBHandler");
        thread.start();

        // Get the HandlerThread's Looper and use it for our Handler
        rtdbHandler = new RTDBHandler(thread.getLooper());
    }

    /**
     * Location updates are ignored here; nothing is posted to the handler.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    /**
     * Static so that it holds no implicit reference to the service; messages run on the background
     * thread's Looper.
     */
    private static final class RTDBHandler extends Handler {
        public RTDBHandler(Looper RTDBServiceLooper) {
            super(RTDBServiceLooper);
        }

        @Override
        public void handleMessage(Message msg) {

        }
    }
}
