/*
 * Sends the device's refreshed push token to the server for the signed-in driver. onCreate starts
 * a private HandlerThread, and onTokenRefresh posts its work there because the HTTP call blocks.
 * The work reads the driver id and access token saved in the "preference" file. Only when both are
 * present and a token exists does it issue a PUT with a JSON body, then it checks the reply
 * through ServerResponse. onDestroy drops queued work and stops the thread.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class FCMInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Bound to the thread started in onCreate; it is null until onCreate has run.
     */
    protected Handler backgroundHandler;
    private OkHttpClient httpClient;
    private Gson gson;

    private static final String TAG = FCMInstanceIdService.class.getSimpleName();


    @Override
    public void onCreate() {
        super.onCreate();

        httpClient = new OkHttpClient();
        gson = new Gson();

        HandlerThread backgroundThread = new HandlerThread(getClass().getName());
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    @Override
    public void onDestroy() {
        // Queued uploads that have not started are discarded, then the looper is quit so the
        // thread ends.
        backgroundHandler.removeCallbacksAndMessages(null);
        backgroundHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public void onTokenRefresh() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {

                SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
                // A value of 0 or "" means no stored login, and either one skips the upload.
                int user_id = preferences.getInt("driver_id", 0);
                String accessToken = preferences.getString("last_access_token", "");
                String fcm_token = FirebaseInstanceId.getInstance().getToken();

                Log.d(TAG, "onTokenRefresh: " + fcm_token);

                // getToken() may return null before a token is available; the upload is skipped
                // then.
                if(user_id != 0 && accessToken.length() > 0 && fcm_token != null && fcm_token.length() > 0) {

                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The body carries the user type, the stored access token and the new
                        // token; the driver id goes into the URL through the format string.
                        jsonObject.put("user_type", "Driver");
                        jsonObject.put("access_token", accessToken);
                        jsonObject.put("fcm_token", fcm_token);

                        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                        RequestBody payload = RequestBody.create(JSON, jsonObject.toString());

                        final Request request = new Request.Builder()
                                .url(String.format(Constant.URI_UPDATE_FCM_TOKEN, user_id))
                                .put(payload)
                                .build();

                        // execute() is synchronous, which is why this runs on the background
                        // thread rather than the main thread.
                        Response response = httpClient.newCall(request).execute();
                        String responseString = response.body().string();

                        ServerResponse resp = gson.fromJson(responseString, ServerResponse.class);

                        // Any exception in this block, whether from the network, the body or the
                        // reply check, lands in the catch and is only printed; nothing is retried.
                        resp.noError();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        });
    }
}
