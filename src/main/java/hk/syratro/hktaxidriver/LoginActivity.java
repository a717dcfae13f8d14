/*
 * Signs a driver in with phone authentication and registers the device with the server, or goes
 * straight to MainActivity when a refresh token is already stored. A successful sign-in yields a
 * fresh Firebase ID token. Once permission request code 2 is granted, the token is posted as a
 * message to a background HandlerThread. Its handleMessage posts the token and device ID as JSON
 * through OkHttp inside a WorkHelper set to retryCount(3) and retryDelay(1000). A good reply is
 * saved as "refresh_token" and the activity moves on; the retry-over case shows a dialog that
 * closes it.
 */
package hk.syratro.hktaxidriver;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.support.annotation.NonNull;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.util.WorkHelper;

import java.io.IOException;
import java.util.Arrays;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends PermissionHelper.PermissionActivity implements Handler.Callback {

    /**
     * startActivityForResult is called with this request code, and onActivityResult ignores
     * results that carry any other code.
     */
    private static final int RC_SIGN_IN = 123;
    private Gson gson;
    private SharedPreferences preference;


    /**
     * The message.what value for a registration request; message.obj must hold the ID token
     * string.
     */
    private static final int MSG_REGISTER_USER = 0;

    /**
     * backgroundHandler runs on the HandlerThread created in onCreate and uiHandler on the main
     * looper; both pass their messages to this activity's handleMessage.
     */
    Handler backgroundHandler;
    Handler uiHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Create a new HandlerThread and start that handler, which provides a background thread for use in instantiating
        // the Handler object below.
        HandlerThread handlerThread = new HandlerThread(getClass().getName());
        // The thread has to be started before getLooper is called, because its looper is prepared
        // on that running thread.
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper(), this);
        uiHandler = new Handler(getMainLooper(), this);


        gson = new Gson();
        preference = getSharedPreferences("preference", MODE_PRIVATE);
        // A stored refresh token means the device is already registered, so the login layout is
        // never inflated and next() finishes this activity at once.
        if (preference.getString("refresh_token", null) != null) {
            next();
        } else {
            setContentView(R.layout.activity_login);
            ButterKnife.bind(this);
            // The client is only built on this branch, the only one that shows the sign-in button
            // leading to registration.
            mHttpClient = new OkHttpClient();

            ((Button) findViewById(R.id.auth_button)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // FirebaseUI sign-in is limited to the phone provider with Smart Lock off, and
                    // its result returns to onActivityResult tagged RC_SIGN_IN.
                    startActivityForResult(
                            AuthUI.getInstance()
                                    .createSignInIntentBuilder()
                                    .setIsSmartLockEnabled(false)
                                    .setTheme(R.style.RedTheme)
                                    .setAvailableProviders(
                                            Arrays.<AuthUI.IdpConfig>asList(
                                                    new AuthUI.IdpConfig.Builder("phone").build()))
                                    .build(),
                            RC_SIGN_IN
                    );
                }
            });
        }

    }

    @Override
    public void onDestroy() {
        // Pending messages on both handlers are dropped and the background looper is quit so the
        // HandlerThread can end.
        backgroundHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        backgroundHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            IdpResponse response = IdpResponse.fromResultIntent(data);
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
                if (user != null) {
                    final LoginActivity loginActivity = this;
                    // Passing true forces a newly fetched token instead of a cached one.
                    user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                        public void onComplete(@NonNull Task<GetTokenResult> task) {
                            if (task.isSuccessful()) {
                                final String idToken = task.getResult().getToken();
                                // The permission behind request code 2 is chosen inside
                                // PermissionHelper; onReply checks the same code before it acts.
                                PermissionHelper.requestPermission(loginActivity, 2, new PermissionHelper.PermissionHelperCallBack() {
                                    @Override
                                    public void onReply(int requestCode, boolean granted) {
                                        if (requestCode == 2) {
                                            if (granted) {
                                                // setLoading posts to the UI thread, so the overlay
                                                // is shown before the token reaches the background
                                                // thread.
                                                setLoading(true);
                                                Message message = Message.obtain();
                                                message.what = MSG_REGISTER_USER;
                                                message.obj = idToken;
                                                backgroundHandler.sendMessage(message);
                                            } else {
                                                Toast.makeText(loginActivity, "Please allow the permission", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                            } else {
                                Toast.makeText(loginActivity, "get token error", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
                // Returns even when no current user exists, in which case nothing more happens.
                return;
            }

            // Sign in failed
            if (response == null) {
                // User pressed back button
                Toast.makeText(this, "cancelled by user", Toast.LENGTH_SHORT).show();
                return;
            }

            // Error codes 1 and 0 get their own toasts; any other code falls through to "unknown
            // response".
            if (response.getErrorCode() == 1) {
                Toast.makeText(this, "no internet connection", Toast.LENGTH_SHORT).show();
                return;
            }

            if (response.getErrorCode() == 0) {
                Toast.makeText(this, "unknown error", Toast.LENGTH_SHORT).show();
                return;
            }

            Toast.makeText(this, "unknown response", Toast.LENGTH_SHORT).show();
        }
    }

    OkHttpClient mHttpClient;
    @Override
    public boolean handleMessage(Message msg) {
        // Messages from both handlers arrive here, but only MSG_REGISTER_USER is acted on.
        if (msg.what == MSG_REGISTER_USER) {
            final String token = (String) msg.obj;
            if (token != null) {
                final LoginActivity act = this;
                // work returns RETRY_WORK when the request, the JSON or the reply fails, and
                // END_WORK once the token is saved or no device ID is found.
                new WorkHelper() {
                    @Override
                    public WorkResult work() {
                        try {
                            TelephonyManager telephonyManager = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE));
                            String IMEI = telephonyManager.getDeviceId();
                            // With no device ID a toast is shown and END_WORK is returned, so no
                            // retry follows.
                            if (IMEI != null) {
                                JSONObject json = new JSONObject();
                                json.put("user_type", "Driver");
                                json.put("firebase_token", token);
                                json.put("device_id", IMEI);
                                // The body looks like
                                // {"user_type":"Driver","firebase_token":<token>,"device_id":<id>}.
                                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json.toString());
                                Request request = new Request.Builder()
                                        .url(Constant.URI_USERS)
                                        .post(body)
                                        .build();
                                // execute() blocks until the server replies, so this must not run
                                // on the main thread.
                                String responseString = mHttpClient.newCall(request).execute().body().string();
                                // TypeToken keeps the generic type, so data is read back as a
                                // String.
                                java.lang.reflect.Type type = new TypeToken<ServerResponse<String>>() {}.getType();
                                ServerResponse<String> response = gson.fromJson(responseString, type);
                                // A null result, for example from an empty body, is retried just
                                // as a reported error is.
                                if (response == null || !response.noError()) {
                                    return WorkResult.RETRY_WORK;
                                } else {
                                    // commit writes the token synchronously, so it is stored
                                    // before next() leaves; later launches then skip straight to
                                    // MainActivity.
                                    preference.edit().putString("refresh_token", response.data).commit();
                                    next();
                                }
                            } else {
                                Toast.makeText(act, "System Error. Cannot read the IMEI.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JsonSyntaxException e) {
                            return WorkResult.RETRY_WORK;
                        } catch (JSONException e) {
                            return WorkResult.RETRY_WORK;
                        } catch (IOException e) {
                            return WorkResult.RETRY_WORK;
                        }
                        return WorkResult.END_WORK;
                    }

                    @Override
                    public void onRetryOver() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                new AlertDialog.Builder(act)
                                        .setTitle(getResources().getString(R.string.app_name))
                                        .setMessage("Network connection error")
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                finish();
                                            }
                                        })
                                        .setIcon(R.mipmap.ic_launcher)
                                        .show();
                            }
                        });
                    }
                }.retryCount(3).retryDelay(1000).start();
            }
            // Runs as soon as start() returns, and also when the token is null.
            setLoading(false);
        }
        // Returning false lets Handler also run its own handleMessage.
        return false;
    }

    /**
     * Finishing after startActivity keeps the back button from returning to the login screen.
     */
    private void next() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /**
     * Safe to call from any thread because the visibility change is posted with runOnUiThread.
     */
    private void setLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) findViewById(R.id.layout_loading)).setVisibility(loading ? View.VISIBLE : View.GONE);
            }
        });
    }
}
