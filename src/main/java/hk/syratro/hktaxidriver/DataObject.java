/*
 * Holds mutable state for the app in public fields with no synchronization. That state covers the
 * toolbar screen code, the signed-in driver and vehicle, option lists, map markers and trip
 * endpoints, orders, traffic news and various counters. The TOOLBAR_STATUS constants are the
 * values stored in toolbarStatus. Most reference fields start null until some caller assigns them.
 * me, car, the order and traffic news lists, orderTakingDistance and mapRect are created up front.
 * onMapReady must run before the marker fields are used.
 */
package hk.syratro.hktaxidriver;

import android.graphics.Rect;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import hk.syratro.hktaxidriver.model.CallCentre;
import hk.syratro.hktaxidriver.model.CarBrand;
import hk.syratro.hktaxidriver.model.CarModel;
import hk.syratro.hktaxidriver.model.City;
import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.model.HarbourTunnel;
import hk.syratro.hktaxidriver.model.MountainTunnel;
import hk.syratro.hktaxidriver.model.OrderTakingDistance;
import hk.syratro.hktaxidriver.model.Region;
import hk.syratro.hktaxidriver.model.TrafficNews;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.UserStatus;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.model.Wallet;
import hk.syratro.hktaxidriver.model.chat.Message;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataObject {

    /**
     * Default for toolbarStatus. No constant uses 8 or 14, and the values are not strictly in
     * declaration order (13 before 12, 29 before 28).
     */
    public static final int TOOLBAR_STATUS_NONE = -1;
    public static final int TOOLBAR_STATUS_HOME_OFFLINE = 1;
    public static final int TOOLBAR_STATUS_HOME_ONLINE = 2;
    public static final int TOOLBAR_STATUS_ORDER_TAKEN = 3;
    public static final int TOOLBAR_STATUS_PICKING = 4;
    public static final int TOOLBAR_STATUS_GOING = 5;
    public static final int TOOLBAR_STATUS_SURCHARGE = 6;
    public static final int TOOLBAR_STATUS_PAYMENT = 7;
    public static final int TOOLBAR_STATUS_USER_INFO_EDIT = 9;
    public static final int TOOLBAR_STATUS_TOPUP = 10;
    /**
     * Has the same value, 10, as TOOLBAR_STATUS_TOPUP, so any comparison against one also matches
     * the other.
     */
    public static final int TOOLBAR_STATUS_WALLET = 10;
    public static final int TOOLBAR_STATUS_IN_PROGRESS_TRIP = 11;
    public static final int TOOLBAR_STATUS_CANCEL_ORDER = 13;
    public static final int TOOLBAR_STATUS_TERMS_N_CONDITIONS = 12;
    public static final int TOOLBAR_STATUS_SUPPORT = 15;
    public static final int TOOLBAR_STATUS_LICENSE = 16;
    public static final int TOOLBAR_STATUS_REGISTER_BASIC_INFO = 17;
    public static final int TOOLBAR_STATUS_REGISTER_VEHICLE = 18;
    public static final int TOOLBAR_STATUS_UPLOAD_DOCUMENT = 19;
    public static final int TOOLBAR_STATUS_PENDING = 20;
    public static final int TOOLBAR_STATUS_HOLD = 21;
    public static final int TOOLBAR_STATUS_REJECTED = 22;
    public static final int TOOLBAR_STATUS_UPLOAD_DOCUMENT_CUR = 23;
    public static final int TOOLBAR_STATUS_REGISTER_VEHICLE_CUR = 24;
    public static final int TOOLBAR_STATUS_REGISTER_BASIC_INFO_CUR = 25;
    public static final int TOOLBAR_STATUS_UPLOAD_DRIVER_CARD = 26;
    public static final int TOOLBAR_STATUS_UPLOAD_DRIVING_LICENSE = 27;
    public static final int TOOLBAR_STATUS_REGISTER_BASIC_INFO_HOLD = 29;
    public static final int TOOLBAR_STATUS_TYPE_CHOICE = 28;
    public static final int TOOLBAR_STATUS_NOTIFICATION = 30;
    public static final int TOOLBAR_STATUS_MESSAGE = 31;
    public static final int TOOLBAR_STATUS_REGISTER_INFO = 32;
    public static final int TOOLBAR_STATUS_REGISTER_INFO_CUR = 33;
    public static final int TOOLBAR_STATUS_FEEDBACK = 34;
    public static final int TOOLBAR_STATUS_POCKET_POINT = 35;
    public static final int TOOLBAR_STATUS_USER_INFO_VIEW = 36;
    public static final int TOOLBAR_STATUS_TRAFFIC_NEWS = 37;
    public static final int TOOLBAR_STATUS_RELEASE_ORDER = 38;
    public static final int TOOLBAR_STATUS_SETTING = 39;

    public static final int TOOLBAR_STATUS_UPLOAD = 40;
    public static final int TOOLBAR_STATUS_LUCKY_DRAW = 41;
    public static final int TOOLBAR_STATUS_WALLET_TRANS = 42;
    public static final int TOOLBAR_STATUS_GIFT_LIST = 43;
    public static final int TOOLBAR_STATUS_GIFT_DETAIL = 44;
    public static final int TOOLBAR_STATUS_BENEFICIARY = 45;
    public static final int TOOLBAR_STATUS_EPAY_BY_DATE = 46;
    public static final int TOOLBAR_STATUS_EPAY_TRIP = 47;

    public static final int TOOLBAR_STATUS_REFERRAL = 48;
    public static final int TOOLBAR_STATUS_INVITED = 49;
    public static final int TOOLBAR_STATUS_WEB_TUTORIALS = 50;
    public static final int TOOLBAR_STATUS_AGENT = 51;

    public static final int TOOLBAR_STATUS_CONVERSATION = 52;
    public static final int TOOLBAR_STATUS_VEHICLES = 53;
    public static final int TOOLBAR_STATUS_CHATS = 54;
    public static final int TOOLBAR_STATUS_MESSAGES = 55;

    public static final int TOOLBAR_STATUS_RENT_ACTION = 56;
    public static final int TOOLBAR_STATUS_RENT = 57;
    public static final int TOOLBAR_STATUS_RENT_PAYMENT = 58;
    public static final int TOOLBAR_STATUS_RENT_PAYMENT_METHOD = 59;
    public static final int TOOLBAR_STATUS_RENT_PAYMENT_SUCCESSFUL = 60;
    public static final int TOOLBAR_STATUS_RENT_PAYMENT_UNSUCCESSFUL = 61;

    /**
     * Created up front, so they are non-null before any data is loaded.
     */
    public Driver me = new Driver();
    public Vehicle car = new Vehicle();
    /**
     * These option and tunnel lists are null until assigned elsewhere.
     */
    public List<City> cityOptions;
    public List<CarBrand> brandOptions;
    public List<CarModel> modelOptions;
    public List<CallCentre> centreOptions;
    public List<Region> raceOptions;
    public List<HarbourTunnel> harbourTunnel;
    public List<MountainTunnel> mountainTunnel;

    public UserStatus userStatus;
    /**
     * Holds one of the TOOLBAR_STATUS constants; it starts as NONE (-1).
     */
    public int toolbarStatus = TOOLBAR_STATUS_NONE;
    public Wallet wallet;
    public int nOnGoing;
    public String accessToken;
    public String photoPath;
    public String ownerName;
    public String signaturePath;
    public String vehicleSignaturePath;

    /**
     * All three stay null until onMapReady runs.
     */
    public MarkerOptions mMapMarkerCenter = null;
    public MarkerOptions mMapMarkerFrom = null;
    public MarkerOptions mMapMarkerTo = null;

    /**
     * Null until a pick-up or drop-off location is set.
     */
    public TripLocation pickUpLocation = null;

    public TripLocation dropOffLocation = null;


    /**
     * Starts as an empty rectangle with every edge at 0.
     */
    public Rect mapRect = new Rect(0,0,0,0);
    public Trip orderOnClick;

    public List<Trip> mAllOrderList = new ArrayList<>();
    public OrderTakingDistance orderTakingDistance = new OrderTakingDistance();
    /**
     * Both dates stay null until first assigned.
     */
    public Date lastGetOrderTakingDistance;
    public Date lastShowServiceSuspended;
    /**
     * A boxed Boolean that starts null; unboxing it before assignment throws NullPointerException.
     */
    public Boolean init;
    public int nUnseenMsg;

    public int documentType;

    public List<TrafficNews> mTrafficNewsList = new ArrayList<>();

    /**
     * -1 is the starting value before any lucky-draw amount is stored.
     */
    public int luckyDrawAmount = -1;

    public double pocketPoint;

    /**
     * Null until assigned; maps an integer key to a set of chat messages.
     */
    public Map<Integer, Set<Message>> tripMessages;

    /**
     * Builds the marker templates once the map is ready, since BitmapDescriptorFactory needs the
     * Maps SDK initialised. The center and from markers share the spoint_g icon, and the to marker
     * uses spoint_r.
     */
    public void onMapReady() {
        mMapMarkerCenter = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.spoint_g));
        mMapMarkerFrom = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.spoint_g));
        mMapMarkerTo = new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.drawable.spoint_r));
    }


    /**
     * Plain holder for a trip endpoint. Note the constructor takes its arguments in the order
     * name, placeid, latlng, tunnelOrder.
     */
    public static class TripLocation
    {
        public String name;
        public String tunnelOrder;
        public String placeid;
        public LatLng latlng;

        public TripLocation(String name, String placeid, LatLng latlng, String tunnelOrder)
        {
            this.name = name;
            this.placeid = placeid;
            this.latlng = latlng;
            this.tunnelOrder = tunnelOrder;
        }
    }
}
