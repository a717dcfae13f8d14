package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.EPayAmount;
import hk.syratro.hktaxidriver.model.GoogleRoute;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.view.PNGToolbar;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity
        implements OnMapReadyCallback, Handler.Callback{

    /**
     * Fragments are looked up by tag throughout this class, so each tag string must match the one
     * used when the fragment was added.
     */
    protected FragmentManager mFragmentManager;
    /**
     * Holds the retained DataObject so session data survives activity recreation; getData() reads
     * through it.
     */
    private RetainFragment mDataFragment;

    private GoogleMap mMap;
    private Marker mFromMarker;
    private Marker mToMarker;
    private Polyline mRouteLine;
    private Marker mDriverMarker;
    private GoogleRoute mRouteToPassenger;

    protected Handler backgroundHandler;
    private Handler uiHandler;
    private SharedPreferences preference;

    private PickNGoService mPickNGoService;
    private OkHttpClient httpClient;
    private Gson gson;

    private PNGToolbar mToolbar;
    private DataObject data;

    /**
     * Set by fragments before starting an image request; "avatar" routes results to the profile
     * screen, anything else to the document screens.
     */
    public String mUploadFileType = "";
    private Uri mSelectedImage;
    public int status;

    private ServerResponse.ServerResponseErrorCallBack cbServerError;

    /**
     * Runs on the background handler because execute() blocks; the vehicle list is stored on the
     * shared data object before any fragment is refreshed.
     */
    private void getVehiclesWorker(Message msg){
        try {
            // Create Request
            String urlString = String.format("https://etaxi-server.appspot.com/drivers/%d/vehicles", this.getData().me.id);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token",this.getData().me.accessToken);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request httpReq = new Request.Builder().url(urlString).post(body).build();

            // Call WebAPI
            Response res = httpClient.newCall(httpReq).execute();

            // Handle HTTP Response
            String resBody = res.body().string();
            final ServerResponse<Vehicle[]> result = gson.fromJson(resBody, new TypeToken<ServerResponse<Vehicle[]>>() {}.getType());
            if(result.noError(cbServerError)) {
                this.getData().me.vehicles = result.data;
                pngRunOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        MainOfflineFragment offlineFragment = (MainOfflineFragment) mFragmentManager.findFragmentByTag("MainOfflineFragment");
                        VehiclesFragment vehicleFragment = (VehiclesFragment)mFragmentManager.findFragmentByTag("VehiclesFragment");

                        if(offlineFragment != null || vehicleFragment != null){
                            if(offlineFragment != null) {
                                // Each fragment gets its own ArrayList copy, so changes one makes
                                // to its list do not show up in the other.
                                offlineFragment.updateVehicles(new ArrayList<Vehicle>(Arrays.asList(result.data)));
                            }
                            if(vehicleFragment != null) {

                                vehicleFragment.updateVehicles(new ArrayList<Vehicle>(Arrays.asList(result.data)));
                            }
                        }

                        setLoading(false);
                    }
                });
                // On success the loading indicator is cleared inside the UI runnable; on server
                // error or exception it is cleared by the call below instead.
                return;
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        setLoading(false);
    }

    public void deleteVehicleTask(final String id){
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                removeVehicleWorker(id);
            }
        });
    }

    private void removeVehicleWorker(final String id){
        try {
            setLoading(true);
            // Create Request
            String urlString = String.format("https://etaxi-server.appspot.com/drivers/%d/delete_vehicle", this.getData().me.id);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token",this.getData().me.accessToken);
            jsonObject.put("vehicle_id", id);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request httpReq = new Request.Builder().url(urlString).post(body).build();

            // Call WebAPI
            Response res = httpClient.newCall(httpReq).execute();

            // Handle HTTP Response
            String resBody = res.body().string();
            final ServerResponse<Vehicle[]> result = gson.fromJson(resBody, new TypeToken<ServerResponse<Vehicle[]>>() {}.getType());

            // The vehicle currently in use is never deleted; the request is still sent above, but
            // its result is acted on only when the id differs from currentVehicleId.
            if(!this.getData().me.currentVehicleId.equals(id))
            {
                if (result.noError(cbServerError)) {
                    // Reloading the list and clearing the current vehicle fields both happen on
                    // the UI thread, after the server has confirmed the delete.
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getVehiclesTask();
                            if(getData().me.currentVehicleId.equals(id)){
                                getData().me.currentVehicleId = null;
                                getData().me.currentVehicleModelId = null;
                                getData().me.currentCarTypeId = null;
                            }
                        }
                    });

                    UserInfoFragment userInfoFragment = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
                    if(userInfoFragment != null){
                        userInfoFragment.updateVehicle();
                    }
                    return;
                }
                else{
                    AlertDialog alerter = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                            .setMessage("不能在行程中刪除車輛")
                            .setPositiveButton(R.string.confirm, null).create();
                    alerter.show();
                }
                return;
            }
            else{
                AlertDialog alerter = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                        .setMessage(R.string.cannot_remove_vehicle_in_use)
                        .setPositiveButton(getString(R.string.confirm), null).create();
                alerter.show();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            // Runs on every path, including the early returns above, so the loading indicator is
            // always cleared.
            setLoading(false);
        }
    }

    public void seeIfTripCancelledTask(int id){
        Message msg = Message.obtain();
        // Message code 15 is the one the background handler routes to seeIfTripCancelledWorker.
        msg.what = 15;
        msg.obj = id;
        backgroundHandler.sendMessage(msg);
    }

    private void seeIfTripCancelledWorker(Message msg){
        try{
            // Create Request
            String urlString = String.format("https://etaxi-server.appspot.com/trips/%d/status", (int)msg.obj);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token",this.getData().me.accessToken);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request httpReq = new Request.Builder().url(urlString).post(body).build();

            // Call WebAPI
            Response res = httpClient.newCall(httpReq).execute();

            // Handle HTTP Response
            String resBody = res.body().string();
            final ServerResponse<Integer> result = gson.fromJson(resBody, new TypeToken<ServerResponse<Integer>>() {}.getType());

            boolean completionHandled = false;
            if (result.noError(cbServerError)) {
                // Only status 0 (cancelled by user) and 12 (cancelled by operator) end the trip
                // screen; any other value leaves the current screen untouched.
                int reason = result.data;
                if(reason == 0) {
                    completionHandled = true;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.cancelled_by_user), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else if(reason == 12)
                {
                    completionHandled = true;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.this, getResources().getString(R.string.cancelled_by_operator), Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                // goBackMainScreen posts its own work to the UI thread, so calling it from this
                // background worker is fine; it runs after the toast has been queued.
                if(completionHandled)
                {
                    goBackMainScreen();
                }
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void getTodayEPayAmountTask(){
        // Loading is switched on from the caller's thread before the request is queued, and
        // switched off in the worker's finally block.
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getTodayEPayAmountWorker();
            }
        });
    }

    private void getTodayEPayAmountWorker(){
        try{
            // Create Request
            String urlString = "https://etaxi-server.appspot.com/drivers/get_today_epay_amount";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token",mDataFragment.getData().me.accessToken);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request httpReq = new Request.Builder().url(urlString).post(body).build();

            // Call WebAPI
            Response res = httpClient.newCall(httpReq).execute();

            // Handle HTTP Response
            String resBody = res.body().string();
            final ServerResponse<EPayAmount[]> result = gson.fromJson(resBody, new TypeToken<ServerResponse<EPayAmount[]>>() {}.getType());

            if (result.noError(cbServerError)) {
                final EPayAmount[] data = result.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InProgressTripFragment fragment = (InProgressTripFragment) mFragmentManager.findFragmentByTag("InProgressTripFragment");
                        if(fragment != null){
                            fragment.updateEPayAmount(data);
                        }
                    }
                });
            }
            else{
                // On a server error the fragment gets null rather than an empty array, so it can
                // tell failure apart from a day with no amounts.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InProgressTripFragment fragment = (InProgressTripFragment) mFragmentManager.findFragmentByTag("InProgressTripFragment");
                        if(fragment != null){
                            fragment.updateEPayAmount(null);
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void getDailyEPayAmountTask(){
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getDailyEPayAmountWorker();
            }
        });
    }

    private void getDailyEPayAmountWorker(){
        // Unlike getTodayEPayAmountTask, loading is switched on inside the worker, after the task
        // has reached the background thread.
        setLoading(true);
        try{
            // Create Request
            String urlString = "https://etaxi-server.appspot.com/drivers/get_daily_epay_amount";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token",this.getData().me.accessToken);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request httpReq = new Request.Builder().url(urlString).post(body).build();

            // Call WebAPI
            Response res = httpClient.newCall(httpReq).execute();

            // Handle HTTP Response
            String resBody = res.body().string();
            final ServerResponse<EPayAmount[]> result = gson.fromJson(resBody, new TypeToken<ServerResponse<EPayAmount[]>>() {}.getType());

            if (result.noError(cbServerError)) {
                final EPayAmount[] data = result.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EPayByDateFragment fragment = (EPayByDateFragment) mFragmentManager.findFragmentByTag("EPayByDateFragment");
                        if(fragment != null){
                            fragment.updateEPayList(Arrays.asList(data));
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void getEPayTripsOfDateTask(final String date){
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getEPayTripsOfDateWorker(date);
            }
        });
    }

    private void getEPayTripsOfDateWorker(final String date){
        setLoading(true);
        try{
            // Create Request
            String urlString = "https://etaxi-server.appspot.com/drivers/get_epay_trips_of_date";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token",this.getData().me.accessToken);
            jsonObject.put("date", date);

            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            Request httpReq = new Request.Builder().url(urlString).post(body).build();

            // Call WebAPI
            Response res = httpClient.newCall(httpReq).execute();

            // Handle HTTP Response
            String resBody = res.body().string();
            final ServerResponse<CompletedTrip[]> result = gson.fromJson(resBody, new TypeToken<ServerResponse<CompletedTrip[]>>() {}.getType());

            if (result.noError(cbServerError)) {
                final CompletedTrip[] data = result.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EPayTripFragment fragment = (EPayTripFragment) mFragmentManager.findFragmentByTag("EPayTripFragment");
                        if(fragment != null){
                            fragment.updateEPayTripList(Arrays.asList(data));
                        }
                    }
                });
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void drawFromToMarkers(final TakenTrip trip){
        // Clearing is queued on the UI thread before the drawing runnable, so the old markers are
        // removed before the new ones are added.
        clearFromToMarkers();

        if(trip == null){
            return;
        }

        final LatLng fromLL = new LatLng(trip.pickUpLat, trip.pickUpLng);
        final LatLng toLL = new LatLng(trip.dropOffLat, trip.dropOffLng);

        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A latitude or longitude of exactly 0 is treated as an unset point and no marker
                // is drawn for it; each end is checked on its own, so a trip may show only one
                // marker.
                if(isMapReady() && fromLL.longitude != 0 && fromLL.latitude != 0){
                    mFromMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.spoint_g)).position(fromLL));
                }

                if(isMapReady() && toLL.longitude != 0 && toLL.latitude != 0){
                    mToMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.spoint_r)).position(toLL));
                }
            }
        });
    }

    public void clearFromToMarkers(){
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isMapReady() && mFromMarker != null) {
                    mFromMarker.remove();
                    mFromMarker = null;
                }

                if(isMapReady() && mToMarker != null) {
                    mToMarker.remove();
                    mToMarker = null;
                }

            }
        });
    }

    public void drawRoute(final List<LatLng> latLngList, final int color){
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isMapReady()) {
                    // Width 16 is in screen pixels; mRouteLine keeps only the latest polyline
                    // added.
                    mRouteLine = mMap.addPolyline(new PolylineOptions().color(color).width(16));
                    mRouteLine.setPoints(latLngList);
                }
            }
        });
    }

    public void clearRoute(){
        // The cached route is dropped at once on the caller's thread, while the polyline is
        // removed later when the UI runnable runs.
        mRouteToPassenger = null;
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isMapReady() && mRouteLine != null) {
                    mRouteLine.remove();
                    mRouteLine = null;
                }
            }
        });
    }

    public void showCurrentLocation(){
        if(isMapReady() && mDriverMarker != null){
            // Zoom 15 centres on the driver's last marker position; without a map or marker the
            // toast below is shown instead.
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(mDriverMarker.getPosition(), 15));
            mDriverMarker.hideInfoWindow();
            return;
        }

        Toast.makeText(MainActivity.this, "無法取得位置", Toast.LENGTH_SHORT).show();
    }

    public void login(){

        // commit() writes synchronously, so the refresh token is gone before the login screen
        // starts and cannot be reused for an automatic login.
        preference.edit().remove("refresh_token").commit();
        startActivity(new Intent(this, Login2Activity.class));
        finish();
    }

    public void goBackMainScreen(){
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any status other than 1 is handled as offline: the offline screen is shown and
                // the service is told to go offline.
                if(getData().me.status != 1)
                {
                    replaceContainerFragmentFromBottom(new MainOfflineFragment());
                    if(mPickNGoService != null){
                        mPickNGoService.offline();
                    }
                }
                else
                {
                    replaceContainerFragmentFromBottom(new MainOnlineFragment());
                    if(mPickNGoService != null){
                        // The service is only told to change state once it is bound; until then
                        // only the screen changes.
                        mPickNGoService.online(getData().me, 3000);
                    }
                }

                UserInfoFragment userInfoFragment = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
                if(userInfoFragment != null){
                    userInfoFragment.updateStatus();
                }
            }
        });

        // Runs on the calling thread right away, before the fragment swap posted above.
        closeKeyboard();
    }

    private void setupToolbar(){
        mToolbar = (PNGToolbar)findViewById(R.id.toolbar);
        mToolbar.setMainActivity(this);
    }

    ////////// PickNgo Service //////////

    private void startPickNGoService(){
        startService(new Intent(this, PickNGoService.class));
    }

    private void stopPickNGoService(){
        stopService(new Intent(this, PickNGoService.class));
    }

    private void bindPickNGoService(){
        bindService(new Intent(this, PickNGoService.class), mPNGServConn, Context.BIND_AUTO_CREATE);
    }

    private boolean checkIfServiceIsRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so a match is not missed because of a
        // short list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void unbindPickNGoService(){
        // Must be paired with an earlier bindPickNGoService; unbinding a connection that is not
        // bound throws IllegalArgumentException.
        unbindService(mPNGServConn);
    }

    ////////// PNG Controller Interface //////////

    public DataObject getData(){
        // Every worker reads the access token and driver id through here, so mDataFragment must be
        // set before any task is posted.
        return mDataFragment.getData();
    }

    public void openDrawer(){
        UserInfoFragment userInfoFragment = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
        if(userInfoFragment != null){
            userInfoFragment.loadPhoto();
            userInfoFragment.getNoOfUnseenMsg();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
    }

    public void closeDrawer(){
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        LinearLayout lnrLayout = (LinearLayout) findViewById(R.id.fragment_menu);
        drawer.closeDrawer(lnrLayout);
    }

    public void toOnline(){
        UserInfoFragment userInfoFragment = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
        if(userInfoFragment != null){

            userInfoFragment.loadPhoto();
            userInfoFragment.getNoOfUnseenMsg();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        // The status change is only requested when the drawer's user info fragment exists;
        // otherwise the drawer stays open.
        if(userInfoFragment != null){

            closeDrawer();
            changeStatusTask();
        }
    }

    public void setMapPadding(){
        if(mMap != null){
            // mapRect is read from the retained data object, so its values carry across activity
            // recreation.
            Rect padding = mDataFragment.getData().mapRect;
            mMap.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        }
        else{
            // Map not ready yet: retry in 5 seconds
            uiHandler.removeCallbacksAndMessages(100);
            // Retries every 5000 ms until onMapReady has set mMap; the padding is read from the
            // retained data at that time, so later changes to mapRect are picked up.
            uiHandler.postAtTime(new Runnable() {
                @Override
                public void run() {
                    setMapPadding();
                }
            }, 100, SystemClock.uptimeMillis() + 5000);
        }
    }

    ////////// Toolbar //////////

    public void updateToolbar(final int status){
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToolbar.updateUI(status);
            }
        });
    }

    public void updateBookingNumber(){
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToolbar.setBookingNumber();
            }
        });
    }

    public void setToolbarTitle(final String title){
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle(title);
            }
        });
    }

    public void closeKeyboard(){
        View view = getCurrentFocus();

        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onBackPressed() {
        closeKeyboard();
        // The toolbar gets first chance to handle back; the activity's default behaviour runs only
        // when the toolbar returns false.
        if(!mToolbar.handleBackPressed()) {
            super.onBackPressed();
        }
    }

    ////////// REQUEST RESULT //////////

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 returns an image picked for the conversation screen; data is expected to
        // be non-null for RESULT_OK.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            WebConversationMessageFragment newFragment = (WebConversationMessageFragment)mFragmentManager.findFragmentByTag("WebConversationMessageFragment");
            if(newFragment != null)
            {
                newFragment.uploadPhoto(data.getData());
            }
        }

        // Request code 1 returns a picked image; it is kept in mSelectedImage because it is used
        // later inside the permission callback.
        if(requestCode == 1 && resultCode == Activity.RESULT_OK)
        {
            // Permission check
            mSelectedImage = data.getData();
            PermissionHelper.requestPermission(this, 1, new PermissionHelper.PermissionHelperCallBack() {
                @Override
                public void onReply(int fileCode, boolean isPermitted) {
                    if(fileCode == 1){
                        // mUploadFileType decides the target: "avatar" goes to the profile edit
                        // screen, any other value goes to the document screens.
                        if(isPermitted && mUploadFileType.equals("avatar")){
                            UserInfoEditFragment fragment = (UserInfoEditFragment)mFragmentManager.findFragmentByTag("UserInfoEditFragment");
                            if(fragment != null){
                                fragment.addPhoto(mSelectedImage);
                            }
                        }
                        else{
                            UploadDocumentFragment fragment2 = (UploadDocumentFragment)mFragmentManager.findFragmentByTag("UploadDocumentFragment");
                            if(fragment2 != null){
                                fragment2.addPhoto(mSelectedImage);
                            }

                            //To Update Pending Document in User Document
                            UserDocumentFragment fragment3 = (UserDocumentFragment)mFragmentManager.findFragmentByTag("UserDocumentFragment");
                            if(fragment3 != null){
                                fragment3.addPhotoAndUpload(mSelectedImage);
                            }
                        }
                    }
                }
            });
        }
        else if(requestCode == 1001 && resultCode == Activity.RESULT_OK)
        {
            if(mUploadFileType.equals("avatar")){
                UserInfoEditFragment fragment = (UserInfoEditFragment)mFragmentManager.findFragmentByTag("UserInfoEditFragment");
                if(fragment != null){
                    fragment.addPhoto();
                }
            }
            else{
                UploadDocumentFragment fragment2 = (UploadDocumentFragment)mFragmentManager.findFragmentByTag("UploadDocumentFragment");
                if(fragment2 != null){
                    fragment2.addPhoto();
                }

                UserDocumentFragment fragment3 = (UserDocumentFragment)mFragmentManager.findFragmentByTag("UserDocumentFragment");
                if(fragment3 != null){
                    fragment3.actionDecision();
                }
            }
        }
    }



}
