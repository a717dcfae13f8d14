/*
 * Collects the app's fixed settings as static fields of one holder class. These include server
 * request addresses built from a base address, preference keys, request and notification codes,
 * timing and distance values, user-facing texts, fragment tags and a list of dialing codes. Most
 * values are compile-time constants, but the two base addresses are read from system properties
 * once, when the class is initialized, and every address string built from SERVER is fixed at that
 * moment. Two tag-to-group maps are also computed during class initialization from the private
 * group arrays, so those arrays must be initialized before the maps in textual order.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;

import com.google.android.gms.maps.model.LatLng;

import hk.syratro.hktaxidriver.model.Country;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds static members only and has no instance state. The order of the static field declarations
 * matters for the derived fields: SERVER before the addresses, and the group arrays before their
 * maps.
 */
public class Constant {

    //url constant
    public static final String ENVIRONMENT = "PRODUCTION";
    /**
     * The app's server. The system property hktaxidriver.server points the app at another one, such
     * as the backend stand-in on this machine.
     */
    public static final String SERVER = System.getProperty("hktaxidriver.server", "https://api.backend.example");
    /**
     * The mPay gateway, which the system property hktaxidriver.mpay points elsewhere in the same way.
     */
    public static final String MPAY_SERVER = System.getProperty("hktaxidriver.mpay", "https://www.mpaymall.com");
    /**
     * Content-Type value for request bodies: JSON text encoded as UTF-8.
     */
    public static final String REQUEST_HEADER = "application/json; charset=utf-8";

