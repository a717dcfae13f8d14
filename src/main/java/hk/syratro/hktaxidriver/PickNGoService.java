/*
 * Runs as a bound, sticky Android service that tracks the driver's location through Google Play
 * services, relays each fix to the app by broadcast and, while the driver is online, uploads it to
 * the server on a background thread. Callers drive it through online/offline,
 * setLocationPermissionGranted and setPositionUpdateInterval; each of these ends in
 * setLocationService, which re-registers location updates only when the client is connected,
 * permission is granted and the level is above none. While the driver is online, a foreground
 * notification keeps the service alive. Timers started in onCreate fetch traffic news and ads
 * banners and broadcast the responses. autoTripArrive polls the current fix on its own timer and
 * reports arrival at a pick-up point to MainActivity.
 */
package hk.syratro.hktaxidriver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.gson.Gson;
import com.wellenor.utility.Utility;

import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.util.AppHelper;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PickNGoService extends Service implements LocationListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = PickNGoService.class.getSimpleName();

	/**
	 * Returned from onBind so clients in the same process can call the service's public methods
	 * directly.
	 */
	private final IBinder mBinder = new MyBinder();

	private boolean mIsLocationPermissionGranted;
	/**
	 * True once updates are registered, so stopLocationService removes them only when there is
	 * something to remove.
	 */
	private boolean mIsRequestedLocationService;
	/**
	 * Holds one of the LEVEL_POSITION_UPDATE_* values; NONE stops all location updates.
	 */
	private int mLevel;
	private boolean mIsServiceCreated;
	/**
	 * Period of the arrival-check timer in autoTripArrive.
	 */
	private static final long POSITION_UPLOAD_INTERVAL = 6 * 1000;
	public static final int LEVEL_POSITION_UPDATE_NONE = 0;
	public static final int LEVEL_POSITION_UPDATE_FOREGROUND = 1;
	public static final int LEVEL_POSITION_UPDATE_BACKGROUND = 2;

	private GoogleApiClient mGoogleApiClient;

	private static final int FOREGROUND_PRIORITY = LocationRequest.PRIORITY_HIGH_ACCURACY;
	private static final long FOREGROUND_INTERVAL = 60 * 1000;
	private static final int BACKGROUND_PRIORITY = LocationRequest.PRIORITY_LOW_POWER;
	private static final long BACKGROUND_INTERVAL = 2 * 60 * 1000;
	private LocationRequest mLocationRequest;
	private Location mCurrentLocation;
	private Driver mDriver;
	private Timer mAdsBannerTimer;
	private Timer mRefreshTrafficNewsTimer;
	private Timer mArriveTimer;
	private boolean mOnline;

	private Gson gson;
	private OkHttpClient httpClient;
	private Handler backgroundHandler;

	/**
	 * Starts at construction time, so an arrival detected within 15 s of service creation is
	 * throttled like a repeat.
	 */
	private Date lastAutoTripArriveTime = new Date();
	/**
	 * Trip id and pass count used to call driverArriveTask only on the first qualifying pass for a
	 * trip.
	 */
	private int autoTripArriveId = 0;
	private int autoTripArriveCount = 0;

	private static long MIN_AUTO_TRIP_ARRIVE_TIME = 15000;  // 15s
	/**
	 * With a limit of 1, only count 0 (the first pass after the trip id changes) triggers
	 * driverArriveTask.
	 */
	private static long MAX_TRIP_ARRIVE_COUNT = 1;

	private int uploadCounter;

	public class MyBinder extends Binder {
		PickNGoService getService() {
			return PickNGoService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		super.onCreate();

		mIsServiceCreated = true;
		mIsLocationPermissionGranted = false;
		mIsRequestedLocationService = false;
		mCurrentLocation = null;
		mLevel = LEVEL_POSITION_UPDATE_NONE;
		mOnline = false;
		httpClient = new OkHttpClient();
		gson = new Gson();

		// handler thread for executing background task
		HandlerThread ht = new HandlerThread(getClass().getName());
		// The thread must be started before getLooper returns a usable looper for the handler.
		ht.start();
		backgroundHandler = new Handler(ht.getLooper());

		mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
				.addApi(LocationServices.API)
				.addApi(Places.GEO_DATA_API)
				.addApi(Places.PLACE_DETECTION_API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();
		// Connection is asynchronous; location updates begin in onConnected once
		// setLocationService finds the client connected.
		mGoogleApiClient.connect();

		// traffic news and ads banner refresh timers
		mRefreshTrafficNewsTimer = new Timer();
		mAdsBannerTimer = new Timer();
		mRefreshTrafficNewsTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Round 0 gives up to three attempts (rounds 0, 1, 2) per tick; the blocking call
				// runs on the Timer's own thread.
				updateTrafficNews(0);
			}
		}, 2000, 15 * 60 * 1000);

		mAdsBannerTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// First fetch after 1 s, then every 180 minutes (3 hours).
				fetchAdsBanner();
			}
		}, 1000, 180 * 60 * 1000);
	}

	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy()");
		super.onDestroy();
		mRefreshTrafficNewsTimer.cancel();
		mAdsBannerTimer.cancel();
		// Timers are cancelled before the handler thread quits so no more work is queued.
		stopTripArrive();
		backgroundHandler.removeCallbacksAndMessages(null);
		backgroundHandler.getLooper().quit();
		// offline runs while mIsServiceCreated is still true, so setLocationService can register
		// updates again at the foreground level; the stopLocationService call below removes them
		// before the flag is cleared.
		offline();

		stopLocationService();
		if (mGoogleApiClient.isConnected() || mGoogleApiClient.isConnecting())
			mGoogleApiClient.disconnect();
		mIsServiceCreated = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Asks the system to recreate the service after it is killed; the intent may then be null
		// and is not read here.
		return START_STICKY;
	}

	@Override
	public void onConnected(@Nullable Bundle bundle) {
		Log.d(TAG, "GoogleApiClient onConnected()");

		// Earlier calls to setLocationService were skipped while disconnected, so the current
		// permission, level and online state are applied now.
		setLocationService();
	}

	@Override
	public void onConnectionSuspended(int i) {
		Log.d(TAG, "Play services connection suspended");
	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
		Log.d(TAG, "Play services connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
	}

	@Override
	public void onLocationChanged(final Location location) {
		// Kept even when offline so getLocation and later uploads use the latest fix.
		mCurrentLocation = location;
		Log.d(TAG, String.format("Updated location: %f,%f", mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));

		// send message to main activity
		sendMessage();

		if (mOnline) {
			// Only the upload depends on being online; the broadcast above is sent for every fix.
			uploadPosition();
		}
	}

	/**
	 * Null until a fix or last-known location has been obtained.
	 */
	public Location getLocation() {
		return mCurrentLocation;
	}

	public GoogleApiClient getGoogleApiClient() {
		return mGoogleApiClient;
	}

	public void online(Driver driver, int level) {
		// Calls after onDestroy are ignored.
		if (!mIsServiceCreated) {
			return;
		}

		// The driver is replaced on every call, but foreground state and location setup change
		// only on the offline-to-online transition.
		mDriver = driver;
		if (!mOnline) {
			mOnline = true;

			// foreground service
			setForeground_2(true);

			setLocationService();
		}
	}

	public void offline() {
		mOnline = false;

		setLocationService();
		setForeground_2(false);
	}

	public void setLocationPermissionGranted(boolean value) {
		Log.d(TAG, String.format("setLocationPermissionGranted %b", value));
		mIsLocationPermissionGranted = value;

		setLocationService();
	}

	public void setPositionUpdateInterval(int level) {
		Log.d(TAG, String.format("setPositionUpdateInterval %d", level));
		// An unchanged level skips re-registering updates.
		if (mLevel != level) {
			mLevel = level;

			setLocationService();
		}
	}

	private void setLocationService() {
		// Always removes the old registration first, so a new request replaces it instead of
		// adding a second listener.
		stopLocationService();
		if (mIsServiceCreated && mGoogleApiClient.isConnected() && mIsLocationPermissionGranted && mLevel > LEVEL_POSITION_UPDATE_NONE) {
			if (mCurrentLocation == null) {
				// Seeds the location from the provider's cached fix only when none is held yet; it
				// can still be null.
				mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
				if (mCurrentLocation != null) {
					Log.d(TAG, String.format("Last location: %f,%f", mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()));
				}
			}
			// set location service params
			mLocationRequest = new LocationRequest();
			switch (mLevel) {
				// Foreground level: 60 s interval, 30 s fastest, high accuracy, whether or not the
				// driver is online.
				case LEVEL_POSITION_UPDATE_FOREGROUND: {
					mLocationRequest.setInterval(FOREGROUND_INTERVAL);
					mLocationRequest.setFastestInterval(FOREGROUND_INTERVAL / 2);
					mLocationRequest.setPriority(FOREGROUND_PRIORITY);
					break;
				}
				case LEVEL_POSITION_UPDATE_BACKGROUND: {
					// Background level tracks only while online (120 s interval, 60 s fastest, low
					// power); offline, no request is made.
					if (mOnline) {
						mLocationRequest.setInterval(BACKGROUND_INTERVAL);
						mLocationRequest.setFastestInterval(BACKGROUND_INTERVAL / 2);
						mLocationRequest.setPriority(BACKGROUND_PRIORITY);
					} else {
						mLocationRequest = null;
					}
					break;
				}
			}

			if (mLocationRequest != null) {
				LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
			}

			mIsRequestedLocationService = true;
			Log.d(TAG, String.format("setLocationService():mOnline:%b, mLevel:%d", mOnline, mLevel));
		}
	}

	private void stopLocationService() {
		if (mIsServiceCreated && mGoogleApiClient.isConnected() && mIsRequestedLocationService) {
			LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);

			mIsRequestedLocationService = false;
			Log.d(TAG, "stopLocationService()");
		}
	}

	public void updateTrafficNews(final int round) {
		// Each failed attempt recurses immediately with round + 1, with no delay between attempts.
		if (round >= 3) {  // 重試三次後就 return
			return;
		}

		try {
			String url = Constant.SERVER + "/traffic_news/get_news";
			url = String.format(url);

			Request request = new Request.Builder()
					.url(url)
					.build();

			// Synchronous call; callers must not be on the main thread, which holds for the timer
			// task in onCreate.
			Response respond = httpClient.newCall(request).execute();
			String result = respond.body().string();

			// Broadcasts use the package name as the action and are limited to this app by
			// setPackage; WHAT 11 marks traffic news.
			Intent intent = new Intent(AppHelper.getPackageName(getApplicationContext()));
			intent.putExtra("WHAT", 11);
			intent.putExtra("DATA", result);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
			this.updateTrafficNews(round + 1);
		}
	}

	private void fetchAdsBanner() {
		try {
			// Requests ads of type 3 with random_one set to 0; unlike traffic news, a failure is
			// only logged and waits for the next tick.
			String api = String.format("/ads/get_valid_ads?type=%s&random_one=%d", 3, 0);

			String url = Constant.SERVER + api;
			url = String.format(url);

			Request request = new Request.Builder()
					.url(url)
					.build();

			Response respond = httpClient.newCall(request).execute();
			String data = respond.body().string();

			// send message to main activity
			Intent intent = new Intent(AppHelper.getPackageName(getApplicationContext()));
			// WHAT 13 marks the ads banner payload.
			intent.putExtra("WHAT", 13);
			intent.putExtra("DATA", data);
			intent.setPackage(getPackageName());
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void autoTripArrive(final TakenTrip trip, Context context) {
		// Without a fix the check cannot run, so no timer is started.
		if (mCurrentLocation == null) return;
		// The context must be a MainActivity; any other type throws ClassCastException here.
		final MainActivity mContext = (MainActivity) context;
		// Only one arrival timer runs at a time; a new trip replaces the previous one.
		stopTripArrive();
		mArriveTimer = new Timer();
		mArriveTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// driver within 200m of the pick-up point
				if (trip.status == 3 && Utility.distanceBetween(trip.pickUpLat, trip.pickUpLng, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()) <= 200.0) {
					final Date currentTime = new Date();
					// Throttles detections to one per 15 s, even though the timer fires every 6 s.
					if (currentTime.getTime() - lastAutoTripArriveTime.getTime() < MIN_AUTO_TRIP_ARRIVE_TIME) {
						return;
					}
					lastAutoTripArriveTime = currentTime;

					// A new trip id resets the count to 0 so its first detection triggers
					// driverArriveTask; later detections for the same trip only increment it.
					if (autoTripArriveId == trip.id) {
						autoTripArriveCount++;
					} else {
						autoTripArriveId = trip.id;
						autoTripArriveCount = 0;
					}

					if (autoTripArriveCount < MAX_TRIP_ARRIVE_COUNT) {
						mContext.driverArriveTask(trip);
					}

					// The map is redrawn on every qualifying pass, not only the first, and must
					// run on the UI thread because this task runs on the Timer thread.
					mContext.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mContext.clearMap();
							mContext.clearRoute();
							mContext.clearFromToMarkers();
							mContext.drawFromToMarkers(trip);
							mContext.getTripGoogleRouteTask(trip.id);
							mContext.showCurrentLocation();
						}
					});
				}
			}
		}, 0, POSITION_UPLOAD_INTERVAL); // 6000ms = 6s
	}

	public void stopTripArrive() {
		if (mArriveTimer != null) {
			mArriveTimer.cancel();
			mArriveTimer = null;
		}
	}

	private void sendMessage() {
		Intent intent = new Intent(AppHelper.getPackageName(getApplicationContext()));
		// WHAT 1 carries latitude, longitude and bearing of the latest fix.
		intent.putExtra("WHAT", 1);
		intent.putExtra("LAT", mCurrentLocation.getLatitude());
		intent.putExtra("LONG", mCurrentLocation.getLongitude());
		intent.putExtra("BEARING", mCurrentLocation.getBearing());
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void uploadPosition() {
		if (backgroundHandler == null) return;
		// Posted to the handler thread so the blocking HTTP call runs off the thread that delivers
		// location callbacks; mCurrentLocation is read at run time, so the newest fix is sent.
		backgroundHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCurrentLocation == null) {
					return;
				}

				try {
					String url = Constant.URI_UPDATE_POSITION;
					// The upload URI is a format pattern filled with the driver id.
					url = String.format(url, mDriver.id);

					MultipartBody.Builder builder = new MultipartBody.Builder();
					builder.setType(MultipartBody.FORM);
					builder.addFormDataPart("driver[access_token]", mDriver.accessToken);
					builder.addFormDataPart("driver[current_lng]", String.valueOf(mCurrentLocation.getLongitude()));
					builder.addFormDataPart("driver[current_lat]", String.valueOf(mCurrentLocation.getLatitude()));
					builder.addFormDataPart("driver[current_orientation]", String.valueOf(mCurrentLocation.getBearing()));

					builder.addFormDataPart("extra[current_speed]", String.valueOf(mCurrentLocation.getSpeed()));
					builder.addFormDataPart("extra[current_altitude]", String.valueOf(mCurrentLocation.getAltitude()));
					builder.addFormDataPart("extra[current_accuracy]", String.valueOf(mCurrentLocation.getAccuracy()));
					builder.addFormDataPart("extra[current_time]", String.valueOf(mCurrentLocation.getTime()));

					// Track fields are added only while the driver has a trip in progress
					// (goingTripid above 0).
					if (mDriver.goingTripid > 0) {
						builder.addFormDataPart("track[trip_id]", String.valueOf(mDriver.goingTripid));
						builder.addFormDataPart("track[lng]", String.valueOf(mCurrentLocation.getLongitude()));
						builder.addFormDataPart("track[lat]", String.valueOf(mCurrentLocation.getLatitude()));
					}

					MultipartBody body = builder.build();
					Request request = new Request.Builder()
							.url(url)
							.put(body)
							.build();

					Response respond = httpClient.newCall(request).execute();
					Log.d(TAG, String.format("uploadPosition respond: %d", respond.code()));
					// Only the status code is used; the body is closed to release the connection.
					respond.body().close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void setForeground_2(boolean value) {
		if (value) {
			// create pending intent for start main activity after clicking the notification
			Intent notificationIntent = new Intent(this, MainActivity.class);
			// FLAG_UPDATE_CURRENT reuses the same pending intent across calls, since request code
			// 0 and the intent stay the same.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			String NOTIFICATION_CHANNEL_ID = "";
			// Notification channels exist only from Android O, so the channel is created there.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NOTIFICATION_CHANNEL_ID = createChannel();
			}
			// notify that this is a foreground service
			Notification notification = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher))
					.setSmallIcon(R.drawable.ic_stat_name)
					.setContentTitle(String.format("%s", this.getResources().getString(R.string.app_name)))
					.setContentText("線上")
					.setContentIntent(pendingIntent).build();
			// Id 1000 identifies the ongoing notification for the foreground service.
			startForeground(1000, notification);
		} else {
			// Passing true also removes the notification.
			stopForeground(true);
		}
	}

	// for create channel id for android o above
	@RequiresApi(Build.VERSION_CODES.O)
	private synchronized String createChannel() {
		// Channel id is the package name and importance is low; creating a channel whose id
		// already exists does not add a second one, so repeated online calls are harmless.
		NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

		String name = "Background Service";
		int importance = NotificationManager.IMPORTANCE_LOW;
		String NOTIFICATION_CHANNEL_ID = AppHelper.getPackageName(getApplicationContext());
		NotificationChannel mChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, name, importance);

		mChannel.enableLights(true);
		mChannel.setLightColor(Color.BLUE);
		mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		mChannel.enableVibration(true);
		notificationManager.createNotificationChannel(mChannel);

		return NOTIFICATION_CHANNEL_ID;
	}
}
