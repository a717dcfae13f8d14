package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.chat.ChatsFragment;
import hk.syratro.hktaxidriver.chat.MessagesFragment;
import hk.syratro.hktaxidriver.model.CompletedTrip;
import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.model.SendMessageDTO;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.model.chat.Chat;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity
        implements
        OnMapReadyCallback,
        Handler.Callback {
    private static final String TAG =  MainActivity.class.getSimpleName();

    private PickNGoService mPickNGoService;

    public boolean offlinePopUp = true;

    public int status;
    private SharedPreferences preference;


    private OkHttpClient httpClient;
    private Gson gson;

    protected FragmentManager mFragmentManager;
    private DataObject data;

    public int uploadFileType;

    private Handler uiHandler;

    protected Handler backgroundHandler;

    private ServerResponse.ServerResponseErrorCallBack cbServerError;

    /**
     * This runs blocking network I/O, so callers must invoke it off the UI thread. Any failure,
     * including a missing body or bad JSON, is only logged.
     */
    public void getInProgressTripsWorker() {
        try {
            String url = String.format("https://api.dispatch.example/drivers/%d/all_trips", getData().me.id);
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
                    .url("https://api.dispatch.example/sessions")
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
                        String url = "https://api.dispatch.example/vehicles/get_vehicle_info";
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

                String url = String.format("https://api.dispatch.example/drivers/%d", getData().me.id);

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

                    UserInfoFragment userInfoFragment = (UserInfoFragment) mFragmentManager.findFragmentByTag(UserInfoFragment.class.getSimpleName());
                    if (userInfoFragment != null) {
                        userInfoFragment.updateStatus();
                        userInfoFragment.updateVehicle();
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

            String url = String.format("https://api.dispatch.example/drivers/get_approved_status", getData().me.id);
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

            String url = String.format("https://api.dispatch.example/drivers/get_approved_status", getData().me.id);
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

            String url = String.format("https://api.dispatch.example/messages/get_message_list", getData().me.id);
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

            String url = String.format("https://api.dispatch.example/messages/get_chats");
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
                    .url("https://api.dispatch.example/messages/send_message")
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

            String url = String.format("https://api.dispatch.example/messages/get_chats");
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

}