    public static final String USER_TYPE = "Driver";
    public static final String MESSAGE_END_OF_SERVICE = "We have released a new app PICKnGO Driver to continue our services and support of this app is terminated. Please get the new app from Google Play!";
    public static final String SUPPORT_CONTACT_NUMBER = "+85255550100";
    public static final String SUPPORT_WHATSAPP_NUMBER = "+85255550100";
    /**
     * Template with two %s slots, filled in order with service type and phone. String.format
     * inserts each value exactly as given, with no URL encoding. Too few arguments makes it throw
     * MissingFormatArgumentException, while extra arguments are silently ignored.
     */
    public static final String URI_GET_CAPTCHA = SERVER + "/captchas/get_captcha?service_type=%s&phone=%s";
    /**
     * Four %s slots filled by position: service type, phone, captcha code, then sign. If two
     * arguments are swapped, each value is sent under the wrong query name and String.format
     * raises no error.
     */
    public static final String URI_GET_PHONE_CODE = SERVER + "/captchas/get_phone_code?service_type=%s&phone=%s&captcha_code=%s&sign=%s";
    /**
     * The slot order differs from the two templates above: user type, phone, SMS code, then sign.
     * A caller copied from one of those templates would pass its arguments in the wrong order.
     */
    public static final String URI_VERIFY_PHONE_CODE = SERVER + "/captchas/verify_phone_code?user_type=%s&phone=%s&sms_code=%s&sign=%s";
    /**
     * Addresses without a placeholder are complete as they stand and are built once, when the
     * class initializes, from whatever SERVER held at that time.
     */
    public static final String URI_GET_VERSION = SERVER + "/versions";
    public static final String URI_SESSIONS = SERVER + "/sessions";
    public static final String URI_USERS = SERVER + "/users";
    public static final String URI_UPLOAD_USER_PHOTO = SERVER + "/upload";
    public static final String URI_UPLOAD_USER_PHOTO2 = SERVER + "/upload2";
    /**
     * %d accepts an integral argument such as an int or long id. A String argument makes
     * String.format throw IllegalFormatConversionException. Example:
     * String.format(URI_UPDATE_FCM_TOKEN, 42) gives SERVER followed by "/users/42/fcm_token".
     */
    public static final String URI_UPDATE_FCM_TOKEN = SERVER + "/users/%d/fcm_token";
    public static final String URI_SUBMIT_APPLICATION = SERVER + "/drivers/submit_application";
    public static final String URI_GET_STATUS = SERVER + "/drivers/get_status";
    /**
     * URI_CHANGE_STATUS further down holds the same "/drivers/%d" template, so for a given id both
     * format to the same address.
     */
    public static final String URI_UPDATE_POSITION = SERVER + "/drivers/%d";
    public static final String URI_GET_USER_TRIPS = SERVER + "/trips/user_trips";
    public static final String URI_GET_TRIP_STATUS = SERVER + "/trips/%d/status";
    public static final String URI_UPDATE_TRIP_STATUS = SERVER + "/trips/%d/update_status";
    public static final String URI_CAN_TAKE_SECOND_ORDER = SERVER + "/trips/can_take_second_order";
    public static final String URI_ORDER_TAKING_DISTANCE = SERVER + "/orders/order_taking_distance";
    /**
     * The trip-id routes differ only in their last path segment, "route" versus
     * "route_to_passenger". Both take the trip id as their single %d.
     */
    public static final String URI_GET_TRIP_GOOGLE_ROUTE = SERVER + "/trips/%d/route";
    public static final String URI_GET_TRIP_GOOGLE_ROUTE_TO_PASSENGER = SERVER + "/trips/%d/route_to_passenger";
    public static final String URI_ASSIGN_TO_AGENT = SERVER + "/trips/assign_to_agent";
    public static final String URI_CANCEL_TRIP = SERVER + "/trips/%d/driver_cancel";
    public static final String URI_DRIVER_ARRIVE = SERVER + "/trips/%d/driver_arrive";
    public static final String URI_RATE_TRIP = SERVER + "/trips/%d/rate";
    public static final String URI_UPDATE_ORDER_SETTING = SERVER + "/drivers/update_order_setting";
    public static final String URI_GET_REGIONS = SERVER + "/regions/get_regions";
    public static final String URI_GET_DRIVER_TRIP = SERVER + "/drivers/%d/trip";
    public static final String URI_EPAYMNET_REGISTRATION_TUTORIAL = SERVER + "/epayment_registration_tutorial";
    public static final String URI_EPAYMENT_USE_TUTORIAL = SERVER + "/epayment_use_tutorial";
    public static final String URI_TERMS_AND_CONDITIONS = SERVER + "/terms_and_conditions";
    public static final String URI_REGISTER_FOR_EPAYMENT_TUTORIAL = SERVER + "/register_for_epayment_tutorial";
    public static final String URI_GET_DOC = SERVER + "/drivers/get_register_info";
    public static final String URI_UPLOAD_DRIVER_DOCUMENT = SERVER + "/drivers/upload_driver_document";
    public static final String URI_UPLOAD_DRIVER_DOCUMENT2 = SERVER + "/drivers/upload_driver_document2";
    public static final String URI_UPLOAD_DRIVER_SIGNATURE = SERVER + "/drivers/upload_driver_signature";
    public static final String URI_UPLOAD_DRIVER_SIGNATURE2 = SERVER + "/drivers/upload_driver_signature2";
    public static final String URI_UPLOAD_VEHICLE_DRIVER_SIGNATURE = SERVER + "/vehicles/upload_vehicle_driver_signature";
    public static final String URI_GET_DRIVER_DOCUMENT = SERVER + "/drivers/get_driver_document";
    public static final String URI_GET_INCOME_BALANCE = SERVER + "/drivers/income_balance";
    public static final String URI_GET_POCKET_BALANCE = SERVER + "/drivers/pocket_balance";
    public static final String URI_GET_POCKET_BALANCE2 = SERVER + "/drivers/pocket_balance2";
    public static final String URI_GET_POCKET_TRANSACTION = SERVER + "/drivers/pocket_transactions";
    public static final String URI_GET_POCKET_TRANSACTION2 = SERVER + "/drivers/pocket_transactions2";
    public static final String URI_REGISTER_DRIVER = SERVER + "/drivers/input_driver_info";
    public static final String URI_REGISTER_VEHICLE = SERVER + "/drivers/input_vehicle_info2";
    /**
     * Several driver addresses take the driver id as a single %d in the middle of the path.
     * Example: String.format(URI_GET_VEHICLES, 7) ends in "/drivers/7/vehicles".
     */
    public static final String URI_GET_VEHICLES = SERVER + "/drivers/%d/vehicles";
    public static final String URI_DELETE_VEHICLE = SERVER + "/drivers/%d/delete_vehicle";
    public static final String URI_REGISTER_TYPE = SERVER + "/drivers/choose_register_type";
    public static final String URI_GET_VEHICLE_DOCUMENT = SERVER + "/drivers/get_vehicle_document";
    public static final String URI_GET_ORDERS = SERVER + "/drivers/%d/orders";
    public static final String URI_GET_COMPLETED_TRIPS = SERVER + "/drivers/%d/completed_trips";
    public static final String URI_GET_UNCOMPLETED_TRIPS = SERVER + "/drivers/%d/uncompleted_trips";
    public static final String URI_GET_ALL_TRIPS = SERVER + "/drivers/%d/all_trips";
    public static final String URI_USER_INFO = SERVER + "/drivers/%d/user_info";
    public static final String URI_GET_RECORD = SERVER + "/drivers/%d/record";
    public static final String URI_GET_NO_OF_UNSEEN_MSG = SERVER + "/drivers/get_no_of_unseen_msg";
    public static final String URI_INVITED = SERVER + "/drivers/input_invite_code";
    public static final String URI_GET_MESSAGE = SERVER + "/drivers/get_msg";
    public static final String URI_DELETE_MESSAGE = SERVER + "/drivers/del_msg";
    public static final String URI_SET_MESSAGE_SEEN = SERVER + "/drivers/set_msg_seen";
    public static final String URI_GET_APPROVED_STATUS = SERVER + "/drivers/get_approved_status";
    public static final String URI_TRANSLATE_MESSAGE = SERVER + "/messages/translate_message";
    public static final String URI_LUCKY_DRAW = SERVER + "/lucky_events/draw";
    public static final String URI_GET_CITY_OPTIONS = SERVER + "/cities/get_cities";
    public static final String URI_GET_BRAND_OPTIONS = SERVER + "/vehicles/get_brands";
    public static final String URI_GET_MODEL_OPTIONS = SERVER + "/vehicles/get_models";
    public static final String URI_GET_RACE_OPTIONS = SERVER + "/races/get_races";
    public static final String URI_CHECK_VEHICLE_AVAILABLE = SERVER + "/vehicles/check_vehicle_available";
    public static final String URI_GET_VEHICLE_INFO = SERVER + "/vehicles/get_vehicle_info";
    public static final String URI_N_ONGOING = SERVER + "/drivers/%d/n_ongoing";
    public static final String URI_TRIPS = SERVER + "/trips";
    public static final String URI_TNG_WALLET_TUTORIAL = SERVER + "/tng_wallet_tutorial";
    public static final String URI_TRAVELLER_ORDER_USE_TUTORIAL = SERVER + "/traveller_order_use_tutorial";
    public static final String URI_CHANGE_STATUS = SERVER + "/drivers/%d";
    public static final String URI_GET_TRANS = SERVER + "/wallet/get_transactions";
    public static final String URI_GET_BALANCE = SERVER + "/wallet/get_all_balance";
    public static final String URI_CASH_OUT_REQUEST = SERVER + "/wallet/cashout_request";
    public static final String URI_GET_CASH_OUT_STATUS = SERVER + "/wallet/get_cashout_status";
    /**
     * The two change_to_cash addresses differ only in the "/v2" prefix on the path. They are
     * separate constants, so a caller picks one explicitly.
     */
    public static final String URI_V2_CHANGE_TO_CASH = SERVER + "/v2/trips/change_to_cash";
    public static final String URI_CHANGE_TO_CASH = SERVER + "/trips/change_to_cash";
    public static final String URI_CHECK_PHOTO = SERVER + "/drivers/check_photo";
    public static final String URI_GET_PHOTO = SERVER + "/drivers/get_photo";
    public static final String URI_ALL_CHECK_PHOTOS = SERVER + "/drivers/check_all_photos";
    public static final String URI_SET_TNG_ACC = SERVER + "/drivers/set_tng_acc";
    public static final String URI_GET_TNG_ACC = SERVER + "/drivers/get_tng_acc";
    public static final String URI_PAYMENT_REMINDER = SERVER + "/drivers/remind_payment";
    public static final String URI_GET_MALL_COUPON_CODE = SERVER + "/mall_coupon/trip_code";
    public static final String URI_REDEEM_MALL_COUPON = SERVER + "/mall_coupon/driver_input_code";
    public static final String URI_START_RTC_CALL = SERVER + "/rtc_calls/start_rtc_call";
    public static final String URI_STOP_RTC_CALL = SERVER + "/rtc_calls/stop_rtc_call";
    public static final String URI_GET_RTC_CALL = SERVER + "/rtc_calls/get_rtc_call";
    public static final String URI_CHECK_TIMESLOT = SERVER + "/trips/%d/check_timeslot";
    public static final String URI_ADD_SURCHARGE = SERVER + "/trips/%d/add_surcharge";
    public static final String URI_GET_PAYMENT_METHODS = SERVER + "/drivers/get_payment_methods";
    public static final String URI_GET_CALL_CENTRES = SERVER + "/call_centres/get_list";
    /**
     * The only template here whose single %s sits in a query after a path that has no id segment.
     * The code argument is inserted unencoded, like every other %s in this class.
     */
    public static final String URI_SHARE_CODE = SERVER + "/driver/share/share_invite_code?code=%s";
    public static final String URI_GET_ADVERTISEMENT = SERVER + "/advertisements/get_advertisement";
    public static final String URI_MESSAGE_GET_MESSAGE_LIST = SERVER + "/messages/get_message_list";
    public static final String URI_MESSAGE_GET_MESSAGES_AFTER = SERVER + "/messages/get_messages_after";
    public static final String URI_MESSAGE_GET_MESSAGES_LAST_UNSEEN = SERVER + "/messages/get_messages_last_unseen";
    public static final String URI_MESSAGE_SEND_MESSAGE = SERVER + "/messages/send_message";
    public static final String URI_MESSAGE_UPDATE_MESSAGE_STATUS = SERVER + "/messages/update_message_status";
    public static final String URI_MESSAGE_GET_MESSAGE = SERVER + "/messages/get_message";
    public static final String URI_GET_CHATS = SERVER + "/messages/get_chats";
    public static final String URI_GET_ALL_CONVERSATION_MESSAGE = SERVER + "/drivers/get_all_messages";
    public static final String URI_GET_LATEST_CONVERSATION_MESSAGE = SERVER + "/drivers/get_latest_message";
    public static final String URI_CLAIM_DAILY_OBJECTIVE = SERVER + "/drivers/daily_objective/claim";
    public static final String URI_GET_DAILY_OBJECTIVES = SERVER + "/drivers/get_daily_objectives";
    public static final String URI_GET_TODAY_EPAY_AMOUNT = SERVER + "/drivers/get_today_epay_amount";
    public static final String URI_GET_DAILY_EPAY_AMOUNT = SERVER + "/drivers/get_daily_epay_amount";
    public static final String URI_GET_EPAY_TRIPS_OF_DATE = SERVER + "/drivers/get_epay_trips_of_date";
    public static final String URI_CAR_RENT_PAY = SERVER + "/car_rent_pay/pay";
    public static final String URI_GET_CAR_RENT_PAY_TRANSACTION = SERVER + "/car_rent_pay/get_transaction";
    public static final String URI_EVENT_GIFT_GET_PROFILE = SERVER + "/driver_gift_events/get_profile";
    public static final String URI_GET_GIFT_LIST = SERVER + "/driver_gift_event_gifts/get_gift_list";
    public static final String URI_GET_GIFT = SERVER + "/driver_gift_event_gifts/get_gift";
    public static final String URI_REDEEM_GIFT = SERVER + "/driver_gift_event_gifts/redeem_gift";
    public static final String URI_GET_TNG_ACC_TYPE_LIST = SERVER + "/drivers/get_tng_acc_type_list";
    public static final String URI_SET_TNG_ACC_DEFAULT = SERVER + "/drivers/set_tng_acc_default";
    public static final String URI_DAILY_LUCKY_DRAW = SERVER + "/lucky_events/daily_draw";
    public static final String URI_GET_BANK_CODE_LIST = SERVER + "/drivers/get_bank_code_list";
    public static final String URI_GET_HARBOUR_TUNNELS = SERVER + "/tunnels/get_harbour_tunnels";
    public static final String URI_GET_MOUNTAIN_TUNNELS = SERVER + "/tunnels/get_mountain_tunnels";
    public static final String URI_UPLOAD_VEHICLE_DOCUMENT = SERVER + "/drivers/upload_vehicle_document";
    public static final String URI_UPLOAD_VEHICLE_DOCUMENT2 = SERVER + "/drivers/upload_vehicle_document2";
    public static final int PREFERENCE_MODE = Context.MODE_PRIVATE; // Shared preference mode
    public static final String PREFERENCE_NAME = "preference"; // Preference file name
    /**
     * Each PREF_ value is the name of an entry in the preference file named by PREFERENCE_NAME.
     * Changing a key's string leaves any value saved under the old name in the file, but lookups
     * by the new name no longer find it.
     */
    public static final String PREF_LANGUAGE = "language";
    public static final String PREF_DRIVER_ID = "driver_id";
    public static final String PREF_ORDER_TEXT_SIZE = "order_text_size";
    public static final String PREF_BIG_ORDER_TEXT_SIZE = "big_order_text_size";
    public static final String PREF_NEW_ORDER_TTS = "new_order_tts";
    public static final String PREF_TRAFFIC_NEWS_TTS = "traffic_news_tts";
    public static final String PREF_PROMPT_INSTALL_GOOGLE_TTS = "prompt_install_google_tts";
    public static final String PREF_WANT_EXIT_APP = "want_exit_app";
    public static final String PREF_SHOW_NEW_ORDER_ALERT = "show_new_order_alert";
    public static final String PREF_SHIFT_LOCATION = "shift_location";
    /**
     * Entry names for the two stored tokens. As with the PREF_ keys, renaming either one hides a
     * token already saved under the old name.
     */
    public static final String ACCESS_TOKEN_NAME = "last_access_token";
    public static final String REFRESH_TOKEN_NAME = "refresh_token";
    /**
     * LatLng takes latitude first, then longitude, both in degrees. If the two were swapped,
     * 114.209226 would be outside the valid latitude range and LatLng would clamp it to 90.
     */
    public static final LatLng GOOGLE_MAP_CAMERA_POSITION
            = new LatLng(22.321919, 114.209226);
    /**
     * The five request codes 1001, 1, 1002, 1003 and 2 are all distinct, so a result handler can
     * tell which request returned. A new code must not reuse one of them, and all stay below
     * 65536, the limit FragmentActivity places on request codes started from fragments.
     */
    public static final int REQUEST_IMAGE_CAPTURE = 1001;
    public static final int REQUEST_GET_FROM_GALLERY = 1;
    public static final int REQUEST_GALLERY_IDCARD = 1002;
    public static final int REQUEST_CAMERA_IDCARD = 1003;
    public static final int REQUEST_GET_FROM_GALLEY_WCM = 2;
    public static final boolean APP_ORDER_OPERATOR_EDITION = true;
    /**
     * No unit is stated for these two distance limits. The booking-order limit is twelve times the
     * plain one, since 60000 / 5000 = 12.
     */
    public static final double THRESOLD_DISTANCE_TAKE_ORDER = 5000;
    public static final double THRESOLD_DISTANCE_TAKE_BOOKINGORDER = 60000;
    public static final int INTERVAL_REFRESH_CANCEL_NEW_ORDER = 1000; //ms
    /**
     * 90000 ms is 90 seconds, a minute and a half.
     */
    public static final int INTERVAL_REPLAY_TTS_TRIP = 90000; //ms
    /**
     * In metres, unlike the two distance limits above, whose unit is not given.
     */
    public static final double DISTANCE_DRIVER_ARRIVED_PICKUP_LOCATION = 500; //m
    /**
     * The refresh intervals form a ladder: fast 5 s, medium 10 s, plain 15 s and slow 30 s.
     * INTERVAL_GET_RTC_CALL equals the medium value but is a separate constant, so either can
     * change without the other.
     */
    public static final int INTERVAL_REFRESH_FAST = 5000; //ms
    public static final int INTERVAL_REFRESH_ADD_SURCHARGE = 7000; //ms
    /**
     * 20000 ms is 20 seconds, between the medium and plain refresh intervals.
     */
    public static final int INTERVAL_SERVICE_CHECK_ORDER = 20000; //ms
    public static final int INTERVAL_REFRESH_MEDIUM = 10000; //ms
    public static final int INTERVAL_GET_RTC_CALL = 10000; //ms
    public static final int INTERVAL_1S = 1000; //ms
    public static final int INTERVAL_REFRESH = 15000; //ms
    public static final int INTERVAL_REFRESH_SLOW = 30000; //ms
    /**
     * A count of plays, not a time value; unlike its neighbours it carries no millisecond unit.
     */
    public static final int OPERATOR_CALL_PLAY_REPEAT_COUNT = 2;
    /**
     * These three values are indexes into the parallel arrays LANGUAGE_CODE and LANGUAGE_NAME.
     * Example: LANGUAGE_CHINESE_CANTONESE is 1, selecting "zh-HK" and its display name. Any index
     * outside 0 to 2 throws ArrayIndexOutOfBoundsException, and a new language needs an entry at
     * the same index in both arrays.
     */
    public static final int LANGUAGE_ENGLISH = 0;
    public static final int LANGUAGE_CHINESE_CANTONESE = 1;
    public static final int LANGUAGE_CHINESE_MANADRIN = 2;
    /**
     * The codes are BCP 47 language tags, the form Locale.forLanguageTag accepts; "zh-HK" and
     * "zh-CN" carry a region as well as a language.
     */
    public static final String[] LANGUAGE_CODE = {"en", "zh-HK", "zh-CN"};
    public static final String[] LANGUAGE_NAME = {"English", "中文(粵語)", "中文(國語)"};

