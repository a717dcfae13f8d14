/*
 * Runs the driver sign-in flow. On start, a stored refresh token skips login, a signed-in Firebase
 * user is re-authenticated, and otherwise the phone-number entry screen is shown. Firebase phone
 * verification yields a credential that signs in. The fresh Firebase ID token is then posted with
 * the device's Android ID to the users endpoint, and the refresh token it returns is saved in the
 * "preference" SharedPreferences. A second path gets an SMS code from the server with a captcha
 * and signature, verifies it, and registers through the same endpoint. Blocking OkHttp calls run
 * as Runnables posted by the "...Task" methods to a background HandlerThread; once a token is
 * stored, next() fetches an advertisement or nextnext() opens MainActivity.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.FirebaseException;
import com.google.firebase.FirebaseTooManyRequestsException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.Advertisement;
import hk.syratro.hktaxidriver.notifications.NotificationChannels;
import hk.syratro.hktaxidriver.util.CryptoHelper.MD5Utils;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so both handlers can be built with this activity as callback;
 * handleMessage returns false, so work reaches the background thread as posted Runnables rather
 * than messages.
 */
public class Login2Activity extends PermissionHelper.PermissionActivity implements Handler.Callback {
    private static final String TAG = "Login2Activity";
    private static final int RC_SIGN_IN = 123;
    private static final int MSG_REGISTER_USER = 0;

    /**
     * Bound to the HandlerThread started in onCreate, so blocking network calls made by workers
     * posted here stay off the main thread; its looper is quit in onDestroy.
     */
    Handler backgroundHandler;
    Handler uiHandler;

    /**
     * Tag given when the country picker is added, so the fragment can later be found by it.
     */
    protected final String TAG_COUNTRY_PICKER_FRAGMENT = "CountryPickerFragment";
    protected final String TAG_ENTER_PHONE_NUMBER_FRAGMENT = "EnterPhoneNumberFragment";

    private Gson gson;
    OkHttpClient mHttpClient;

    /**
     * Holds "refresh_token"; whether it is present when onCreate runs decides if login is skipped.
     */
    private SharedPreferences preference;
    /**
     * The last toast shown, kept so showToast can cancel it and a new message replaces the old one
     * instead of queueing behind it.
     */
    private Toast mToast;

    private PhoneAuthProvider phoneAuthProvider;
    private PhoneAuthCredential phoneAuthCredential;

    public static int APP_REQUEST_CODE = 99;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        NotificationChannels.create(this);

        // The thread must be started before getLooper(), which returns null for a thread that has
        // not started.
        final HandlerThread handlerThread = new HandlerThread(this.getClass().getName());
        handlerThread.start();
        backgroundHandler = new Handler(handlerThread.getLooper(), this);
        uiHandler = new Handler(getMainLooper(), this);

        gson = new Gson();
        mHttpClient = new OkHttpClient();

        preference = getSharedPreferences("preference", Context.MODE_PRIVATE);

        // Read before any UI is set up; null means this device has no stored registration.
        final String refreshToken = preference.getString("refresh_token", null);

