/*
 * Implemented per pay method; MpayService calls setEnv, then pay, which answers through the
 * callback.
 */
package com.solsanor.sdk;

import android.app.Activity;

import java.util.Map;

public interface PaymentService {
    void pay (Activity activity, Map<String, String> paymentRequestParams, MpayPay.Callback callback);
    void setEnv(boolean isTesting);
}