    public static final int VERSION_END_OF_SERVICE = 2018;
    /**
     * This value is in seconds, while INTERVAL_REFRESH_CANCEL_NEW_ORDER is in milliseconds. 15 s
     * is 15000 ms, fifteen ticks of the 1000 ms interval, and comparing the two values without
     * converting is off by a factor of 1000.
     */
    public static final int TIME_AUTO_CANCEL_NEW_ORDER = 15; //s

    /**
     * Each notification kind has its own id from 1000 to 1005, and NOTIFICATION_NONE is -1,
     * outside that range. With NotificationManager, posting again under an id already shown
     * replaces that notification, so each kind occupies one slot.
     */
    public static final int NOTIFICATION_NONE = -1;
    public static final int NOTIFICATION_ONLINE = 1000;
    public static final int NOTIFICATION_NEW_ORDER = 1001;
    public static final int NOTIFICATION_BOOKING_REMINDER = 1002;
    public static final int NOTIFICATION_MESSAGE = 1003;
    public static final int NOTIFICATION_NEW_GIFT_EVENT = 1004;
    public static final int NOTIFICATION_CHANGE_STATUS = 1005;

    /**
     * Two wallet balance thresholds, with the suspension value below the reminder value. Both are
     * int compile-time constants.
     */
    public static final int WALLET_TOPUP_REMINDER_VALUE = 20;
    public static final int WALLET_SERVICE_SUSPENDED_VALUE = 10;

