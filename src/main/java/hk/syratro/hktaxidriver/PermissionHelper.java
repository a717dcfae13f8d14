/*
 * Requests one runtime permission at a time, chosen by a request code that indexes
 * MANIFEST_PERMISSION. If the permission is already granted, the callback fires at once. Otherwise
 * the callback is stored in the activity's map under that code and the system dialog is shown.
 * PermissionActivity's onRequestPermissionsResult then looks the callback up and reports whether
 * the first result was granted, so callers must pass an activity extending it.
 */
package hk.syratro.hktaxidriver;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class PermissionHelper {
    private static final String TAG = "PermissionHelper";

    /**
     * Each code is also the index of its permission in MANIFEST_PERMISSION, so 3 selects
     * CALL_PHONE and the two lists must stay in the same order.
     */
    public static final int REQUEST_ACCESS_FINE_LOCATION = 0;
    public static final int REQUEST_WRITE_EXTERNAL_STORAGE = 1;
    public static final int REQUEST_READ_PHONE_STATE = 2;
    public static final int REQUEST_CALL_PHONE = 3;
    public static final int REQUEST_CAMERA = 4;

    public static final String[] MANIFEST_PERMISSION = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.CAMERA
    };

    interface PermissionHelperCallBack {
        void onReply(int requestCode, boolean granted);
    }

    public static void requestPermission(PermissionActivity activity, int requestCode, PermissionHelperCallBack callback) {

        if (ContextCompat.checkSelfPermission(activity, MANIFEST_PERMISSION[requestCode]) == PackageManager.PERMISSION_GRANTED) {
            callback.onReply(requestCode, true);
        } else {
            // The callback is stored before the request is sent; a later request with the same
            // code replaces the earlier callback.
            activity.mCallBack.put(requestCode, callback);
            ActivityCompat.requestPermissions(activity, new String[]{MANIFEST_PERMISSION[requestCode]}, requestCode);
        }
    }

    public static class PermissionActivity extends FragmentActivity {

        Map<Integer, PermissionHelperCallBack> mCallBack = new HashMap<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (mCallBack != null && mCallBack.containsKey(requestCode)) {
                // An empty result array, as when the request is interrupted, counts as denied.
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                mCallBack.get(requestCode).onReply(requestCode, granted);
            }
        }
    }

}
