/*
 * Collects a six-character SMS code in a single EditText and then either signs in with a Firebase
 * phone credential or registers the driver through the host activity, depending on isFirebase. The
 * typed characters are kept in the code field, and the EditText shows them padded with dashes to
 * six places. The Confirm label only gets a click listener while the code is full. On view
 * creation, startTimer runs two Timers: ResendTimer writes a per-second countdown, and
 * countDownTimer fires once after the delay to stop it and turn the resend label into a link to
 * CaptchaFragment. onDestroy cancels both timers.
 */
package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.Timer;
import java.util.TimerTask;

public class ConfirmCodeFragment extends BaseRegistrationFragment {

    private TextView tvPhoneNumber, tvBack, tvConfirm, tvResendTimer;
    private EditText etNumber1;

    /**
     * Count of code characters. It sets both when Confirm is enabled and how many dashes pad the
     * field.
     */
    private static final int MAX_LENGTH = 6;
    /**
     * Used twice: as the countdown's starting value, and times 1000 as the resend delay in
     * milliseconds, so 20 gives 20000 ms.
     */
    private static final int RESEND_DELAY = 20; //second

    /**
     * Characters entered so far, without the dash padding. verifyCode sends exactly this string.
     */
    private String code = "";

    /**
     * Chooses the branch in verifyCode: a Firebase credential when true, registerUserTask when
     * false.
     */
    private boolean isFirebase;
    private String verificationId;
    private String phoneNumber;

    /**
     * With this constructor, isFirebase stays false and verificationId and phoneNumber stay null.
     */
    public ConfirmCodeFragment() {

    }

    public ConfirmCodeFragment(String phoneNumber, String verificationId, boolean isFirebase) {
        this.isFirebase = isFirebase;
        this.verificationId = verificationId;
        this.phoneNumber = phoneNumber;
    }