    public static final String FAR_AWAY_PICKUP_LOCATION_REMINDER_TITLE = "Reminder";
    public static final String FAR_AWAY_PICKUP_LOCATION_REMINDER_MESSAGE = "You are far away from the pickup location, please press ARRIVE again once it is close enough";
    public static final String FAR_AWAY_PICKUP_LOCATION_ERROR_MESSAGE = "Fail to get your current location";
    public static final String WALLET_TOPUP_REMINDER_TITLE = "Top-Up Reminder";
    /**
     * Because both values are compile-time int constants, these messages are constant strings that
     * read "less than 20" and "below 10". Changing either value changes the text with it.
     */
    public static final String WALLET_TOPUP_REMINDER = "Your PICKnGO wallet balance is less than " + Constant.WALLET_TOPUP_REMINDER_VALUE + ". You will not be able to see any order once your balance is below " + Constant.WALLET_SERVICE_SUSPENDED_VALUE + ". Please top up your wallet as soon as possible.";
    public static final String WALLET_SERVICE_SUSPENDED_TITLE = "Service Suspended";
    public static final String WALLET_SERVICE_SUSPENDED = "Because your PICKnGO wallet balance is less than " + Constant.WALLET_SERVICE_SUSPENDED_VALUE + ", you cannot see any order. Please top up your wallet to restore the service.";

    /**
     * The product 1 * 60 * 60 * 1000 is 3600000 ms, one hour. It is computed in int, which holds
     * intervals up to 2147483647 ms, about 24.8 days.
     */
    public static final int INTERVAL_GET_ORDER_TAKING_DISTANCE = 1 * 60 * 60 * 1000;
    /**
     * Six region labels at indexes 0 to 5, in this fixed order.
     */
    public static final String[] SHIFT_REGION = {"東九龍", "九龍西", "港島東", "港島西", "新界東", "新界西"};
    /**
     * Android package names of two other apps. A package name is matched as an exact string.
     */
    public static final String REDIRECT_NEW_PACKAGE_NAME = "my.com.pickngo.pickngodriver";
    public static final String TNG_PACKAGE_NAME = "com.sinodynamic.tng.consumer";

