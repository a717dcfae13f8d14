package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.chat.MessagesFragment;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.PNGNotification;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.Record;
import hk.syratro.hktaxidriver.model.TakenTrip;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.chat.Translation;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Driver-side main screen. Public *Task methods run on the caller's thread and only queue work on
 * backgroundHandler. The matching private *Worker methods run on that handler's thread, make a
 * blocking OkHttp call, and return to the UI through pngRunOnUiThread or through callbacks.
 */
public class MainActivity extends PermissionHelper.PermissionActivity implements OnMapReadyCallback, Handler.Callback {

    private static final String TAG = MainActivity.class.getSimpleName();

    protected FragmentManager mFragmentManager;

    private RetainFragment mDataFragment;
    private DataObject data;

    private OkHttpClient httpClient;
    private Gson gson;
    private PickNGoService mPickNGoService;
    private ServerResponse.ServerResponseErrorCallBack cbServerError;
    protected Handler backgroundHandler;

    public int status;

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
                    .url(String.format("https://server.example/messages/translate_message", getData().me.id))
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
                    .url("https://server.example/messages/update_message_status")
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
                    .url("https://server.example/messages/update_message_status")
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
                    .url("https://server.example/drivers/remind_payment")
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
                    .url(String.format("https://server.example/drivers/%d/record", getData().me.id))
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
                    .url(String.format("https://server.example/drivers/%d/orders", getData().me.id))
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
            String url = String.format("%s/%d", "https://server.example/trips", trip.id);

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
            String url = String.format("https://server.example/trips/%d/update_status", trip.id);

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
                    .url("https://server.example/drivers/del_msg")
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
            Request request = new Request.Builder().url("https://server.example/drivers/set_msg_seen")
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
                    .url("https://server.example/drivers/get_msg")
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
                    .url("https://server.example/drivers/get_no_of_unseen_msg")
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
            String url = String.format("https://server.example/trips/%d/add_surcharge", trip.id);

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
}