    private static final String TAG = "ConfirmCodeFragment";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_confirm_code, container, false);

        tvPhoneNumber = view.findViewById(R.id.tv_phone_number);
        tvBack = view.findViewById(R.id.tv_back);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        etNumber1 = view.findViewById(R.id.et_number_1);
        tvResendTimer = view.findViewById(R.id.tv_resend_timer);

        tvPhoneNumber.setText(phoneNumber);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        // Starts the countdown before the key field is wired up. disableResend below greys the
        // resend label until the timer enables it.
        startTimer();

        setUpKey();
        disableResend();
        return view;
    }

    /**
     * Resets code to empty and shows six dashes, with the cursor at the start and the soft
     * keyboard requested. It then installs the watcher that rebuilds the display after every edit.
     */
    private void setUpKey() {
        code = "";
        StringBuilder temp = new StringBuilder();
        for (int i = 0; i < MAX_LENGTH; i++)
            temp.append("-");

        etNumber1.setText(temp);
        etNumber1.requestFocus();

        showFocus(etNumber1);

        etNumber1.setSelection(0);
        etNumber1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Detached while the text is rewritten below, so the setText call does not
                // re-enter this method; it is re-attached at the end.
                etNumber1.removeTextChangedListener(this);

                // A deletion reports fewer new characters than replaced ones (for example
                // before=1, count=0). It always drops the last code character, whichever position
                // was deleted.
                if (count < before) {
                    code = code.length() <= 1 ? "" : code.substring(0, code.length() - 1);
                } else {
                    // Once code holds six characters, a seventh typed character is ignored.
                    // Otherwise only the single character at start is appended: with code "12" and
                    // display "12----", typing 3 gives s "123----" and start 2, so '3' is added.
                    if (!(s.length() > MAX_LENGTH && code.length() == MAX_LENGTH)) {
                        code = code.concat(String.valueOf(s.charAt(start)));
                    }
                }
                // Rebuilds the display from code plus dashes, for example "123" becomes "123---".
                StringBuilder temp = new StringBuilder(code);
                while (temp.length() < MAX_LENGTH) {
                    temp.append("-");
                }
                etNumber1.setText(temp);
                // Puts the cursor just after the last real character, so the next keystroke lands
                // before the dashes.
                etNumber1.setSelection(code.length());

                etNumber1.addTextChangedListener(this);

                checkConfirmation();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // code is empty at this point, so Confirm starts disabled.
        checkConfirmation();
    }

    private void checkConfirmation() {
        if (code.length() == MAX_LENGTH)
            enableConfirmation();
        else
            disableConfirmation();
    }

    private void disableConfirmation() {
        // With a null listener, taps on Confirm do nothing.
        tvConfirm.setOnClickListener(null);
        tvConfirm.setTextColor(getResources().getColor(R.color.light_grey));
    }

    private void enableConfirmation() {
        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                verifyCode();
            }
        });

        tvConfirm.setTextColor(getResources().getColor(R.color.fui_linkColor));
    }

    /**
     * Called from the countDownTimer thread, so the view changes are posted with runOnUiThread.
     */
    private void enableResend() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResendTimer.setText("重發驗證碼");
                tvResendTimer.setTextColor(getResources().getColor(R.color.fui_linkColor));
                tvResendTimer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // Resending restarts from the captcha step with the same phone number.
                        mActivity.goFromConfirmCodeToCaptcha(new CaptchaFragment(phoneNumber));
                    }
                });
            }
        });
    }

    private void disableResend() {
        tvResendTimer.setTextColor(getResources().getColor(R.color.et_black_lv1));
        tvResendTimer.setOnClickListener(null);
    }

    /**
     * Called from the ResendTimer thread, hence the runOnUiThread. seconds fills the format in
     * R.string.resend_sms_after.
     */
    private void updateResend(final int seconds) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvResendTimer.setText(String.format(getString(R.string.resend_sms_after), seconds));
            }
        });
    }

    private Timer countDownTimer;

    /**
     * ResendTimer ticks at 0 ms and then every 1000 ms, showing 20, 19 and so on. countDownTimer
     * fires once at 20000 ms, stops ResendTimer and enables resend. Each call creates new Timer
     * objects, because a cancelled java.util.Timer cannot schedule again.
     */
    private void startTimer() {
        resendTimer = new ResendTimer(RESEND_DELAY);
        resendTimer.start();
        countDownTimer = new Timer();
        countDownTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                resendTimer.stop();
                enableResend();
            }
        }, RESEND_DELAY * 1000);
    }

    /**
     * Shows loading, then signs in with the credential. The listener is bound to mActivity, so the
     * Tasks API drops it when the activity stops. On success the Firebase user goes to
     * mActivity.getFirebaseToken.
     */
    public void signInWithPhoneAuthCredential(PhoneAuthCredential credential) {
        mActivity.setLoading(true);
        try {
            FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(mActivity, new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    // Success needs both a successful task and a non-null result; anything else
                    // goes to the failure branch.
                    if (task.isSuccessful() && task.getResult() != null) {
                        // Sign in success
                        Log.d(TAG, "signInWithCredential:success");

                        FirebaseUser user = task.getResult().getUser();
                        mActivity.getFirebaseToken(user);
                    } else {
                        // Sign in failed
                        Log.w(TAG, "signInWithCredential:failure", task.getException());
                        // Only an invalid-credential failure shows a toast; other failures are
                        // only logged.
                        if (task.getException() instanceof FirebaseAuthInvalidCredentialsException) {
                            // The verification code entered was invalid

                            mActivity.showToast("短訊驗證碼錯誤", 0);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Hides the keyboard before handing off in both branches. In the Firebase branch the
     * credential pairs verificationId with the typed code. In the other branch, registerUserTask
     * gets the role, phone, code, device id and a signature over the same role, phone and code.
     * Any exception is only printed.
     */
    private void verifyCode() {
        try {
            if(isFirebase) {
                PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, getCode());
                Login2Activity.hideKeyboardFrom(mActivity, etNumber1);
                mActivity.signInWithPhoneAuthCredentialTask(credential);
            } else {
                Login2Activity.hideKeyboardFrom(mActivity, etNumber1);
                mActivity.registerUserTask("Driver", phoneNumber, getCode(), mActivity.getDeviceId_2(), mActivity.getSignature("Driver", phoneNumber, getCode()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private String getCode() {
        return code;
    }

    /**
     * A Timer that carries the remaining seconds. Each tick displays the current value and then
     * decrements it, so the display runs 20, 19 and onward.
     */
    private class ResendTimer extends Timer {
        private int delay;

        public ResendTimer(int delay) {
            this.delay = delay;
        }

        public void start() {
            scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    updateResend(delay);
                    delay--;
                }
            }, 0, 1000);
        }

        /**
         * Timer.cancel ends the timer thread, and this instance cannot be started again.
         */
        public void stop() {
            cancel();
        }
    }

    private ResendTimer resendTimer;

    /**
     * Cancels both timers so no countdown or resend update is posted after the fragment is
     * destroyed. The null checks cover a destroy before onCreateView ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (resendTimer != null)
            resendTimer.stop();

        if (countDownTimer != null)
            countDownTimer.cancel();
    }

    private void showFocus(EditText input) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Closes the soft keyboard using the window token of the given field.
     */
    private void hideFocus(EditText input) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }
}