    //SET TAG FOR THE FRAGMENTS, TAG IS THE UNIQUE IDENTIFIER FOR THE FRAGMENTS
    public static final String TAG_ENTER_PHONE_NUMBER_FRAGMENT = "EnterPhoneNumberFragment";
    /**
     * Each tag is the string a fragment is registered and found under. Lookups, including the
     * group maps below, match on the string value and not on the constant's name.
     */
    public static final String TAG_CONFIRM_CODE_FRAGMENT = "ConfirmCodeFragment";
    public static final String TAG_CAPTCHA_FRAGMENT = "CaptchaFragment";
    public static final String TAG_RETAIN_FRAGMENT = "RetainFragment";
    public static final String TAG_INFO_FRAGMENT = "RegisterInfoFragment";
    public static final String TAG_BASIC_INFO_FRAGMENT = "RegisterBasicInfoFragment";
    public static final String TAG_REJECTED_FRAGMENT = "RejectedFragment";
    public static final String TAG_MAIN_ONLINE_FRAGMENT = "MainOnlineFragment";
    public static final String TAG_MAIN_OFFLINE_FRAGMENT = "MainOfflineFragment";
    public static final String TAG_MAIN_OFFLINE_FRAGMENT2 = "MainOfflineFragment2";
    public static final String TAG_CANCEL_FRAGMENT = "CancelFragment";
    public static final String TAG_HOLD_FRAGMENT = "HoldFragment";
    public static final String TAG_PENDING_FRAGMENT = "PendingFragment";
    public static final String TAG_TAKEN_FRAGMENT = "TakenFragment";
    public static final String TAG_GOING_FRAGMENT = "GoingFragment";
    public static final String TAG_PICKING_FRAGMENT = "PickingFragment";
    public static final String TAG_PAYMENT_FRAGMENT = "PaymentFragment";
    public static final String TAG_SURCHARGE_FRAGMENT = "SurchargeFragment";
    public static final String TAG_USER_INFO_FRAGMENT = "UserInfoFragment";
    public static final String TAG_USER_INFO_EDIT_FRAGMENT = "UserInfoEditFragment";
    public static final String TAG_TYPE_CHOICE_FRAGMENT = "TypeChoiceFragment";
    public static final String TAG_UPLOAD_DOCUMENT_FRAGMENT = "UploadDocumentFragment";
    public static final String TAG_REGISTER_VEHICLE_FRAGMENT = "RegisterVehicleFragment";
    /**
     * The value "UserDocumentFragment" differs from the constant's name, and lookups go by the
     * value.
     */
    public static final String TAG_UPLOAD_FRAGMENT = "UserDocumentFragment";
    public static final String TAG_VEHICLE_LIST_FRAGMENT = "VehiclesFragment";
    public static final String TAG_WALLET_FRAGMENT = "WalletFragment";
    public static final String TAG_EPAY_TRIP_FRAGMENT = "EPayTripFragment";
    public static final String TAG_EPAY_BY_DATE_FRAGMENT = "EPayByDateFragment";
    public static final String TAG_IN_PROGRESS_TRIP_FRAGMENT = "InProgressTripFragment";
    public static final String TAG_WALLET_TRANSACTION_FRAGMENT = "WalletTransactionFragment";
    public static final String TAG_POCKET_TRANSACTION_FRAGMENT = "PocketTransactionFragment";
    public static final String TAG_POCKET_TRANSACTION2_FRAGMENT = "PocketTransaction2Fragment";
    public static final String TAG_TERMS_N_CONDITIONS_FRAGMENT = "TermsNConditionsFragment";
    public static final String TAG_SUPPORT_FRAGMENT = "SupportFragment";
    public static final String TAG_LUCKY_DRAW_QUIZ_FRAGMENT = "LuckyDrawQuizFragment";
    public static final String TAG_NOTIFICATION_FRAGMENT = "NotificationFragment";
    public static final String TAG_TRAFFIC_NEWS_FRAGMENT = "TrafficNewsFragment";
    public static final String TAG_FEED_BACK_FRAGMENT = "FeedBackFragment";
    public static final String TAG_RELEASE_FRAGMENT = "ReleaseFragment";
    public static final String TAG_SURCHARGE_CONFIRMATION_FRAGMENT = "SurchargeConfirmationFragment";
    /**
     * The value "PngNotificationFragment" is distinct from both "NotificationFragment" and
     * "MessagesFragment", so the three tags never match one another.
     */
    public static final String TAG_MESSAGE_FRAGMENT = "PngNotificationFragment";
    public static final String TAG_VEHICLE_SIGNATURE_FRAGMENT = "VehicleSignatureFragment";
    public static final String TAG_SIGNATURE_FRAGMENT = "SignatureFragment";
    public static final String TAG_SIGNATURE_AGREEMENT_FRAGMENT = "SignatureAgreementFragment";
    public static final String TAG_CHATS_FRAGMENT = "ChatsFragment";
    public static final String TAG_MESSAGES_FRAGMENT = "MessagesFragment";
    public static final String TAG_WEB_CONVERSATION_MESSAGE_FRAGMENT = "WebConversationMessageFragment";
    public static final String TAG_CONVERSATION_FRAGMENT = "ConversationFragment";
    public static final String TAG_BENEFICIARY_FRAGMENT = "BeneficiaryFragment";
    public static final String TAG_INVITED_FRAGMENT = "InvitedFragment";
    /**
     * Holds the same string as TAG_VEHICLE_LIST_FRAGMENT. The two constants are interchangeable
     * wherever a tag is compared or looked up, and both resolve to the same group in
     * MAP_FRAGMENT_GROUP.
     */
    public static final String TAG_VEHICLES_FRAGMENT = "VehiclesFragment";
    public static final String TAG_GIFT_LIST_FRAGMENT = "GiftListFragment";
    public static final String TAG_GIFT_DETAIL_FRAGMENT = "GiftDetailFragment";
    public static final String TAG_USER_INFO_VIEW_FRAGMENT = "UserInfoViewFragment";
    public static final String TAG_WEB_TUTORIAL_FRAGMENT = "WebTutorialFragment";
    public static final String TAG_ADVERTISEMENT_FRAGMENT = "AdvertisementFragment";
    public static final String TAG_DAILY_OBJECTIVE_FRAGMENT = "DailyObjectiveFragment";
    public static final String TAG_RENT_FRAGMENT = "RentFragment";
    public static final String TAG_RENT_ACTION_FRAGMENT = "RentActionFragment";
    public static final String TAG_RENT_OTHER_INFO_FRAGMENT = "RentOtherInfoFragment";
    public static final String TAG_RENT_PAYMENT_FRAGMENT = "RentPaymentFragment";
    /**
     * The value "RentPaymentDetailFragment" differs from the constant's name. It is grouped
     * together with the other rent payment tags.
     */
    public static final String TAG_RENT_PAYMENT_SUCCESSFUL_FRAGMENT = "RentPaymentDetailFragment";
    public static final String TAG_RENT_PAYMENT_METHOD_FRAGMENT = "RentPaymentMethodFragment";
    public static final String TAG_UPLOAD_OPTION_FRAGMENT = "UploadOptionFragment";

