// Stand-in for the mPay Alipay / AlipayHK channel, com.solsanor.sdk.pay.alipay.AlipayService (the
// wallet SDK is not served). A billing service: it reaches no wallet and answers unpaid on the main
// thread; only a test's ChannelResult.payNextPayment() makes one payment answer paid.
package com.solsanor.sdk.pay.alipay;

import android.app.Activity;
import android.util.Log;

import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.PaymentService;
import com.solsanor.sdk.pay.ChannelResult;

import java.util.Map;

public class AlipayService implements PaymentService {

    private static final String TAG = "AlipayService";

    private boolean isTesting;

    @Override
    public void pay(Activity activity, Map<String, String> paymentRequestParams, MpayPay.Callback callback) {
        Log.d(TAG, "pay (" + (isTesting ? "testing" : "production") + "): " + paymentRequestParams);
        ChannelResult.answer(callback);
    }

    @Override
    public void setEnv(boolean isTesting) {
        this.isTesting = isTesting;
    }
}
