package hk.syratro.hktaxidriver;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import hk.syratro.hktaxidriver.model.GoogleRoute;
import hk.syratro.hktaxidriver.view.PNGToolbar;

import io.socket.client.Socket;
import java.util.Timer;
import okhttp3.OkHttpClient;

/**
 * The main screen of the app. It shows the map and also acts as the Handler.Callback for messages
 * posted to its handlers.
 */
public class MainActivity
	extends PermissionHelper.PermissionActivity
	implements OnMapReadyCallback, Handler.Callback {

	private static final String TAG;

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
}