    // Each entry is a comma-separated group of fragment tags; a tag's group is its entry index
    private static final String[] FRAGMENT_GROUP = {
            TAG_USER_INFO_FRAGMENT + "," + TAG_NOTIFICATION_FRAGMENT,
            TAG_REJECTED_FRAGMENT + "," + TAG_HOLD_FRAGMENT + "," + TAG_PENDING_FRAGMENT + "," + TAG_MAIN_ONLINE_FRAGMENT + "," + TAG_MAIN_OFFLINE_FRAGMENT + "," + TAG_UPLOAD_DOCUMENT_FRAGMENT + "," + TAG_INFO_FRAGMENT + "," + TAG_MAIN_OFFLINE_FRAGMENT2,
            TAG_TAKEN_FRAGMENT + "," + TAG_PICKING_FRAGMENT + "," + TAG_GOING_FRAGMENT + "," + TAG_PAYMENT_FRAGMENT + "," + TAG_SURCHARGE_FRAGMENT + "," + TAG_SURCHARGE_CONFIRMATION_FRAGMENT + "," + "WaitForPaymentCompletionFragment" + "," + "AgentFragment",
            TAG_IN_PROGRESS_TRIP_FRAGMENT,
            TAG_EPAY_BY_DATE_FRAGMENT,
            TAG_MESSAGES_FRAGMENT,
            TAG_CHATS_FRAGMENT,
            TAG_EPAY_TRIP_FRAGMENT,
            TAG_USER_INFO_EDIT_FRAGMENT + "," + TAG_WALLET_FRAGMENT + "," + TAG_TERMS_N_CONDITIONS_FRAGMENT + "," + TAG_SUPPORT_FRAGMENT + "," + TAG_GIFT_LIST_FRAGMENT,
            TAG_POCKET_TRANSACTION_FRAGMENT + "," + TAG_POCKET_TRANSACTION2_FRAGMENT,
            TAG_WALLET_TRANSACTION_FRAGMENT,
            TAG_LUCKY_DRAW_QUIZ_FRAGMENT,
            TAG_CANCEL_FRAGMENT,
            TAG_RELEASE_FRAGMENT,
            TAG_MESSAGE_FRAGMENT,
            TAG_FEED_BACK_FRAGMENT,
            TAG_UPLOAD_DOCUMENT_FRAGMENT,
            TAG_REGISTER_VEHICLE_FRAGMENT,
            TAG_VEHICLE_LIST_FRAGMENT,
            TAG_UPLOAD_FRAGMENT,
            "SettingFragment",
            TAG_TRAFFIC_NEWS_FRAGMENT,
            TAG_GIFT_DETAIL_FRAGMENT,
            TAG_BASIC_INFO_FRAGMENT,
            TAG_USER_INFO_VIEW_FRAGMENT,
            TAG_BENEFICIARY_FRAGMENT,
            "ReferralFragment",
            TAG_SIGNATURE_AGREEMENT_FRAGMENT + "," + TAG_SIGNATURE_FRAGMENT,
            TAG_INVITED_FRAGMENT,
            TAG_WEB_TUTORIAL_FRAGMENT,
            TAG_CONVERSATION_FRAGMENT,
            TAG_VEHICLE_SIGNATURE_FRAGMENT,
            TAG_WEB_CONVERSATION_MESSAGE_FRAGMENT,
            TAG_DAILY_OBJECTIVE_FRAGMENT,
            TAG_RENT_ACTION_FRAGMENT,
            TAG_RENT_OTHER_INFO_FRAGMENT,
            TAG_RENT_PAYMENT_METHOD_FRAGMENT + "," + TAG_RENT_FRAGMENT + "," + TAG_RENT_PAYMENT_FRAGMENT + "," + TAG_RENT_PAYMENT_SUCCESSFUL_FRAGMENT
    };

    /**
     * Each of the three entries holds a single tag, so every login fragment gets a group of its
     * own. Phone number entry maps to "0", confirm code to "1" and captcha to "2". None of these
     * tags appears in FRAGMENT_GROUP.
     */
    private static final String[] LOGIN_FRAGMENT_GROUP = {
            TAG_ENTER_PHONE_NUMBER_FRAGMENT,
            TAG_CONFIRM_CODE_FRAGMENT,
            TAG_CAPTCHA_FRAGMENT
    };

    /**
     * Static fields initialize in textual order, so FRAGMENT_GROUP, declared above, is already set
     * when createFragmentGroupMap runs. If the array were moved below this line, the method would
     * see null and throw NullPointerException, which surfaces as ExceptionInInitializerError when
     * the class first loads.
     */
    public static final Map<String, String> MAP_FRAGMENT_GROUP = createFragmentGroupMap();
    /**
     * The same ordering rule applies to LOGIN_FRAGMENT_GROUP. Because the two maps share no keys,
     * MAP_FRAGMENT_GROUP.get on a login tag returns null, and the reverse holds as well.
     */
    public static final Map<String, String> LOGIN_MAP_FRAGMENT_GROUP = createLoginFragmentGroupMap();
    /**
     * Maps every tag in FRAGMENT_GROUP to the index of its entry, written as a decimal string.
     * Example: entry 2 lists TAG_TAKEN_FRAGMENT, so "TakenFragment" maps to "2". A tag listed in
     * no entry has no key and get returns null. Inserting, removing or reordering an entry
     * renumbers every later group.
     */
    private static Map<String, String> createFragmentGroupMap()
    {
        // A HashMap keeps one value per key, which is what makes duplicated tags resolve to a
        // single group.
        Map<String, String> result = new HashMap<>();

        // Entries are scanned from index 0 upward, and this scan order decides which index a tag
        // listed twice ends up with.
        for (int i = 0; i < FRAGMENT_GROUP.length; i++)
        {
            // The split uses a bare comma and does no trimming, so tags must be joined without
            // spaces, and an entry without a comma yields a one-element array. The literal names
            // written in the group array, such as "AgentFragment" and "SettingFragment", must
            // match the tags fragments are registered under exactly.
            String[] fragments = FRAGMENT_GROUP[i].split(",");
            for (int j = 0; j < fragments.length; j++)
            {
                // put replaces any earlier value, so a tag listed in two entries keeps the later
                // index. "UploadDocumentFragment" appears in entry 1 and entry 16 and ends up
                // mapped to "16".
                result.put(fragments[j], String.valueOf(i));
            }
        }

        // This method's only caller is the initializer of MAP_FRAGMENT_GROUP, so the map is built
        // once per class load and every reader shares that one instance.
        return result;
    }