        // Window.setStatusBarColor exists only from API 21 (Lollipop), hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.setStatusBarColor(getResources().getColor(R.color.et_gradient_dark_red));
        }
        this.getWindow().setBackgroundDrawable(
                ResourcesCompat.getDrawable(getResources(),
                        R.drawable.shape_gradient_dim_red_round_solid_rectangle, null));

        // Must come before any fragment transaction into login2_container and before setLoading
        // looks up its bar.
        setContentView(R.layout.activity_login2);

        if (refreshToken != null) {
            // A stored refresh token means the user is already registered
            next();
        } else {
            final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (user != null) {
                // If the user has already signed, to authenticate the user.
                getFirebaseToken(user);
            } else {
                // No token and no Firebase user: the flow starts from phone entry.
                EnterPhoneNumberFragment frag = new EnterPhoneNumberFragment();
                goToEnterPhoneNumber(frag);
            }
        }
    }
    /**
     * frag suppose to put into the fragment container (without backstack)
     * @param frag
     */
    protected void goToEnterPhoneNumber(EnterPhoneNumberFragment frag) {
        // Added without a back-stack entry, so Back on this first screen leaves the activity
        // instead of emptying the container.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.login2_container, frag)
                .commit();
    }

    /**
     * frag suppose to put into the fragment container (with backstack)
     * @param frag
     */
    protected void goFromEnterPhoneToCountryPicker(CountryPickerFragment frag) {
        // add rather than replace keeps the phone-entry fragment underneath; Back pops only the
        // picker and returns to it.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.login2_container, frag, TAG_COUNTRY_PICKER_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * frag suppose to put into the fragment container (with backstack)
     * @param frag
     */
    protected void goFromEnterPhoneToConfirmCode(ConfirmCodeFragment frag) {
        // replace removes the current fragment, and the back-stack entry lets Back restore it.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login2_container, frag, Constant.TAG_CONFIRM_CODE_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * The captcha is added over the confirm-code screen as a second back-stack entry;
     * goFromCaptchaToConfirmCode pops both entries, so this order must hold.
     */
    protected void goFromConfirmCodeToCaptcha(CaptchaFragment frag) {
        getSupportFragmentManager().beginTransaction()
                .add(R.id.login2_container, frag)
                .addToBackStack(null)
                .commit();
    }

    /**
     * frag replaces the previous pages in the fragment container (with backstack)
     * @param frag
     */
    protected void goFromCaptchaToConfirmCode(ConfirmCodeFragment frag) {
        getSupportFragmentManager().popBackStack(); // remove captcha from the backstack
        getSupportFragmentManager().popBackStack(); // remove confirm code from the backstack again
        // popBackStack only enqueues the pops, and this commit is queued after them, so the new
        // confirm-code fragment sits one entry above whatever came before the old one.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.login2_container, frag, Constant.TAG_CONFIRM_CODE_FRAGMENT)
                .addToBackStack(null)
                .commit();
    }

    /**
     * Safe to call from the background workers: the toast is created and shown on the UI thread.
     */
    protected void showToast(final String message, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mToast != null) mToast.cancel();
                mToast = Toast.makeText(Login2Activity.this, message, duration);
                mToast.show();
            }
        });
    }

    /**
     * Shows or hides the loading bar.
     *
     * @param isLoading
     */
    protected void setLoading(final boolean isLoading) {
        // Also called from background workers; the visibility change is marshalled to the UI
        // thread and the bar is looked up each time.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LinearLayout linearLayout = findViewById(R.id.indeterminateBarLayout);
                linearLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Concatenates userType, phone, smsCode and the fixed suffix "signature", MD5-hashes the bytes
     * and returns lowercase hex; for ("Driver", "85212345678", "1234") the hashed text is
     * "Driver852123456781234signature". A null argument makes String.concat throw
     * NullPointerException.
     */
    protected String getSignature(String userType, String phone, String smsCode) {
        String combString = "";
        combString = combString.concat(userType)
                .concat(phone)
                .concat(smsCode)
                .concat("signature");
        return MD5Utils.bytesToHex(MD5Utils.digest(combString.getBytes())).toLowerCase();
    }

    /**
     * Only hops to the background thread; the worker starts Firebase sign-in, whose result is
     * delivered back on the main thread.
     */
    protected void signInWithPhoneAuthCredentialTask(final PhoneAuthCredential phoneAuthCredential) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                signInWithPhoneAuthCredentialWorker(phoneAuthCredential);
            }
        });
    }

    protected void signInWithPhoneAuthCredentialWorker(PhoneAuthCredential phoneAuthCredential) {
        Task<AuthResult> authResult = FirebaseAuth.getInstance().signInWithCredential(phoneAuthCredential);
        // With an Activity argument the listener runs on the main thread and is removed when the
        // activity stops.
        authResult.addOnCompleteListener(this,
                new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        // The loader is shown only while the result is handled; finally always
                        // hides it.
                        setLoading(true);

                        try {
                            // Success needs a non-null result; getFirebaseToken then continues the
                            // chain to the server.
                            if (task.isSuccessful() && task.getResult() != null) {
                                Log.d(TAG, "signInWithCredential:success");
                                final FirebaseUser user = task.getResult().getUser();
                                getFirebaseToken(user);
                            } else {
                                Log.w(TAG, "signInWithCredential:failure", task.getException());
                                // Only a wrong SMS code gets a toast; any other failure is just
                                // logged.
                                if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                                    showToast("短訊驗證碼錯誤", Toast.LENGTH_SHORT);
                                }
                            }
                        } catch (Exception e) {
                            showToast(e.getMessage(), Toast.LENGTH_SHORT);
                        } finally {
                            setLoading(false);
                        }
                    }
                });
    }

    /**
     * Using Firebase Phone Authentication API to check and notify the user
     * whether he inputted his phone number correctly
     *
     * @param phoneNumber , which is the number to be verified, with country code
     */
    protected void verifyPhoneNumber(final String phoneNumber) {
        // The loader stays visible until one of the callbacks below clears it.
        setLoading(true);

        phoneAuthProvider = PhoneAuthProvider.getInstance();
        // Waits up to 60 seconds for the SMS to be picked up automatically; callbacks are tied to
        // this activity. onVerificationCompleted fires on instant verification or auto-retrieval,
        // onCodeSent when a code must be typed in, onVerificationFailed on error.
        phoneAuthProvider.verifyPhoneNumber(
                phoneNumber,       // Phone number to verify
                60L,                 // Timeout duration
                TimeUnit.SECONDS,       // Unit of timeout
                this,               // Activity (for callback binding)
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential credential) {
                        ConfirmCodeFragment ccFrag =
                                (ConfirmCodeFragment) getSupportFragmentManager()
                                        .findFragmentByTag("ConfirmCodeFragment");


                        if (ccFrag != null) {
                            /* **************************************************
                             * Auto Retrieving the confirmation code by SMS
                             *
                             * when confirm code fragment exists,
                             * automatically get the code.
                             * **************************************************
                             */

                            View view = getCurrentFocus();
                            // The code was filled in automatically, so the keyboard opened for
                            // typing it is closed.
                            if (view != null) {
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                            }
                        }
                        // Without the confirm screen the number was verified at once, with no
                        // code sent; the credential signs in either way.
                        signInWithPhoneAuthCredentialTask(credential);
                        // Cleared right after posting sign-in; the sign-in listener manages the
                        // loader itself.
                        setLoading(false);
                    }


                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                        // Invalid credentials are reported as a wrong code when the confirm screen
                        // is present, otherwise as a wrong phone number; too many requests gets
                        // its own toast; any other failure only hides the loader.
                        if (e instanceof FirebaseAuthInvalidCredentialsException) {
                            ConfirmCodeFragment ccFrag =
                                    (ConfirmCodeFragment) getSupportFragmentManager()
                                            .findFragmentByTag("ConfirmCodeFragment");
                            if (ccFrag != null) {
                                showToast("驗證碼不正確", Toast.LENGTH_SHORT);
                            } else {
                                showToast("電話號碼不正確", Toast.LENGTH_SHORT);
                            }
                        } else if (e instanceof FirebaseTooManyRequestsException) {
                            showToast("電話號碼已被多次使用", Toast.LENGTH_SHORT);
                        }
                        setLoading(false);
                    }

                    @Override
                    public void onCodeSent(String verificationId, PhoneAuthProvider.ForceResendingToken token) {
                        super.onCodeSent(verificationId, token);
                        // Opens the confirm-code screen with the Firebase verification id; the
                        // third argument is true here and false on the server-SMS path in
                        // getPhoneCodeWorker.
                        goFromEnterPhoneToConfirmCode(
                                new ConfirmCodeFragment(phoneNumber, verificationId, true)
                        );
                        setLoading(false);
                    }

                    @Override
                    public void onCodeAutoRetrievalTimeOut(String verificationId) {
                        // Nothing is done on timeout beyond the default behaviour; the user can
                        // still type the code.
                        super.onCodeAutoRetrievalTimeOut(verificationId);
                    }
                });
    }

    @Override
    public void onDestroy() {
        // Pending Runnables are dropped before quitting so queued network workers never start
        // after destroy; a worker already running is not interrupted.
        backgroundHandler.removeCallbacksAndMessages(null);
        uiHandler.removeCallbacksAndMessages(null);
        backgroundHandler.getLooper().quit();
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(@NonNull Message message) {
        // Returning false marks messages as not handled here.
        return false;
    }

    /**
     * Removes one leading '+', so "+85212345678" becomes "85212345678"; callers then prefix "%2B",
     * the URL-encoded '+'. An empty string throws StringIndexOutOfBoundsException and null throws
     * NullPointerException.
     */
    protected String formatPhone(String phone) {
        // Strip a leading '+'
        if (phone.charAt(0) == '+') {
            phone = phone.substring(1);
        }
        return phone;
    }

    protected void getFirebaseToken(FirebaseUser user) {
        // true forces a fresh token from Firebase rather than a cached one; the listener runs on
        // the main thread.
        user.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    String token = task.getResult().getToken();
                    // "firebase_token" becomes the JSON key under which sendTokenWorker sends the
                    // token.
                    sendTokenTask("firebase_token", token);
                } else {
                    showToast("發生錯誤。請稍後再試", Toast.LENGTH_SHORT);
                    // The phone-entry screen is added only when the container is empty, as on the
                    // onCreate path for an already signed-in user, so it is never stacked over an
                    // existing screen.
                    if (getSupportFragmentManager().findFragmentById(R.id.login2_container) == null) {
                        goToEnterPhoneNumber(new EnterPhoneNumberFragment());
                    }
                }
            }
        });
    }

    public void sendTokenTask(final String tokenType, final String token) {
        // Request code 2 is passed both to the request and to the check in the reply; a denied
        // permission only shows a toast and sends nothing.
        PermissionHelper.requestPermission(this, 2, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int requestCode, boolean granted) {
                if (requestCode == 2) {
                    if (granted) {
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // The Android ID is read here on the main thread and handed to the worker
                        // as the device id.
                        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        backgroundHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                sendTokenWorker(tokenType, token, android_id);
                            }
                        });
                    } else {
                        showToast("請設置允許權限", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Supplies device_id on the SMS-registration path in verifyPhoneCodeWorker.
     */
    protected String getDeviceId_2() {
        final String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        return android_id;
    }

    /**
     * Runs on the background thread; synchronously posts {"user_type":"Driver", tokenType: token,
     * "device_id": deviceId} to the users endpoint and stores the returned refresh token.
     */
    public void sendTokenWorker(String tokenType, String token, String deviceId) {
        setLoading(true);

        // Any null input returns before a request is built.
        if (token == null || tokenType == null || deviceId == null) {
            return;
        }

        JSONObject payload = new JSONObject();
        try {
            payload.put("user_type", "Driver");
            payload.put(tokenType, token);
            payload.put("device_id", deviceId);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), payload.toString());

            Request request = new Request.Builder()
                    .url(Constant.URI_USERS)
                    .post(body)
                    .build();
            // execute() blocks until the server answers, which is why this runs on
            // backgroundHandler.
            Response response = mHttpClient.newCall(request).execute();

            // An empty body returns with nothing stored or shown.
            if (response.body() == null) return;
            String responseStr = response.body().string();
            ServerResponse<String> serverResponse =
                    gson.fromJson(responseStr,
                            new TypeToken<ServerResponse<String>>() {
                            }.getType());
            // On success data is the refresh token; it is written before next(), which reads it
            // back from the preferences.
            if (serverResponse.noError()) {
                // 找到refresh_token后,写入手机存储
                preference.edit()
                        .putString("refresh_token", serverResponse.data).commit();

                next();
            } else {
                // The server refused the token, so the user goes back to phone entry.
                EnterPhoneNumberFragment frag = new EnterPhoneNumberFragment();
                goToEnterPhoneNumber(frag);
            }
            return;
        } catch (JSONException | RuntimeException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The request failed: offer to retry
        setLoading(false);
        // The only button, OK, retries with the same arguments; the dialog has no cancel button.
        new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                .setTitle(getResources().getString(R.string.app_name))
                .setMessage(R.string.no_internet_connection)
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                sendTokenWorker(tokenType, token, deviceId);
                            }
                        })
                .setIcon(R.mipmap.ic_launcher)
                .show();
    }

    /**
     * Only posts the worker; the catch covers failures of posting itself, not of the request.
     */
    public void getPhoneCodeTask(final String serviceType, final String phone, final String captchaCode, final String signature) {
        try {
            backgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    getPhoneCodeWorker(serviceType, phone, captchaCode, signature);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a GET from URI_GET_PHONE_CODE with serviceType, "%2B" plus the phone, the captcha and
     * the signature. On success the captcha and old confirm-code screens are replaced by a new
     * confirm-code screen; on a server error its error text is toasted.
     */
    private void getPhoneCodeWorker(String serviceType, String phone, String captchaCode, String signature) {
        setLoading(true);

        try {
            Request request = new Request.Builder()
                    .url(String.format(Constant.URI_GET_PHONE_CODE,
                            serviceType, "%2B".concat(formatPhone(phone)), captchaCode, signature
                    ))
                    .get()
                    .build();

            Response response = mHttpClient.newCall(request).execute();
            String responseStr = response.body().string();
            ServerResponse serverResponse = gson.fromJson(responseStr, ServerResponse.class);

            if (serverResponse.noError()) {
                goFromCaptchaToConfirmCode(new ConfirmCodeFragment(phone, null, false));
            } else {
                showToast(serverResponse.error, Toast.LENGTH_SHORT);
            }
            // return skips the generic toast below; finally still hides the loader.
            return;
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            showToast(e.toString(), Toast.LENGTH_SHORT);
        } finally {
            setLoading(false);
        }
        // Reached only after an exception; since showToast cancels the previous toast, this
        // generic message replaces the specific one just shown.
        showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
    }

    /**
     * The view must be attached to a window, since its window token tells the input manager which
     * keyboard to hide.
     */
    protected static void hideKeyboardFrom(Context context, View view) {
        InputMethodManager imm =
                (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * First step of the chain verifyPhoneCodeWorker, registerUserTask, registerUserWorker, all on
     * the background thread.
     */
    public void verifyPhoneCodeTask(final String userType, final String phone, final String smsCode, final String sign) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                verifyPhoneCodeWorker(userType, phone, smsCode, sign);
            }
        });
    }

    /**
     * verifyPhoneCodeTask->verifyPhoneCodeWorker->registerUserTask->registerUserWorker
     * @param userType
     * @param phone
     * @param smsCode
     * @param sign
     */
    private void verifyPhoneCodeWorker(String userType, String phone, String smsCode, String sign) {
        // GETs URI_VERIFY_PHONE_CODE with userType, the "%2B"-prefixed phone, the SMS code and
        // sign; only a response without error moves on to registration.
        setLoading(true);

        try {
            JSONObject payload = new JSONObject();

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), payload.toString());

            Request request = new Request.Builder()
                    .url(
                            String.format(Constant.URI_VERIFY_PHONE_CODE,
                                    userType, "%2B".concat(formatPhone(phone)), smsCode, sign))
                    .get()
                    .build();

            Response response = mHttpClient.newCall(request).execute();

            String responseStr = response.body().string();
            ServerResponse serverResponse = gson.fromJson(responseStr, ServerResponse.class);

            if (serverResponse.noError()) {
                // Registration is posted to the same handler, so it runs after this worker has
                // returned.
                registerUserTask(userType, phone, smsCode, getDeviceId_2(), sign);
            }

            setLoading(false);
            return;
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }
        // Reached only after an exception, as in getPhoneCodeWorker.
        showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
    }

    public void registerUserTask(final String userType, final String phone, final String smsCode, final String deviceId, final String sign) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                registerUserWorker(userType, phone, smsCode, deviceId, sign);
            }
        });
    }

    /**
     * Posts user_type, phone, sms_code, device_id and sign to the users endpoint used by
     * sendTokenWorker; on success the returned refresh token is stored before next() reads it, on
     * a server error the error text is toasted.
     */
    public void registerUserWorker(String userType, String phone, String smsCode, String deviceId, String sign) {
        setLoading(true);

        try {

            JSONObject payload = new JSONObject();
            payload.put("user_type", userType);
            payload.put("phone", phone);
            payload.put("sms_code", smsCode);
            payload.put("device_id", deviceId);
            payload.put("sign", sign);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), payload.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_USERS)
                    .post(body)
                    .build();

            Response response = mHttpClient.newCall(request).execute();
            String responseStr = response.body().string();
            ServerResponse<String> serverResponse =
                    gson.fromJson(responseStr,
                            new TypeToken<ServerResponse<String>>() {
                            }.getType());

            if (serverResponse.noError()) {
                preference.edit()
                        .putString("refresh_token", serverResponse.data).commit();
                next();
            } else {
                showToast(serverResponse.error, Toast.LENGTH_SHORT);
            }
            return;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }
        showToast(getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
    }

    public void getAdvertisementTask(final String refreshToken) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getAdvertisementWorker(refreshToken);
            }
        });
    }

    /**
     * Posts user_type "Driver" and the refresh token; an advertisement is shown only when the
     * response has no error and showTime is positive, otherwise or on any exception nextnext()
     * goes straight to the main screen.
     */
    public void getAdvertisementWorker(String refreshToken) {
        setLoading(true);

        try {

            JSONObject payload = new JSONObject();
            payload.put("user_type", "Driver");
            payload.put("refresh_token", refreshToken);

            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"), payload.toString());
            Request request = new Request.Builder()
                    .url(Constant.URI_GET_ADVERTISEMENT)
                    .post(body)
                    .build();

            Response response = mHttpClient.newCall(request).execute();
            String responseStr = response.body().string();
            ServerResponse<Advertisement> serverResponse =
                    gson.fromJson(responseStr,
                            new TypeToken<ServerResponse<Advertisement>>() {
                            }.getType());

            // A showTime of 0 or less means no ad; null data throws NullPointerException, which
            // the catch turns into going straight on.
            if (serverResponse.noError() && serverResponse.data.showTime > 0) {
                // Tagged "AdvertisementFragment" so onBackPressed can find it and block Back while
                // it is shown.
                getSupportFragmentManager().beginTransaction().replace(R.id.login2_container, AdvertisementFragment.newInstance(serverResponse.data), "AdvertisementFragment").addToBackStack(null).commit();
                // Skips nextnext(); the ad screen stays in the container.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }
        // No advertisement to show, or the request failed: go straight on
        nextnext();
    }

    /**
     * Reads the token just stored, with "" if it is missing, and fetches the advertisement on the
     * background thread.
     */
    private void next(){
        getAdvertisementTask(preference.getString("refresh_token", ""));
    }

    /**
     * finish() drops this activity from the task, so Back from MainActivity does not return to
     * login.
     */
    public void nextnext(){
        setLoading(true);
        Intent hh = new Intent(this, hk.syratro.hktaxidriver.MainActivity.class);
        startActivity(hh);
        finish();
    }
    @Override
    public void onBackPressed() {
        // Looks the ad up by the tag given in getAdvertisementWorker.
        AdvertisementFragment frag = (AdvertisementFragment) getSupportFragmentManager().findFragmentByTag("AdvertisementFragment");
        //You can't go back while the advertisement is shown
        if (frag == null) {
            super.onBackPressed();
        }
    }
}
