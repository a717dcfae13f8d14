package hk.syratro.hktaxidriver.locations;

import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationResult;

/**
 * Overrides both location callbacks of the Play services base class; location results are
 * currently dropped because onLocationResult has an empty body.
 */
public class LocationCallback extends com.google.android.gms.location.LocationCallback {
    /**
     * Called when there is a new location.
     */
    @Override
    public void onLocationResult(LocationResult locationResult) {

    }

    /**
     * Called when there is a change of {@link LocationAvailability}.
     */
    @Override
    public void onLocationAvailability(LocationAvailability locationAvailability) {
        // Defers availability changes to the base class, which does nothing with them.
        super.onLocationAvailability(locationAvailability);
    }
}
