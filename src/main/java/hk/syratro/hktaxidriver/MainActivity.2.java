package hk.syratro.hktaxidriver;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.Ad;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.GiftEvent;
import hk.syratro.hktaxidriver.model.GoogleRoute;
import hk.syratro.hktaxidriver.model.PNGNotification;
import hk.syratro.hktaxidriver.model.Reminder;
import hk.syratro.hktaxidriver.model.TrafficNews;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.view.PNGToolbar;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class hosts the driver map and reacts to broadcast server events such as orders,
 * cancellations, traffic news, ads and account state. It keeps the driver marker and route camera
 * in sync with location updates.
 */
public class MainActivity extends PermissionHelper.PermissionActivity implements OnMapReadyCallback, Handler.Callback {
    protected Handler backgroundHandler;
    private PNGToolbar mToolbar;
    protected FragmentManager mFragmentManager;
    private DataObject data;
    private boolean isRequestedMoveCamera;
    private Polyline mRouteLine;
    private GoogleRoute mRouteToPassenger;
    private GoogleMap mMap;
    private Marker mDriverMarker;
    private SharedPreferences preference;
    public int status;
    private Gson gson;
    public boolean offlinePopUp = true;

    /**
     * Messages are dispatched on the int extra "WHAT", and most cases read their JSON payload from
     * the "DATA" extra. Intents without extras are ignored.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The outer catch handles only JsonParseException. Cases that need wider protection
            // wrap their own body in try/catch.
            try {
                Bundle b = intent.getExtras();
                if (b != null) {
                    switch (b.getInt("WHAT")) {
                        // new order
                        case 3: {
                            Trip mTrip = gson.fromJson(b.getString("DATA"), new TypeToken<Trip>() {}.getType());
                            // An order with appId 0 is dropped when me.specialType is 3. This
                            // return leaves onReceive entirely, so checkTrafficNewsSize is skipped
                            // as well.
                            if (getData() != null && getData().me != null && getData().me.specialType == 3 && mTrip.appId == 0)
                                return;
                            addOrder(mTrip);
                            checkTrafficNewsSize();
                            break;
                        }
                        // order removed
                        case 4: {
                            try {
                                JSONObject jsonObj = new JSONObject(b.getString("DATA"));
                                int mTripId = jsonObj.getInt("id");
                                boolean isBooking = jsonObj.getBoolean("is_booking");
                                removeOrder(mTripId, isBooking);
                                checkTrafficNewsSize();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // order cancelled
                        case 5: {
                            try {
                                JSONObject jsonObj = new JSONObject(b.getString("DATA"));
                                int mTripId = jsonObj.getInt("id");
                                String title = getResources().getString(R.string.order_cancelled);
                                String message = getResources().getString(R.string.cancelled_by_user);
                                // Status 11 and status 12 pick a specific message. A missing or
                                // any other status keeps the cancelled_by_user text.
                                if (jsonObj.has("status")) {
                                    int status = jsonObj.getInt("status");
                                    switch (status) {
                                        case 11:
                                            message = getResources().getString(R.string.cancelled_by_unknown);
                                            break;
                                        case 12:
                                            message = getResources().getString(R.string.cancelled_by_operator);
                                            break;
                                    }
                                }

                                // The going trip id is reset only when it matches the cancelled
                                // trip, so another trip in progress is left untouched.
                                if (getData().me.goingTripid == mTripId)
                                    getData().me.goingTripid = 0;

                                // Each of the four trip screens is checked independently. Any that
                                // is present gets its own non-cancelable dialog, and confirming
                                // returns to the main screen.
                                WebConversationMessageFragment wcmf = (WebConversationMessageFragment) mFragmentManager.findFragmentByTag(WebConversationMessageFragment.class.getSimpleName());
                                if (wcmf != null)
                                    new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            goBackMainScreen();
                                        }
                                    }).setCancelable(false).show();

                                TakenFragment tf = (TakenFragment) mFragmentManager.findFragmentByTag(TakenFragment.class.getSimpleName());
                                if (tf != null)
                                    new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            goBackMainScreen();
                                        }
                                    }).setCancelable(false).show();

                                PickingFragment pf = (PickingFragment) mFragmentManager.findFragmentByTag(PickingFragment.class.getSimpleName());
                                if (pf != null)
                                    new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            goBackMainScreen();
                                        }
                                    }).setCancelable(false).show();

                                GoingFragment gf = (GoingFragment) mFragmentManager.findFragmentByTag(GoingFragment.class.getSimpleName());
                                if (gf != null)
                                    new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            goBackMainScreen();
                                        }
                                    }).setCancelable(false).show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // booking reminder
                        case 6: {
                            try {
                                final Reminder r = gson.fromJson(b.getString("DATA"), new TypeToken<Reminder>() {}.getType());
                                new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle(String.format("%s 預約單提醒", getResources().getString(R.string.app_name))).setMessage(String.format("%s\n\n要進入該行程嗎?", r.message))
                                        .setPositiveButton(getString(R.string.view_now), new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // The trip is fetched only if the driver chooses to
                                                // view it now. "view_later" just closes the dialog.
                                                getDriverTripTask(r.tripId);
                                            }
                                        }).setNegativeButton(getString(R.string.view_later), null)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }

                        // notification message
                        case 8: {
                            try {
                                final PNGNotification n = gson.fromJson(b.getString("DATA"), new TypeToken<PNGNotification>() {}.getType());
                                // Tapping the news dialog opens the notification detail and marks
                                // that message as read.
                                showNewsDialog(R.drawable.msg_notification, String.format("<b>%s</b><br>%s", n.title, n.body) , new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        replaceContainerFragment(new PngNotificationFragment(n));
                                        readMessageTask(n.id);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // single traffic news added
                        case 9: {
                            TrafficNews tn = gson.fromJson(b.getString("DATA"), new TypeToken<TrafficNews>() {}.getType());
                            // A single added item goes to the front, so the newest news is listed
                            // first.
                            getData().mTrafficNewsList.add(0, tn);
                            if (isTrafficNewsTTS()) {
                                // For a single added item, categories 1, 2, 6 and 9 are always
                                // spoken when TTS is enabled.
                                if (tn.categoryId == 1 || tn.categoryId == 2 || tn.categoryId == 6 || tn.categoryId == 9)
                                    ttsTraffic(tn.category + tn.district + tn.content);
                            }
                            showTrafficNews((TextView)mToolbar.findViewById(R.id.traffic_news_marquee));
                            updateTrafficNews();
                            break;
                        }
                        // traffic news removed
                        case 10: {
                            int tnid = gson.fromJson(b.getString("DATA"), new TypeToken<Integer>() {}.getType());
                            // -1 marks "not found". Only the first item with a matching id is
                            // removed, and an unknown id changes nothing.
                            int toDeleteIndex = -1;
                            for (int i = 0; i < getData().mTrafficNewsList.size(); i ++) {
                                if (getData().mTrafficNewsList.get(i).id == tnid) {
                                    toDeleteIndex = i;
                                    break;
                                }
                            }
                            if (toDeleteIndex != -1) {
                                getData().mTrafficNewsList.remove(toDeleteIndex);
                                showTrafficNews((TextView)mToolbar.findViewById(R.id.traffic_news_marquee));
                                updateTrafficNews();
                            }
                            break;
                        }
                        // full traffic news list
                        case 11: {
                            String result = b.getString("DATA");
                            ServerResponse<TrafficNews[]> response = gson.fromJson(result, new TypeToken<ServerResponse<TrafficNews[]>>() {}.getType());
                            if (response.noError()) {
                                TrafficNews[] news = response.data;
                                // The full list replaces the current one only when the response
                                // has no error. Otherwise the existing list stays as it is.
                                getData().mTrafficNewsList.clear();
                                for (TrafficNews tn : news) {
                                    getData().mTrafficNewsList.add(tn);
                                    // Speech for the full list happens only when me.status is 1.
                                    // Categories 1, 2 and 9 are always spoken.
                                    if (isTrafficNewsTTS() && getData().me.status == 1) {
                                        if (tn.categoryId == 1 || tn.categoryId == 2 || tn.categoryId == 9) {
                                            ttsTraffic(tn.category + tn.district + tn.content);
                                        }
                                        // Category 6 is spoken for roughly one item in four,
                                        // chosen at random on each refresh.
                                        if (tn.categoryId == 6 && Math.random() < 0.25) {
                                            ttsTraffic(tn.category + tn.district + tn.content);
                                        }
                                    }
                                }
                                showTrafficNews((TextView)mToolbar.findViewById(R.id.traffic_news_marquee));
                                updateTrafficNews();
                            }

                            break;
                        }
                        // tips updated
                        case 12: {
                            try {
                                JSONObject jsonObj = new JSONObject(b.getString("DATA"));
                                int mTripId = jsonObj.getInt("id");
                                int tips = jsonObj.getInt("tips");
                                boolean isBooking = jsonObj.getBoolean("is_booking");
                                MainOnlineFragment mof = (MainOnlineFragment) mFragmentManager.findFragmentByTag(MainOnlineFragment.class.getSimpleName());
                                // Tip changes reach the screen only while MainOnlineFragment is
                                // attached; otherwise they are dropped.
                                if (mof != null)
                                    mof.updateTips(mTripId, tips, isBooking);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // banner ads
                        case 13: {
                            try {
                                String result = b.getString("DATA");
                                ServerResponse<Ad[]> response = gson.fromJson(result, new TypeToken<ServerResponse<Ad[]>>() {}.getType());
                                if (response.noError()) {
                                    Ad[] list = response.data;
                                    List<Ad> banners = new ArrayList<>();
                                    // The array is copied into a list because addBannerAd takes a
                                    // List.
                                    for (Ad banner : list)
                                        banners.add(banner);

                                    MainOnlineFragment mof = (MainOnlineFragment) mFragmentManager.findFragmentByTag(MainOnlineFragment.class.getSimpleName());
                                    if (mof != null)
                                        mof.addBannerAd(banners);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            break;
                        }
                        // push token refreshed
                        case 2: {
                            uploadFCMTokenTask();
                            break;
                        }
                        // new gift event
                        case 14: {
                            try {
                                final GiftEvent mEvent = gson.fromJson(b.getString("DATA"), new TypeToken<GiftEvent>() {}.getType());
                                new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle(String.format("%s 新優惠活動", getResources().getString(R.string.app_name))).setMessage(String.format("%s\n\n檢視活動詳情?", mEvent.eventName))
                                        .setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                replaceContainerFragment(new GiftDetailFragment(mEvent.id));
                                            }
                                        }).setNegativeButton("沒有", null)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // Cases 19 and 21 both reload the trip named by "id" from the server.
                        case 19: {
                            try {
                                JSONObject jsonObj = new JSONObject(b.getString("DATA"));
                                int mTripId = jsonObj.getInt("id");
                                getDriverTripTask(mTripId);
                            } catch (JSONException ignore) {
                                ignore.printStackTrace();
                            }
                            break;
                        }
                        case 21: {
                            try {
                                JSONObject jsonObj = new JSONObject(b.getString("DATA"));
                                int mTripId = jsonObj.getInt("id");
                                getDriverTripTask(mTripId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // logged in elsewhere
                        case 20: {
                            // offlinePopUp is cleared before the background logout message is
                            // sent. This dialog then stands in for the usual offline prompt.
                            offlinePopUp = false;
                            setLoading(Boolean.TRUE);
                            // sendMessage only enqueues message 1 and returns at once. Loading is
                            // therefore switched on and off again immediately, not held until the
                            // background work finishes.
                            backgroundHandler.sendMessage(Message.obtain(null, 1));
                            setLoading(Boolean.FALSE);
                            new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setTitle("登出").setMessage("你已登出eTaxi，請於主目錄再按[開工]。")
                                    .setIcon(android.R.drawable.ic_dialog_alert)
                                    .setPositiveButton(getResources().getString(R.string.ok), new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .setNegativeButton("致電查詢", new android.content.DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            replaceContainerFragment(new SupportFragment());
                                        }
                                    })
                                    .show();
                            break;
                        }
                        // completed booking received
                        case 22: {
                            try {
                                final CompletedTrip completedTrip = gson.fromJson(b.getString("DATA"), new TypeToken<CompletedTrip>() {}.getType());
                                System.out.println(completedTrip);
                                new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme).setMessage("你已收到訂單。你下一步想要做的事是什麼？")
                                        .setPositiveButton(getResources().getString(R.string.view_now), new android.content.DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // handleTrip runs only on the positive button.
                                                // Dismissing the dialog leaves the completed trip
                                                // unhandled.
                                                handleTrip(completedTrip);
                                            }
                                        }).setNegativeButton(getResources().getString(R.string.view_later), null)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        }
                        // account state changes: fall through to a restart
                        case 15: {
                            // commit() writes synchronously, so the key is gone before the
                            // activity restarts.
                            preference.edit().remove("HOLD").commit();
                        }
                        case 16: {
                            preference.edit().remove("REJECTED").commit();
                        }
                        case 17: {
                            preference.edit().remove("RECOVER").commit();
                        }
                        case 18: {
                            preference.edit().remove("OFFLINE").commit();
                            // The activity finishes and is relaunched with its own intent, so it
                            // starts again from the cleared preference state.
                            finish();
                            startActivity(getIntent());
                            break;
                        }
                        // driver location update
                        case 1: {
                            // The update is ignored until the car and its type id are known,
                            // because the icon depends on the type id.
                            if (getData().car == null || getData().car.taxiTypeId == null)
                                return;

                            double lat = b.getDouble("LAT");
                            double lng = b.getDouble("LONG");
                            float bearing = b.getFloat("BEARING");
                            LatLng latLng = new LatLng(lat, lng);
                            int mDrawableId = R.drawable.red_taxi;
                            if (getData().car.taxiTypeId != null) {
                                // taxiTypeId is held as a string and parsed here. A value of 12
                                // selects green_taxi, 13 selects blue_taxi, and any other value
                                // keeps red_taxi.
                                if (Integer.parseInt(getData().car.taxiTypeId) == 12)
                                    mDrawableId = R.drawable.green_taxi;
                                else if (Integer.parseInt(getData().car.taxiTypeId) == 13)
                                    mDrawableId = R.drawable.blue_taxi;
                            }

                            BitmapDrawable bitmapdraw = (BitmapDrawable) getResources().getDrawable(mDrawableId);
                            // The icon is rescaled to 100x100 px on every location update, whether
                            // or not a marker already exists.
                            Bitmap b1 = Bitmap.createScaledBitmap(bitmapdraw.getBitmap(), 100, 100, false);
                            if (mMap != null) {
                                // The marker is created on the first update only. Later updates
                                // move and rotate the same marker instead of adding new ones.
                                if (mDriverMarker == null)
                                    mDriverMarker = mMap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(b1)).position(latLng).anchor(0.5f, 0.5f).rotation(bearing));
                                else {
                                    mDriverMarker.setPosition(latLng);
                                    mDriverMarker.setRotation(bearing);
                                }
                            }

                            // The camera follows the driver only while isRequestedMoveCamera is
                            // set. The marker itself is updated regardless.
                            if (mMap != null && isRequestedMoveCamera) {
                                mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                                if (mRouteLine != null) {
                                    LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                    List<LatLng> totalPoints = mRouteLine.getPoints();
                                    // The last point of the drawn route line is taken as the
                                    // destination. The camera bounds cover the driver and that
                                    // point.
                                    LatLng destinationLatLng = totalPoints.get(totalPoints.size() - 1);
                                    builder.include(latLng).include(destinationLatLng);
                                    // This animation runs after the moveCamera above, so the
                                    // fitted bounds with 160 px padding replace the plain
                                    // recentering whenever a route line exists.
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 160));
                                    // The info window is shown only when a route to the passenger
                                    // exists; otherwise it is hidden.
                                    if (mRouteToPassenger != null) {
                                        // remaining route distance estimated from the straight-line ratio
                                        double passengerDistance = com.wellenor.utility.Utility.distanceBetween(lat, lng, destinationLatLng.latitude, destinationLatLng.longitude);
                                        // Worked example: with a linearDistance of 2000, a
                                        // routeDistance of 3000 and a passengerDistance of 1000,
                                        // the result is 1000 / 2000 * 3000 = 1500, and 1500 / 1000
                                        // truncates to 1 km. When linearDistance is 100 or less,
                                        // the value is forced to 0, which also avoids dividing by
                                        // a zero or tiny straight-line distance.
                                        int remain = mRouteToPassenger.linearDistance > 100 ? (int) ((passengerDistance / mRouteToPassenger.linearDistance * mRouteToPassenger.routeDistance) / 1000) : 0;
                                        String title = "即將到達";
                                        // The remaining distance is an int, so this branch matches
                                        // only remain == 1. A remain of 0 keeps the "即將到達" title.
                                        if (remain > 0 && remain <= 1)
                                            title = "少於 1 公里內到達";
                                        else if (remain > 1)
                                            title = String.format("還有%d 公里達到", remain);

                                        mDriverMarker.setTitle(title);
                                        mDriverMarker.showInfoWindow();
                                    } else
                                        mDriverMarker.hideInfoWindow();
                                }
                            }
                            break;
                        }
                    }
                }
            } catch (JsonParseException ignore) {
                ignore.printStackTrace();
            }

        }
    };

}
