package hk.syratro.hktaxidriver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.multidex.MultiDex;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.MpayService;
import hk.syratro.hktaxidriver.chat.ChatsFragment;
import hk.syratro.hktaxidriver.chat.MessagesFragment;
import hk.syratro.hktaxidriver.model.Ad;
import hk.syratro.hktaxidriver.model.BankCode;
import hk.syratro.hktaxidriver.model.CallCentre;
import hk.syratro.hktaxidriver.model.CancelledTrip;
import hk.syratro.hktaxidriver.model.CarModel;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.DailyObjective;
import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.model.DriverPhotoCheckResult;
import hk.syratro.hktaxidriver.model.EPayAmount;
import hk.syratro.hktaxidriver.model.GiftEvent;
import hk.syratro.hktaxidriver.model.GoogleRoute;
import hk.syratro.hktaxidriver.model.HarbourTunnel;
import hk.syratro.hktaxidriver.model.MPayRequest;
import hk.syratro.hktaxidriver.model.MPayResponse;
import hk.syratro.hktaxidriver.model.MountainTunnel;
import hk.syratro.hktaxidriver.model.OrderTakingDistance;
import hk.syratro.hktaxidriver.model.PNGNotification;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.Record;
import hk.syratro.hktaxidriver.model.Region;
import hk.syratro.hktaxidriver.model.Reminder;
import hk.syratro.hktaxidriver.model.RtcCall;
import hk.syratro.hktaxidriver.model.SendMessageDTO;
import hk.syratro.hktaxidriver.model.TNGAccount;
import hk.syratro.hktaxidriver.model.TNGAccountType;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.model.TrafficNews;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.UserData;
import hk.syratro.hktaxidriver.model.UserStatus;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.model.VehicleInfo;
import hk.syratro.hktaxidriver.model.Version;
import hk.syratro.hktaxidriver.model.WalletTrans;
import hk.syratro.hktaxidriver.model.chat.Chat;
import hk.syratro.hktaxidriver.model.chat.Translation;
import hk.syratro.hktaxidriver.model.rent.RentPayResponse;
import hk.syratro.hktaxidriver.model.rent.RentTransaction;
import hk.syratro.hktaxidriver.rent.RentFragment;
import hk.syratro.hktaxidriver.rent.RentPaymentDetailFragment;
import hk.syratro.hktaxidriver.rent.RentPaymentFragment;
import hk.syratro.hktaxidriver.rent.RentPaymentMethodFragment;
import hk.syratro.hktaxidriver.util.AppHelper;
import hk.syratro.hktaxidriver.util.CryptoHelper.ImageCrypter;
import hk.syratro.hktaxidriver.util.FileUtils;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;
import hk.syratro.hktaxidriver.view.MessageDialog;
import hk.syratro.hktaxidriver.view.PNGToolbar;
import io.socket.client.Socket;
import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONException;
import org.json.JSONObject;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * The main screen of the app. It shows the map and also acts as the Handler.Callback for messages
 * posted to its handlers.
 *
 * This class hosts the driver map and reacts to broadcast server events such as orders,
 * cancellations, traffic news, ads and account state. It keeps the driver marker and route camera
 * in sync with location updates.
 *
 * Driver-side main screen. Public *Task methods run on the caller's thread and only queue work on
 * backgroundHandler. The matching private *Worker methods run on that handler's thread, make a
 * blocking OkHttp call, and return to the UI through pngRunOnUiThread or through callbacks.
 *
 * Each public *Task method hands its work to backgroundHandler, either as a Message with a what
 * code or as a posted Runnable. View updates from the workers go back through pngRunOnUiThread.
 */
