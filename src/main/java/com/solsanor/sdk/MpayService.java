/*
 * Starts an mPay payment from an Android app: pay moves to a background thread, picks a handler by
 * pay method from a static table, posts the merchant request as a form to the mPay server through
 * doMPayPaymentRequest, flattens the JSON reply into a string map and hands that map to the
 * handler. The handler's result, or a response with code "CA01" on an I/O or JSON failure, reaches
 * the caller's callback. The handler table is static and filled once when the class loads, so
 * every MpayService instance uses the same handler objects.
 */
package com.solsanor.sdk;

import android.app.Activity;
import android.util.Log;

import com.solsanor.sdk.pay.alipay.AlipayService;
import com.solsanor.sdk.pay.octopus.OctopusService;
import com.solsanor.sdk.pay.wechatpay.WechatPayService;

import cz.msebera.android.httpclient.HttpStatus;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.CloseableHttpResponse;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.CloseableHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClients;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.util.EntityUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MpayService {

    private static final String TAG = "mPay Service";

    /**
     * Only TESTING changes behaviour: pay passes env == TESTING to the handler's setEnv, so
     * PRODUCTION, and a null env, give false.
     */
    public enum Env {
        TESTING, PRODUCTION
    }

    /**
     * Keyed by the paymethod code the request carries; lookups are exact string matches, so "023"
     * does not find "23".
     */
    private static Map<String, PaymentService> paymentServiceMap = new HashMap<String, PaymentService>();

    static {
        // Codes "23" and "36" each get their own AlipayService object, while every MpayService
        // shares these four objects.
        paymentServiceMap.put("42", new WechatPayService());
        paymentServiceMap.put("23", new AlipayService());
        paymentServiceMap.put("36", new AlipayService());
        paymentServiceMap.put("27", new OctopusService());
    }

    /**
     * doMPayPaymentRequest appends "/MPayMobi/PayRequest.jsp" to this, so a value ending in "/"
     * produces a double slash in the request URL.
     */
    private String domainUrl;
    private Env env;

    /**
     * Defaults to PRODUCTION, so handlers get setEnv(false).
     */
    public MpayService(String domainUrl) {
        this(domainUrl, Env.PRODUCTION);
    }

    public MpayService(String domainUrl, Env env) {
        this.domainUrl = domainUrl;
        this.env = env;
    }

    /**
     * The work runs on a new thread, so callback.onResponse is called on that thread, not on the
     * UI thread. An unsupported pay method throws an IOException that the catch below reports
     * through the callback.
     */
    public void pay(final Activity activity, final MpayPay.Request request, final MpayPay.Callback callback) {
        // Runs the blocking HTTP call off the caller's thread; pay returns at once and the result
        // arrives only through the callback.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String payMethod = request.getPayMethod();
                    PaymentService paymentService = paymentServiceMap.get(payMethod);
                    // Checked before the HTTP request, so an unsupported method such as "99" costs
                    // no network call.
                    if (paymentService == null) {
                        throw new IOException("Unsupported pay method:" + payMethod);
                    }
                    // A network error or non-200 reply throws IOException here, and a body that is
                    // not a JSON object throws JSONException on the next line; both end in the
                    // CA01 response.
                    String rspBody = doMPayPaymentRequest(request);
                    JSONObject json = new JSONObject(rspBody);
                    // Every top-level key of the reply is copied with its string value, so the
                    // handler sees the server's fields under the server's own names.
                    Map<String, String> paymentRequestParams = new HashMap<String, String>();
                    Iterator<String> keys = json.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        paymentRequestParams.put(key, json.getString(key));
                    }
                    // Set on every call because the handler object is shared; it takes this
                    // MpayService's env just before pay is handed off.
                    paymentService.setEnv(env == Env.TESTING);
                    // The wrapper forwards the handler's response unchanged to the caller's
                    // callback.
                    paymentService.pay(activity, paymentRequestParams, new MpayPay.Callback() {
                        @Override
                        public void onResponse(MpayPay.Response response) {
                            callback.onResponse(response);
                        }
                    });
                }
                catch (IOException | JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        // Only IOException and JSONException reach here; any other exception ends
                        // the thread with no callback, and a null callback means nothing is
                        // reported.
                        MpayPay.Response response = new MpayPay.Response();
                        response.setRspCode("CA01");
                        callback.onResponse(response);
                    }
                }
            }
        }).start();
    }

    /**
     * Returns the raw response body of a form POST built from every request field; it blocks,
     * which is why pay calls it inside its own thread.
     */
    private String doMPayPaymentRequest(MpayPay.Request request) throws IOException {
        String version = request.getVersion();
        String merchantId = request.getMerchantId();
        String merchantTId = request.getMerchantTId();
        String orderNum = request.getOrderNum();
        String datetime = request.getDatetime();
        String amt = request.getAmt();
        String currency = request.getCurrency();
        String payMethod = request.getPayMethod();
        String cardNum = request.getCardNum();
        String locale = request.getLocale();
        String returnUrl = request.getReturnUrl();
        String notifyUrl = request.getNotifyUrl();
        String customizedData = request.getCustomizedData();
        String storeId = request.getStoreId();
        String extraField1 = request.getExtraField1();
        String extraField2 = request.getExtraField2();
        String extraField3 = request.getExtraField3();
        String salt = request.getSalt();
        String hash = request.getHash();
        String url = domainUrl + "/MPayMobi/PayRequest.jsp";
        Log.d(TAG, "mPay pay request URL:" + url);
        // A new client per request, closed before returning on both the success path and the
        // non-200 path.
        CloseableHttpClient httpclient = HttpClients.createDefault();
        HttpPost httpPost = new HttpPost(url);
        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // Form names are lowercase and differ from the getter names, e.g. getMerchantTId is sent
        // as merchant_tid; a null getter value is still added as a pair.
        nameValuePairs.add(new BasicNameValuePair("version", version));
        nameValuePairs.add(new BasicNameValuePair("merchantid", merchantId));
        nameValuePairs.add(new BasicNameValuePair("merchant_tid", merchantTId));
        nameValuePairs.add(new BasicNameValuePair("ordernum", orderNum));
        nameValuePairs.add(new BasicNameValuePair("datetime", datetime));
        nameValuePairs.add(new BasicNameValuePair("amt", amt));
        nameValuePairs.add(new BasicNameValuePair("currency", currency));
        nameValuePairs.add(new BasicNameValuePair("paymethod", payMethod));
        nameValuePairs.add(new BasicNameValuePair("customizeddata", customizedData));
        nameValuePairs.add(new BasicNameValuePair("returnurl", returnUrl));
        nameValuePairs.add(new BasicNameValuePair("notifyurl", notifyUrl));
        nameValuePairs.add(new BasicNameValuePair("locale", locale));
        nameValuePairs.add(new BasicNameValuePair("storeid", storeId));
        nameValuePairs.add(new BasicNameValuePair("cardnum", cardNum));
        nameValuePairs.add(new BasicNameValuePair("extrafield1", extraField1));
        nameValuePairs.add(new BasicNameValuePair("extrafield2", extraField2));
        nameValuePairs.add(new BasicNameValuePair("extrafield3", extraField3));
        nameValuePairs.add(new BasicNameValuePair("salt", salt));
        nameValuePairs.add(new BasicNameValuePair("hash", hash));
        httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
        Log.d(TAG, "mPay pay request paramters:");
        for (NameValuePair nameValuePair : nameValuePairs) {
            String name = nameValuePair.getName();
            // cardnum, salt and hash are logged as "****"; every other field is logged with its
            // value.
            boolean secret = "cardnum".equals(name) || "salt".equals(name) || "hash".equals(name);
            Log.d(TAG, name + ":" + (secret ? "****" : nameValuePair.getValue()));
        }
        CloseableHttpResponse response = httpclient.execute(httpPost);
        Log.d(TAG, "mPay pay response status code:" + response.getStatusLine().getStatusCode());
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            response.close();
            httpclient.close();
            throw new IOException("Can't connection to mPay payment");
        }
        // EntityUtils.toString reads the whole body into a String, and the response is closed only
        // after that read.
        String rspBody = EntityUtils.toString(response.getEntity());
        Log.d(TAG, "mPay pay response:" + rspBody);
        response.close();
        httpclient.close();
        return rspBody;
    }

}
