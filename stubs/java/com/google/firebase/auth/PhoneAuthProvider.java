// Stand-in for Firebase Authentication's com.google.firebase.auth.PhoneAuthProvider (firebase-auth
// is not served). No SMS is sent: verifyPhoneNumber makes a random 6-digit code for the phone and
// writes it to the log (tag "FirebaseAuth"), where a device would receive it by SMS. A test plays
// the device reading that SMS by itself with readSmsOnDevice.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class PhoneAuthProvider {

    private static final String TAG = "FirebaseAuth";

    // E.164: '+', a country code not starting with 0, at most 15 digits in all.
    private static final Pattern E164 = Pattern.compile("\\+[1-9][0-9]{7,14}");
    // Hong Kong and Macao numbers have exactly 8 digits after the dial code.
    private static final Pattern HK_MO = Pattern.compile("\\+85[23][0-9]*");
    private static final Pattern HK_MO_FULL = Pattern.compile("\\+85[23][0-9]{8}");

    private static final PhoneAuthProvider instance = new PhoneAuthProvider();
    private static final SecureRandom random = new SecureRandom();

    // verification id -> {phone, code}
    private static final Map<String, String[]> verifications = new HashMap<>();
    // phone -> last code sent to it
    private static final Map<String, String> lastCodes = new HashMap<>();
    // phone -> the completion of its last verification, as an SMS read on the device gives it
    private static final Map<String, Runnable> smsReads = new HashMap<>();

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return instance;
    }

    /**
     * A well-formed E.164 number gets a new 6-digit code (logged) and onCodeSent with a new
     * verification id; anything else gets onVerificationFailed with
     * FirebaseAuthInvalidCredentialsException. Both on the main thread. After the timeout,
     * onCodeAutoRetrievalTimeOut.
     */
    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit,
                                  Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        // The activity argument is ignored here, while Firebase ties the callbacks to that
        // activity's lifecycle.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        if (!isPlausible(phoneNumber)) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect: " + phoneNumber));
                }
            });
            return;
        }
        final String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        final String verificationId = UUID.randomUUID().toString();
        synchronized (verifications) {
            verifications.put(verificationId, new String[] {phoneNumber, code});
            lastCodes.put(phoneNumber, code);
            smsReads.put(phoneNumber, new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationCompleted(getCredential(verificationId, code));
                }
            });
        }
        Log.i(TAG, "code for " + phoneNumber + ": " + code);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        // This is posted even if onVerificationCompleted came first. Firebase calls it only when
        // the timeout passes without onVerificationCompleted.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeAutoRetrievalTimeOut(verificationId);
            }
        }, unit.toMillis(timeout));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    /**
     * Test hook, in place of reading the SMS on a device: the last code made for the phone
     * (E.164, e.g. "+85291234567"), or null if none was sent.
     */
    public static String lastCodeFor(String phoneNumber) {
        synchronized (verifications) {
            return lastCodes.get(phoneNumber);
        }
    }

    /**
     * Test hook, in place of the device reading the SMS by itself: the callbacks of the phone's
     * last verification get onVerificationCompleted with the credential of the code sent, on the
     * main thread. Nothing happens if no code was sent to the phone.
     */
    public static void readSmsOnDevice(String phoneNumber) {
        Runnable read;
        synchronized (verifications) {
            read = smsReads.get(phoneNumber);
        }
        if (read != null) {
            new Handler(Looper.getMainLooper()).post(read);
        }
    }

    /** The phone whose code the credential carries, or null if the code is not the one sent. */
    static String phoneFor(PhoneAuthCredential credential) {
        if (credential == null || credential.verificationId == null) return null;
        synchronized (verifications) {
            String[] sent = verifications.get(credential.verificationId);
            if (sent == null || !sent[1].equals(credential.smsCode)) return null;
            return sent[0];
        }
    }

    private static boolean isPlausible(String phoneNumber) {
        if (phoneNumber == null || !E164.matcher(phoneNumber).matches()) return false;
        return !HK_MO.matcher(phoneNumber).matches() || HK_MO_FULL.matcher(phoneNumber).matches();
    }

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }

        public void onCodeAutoRetrievalTimeOut(String verificationId) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }
}
