/*
 * Receives push messages and routes each one by its "what" value. Some become in-app broadcasts
 * carrying a numeric WHAT code and the raw data string, some become system notifications, and
 * several do both. A few branch on whether MainActivity is visible: they broadcast when it is, and
 * otherwise notify, save to the "preference" file or start an activity. Status messages such as
 * HOLD also set a flag in preferences. Broadcasts are limited to this app's package.
 */
package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.CancelledTrip;
import hk.syratro.hktaxidriver.model.GiftEvent;
import hk.syratro.hktaxidriver.model.PNGNotification;
import hk.syratro.hktaxidriver.model.Reminder;
import hk.syratro.hktaxidriver.model.RtcCall;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.chat.Message;
import hk.syratro.hktaxidriver.util.AppHelper;

import org.json.JSONObject;

public class FCMService extends FirebaseMessagingService {

    /**
     * These strings must equal the "what" values the server sends, because the switch matches them
     * exactly and case-sensitively.
     */
    public static final String PAYMENT_COMPLETE = "PAYMENT_COMPLETE";
    public static final String RENT_PAYMENT_COMPLETE = "RENT_PAYMENT_COMPLETE";
    public static final String PRICE_INCORRECT = "PRICE_INCORRECT";
    public static final String FCM_WHAT_NEW_RTC_CALL = "NEW_RTC_CALL";
    public static final String FCM_WHAT_END_RTC_CALL = "END_RTC_CALL";
    public static final String FCM_WHAT_CONVERSATION_MESSAGE = "CONVERSATION_MESSAGE";
    public static final String END_OF_SERVICE = "END_OF_SERVICE";
    public static final String NEW_ORDER = "NEW_ORDER";
    public static final String DELETE_ORDER = "DELETE_ORDER";
    public static final String CANCEL_ORDER = "CANCEL_ORDER";
    public static final String NEW_TRAFFIC_NEWS = "NEW_TRAFFIC_NEWS";
    public static final String UPDATE_TIPS = "UPDATE_TIPS";
    public static final String NOTIFICATION = "NOTIFICATION";
    public static final String BOOKING_REMINDER = "BOOKING_REMINDER";
    public static final String HOLD = "HOLD";
    public static final String REJECTED = "REJECTED";
    public static final String RECOVER = "RECOVER";
    public static final String OFFLINE = "OFFLINE";
    public static final String REMOVE_TRAFFIC_NEWS = "REMOVE_TRAFFIC_NEWS";
    public static final String NEW_GIFT_EVENT = "NEW_GIFT_EVENT";
    public static final String UPDATE_POINTS = "UPDATE_POINTS";
    public static final String UPDATE_MY_POINTS = "UPDATE_MY_POINTS";
    public static final String TRIP_ASSIGNED = "TRIP_ASSIGNED";

    /**
     * Static counter: each shown notification takes the next id, so notifications stack instead of
     * replacing one another. It starts again at 10000 when the process restarts.
     */
    public static int CURRENT_NOTIFICATION_ID = 10000;

    Gson gson = new Gson();

