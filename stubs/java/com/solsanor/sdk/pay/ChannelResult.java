// Part of the stand-ins for the mPay payment channels (AlipayService, WechatPayService,
// OctopusService; the wallet SDKs are not served). No wallet is reached here, so every payment
// answers unpaid: rspCode "1A5" (the gateway's code for a payment the payer cancelled), never the
// "100" of a paid one. Only a test may make the next payment answer "100", by calling
// payNextPayment(); no app code calls it.
package com.solsanor.sdk.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.PaymentService;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ChannelResult {

    private static final String PAID = "100";
    private static final String CANCELLED = "1A5";

    private static final AtomicBoolean nextPaid = new AtomicBoolean(false);

    private ChannelResult() {
    }

    /** Test hook: the next payment of any channel answers paid ("100"), later ones unpaid again. */
    public static void payNextPayment() {
        nextPaid.set(true);
    }

    /** Answers the payment through the callback, once, on the main thread. */
    private static void answer(final MpayPay.Callback callback) {
        final MpayPay.Response response = new MpayPay.Response();
        response.setRspCode(nextPaid.getAndSet(false) ? PAID : CANCELLED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }

    /** What each channel stand-in does: it logs the request and answers it, reaching no wallet. */
    public abstract static class Channel implements PaymentService {

        private boolean isTesting;

        @Override
        public void pay(Activity activity, Map<String, String> paymentRequestParams, MpayPay.Callback callback) {
            Log.d(getClass().getSimpleName(), "pay (" + (isTesting ? "testing" : "production") + "): " + paymentRequestParams);
            answer(callback);
        }

        @Override
        public void setEnv(boolean isTesting) {
            this.isTesting = isTesting;
        }
    }
}