    /**
     * Uses the same algorithm as createFragmentGroupMap, applied to LOGIN_FRAGMENT_GROUP, and
     * keeps its rules on splitting and overwriting.
     */
    private static Map<String, String> createLoginFragmentGroupMap()
    {
        Map<String, String> result = new HashMap<>();

        // Each index becomes the group number of the tags in that entry: 0 to 2 for the three
        // login tags.
        for (int i = 0; i < LOGIN_FRAGMENT_GROUP.length; i++)
        {
            // Every login entry holds one tag with no comma, so each split returns a single
            // element.
            String[] fragments = LOGIN_FRAGMENT_GROUP[i].split(",");
            for (int j = 0; j < fragments.length; j++)
            {
                // Group numbers are stored as strings, so a caller comparing two groups compares
                // strings such as "1", not ints.
                result.put(fragments[j], String.valueOf(i));
            }
        }

        // Like the main map, it is called once during class initialization and then shared by all
        // readers.
        return result;
    }

    /**
     * The ArrayList copy of the fixed-size Arrays.asList view gives a list that supports add and
     * remove, and as a shared static list any change is seen by every reader. Each second argument
     * is a dialing-code string with a leading "+". Some contain a hyphen, as in "+1-684", and one
     * holds three codes separated by commas. Codes repeat across countries, such as "+1", "+44"
     * and "+7", so a search by code alone can match several entries.
     */
    public static final List<Country> COUNTRIES = new ArrayList<Country>(Arrays.asList(
            new Country("Afghanistan", "+93"),
            new Country("Albania", "+355"),
            new Country("Algeria", "+213"),
            new Country("American Samoa", "+1-684"),
            new Country("Andorra", "+376"),
            new Country("Angola", "+244"),
            new Country("Anguilla", "+1-264"),
            new Country("Antarctica", "+672"),
            new Country("Antigua and Barbuda", "+1-268"),
            new Country("Argentina", "+54"),
            new Country("Armenia", "+374"),
            new Country("Aruba", "+297"),
            new Country("Australia", "+61"),
            new Country("Austria", "+43"),
            new Country("Azerbaijan", "+994"),
            new Country("Bahamas", "+1-242"),
            new Country("Bahrain", "+973"),
            new Country("Bangladesh", "+880"),
            new Country("Barbados", "+1-246"),
            new Country("Belarus", "+375"),
            new Country("Belgium", "+32"),
            new Country("Belize", "+501"),
            new Country("Benin", "+229"),
            new Country("Bermuda", "+1-441"),
            new Country("Bhutan", "+975"),
            new Country("Bolivia", "+591"),
            new Country("Bonaire", "+599"),
            new Country("Bosnia and Herzegovina", "+387"),
            new Country("Botswana", "+267"),
            new Country("Bouvet Island", "+47"),
            new Country("Brazil", "+55"),
            new Country("British Indian Ocean Territory", "+246"),
            new Country("Brunei Darussalam", "+673"),
            new Country("Bulgaria", "+359"),
            new Country("Burkina Faso", "+226"),
            new Country("Burundi", "+257"),
            new Country("Cambodia", "+855"),
            new Country("Cameroon", "+237"),
            new Country("Canada", "+1"),
            new Country("Cape Verde", "+238"),
            new Country("Cayman Islands", "+1-345"),
            new Country("Central African Republic", "+236"),
            new Country("Chad", "+235"),
            new Country("Chile", "+56"),
            new Country("China", "+86"),
            new Country("Christmas Island", "+61"),
            new Country("Cocos (Keeling) Islands", "+61"),
            new Country("Colombia", "+57"),
            new Country("Comoros", "+269"),
            new Country("Congo", "+242"),
            new Country("Democratic Republic of the Congo", "+243"),
            new Country("Cook Islands", "+682"),
            new Country("Costa Rica", "+506"),
            new Country("Croatia", "+385"),
            new Country("Cuba", "+53"),
            new Country("Curacao", "+599"),
            new Country("Cyprus", "+357"),
            new Country("Czech Republic", "+420"),
            new Country("Cote d'Ivoire", "+225"),
            new Country("Denmark", "+45"),
            new Country("Djibouti", "+253"),
            new Country("Dominica", "+1-767"),
            new Country("Dominican Republic", "+1-809,1-829,1-849"),
            new Country("Ecuador", "+593"),
            new Country("Egypt", "+20"),
            new Country("El Salvador", "+503"),
            new Country("Equatorial Guinea", "+240"),
            new Country("Eritrea", "+291"),
            new Country("Estonia", "+372"),
            new Country("Ethiopia", "+251"),
            new Country("Falkland Islands (Malvinas)", "+500"),
            new Country("Faroe Islands", "+298"),
            new Country("Fiji", "+679"),
            new Country("Finland", "+358"),
            new Country("France", "+33"),
            new Country("French Guiana", "+594"),
            new Country("French Polynesia", "+689"),
            new Country("French Southern Territories", "+262"),
            new Country("Gabon", "+241"),
            new Country("Gambia", "+220"),
            new Country("Georgia", "+995"),
            new Country("Germany", "+49"),
            new Country("Ghana", "+233"),
            new Country("Gibraltar", "+350"),
            new Country("Greece", "+30"),
            new Country("Greenland", "+299"),
            new Country("Grenada", "+1-473"),
            new Country("Guadeloupe", "+590"),
            new Country("Guam", "+1-671"),
            new Country("Guatemala", "+502"),
            new Country("Guernsey", "+44"),
            new Country("Guinea", "+224"),
            new Country("Guinea-Bissau", "+245"),
            new Country("Guyana", "+592"),
            new Country("Haiti", "+509"),
            new Country("Heard Island and McDonald Islands", "+672"),
            new Country("Holy See (Vatican City State)", "+379"),
            new Country("Honduras", "+504"),
            new Country("Hong Kong", "+852"),
            new Country("Hungary", "+36"),
            new Country("Iceland", "+354"),
            new Country("India", "+91"),
            new Country("Indonesia", "+62"),
            new Country("Iran, Islamic Republic of", "+98"),
            new Country("Iraq", "+964"),
            new Country("Ireland", "+353"),
            new Country("Isle of Man", "+44"),
            new Country("Israel", "+972"),
            new Country("Italy", "+39"),
            new Country("Jamaica", "+1-876"),
            new Country("Japan", "+81"),
            new Country("Jersey", "+44"),
            new Country("Jordan", "+962"),
            new Country("Kazakhstan", "+7"),
            new Country("Kenya", "+254"),
            new Country("Kiribati", "+686"),
            new Country("Korea, Democratic People's Republic of", "+850"),
            new Country("Korea, Republic of", "+82"),
            new Country("Kuwait", "+965"),
            new Country("Kyrgyzstan", "+996"),
            new Country("Lao People's Democratic Republic", "+856"),
            new Country("Latvia", "+371"),
            new Country("Lebanon", "+961"),
            new Country("Lesotho", "+266"),
            new Country("Liberia", "+231"),
            new Country("Libya", "+218"),
            new Country("Liechtenstein", "+423"),
            new Country("Lithuania", "+370"),
            new Country("Luxembourg", "+352"),
            new Country("Macao", "+853"),
            new Country("Macedonia, the Former Yugoslav Republic of", "+389"),
            new Country("Madagascar", "+261"),
            new Country("Malawi", "+265"),
            new Country("Malaysia", "+60"),
            new Country("Maldives", "+960"),
            new Country("Mali", "+223"),
            new Country("Malta", "+356"),
            new Country("Marshall Islands", "+692"),
            new Country("Martinique", "+596"),
            new Country("Mauritania", "+222"),
            new Country("Mauritius", "+230"),
            new Country("Mayotte", "+262"),
            new Country("Mexico", "+52"),
            new Country("Micronesia, Federated States of", "+691"),
            new Country("Moldova, Republic of", "+373"),
            new Country("Monaco", "+377"),
            new Country("Mongolia", "+976"),
            new Country("Montenegro", "+382"),
            new Country("Montserrat", "+1-664"),
            new Country("Morocco", "+212"),
            new Country("Mozambique", "+258"),
            new Country("Myanmar", "+95"),
            new Country("Namibia", "+264"),
            new Country("Nauru", "+674"),
            new Country("Nepal", "+977"),
            new Country("Netherlands", "+31"),
            new Country("New Caledonia", "+687"),
            new Country("New Zealand", "+64"),
            new Country("Nicaragua", "+505"),
            new Country("Niger", "+227"),
            new Country("Nigeria", "+234"),
            new Country("Niue", "+683"),
            new Country("Norfolk Island", "+672"),
            new Country("Northern Mariana Islands", "+1-670"),
            new Country("Norway", "+47"),
            new Country("Oman", "+968"),
            new Country("Pakistan", "+92"),
            new Country("Palau", "+680"),
            new Country("Palestine, State of", "+970"),
            new Country("Panama", "+507"),
            new Country("Papua New Guinea", "+675"),
            new Country("Paraguay", "+595"),
            new Country("Peru", "+51"),
            new Country("Philippines", "+63"),
            new Country("Pitcairn", "+870"),
            new Country("Poland", "+48"),
            new Country("Portugal", "+351"),
            new Country("Puerto Rico", "+1"),
            new Country("Qatar", "+974"),
            new Country("Romania", "+40"),
            new Country("Russian Federation", "+7"),
            new Country("Rwanda", "+250"),
            new Country("Reunion", "+262"),
            new Country("Saint Barthelemy", "+590"),
            new Country("Saint Helena", "+290"),
            new Country("Saint Kitts and Nevis", "+1-869"),
            new Country("Saint Lucia", "+1-758"),
            new Country("Saint Martin (French part)", "+590"),
            new Country("Saint Pierre and Miquelon", "+508"),
            new Country("Saint Vincent and the Grenadines", "+1-784"),
            new Country("Samoa", "+685"),
            new Country("San Marino", "+378"),
            new Country("Sao Tome and Principe", "+239"),
            new Country("Saudi Arabia", "+966"),
            new Country("Senegal", "+221"),
            new Country("Serbia", "+381"),
            new Country("Seychelles", "+248"),
            new Country("Sierra Leone", "+232"),
            new Country("Singapore", "+65"),
            new Country("Sint Maarten (Dutch part)", "+1-721"),
            new Country("Slovakia", "+421"),
            new Country("Slovenia", "+386"),
            new Country("Solomon Islands", "+677"),
            new Country("Somalia", "+252"),
            new Country("South Africa", "+27"),
            new Country("South Georgia and the South Sandwich Islands", "+500"),
            new Country("South Sudan", "+211"),
            new Country("Spain", "+34"),
            new Country("Sri Lanka", "+94"),
            new Country("Sudan", "+249"),
            new Country("Suriname", "+597"),
            new Country("Svalbard and Jan Mayen", "+47"),
            new Country("Swaziland", "+268"),
            new Country("Sweden", "+46"),
            new Country("Switzerland", "+41"),
            new Country("Syrian Arab Republic", "+963"),
            new Country("Taiwan", "+886"),
            new Country("Tajikistan", "+992"),
            new Country("United Republic of Tanzania", "+255"),
            new Country("Thailand", "+66"),
            new Country("Timor-Leste", "+670"),
            new Country("Togo", "+228"),
            new Country("Tokelau", "+690"),
            new Country("Tonga", "+676"),
            new Country("Trinidad and Tobago", "+1-868"),
            new Country("Tunisia", "+216"),
            new Country("Turkey", "+90"),
            new Country("Turkmenistan", "+993"),
            new Country("Turks and Caicos Islands", "+1-649"),
            new Country("Tuvalu", "+688"),
            new Country("Uganda", "+256"),
            new Country("Ukraine", "+380"),
            new Country("United Arab Emirates", "+971"),
            new Country("United Kingdom", "+44"),
            new Country("United States", "+1"),
            new Country("United States Minor Outlying Islands", "+1"),
            new Country("Uruguay", "+598"),
            new Country("Uzbekistan", "+998"),
            new Country("Vanuatu", "+678"),
            new Country("Venezuela", "+58"),
            new Country("Vietnam", "+84"),
            new Country("British Virgin Islands", "+1-284"),
            new Country("US Virgin Islands", "+1-340"),
            new Country("Wallis and Futuna", "+681"),
            new Country("Western Sahara", "+212"),
            new Country("Yemen", "+967"),
            new Country("Zambia", "+260"),
            new Country("Zimbabwe", "+263")

    ));
}