    private static final String TAG = FCMService.class.getSimpleName();
    public static final Uri RINGTONE_NOTIFICATION = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    public static final long[] VIBRATE_PATTERN = new long[]{300, 100, 300, 100};

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Log data to Log Cat
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData().toString());

        try {
            // The data map is round-tripped through JSON so Gson can fill FCMMessage; keys other
            // than "what" and "data" are dropped.
            String fcm_message = gson.toJson(remoteMessage.getData());
            FCMMessage msg = gson.fromJson(fcm_message, new TypeToken<FCMMessage>() {}.getType());

            // The numbers passed to sendMessage and handleStatus are WHAT codes that broadcast
            // receivers match on; they must stay in step with those receivers. A message with no
            // "what" is ignored, as are unknown values.
            switch (msg.what == null ? "" : msg.what) {
                case PAYMENT_COMPLETE:
                    // A payment success broadcasts code 21 with the raw data and also posts a
                    // notification.
                    handleEpaymentStatus(21, msg.data, getResources().getString(R.string.app_name), "乘客付款成功");
                    break;
                case RENT_PAYMENT_COMPLETE:
                    // Matched but does nothing, so it raises neither a broadcast nor a
                    // notification.
                    break;
                case PRICE_INCORRECT:
                    handleEpaymentStatus(19, msg.data, getResources().getString(R.string.app_name), "請更改金額");
                    break;
                case NEW_ORDER:
                    handleNewOrder(msg);
                    break;
                case DELETE_ORDER:
                    sendMessage(4, msg.data);
                    break;
                case CANCEL_ORDER:
                    // The cancellation is parsed first so its status can pick the notification
                    // text, then the raw string is broadcast with code 5.
                    CancelledTrip trip = gson.fromJson(msg.data, new TypeToken<CancelledTrip>() {}.getType());
                    showCancelOrderNotification(trip);
                    sendMessage(5, msg.data);
                    break;
                case TRIP_ASSIGNED:
                    handleTripAssigned(msg);
                    break;
                case BOOKING_REMINDER:
                    Reminder reminder = gson.fromJson(msg.data, new TypeToken<Reminder>() {}.getType());
                    showNotification(reminder);
                    sendMessage(6, msg.data);
                    break;
                case NEW_GIFT_EVENT:
                    handleGiftEvent(msg);
                    break;
                case FCM_WHAT_CONVERSATION_MESSAGE:
                    Message message = gson.fromJson(msg.data, new TypeToken<Message>() {}.getType());
                    // Missing or empty text shows nothing.
                    if(message != null && message.text != null && message.text.length() > 0) {
                        showNotification(getResources().getString(R.string.app_name), message.text);
                    }
                    break;
                case END_OF_SERVICE:

                    // When MainActivity is visible, it handles the message through code 20.
                    // Otherwise MainActivity is started with the extra data="logout", and
                    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service
                    // context.
                    if(MainApplication.getInstance().isMainActivityVisible()) {
                        sendMessage(20, msg.data);
                    }
                    else {

                        Intent intent = new Intent(this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("data", "logout");
                        startActivity(intent);
                    }

                    break;
                case FCM_WHAT_END_RTC_CALL:
                    showNotification(getResources().getString(R.string.app_name), "乘客已結束語音通訊");
                    // Only the room id is kept, as a string under "end_rtc_call_roomId"; a later
                    // message overwrites it.
                    RtcCall appointmentInfo = gson.fromJson(msg.data, new TypeToken<RtcCall>() {}.getType());

                    SharedPreferences.Editor editor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
                    editor.putString("end_rtc_call_roomId", String.valueOf(appointmentInfo.roomId)).commit();
                    break;

                case NEW_TRAFFIC_NEWS:
                    sendMessage(9, msg.data);
                    break;
                case UPDATE_TIPS:
                    sendMessage(12, msg.data);
                    break;
                case UPDATE_POINTS:
                    sendMessage(23, msg.data);
                    break;
                case UPDATE_MY_POINTS:
                    sendMessage(24, msg.data);
                    break;
                case NOTIFICATION:
                    handleNotification(msg);
                    break;
                case REMOVE_TRAFFIC_NEWS:
                    sendMessage(10, msg.data);
                    break;
                case HOLD:
                    handleStatus(15, HOLD, msg.data);
                    break;
                case RECOVER:
                    handleStatus(17, RECOVER, msg.data);
                    break;
                case REJECTED:
                    handleStatus(16, REJECTED, msg.data);
                    break;
                case OFFLINE:
                    // OFFLINE passes no data, so handleStatus shows no notification for it.
                    handleStatus(18, OFFLINE, null);
                    break;
            }
        }
        catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }


    private void sendMessage(int what, String data) {
        // The action is the value from AppHelper.getPackageName, and setPackage limits delivery to
        // receivers in this app. Receivers read the extras "WHAT" and "DATA".
        Intent intent = new Intent(AppHelper.getPackageName(getApplicationContext()));
        intent.setPackage(getPackageName());

        intent.putExtra("WHAT", what);
        intent.putExtra("DATA", data);

        sendBroadcast(intent);
    }

    public void showCancelOrderNotification(CancelledTrip trip) {

        String title = String.format("用戶取消訂單", getResources().getString(R.string.app_name));
        String body = "乘客已取消訂單。";

        // Statuses 11 and 12 replace the default text; any other status keeps the
        // passenger-cancelled text.
        switch (trip.status) {
            case 11:
                title = String.format("取消訂單", getResources().getString(R.string.app_name));
                body = "您的訂單已被取消。";
                break;
            case 12:
                title = String.format("管理員取消了行程", getResources().getString(R.string.app_name));
                body = "接線員已取消訂單。";
                break;
        }
        showNotification(title, body);
    }

    private void showNotification(Reminder reminder) {
        String title = String.format("%s 預約單提醒", getResources().getString(R.string.app_name));
        String body = reminder.message;

        showNotification(title, body);
    }

    /**
     * Helper method to provide generic notification language.
     *
     * @param title   Title of the notification.
     * @param message Message included in the notification.
     */
    private void showNotification(CharSequence title, CharSequence message) {
        // Tapping any of these notifications opens MainActivity. Request code 0 with
        // FLAG_UPDATE_CURRENT means they all share one PendingIntent.
        Intent resultIntent = new Intent(this, MainActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posted on the "messages" channel id with default sound and vibration; auto-cancel
        // removes it once tapped.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "messages")
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                .setSmallIcon(R.drawable.ic_stat_name)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(resultPendingIntent)
                .setTicker(title)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setOngoing(false)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
        notificationManager.notify(CURRENT_NOTIFICATION_ID++, notification.build());
    }

    public void handleNotification(FCMMessage msg) {
        Log.d(TAG, "handleNotification()");

        if(MainApplication.getInstance().isMainActivityVisible()) {
            sendMessage(8, msg.data);
        }
        else {
            //save to SharedPreferences
            SharedPreferences.Editor editor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
            // Stored under the key "NOTIFICATION" (msg.what), so only the latest unseen
            // notification is kept.
            editor.putString(msg.what, msg.data).commit();

            PNGNotification notification = gson.fromJson(msg.data, new TypeToken<PNGNotification>() {}.getType());

            // Title and body are HTML and are rendered to styled text before display.
            showNotification(Html.fromHtml(notification.title), Html.fromHtml(notification.body));
        }
    }

    public void handleGiftEvent(FCMMessage msg) {
        Log.d(TAG, "handleGiftEvent()");

        if(MainApplication.getInstance().isMainActivityVisible()) {
            sendMessage(14, msg.data);
        }
        else {
            GiftEvent giftEvent = gson.fromJson(msg.data, new TypeToken<GiftEvent>() {}.getType());
            //save to SharedPreferences
            SharedPreferences.Editor editor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
            // Same scheme as handleNotification: the key is "NEW_GIFT_EVENT", and a newer event
            // overwrites the older one.
            editor.putString(msg.what, msg.data).commit();
            String title = String.format("%s 新優惠活動", getResources().getString(R.string.app_name));
            showNotification(title, giftEvent.eventName);
        }
    }

    public void handleNewOrder(FCMMessage msg) {
        Log.d(TAG, "handleNewOrder()");
        // In the foreground this broadcasts code 3. In the background a dialog activity is started
        // only if the "show_new_order_alert" preference is on, which it is by default.
        if(MainApplication.getInstance().isMainActivityVisible()) {
            Log.d(TAG, "send message to main activity");
            sendMessage(3, msg.data);
        }
        else if(isShowNewOrderAlert()){
            Log.d(TAG, "show new order dialog");
            Trip trip = gson.fromJson(msg.data, new TypeToken<Trip>() {}.getType());

            if(trip != null) {
                // only plain street orders with both points known get the alert
                if(trip.isOperatorCallOrder || trip.isBooking)
                    return;

                if (trip.pickUpPoiZh == null || trip.dropOffPoiZh == null)
                    return;

                // NewOrderAlertDialog receives the raw JSON string, not the parsed Trip.
                Intent intent = new Intent(this, NewOrderAlertDialog.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", msg.data);

                startActivity(intent);
            }
        }
    }

    public void handleStatus(int statusCode, String msgWhat, String msgData) {
        Log.d(TAG, "handleStatus: " + msgWhat);
        // The broadcast carries an empty data string; the status travels only as the code.
        sendMessage(statusCode, "");

        SharedPreferences.Editor editor = getSharedPreferences("preference", Activity.MODE_PRIVATE).edit();
        // The key is the status name, for example "HOLD" set to true; nothing in this class sets
        // it back to false.
        editor.putBoolean(msgWhat, true).commit();

        try {
            if(msgData != null) {
                JSONObject jsonObject = new JSONObject(msgData);
                // A missing "title" or "body" throws a JSONException, which is caught below, so no
                // notification appears. The broadcast and the flag are already done by then.
                showNotification(jsonObject.getString("title"), jsonObject.getString("body"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void handleEpaymentStatus(int statusCode, String data, String title, String body) {
        Log.d(TAG, "handleEpaymentStatus()");
        sendMessage(statusCode, data);
        showNotification(title, body);
    }

    /**
     * Defaults to true when the option was never saved.
     */
    private boolean isShowNewOrderAlert() {
        SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        return preferences.getBoolean("show_new_order_alert", true);
    }

    public void handleTripAssigned(FCMMessage message) {

        // Acts only while MainActivity is visible; otherwise the message is dropped without a
        // notification.
        if(MainApplication.getInstance().isMainActivityVisible()) {
            sendMessage(22, message.data);
        }
    }
}
