// Part of the stand-ins for the mPay payment channels (AlipayService, WechatPayService,
// OctopusService; the wallet SDKs are not served). No wallet is reached here, so every payment
// answers unpaid: rspCode "1A5" (the gateway's code for a payment the payer cancelled), never the
// "100" of a paid one. Only a test may make the next payment answer "100", by calling
// payNextPayment(); no app code calls it.
package com.solsanor.sdk.pay;

import android.os.Handler;
import android.os.Looper;

import com.solsanor.sdk.MpayPay;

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
    public static void answer(final MpayPay.Callback callback) {
        final MpayPay.Response response = new MpayPay.Response();
        response.setRspCode(nextPaid.getAndSet(false) ? PAID : CANCELLED);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(response);
            }
        });
    }
}