public class MainActivity
	extends PermissionHelper.PermissionActivity
	implements OnMapReadyCallback, Handler.Callback {

	private static final String TAG = MainActivity.class.getSimpleName();

	/**
	 * Action codes
	 *
	 */
	public static final int ACTION_LOCATION_UPDATE = 1;
	/**
	 * Action codes run from 1 to 24 with no value 7. Keep each value unique, because a code is
	 * matched to exactly one action.
	 */
	public static final int ACTION_FCM_TOKEN_UPDATE = 2;
	public static final int ACTION_NEW_ORDER = 3;
	public static final int ACTION_DELETE_ORDER = 4;
	public static final int ACTION_CANCEL_ORDER = 5;
	public static final int ACTION_BOOKING_REMINDER = 6;
	public static final int ACTION_NOTIFICATION = 8;
	public static final int ACTION_NEW_TRAFFIC_NEWS = 9;
	public static final int ACTION_REMOVE_TRAFFIC_NEWS = 10;
	public static final int ACTION_REFRESH_TRAFFIC_NEWS = 11;
	public static final int ACTION_UPDATE_TIPS = 12;
	public static final int ACTION_BANNER_ADS = 13;
	public static final int ACTION_NEW_GIFT = 14;
	public static final int ACTION_HOLD = 15;
	public static final int ACTION_REJECTED = 16;
	public static final int ACTION_RECOVER = 17;
	public static final int ACTION_OFFLINE = 18;
	public static final int ACTION_PRICE_INCORRECT = 19;
	public static final int ACTION_END_OF_SERVICE = 20;
	public static final int ACTION_PAYMENT_COMPLETE = 21;
	public static final int ACTION_TRIP_ASSIGNED = 22;
	public static final int ACTION_UPDATE_POINTS = 23;
	public static final int ACTION_UPDATE_MY_POINTS = 24;


	/**
	 * Request codes
	 *
	 */
	private static final int GET_ACCESS_TOKEN = 0; // 0
	/**
	 * Request codes tell apart the replies to different server calls, so no two can share a value.
	 * Most are chained as the previous code plus one, so inserting a constant in the middle shifts
	 * every value after it.
	 */
	protected static final int GET_RECORD = 2; // 2
	protected static final int GET_COMPLETED_TRIPS = GET_RECORD + 1; // 3
	protected static final int GET_ORDERS = GET_COMPLETED_TRIPS + 1; // 4
	protected static final int TAKE_ORDER = GET_ORDERS + 1; // 5
	/**
	 * CHANGE_STATUS is fixed at 1, which fills the gap between GET_ACCESS_TOKEN (0) and GET_RECORD
	 * (2). It does not follow the chain.
	 */
	protected static final int CHANGE_STATUS = 1; // 1
	protected static final int UPDATE_TRIP_STATUS = TAKE_ORDER + 1; // 6
	protected static final int ADD_SURCHARGE = UPDATE_TRIP_STATUS + 1; // 7
	protected static final int GET_TRIP_GOOGLE_ROUTE = ADD_SURCHARGE + 1; //8
	protected static final int UPDATE_USER_INFO = GET_TRIP_GOOGLE_ROUTE + 1; // 9
	protected static final int RATE_TRIP = UPDATE_USER_INFO + 1; // 10
	protected static final int GET_VEHICLES = RATE_TRIP + 1; // 11
	protected static final int UPLOAD_USER_PHOTO = GET_VEHICLES + 1; // 12
	protected static final int GET_UNCOMPLETED_TRIPS = UPLOAD_USER_PHOTO + 1; // 13
	protected static final int GET_DRIVER_TRIP = GET_UNCOMPLETED_TRIPS + 1; // 14
	protected static final int SEE_IF_TRIP_CANCELLED = GET_DRIVER_TRIP + 1; // 15
	protected static final int UPLOAD_FCM_TOKEN = SEE_IF_TRIP_CANCELLED + 1; // 16
	protected static final int CANCEL_ORDER = UPLOAD_FCM_TOKEN + 1; // 17
	protected static final int GET_TRIP_GOOGLE_ROUTE_TO_PASSENGER = CANCEL_ORDER + 1; // 18
	protected static final int CHANGE_ACTIVITY = GET_TRIP_GOOGLE_ROUTE_TO_PASSENGER + 1; // 19
	protected static final int DRIVER_ARRIVE = CHANGE_ACTIVITY + 1; // 20
	protected static final int GET_MALL_COUPON_CODE = DRIVER_ARRIVE + 1; // 21
	protected static final int REDEEM_MALL_COUPON = GET_MALL_COUPON_CODE + 1; // 22
	protected static final int GET_WALLET = REDEEM_MALL_COUPON + 1; // 23
	protected static final int GET_TRANS = GET_WALLET + 1; // 24
	/**
	 * CHECK_TIMESLOT ends the first chain at 25. No constant in this class takes the value 26.
	 */
	protected static final int CHECK_TIMESLOT  = GET_TRANS + 1; // 25
	/**
	 * GET_N_ONGOING is fixed at 29, although it is declared before the constants for 27 and 28.
	 * CHOOSE_REGISTER_TYPE and every code chained after it start from this value, so changing 29
	 * moves 30 through 64.
	 */
	protected static final int GET_N_ONGOING = 29; // 29
	/**
	 * GET_CASH_OUT_PERIOD is fixed at 27, so it and REQUEST_CASH_OUT (28) sit just below
	 * GET_N_ONGOING.
	 */
	protected static final int GET_CASH_OUT_PERIOD = 27; // 27
	protected static final int REQUEST_CASH_OUT = GET_CASH_OUT_PERIOD + 1; // 28
	protected static final int CHOOSE_REGISTER_TYPE = GET_N_ONGOING + 1; // 30
	protected static final int GET_RACE_OPTIONS = CHOOSE_REGISTER_TYPE + 1; // 31
	protected static final int GET_CITY_OPTIONS = GET_RACE_OPTIONS + 1; // 32
	protected static final int GET_BRAND_OPTIONS = GET_CITY_OPTIONS + 1; // 33
	protected static final int GET_MODEL_OPTIONS = GET_BRAND_OPTIONS + 1; // 34
	/**
	 * INPUT_INVITE_CODE is set well above the chained range, so it cannot clash with codes that
	 * grow by one. SEND_AGENT_DATA is derived from it as 35001.
	 */
	protected static final int INPUT_INVITE_CODE = 35000; // 35000
	/**
	 * REGISTER_INFO follows GET_MODEL_OPTIONS (34), not INPUT_INVITE_CODE. That gives 35, even
	 * though it is declared after the 35000 constant.
	 */
	protected static final int REGISTER_INFO = GET_MODEL_OPTIONS + 1; // 35
	protected static final int REGISTER_VEHICLE = REGISTER_INFO + 1; // 36
	protected static final int GET_STATUS = REGISTER_VEHICLE + 1; // 37
	protected static final int GET_USER_INFO = GET_STATUS + 1; // 38
	protected static final int GET_NOTIFICATION = GET_USER_INFO + 1; // 39
	protected static final int DELETE_MESSAGE = GET_NOTIFICATION + 1; // 40
	protected static final int READ_MESSAGE = DELETE_MESSAGE + 1; // 41
	protected static final int GET_DRIVER_DOCUMENT = READ_MESSAGE + 1; // 42
	protected static final int UPLOAD_VEHICLE_DOCUMENT = GET_DRIVER_DOCUMENT + 1; // 43
	protected static final int UPLOAD_DRIVER_DOCUMENT = UPLOAD_VEHICLE_DOCUMENT + 1; // 44
	protected static final int GET_VEHICLE_INFO = UPLOAD_DRIVER_DOCUMENT + 1; // 45
	protected static final int SUBMIT_APPLICATION = GET_VEHICLE_INFO + 1; // 46
	protected static final int CAN_TAKE_SECOND_ORDER = SUBMIT_APPLICATION + 1; // 47
	protected static final int GET_POCKET_BALANCE = CAN_TAKE_SECOND_ORDER + 1; // 48
	protected static final int GET_INCOME_BALANCE = GET_POCKET_BALANCE + 1; // 49
	protected static final int GET_POCKET_TRANSACTION = GET_INCOME_BALANCE + 1; // 50
	protected static final int UPDATE_ORDER_SETTING = GET_POCKET_TRANSACTION + 1; // 51
	protected static final int CHECK_VEHICLE_AVAILABLE = UPDATE_ORDER_SETTING + 1; // 52
	protected static final int GET_CALL_CENTRES = CHECK_VEHICLE_AVAILABLE + 1; // 53
	protected static final int REUPLOAD_DRIVER_DOCUMENT = GET_CALL_CENTRES + 1; // 54
	protected static final int LUCKY_DRAW = REUPLOAD_DRIVER_DOCUMENT + 1; // 55
	protected static final int RECTIFY_STATUS = LUCKY_DRAW + 1; // 56
	protected static final int NO_OF_UNSEEN_MSG = RECTIFY_STATUS + 1; // 57
	protected static final int GET_DAILY_OBJECTIVE = NO_OF_UNSEEN_MSG + 1; // 58
	protected static final int CLAIM_DAILY_OBJECTIVE = GET_DAILY_OBJECTIVE + 1; // 59
	protected static final int REUPLOAD_DRIVER_DOCUMENT2 = CLAIM_DAILY_OBJECTIVE + 1; // 60
	protected static final int UPLOAD_DRIVER_DOCUMENT2 = REUPLOAD_DRIVER_DOCUMENT2 + 1; // 61
	protected static final int GET_CHATS = UPLOAD_DRIVER_DOCUMENT2 + 1; // 62
	protected static final int GET_MESSAGES = GET_CHATS + 1; // 63
	/**
	 * This is the last chained code, at 64. The next new code should chain from it to keep the
	 * sequence unbroken.
	 */
	protected static final int GET_PAYMENT_METHODS = GET_MESSAGES + 1; // 64

	/**
	 * This code lives in the separate 35000 range, next to INPUT_INVITE_CODE.
	 */
	protected static final int SEND_AGENT_DATA = INPUT_INVITE_CODE + 1; // 35001


	/**
	 * This is a Handler message code, set to 100 so it stays clear of the action codes (1 to 24).
	 */
	private static final int MESSAGE_SET_MAP_PADDING = 100;


	public int uploadFileType;


	/**
	 * This starts as an empty string rather than null.
	 */
	public String mUploadFileType="";

	private DataObject data;
	private GoogleApiClient client;
	private Socket mSocket;
	private Gson gson;
	private PickNGoService mPickNGoService;
	private ServerResponse.ServerResponseErrorCallBack cbServerError;

	private boolean isActivityReady;
	private GoogleMap mMap;
	private Marker mDriverMarker;
	private Polyline mRouteLine;
	private Marker mFromMarker;
	private Marker mToMarker;
	private Handler uiHandler;
	/**
	 * This is paired with the map: the camera move is requested and only performed once the map is
	 * ready.
	 */
	private boolean isRequestedMoveCamera;
	private GoogleRoute mRouteToPassenger;
	private Timer timerRtcCall;
	private Timer timerTTSReplay;

	/**
	 * This defaults to true.
	 */
	public boolean offlinePopUp = true;

	private OkHttpClient httpClient;
	protected FragmentManager mFragmentManager;
	protected Handler backgroundHandler;
	private PNGToolbar mToolbar;

	private Toast mToast;

	private Uri mSelectedImage;

	private RetainFragment mDataFragment;

	private SharedPreferences preference;

	private ExtendedFloatingActionButton mBtnChat;

	private MainViewModel mainViewModel;

	public int status;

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

  // The main ui thread of the app. you must update UI using this Handler.


  // Handler on a background thread that runs the workers.


  // Google Map in MainActivity


  /**
   * On bind, the service gets a traffic refresh off the main thread, then a request for location
   * permission 0. Its online state is then made to match the cached user status.
   */
  private final ServiceConnection mPNGServConn = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

      PickNGoService.MyBinder myBinder = (PickNGoService.MyBinder)service;
      mPickNGoService = myBinder.getService();

      backgroundHandler.post(new Runnable() {
        @Override
        public void run() {
          mPickNGoService.updateTrafficNews(0);
        }
      });

      PermissionHelper.requestPermission(MainActivity.this,
          0, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int requestID, boolean isPermissionGranted) {
              // The reply is checked against ID 0 because this callback may be reached for other
              // requests. The service may have disconnected before the reply arrives, hence the
              // null check.
              if (requestID == 0) {
                if (isPermissionGranted) setGoogleMapButtonPosition();

                if (mPickNGoService != null) {
                  mPickNGoService.setLocationPermissionGranted(isPermissionGranted);
                  mPickNGoService.setPositionUpdateInterval(1);
                }
              }
            }
          });

      // Only status 1 brings the service online, with 3000 passed along; any other status takes it
      // offline. Nothing happens while me is still null.
      if (getData().me != null) {
        if (getData().me.status == 1) {
          mPickNGoService.online(getData().me, 3000);
        } else mPickNGoService.offline();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // The update interval is lowered to 2 before the reference is dropped, so a service still
      // running keeps updating at that rate while unbound.
      if (mPickNGoService != null) {
        mPickNGoService.setPositionUpdateInterval(2);
      }
      mPickNGoService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initStatusBar();
    initLanguage();
    initVolume();

    setContentView(R.layout.activity_main);

    isActivityReady = true;

    mFragmentManager = getSupportFragmentManager();

    // Restored after process death: the retained fragment survives but its init flag comes back
    // null. In that case the app is restarted from its launch intent rather than run with empty
    // data.
    if (savedInstanceState != null) {
      // If the retained data was lost, restart the app from its launch intent.
      RetainFragment rf =
          (RetainFragment) (mFragmentManager.findFragmentByTag("RetainFragment"));
      if (rf != null) {
        if (rf.getData().init == null) {
          Intent i = getBaseContext().getPackageManager()
              .getLaunchIntentForPackage(getBaseContext().getPackageName());
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(i);
          finish();
        }
      }
    }

    // Every worker in handleMessage runs on this dedicated looper, off the main thread. Both
    // handlers use this activity as their callback, so a message runs on whichever looper it was
    // sent to. onDestroy quits this looper.
    HandlerThread bgThread = new HandlerThread(MainActivity.this.getClass().getName());
    bgThread.start();
    backgroundHandler = new Handler(bgThread.getLooper(), this);
    uiHandler = new Handler(MainActivity.this.getMainLooper(), this);

    // HTTP responses are cached under cacheDir/http_cache with a cap of 50 * 1024 * 1024 =
    // 52,428,800 bytes. Connect times out after 10 s, reads and writes after 15 s.
    httpClient = new OkHttpClient.Builder()
        .cache(new Cache(new File(this.getApplication().getCacheDir(), "http_cache"),
            50L * 1024L * 1024L))
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(15L, TimeUnit.SECONDS)
        .build();

    gson = new Gson();

    cbServerError = new ServerResponse.ServerResponseErrorCallBack() {
      @Override
      public void onError(String error) {
        // Matches exact server error strings. Only the two token errors open the re-login dialog;
        // every other error is ignored here.
        switch (error) {
          case "Invalid access token.":
          case "Invalid refresh token.":
            // Workers call this on the background thread; the dialog is shown on the UI thread.
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                    .setTitle("登出")
                    .setCancelable(false)
                    .setMessage("您已從另一台設備登錄。您一次只能從一台設備登錄。\n\n" +
                        "\n" + "您要使用此設備重新登錄嗎？")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton(
                        "是",
                        new DialogInterface.OnClickListener() {

                          public void onClick(DialogInterface dialog, int whichButton) {
                            login();
                          }
                        })
                    .setNegativeButton(
                        "否",
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            MainActivity.this.finish();
                          }
                        })
                    .show();
              }
            });
            break;
        }
      }
    };

    preference = getSharedPreferences("preference", 0);
    String refreshToken = preference.getString("refresh_token", null);

    // Without a stored refresh token the app goes straight to login and returns. The toolbar,
    // fragments, map, service, drawer, progress tint and view model are then never set up in this
    // instance.
    if (refreshToken == null) {
      login();
      return;
    } else {
      // Reuse the retained fragment when one survived recreation. A new one is flagged init =
      // true, which the restore check above relies on.
      mDataFragment = (RetainFragment) mFragmentManager.findFragmentByTag("RetainFragment");
      if (mDataFragment == null) {
        mDataFragment = new RetainFragment();
        mDataFragment.getData().init = true;
        mFragmentManager.beginTransaction().add(mDataFragment, "RetainFragment").commit();
      }

      setupToolbar();

      signInTask(refreshToken);

      try {Thread.sleep(2000L);} catch (InterruptedException e) {e.printStackTrace();}

      mBtnChat = findViewById(R.id.main_activity_btn_chat);
      mBtnChat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          replaceContainerFragment(ChatsFragment.getInstance());
        }
      });

      // Add the user info fragment to the menu
      UserInfoFragment userInfoFragment =
          (UserInfoFragment) mFragmentManager.findFragmentByTag("UserInfoFragment");
      // Fragments are looked up by tag first so a recreated activity does not add a second copy on
      // top of the restored one.
      if (userInfoFragment == null) {
        mFragmentManager.beginTransaction()
            .add(R.id.fragment_menu, new UserInfoFragment(), "UserInfoFragment")
            .commit();
      }

      EmptyFragment emptyFragment =
          (EmptyFragment) mFragmentManager.findFragmentByTag(EmptyFragment.class.getSimpleName());
      if (emptyFragment == null) {
        mFragmentManager.beginTransaction()
            .add(
                R.id.fragment_container,
                new EmptyFragment(),
                EmptyFragment.class.getSimpleName())
            .commit();
      }

      ((SupportMapFragment) mFragmentManager.findFragmentById(R.id.map))
          .getMapAsync(this);

      // The camera flag is cleared before the service starts; onMapReady sets it once the initial
      // camera move is made.
      isRequestedMoveCamera = false;
      startPickNGoService();
    }

    final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    // The drawer stays locked closed except while open. Opening unlocks it so it can be swiped
    // shut, and closing locks it again.
    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(@NonNull View view, float v) {

      }

      @Override
      public void onDrawerOpened(@NonNull View view) {
        DrawerLayout dl_layout = findViewById(R.id.drawer_layout);
        dl_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
      }

      @Override
      public void onDrawerClosed(@NonNull View view) {
        DrawerLayout dl_layout = findViewById(R.id.drawer_layout);
        dl_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }

      @Override
      public void onDrawerStateChanged(int i) {

      }
    });

    // Tint the loading progress bar
    ProgressBar progressBar = findViewById(R.id.progress);
    progressBar.getIndeterminateDrawable()
        .setColorFilter(
            getResources().getColor(R.color.et_gradient_light_blue),
            PorterDuff.Mode.MULTIPLY);

    // App Indexing API client
    client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
  }

  /**
   * Handles FCM payloads saved to preferences while the activity was not showing; called from
   * onResume. Each key is removed with a synchronous commit before parsing, so a payload is shown
   * at most once even if it fails to parse.
   */
  public void handleSavedFCMMessage() {
      SharedPreferences preference = MainActivity.this.getSharedPreferences("preference", 0);
      NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

      String json = preference.getString("NEW_GIFT_EVENT", "");
      if (json != null && json.length() > 0) {
          preference.edit().remove("NEW_GIFT_EVENT").commit();
          // The tray notification with ID 1004 is cleared along with the saved gift event.
          notificationManager.cancel(1004);
          try {
              final GiftEvent g = gson.fromJson(json, new TypeToken<GiftEvent>() {}.getType());
              new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                      .setTitle(String.format("%s 新優惠活動", getResources().getString(R.string.app_name)))
                      .setMessage(String.format("%s\n\n檢視活動詳情?", g.eventName))
                      .setPositiveButton(
                              getString(R.string.check_now),
                              new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      replaceContainerFragment(new GiftDetailFragment(g.id));
                                  }
                              })
                      .setNegativeButton(getString(R.string.check_later), null)
                      .show();
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      json = preference.getString("NOTIFICATION", "");
      if (json != null && json.length() > 0) {
          preference.edit().remove("NOTIFICATION").commit();
          try {
              final PNGNotification n = gson.fromJson(json, new TypeToken<PNGNotification>() {}.getType());
              showNewsDialog(
                      R.drawable.msg_notification,
                      String.format("<b>%s</b><br>%s", n.title, n.body),
                      new View.OnClickListener() {
                          public void onClick(View v) {
                              replaceContainerFragment(new PngNotificationFragment(n));
                              readMessageTask(n.id);
                          }
                      });
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      // Notifications 1002 and 1005 are cleared on every call, whether or not a payload was found.
      notificationManager.cancel(1002);
      notificationManager.cancel(1005);

      // Each saved flag (HOLD, REJECTED, RECOVER) is consumed once. The activity is recreated from
      // its own intent only when the cached status does not already equal the value paired with
      // that flag.
      if (preference.getBoolean("HOLD", false)) {
          preference.edit().remove("HOLD").commit();
          if (getData().me.status != -5) {
              MainActivity.this.finish();
              MainActivity.this.startActivity(MainActivity.this.getIntent());
          }
      }

      if (preference.getBoolean("REJECTED", false)) {
          preference.edit().remove("REJECTED").commit();
          if (getData().me.status != -2) {
              MainActivity.this.finish();
              MainActivity.this.startActivity(MainActivity.this.getIntent());
          }
      }

      if (preference.getBoolean("RECOVER", false)) {
          preference.edit().remove("RECOVER").commit();
          if (getData().me.status != 0) {
              MainActivity.this.finish();
              MainActivity.this.startActivity(MainActivity.this.getIntent());
          }
      }
  }

  @Override
  public void onDestroy() {
    // Pending work is removed from both handlers before the background looper quits, so no worker
    // runs against a destroyed activity.
    backgroundHandler.removeCallbacksAndMessages(null);
    uiHandler.removeCallbacksAndMessages(null);
    backgroundHandler.getLooper().quit();

    // The service is left running while the status is 1, so it can continue after the activity is
    // gone.
    if (getData().me.status != 1) stopPickNGoService();

    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Marked ready again here, because onSaveInstanceState clears the flag.
    isActivityReady = true;

    bindPickNGoService();
    // An ongoing trip ID above 0 is reloaded on each resume.
    if (getData().me.goingTripid > 0) getDriverTripTask(getData().me.goingTripid);
    backgroundHandler.sendMessage(Message.obtain(null, 56));
    enableNewOrderAlert();
    changeActivityTask(true);

    // Saved FCM messages are checked last, after the service bind and refresh requests have been
    // queued.
    handleSavedFCMMessage();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The service is unbound on every pause and bound again in onResume.
    unbindPickNGoService();
    changeActivityTask(false);
  }

  @Override
  protected void onRestart() {
    isActivityReady = true;
    super.onRestart();
    setLoading(false);
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // After state is saved, fragment transactions and dialogs are no longer allowed, so the
    // activity is marked not ready.
    isActivityReady = false;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex must be installed right after the base context is attached, before any class from a
    // secondary dex is loaded.
    MultiDex.install(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);

    if (intent != null) {
      handleIntent();

      // The "data" extra picks the action: message, new_order or logout.
      final String se = intent.getStringExtra("data");

      if (se != null) {
        if (se.equals("message")) {
          try {
            // These fields are read from getIntent(), not from the new intent passed in.
            if (this.getIntent().getStringExtra("id") != null) {
              new PNGNotification(
                  Integer.parseInt(this.getIntent().getStringExtra("id")),
                  new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").parse(
                      this.getIntent().getStringExtra("sentAt")),
                  this.getIntent().getStringExtra("title"),
                  this.getIntent().getStringExtra("body"));
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
        // new order, tid
        if (se.equals("new_order")) {
          // -1 stands for no tid. The order is shown only when the tid was given and the online
          // fragment exists.
          int tid = -1;
          if (intent.getStringExtra("tid") != null) {
            tid = Integer.parseInt(intent.getStringExtra("tid"));
          }

          MainOnlineFragment mainOnlineFragment =
              (MainOnlineFragment)
                  mFragmentManager.findFragmentByTag("MainOnlineFragment");
          if (mainOnlineFragment != null && tid != -1) {
            mainOnlineFragment.showOrderDetailByID(tid);
          }
        }

        if (se.equals("logout")) {
          // Message 1 is queued to the background handler before the logout dialog is shown.
          backgroundHandler.sendMessage(Message.obtain(null, 1));

          new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
              .setTitle("登出")
              .setMessage("你已登出eTaxi，請於主目錄再按[開工]。")
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setPositiveButton(
                  "好",
                  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                  })
              .setNegativeButton(
                  "致電查詢",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      replaceContainerFragment(new SupportFragment());
                    }
                  })
              .show();
        }
      }
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {

    mMap = googleMap;

    // mDataFragment is set only on the refresh-token path, which is also the only path that
    // requests the map.
    mDataFragment.getData().onMapReady();
    mMap.moveCamera(
        CameraUpdateFactory.newLatLngZoom(Constant.GOOGLE_MAP_CAMERA_POSITION, 15.0f));
    isRequestedMoveCamera = true;
    // Top and bottom padding keep the map controls clear of the surrounding UI.
    mMap.setPadding(0, 70, 0, 150);
    mMap.setIndoorEnabled(false);
    mMap.setMinZoomPreference(4.0f);
    mMap.getUiSettings().setZoomControlsEnabled(true);
    mMap.getUiSettings().setCompassEnabled(false);
    mMap.getUiSettings().setTiltGesturesEnabled(false);
    mMap.getUiSettings().setRotateGesturesEnabled(false);

    mMap.setOnCameraMoveStartedListener(
        new GoogleMap.OnCameraMoveStartedListener() {
          @Override
          public void onCameraMoveStarted(int reason) {
          }
        });
  }

  public boolean isMapReady() {
    return mMap != null;
  }

  @SuppressLint("MissingPermission")
  private void setGoogleMapButtonPosition() {

    // Permission may be granted before the map is ready; in that case the location layer is not
    // enabled here.
    if (mMap == null) return;
    mMap.setMyLocationEnabled(true);
    mMap.getUiSettings().setMyLocationButtonEnabled(true);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Dispatches on msg.what. The same callback serves the background and UI handlers, so the
    // thread depends on the handler the message was posted to. Unknown codes are ignored, and
    // false is always returned.
    switch (msg.what) {
      case 0:
        signInWorker(msg);
        break;

      case 4:
        getOrdersWorker();
        break;

      case 1:
        changeStatusWorker();
        break;

      case 2:
        getRecordWorker();
        break;

      case 47:
        takeSecondOrderWorker(msg);
        break;

      case 5:
        takeOrderWorker(msg);
        break;

      case 51:
        updateOrderSettingWorker(msg);
        break;

      case 6:
        updateTripStatusWorker(msg);
        break;

      case 7:
        addSurchargeWorker(msg);
        break;

      case 10:
        rateTripWorker(msg);
        break;

      case 13:
        getInProgressTripsWorker();
        break;

      case 14:
        getDriverTripWorker(msg);
        break;

      case 8:
        getTripGoogleRouteWorker(msg);
        break;

      case 18:
        getTripGoogleRouteToPassengerWorker(msg);
        break;

      case 15:
        seeIfTripCancelledWorker(msg);
        break;

      case 16:
        uploadFCMTokenWorker();
        break;

      case 17:
        cancelOrderWorker(msg);
        break;

      case 19:
        changeActivityWorker(msg);
        break;

      case 20:
        driverArriveWorker(msg);
        break;

      case 44:
        uploadDriverDocumentWorker();
        break;

      case 61:
        uploadDriverDocumentWorker2();
        break;

      case 43:
        uploadVehicleDocumentWorker();
        break;

      case 35:
        registerUserInfoWorker();
        break;

      case 9:
        updateUserInfoWorker(msg);
        break;

      case 34:
        getModelWorker();
        break;

      case 36:
        registerVehicleWorker(null);
        break;

      case 11:
        getVehiclesWorker(msg);
        break;

      case 37:
        getStatusWorker(msg);
        break;

      case 38:
        loadUserInfoWorker();
        break;

      case 39:
        getUserNotificationWorker(msg);
        break;

      case 40:
        deleteMessageWorker(msg);
        break;

      case 41:
        readMessagerWorker(msg);
        break;

      case 46:
        submitApplicationWorker();
        break;

      case 64:
        getPaymentMethodsWorker(msg);
        break;

      case 48:
        getPocketBalanceWorker(msg);
        break;

      case 49:
        getIncomeBalanceWorker(msg);
        break;

      case 50:
        getPocketTransactionWorker(msg);
        break;

      case 35000:
        invitedWorker(msg);
        break;

      case 29:
        getNOnGoingWorker(msg);
        break;

      case 23:
        getWalletWorker(msg);
        break;

      case 24:
        getWalletTransWorker();
        break;

      case 27:
        getCashOutPeriodWorker(msg);
        break;

      case 28:
        requestCashOutWorker(msg);
        break;

      // Code 30 runs two workers back to back on the same thread: the register-type step first,
      // then the user info registration.
      case 30:
        chooseRegisterTypeWorker(msg);
        // also runs the user info registration
        registerUserInfoWorker();
        break;

      case 52:
        checkVehicleAvailableWorker(msg);
        break;

      case 53:
        getCallCentresWorker();
        break;

      case 54:
        reUploadDriverDocumentWorker(msg);
        break;

      case 60:
        reUploadDriverDocumentWorker2(msg);
        break;

      case 55:
        luckyDrawWorker();
        break;

      case 25:
        checkTimeSlotWorker(msg);
        break;

      case 56:
        rectifyStatusWorker();
        break;

      case 57:
        getNoOfUnseenMsgWorker(msg);
        break;

      case 58:
        getDailyObjectivesWorker(msg);
        break;

      case 59:
        claimDailyObjectiveWorker(msg);
        break;

      case 62:
        getChatsWorker(msg);
        break;
    }
    return false;
  }

  /**
   * Posts the request for in-progress trips to the background looper, so it is safe to call from
   * the UI thread.
   */
  public void getInProgressTripsTask() {
    backgroundHandler.sendMessage(Message.obtain(null, 13));
  }

    /**
     * This runs blocking network I/O, so callers must invoke it off the UI thread. Any failure,
     * including a missing body or bad JSON, is only logged.
     */
    public void getInProgressTripsWorker() {
        try {
            String url = String.format(Constant.URI_GET_ALL_TRIPS, getData().me.id);
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("access_token", getData().me.accessToken);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, jsonObject.toString());
            Request request = new Request.Builder()
                    .cacheControl(new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build())
                    .url(url)
                    .post(body)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String json = response.body().string();
            Type type1 = new TypeToken<ServerResponse<CompletedTrip[]>>(){}.getType();

            ServerResponse<CompletedTrip[]> serverResponse = gson.fromJson(json, type1);

            if (serverResponse.noError(cbServerError)) {
                CompletedTrip[] completedTrips = serverResponse.data;

                // The trip list is delivered only if that fragment is currently attached under its
                // class-name tag. Otherwise the result is dropped.
                InProgressTripFragment inProgressTripFragment = (InProgressTripFragment)
                        mFragmentManager.findFragmentByTag(InProgressTripFragment.class.getSimpleName());
                if (inProgressTripFragment != null) {
                    inProgressTripFragment.updateTripList(Arrays.asList(completedTrips));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sign-in waits for the permission with request code 2. The actual network call is then handed
     * to the background handler as message 0, carrying the JSON body.
     */
    public void signInTask(final String token) {
        final MainActivity mainActivity = this;

        PermissionHelper.requestPermission(this, 2, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int requestCode, boolean isAccept) {
                if (requestCode == 2){
                    if (isAccept) {
                        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        String androidID = Settings.Secure.getString(MainActivity.this.getContentResolver(), Settings.Secure.ANDROID_ID);

                        // The device id is required by the session request. If it is missing, the
                        // user sees an error toast and no request is sent.
                        if (androidID != null) {
                            Message message = Message.obtain();
                            message.what = 0;
                            JSONObject json = new JSONObject();
                            try {
                                json.put("user_type", "Driver");
                                json.put("refresh_token", token);
                                json.put("device_id", androidID);

                                message.obj = json;
                                backgroundHandler.sendMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mainActivity, "系統錯誤。無法讀取IMEI。", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(mainActivity, "請設置允許權限",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    /**
     * This runs on the background handler. Only IOException and JsonSyntaxException are retried.
     * Other runtime exceptions propagate out of this method.
     */
    private void signInWorker(Message message) {
        boolean error = false;
        try {
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, message.obj.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_SESSIONS)
                    .post(body)
                    .build();
            Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            Type type1 = new TypeToken<ServerResponse<Driver>>(){}.getType();

            ServerResponse<Driver> serverResponse = gson.fromJson(json, type1);

            if (serverResponse.noError(cbServerError)) {
                getData().me = serverResponse.data;

                getData().accessToken = getData().me.accessToken;

                getData().me = getData().me;

                // Vehicle info is requested only for drivers with a license. A failure here is
                // caught locally, so sign-in still completes without car data.
                if (serverResponse.data.license != null) {

                    try {
                        String url = Constant.URI_GET_VEHICLE_INFO;
                        url = String.format("%s?license=%s&driver_id=%d", url,
                                serverResponse.data.license,
                                serverResponse.data.id);

                        request = new Request.Builder()
                                .url(url)
                                .get()
                                .build();

                        response = httpClient.newCall(request).execute();
                        json = response.body().string();

                        Type type2 = new TypeToken<ServerResponse<Vehicle>>(){}.getType();

                        ServerResponse<Vehicle> serverResponseCars = gson.fromJson(json, type2);


                            if (serverResponseCars.noError(cbServerError)) {
                            getData().car = serverResponseCars.data;

                            // taxiTypeId arrives as a string. A value that is not a number throws
                            // NumberFormatException, which the surrounding catch absorbs, so the
                            // car stays set but keeps its server-sent taxiType. Only 11, 12 and 13
                            // are relabelled.
                            int j = Integer.parseInt(serverResponseCars.data.taxiTypeId);
                            if (j == 11) {
                                getData().car.taxiType = "紅的";
                            } else if (j == 12) {
                                getData().car.taxiType = "綠的";
                            } else if (j == 13) {
                                getData().car.taxiType = "藍的";
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // commit() writes the preferences synchronously. That is acceptable here because
                // this worker runs on the background handler, not the UI thread.
                SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
                preferences.edit().putInt("driver_id", getData().me.id)
                        .putString("last_access_token", getData().me.accessToken)
                        .commit();

                // Fragment lookups and view updates are posted to the UI thread, because this
                // worker runs on the background handler.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        UserInfoFragment userInfoFragment = (UserInfoFragment) mFragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName());
                        if (userInfoFragment != null) {
                            userInfoFragment.loadPhoto();
                            userInfoFragment.loadRating();
                            userInfoFragment.updateList();
                            userInfoFragment.getNoOfUnseenMsg();
                        }
                    }
                });
            }
        } catch (IOException e) {
            error = true;
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            error = true;
            e.printStackTrace();
        }

        // On a network or parse failure, retry the sign-in later with the same refresh token
        if (error) {
            try {
                // The refresh token is read back from the same JSON that signInTask built. That
                // lets the retry use the exact token from the failed attempt without keeping it in
                // a field.
                final String oldToken = ((JSONObject) message.obj).getString("refresh_token");

                // The retry runs on the UI handler five seconds later and goes back through
                // signInTask, so the permission check runs again before the next background
                // sign-in.
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        signInTask(oldToken);
                    }
                }, 5000);

            } catch (JSONException e) {
                e.printStackTrace();
                login();
            }

            return;
        }

        // This is reached only when no IOException or JsonSyntaxException was raised. A
        // server-reported error leaves me unset or with id 0, and that case falls back to the
        // login flow instead of retrying.
        if (getData().me == null || getData().me.id == 0) {
            login();
            return;
        }

        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The status codes decide the first screen. Negative codes -1, -2 and -5 suppress
                // the offline popup and query the status again. 0 shows the offline screen and 1
                // shows the online screen and resumes any trip in progress. -6 only loads user
                // info with upload type 3. Any other value skips the switch, but the FCM token
                // upload and tunnel fetch below still run.
                switch (getData().me.status) {
                    case -2:
                    case -1:
                    case -5:
                        offlinePopUp = false;
                        getStatusTask();
                        break;
                    case 0:
                        uploadFileType = -1;
                        loadUserInfoTask();
                        replaceContainerFragment(new MainOfflineFragment());

                        break;
                    case 1:
                        replaceContainerFragment(new MainOnlineFragment());
                        if (mPickNGoService != null) {
                            mPickNGoService.online(getData().me, 3000);
                        }

                        // A positive goingTripid means a trip was already in progress when the
                        // session was restored. Its details are fetched so the online screen can
                        // resume it.
                        if (getData().me.goingTripid > 0) {
                            getDriverTripTask(getData().me.goingTripid);
                        }
                        uploadFileType = -100;
                        loadUserInfoTask();

                        break;

                    case -6:
                        uploadFileType = 3;
                        loadUserInfoTask();
                        break;

                }
                uploadFCMTokenTask();
                UserInfoFragment userInfoFragment = (UserInfoFragment) mFragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName());
                if (userInfoFragment != null) {
                    userInfoFragment.updateStatus();
                }
                getTunnelTask();
            }
        });
    }

    public void changeStatusTask() {
        // Going online from status 0 first goes through vehicle selection, and only when the
        // offline screen is showing. Going offline is refused while a trip is still going.
        if (getData().me.status == 0) {
            Fragment currentFragment = mFragmentManager.findFragmentByTag(MainOfflineFragment.class.getSimpleName());
            if (currentFragment != null) {
                if (getData() != null && getData().me != null) {
                    getVehiclesTask();
                }
            }
        } else {
            // The loading indicator stays on only when the status change was handed to the
            // background worker. On every other path it is switched off again at the end of this
            // method.
            setLoading(true);
            if (getData().me.goingTripid > 0) {

                new com.google.android.material.dialog.MaterialAlertDialogBuilder(
                        this, R.style.AlertDialogTheme)
                        .setMessage("行程正在進行中，無法收工。請先完成它。")
                        .setPositiveButton(getResources()
                                .getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getDriverTripTask(getData().me.goingTripid);
                            }})
                        .show();
            } else {
                Fragment currentFragment = mFragmentManager.findFragmentByTag(MainOnlineFragment.class.getSimpleName());
                if (currentFragment != null) {
                    // Message 1 runs the status-change worker on the background handler. Setting
                    // the loading flag back to false is left to that worker, which is why this
                    // path returns early.
                    backgroundHandler.sendMessage(Message.obtain(null, 1));
                    return;
                }
            }

            setLoading(false);
        }
    }

    private void changeStatusWorker() {
        try {
            // Changing status needs a current position to send. Without a location fix the server
            // is not contacted and only a hint toast is shown.
            if (mPickNGoService != null && mPickNGoService.getLocation() != null) {
                Location location = mPickNGoService.getLocation();
                JSONObject body = new JSONObject();
                body.put("access_token", getData().me.accessToken);
                body.put("current_lng", location.getLongitude());
                body.put("current_lat", location.getLatitude());
                body.put("current_orientation", location.getBearing());
                // The server is sent the opposite of the current local status: 0 becomes 1 (go
                // online) and 1 becomes 0 (go offline). The local status flips only after the
                // server accepts, through changeStatus().
                body.put("status", (1 - getData().me.status));
                body.put("current_vehicle_id", getData().me.currentVehicleId);

                MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, body.toString());

                String url = String.format(Constant.URI_CHANGE_STATUS, getData().me.id);

                Request request = new Request.Builder()
                        .url(url)
                        .put(requestBody)
                        .build();

                Response response = httpClient.newCall(request).execute();

                String result = response.body().string();

                ServerResponse<Object> serverResponse = gson.fromJson(result, ServerResponse.class);

                // The offline popup is cleared as soon as any server reply is parsed, whether or
                // not the change was accepted.
                offlinePopUp = false;

                if (serverResponse.noError(cbServerError)) {
                    getData().me.changeStatus();
                    if (getData().me.status == 0) {

                        if (mPickNGoService != null) {
                            mPickNGoService.offline();
                        }

                        // want_exit_app is a one-shot flag. It is reset before finish() so the
                        // next offline change does not close the app again.
                        if (preference.getBoolean("want_exit_app", false)) {
                            preference.edit().putBoolean("want_exit_app", false).commit();
                            finish();
                        }

                    } else {
                        // Orders cached from a previous online session are cleared before the
                        // online screen is shown again.
                        getData().mAllOrderList.clear();

                        replaceContainerFragmentFromBottom(new MainOnlineFragment());
                        if (mPickNGoService != null) {
                            mPickNGoService.online(getData().me, 3000);
                        }

                    }

                    final UserInfoFragment userInfoFragment = (UserInfoFragment) mFragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName());
                    if (userInfoFragment != null) {
                        // The drawer's views may only be touched on the UI thread.
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                userInfoFragment.updateStatus();
                                userInfoFragment.updateVehicle();
                            }
                        });
                    }
                } else {
                    // Only the ongoing-trip error gets its own dialog. Every other server error is
                    // left to what noError already did with cbServerError.
                    switch (serverResponse.error) {
                        case "A trip is ongoing, cannot go offline.":
                           new com.google.android.material.dialog.MaterialAlertDialogBuilder(
                                   this, R.style.AlertDialogTheme)
                                   .setMessage(serverResponse.error)
                                   .setPositiveButton(getResources()
                                           .getString(R.string.ok), new DialogInterface.OnClickListener() {
                                       @Override
                                       public void onClick(DialogInterface dialog, int which) {
                                           getDriverTripTask(getData().me.goingTripid);
                                       }})
                                   .show();
                            break;
                    }
                }
            } else {
                showToast("你已完成登記。若要現在開工，請於室外並開啟GPS，以便接單(GPS定位可能需時)。", Toast.LENGTH_SHORT);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // This runs on every path, including exceptions and a missing location, so the loading
        // state started in changeStatusTask is always cleared.
        setLoading(false);
    }

    private void rectifyStatusWorker() {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());

            String url = String.format(Constant.URI_GET_APPROVED_STATUS, getData().me.id);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String result = response.body().string();
            Type type = new TypeToken<ServerResponse<Integer>>(){}.getType();


            ServerResponse<Integer> serverResponse = gson.fromJson(result, type);
            if (serverResponse.noError(cbServerError)) {
                int approvedStatus = serverResponse.data;
                // If the server reports the driver as not approved while the app still shows them
                // online, the normal status-change message is queued. Because the value sent is
                // the flip of the current status, this takes the driver offline.
                if (approvedStatus == 0 && getData().me.status == 1) {
                    backgroundHandler.sendMessage(Message.obtain(null, 1));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void getLastMessage(final Trip trip) {
        getLastMessageTask(trip);
    }

    public void getLastMessageTask(final Trip trip) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getLastMessageWorker(trip);
            }
        });
    }

    private void getLastMessageWorker(Trip trip) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");
            body.put("trip_id", trip.id);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());

            String url = String.format(Constant.URI_GET_APPROVED_STATUS, getData().me.id);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String result = response.body().string();
            Type type = new TypeToken<ServerResponse<Integer>>(){}.getType();


            // The reply is checked only so that server errors reach cbServerError. The data itself
            // is not used, and exceptions are silently ignored.
            ServerResponse<Integer> serverResponse = gson.fromJson(result, type);
            serverResponse.noError(cbServerError);
        } catch (Exception e) {

        }
    }

    /**
     * The page argument is ignored here. This overload always asks for page 1 with 100 messages
     * per page.
     */
    public void getMessages(final Trip trip, final int page) {
        getMessages(trip, 1, 100);
    }

    public void getMessages(final Trip trip, final int page, final int per_page) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getMessagesWorker(trip, page, per_page);
            }
        });
    }

    public void getMessagesTask(final Trip trip, final int page, final int per_page) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getMessagesWorker(trip, page, per_page);
            }
        });
    }


    private void getMessagesWorker(Trip trip, int page, int per_page) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");
            body.put("trip_id", trip.id);
            body.put("page", page);
            body.put("per_page",per_page);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());

            String url = String.format(Constant.URI_MESSAGE_GET_MESSAGE_LIST, getData().me.id);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String result = response.body().string();
            Type type = new TypeToken<ServerResponse<List<hk.syratro.hktaxidriver.model.chat.Message>>>(){}.getType();


            final ServerResponse<List<hk.syratro.hktaxidriver.model.chat.Message>> serverResponse = gson.fromJson(result, type);
            if (serverResponse.noError(cbServerError)) {
                // The fragment is looked up on the background thread, but its callback is posted
                // to the UI thread.
                final MessagesFragment messagesFragment = (MessagesFragment) mFragmentManager.findFragmentByTag(MessagesFragment.class.getSimpleName());
                if (messagesFragment != null) {
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            messagesFragment.onMessages(serverResponse.data);
                        }
                    });

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Message 62 is dispatched to getChatsWorker on the background handler.
     */
    public void getChatsTask() {
        Message message = Message.obtain();
        message.what = 62;
        backgroundHandler.sendMessage(message);
    }

    public void getChatsWorker(Message m) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());

            String url = String.format(Constant.URI_GET_CHATS);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String result = response.body().string();
            Type type = new TypeToken<ServerResponse<List<Chat>>>(){}.getType();


            final ServerResponse<List<Chat>> serverResponse = gson.fromJson(result, type);
            if (serverResponse.noError(cbServerError)) {
                final ChatsFragment chatsFragment = (ChatsFragment) mFragmentManager.findFragmentByTag(ChatsFragment.class.getSimpleName());
                if (chatsFragment != null) {
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            chatsFragment.onChats(serverResponse.data);
                        }
                    });

                }
            }
        } catch (Exception e) {
            // Any failure, whether network, parse or JSON building, is reported to the chats
            // screen as a generic error if that screen is attached.
            final ChatsFragment chatsFragment = (ChatsFragment) mFragmentManager.findFragmentByTag(ChatsFragment.class.getSimpleName());
            if (chatsFragment != null) {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        chatsFragment.showError();
                    }
                });

            }
        }
    }

    public void sendMessage(final SendMessageDTO sendMessageDTO) {
        sendMessageTask(sendMessageDTO);
    }

    public void sendMessageTask(final SendMessageDTO messageDTO) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                sendMessageWorker(messageDTO);
            }
        });
    }

    private void sendMessageWorker(SendMessageDTO dto) {
        try {
            final MultipartBody.Builder builder = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("trip_id", String.valueOf(dto.tripId));

            // Blank or whitespace-only text is left out, so a message may carry only an image. The
            // original untrimmed text is what gets sent when present.
            if (dto.message != null && dto.message.trim().length() > 0) {
                builder.addFormDataPart("message", dto.message);
            }
            if (dto.filePath != null) {
                File file = new File(dto.filePath);
                // The file path is also sent as the part's filename, and the upload is always
                // labelled image/jpg whatever the file holds.
                builder.addFormDataPart("file", dto.filePath,
                                RequestBody.create(MediaType.parse("image/jpg"), file));
            }

            MultipartBody multipartBody = builder.build();

            Request request = new Request.Builder()
                    .url(Constant.URI_MESSAGE_SEND_MESSAGE)
                    .post(multipartBody)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String result = response.body().string();

            Type type = new TypeToken<ServerResponse<hk.syratro.hktaxidriver.model.chat.Message>>(){}.getType();
            final ServerResponse<hk.syratro.hktaxidriver.model.chat.Message> serverResponse = gson.fromJson(result, type);

            if (serverResponse.noError(cbServerError)) {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessagesFragment messagesFragment = (MessagesFragment)
                                mFragmentManager.findFragmentByTag(MessagesFragment.class.getSimpleName());
                        if (messagesFragment != null) {
                            messagesFragment.onMessageAdded(serverResponse.data);
                        }
                    }
                });

            }

        } catch (IOException e) {
            showToast("No internet connection", Toast.LENGTH_SHORT);
        }

    }

    public void getMessageDetail(hk.syratro.hktaxidriver.model.chat.Message message) {
        getMessageDetailTask(message);
    }

    public void getMessageDetailTask(final hk.syratro.hktaxidriver.model.chat.Message message) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getMessageDetailWorker(message);
            }
        });
    }

    private void getMessageDetailWorker(hk.syratro.hktaxidriver.model.chat.Message message) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");
            body.put("message_id", message.id);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());

            String url = String.format(Constant.URI_GET_CHATS);
            Request request = new Request.Builder()
                    .url(url)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();

            String result = response.body().string();
            Type type = new TypeToken<ServerResponse<Message>>(){}.getType();


            final ServerResponse<Message> serverResponse = gson.fromJson(result, type);
            if (serverResponse.noError(cbServerError)) {
                //handle successful
                Log.d(TAG, "getMessageDetailWorker: handle successful");
            } else {
                //handle unsuccessful
                Log.d(TAG, "getMessageDetailWorker: handle unsuccessful");
            }
        } catch (Exception e) {
            //handle failed
            Log.d(TAG, "getMessageDetailWorker: handle failed");
        }
    }

    //region translate message task
    public void translateMessage(final hk.syratro.hktaxidriver.model.chat.Message message) {
        // Translation is queued on the background handler like the other chat requests.
        translateMessageTask(message);
    }

    public void translateMessageTask(final hk.syratro.hktaxidriver.model.chat.Message message) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                translateMessageWorker(message);
            }
        });
    }
    //endregion


    public interface getNoOfUnseenMsgCallback{
        void getNoOfUnseenMsgCallBack(int noOfUnseenMsg);
    }

    /**
     * Runs on the background thread because execute() blocks. The reply is parsed and logged, but
     * no fragment or callback receives the translations.
     */
    private void translateMessageWorker(final hk.syratro.hktaxidriver.model.chat.Message message) {
        try {
            // The finally block undoes this, so the loading indicator is cleared even when the
            // request or parsing throws.
            setLoading(true);
            // prepare data for server
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");
            body.put("message_id", message.id);

            // JSON bodies for the server are built with org.json. Replies are read back with Gson
            // into ServerResponse<T>, whose type argument is kept through an anonymous TypeToken
            // subclass.
            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(String.format(Constant.URI_TRANSLATE_MESSAGE, getData().me.id))
                    .post(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            // The anonymous TypeToken subclass is required because Java erases the generic type at
            // runtime. Without it Gson could not build the List<Translation> inside the response.
            ServerResponse<List<Translation>> ret = gson.fromJson(json, new TypeToken<ServerResponse<List<Translation>>>() {
            }.getType());
            // noError(cbServerError) decides between the success and failure branch. The
            // server-error callback is handed in so the response can report the error itself.
            if (ret.noError(cbServerError)) {
                Log.d(TAG, "translateMessageWorker: handle translation successful");
            } else {
                Log.d(TAG, "translateMessageWorker: handle translation unsuccessful");
            }
        } catch (Exception ignore) {
        } finally {
            setLoading(false);
        }
    }

    public void updateMessageStatus(final hk.syratro.hktaxidriver.model.chat.Message msg, int status) {
        this.updateMessageStatusTask(msg, status);
    }

    /**
     * The status is sent on backgroundHandler so the network call stays off the UI thread.
     */
    public void updateMessageStatusTask(final hk.syratro.hktaxidriver.model.chat.Message msg, final int status) {
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.updateMessageStatusWorker(msg, status);
            }
        });
    }

    private void updateMessageStatusWorker(final hk.syratro.hktaxidriver.model.chat.Message msg, final int status) {
        try {
            // prepare data for server
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");
            body.put("message_id", msg.id);
            body.put("new_status", status);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_MESSAGE_UPDATE_MESSAGE_STATUS)
                    .post(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<String> ret = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                // The fragment is looked up by tag at reply time, not captured when the task was
                // queued. If the driver has already left the messages screen, the lookup returns
                // null and the update is skipped.
                MessagesFragment fragment = (MessagesFragment) mFragmentManager.findFragmentByTag("MessagesFragment");
                if (fragment != null) {
                    fragment.updateMessageStatus(msg, status);
                }
            } else {
                Log.d(TAG, "updateMessageStatusWorker: handle update message status unsuccessful");
            }
        } catch (Exception ignore) {
        }
    }

    public void getTripCompletedTask(final Trip trip) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {

            }
        });
    }

    public void getMessagesAfter(Trip trip, int firstMsgId) {
        this.getMessagesAfterTask(trip, firstMsgId);
    }

    public void getMessagesAfterTask(final Trip trip, final int firstMsgId) {
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.getMessagesAfterWorker(trip, firstMsgId);
            }
        });
    }

    /**
     * This posts to the same update_message_status endpoint as updateMessageStatusWorker, but with
     * trip_id and message_id. The parsed list is only logged.
     */
    private void getMessagesAfterWorker(Trip trip, int firstMsgId) {
        try {
            // prepare data for server
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("user_type", "Driver");
            body.put("trip_id", trip.id);
            body.put("message_id", firstMsgId);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_MESSAGE_UPDATE_MESSAGE_STATUS)
                    .post(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            // In this file, Message refers to android.os.Message, not the chat Message model.
            ServerResponse<List<Message>> ret = gson.fromJson(json, new TypeToken<ServerResponse<List<Message>>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                Log.d(TAG, "getMessageAfterWorker: handle successful");
            } else {
                Log.d(TAG, "getMessageAfterWorker: handle unsuccessful");
            }
        } catch (Exception ignore) {
            Log.d(TAG, "getMessageAfterWorker: handle failed");
        }
    }

    public interface PaymentReminderCallback {
        void onSuccess();
    }

    public void paymentReminderTask(final int tripId, final PaymentReminderCallback paymentReminderCallback) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                MainActivity.this.paymentReminderWorker(tripId, paymentReminderCallback);
            }
        });
    }

    /**
     * The callback is optional and may be null. It runs on the background thread, so it must not
     * touch views directly.
     */
    private void paymentReminderWorker(final int tripId, PaymentReminderCallback paymentReminderCallback) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("trip_id", tripId);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_PAYMENT_REMINDER)
                    .post(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<Integer> ret = gson.fromJson(json, new TypeToken<ServerResponse<Integer>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                if (paymentReminderCallback != null) {
                    paymentReminderCallback.onSuccess();
                }
            }
        } catch (Exception ignore) {
        }
    }

    // ---- online/record ----

    public void getRecordTask() {
        // Message.what 2 is the record request. The handler's handleMessage, which is not in this
        // section, maps each what code to its worker: 2, 4, 5, 6, 7, 39, 40, 41 and 57 in this
        // file. A new task needs a code that does not collide with these.
        backgroundHandler.sendMessage(Message.obtain(null, 2));
    }

    private void getRecordWorker() {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(String.format(Constant.URI_GET_RECORD, getData().me.id))
                    .post(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<Record> ret = gson.fromJson(json, new TypeToken<ServerResponse<Record>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                final Record record = ret.data;
                // The record is delivered straight from the background thread, so
                // InProgressTripFragment.updateRecord must handle being called off the UI thread.
                InProgressTripFragment fragment = (InProgressTripFragment) mFragmentManager.findFragmentByTag("InProgressTripFragment");
                if (fragment != null) {
                    fragment.updateRecord(record);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- online/main/orders ----

    public void getOrdersTask() {
        backgroundHandler.sendMessage(Message.obtain(null, 4));
    }

    private void getOrdersWorker() {
        // This is checked before any network call, so no orders are fetched while the online main
        // screen is not attached.
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment == null)
            return;

        try {
            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(String.format(Constant.URI_GET_ORDERS, getData().me.id))
                    .post(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<Trip[]> ret = gson.fromJson(json, new TypeToken<ServerResponse<Trip[]>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                final Trip[] orders = ret.data;
                // The list is filtered and handed to the UI on the main thread because
                // updateOrders and checkTrafficNewsSize touch views.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<Trip> orderList = new ArrayList<>();
                        // This copies into an ArrayList because Arrays.asList returns a fixed-size
                        // list, and remove() on it would throw UnsupportedOperationException.
                        orderList.addAll(Arrays.asList(orders));
                        // For drivers with specialType 3, orders whose appId is 0 are dropped.
                        // Example: appIds [5, 0, 7] become [5, 7].
                        if (getData() != null && getData().me != null
                                && getData().me.specialType == 3) {
                            // The loop goes backwards so each remove() shifts only entries that
                            // have already been checked, and no index is skipped.
                            for (int i = orderList.size() - 1; i >= 0; i--) {
                                if (orderList.get(i).appId == 0) {
                                    orderList.remove(i);
                                }
                            }
                        }
                        updateOrders(orderList);
                        checkTrafficNewsSize();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void takeOrderTask(Trip trip) {
        // The loading indicator is turned on here on the caller's thread and turned off at the end
        // of takeOrderWorker, after the try/catch.
        setLoading(true);
        Message msg = Message.obtain();
        msg.what = 5;
        msg.obj = trip;
        backgroundHandler.sendMessage(msg);
    }

    private void takeOrderWorker(final Message msg) {
        try {
            final Trip trip = (Trip) msg.obj;
            String url = String.format("%s/%d", Constant.URI_TRIPS, trip.id);

            JSONObject body = new JSONObject();
            body.put("user_type", "Driver");
            body.put("access_token", getData().me.accessToken);
            body.put("id", trip.id);
            // The requested status is 2 for a booking and 3 for an immediate order.
            body.put("status", trip.isBooking ? 2 : 3);

            // minutes_to_pickup is sent only for operator-call orders. Other orders omit the key
            // entirely.
            if (trip.isOperatorCallOrder) {
                body.put("minutes_to_pickup", trip.minutesToPickup);
            }
            body.put("order_taken_time", trip.orderTakenTime);
            body.put("pocket_point_id_by_pickup_time", trip.pocketPointIdByPickupTime);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .put(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            final ServerResponse<CompletedTrip> ret = gson.fromJson(json, new TypeToken<ServerResponse<CompletedTrip>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                final CompletedTrip completedTrip = ret.data;
                // If the server answers with status 6, the take already produced a finished trip,
                // so the flow skips picking and goes straight to the agent screen or the payment
                // screen.
                if (completedTrip.status == 6) {
                    // The agent screen is used only when both the agent plate and the agent phone
                    // are present. If either is null, the driver sees the payment screen.
                    if (completedTrip.agentCarPlateNumber != null
                            && completedTrip.agentPhone != null) {
                        replaceContainerFragment(new AgentFragment(completedTrip));
                    } else {
                        replaceContainerFragment(new PaymentFragment(completedTrip));
                    }
                } else {
                    // A booking goes to the taken screen with no active trip. An immediate order
                    // becomes the driver's going trip and starts auto-arrival tracking.
                    if (completedTrip.isBooking) {
                        replaceContainerFragment(new TakenFragment(completedTrip));
                    } else {
                        // set going trip
                        getData().me.goingTripid = completedTrip.id;

                        replaceContainerFragment(new PickingFragment(completedTrip));
                        mPickNGoService.autoTripArrive(completedTrip, MainActivity.this);
                    }
                }
            } else {
				pngRunOnUiThread(new Runnable() {
					@Override
					public void run() {
                        // This is a modal error dialog. Confirming it always returns the driver to
                        // the main screen.
                        MaterialAlertDialogBuilder alert = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                                .setMessage(ret.error)
                                .setPositiveButton("明白", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        goBackMainScreen();
                                    }
                                });
                        AlertDialog finalD = alert.show();
                        // The message view is looked up only after show(), because before that the
                        // dialog has no inflated views.
                        TextView messageTextView = (TextView)finalD.findViewById(android.R.id.message);
                        messageTextView.setTextSize(18);

						// on this error, remove the order from the list
						if (ret.error.equals("接單失敗")) {
						    removeOrder(trip.id, trip.isBooking);
						}
					}
				});

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This line sits outside try/finally. If setLoading itself throws it is not reached, but
        // any exception from the request is caught above, so the indicator is still cleared.
        setLoading(false);
    }

    public void updateTripStatusTask(TakenTrip trip) {
        Message msg = Message.obtain();
        msg.what = 6;
        msg.obj = trip;
        backgroundHandler.sendMessage(msg);
    }

    /**
     * The trip advances one status step: the request asks for trip.status + 1. Example: a trip at
     * status 3 (picking) is sent 4 (going).
     */
    private void updateTripStatusWorker(final Message msg) {
        try {
            final TakenTrip trip = (TakenTrip) msg.obj;
            String url = String.format(Constant.URI_UPDATE_TRIP_STATUS, trip.id);

            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("status", trip.status + 1);


            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .put(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<TakenTrip> ret = gson.fromJson(json, new TypeToken<ServerResponse<TakenTrip>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                final TakenTrip takenTrip = ret.data;

                // goingTripid is taken from the server's trip. Case 3 then overwrites it with the
                // local trip's id.
                getData().me.goingTripid = takenTrip.id;

                switch (takenTrip.status) {
                    case 3:
                        getData().me.goingTripid = trip.id;
                        replaceContainerFragment(new PickingFragment(takenTrip));
                        mPickNGoService.autoTripArrive(takenTrip, MainActivity.this);
                        break;
                    case 4:
                        replaceContainerFragment(new GoingFragment(takenTrip));
                        mPickNGoService.stopTripArrive();
                        break;
                    case 5:
                        // Receipts, Octopus, OePay and e-payments need the driver to enter a
                        // surcharge. Otherwise the surcharge is forced to 0 and submitted straight
                        // away.
                        if (trip.receiptRequired || trip.payByOctopus || trip.payByOePay
								|| PaymentMethod.isEPayment(trip.paidCardId)
                                || PaymentMethod.isOctopus(trip.paidCardId)) {
                            replaceContainerFragment(new SurchargeFragment(takenTrip));
                            mPickNGoService.stopTripArrive();
                        } else {
                            // remove surcharge
                            takenTrip.surcharge = 0;
                            mPickNGoService.stopTripArrive();
                            addSurchargeTask(takenTrip);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                // Both branches show the same toast. Any server error here is reported as the
                // 8-minute minimum before completing.
                if (ret.error.equals("你已接單成功。請接載乘客前往目的地後完成訂單。")) {
                    showToast("接單後，須於8分鐘後才能完成訂單。請接載乘客前往目的地後才按完成訂單。", Toast.LENGTH_SHORT);
                } else {
                    showToast("接單後，須於8分鐘後才能完成訂單。請接載乘客前往目的地後才按完成訂單。", Toast.LENGTH_SHORT);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void deleteMessageTask(int messageId) {
        Message msg = Message.obtain();
        msg.what = 40;
        msg.obj = messageId;
        backgroundHandler.sendMessage(msg);
    }

    private void deleteMessageWorker(final Message msg) {
        try {
            // The unboxing cast requires msg.obj to be the Integer set by deleteMessageTask. Any
            // other type throws ClassCastException, which is caught and only printed.
            int messageId = (int) msg.obj;

            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("message_id", messageId);

            RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_DELETE_MESSAGE)
                    .post(postBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse ret = gson.fromJson(json, ServerResponse.class);
            if (ret.noError(cbServerError)) {
                // After a successful delete, the toast is shown and the screen is popped on the UI
                // thread, returning from the message detail.
                showToast("已刪除", Toast.LENGTH_SHORT);
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onBackPressed();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void readMessageTask(int messageId) {
        Message msg = Message.obtain();
        msg.what = 41;
        msg.obj = messageId;
        backgroundHandler.sendMessage(msg);
    }

    private void readMessagerWorker(final Message msg) {
        try {
            int messageId = (int) msg.obj;

            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("message_id", messageId);

            RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder().url(Constant.URI_SET_MESSAGE_SEEN)
                    .post(postBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse ret = gson.fromJson(json, ServerResponse.class);
            if (!ret.noError(cbServerError)) {
                showToast(getResources().getString(R.string.server_error), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    interface getUserNotificationCallBack{
        void getUserNotificationCallBack(int responseCode, PNGNotification[] msg);
    }

    public void getUserNotificationTask(getUserNotificationCallBack cb){
        // With an empty token this calls signInTask, passes it that same empty token, and does not
        // queue the request. The callback is never invoked in this case.
        if(mDataFragment.getData().me.accessToken.isEmpty()){
            Log.d(TAG, "getUserNotificationTask: no access token");
            signInTask(mDataFragment.getData().me.accessToken);
            return;
        }
        Message msg = Message.obtain();
        msg.what = 39;
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    private void getUserNotificationWorker(Message msg){
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);

            RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_MESSAGE)
                    .post(postBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<PNGNotification[]> ret = gson.fromJson(json, new TypeToken<ServerResponse<PNGNotification[]>>() {
            }.getType());
            // The callback runs on the UI thread and gets the HTTP code. On a server error, or on
            // any caught exception, it is never called.
            if(ret.noError(cbServerError)){
                final getUserNotificationCallBack cb = (getUserNotificationCallBack) msg.obj;
                // code is the transport status from OkHttp, not any code inside the JSON body.
                final int code = response.code();
                final PNGNotification[] data = ret.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.getUserNotificationCallBack(code, data);
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException ioEx){
            Log.d(TAG, "getUserNotificationWorker network error");
            ioEx.printStackTrace();
        } catch (JsonSyntaxException jsonEx){
            Log.d(TAG, "getUserNotificationWorker gson error");
            jsonEx.printStackTrace();
        }
    }

    public void getNoOfUnseenMsgTask(getNoOfUnseenMsgCallback cb){
        // Same empty-token rule as getUserNotificationTask: no request is queued and the callback
        // is not called.
        if(this.mDataFragment.getData().me.accessToken.isEmpty()){
            this.signInTask(this.mDataFragment.getData().me.accessToken);
            return;
        }

        Message msg = Message.obtain();
        msg.what = 57;
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    private void getNoOfUnseenMsgWorker(Message msg){
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);

            RequestBody postBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_NO_OF_UNSEEN_MSG)
                    .post(postBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<Integer> ret = gson.fromJson(json, new TypeToken<ServerResponse<Integer>>() {
            }.getType());
            if(ret.noError(cbServerError)){
                getNoOfUnseenMsgCallback cb = (getNoOfUnseenMsgCallback) msg.obj;
                if(cb!=null){
                    // Unlike the notification callback, this runs on the background thread.
                    // ret.data is unboxed, so a null count throws NPE, which the catch below
                    // swallows.
                    cb.getNoOfUnseenMsgCallBack(ret.data);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    // ---- trip/add_surcharge ----

    public void addSurchargeTask(TakenTrip trip) {
        Message msg = Message.obtain();
        msg.what = 7;
        msg.obj = trip;
        backgroundHandler.sendMessage(msg);
    }

    private void addSurchargeWorker(Message msg) {
        TakenTrip trip = (TakenTrip) msg.obj;
        try {
            setLoading(true);
            String url = String.format(Constant.URI_ADD_SURCHARGE, trip.id);

            JSONObject body = new JSONObject();
            body.put("access_token", getData().me.accessToken);
            body.put("fare", trip.surcharge);

            RequestBody httpBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), body.toString());
            Request request = new Request.Builder()
                    .url(url)
                    .put(httpBody)
                    .build();
            okhttp3.Response response = httpClient.newCall(request).execute();
            String json = response.body().string();

            ServerResponse<CompletedTrip> ret = gson.fromJson(json, new TypeToken<ServerResponse<CompletedTrip>>() {
            }.getType());
            if (ret.noError(cbServerError)) {
                // Once the surcharge is accepted, the trip is finished, so no trip remains in
                // progress.
                getData().me.goingTripid = 0;

                CompletedTrip completedTrip = ret.data;
                // The Octopus reader is started for the total price only for Octopus or OePay
                // payments. Other payment methods skip straight to fetching the trip.
                if (completedTrip.payByOctopus || completedTrip.payByOePay
                        || PaymentMethod.isOctopus(trip.paidCardId)) {
                    startOctopus(completedTrip.totalPrice);
                }

                getDriverTripTask(completedTrip);
            } else {
                // The service is used as the Toast context. Toast.makeText is called on the
                // background thread here.
                Toast.makeText(mPickNGoService, ret.error, Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
            // Network failures get a "no connection" message, and every other failure a generic
            // one. Both go through handleAddSurchargeError with the same trip.
            e.printStackTrace();
            handleAddSurchargeError(trip, getResources().getString(R.string.no_internet_connection));
        } catch (Exception e) {
            e.printStackTrace();
            handleAddSurchargeError(trip, getResources().getString(R.string.something_went_wrong));
        } finally {
            setLoading(false);
        }
    }
	public void handleAddSurchargeError(Trip obj, String errorMsg) {
		uiHandler.postDelayed(new Runnable() {
			// Waits 7000 ms, then fetches the trip again so the screen follows the trip's current
			// status on the server rather than the failed surcharge attempt.
			@Override
			public void run() {
				getDriverTripTask(obj);
			}
		}, 7000);
	}

	/**
	 * Queues message code 8 on backgroundHandler. getTripGoogleRouteWorker runs the request, and
	 * msg.obj carries the trip id as a boxed Integer.
	 */
	public void getTripGoogleRouteTask(int tripId) {
		Message msg = Message.obtain();
		msg.what = 8;
		msg.obj = tripId;
		backgroundHandler.sendMessage(msg);
	}

	/**
	 * Fetches the trip's encoded polyline and draws it in blue. The route is drawn only while the
	 * picking or going screen is attached; otherwise the decoded route is discarded.
	 */
	private void getTripGoogleRouteWorker(Message msg) {
		try {
			int tripId = (Integer) msg.obj;
			String sendUrl = String.format(Constant.URI_GET_TRIP_GOOGLE_ROUTE, tripId);
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<String>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				String routeString = serverRes.data;
				// A null route string means there is nothing to draw, and no error is reported.
				if (routeString != null) {
					List<LatLng> routeList = Utility.decodeGooglePolyline(routeString);
					PickingFragment pickingFrag = (PickingFragment) mFragmentManager
							.findFragmentByTag("PickingFragment");
					if (pickingFrag != null) {
						drawRoute(routeList, getResources().getColor(R.color.pngRouteBlue));
					}
					GoingFragment goingFrag = (GoingFragment) mFragmentManager
							.findFragmentByTag("GoingFragment");
					if (goingFrag != null) {
						drawRoute(routeList, getResources().getColor(R.color.pngRouteBlue));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 18 with the trip id. This route is the leg from the driver to the
	 * passenger.
	 */
	public void getTripGoogleRouteToPassengerTask(int tripId) {
		Message msg = Message.obtain();
		msg.what = 18;
		msg.obj = tripId;
		backgroundHandler.sendMessage(msg);
	}

	/**
	 * Unlike the trip route, this response is a full GoogleRoute object. It is drawn in red, and
	 * only on the picking screen.
	 */
	private void getTripGoogleRouteToPassengerWorker(Message msg) {
		try {
			int tripId = (Integer) msg.obj;
			String sendUrl = String.format(Constant.URI_GET_TRIP_GOOGLE_ROUTE_TO_PASSENGER, tripId);
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<GoogleRoute> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<GoogleRoute>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				GoogleRoute route = serverRes.data;
				if (route.routeString != null) {
					List<LatLng> routeList = Utility.decodeGooglePolyline(route.routeString);
					PickingFragment pickingFrag = (PickingFragment) mFragmentManager
							.findFragmentByTag("PickingFragment");
					if (pickingFrag != null) {
						drawRoute(routeList, getResources().getColor(R.color.pngRouteRed));
					}
					// Kept after a successful decode so that later code can reuse the route to the
					// passenger without fetching it again.
					mRouteToPassenger = route;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 9. The Driver object is serialised whole as the request body.
	 */
	public void updateUserInfoTask(Driver me) {
		Message msg = Message.obtain();
		msg.what = 9;
		msg.obj = me;
		backgroundHandler.sendMessage(msg);
	}

	private void updateUserInfoWorker(Message msg) {
		try {
			Driver me = (Driver) msg.obj;
			String jsonStr = gson.toJson(me);
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(String.format(Constant.URI_USER_INFO, getData().me.id)).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			if (serverRes.noError(cbServerError)) {
				Toast.makeText(this, "成功更新.", Toast.LENGTH_SHORT)
					.show();
				// Only the email is copied back into the cached driver. Other edited fields stay
				// as they were until the data is next loaded.
				getData().me.email = me.email;
				this.goBackMainScreen();
			} else {
				Toast.makeText(this, serverRes.error, Toast.LENGTH_SHORT)
					.show();
			}
		} catch (IOException e) {
			showToast(getString(R.string.no_internet_connection),
					Toast.LENGTH_SHORT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 10. The rating sent is the trip's passengerRating.
	 */
	public void rateTripTask(CompletedTrip trip) {
		Message msg = Message.obtain();
		msg.what = 10;
		msg.obj = trip;
		backgroundHandler.sendMessage(msg);
	}

	private void rateTripWorker(Message msg) {
		try {
			CompletedTrip trip = (CompletedTrip) msg.obj;
			String sendUrl = String.format(Constant.URI_RATE_TRIP, trip.id);
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);
			json.put("rating", trip.passengerRating);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			// The result is only passed to the error callback. A successful rating changes nothing
			// locally.
			serverRes.noError(cbServerError);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Packs the id and the animation flag into an int[] because a Message carries one object. For
	 * example, trip 42 sliding from the left becomes {42, 1}.
	 */
	public void getDriverTripTask(int tripId, boolean slideInFromLeft) {
		int[] msgData = new int[] {tripId, slideInFromLeft ? 1 : 0};
		Message msg = Message.obtain();
		msg.what = 14;
		msg.obj = msgData;
		backgroundHandler.sendMessage(msg);
	}

	public void getDriverTripTask(int tripId) {
		getDriverTripTask(tripId, false);
	}

	public void getDriverTripTask(Trip trip) {
		getDriverTripTask(trip.id);
	}

	/**
	 * Posts the trip id to the driver's trip endpoint. This uses the driver id and token from
	 * mDataFragment, not from getData().
	 */
	private void getDriverTripWorker(Message msg) {
		try {
			int[] msgData = (int[]) msg.obj;
			int tripId = msgData[0];
			final boolean slideInFromLeft = msgData[1] == 1;
			String sendUrl = String.format(Constant.URI_GET_DRIVER_TRIP, mDataFragment.getData().me.id);
			JSONObject json = new JSONObject();
			json.put("trip_id", tripId);
			json.put("access_token", mDataFragment.getData().me.accessToken);
			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
				.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<CompletedTrip> serverRes = gson.fromJson(resStr,
				new TypeToken<ServerResponse<CompletedTrip>>() {}.getType());
			if (serverRes.noError(cbServerError)) {
				final CompletedTrip newTrip = serverRes.data;
				pngRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						handleTrip(newTrip, slideInFromLeft);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point for trips that need no slide-in-from-left animation.
	 */
	private void handleTrip(CompletedTrip trip) {
		handleTrip(trip, false);
	}

	/**
	 * Maps a trip status to the screen to show. While a WebConversationMessageFragment is
	 * attached, the whole update is ignored.
	 */
	private void handleTrip(CompletedTrip trip, boolean slideInFromLeft) {
		WebConversationMessageFragment convMsgFrag = (WebConversationMessageFragment) mFragmentManager
				.findFragmentByTag("WebConversationMessageFragment");
		if (convMsgFrag != null) {
			return;
		} else {
			// Statuses 0, 11 and 12 are cancellations. 12 means an administrator cancelled, 11 a
			// general cancellation, and 0 a passenger cancellation.
			if (trip.status == 0
					|| trip.status == 11
					|| trip.status == 12) {
				String cancelledMessage;
				switch (trip.status) {
					case 12:
						cancelledMessage = "管理員取消了行程.";
						break;
					case 11:
						cancelledMessage = "你的行程已被取消.";
						break;
					default:
						cancelledMessage = "乘客取消了行程.";
						break;
				}
				// Reacts only if the cancelled trip is the one currently in progress. Clearing
				// goingTripid and stopping auto-arrival happens before any dialog is shown.
				if (getData().me.goingTripid == trip.id) {
					getData().me.goingTripid = 0;
					mPickNGoService.stopTripArrive();
					WebConversationMessageFragment webConsrsationMessageFrag = (WebConversationMessageFragment) mFragmentManager
							.findFragmentByTag("WebConversationMessageFragment");
					if (webConsrsationMessageFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
					// Each trip screen that is attached gets its own dialog that cannot be
					// dismissed. OK always returns to the main screen.
					TakenFragment takenFrag = (TakenFragment) mFragmentManager
							.findFragmentByTag("TakenFragment");
					if (takenFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
					PickingFragment pickingFrag = (PickingFragment) mFragmentManager
							.findFragmentByTag("PickingFragment");
					if (pickingFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
					GoingFragment goingFrag = (GoingFragment) mFragmentManager
							.findFragmentByTag("GoingFragment");
					if (goingFrag != null) {
						MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme);
						builder.setTitle("行程取消了")
							.setMessage(cancelledMessage)
							.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									goBackMainScreen();
								}
							})
							.setCancelable(false)
							.show();
					}
				}
			}
		}
		// These statuses are handled on their own, so a cancelled trip falls through here with no
		// fragment selected.
		BaseFragment fragment = null;
		switch (trip.status) {
			case 2:
				fragment = new TakenFragment(trip);
				break;
			// Statuses 3 (picking) and 4 (going) mark this trip as the one in progress. They also
			// start auto-arrival when the service is bound.
			case 3:
				fragment = new PickingFragment(trip);
				getData().me.goingTripid = trip.id;
				if (mPickNGoService != null) {
					mPickNGoService.autoTripArrive(trip, this);
				}
				break;
			case 4:
				fragment = new GoingFragment(trip);
				getData().me.goingTripid = trip.id;
				if (mPickNGoService != null) {
					mPickNGoService.autoTripArrive(trip, this);
				}
				break;
			// In status 5 the pay status decides the outcome. Pay statuses 0 and 1 normally open
			// the surcharge screen, and 2 and 3 always do.
			case 5:
				getData().me.goingTripid = trip.id;
				if (trip.tripPayStatusId == 1
						|| trip.tripPayStatusId == 0) {
					fragment = new SurchargeFragment(trip);
					if (mPickNGoService != null) {
						mPickNGoService.autoTripArrive(trip, this);
					}
					// Without receipt or electronic payment the surcharge is submitted as zero right away
					if (!trip.receiptRequired && !trip.payByOctopus && !trip.payByOePay && !PaymentMethod.isEPayment(trip.paidCardId)) {
						trip.surcharge = 0;
						this.addSurchargeTask(trip);
						fragment = null;
					}
				}
				if (trip.tripPayStatusId == 2) {
					fragment = new SurchargeFragment(trip);
				}
				if (trip.tripPayStatusId == 3) {
					fragment = new SurchargeFragment(trip);
				}

				break;
			case 6:
				// The agent screen is used only when both the agent plate and the phone are
				// present. Otherwise the payment screen is shown.
				if (trip.agentCarPlateNumber != null && trip.agentPhone != null) {
					fragment = new AgentFragment(trip);
				} else {
					fragment = new PaymentFragment(trip);
				}
				// Status 6 ends the in-progress marker, but only if it points at this trip.
				if (getData().me.goingTripid == trip.id) getData().me.goingTripid = 0;
				if (mPickNGoService != null) {
					mPickNGoService.autoTripArrive(trip, this);
				}
				break;
		}
		// With an empty back stack, the new screen is not shown.
		if (fragment != null && (mFragmentManager.getBackStackEntryCount() <= 0)) {
			return;
		}
		if(fragment != null) this.replaceContainerFragmentFromBottom(fragment, slideInFromLeft);
	}

	/**
	 * Queues message code 17. The cancellation reason comes from cancelledDescription.
	 */
	public void cancelOrderTask(CancelledTrip trip) {
		Message msg = Message.obtain();
		msg.what = 17;
		msg.obj = trip;
		backgroundHandler.sendMessage(msg);
	}

	private void cancelOrderWorker(Message msg) {
		try {
			CancelledTrip trip = (CancelledTrip) msg.obj;
			String sendUrl = String.format(Constant.URI_CANCEL_TRIP, trip.id);
			JSONObject json = new JSONObject();
			json.put("access_token", getData().me.accessToken);
			json.put("cancelling_reason", trip.cancelledDescription);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			if (serverRes.noError(cbServerError)) {
				if (getData().me.goingTripid == trip.id) getData().me.goingTripid = 0;
				goBackMainScreen();
			} else {
				// Only the "Less than 3 hours." error text gets a dialog, and it must match
				// exactly. Other errors go only to the error callback.
				switch (serverRes.error) {
					case "Less than 3 hours.":
						pngRunOnUiThread(new Runnable() {
							@Override
							public void run() {
								MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme);
								builder.setTitle("不能取消")
									.setMessage("你不能取消 3 小時內出發的乘客預訂訂單。")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setPositiveButton("是", null)
									.show();
							}
						});
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 19. true posts to /sessions/active and false to /sessions/inactive.
	 */
	private void changeActivityTask(Boolean enableActivity) {
		Message msg = Message.obtain();
		msg.what = 19;
		msg.obj = enableActivity;
		backgroundHandler.sendMessage(msg);
	}

	private void changeActivityWorker(Message msg) {
		try {
			Boolean enableActivity = (Boolean) msg.obj;
			String sendUrl = Constant.URI_SESSIONS;
			if (enableActivity) {
				sendUrl = sendUrl + "/active";
			} else {
				sendUrl = sendUrl + "/inactive";
			}
			JSONObject json = new JSONObject();
			json.put("user_type", "Driver");
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).post(body).build();
			Response response = httpClient.newCall(request).execute();
			// The response content is not read, but the body is closed so the connection is
			// released.
			response.body().close();
			// Becoming active also runs the version check, synchronously within the same worker.
			if (enableActivity) {
				checkVersion();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Blocking call. It is reached only from changeActivityWorker, not queued on its own.
	 */
	private void checkVersion() {
		try {
			String sendUrl = Constant.URI_GET_VERSION;
			Request request = new Request.Builder()
					.url(sendUrl).get().build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<Version[]> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<Version[]>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				Version[] versions = serverRes.data;
				for (int i = 0; i < versions.length; i++) {
					// Restart the app when this build is below the minimum driver version
					if (versions[i].appType.equals("Driver") && versions[i].minimumCode > AppHelper.getVersionCode(this)) {
						// Relaunches this app's launch intent after 100 ms with
						// FLAG_ACTIVITY_CLEAR_TOP, then finishes this activity.
						uiHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								Intent mStartActivity = getBaseContext().getPackageManager()
										.getLaunchIntentForPackage(getBaseContext().getPackageName());
								mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(mStartActivity);
								finish();
							}
						}, 100);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Queues message code 20 to report that the driver has arrived at the pickup point.
	 */
	public void driverArriveTask(TakenTrip trip) {
		Message msg = Message.obtain();
		msg.what = 20;
		msg.obj = trip;
		backgroundHandler.sendMessage(msg);
	}

	private void driverArriveWorker(Message msg) {
		try {
			TakenTrip trip = (TakenTrip) msg.obj;
			String sendUrl = String.format(Constant.URI_DRIVER_ARRIVE, trip.id);
			JSONObject json = new JSONObject();
			json.put("access_token", getData().me.accessToken);

			String jsonStr = json.toString();
			MediaType JSON = MediaType.parse("application/json; charset=utf-8");
			RequestBody body = RequestBody.create(JSON, jsonStr);
			Request request = new Request.Builder()
					.url(sendUrl).put(body).build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<String> serverRes = gson.fromJson(resStr,
					ServerResponse.class);
			if (serverRes.noError(cbServerError)) {
				// Fragment lookup and button changes are posted through pngRunOnUiThread.
				this.pngRunOnUiThread(new Runnable() {
					@Override
					public void run() {
						PickingFragment pickingFrag = (PickingFragment) mFragmentManager
								.findFragmentByTag("PickingFragment");
						if (pickingFrag != null) {
							// Disabling the pick button keeps the arrival from being sent again
							// from the same screen.
							pickingFrag.disablePickButton();
							Toast.makeText(MainActivity.this, getResources().getString(R.string.inform_arrive), Toast.LENGTH_SHORT)
									.show();
						}
					}
				});
			} else {
				Toast.makeText(this, serverRes.error, Toast.LENGTH_SHORT)
					.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows loading before queuing message code 53. The worker clears loading on every path,
	 * whether it succeeds or fails.
	 */
	public void getCallCentresTask() {
		setLoading(true);
		Message msg = Message.obtain();
		msg.what = 53;
		backgroundHandler.sendMessage(msg);
	}

	private void getCallCentresWorker() {
		try {
			String sendUrl = Constant.URI_GET_CALL_CENTRES;
			Request request = new Request.Builder()
					.url(sendUrl).get().build();
			Response response = httpClient.newCall(request).execute();
			String resStr = response.body().string();
			ServerResponse<CallCentre[]> serverRes = gson.fromJson(resStr,
					new TypeToken<ServerResponse<CallCentre[]>>() {
					}.getType());
			if (serverRes.noError(cbServerError)) {
				// Replaces the cached list of call centre options with a mutable copy of the
				// server array.
				getData().centreOptions = new LinkedList<>(Arrays.asList(serverRes.data));

				// If no vehicle registration screen is attached, the options are only cached for
				// later use.
				final RegisterVehicleFragment fragment = (RegisterVehicleFragment) mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
				if (fragment != null) {
					pngRunOnUiThread(new Runnable() {
						@Override
						public void run() {
							fragment.updateCentreOptions();
							setLoading(false);
						}
					});
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after both success and exceptions, so the loading state never stays on.
		setLoading(false);
	}

	/**
	 * Builds the App Indexing view action for the main page.
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder()
				.setName("Main Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
				.build();
		return new Action.Builder(Action.TYPE_VIEW)
				.setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED)
				.build();
	}

	/**
	 * connect/start, registerReceiver and the TTS replay timer are undone in onStop, in matching
	 * pairs.
	 */
	@Override
	public void onStart() {
		super.onStart();

		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
		// Receives broadcasts whose action equals the package name reported by AppHelper.
		IntentFilter filters = new IntentFilter(AppHelper.getPackageName(MainActivity.this));
		registerReceiver(receiver, filters);
		startTTSReplayTimer();
	}

	@Override
	public void onStop() {
		super.onStop();
		if (mPickNGoService != null) {
			// Switches the bound service to position-update interval 2 while the activity is not
			// visible.
			mPickNGoService.setPositionUpdateInterval(2);
		}

		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
		// Must stay paired with the registerReceiver in onStart.
		unregisterReceiver(receiver);
		stopTTSReplayTimer();
	}

	/**
	 * Shows loading, then queues message code 11.
	 */
	public void getVehiclesTask() {
		setLoading(true);
		Message msg = Message.obtain();
		msg.what = 11;
		backgroundHandler.sendMessage(msg);
	}

    /**
     * Runs on the background handler because execute() blocks; the vehicle list is stored on the
     * shared data object before any fragment is refreshed.
     */
    private void getVehiclesWorker(Message msg){
        try {
            // Create Request
            String urlString = String.format(Constant.URI_GET_VEHICLES, this.getData().me.id);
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
            String urlString = String.format(Constant.URI_DELETE_VEHICLE, this.getData().me.id);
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
                    // Reloading the list, clearing the current vehicle fields and the drawer's
                    // vehicle row all happen on the UI thread, after the server has confirmed the
                    // delete.
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            getVehiclesTask();
                            if(getData().me.currentVehicleId.equals(id)){
                                getData().me.currentVehicleId = null;
                                getData().me.currentVehicleModelId = null;
                                getData().me.currentCarTypeId = null;
                            }

                            UserInfoFragment userInfoFragment = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
                            if(userInfoFragment != null){
                                userInfoFragment.updateVehicle();
                            }
                        }
                    });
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
            String urlString = String.format(Constant.URI_GET_TRIP_STATUS, (int)msg.obj);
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
            String urlString = Constant.URI_GET_TODAY_EPAY_AMOUNT;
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
            String urlString = Constant.URI_GET_DAILY_EPAY_AMOUNT;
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
            String urlString = Constant.URI_GET_EPAY_TRIPS_OF_DATE;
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
        if (requestCode == Constant.REQUEST_GET_FROM_GALLEY_WCM && resultCode == RESULT_OK) {
            WebConversationMessageFragment newFragment = (WebConversationMessageFragment)mFragmentManager.findFragmentByTag("WebConversationMessageFragment");
            if(newFragment != null)
            {
                newFragment.uploadPhoto(data.getData());
            }
        }

        // Request code 1 returns a picked image; it is kept in mSelectedImage because it is used
        // later inside the permission callback.
        if(requestCode == Constant.REQUEST_GET_FROM_GALLERY && resultCode == Activity.RESULT_OK)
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
        else if(requestCode == Constant.REQUEST_IMAGE_CAPTURE && resultCode == Activity.RESULT_OK)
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

    /**
     * Queues the upload on backgroundHandler so the network call stays off the calling thread.
     * Unlike uploadPhotoTask2, the loading indicator is switched on inside the worker, not here.
     */
    public void uploadPhotoTask(final String fileType, final String photoPath) {

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPhotoWorker(fileType, photoPath);
            }
        });
    }

    /**
     * Sends the photo file unchanged, as a multipart form, together with the driver's access token
     * and id. Any exception, including a network failure or unparsable response, is only printed,
     * and loading is still cleared afterwards.
     */
    private void uploadPhotoWorker(String fileType, String photoPath) {
        setLoading(true);
        try {
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("driver_id", String.format("%d", getData().me.id))
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), new File(photoPath)))
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_USER_PHOTO)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>(){}.getType());
            if(response.noError(cbServerError)){
                // This tests the mUploadFileType field, not the fileType argument. photoUrl
                // changes only when that field is exactly "avatar", whatever file type was sent.
                if(mUploadFileType.equals("avatar")) {
                    getData().me.photoUrl = response.data;
                }
                // Fragment lookups and replacement must run on the UI thread. The document screen
                // is rebuilt, and the toast shown, only if a fragment tagged
                // "UserDocumentFragment" is currently attached.
                pngRunOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         UserDocumentFragment userDocumentFragment = (UserDocumentFragment)
                                                 mFragmentManager.findFragmentByTag("UserDocumentFragment");
                                         if (userDocumentFragment != null) {
                                             replaceContainerFragment(new UserDocumentFragment());
                                             showToast("成功上傳", Toast.LENGTH_SHORT);
                                         }
                                     }
                                 }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLoading(false);
    }

    public void uploadPhotoTask2(final String fileType, final String photoPath) {
        // Loading is switched on before posting, so it shows at once even while earlier background
        // jobs are still queued.
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPhotoWorker2(fileType, photoPath);
            }
        });
    }

    private void uploadPhotoWorker2(String fileType, String photoPath) {
        try {
            // Without a cipher key nothing is read, encrypted or sent, and the method returns at
            // once.
            if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                return;
            }
            // Replace the file content with its encrypted, Base64-encoded form before uploading
            File input = new File(photoPath);
            // The file at photoPath is overwritten in place with the Base64 text of the encrypted
            // bytes, so the plain image on disk is gone afterwards. Running this twice on the same
            // path encrypts the already encoded content a second time.
            byte[] imageBytes = new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
            // URL_SAFE uses '-' and '_' in place of '+' and '/'. Without NO_WRAP, Android also
            // inserts line breaks every 76 output characters.
            byte[] encodedData = Base64.encode(imageBytes,Base64.URL_SAFE);
            FileUtils.writeByteArrayToFile(input, encodedData);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("driver_id", String.format("%d", getData().me.id))
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), input))
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_USER_PHOTO2)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>(){}.getType());
            if(response.noError(cbServerError)){
                if(mUploadFileType.equals("avatar")) {
                    getData().me.photoUrl = response.data;
                }
                pngRunOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         UserDocumentFragment userDocumentFragment = (UserDocumentFragment)
                                                 mFragmentManager.findFragmentByTag("UserDocumentFragment");
                                         if (userDocumentFragment != null) {
                                             replaceContainerFragment(new UserDocumentFragment());
                                             showToast("成功上傳", Toast.LENGTH_SHORT);
                                         }
                                     }
                                 }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLoading(false);
    }

    public void uploadVehicleDocumentTask() {
        setLoading(true);
        // The worker is reached only through the what value 43 on backgroundHandler, so this
        // number must match the value the handler dispatches on.
        Message message = Message.obtain();
        message.what = 43;
        backgroundHandler.sendMessage(message);
    }

    private void uploadVehicleDocumentWorker() {
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            // The builder is configured and built in one chain here, then built again below. Only
            // the second result is sent.
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("document_type", String.valueOf(uploadFileType))
                    .addFormDataPart("vehicle_id", String.valueOf(getData().car.id))
                    .addFormDataPart("file", getData().photoPath,
                            RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)))
                    .build();

            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_VEHICLE_DOCUMENT)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse response = gson.fromJson(json, ServerResponse.class);
            if(response.noError(cbServerError)) {
                // After a successful upload the car is recorded as the driver's current vehicle
                // before registerVehicleTask runs. On a server error a toast is shown instead.
                // This worker never clears the loading indicator itself.
                getData().me.currentVehicleId = getData().car.id;
                registerVehicleTask();
            }
            else {
                showToast("到了 致電", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadDriverDocumentTask() {
        setLoading(true);
        Message message = Message.obtain();
        // Routed to uploadDriverDocumentWorker through what = 44 on backgroundHandler.
        message.what = 44;
        backgroundHandler.sendMessage(message);
    }

    /**
     * Uploads one driver document and drives a two-step sequence through uploadFileType. Value 3
     * stores license_path, then switches to 4 and opens the upload screen for the next document.
     * Value 4 stores driver_card_path and reloads the user info. Any other value sends the request
     * but updates nothing.
     */
    private void uploadDriverDocumentWorker() {
        try {
            // This early return still reaches the finally block, so loading is cleared.
            if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                return;
            }
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(uploadFileType));
            // The file part is optional. When photoPath is null or empty, only the token, user
            // type and document type are sent.
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_DRIVER_DOCUMENT)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            // A response without a "data" object or a "path" string throws JSONException. That
            // exception is caught below, so neither path is updated and uploadFileType does not
            // advance.
            JSONObject data = new JSONObject(json);
            switch (uploadFileType) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    uploadFileType = 4;
                    // photoPath is cleared so the next step does not resend the licence image as
                    // the second document.
                    getData().photoPath = null;
                    replaceContainerFragment(new UploadDocumentFragment("的士司機證"));
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    loadUserInfoTask();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
         finally {
            setLoading(false);
        }
    }

    public void uploadDriverDocumentTask2() {
        setLoading(true);
        Message message = Message.obtain();
        // Routed to uploadDriverDocumentWorker2 through what = 61 on backgroundHandler.
        message.what = 61;
        backgroundHandler.sendMessage(message);
    }

    private void uploadDriverDocumentWorker2() {
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(uploadFileType));
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                // The key is required only when there is a file to encrypt. A request without a
                // file goes out even when no key is set.
                if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                    return;
                }
                File input = new File(getData().photoPath);
                byte[] imageBytes =  new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
                byte[] encodedData = Base64.encode(imageBytes,Base64.URL_SAFE);
                // This replaces the image on disk with its encrypted Base64 form before it is
                // attached. A retry on the same photoPath would encrypt it again.
                FileUtils.writeByteArrayToFile(input, encodedData);
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), input));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_DRIVER_DOCUMENT2)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            JSONObject data = new JSONObject(json);
            switch (uploadFileType) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    uploadFileType = 4;
                    getData().photoPath = null;
                    replaceContainerFragment(new UploadDocumentFragment("的士司機證"));
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    loadUserInfoTask();
                    break;
            }
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    /**
     * documentId is boxed into message.obj as an Integer and cast back to int by the worker.
     * Routed through what = 54.
     */
    public void reUploadDriverDocumentTask(int documentId) {
        setLoading(true);
        Message message = Message.obtain();
        message.what = 54;
        message.obj = documentId;
        backgroundHandler.sendMessage(message);
    }

    /**
     * Re-sends a single document. Unlike the first-upload flow, uploadFileType and photoPath are
     * left untouched.
     */
    private void reUploadDriverDocumentWorker(Message backgroundMessage) {
        int documentId = (int) backgroundMessage.obj;
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(documentId));
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_DRIVER_DOCUMENT)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            JSONObject data = new JSONObject(json);
            // Only ids 3 and 4 update a stored path. Other ids are still uploaded and still lead
            // to the navigation below.
            switch (documentId) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    break;
            }
            // When status is -5, the activity is finished and relaunched with its own intent, so
            // the screen is rebuilt from scratch. Any other status returns to the main screen.
            if(getData().me.status == -5) {
                finish();
                startActivity(getIntent());
            } else {
                goBackMainScreen();
                showToast("成功上傳", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void reUploadDriverDocumentTask2(int documentId) {
        setLoading(true);
        Message message = Message.obtain();
        // Routed to reUploadDriverDocumentWorker2 through what = 60. The obj field carries the
        // boxed document id.
        message.what = 60;
        message.obj = documentId;
        backgroundHandler.sendMessage(message);
    }

    private void reUploadDriverDocumentWorker2(Message backgroundMessage) {
        int documentId = (int) backgroundMessage.obj;
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(documentId));
            // As in uploadDriverDocumentWorker2, the key check applies only when a file is
            // attached, and the local file is overwritten with its encrypted Base64 form.
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                    return;
                }
                File input = new File(getData().photoPath);
                byte[] imageBytes =  new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
                byte[] encodedData = Base64.encode(imageBytes,Base64.URL_SAFE);
                FileUtils.writeByteArrayToFile(input, encodedData);
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), input));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_DRIVER_DOCUMENT2)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            JSONObject data = new JSONObject(json);
            switch (documentId) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    break;
            }
            if(getData().me.status == -5) {
                finish();
                startActivity(getIntent());
            } else {
                goBackMainScreen();
                showToast("成功上傳", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    /**
     * Callback type taken by the signature uploads. The workers shown never invoke it.
     */
    interface OnDriverSignatureUploaded {
        void onUploadSuccessful();
    }

    public void uploadDriverSignatureTask(final String fileType, final String photoPath, final OnDriverSignatureUploaded onDriverSignatureUploaded) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadDriverSignatureWorker(fileType, photoPath, onDriverSignatureUploaded);
            }
        });
    }

    private void uploadDriverSignatureWorker(String fileType, String photoPath, OnDriverSignatureUploaded onDriverSignatureUploaded) {
        try {
            File input = new File(photoPath);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), input))
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_DRIVER_SIGNATURE)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            // On success the signature screen is popped from the back stack only if a fragment
            // tagged "SignatureFragment" is currently attached.
            if (response.noError(cbServerError)) {
                showToast(getString(R.string.success), Toast.LENGTH_SHORT);
                SignatureFragment signatureFragment = (SignatureFragment) mFragmentManager
                        .findFragmentByTag("SignatureFragment");
                if (signatureFragment != null) {
                    mFragmentManager.popBackStack();
                }
            } else {
                showToast("無法上傳您的簽名。請稍後再試", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void uploadDriverSignatureTask2(final String fileType, final String photoPath, final OnDriverSignatureUploaded onDriverSignatureUploaded) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadDriverSignatureWorker2(fileType, photoPath, onDriverSignatureUploaded);
            }
        });
    }

    private void uploadDriverSignatureWorker2(String fileType, String photoPath, OnDriverSignatureUploaded onDriverSignatureUploaded) {
        try {
            // No key means no upload. The finally block still clears loading.
            if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                return;
            }
            File input = new File(photoPath);
            byte[] imageBytes = new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
            byte[] encodedData = Base64.encode(imageBytes, Base64.URL_SAFE);
            // The signature file is overwritten with its encrypted Base64 form before being sent.
            FileUtils.writeByteArrayToFile(input, encodedData);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), input))
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_DRIVER_SIGNATURE2)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            if (response.noError(cbServerError)) {
                showToast(getString(R.string.success), Toast.LENGTH_SHORT);
                SignatureFragment signatureFragment = (SignatureFragment) mFragmentManager
                        .findFragmentByTag("SignatureFragment");
                if (signatureFragment != null) {
                    mFragmentManager.popBackStack();
                }
            } else {
                showToast("無法上傳您的簽名。請稍後再試", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void uploadVehiclesDriverSignatureTask(final String fileType, final String photoPath, final String vehicleId, final String ownerName) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadVehiclesDriverSignatureWorker(fileType, photoPath, vehicleId, ownerName);
            }
        });
    }

    /**
     * Exceptions other than IOException, such as a null access token or a malformed response, are
     * not caught here and propagate to the background handler after the finally block clears
     * loading.
     */
    public void uploadVehiclesDriverSignatureWorker(final String fileType, final String photoPath, final String vehicleId, final String ownerName) {
        try {
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("owner_name", ownerName)
                    .addFormDataPart("vehicle_id", vehicleId)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), new File(photoPath)))
                    .build();
            Request request = new Request.Builder()
                    .url(Constant.URI_UPLOAD_VEHICLE_DRIVER_SIGNATURE)
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            if (response.noError(cbServerError)) {
                // Sends a message with what = 1 to backgroundHandler. Posting through the UI
                // thread only changes which thread enqueues the message, not where it is handled.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = Message.obtain(null, 1);
                        backgroundHandler.sendMessage(message);
                    }
                });
            } else {
                showToast("上載簽署錯誤", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            showToast(getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } finally {
            setLoading(false);
        }
    }

    /**
     * Callable from any thread. The previous toast is cancelled first, so rapid calls replace one
     * another instead of queueing.
     */
    public void showToast(final String message, final int duration) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MainActivity.this, message, duration);
                mToast.show();
            }
        });
    }

    public void uploadFCMTokenTask() {
        // Routed to uploadFCMTokenWorker through what = 16 on backgroundHandler.
        backgroundHandler.sendMessage(Message.obtain(null, 16));
    }

    private void uploadFCMTokenWorker() {
        try {
            // The token can be null if Firebase has not produced one yet. JSONObject.put with a
            // null value removes the key, so fcm_token is then left out of the body.
            String token = FirebaseInstanceId.getInstance().getToken();
            JSONObject object = new JSONObject();
            object.put("user_type", "Driver");
            object.put("access_token", getData().me.accessToken);
            object.put("fcm_token", token);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            // The user id is placed in the path with %d and is also identified by the access token
            // in the body.
            Request request = new Request.Builder()
                    .url(String.format(Constant.URI_UPDATE_FCM_TOKEN, getData().me.id))
                    .put(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse response = gson.fromJson(json, ServerResponse.class);
            if(response.noError(cbServerError)) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delay is in milliseconds. The cancel runs on uiHandler's thread after that delay, and
     * cancelling an id that is no longer shown has no effect.
     */
    public void cancelNotification(final int notifyId, int delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancel(notifyId);
            }
        }, delay);
    }

    // Binary search over a list sorted by trip id in descending order; returns the index or -1
    private int haveOrder(List<Trip> orders, int num) {
        // Returns the first index whose id is at most num. For example, with ids [9, 7, 4, 2] and
        // num 4: mid 1 (7 > 4) gives low 2, then mid 2 (4) gives high 2, so index 2 is returned.
        // Searching for 5 also ends at index 2, and since 4 is not 5 the result is -1.
        int mid,
                low = 0,
                high = orders.size() - 1;
        // An empty list returns -1 before any get call is made.
        if (high < 0)
            return -1;
        while (low < high) {
            // low and high stay non-negative list indices, so the sum cannot overflow for any list
            // size Java allows.
            mid = (low + high) / 2;
            // This comparison depends on descending order. In an ascending list the search moves
            // the wrong way.
            if (num < (orders.get(mid).id))
                low = mid + 1;
            else
                high = mid;
        }
        if (orders.get(high).id == num)
            return high;
        else
            return -1;
    }

    public interface OnRegisterCarInfoTask{
        void onFailed();
        void onSuccess(String vehicleId);
    }

    /**
     * Replaces the cached order list with the server's list. An order whose id is already cached
     * keeps its original receive time, so its age stays correct. Only ids not seen before get
     * announced and stamped with the current time. Cached orders missing from orderList are
     * dropped.
     */
    private void updateOrders(List<Trip> orderList) {
        List<Trip> currentList = getData().mAllOrderList;
        for (Trip order : orderList) {
            boolean newOrder = true;
            // haveOrder returns the index of the matching id in currentList, and any negative
            // value means the id is absent.
            int index = haveOrder(currentList, order.id);
            if (-1 < index) {
                order.iOrderReceivedTime = currentList.get(index).iOrderReceivedTime;
                newOrder = false;
            }
            if (newOrder) {
                if (order.isOperatorCallOrder) {
                    if (isNewOrderTTS()) {
                        // An operator call order plays its recording twice in a row. Other orders
                        // get one spoken summary through ttsTrip.
                        for (int i = 0; i < 2; i++) {
                            playOperatorOrder(order.voicePath);
                        }
                    }
                } else {
                    if (isNewOrderTTS()) {
                        ttsTrip(order);
                    }
                }
                order.iOrderReceivedTime = System.currentTimeMillis();
            }
        }
        // The list is cleared and refilled rather than reassigned. mAllOrderList is then still the
        // same object that other holders of the list see.
        currentList.clear();
        for (Trip tripOrder : orderList) {
            currentList.add(tripOrder);
        }
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment != null) {
            fragment.setBookingNumber();
            fragment.refeshOrderList();
        }
    }

    // The order list is kept sorted by descending id; a binary search finds the insert position.
    private void addOrder(Trip order) {
        List<Trip> currentList = getData().mAllOrderList;
        // For an empty list high is -1, the search is skipped, and low stays 0, so the first order
        // is inserted at the head.
        int low = 0, high = currentList.size() - 1;
        if (0 <= high) {
            // The range narrows to the first position whose id is not greater than order.id. For
            // ids [9, 7, 4] and a new id of 5, low ends at 2 and the list becomes [9, 7, 5, 4].
            // The search never returns size(), so an id smaller than every cached id lands before
            // the last element, not after it.
            while (low < high) {
                int mid = (low + high) / 2;
                if (order.id < currentList.get(mid).id) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            // A duplicate id is ignored, so a repeated push neither re-announces the order nor
            // resets its receive time.
            if (currentList.get(low).id == order.id) {
                return;
            }
        }
        order.iOrderReceivedTime = System.currentTimeMillis();
        getData().mAllOrderList.add(low, order);
        if (order.isOperatorCallOrder) {
            if (isNewOrderTTS()) {
                for (int i = 0; i < 2; i++) {
                    playOperatorOrder(order.voicePath);
                }
            }
        } else {
            if (isNewOrderTTS()) {
                ttsTrip(order);
            }
        }
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment != null) {
            fragment.setBookingNumber();
            fragment.refeshOrderList();
        }
    }

    /**
     * Uses the same descending-id binary search as addOrder. Nothing happens to the list if the id
     * is not found. The fragment's order list is still refreshed, and the booking count is updated
     * only when updateBookingNumber is set.
     */
    private void removeOrder(int tripId,boolean updateBookingNumber) {

        List<Trip> currentList = getData().mAllOrderList;
        int low = 0, high = currentList.size() - 1;
        // The 0 <= high guard lets an empty list skip the loop, and the check below then does
        // nothing.
        while (0 <= high && low < high) {
            int mid = (low + high) / 2;
            if (tripId < currentList.get(mid).id) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        if (0 <= high) {
            // The search stops on the closest candidate, so the id must match exactly before
            // anything is removed.
            if (currentList.get(high).id == tripId){
                currentList.remove(high);
            }
        }
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment == null) {
            return;
        }
        if (updateBookingNumber){
            fragment.setBookingNumber();
        }
        fragment.refeshOrderList();
    }

    /**
     * Toolbar changes are posted to the UI thread, so this method may be called from the
     * background handler.
     */
    public void setToolBarButtonVisible(final int left, final int right) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.mToolbar != null) {
                    MainActivity.this.mToolbar.setToolBarButtonVisible(left, right);
                }
            }
        });
    }

    // Runs r on the UI thread only while the activity is ready.
    public void pngRunOnUiThread(final Runnable r) {
        // isActivityReady is read when the posted runnable runs, not when it is posted. Work
        // queued before the activity stopped being ready is then dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityReady) {
                    r.run();
                }
            }
        });
    }

    /**
     * Returns null until mPickNGoService is set.
     */
    public Location getLocation() {
        return mPickNGoService != null ? mPickNGoService.getLocation() : null;
    }

    public void getRegionsTask() {
        // This message leaves what at its default of 0, so handleMessage routes it by that code.
        Message message = Message.obtain();
        backgroundHandler.sendMessage(message);
    }

    private void getRegionsWorker() {
        try {
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_REGIONS)
                    .get()
                    .build();
            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            // The TypeToken keeps the generic Region[] type so Gson fills response.data with
            // Region objects and not maps.
            ServerResponse<Region[]> response = gson.fromJson(responseString, new TypeToken<ServerResponse<Region[]>>(){}.getType());
            if (response.noError(cbServerError)) {

                // The array is copied into a LinkedList, so the stored list can be resized, unlike
                // the fixed-size list Arrays.asList returns.
                mDataFragment.getData().raceOptions = new LinkedList<Region>(Arrays.<Region>asList(response.data));

                final RegisterBasicInfoFragment fragment = (RegisterBasicInfoFragment) mFragmentManager.findFragmentByTag("RegisterBasicInfoFragment");

                if (fragment != null) {
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void getWalletTask(int arg) {
        // Nothing is queued for a user that is not valid. Otherwise arg travels to the worker as
        // message.obj.
        if(! mDataFragment.getData().me.isValid()) return;
        Message message = Message.obtain();
        message.what = 23;
        message.obj = arg;
        backgroundHandler.sendMessage(message);
    }

    public void getWalletTransTask() {
        Message message = Message.obtain();
        message.what = 24;
        backgroundHandler.sendMessage(message);
    }

    private void getWalletTransWorker() {
        // setLoading(false) sits in the finally block, so the loading state ends on success, on a
        // network failure and on a parse failure.
        setLoading(true);
        try {
            // The format string has no placeholder, so the id argument is ignored and the URL is
            // used as written. The user is identified only by access_token in the body.
            String fullURL = String.format(Constant.URI_GET_TRANS, getData().me.id );
            JSONObject data = new JSONObject();

            data.put("access_token",getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());


            Request request = new Request.Builder()
                    .url(fullURL)
                    .post(body)
                    .build();
            final String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<WalletTrans[]> response = gson.fromJson(responseString,
                    new TypeToken<ServerResponse<WalletTrans[]>>(){}.getType());

            // response.data is not checked, so a null array throws here. The exception is only
            // logged, and the fragment is not updated.
            final List<WalletTrans> transList = Arrays.<WalletTrans>asList(response.data);

            // The fragment is looked up inside the runnable, on the UI thread, so the lookup
            // reflects the fragments present at that moment.
            pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WalletTransactionFragment fragment = (WalletTransactionFragment) mFragmentManager.findFragmentByTag("WalletTransactionFragment");
                    if (fragment != null) {
                        fragment.updateTransList(transList);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }
    }

    public void sendAgentData(final int tripID, final String  agentCarPlateNumber, final String agentPhone) {
        // Runs the network call on the background handler's thread, not the caller's.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                sendAgentDataWorker(tripID, agentCarPlateNumber, agentPhone);
            }
        });
    }

    private void sendAgentDataWorker(final int tripID, final String  agentCarPlateNumber, final String agentPhone) {
        try {
            JSONObject data = new JSONObject();
            data.put("access_token",mDataFragment.getData().me.accessToken);
            data.put("id",tripID);
            data.put("agent_car_plate_number",agentCarPlateNumber);
            data.put("agent_phone",agentPhone);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url(Constant.URI_ASSIGN_TO_AGENT)
                    .post(body)
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            // Parsing with the raw ServerResponse class leaves data as a generic Gson structure.
            // Only the error fields are read here.
            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);

            if (response.noError(cbServerError)) {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.showToast("接單成功", Toast.LENGTH_SHORT);
                        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
                        if (fragment != null) {
                            fragment.removeOrderDetail();
                        }
                    }
                });
            } else {
                // Unlike the success branch, this toast is shown straight from the background
                // thread and not through pngRunOnUiThread.
                MainActivity.this.showToast(response.error, Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            // On a network failure the user is offered a retry. Choosing it calls the worker again
            // with the same arguments, from the dialog's click callback. The second listener does
            // nothing.
            handleIOException(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    sendAgentDataWorker(tripID, agentCarPlateNumber, agentPhone);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

        } catch (Exception e) {
            MainActivity.this.showToast("不明錯誤", Toast.LENGTH_SHORT);
        }
    }

    public void getCashOutPeriodTask() {
        Message message = Message.obtain();
        message.what = 27;
        backgroundHandler.sendMessage(message);
    }

    public void requestCashOutTask() {
        Message message = Message.obtain();
        message.what = 28;
        backgroundHandler.sendMessage(message);
    }

    public void submitApplicationTask() {
        Message message = Message.obtain();
        message.what = 46;
        backgroundHandler.sendMessage(message);
    }

    private void submitApplicationWorker() {
        try {

            JSONObject data = new JSONObject();
            data.put("access_token",getData().me.accessToken);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url(Constant.URI_SUBMIT_APPLICATION)
                    .post(body)
                    .build();
            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);
            if (response.noError(cbServerError)) {
                // After a successful submission, the stored refresh token is used to sign in again
                // so the driver's state is refreshed. The value passed is null if no token is
                // stored.
                preference = getSharedPreferences("preference", MODE_PRIVATE);
                signInTask(preference.getString("refresh_token", null));
            } else {
                Toast.makeText(MainActivity.this,response.error,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void chooseRegisterTypeTask(boolean isPngCar) {
        Message message = Message.obtain();
        message.what = 30;
        message.obj = isPngCar;
        backgroundHandler.sendMessage(message);
    }

    private void chooseRegisterTypeWorker(Message message) {
        try {

            JSONObject data = new JSONObject();
            data.put("access_token",getData().me.accessToken);
            // The flag is sent as 1 or 0 rather than a JSON boolean. message.obj must be a
            // Boolean, or the cast throws and the exception is only logged.
            data.put("is_pngcar", (Boolean)message.obj?1:0);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url(Constant.URI_REGISTER_TYPE)
                    .post(body)
                    .build();
            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);
            if (response.noError(cbServerError)) {
                // A taxi-car registration continues to the basic-info form. Otherwise the driver
                // status is fetched again.
                if ((Boolean)message.obj) {
                    replaceContainerFragment(new RegisterBasicInfoFragment());
                } else {
                    getStatusTask();
                }
            } else {
                Toast.makeText(MainActivity.this,response.error,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerUserInfoTask() {
        Message message = Message.obtain();
        message.what = 35;
        backgroundHandler.sendMessage(message);
    }

    private void registerUserInfoWorker() {
        try {
            JSONObject data = new JSONObject();
            data.put("access_token",getData().me.accessToken);
            data.put("surname", getData().me.ocrSurname);
            data.put("forename", getData().me.ocrForename);
            data.put("gender", getData().me.genderId);
            data.put("shift", getData().me.shiftId);
            data.put("cat_dog", getData().me.catdogId);
            data.put("birds", getData().me.birdsId);
            data.put("disabilities", getData().me.disabilitiesId);
            data.put("english", getData().me.englishId);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url(Constant.URI_REGISTER_DRIVER)
                    .post(body)
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);

            if (response.noError(cbServerError)) {
                showToast("信息輸入成功。", Toast.LENGTH_SHORT);
                // The application is submitted automatically only while RegisterInfoFragment is
                // present. Without it, the info is saved but nothing further is sent.
                final RegisterInfoFragment fragment = (RegisterInfoFragment) mFragmentManager.findFragmentByTag("RegisterInfoFragment");
                if(fragment != null){
                    submitApplicationTask();
                }
            } else {
                showToast(response.error, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCarInfoTask(final String numberPlate, final boolean isRegister, final OnRegisterCarInfoTask registerTasks) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(String.format("%s?license=%s&driver_id=%d", Constant.URI_GET_VEHICLE_INFO, numberPlate, MainActivity.this.getData().me.id))
                            .get()
                            .build();

                    String responseString = MainActivity.this.httpClient.newCall(request).execute()
                            .body().string();

                    final ServerResponse<Vehicle> r = MainActivity.this.gson.fromJson(responseString,
                            new TypeToken<ServerResponse<Vehicle>>(){}.getType());

                    if (r.noError(cbServerError)) {
                        // A vehicle with an empty photoPath counts as new. A null photoPath throws
                        // here.
                        final boolean isNew = r.data.photoPath.equals("");
                        final RegisterVehicleFragment rf = (RegisterVehicleFragment) mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
                        final VehiclesFragment vf = (VehiclesFragment) mFragmentManager.findFragmentByTag("VehiclesFragment");
                        final MainOfflineFragment mf = (MainOfflineFragment) mFragmentManager.findFragmentByTag("MainOfflineFragment");
                        // Results are delivered only while one of the three vehicle screens
                        // exists. If none does, the lookup result is dropped.
                        if (rf != null || vf != null || mf !=null) {
                            pngRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When not registering, only RegisterVehicleFragment receives
                                    // the data, even if another of the three screens triggered the
                                    // lookup.
                                    if (!isRegister) {
                                        if (rf != null) {
                                            rf.updateCarInfo(r.data);
                                        }
                                    } else {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("numberPlate", numberPlate);
                                            data.put("isNew", isNew);
                                            // With me.status equal to 1, registerVehicleTask is
                                            // queued twice. The vehicle is submitted twice, and
                                            // the callback can fire twice.
                                            if (getData().me.status == 1) {
                                                registerVehicleTask(registerTasks);
                                                registerVehicleTask(registerTasks);
                                            } else {
                                                registerVehicleTask(registerTasks);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        MainActivity.this.showToast(r.error, Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    MainActivity.this.showToast(MainActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the loading state from the start of this method is
                    // always cleared.
                    MainActivity.this.setLoading(false);
                }
            }
        });
    }

    public void checkVehicleAvailableTask(JSONObject data) {
        // Loading is set here and cleared in the worker, both after a response and in the catch
        // block.
        setLoading(true);
        Message message = Message.obtain();
        message.what = 52;
        message.obj = data;
        backgroundHandler.sendMessage(message);
    }

    private void checkVehicleAvailableWorker(Message message) {
        try {
            // data must hold numberPlate and isNew. A missing key throws JSONException, which is
            // caught below and clears the loading state.
            String numberPlate = ((JSONObject) message.obj).getString("numberPlate");
            ((JSONObject) message.obj).getBoolean("isNew");

            Request request = new Request.Builder()
                    .url(String.format("%s?license=%s&driver_id=%s", Constant.URI_CHECK_VEHICLE_AVAILABLE,numberPlate,getData().me.id))
                    .get()
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Boolean> response = gson.fromJson(responseString,
                    new TypeToken<ServerResponse<Boolean>>(){}.getType());
            setLoading(false);
            if (response.noError(cbServerError)) {
                boolean checkResult = response.data;
                if (!checkResult) {
                    // This dialog is built on the background handler's thread, not through
                    // pngRunOnUiThread.
                    new MaterialAlertDialogBuilder(this,R.style.AlertDialogTheme)
                            .setTitle("")
                            .setMessage("該車牌已被其他司機使用中")
                            .setPositiveButton(getString(R.string.ok),null)
                            .show();
                } else {
                    final RegisterVehicleFragment rf = (RegisterVehicleFragment) mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
                    final MainOfflineFragment mf = (MainOfflineFragment) mFragmentManager.findFragmentByTag("MainOfflineFragment");
                    final VehiclesFragment vf = (VehiclesFragment) mFragmentManager.findFragmentByTag("VehiclesFragment");

                    if (rf != null || mf !=null || vf !=null) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerVehicleTask();
                            }
                        });
                    }
                }
            } else {
                Toast.makeText(MainActivity.this,response.error,Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
        }

    }

    /**
     * setLoading is called here and again in the worker. The finally block in the worker clears
     * it.
     */
    public void registerVehicleTask(OnRegisterCarInfoTask registerTasks) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                registerVehicleWorker(registerTasks);
            }
        });
    }

    /**
     * Posts a second hop that queues the real work, so the submission waits behind any messages
     * already queued. A null callback makes the worker send message 1 on success.
     */
    public void registerVehicleTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                registerVehicleTask(null);
            }
        });
    }

    private void registerVehicleWorker(OnRegisterCarInfoTask registerTask) {
        setLoading(true);
        try {
            System.out.println(getData().car.callSign);
            System.out.println(getData().car.modelId);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // call_sign is sent as an empty string when unset, so the form part is always present.
            builder = builder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("car_type_id", getData().car.taxiTypeId)
                    .addFormDataPart("license", getData().car.number_plate)
                    .addFormDataPart("model", getData().car.modelId)
                    .addFormDataPart("call_sign", getData().car.callSign == null ? "" : getData().car.callSign)
                    .addFormDataPart("call_centre", String.valueOf(getData().car.callCentreId));

            // The photo is attached only when a non-empty path is set. Otherwise the vehicle is
            // registered without a file.
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                builder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)));
            }

            RequestBody requestBody = builder.build();
            requestBody = builder.build();

            Request request = new Request.Builder()
                    .url(Constant.URI_REGISTER_VEHICLE)
                    .post(requestBody)
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<VehicleInfo> response = gson.fromJson(responseString,
                    new TypeToken<ServerResponse<VehicleInfo>>(){}.getType());
            // finished submit vehicle info to server

            if (response.noError(cbServerError)) {

                // Registration returns only the new id, so the full vehicle record is fetched with
                // a second request.
                String vehicleID = response.data.vehicleId;

                // get vehicle info
                Request requestVInfo = new Request.Builder()
                        .url(String.format("%s?vehicle_id=%s", Constant.URI_GET_VEHICLE_INFO, vehicleID))
                        .get()
                        .build();

                String responseString2 = httpClient.newCall(requestVInfo).execute()
                        .body().string();

                // ok, get vehicle result
                ServerResponse<Vehicle> response2 = gson.fromJson(responseString2,
                        new TypeToken<ServerResponse<Vehicle>>(){}.getType());

                if (response2.noError(cbServerError)) {

                    getData().car = response2.data;

                    // taxiTypeId must be numeric text, or parseInt throws and onFailed is called.
                    // Ids other than 11, 12 and 13 leave taxiType as the server sent it.
                    int carTypeId = Integer.parseInt(response2.data.taxiTypeId);

                    if (carTypeId == 11) {
                        getData().car.taxiType = "紅的";
                    } else if (carTypeId == 12) {
                        getData().car.taxiType = "綠的";
                    } else if (carTypeId == 13) {
                        getData().car.taxiType = "藍的";
                    }

                    // The current vehicle on me is updated only after the fetched record has
                    // replaced getData().car.
                    getData().me.license = response2.data.number_plate;
                    getData().me.currentCarTypeId = response2.data.taxiTypeId;
                    getData().me.currentVehicleId = response2.data.id;
                    getData().me.currentVehicleModelId = response2.data.modelId;
                    if (registerTask != null) {
                        registerTask.onSuccess(response2.data.id);
                    } else {
                        // With no callback, success is reported by sending message 1 to the
                        // background handler.
                        backgroundHandler.sendMessage(Message.obtain(null, 1));
                    }
                } else {
                    if (registerTask != null)
                        registerTask.onFailed();
                }
            } else {
                // The error dialog is built on the worker thread rather than through
                // pngRunOnUiThread.
                new MaterialAlertDialogBuilder(this,R.style.AlertDialogTheme)
                        .setMessage(response.error)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();
                if (registerTask != null)
                    registerTask.onFailed();
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (registerTask != null)
                registerTask.onFailed();
        } finally {
            setLoading(false);

        }
    }

    public void getModelTask() {
        // Loading is set here. It must be cleared by whatever handles message 34.
        setLoading(true);
        Message message = Message.obtain();
        message.what = 34;
        backgroundHandler.sendMessage(message);
    }

    /**
     * This callback receives the total income first and today's income second.
     */
    interface getIncomeBalanceCallBack {
        void getIncomeBalanceCallBack(double totalIncome, double IncomeToday);
    }

    public interface claimDailyObjectiveTaskCallback {
        void onSuccess(int bonusGiven);
    }

    /**
     * The second argument is true only when the server returned a non-null balance.
     */
    interface getPocketBalanceCallBack {
        void getPocketBalanceCallBack(int balance, boolean balance2);
    }

    private void getModelWorker() {
            try {
                Request request = new Request.Builder().url(Constant.URI_GET_MODEL_OPTIONS).get().build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<List<CarModel>> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<List<CarModel>>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    // Sorting uses CarModel's natural ordering. The sorted list is then copied
                    // into a new ArrayList, so modelOptions does not share the response list.
                    Collections.sort(serverResponse.data);
					getData().modelOptions = new ArrayList<>(serverResponse.data);
                    final RegisterVehicleFragment vehicleFragment = (RegisterVehicleFragment)mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
                    // The vehicle form is refreshed only when it is currently attached. Otherwise
                    // the options just wait in the data object for later use.
                    if (vehicleFragment != null) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vehicleFragment.updateModelOptions();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The loading indicator is cleared on every path, including errors and exceptions.
                setLoading(false);
            }
    }


    public void getAgentModelWorker() {
        // The request runs on the background handler's thread, so the network call never blocks
        // the UI thread.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url(Constant.URI_GET_MODEL_OPTIONS).get().build();
                    String json = httpClient.newCall(request).execute().body().string();
                    ServerResponse<CarModel[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<CarModel[]>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        // Unlike getModelWorker, these options keep the server order and are
                        // stored as a LinkedList.
                        getData().modelOptions = new LinkedList<>(Arrays.asList(serverResponse.data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void getStatusTask(){
        Message msg = Message.obtain();
        // The what code tells the background handler which worker to run. Each task method uses
        // its own code, and this one has no payload.
        msg.what = 37;
        backgroundHandler.sendMessage(msg);
    }

    private void getStatusWorker(Message msg) {



            try {
                String url = String.format(Constant.URI_GET_STATUS, msg.obj);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(url).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                final ServerResponse<UserStatus> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<UserStatus>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {

                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // userStatus is stored on the UI thread before the screens that read
                            // it are swapped in.
                            getData().userStatus = serverResponse.data;
                            boolean isOnOffline = false;
                            // Only Pending, Hold and Rejected change the container. Any other
                            // status keeps the current screen and leaves the online/offline
                            // control visible.
                            switch (serverResponse.data.status) {
                                case "Pending":
                                    replaceContainerFragment(new PendingFragment());
                                    isOnOffline = true;
                                    break;
                                case "Hold":
                                    replaceContainerFragment(new HoldFragment());
                                    isOnOffline = true;
                                    break;
                                case "Rejected":
                                    replaceContainerFragment(new RejectedFragment());
                                    isOnOffline = true;
                                    break;
                            }
                            UserInfoFragment uif = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
                            if (uif != null) {
                                uif.updateStatus();
                                // For the three blocking statuses the driver cannot switch between
                                // online and offline, so the control is hidden.
                                if (isOnOffline)
                                    uif.hideOnOffline();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



    }


    public void checkTimeSlotTask(int tripId) {
        Message msg = Message.obtain();
        msg.what = 25;
        // The trip id is boxed into obj, and the worker formats it into the request URL with %d.
        msg.obj = tripId;
        backgroundHandler.sendMessage(msg);
    }

    private void checkTimeSlotWorker(Message msg) {



            try {
                // %d accepts the boxed Integer in msg.obj. A non-integer value there would throw,
                // and the exception is caught below.
                String url = String.format(Constant.URI_CHECK_TIMESLOT, msg.obj);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(url).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<Boolean> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Boolean>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {

                    // allowOrder is updated from the background thread before the UI post runs.
                    getData().me.allowOrder = serverResponse.data;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainOnlineFragment mof = (MainOnlineFragment)mFragmentManager.findFragmentByTag("MainOnlineFragment");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



    }

    public void getNOnGoingTask() {
        // Without a valid user no message is queued, so no request is sent at all.
        if (!mDataFragment.getData().me.isValid())
            return;
        Message msg = Message.obtain();
        msg.what = 29;
        backgroundHandler.sendMessage(msg);
    }

    private void getNOnGoingWorker(Message msg) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
            // The driver id is part of the path, and the token goes in the JSON body.
            String url = String.format(Constant.URI_N_ONGOING, mDataFragment.getData().me.id);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<Double> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Double>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                // The count arrives as a Double and is truncated toward zero, so 2.0 becomes 2 and
                // 2.9 would also become 2.
                mDataFragment.getData().nOnGoing = (int)serverResponse.data.doubleValue();
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainOnlineFragment mof = (MainOnlineFragment)mFragmentManager.findFragmentByTag("MainOnlineFragment");
                        // The online screen is refreshed only while it is shown, so a screen under
                        // another one is never updated.
                        if (mof != null && mof.isVisible()) {
                            mof.updateNOnGoing();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void loadUserInfoTask() {
        Message msg = Message.obtain();
        msg.what = 38;
        backgroundHandler.sendMessage(msg);
    }

    private void loadUserInfoWorker() {



            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_GET_DOC).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<UserData> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<UserData>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {
                    // The server's user data is copied field by field into the user and car
                    // records, which keeps the existing objects in place rather than replacing
                    // them.
                    getData().me.driver_card_path = serverResponse.data.driverCardPath;
                    getData().me.license_path = serverResponse.data.licensePath;
                    getData().me.surname = serverResponse.data.surname;
                    getData().me.forename = serverResponse.data.forename;
                    getData().me.ocrSurname = serverResponse.data.ocrSurname;
                    getData().me.ocrForename = serverResponse.data.ocrForename;
                    getData().me.genderId = serverResponse.data.gender;
                    getData().me.shiftId = serverResponse.data.shift;

                    getData().car.taxiTypeId = serverResponse.data.carTypeId;
                    getData().car.modelId = serverResponse.data.modelId;
                    getData().car.model = serverResponse.data.model;
                    getData().car.number_plate = serverResponse.data.license;

                    getData().me.catdogId = serverResponse.data.catDog;
                    getData().me.birdsId = serverResponse.data.birds;
                    getData().me.disabilitiesId = serverResponse.data.disabilities;
                    getData().me.englishId = serverResponse.data.english;

                    // Type 3 clears the previous photo path first, so the upload screen starts
                    // without a stale image. Type 4 opens the registration form instead. Any other
                    // value only refreshes the stored data.
                    if (uploadFileType == 3) {
                        getData().photoPath = null;
                        replaceContainerFragment(new UploadDocumentFragment("的駕駛執照"));
                    }
                    if (uploadFileType == 4) {
                        replaceContainerFragment(new RegisterInfoFragment());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

     public void takeSecondOrderTask(int tripId) {
         Message msg = Message.obtain();
         msg.what = 47;
         msg.obj = tripId;
         backgroundHandler.sendMessage(msg);
     }

     /**
      * This is a convenience overload that forwards only the trip id.
      */
     public void takeSecondOrderTask(Trip trip) {
         takeSecondOrderTask(trip.id);
     }

     private void takeSecondOrderWorker(Message msg) {
            try {
                // msg.obj was autoboxed from an int in takeSecondOrderTask, so this cast unboxes
                // it.
                int tripId = (int)msg.obj;
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("trip_id", tripId);
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_CAN_TAKE_SECOND_ORDER).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                JSONObject response = new JSONObject(json);
                // "result" is read as a string and parsed. Any value other than a case-insensitive
                // "true" gives false.
                boolean canTakeSecondOrder = Boolean.parseBoolean(response.getJSONObject("data").getString("result"));
            } catch (Exception e) {
                e.printStackTrace();
            }
     }

    public void getOrderTakingDistanceTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getOrderTakingDistanceWorker();
            }
        });
    }

    private void getOrderTakingDistanceWorker() {
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_ORDER_TAKING_DISTANCE).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<OrderTakingDistance> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<OrderTakingDistance>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {
                    OrderTakingDistance result = serverResponse.data;
                    // A null or invalid distance leaves the previous orderTakingDistance in place.
                    // The fetch time below is still updated, so a rejected result still counts as
                    // a fresh fetch.
                    if (result != null && result.isValid()) {
                        getData().orderTakingDistance = result;
                    }
                    // This is set whenever the server reports no error, even if the result was
                    // discarded above.
                    getData().lastGetOrderTakingDistance = new Date();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public void getPocketBalanceTask(getPocketBalanceCallBack cb) {
        Message msg = Message.obtain();
        msg.what = 48;
        // The callback travels in obj and is cast back in the worker. It is invoked only when the
        // server reports no error.
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    private void getPocketBalanceWorker(Message msg) {

        // This is set on the worker thread and cleared in finally, so every exit path ends the
        // loading state.
        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_GET_POCKET_BALANCE).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<Integer> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Integer>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    // The callback is invoked on the UI thread, so it can update views directly.
                    final getPocketBalanceCallBack gpbcb = (getPocketBalanceCallBack)msg.obj;
                    final Integer balance = serverResponse.data;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null balance is reported as 0, and the second argument is false so
                            // the caller can tell "no value" apart from a real zero.
                            gpbcb.getPocketBalanceCallBack(balance != null ? balance : 0, balance != null);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void getPocketTransactionTask() {
        Message msg = Message.obtain();
        msg.what = 50;
        backgroundHandler.sendMessage(msg);
    }

    private void getPocketTransactionWorker(Message msg) {

        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_GET_POCKET_TRANSACTION).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<WalletTrans[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<WalletTrans[]>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    // The list is a fixed-size view over the response array. It is handed to the
                    // fragment only if that fragment is still attached.
                    final List<WalletTrans> transList = Arrays.asList(serverResponse.data);
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PocketTransactionFragment pf = (PocketTransactionFragment)mFragmentManager.findFragmentByTag("PocketTransactionFragment");
                            if (pf != null) {
                               pf.updateTransList(transList);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void getIncomeBalanceTask(getIncomeBalanceCallBack cb) {
        Message msg = Message.obtain();
        msg.what = 49;
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    private void getIncomeBalanceWorker(Message msg) {
        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_GET_INCOME_BALANCE).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<Double[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Double[]>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {

                    final getIncomeBalanceCallBack gibcb = (getIncomeBalanceCallBack)msg.obj;
                    // The response array is positional: index 0 is the total income and index 1 is
                    // today's income. For example, [1200.5, 80.0] gives total 1200.5 and today
                    // 80.0. An array shorter than two throws, and the exception is caught below.
                    final double totalIncome = serverResponse.data[0];
                    final double todayIncome = serverResponse.data[1];
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gibcb.getIncomeBalanceCallBack(totalIncome, todayIncome);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void getDailyObjectivesTask() {
        Message msg = Message.obtain();
        msg.what = 58;
        backgroundHandler.sendMessage(msg);
    }

    public void getDailyObjectivesWorker(Message msg) {
        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_GET_DAILY_OBJECTIVES).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<List<DailyObjective>> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<List<DailyObjective>>>() {
                }.getType());
                if (serverResponse.noError(cbServerError)) {
                    // The fragment is looked up and updated on the UI thread, which owns its list.
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DailyObjectiveFragment fragment = (DailyObjectiveFragment)mFragmentManager.findFragmentByTag("DailyObjectiveFragment");
                            if (fragment != null) {
                                fragment.updateData(serverResponse.data);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void claimDailyObjectiveTask(int objectiveId, claimDailyObjectiveTaskCallback cb) {
        Message msg = Message.obtain();
        msg.what = 59;
        // The id travels in arg1 and the callback in obj, so the worker needs no boxing for the
        // id.
        msg.arg1 = objectiveId;
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    public void claimDailyObjectiveWorker(Message msg) {
        setLoading(true);



            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_CLAIM_DAILY_OBJECTIVE).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<String> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
                }.getType());
                if (serverResponse.noError(cbServerError)) {
                    ((claimDailyObjectiveTaskCallback) msg.obj).onSuccess(msg.arg1);
                } else {
                    // This toast is shown only when the server reports an error. An exception only
                    // prints a stack trace.
                    showToast("Could not claim message", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void luckyDrawTask() {
        Message msg = Message.obtain();
        msg.what = 55;
        backgroundHandler.sendMessage(msg);
        // Loading is switched on after the message is queued. The worker switches it off when it
        // finishes, whether the draw succeeded or failed.
        setLoading(true);
    }

    private void luckyDrawWorker() {

            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_LUCKY_DRAW).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<Integer> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Integer>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    getData().luckyDrawAmount = serverResponse.data;
                    WalletFragment wf = (WalletFragment)mFragmentManager.findFragmentByTag("WalletFragment");
                    if (wf != null) {
                        wf.go();
                    }
				} else {
                    // -1 marks a failed draw. It is set both on a server error and on an
                    // exception, so readers of luckyDrawAmount see the same value either way.
                    getData().luckyDrawAmount = -1;
                    new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                            .setTitle("沒中獎")
                            .setMessage(serverResponse.error)
                            .setIcon(R.drawable.gift_red)
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
			} catch (Exception e) {
                getData().luckyDrawAmount = -1;
				e.printStackTrace();
			}
            // This runs after both the success and the error branches, because any exception is
            // already caught above.
            setLoading(false);

    }

    public void updateOrderSettingTask(int option) {
        Message msg = Message.obtain();
        msg.what = 51;
        msg.obj = option;
        backgroundHandler.sendMessage(msg);
    }

    private void updateOrderSettingWorker(Message msg) {

            try {
                // msg.obj holds the boxed Integer from updateOrderSettingTask, and the cast
                // unboxes it.
                int option = (int) msg.obj;
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                jsonParam.put("option", option);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(Constant.URI_UPDATE_ORDER_SETTING).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				// The raw ServerResponse type is used because only the error state is checked, not
				// the data.
				ServerResponse serverResponse = gson.fromJson(json, ServerResponse.class);
				if (serverResponse.noError(cbServerError)) {
                    // The local setting changes only after the server accepts it. Then the order
                    // list is reloaded so it matches the new option.
                    getData().me.orderSetting = option;
                    // refresh order list
                    getOrdersTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


    }

    public void getTunnelTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // retry every 15 s until both tunnel lists are loaded
                boolean succeed = getMountainTunnelWorker() && getHarbourTunnelWorker();
                // The && short-circuits, so the harbour list is requested only after the mountain
                // list loads. The same Runnable is reposted every 15000 ms, which is 15 s, until
                // both calls return true in one pass.
                if (!succeed)
                    backgroundHandler.postDelayed(this, 15000);
            }
        });
    }

    private boolean getMountainTunnelWorker() {


            try {
                Request request = new Request.Builder().url(Constant.URI_GET_MOUNTAIN_TUNNELS).get().build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<MountainTunnel[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<MountainTunnel[]>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {
                    // The list returned by Arrays.asList is backed by the response array and has a
                    // fixed size, so callers cannot add or remove tunnels from it.
                    getData().mountainTunnel = Arrays.asList(serverResponse.data);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        // Reached on a server-reported error or any exception. A false result makes getTunnelTask
        // schedule another attempt.
        return false;
    }

    // Fragment managing the behaviors, interactions and presentation of the user interface.

    // Handler of the background worker thread.


    // Callback invoked when the server reports an error.

    // The retained fragment holding the shared data.

    // The shared data object.

    // The JSON parser.

    // Variable to hold the HTTP client for runnable.


    /**
     * Method to get the list of harbour tunnels from server.
     *
     * @return  the flag of successful retrieval of the list of harbour tunnels
     */
    private boolean getHarbourTunnelWorker() {

        // Every exception is caught and reported as false, so the caller cannot tell a network
        // failure from a parsing failure.
        try {
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_HARBOUR_TUNNELS)
                    .get()
                    .build();
            // execute blocks, so this must run on the background worker thread and never on the UI
            // thread.
            Response response = httpClient.newCall(request).execute();
            // body().string() reads the whole response into memory. The result has to be read
            // again if it is parsed more than once.
            String responseBody = response.body().string();
            ServerResponse<HarbourTunnel[]> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<HarbourTunnel[]>>(){}.getType());
            // On a server error the harbour tunnel list is left unchanged, and the caller only
            // sees false.
            if (serverResponse.noError(cbServerError)) {
                // Arrays.asList returns a fixed-size list backed by the array, so code that reads
                // the shared data cannot add to or remove from it.
                getData().harbourTunnel = Arrays.asList(serverResponse.data);

                return true;
            } else {
                return false;
            }
        } catch (Exception ex)  {
            ex.printStackTrace();

            return false;
        }
    }

    // handler task to get the gift list from server
    public void getGiftListTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each task method only queues its worker on backgroundHandler, so callers on the
                // UI thread return at once and results come back through pngRunOnUiThread.
                getGiftListWorker();
            }
        });
    }

    /**
     * worker to get the gift list from server
     */
    private void getGiftListWorker() {
        try {
            JSONObject body = new JSONObject();
            // Every request carries the access token of the current user from the retained data
            // fragment. If that user or token is not set, the call throws and is swallowed by the
            // catch below.
            body.put("access_token", mDataFragment.getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The body is sent as UTF-8 JSON, which keeps non-ASCII values intact.
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_GIFT_LIST)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<GiftEvent[]> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<GiftEvent[]>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                // The array is copied into a local before posting, so the UI runnable does not
                // read serverResponse later.
                GiftEvent[] giftEvents = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiftListFragment fragment =
                                (GiftListFragment)(mFragmentManager.findFragmentByTag("GiftListFragment"));
                        // An empty array from the server gives an empty list, while a null data
                        // field would throw inside Arrays.asList on the UI thread.
                        if (fragment != null) fragment.updateList(Arrays.asList(giftEvents));
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // handler task to get the gift detail from server
    public void getGiftDetailTask(final int event_gift_id) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getGiftDetailWorker(event_gift_id);
            }
        });
    }

    /**
     * Method to get the gift detail from server.
     * @param event_gift_id : the event gift identifier from server
     */
    private void getGiftDetailWorker(final int event_gift_id) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("event_gift_id", event_gift_id);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_GIFT)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<GiftEvent> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<GiftEvent>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                GiftEvent giftEvent = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiftDetailFragment fragment =
                                (GiftDetailFragment)(mFragmentManager.findFragmentByTag("GiftDetailFragment"));
                        // The detail is only delivered to a fragment still registered under the
                        // "GiftDetailFragment" tag.
                        if (fragment != null) fragment.updateDetail(giftEvent);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handler task to get the payment methods from server.
     */
    public void getPaymentMethods() {
        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        // message code handled by the background handler to fetch the payment methods
        msg.what = 64;
        // Unlike the other tasks, this one sends a Message instead of posting a Runnable, so the
        // retry in the worker can pass the same message again.
        backgroundHandler.sendMessage(msg);
    }

    /**
     * Method to get payment methods from server, and notify the UI component.
     *
     * @param msg  the message object that keep all data to do the handler task
     */
    private void getPaymentMethodsWorker(final Message msg) {

        setLoading(true);
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_PAYMENT_METHODS)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<List<PaymentMethod>> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<List<PaymentMethod>>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                List<PaymentMethod> paymentMethods = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RentPaymentMethodFragment fragment =
                                (RentPaymentMethodFragment)mFragmentManager.findFragmentByTag("RentPaymentMethodFragment");
                        if (fragment != null) {
                            // A second hop onto the UI thread is nested inside one that is already
                            // on it. The update therefore runs on a later UI pass, after the
                            // fragment lookup.
                            pngRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.updateData(paymentMethods);
                                }
                            });
                        }
                    }
                });
            }
        } catch (IOException ex) {
            // On a network failure the user gets a retry or cancel choice. Retry calls this worker
            // again directly with the same message, not through the handler, so it runs on
            // whatever thread the dialog listener is called on.
            handleIOException(
                    (DialogInterface.OnClickListener) (dialog, which) -> getPaymentMethodsWorker(msg),
                    (DialogInterface.OnClickListener) (dialog, which) -> { });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block clears the loading indicator on every path, including after the
            // IOException dialog has been requested.
            setLoading(false);
        }
    }

    /**
     * Task to get car rent pay transactions from server.
     */
    public void getCarRentPayTransactionTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getCarRentPayTransactionWorker();
            }
        });
    }

    /**
     * Worker to get car rent pay transactions from server.
     */
    private void getCarRentPayTransactionWorker() {

        setLoading(true);

        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_CAR_RENT_PAY_TRANSACTION)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<List<RentTransaction>> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<List<RentTransaction>>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                List<RentTransaction> rentTransactions = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RentFragment fragment = (RentFragment)mFragmentManager.findFragmentByTag("RentFragment");
                        if (fragment != null) {
                            // Same nested hop as for payment methods: the list update is queued
                            // behind the current UI pass.
                            pngRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.updateData(rentTransactions);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setLoading(false);
        }
    }

    /**
     * Task to send car rent pay transactions to server to execute.
     */
    public void carRentPayTask(final int cardId, final double amount) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                carRentPayWorker(cardId, amount);
            }
        });
    }

    /**
     * Worker to send car rent pay transactions to server.
     */
    private void carRentPayWorker(final int cardId, final double amount) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("card_id", cardId);
            // The amount is sent as a JSON number built from the double, so a fractional value
            // keeps its decimal form.
            body.put("amount", amount);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_CAR_RENT_PAY)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<RentPayResponse> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<RentPayResponse>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                RentPayResponse rentPayResponse = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This runs on the UI thread and shows the loading indicator for the
                            // SDK step that follows.
                            setLoading(true);
                            // If the payment fragment has gone away, no SDK request is built and
                            // the loading indicator turned on above stays on.
                            RentPaymentFragment fragment = (RentPaymentFragment)mFragmentManager.findFragmentByTag("RentPaymentFragment");
                            if (fragment != null) {
                                // The server's ePayJson string is parsed again here into
                                // MPayRequest, and its fields are copied one by one into the SDK
                                // request, so every field the payment SDK needs must be present in
                                // that JSON.
                                MPayRequest nMPayRequest = new Gson().fromJson(
                                        rentPayResponse.ePayJson, MPayRequest.class);
                                MpayService nMpayService = new MpayService(Constant.MPAY_SERVER, MpayService.Env.PRODUCTION);
                                MpayPay.Request nPay = new MpayPay.Request();
                                nPay.setVersion(nMPayRequest.version);
                                nPay.setSalt(nMPayRequest.salt);
                                nPay.setAmt(nMPayRequest.amt);
                                nPay.setCurrency(nMPayRequest.currency);
                                nPay.setCustomizedData(nMPayRequest.customizedData);
                                nPay.setDatetime(nMPayRequest.datetime);
                                nPay.setLocale(nMPayRequest.locale);
                                nPay.setMerchantTId(nMPayRequest.merchantTId);
                                nPay.setMerchantId(nMPayRequest.merchantId);
                                nPay.setNotifyUrl(nMPayRequest.notifyUrl);
                                nPay.setOrderNum(nMPayRequest.orderNum);
                                nPay.setPayMethod(nMPayRequest.payMethod);
                                nPay.setReturnUrl(nMPayRequest.returnUrl);
                                nPay.setStoreId(nMPayRequest.storeId);
                                nPay.setHash(nMPayRequest.hash);
                                // The fragment is looked up again just before starting the
                                // payment, so the payment starts only if the payment screen is
                                // still attached after the request was built.
                                fragment = (RentPaymentFragment)mFragmentManager.findFragmentByTag("RentPaymentFragment");
                                if (fragment != null) {
                                    // The SDK reports through this callback. The loading indicator
                                    // switched on above is cleared only here, when the SDK
                                    // responds.
                                    nMpayService.pay(MainActivity.this, nPay, new MpayPay.Callback() {
                                        @Override
                                        public void onResponse(MpayPay.Response response) {
                                            setLoading(false);
                                            MPayResponse mPayResponse = new MPayResponse();
                                            mPayResponse.setSysDatetime(response.getSysDatetime());
                                            mPayResponse.setRef(response.getRef());
                                            // The amount and invoice number come from the request
                                            // sent, not from the SDK response. This keeps the
                                            // detail screen showing the values this client
                                            // submitted.
                                            mPayResponse.setAmt(nMPayRequest.amt);
                                            mPayResponse.setInvoiceNumber(nMPayRequest.orderNum);
                                            mPayResponse.setCurrency(response.getCurrency());
                                            mPayResponse.setSettleDate(response.getSettleDate());
                                            mPayResponse.setRspCode(response.getRspCode());
                                            mPayResponse.setCustomizedData(response.getCustomizedData());
                                            mPayResponse.setAuthCode(response.getAuthCode());
                                            mPayResponse.setFiPostDt(response.getFiPostDt());
                                            mPayResponse.setPayMethod(response.getPayMethod());
                                            mPayResponse.setDepositAmt(response.getDepositAmt());
                                            mPayResponse.setSalt(response.getSalt());
                                            mPayResponse.setHash(response.getHash());
                                            mPayResponse.setStatus(response.getStatus());
                                            mPayResponse.setRemark(response.getRemark());
                                            mPayResponse.setErrorMessage(response.getErrorMessage());
                                            // The card id comes from the method argument, so the
                                            // detail screen can show which card was charged.
                                            mPayResponse.setPaidCardId(cardId);
                                            // The detail fragment replaces the current container
                                            // content, so the payment screen gives way to the
                                            // result once the SDK has answered.
                                            replaceContainerFragment(RentPaymentDetailFragment.newInstance(mPayResponse));
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            // Parse or SDK setup errors are printed and not reported to the user,
                            // so any stuck loading indicator is not cleared here.
                            ex.printStackTrace();
                        }
                    }
                });
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The request failed, so the payment screen takes the amount again.
        RentPaymentFragment fragment = (RentPaymentFragment)mFragmentManager.findFragmentByTag("RentPaymentFragment");
        if (fragment != null) fragment.setDisabled(false);
    }

    // handler task to redeem the gift from server, the result is shown in a toast
    public void redeemGiftTask(final int event_gift_id) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                redeemGiftWorker(event_gift_id);
            }
        });
    }

    /**
     * Method to redeem the gift from server, and show the result in a toast.
     *
     * @param event_gift_id : the event gift identifier from server
     */
    private void redeemGiftWorker(final int event_gift_id) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("event_gift_id", event_gift_id);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_REDEEM_GIFT)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            // The raw ServerResponse type is used because a redeem response carries no typed data,
            // only the error state.
            ServerResponse serverResponse =
                    gson.fromJson(responseBody, ServerResponse.class);
            if (serverResponse.noError(cbServerError)) {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each outcome posts exactly one toast: success, the server's error text,
                        // or a generic message on an exception.
                        Toast.makeText(MainActivity.this, "已領取", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is the server's error field as received. A null value here
                        // would make the toast call fail.
                        Toast.makeText(MainActivity.this, serverResponse.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a network failure, ends in the generic toast. There is no
            // retry offered here, unlike the tasks that use handleIOException.
            pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "不明錯誤", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // handler task to get the latest conversation message from server
    public void getLatestConversationMessageTask(final String token) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getLatestConversationMessageWorker(token);
            }
        });
    }

    /**
     * Method to get the latest conversation message from server, then show a toast.
     *
     * @param token : the conversation token sent to the server
     */
    private void getLatestConversationMessageWorker(final String token) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("token", token);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_LATEST_CONVERSATION_MESSAGE)
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<String> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<String>>(){}.getType());
            // The latest message is shown in a toast; an error reply falls through to the one below.
            if (serverResponse.noError(cbServerError)) {
                showToast(serverResponse.data, Toast.LENGTH_SHORT);
                return;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Reached only on a failure: an error reply or an exception.
        showToast("不明錯誤", Toast.LENGTH_SHORT);
    }

    /**
     * Callbacks such as this one receive the server data on the UI thread, and only when noError
     * passes.
     */
    interface GetBankCodeListCallBack {
        void callback(BankCode[] code);
    }

    public void getBankCodeListTask(final GetBankCodeListCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_GET_BANK_CODE_LIST)
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    // The response type must match the shape the server returns. A mismatch throws
                    // inside the try and is only printed.
                    ServerResponse<BankCode[]> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<BankCode[]>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cb receives serverResponse.data as parsed, which may be null or
                                // an empty array.
                                cb.callback(serverResponse.data);
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry posts the whole task again on the background handler, so the
                            // loading state is switched on once more.
                            getBankCodeListTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    interface GetTNGAccountCallBack {
        void callback(TNGAccount account);
    }

    public void getTNGAccountTask(final GetTNGAccountCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_GET_TNG_ACC)
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    // The callback is skipped entirely on a server error, so callers must not wait
                    // on it to leave a loading state.
                    ServerResponse<TNGAccount> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<TNGAccount>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.callback(serverResponse.data);
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getTNGAccountTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    interface SetTNGAccountCallBack {
        void callback();
    }

    // handler task to set the TNG account associated to the taxi driver
    public void setTNGAccountTask(final TNGAccount account, final SetTNGAccountCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    // The account is turned into JSON with Gson and nested as an object, so Gson's
                    // field names become the keys the server receives.
                    body.put("account", new JSONObject(gson.toJson(account)));
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_SET_TNG_ACC)
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    ServerResponse<TNGAccount> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<TNGAccount>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback fires only while the beneficiary screen is
                                // attached. A successful save made after leaving that screen calls
                                // nothing.
                                BeneficiaryFragment fragment = (BeneficiaryFragment)mFragmentManager.findFragmentByTag("BeneficiaryFragment");
                                if (fragment != null) {
                                    cb.callback();
                                }
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry sends the same account object again, so changes made to it
                            // after the first attempt are included.
                            setTNGAccountTask(account, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    interface GetTNGAccountTypeListCallBack {
        void callback(TNGAccountType[] tngAccountTypes);
    }

    public void getTNGAccountTypeListTask(final GetTNGAccountTypeListCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_GET_TNG_ACC_TYPE_LIST)
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    // This follows the same pattern as the bank code list: the callback runs on
                    // the UI thread and only when there is no server error.
                    ServerResponse<TNGAccountType[]> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<TNGAccountType[]>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.callback(serverResponse.data);
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getTNGAccountTypeListTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Cap on the stopRtcCall retry delay. Once the delay for an attempt has reached this many
     * milliseconds, a failing attempt schedules no further retry.
     */
    private static final int MAX_RTC_RETRY_ALLOWED_DURATION_MS = 15000;

    //region COMPONENT

    //endregion

    //region CALLBACK
    interface CheckAllPhotosCallBack {
        void callback(DriverPhotoCheckResult photoCheckResult);
    }

    interface CheckPhotoCallBack {
        void callback(Boolean allowUpdatePhoto);
    }

    interface GetPhotoCallBack {
        void callback(String photo_url);
    }

    interface SetTNGAccountDefaultCallBack {
        void callback();
    }

    interface ChangeToCashTaskCallBack {
        void callback(Boolean cash_changed);
    }

    public interface DownloadOrderCallBack {
        void downloadOrderCallBack(String filePath);
    }

    public interface StartRtcCallCallBack {
        void callback(RtcCall rtcCall);
    }

    public interface StopRtcCallCallBack {
        void callback(boolean stopSuccess);
    }

    public interface GetRtcCallCallBack {
        void callback(RtcCall[] rtcCalls);
    }
    //endregion

    //region TASK
    //region PNG
    public void checkAllPhotosTask(final CheckAllPhotosCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // setLoading posts to the UI thread. The callback post comes before the
                // setLoading(false) in finally, so on the UI thread cb runs before the loading
                // overlay is hidden.
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_ALL_CHECK_PHOTOS)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<DriverPhotoCheckResult> serverResponse = gson.fromJson(
                            serverString,
                            new TypeToken<ServerResponse<DriverPhotoCheckResult>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    // On a network failure the user can choose retry, which reruns the whole task
                    // with the same callback. Cancel does nothing, so cb is not called.
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkAllPhotosTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Asks whether the photo of type fileType may be updated and passes the server's Boolean to
     * cb.
     */
    public void checkPhotoTask(final String fileType, final CheckPhotoCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("file_type", fileType);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_CHECK_PHOTO)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<Boolean> serverResponse = gson.fromJson(
                            serverString,
                            new TypeToken<ServerResponse<Boolean>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPhotoTask(fileType, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Fetches the URL of the driver's photo of type fileType and hands it to cb on the UI thread.
     */
    public void getPhotoTask(final String fileType, final GetPhotoCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("file_type", fileType);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_GET_PHOTO)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<String> serverResponse = gson.fromJson(
                            serverString,
                            new TypeToken<ServerResponse<String>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If UserDocumentFragment has left the fragment manager by the time
                            // the reply arrives, the result is dropped so cb does not update a
                            // screen that is gone.
                            if (null == (UserDocumentFragment) mFragmentManager.findFragmentByTag("UserDocumentFragment"))
                                return;
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPhotoTask(fileType, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }


    //endregion

    //region payment
    public void setTNGAccountDefaultTask(final int accountType, final SetTNGAccountDefaultCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("default_acc_type_id", accountType);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_SET_TNG_ACC_DEFAULT)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    ServerResponse serverResponse = gson.fromJson(serverString, ServerResponse.class);
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback();
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setTNGAccountDefaultTask(accountType, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }





    /**
     * Switches trip tripId to cash payment. cb only ever receives true, and only when the reply
     * has no error and isOk() holds. In every other case, including a cancelled retry, cb is never
     * called.
     */
    public void changeToCashTask(final int tripId, final ChangeToCashTaskCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("trip_id", tripId);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_CHANGE_TO_CASH)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    ServerResponse serverResponse = gson.fromJson(serverString, ServerResponse.class);
                    if (!serverResponse.noError(cbServerError))
                        return;
                    // A reply that passes noError can still fail isOk. In that case the task ends
                    // quietly without calling cb.
                    if (!serverResponse.isOk())
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(true);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeToCashTask(tripId, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Runs the v2 change-to-cash request on the background handler. The worker is a separate
     * method so that a retry can post it again.
     */
    public void v2ChangeToCashTask(final int tripId, final ChangeToCashTaskCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                v2ChangeToCashWorker(tripId, cb);
            }
        });
    }

    private void v2ChangeToCashWorker(final int tripId, final ChangeToCashTaskCallBack cb) {
        setLoading(true);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
            jsonObject.put("trip_id", tripId);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_V2_CHANGE_TO_CASH)
                    .post(body)
                    .build();
            Response response = httpClient.newCall(request).execute();
            String serverString = response.body().string();
            ServerResponse serverResponse = gson.fromJson(serverString, ServerResponse.class);
            if (!serverResponse.noError(cbServerError))
                return;
            if (!serverResponse.isOk())
                return;
            pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.callback(true);
                }
            });
        } catch (IOException e) {
            handleIOException(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry goes through v2ChangeToCashTask so that the request is posted to
                    // the background handler again. It therefore does not run from the dialog's
                    // click handler.
                    v2ChangeToCashTask(tripId, cb);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }

    }
    //endregion

    public void downloadOrderTask(final String url, final DownloadOrderCallBack cb) {
        // With no background handler, or a URL without any '/', nothing is posted and cb is never
        // called.
        if (null == backgroundHandler)
            return;
        if (-1 == url.lastIndexOf('/'))
            return;
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                String filePath = String.format("%s/%s",
                        getCacheDir(),
                        url.substring(url.lastIndexOf('/') + 1));
                if (!new File(filePath).exists()) {
                    if (!Utility.downloadFile(
                            url,
                            filePath)) {
                        // This removes whatever partial file the failed download left, so a later
                        // call does not mistake it for a cached copy.
                        new File(filePath).delete();
                        filePath = "";
                    }
                }
                // A final copy is needed because filePath is reassigned above and cannot be
                // captured by the inner Runnable.
                final String filePathFinal = filePath;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.downloadOrderCallBack(filePathFinal);
                    }
                });
            }
        });
    }

    /**
     * Shows the network-failure dialog with retry and cancel buttons. Each caller supplies the
     * action for each button, so the retry behaviour lives with the caller.
     */
    public void handleIOException(DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                .setMessage("網路連線失敗")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("重試", okClick)
                .setNegativeButton("取消", cancelClick)
                .show();
    }

    /**
     * Starts an RTC call for trip tripId as the driver and passes the RtcCall from the reply to
     * cb. Without a background handler nothing is sent and cb is not called.
     */
    public void startRtcCall(final int tripId, final StartRtcCallCallBack cb) {
        if (null == this.backgroundHandler) {
            return;
        }
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_type", "Driver");
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("trip_id", tripId);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_START_RTC_CALL)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<RtcCall> serverResponse = gson.fromJson(serverString,
                            new TypeToken<ServerResponse<RtcCall>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              startRtcCall(tripId, cb);
                                          }
                                      },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Asks the server to stop the RTC room roomId, waiting currentRetryDuration ms before the
     * request; pass 0 to send it at once. Network failures retry with a growing delay rather than
     * asking the user. Once retries stop, cb is never called.
     */
    public void stopRtcCall(final int roomId, final StopRtcCallCallBack cb, final int currentRetryDuration) {
        if (null == this.backgroundHandler) {
            return;
        }
        // postDelayed is used, not post, so each retry waits out its own delay on the background
        // handler.
        this.backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_type", "Driver");
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("room_id", roomId);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_STOP_RTC_CALL)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse serverResponse = gson.fromJson(serverString,
                            ServerResponse.class);
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback gets isOk(), so a server reply without an error can
                            // still report that the stop did not take effect.
                            cb.callback(serverResponse.isOk());
                        }
                    });
                } catch (IOException e) {
                    // retry with a growing delay until the limit is reached
                    int newRetryDuration = currentRetryDuration;
                    if (newRetryDuration < MAX_RTC_RETRY_ALLOWED_DURATION_MS) {
                        newRetryDuration += 1000;
                        newRetryDuration = (int) (newRetryDuration * 1.5);
                        // The retry goes through stopRtcCall again, so it is posted with the new
                        // delay instead of running inline on this thread.
                        stopRtcCall(roomId, cb, newRetryDuration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        }, currentRetryDuration);
    }

    /**
     * Loads the driver's RTC calls and passes them to cb. Unlike the other tasks, a network
     * failure is only logged, with no retry dialog and no callback.
     */
    public void getRtcCall(final GetRtcCallCallBack cb) {
        if (null == this.backgroundHandler) {
            return;
        }
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_type", "Driver");
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url(Constant.URI_GET_RTC_CALL)
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<RtcCall[]> serverResponse = gson.fromJson(serverString,
                            new TypeToken<ServerResponse<RtcCall[]>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }
    //endregion

    //region UI
    public void setOrderList(boolean isDetailMode) {
        // The order list is refreshed only while MainOnlineFragment is attached under that tag;
        // otherwise the call does nothing.
        MainOnlineFragment mainOnlineFragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (null != mainOnlineFragment) {
            mainOnlineFragment.setOrderList(isDetailMode);
        }
    }
    //endregion

    //region MAP
    public void clearMap() {
        // mMap stays null until the map is ready, so clearing before then does nothing.
        if (null != mMap) {
            mMap.clear();
        }
    }
    //endregion

    public void setLoading(final boolean loading) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) findViewById(R.id.layout_loading)).setVisibility(
                        loading ? View.VISIBLE : View.GONE
                );
            }
        });
    }

    /**
     * Shows a MessageDialog with the given icon and text. ok is passed to the dialog, and the work
     * is posted to the UI thread so background tasks can call it.
     */
    void showNewsDialog(int icon, String it_news_content, final View.OnClickListener ok) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialog.newInstance(
                        icon, it_news_content,
                        ok
                ).show(getSupportFragmentManager(), "PngNotificationFragment");
            }
        });
    }

    /**
     * Resizes the toolbar, its traffic strip and the news marquee. With no orders they use the
     * tall layout; with any orders they use the compact one. The sizes are in dp, converted to
     * pixels with the screen density.
     */
    private void checkTrafficNewsSize() {

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // get the view
                TextView tv = (TextView) mToolbar.findViewById(R.id.traffic_news_marquee);
                LinearLayout mToolbarTraffic = (LinearLayout) mToolbar.findViewById(R.id.layout_traffic_png_tool_bar);
                FrameLayout mToolbarLeft = (FrameLayout) mToolbar.findViewById(R.id.layout_left_png_tool_bar);
                FrameLayout mToolbarRight = (FrameLayout) mToolbar.findViewById(R.id.layout_right_png_tool_bar);
                ViewGroup.LayoutParams mToolbarTrafficParams = mToolbarTraffic.getLayoutParams();
                ViewGroup.MarginLayoutParams mToolbarLeftParams = (ViewGroup.MarginLayoutParams) mToolbarLeft.getLayoutParams();
                ViewGroup.MarginLayoutParams mToolbarRightParams = (ViewGroup.MarginLayoutParams) mToolbarRight.getLayoutParams();
                ViewGroup.LayoutParams mToolbarParams = mToolbar.getLayoutParams();
                ViewGroup.LayoutParams tvParams = tv.getLayoutParams();
                // For example, at density 2.0 big is 100 px, small is 60 px, and the toolbar
                // becomes 200 px or 160 px tall.
                final float factor = getResources().getDisplayMetrics().density;
                final int big = (int) (50 * factor);
                final int small = (int) (30 * factor);

                // Only the LayoutParams objects are gathered on the background thread. They are
                // changed and reapplied here on the UI thread, where the views may be touched.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //check the order count
                        if (getData().mAllOrderList.size() == 0) {
                            mToolbarParams.height = (int) (100 * factor);
                            mToolbarTrafficParams.height = big;
                            // The bottom margin of the left and right sections equals the traffic
                            // strip height, so they sit above the strip.
                            mToolbarLeftParams.setMargins(0, 0, 0, big);
                            mToolbarRightParams.setMargins(0, 0, 0, big);
                            tvParams.height = big;
                            tv.setTextSize((float) 35);

                        } else {
                            mToolbarParams.height = (int) (80 * factor);
                            mToolbarTrafficParams.height = small;
                            mToolbarLeftParams.setMargins(0, 0, 0, small);
                            mToolbarRightParams.setMargins(0, 0, 0, small);
                            tvParams.height = small;
                            tv.setTextSize((float) 20);
                        }
                        // The changed params are set back on each view so the new sizes are laid
                        // out; changing the fields alone does not request a layout.
                        mToolbarTraffic.setLayoutParams(mToolbarTrafficParams);
                        mToolbarLeft.setLayoutParams(mToolbarLeftParams);
                        mToolbarRight.setLayoutParams(mToolbarRightParams);
                        mToolbar.setLayoutParams(mToolbarParams);
                        tv.setLayoutParams(tvParams);
                    }
                });
            }
        });


    }

    //endregion



    /**
     * Removing the key, rather than writing true, brings back whatever default the readers of
     * "show_new_order_alert" use.
     */
    private void enableNewOrderAlert() {
        getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit()
                .remove("show_new_order_alert")
                .commit();
    }

    private boolean isTrafficNewsTTS() {
        return getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("traffic_news_tts", true);
    }

    private boolean isNewOrderTTS() {
        return getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("new_order_tts", true);
    }



    /**
     * setSelected(true) is what lets a single-line TextView with marquee ellipsize actually
     * scroll.
     */
    public void displayTrafficNews(TextView tv) {
        tv.setSelected(true);

        showTrafficNews(tv);
    }



    private void showTrafficNews(TextView tv) {
        if ( tv == null ) return;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String s = "";
        // Each news item is appended with a trailing "   |   " separator so the marquee text reads
        // as one continuous loop. An empty district drops the extra " | " between category and
        // district.
        for ( TrafficNews news : getData().mTrafficNewsList ) {
            String sent_at = sdf.format(news.sent_at);

            s += String.format("%s (%s): 【%s%s%s】%s   |   ",
                    news.call_centre, sent_at,
                    news.category,
                    news.district.equals("") ? "" : " | ",
                    news.district,
                    news.content);
        }

        // setText is skipped when the text is unchanged, so an unchanged string does not restart
        // the marquee scroll.
        if ( !tv.getText().equals(s) ) {
            tv.setText(s);
        }
    }

    private void updateTrafficNews() {
        TrafficNewsFragment trafficNewsFragment = (TrafficNewsFragment) mFragmentManager.findFragmentByTag("TrafficNewsFragment");
        if ( trafficNewsFragment != null ) {
            trafficNewsFragment.updateTrafficList(getData().mTrafficNewsList);
        }
    }


    /**
     * This replays every order in mAllOrderList every 90,000 ms (90 s), starting immediately. The
     * timer thread only posts work, and all reads of data and voice state happen on the UI thread.
     */
    private void startTTSReplayTimer() {
        // Cancelling first means repeated calls never leave two timers replaying the same orders.
        stopTTSReplayTimer();

        timerTTSReplay = new Timer();
        timerTTSReplay.schedule(new TimerTask(){
            @Override
            public void run() {
                pngRunOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if ( getData() != null && getData().me != null ) {
                            // The whole list is skipped while a voice clip is playing, so replays
                            // do not interrupt or queue behind current speech. It also runs only
                            // when me.status is 1.
                            if ( VoiceManager.getInstance().isFree() ) {
                                if (getData().me.status == 1) {
                                    List<Trip> orderList = getData().mAllOrderList;

                                    for ( int i = 0; i < orderList.size(); i++) {
                                        Trip trip = orderList.get(i);

                                        if ( MainActivity.this.isNewOrderTTS() ) {
                                            // Operator call orders replay the recorded voice file.
                                            // Other orders are spoken through TTS.
                                            if ( trip.isOperatorCallOrder ) {
                                                playOperatorOrder(trip.voicePath);
                                            } else {
                                                ttsTrip(trip);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }, 0l, 90000l);
    }

    /**
     * This is safe to call when no timer exists. The field is nulled so a later start creates a
     * fresh Timer, because a cancelled Timer cannot be rescheduled.
     */
    private void stopTTSReplayTimer() {
        if ( timerTTSReplay != null ) {
            timerTTSReplay.cancel();
        }
        timerTTSReplay = null;
    }

    private void ttsTrip(Trip t) {
        VoiceManager.getInstance().playTTSTrip(t);
    }

    public void ttsTrip(String text) {
        VoiceManager.getInstance().playTTSTrip(text);
    }

    public void ttsTraffic(String text) { VoiceManager.getInstance().playTTSTraffic(text); }

    /**
     * A null path is ignored. The clip plays only if the download callback returns a non-empty
     * local path.
     */
    public void playOperatorOrder(String voicePath) {
        if ( voicePath == null ) return;

        downloadOrderTask(voicePath, new DownloadOrderCallBack() {
            @Override
            public void downloadOrderCallBack(final String voicePath) {
                if ( voicePath != null && voicePath.length() > 0 ) {
                    VoiceManager.getInstance().playOperatorOrder(voicePath);
                }
            }
        });
    }

    public boolean isBigOrderTextSize() {
        return getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("big_order_text_size", false);
    }

    /**
     * This picks the TTS language. A saved Cantonese or Mandarin choice is honoured only if that
     * locale is available (checkLanguage == 1). Otherwise it falls back to Cantonese, then
     * Mandarin, and saves the fallback as the new preference. If neither is available, the
     * language and the preference are left unchanged.
     */
    private void initLanguage() {
        boolean done = false;
        SharedPreferences preference = getSharedPreferences("preference", Context.MODE_PRIVATE);

        // The default is not among the two names checked below, so a first run goes straight to
        // the fallback branches.
        String languageName = preference.getString("language", "沒有支援的語言");

        // This may show the install prompt when no TTS engine is found. The language checks still
        // run afterwards.
        checkTTSEngine();

        int LOCALE_CANTONESE = Text2SpeechHelper.getInstance().checkLanguage(Text2SpeechHelper.LOCALE_CANTONESE);
        int LOCALE_MANDARIN = Text2SpeechHelper.getInstance().checkLanguage(Text2SpeechHelper.LOCALE_MANDARIN);

        if ( !done ) {
            if ( languageName.equals(Constant.LANGUAGE_NAME[1]) && LOCALE_CANTONESE == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_CANTONESE);
                done = true;
            }
        }

        if ( !done ) {
            if ( languageName.equals(Constant.LANGUAGE_NAME[2]) && LOCALE_MANDARIN == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_MANDARIN);
                done = true;
            }
        }

        if ( !done ) {
            if ( LOCALE_CANTONESE == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_CANTONESE);
                preference.edit().putString("language", Constant.LANGUAGE_NAME[1]).commit();
                done = true;
            }
        }

        if ( !done ) {
            if ( LOCALE_MANDARIN == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_MANDARIN);
                preference.edit().putString("language", Constant.LANGUAGE_NAME[2]).commit();
                done = true;
            }
        }
    }

    public void checkTTSEngine() {
        final SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        if ( Text2SpeechHelper.getInstance().checkTTSEngines() == 0 ) {
            // "no" is stored only by the neutral button. After that, this prompt never shows
            // again. The negative button leaves the preference at "yes", so the prompt reappears
            // next time.
            if ( preferences.getString("prompt_install_google_tts", "yes").equals("yes") ) {
                new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                        .setMessage("請安裝 Google 文字轉語音 以提供粵語新單和交通資訊")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("前往安裝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.openAppInMarket(MainActivity.this, "com.google.android.tts");
                            }
                        })
                        .setNegativeButton("稍後安裝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNeutralButton("以後不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.edit().putString("prompt_install_google_tts", "no").commit();
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * The status bar is drawn transparent over the window background. setStatusBarDrawable then
     * supplies what shows behind it.
     */
    private void initStatusBar() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setStatusBarDrawable(Drawable drawable) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            window.setBackgroundDrawable(drawable);
        }
    }

    /**
     * On versions below Lollipop this does nothing, so the resource is never loaded there.
     */
    public void setStatusBarDrawable(int drawableId) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            setStatusBarDrawable(getResources().getDrawable(drawableId));
        }
    }

    /**
     * The hardware volume keys adjust the music stream while this activity is in front, so they
     * control the voice playback.
     */
    private void initVolume() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void clearFragmentBackStack() {
        // popBackStack() is asynchronous, so getBackStackEntryCount() may not drop until the
        // queued pops run. This loop relies on that count falling.
        while ( mFragmentManager.getBackStackEntryCount() > 0 ) {
            mFragmentManager.popBackStack();
        }
    }

    private void printBackStack() {
        Log.d(TAG, "-- start --");

        int backStackCount = mFragmentManager.getBackStackEntryCount();
        for ( int i = 0; i < backStackCount; i++ ) {
            Log.d(TAG, mFragmentManager.getBackStackEntryAt(i).getName());
        }
        Log.d(TAG, "-- end --");
    }

    public void addContainerFragment(BaseFragment f) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, f).commit();
    }

    /**
     * Reconciles the back stack with f's tag, which must be of the form "<group>_<slot>" with at
     * least one underscore, or tagAdds[1] throws. Walking from the oldest entry, the first entry
     * whose slot (second part) matches is popped, unless isKeepSameGroup is set and its group
     * (first part) also matches, in which case it is kept and f is not added. Every entry after
     * that first match is popped.
     */
    public void replaceContainerFragmentFromBottom(BaseFragment f, boolean isKeepSameGroup) {
        if ( f == null ) return;

        String tagAdd = f.getBackStackTag();
        String[] tagAdds = tagAdd.split("_");

        boolean isBackStacked = false;
        boolean isReplaced = false;

        int backStackCount = mFragmentManager.getBackStackEntryCount();
        // backStackCount is read once before any popBackStack call. popBackStack is asynchronous,
        // so getBackStackEntryAt(i) still sees the original entries during this loop.
        for ( int i = 0; i < backStackCount; i++ ) {
            String tagExist = mFragmentManager.getBackStackEntryAt(i).getName();
            String[] tagExists = mFragmentManager.getBackStackEntryAt(i).getName().split("_");

            if ( !isReplaced ) {
                if ( tagAdds[1].equals(tagExists[1]) ) {
                    if ( !isKeepSameGroup || !tagAdds[0].equals(tagExists[0]) ) {
                        Log.d(TAG, String.format("back stack replace: %s -> %s", tagExist, tagAdd));
                        // Each popBackStack() queues a pop of the top entry, not of entry i, so n
                        // queued pops remove the n newest entries. For example, with entries A_x,
                        // B_y, C_z and f tagged D_y, B_y matches and queues one pop, then C_z
                        // queues another. Both B_y and C_z go, leaving A_x.
                        mFragmentManager.popBackStack();
                    } else {
                        Log.d(TAG, String.format("back stack keep: %s", tagExist));
                        isBackStacked = true;
                    }
                    isReplaced = true;
                }
            } else {
                Log.d(TAG, String.format("back stack remove: %s ", tagExist));
                mFragmentManager.popBackStack();
            }
        }

        if (!isReplaced && !isBackStacked) {
            Log.d(TAG, String.format("back stack add: %s", tagAdd));
        }

        // The fragment is registered under its group name only (tagAdds[0]), while the back stack
        // entry gets the full tag. findFragmentByTag callers must therefore use the group part.
        if ( !isBackStacked ) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, f, tagAdds[0])
                    .addToBackStack(tagAdd)
                    .commit();
        }
    }

    public void replaceContainerFragmentFromBottom(BaseFragment f) {
        replaceContainerFragmentFromBottom(f, false);
    }


    public void replaceContainerFragment(BaseFragment f, boolean isKeepSameGroup) {
        replaceContainerFragmentFromBottom(f, isKeepSameGroup);
    }

    public void replaceContainerFragment(BaseFragment f) {
        replaceContainerFragment(f, false);
    }

    /**
     * amt is appended with Double's toString, so 12.5 goes out as "amt=12.5" and 10 as "amt=10.0".
     * mertref is concatenated without URL encoding.
     */
    private void startOctopus(double amt) {
        String mertref ="e的士司機版";
        Uri uri = Uri.parse("https://bizapp.octopus.com.hk/startpayment?amt="+ amt + "&mertref=" + mertref);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }



    public void phoneCall(final String phone) {
        if ( phone == null || phone.length() == 0 ) return;

        // This is a local number and is dialled without asking if it has no '+' and exactly 8
        // characters, or starts with "+852". Otherwise the driver confirms first. For example,
        // "91234567" and "+85291234567" go straight through, while "+8613800000000" or "1234567"
        // show the dialog.
        if ( !(phone.indexOf('+') == 0 && phone.indexOf("+852") != 0
                || phone.indexOf('+') == -1 && phone.length() != 8) ) {
            phoneCallDirect(phone);
        } else {
            new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                    .setMessage(String.format("乘客電話不是本地電話號碼(%s)，是否確定致電乘客?", phone))
                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            phoneCallDirect(phone);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void phoneCallDirect( final String phone ) {
        // The request code 3 is matched again in onReply. Both must stay the same value.
        PermissionHelper.requestPermission(this, 3, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int permission, boolean hasPermission) {
                if (permission == 3) {
                    if (hasPermission) {
                        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                                .setTitle("致電")
                                .setPositiveButton("電話", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
                                        startActivity(callIntent);
                                    }
                                });

                            builder.setNegativeButton("WhatsApp", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(isWhatsAppInstalled()){
                                        String url = "https://api.whatsapp.com/send?phone="+phone.trim();
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                    }
                                    else{
                                        showToast(getString(R.string.please_install_whatsapp_before_proceeding), Toast.LENGTH_SHORT);
                                    }
                                }
                            });

                            builder.show();
                    }
                    else {
                        showToast("請設置允許權限", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Any failure looking up the package, usually NameNotFoundException, is treated as not
     * installed.
     */
    private boolean isWhatsAppInstalled() {
        try {
            getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }


    /**
     * This runs on the background handler (what = 35000, posted by invitedTask) and makes a
     * blocking HTTP call. It must not be called on the UI thread. message.obj is the invite code
     * string.
     */
    private void invitedWorker(Message message) {
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", mDataFragment.getData().accessToken);
            json.put("code", message.obj);

            RequestBody body = RequestBody.create(MediaType.parse( "application/json; charset=utf-8"), json.toString());

            Request request = new Request.Builder()
                    .url(Constant.URI_INVITED)
                    .post(body)
                    .build();

            // execute() blocks until the server replies. Any network or parse failure is only
            // printed by the catch below.
            Response response = httpClient.newCall(request).execute();
            String serverMessage = response.body().string();

            ServerResponse res = gson.fromJson(serverMessage, ServerResponse.class);
            if (res.noError(cbServerError)) {
                Toast.makeText(this, getResources().getString(R.string.input_code_successfully), Toast.LENGTH_SHORT).show();

                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This looks up the fragment by the group part of its tag, matching how
                        // replaceContainerFragmentFromBottom registers fragments.
                        InvitedFragment invitedFragment = (InvitedFragment) mFragmentManager.findFragmentByTag("InvitedFragment");
                        if (invitedFragment != null) {
                            invitedFragment.invited();
                        }
                    }
                });
            } else {
                Toast.makeText(this, res.error, Toast.LENGTH_SHORT).show();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    public void invitedTask(String code) {
        Log.d("DEBUG 1", "invitedTask: ");
        Message m = Message.obtain();
        m.what = 35000;
        m.obj = code;
        backgroundHandler.sendMessage(m);
    }


    public void startRTCActivity(RtcCall call) {
        Intent intent = new android.content.Intent(this, com.tencent.rtc.RTCActivity.class);
        intent.putExtra("room_id", String.valueOf(call.roomId));
        // The '+' is replaced with a space, not removed, so "+85291234567" becomes " 85291234567".
        intent.putExtra("user_id", String.valueOf(getData().me.phone.replace('+', ' ')));
        startActivity(intent);
    }



    /**
     * A room id left in preferences is ended on the server before polling resumes. It is cleared
     * first so it is handled only once. The stored value must parse as an int, or parseInt throws.
     */
    public void checkRtcCallStatus() {
        SharedPreferences prefs = getSharedPreferences("preference", Context.MODE_PRIVATE);

        String exitRTCCall = prefs.getString("exit_rtc_call_roomId", "");
        if ( exitRTCCall.length() > 0 ) {
            final int roomId = Integer.parseInt(exitRTCCall);
            prefs.edit().putString("exit_rtc_call_roomId", "").commit();
            stopRtcCall(roomId, new StopRtcCallCallBack(){
                @Override
                public void callback(boolean isSuccessFul) {
                    startGetRtcCallTimer();
                }
            }, 0);
        } else {
            startGetRtcCallTimer();
        }
    }

    /**
     * This polls for incoming calls every 10,000 ms (10 s), starting immediately. Polling stops
     * when calls arrive, so the dialog is not shown repeatedly. Declining ends the room and
     * restarts polling. Accepting starts the call screen without restarting polling here.
     */
    private void startGetRtcCallTimer() {
        stopGetRtcCallTimer();

        timerRtcCall = new Timer();
        timerRtcCall.schedule(new TimerTask() {
            @Override
            public void run() {

                getRtcCall(new GetRtcCallCallBack(){

                    @Override
                    public void callback(final RtcCall[] calls) {
                        // An empty result keeps the timer running for the next poll.
                        if ( calls.length == 0 ) return;

                        stopGetRtcCallTimer();

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                .setMessage("語音通話來電")
                                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stopRtcCall(calls[0].roomId, new StopRtcCallCallBack(){

                                            @Override
                                            public void callback(boolean isSuccessFul) {
                                                startGetRtcCallTimer();
                                            }
                                        }, 0);
                                    }
                                })
                                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                        startRTCActivity(calls[0]);
                                    }
                                });

                        builder.show();
                    }

                });
            }
        }, 0l, 10000L);
    }

    private void stopGetRtcCallTimer() {
        if ( timerRtcCall != null ) {
            timerRtcCall.cancel();
        }
        timerRtcCall = null;
    }




    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  GET BALANCE
    /////////////////////////////////////////////////////////////////////////////////////////////////



    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                   CLAIM DAILY OBJECTIVE BONUS
    /////////////////////////////////////////////////////////////////////////////////////////////////



    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                   CHANGE TO CASH
    /////////////////////////////////////////////////////////////////////////////////////////////////


    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                   TNG
    /////////////////////////////////////////////////////////////////////////////////////////////////



    public void onTripCompleted(final Trip trip) {


    }



    public void getTripCompletedWorker(final Trip trip) {

    }

    private void getWalletWorker(Message message) {

    }
    private void requestCashOutWorker(Message message) {

    }


    private void getCashOutPeriodWorker(Message message) {

    }


    interface GetVehiclesCallBack {
        boolean getVehiclesCallBack(Vehicle[] vehicleList);
    }


    public void handleIntent() { }
}
