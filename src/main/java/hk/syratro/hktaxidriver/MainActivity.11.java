package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.solsanor.sdk.MpayPay;
import com.solsanor.sdk.MpayService;
import hk.syratro.hktaxidriver.model.BankCode;
import hk.syratro.hktaxidriver.model.GiftEvent;
import hk.syratro.hktaxidriver.model.HarbourTunnel;
import hk.syratro.hktaxidriver.model.MPayRequest;
import hk.syratro.hktaxidriver.model.MPayResponse;
import hk.syratro.hktaxidriver.model.PaymentMethod;
import hk.syratro.hktaxidriver.model.TNGAccount;
import hk.syratro.hktaxidriver.model.TNGAccountType;
import hk.syratro.hktaxidriver.model.rent.RentPayResponse;
import hk.syratro.hktaxidriver.model.rent.RentTransaction;
import hk.syratro.hktaxidriver.rent.RentFragment;
import hk.syratro.hktaxidriver.rent.RentPaymentDetailFragment;
import hk.syratro.hktaxidriver.rent.RentPaymentFragment;
import hk.syratro.hktaxidriver.rent.RentPaymentMethodFragment;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity
        implements  OnMapReadyCallback,
                    Handler.Callback {

    // Fragment managing the behaviors, interactions and presentation of the user interface.
    protected FragmentManager mFragmentManager;
    // Handler of the background worker thread.
    protected Handler backgroundHandler;

    // Callback invoked when the server reports an error.
    private ServerResponse.ServerResponseErrorCallBack cbServerError;
    // The retained fragment holding the shared data.
    private RetainFragment mDataFragment;
    // The shared data object.
    private DataObject data;
    // The JSON parser.
    private Gson gson;
    // Variable to hold the HTTP client for runnable.
    private OkHttpClient httpClient;

    /**
     * Method to get the list of harbour tunnels from server.
     *
     * @return  the flag of successful retrieval of the list of harbour tunnels
     */
    private boolean getHarbourTunnelWorker() {

        // Every exception is caught and reported as false, so the caller cannot tell a network
        // failure from a parsing failure.
        try {
            Request request = new Request.Builder()
                    .url("https://backend.example/tunnels/get_harbour_tunnels")
                    .get()
                    .build();
            // execute blocks, so this must run on the background worker thread and never on the UI
            // thread.
            Response response = httpClient.newCall(request).execute();
            // body().string() reads the whole response into memory. The result has to be read
            // again if it is parsed more than once.
            String responseBody = response.body().string();
            ServerResponse<HarbourTunnel[]> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<HarbourTunnel[]>>(){}.getType());
            // On a server error the harbour tunnel list is left unchanged, and the caller only
            // sees false.
            if (serverResponse.noError(cbServerError)) {
                // Arrays.asList returns a fixed-size list backed by the array, so code that reads
                // the shared data cannot add to or remove from it.
                getData().harbourTunnel = Arrays.asList(serverResponse.data);

                return true;
            } else {
                return false;
            }
        } catch (Exception ex)  {
            ex.printStackTrace();

            return false;
        }
    }

    // handler task to get the gift list from server
    public void getGiftListTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // Each task method only queues its worker on backgroundHandler, so callers on the
                // UI thread return at once and results come back through pngRunOnUiThread.
                getGiftListWorker();
            }
        });
    }

    /**
     * worker to get the gift list from server
     */
    private void getGiftListWorker() {
        try {
            JSONObject body = new JSONObject();
            // Every request carries the access token of the current user from the retained data
            // fragment. If that user or token is not set, the call throws and is swallowed by the
            // catch below.
            body.put("access_token", mDataFragment.getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            // The body is sent as UTF-8 JSON, which keeps non-ASCII values intact.
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/driver_gift_event_gifts/get_gift_list")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<GiftEvent[]> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<GiftEvent[]>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                // The array is copied into a local before posting, so the UI runnable does not
                // read serverResponse later.
                GiftEvent[] giftEvents = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiftListFragment fragment =
                                (GiftListFragment)(mFragmentManager.findFragmentByTag("GiftListFragment"));
                        // An empty array from the server gives an empty list, while a null data
                        // field would throw inside Arrays.asList on the UI thread.
                        if (fragment != null) fragment.updateList(Arrays.asList(giftEvents));
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // handler task to get the gift detail from server
    public void getGiftDetailTask(final int event_gift_id) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getGiftDetailWorker(event_gift_id);
            }
        });
    }

    /**
     * Method to get the gift detail from server.
     * @param event_gift_id : the event gift identifier from server
     */
    private void getGiftDetailWorker(final int event_gift_id) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("event_gift_id", event_gift_id);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/driver_gift_event_gifts/get_gift")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<GiftEvent> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<GiftEvent>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                GiftEvent giftEvent = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        GiftDetailFragment fragment =
                                (GiftDetailFragment)(mFragmentManager.findFragmentByTag("GiftDetailFragment"));
                        // The detail is only delivered to a fragment still registered under the
                        // "GiftDetailFragment" tag.
                        if (fragment != null) fragment.updateDetail(giftEvent);
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Handler task to get the payment methods from server.
     */
    public void getPaymentMethods() {
        // Message.obtain reuses a pooled Message instead of allocating a new one.
        Message msg = Message.obtain();
        // message code handled by the background handler to fetch the payment methods
        msg.what = 64;
        // Unlike the other tasks, this one sends a Message instead of posting a Runnable, so the
        // retry in the worker can pass the same message again.
        backgroundHandler.sendMessage(msg);
    }

    /**
     * Method to get payment methods from server, and notify the UI component.
     *
     * @param msg  the message object that keep all data to do the handler task
     */
    private void getPaymentMethodsWorker(final Message msg) {

        setLoading(true);
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/drivers/get_payment_methods")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<List<PaymentMethod>> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<List<PaymentMethod>>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                List<PaymentMethod> paymentMethods = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RentPaymentMethodFragment fragment =
                                (RentPaymentMethodFragment)mFragmentManager.findFragmentByTag("RentPaymentMethodFragment");
                        if (fragment != null) {
                            // A second hop onto the UI thread is nested inside one that is already
                            // on it. The update therefore runs on a later UI pass, after the
                            // fragment lookup.
                            pngRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.updateData(paymentMethods);
                                }
                            });
                        }
                    }
                });
            }
        } catch (IOException ex) {
            // On a network failure the user gets a retry or cancel choice. Retry calls this worker
            // again directly with the same message, not through the handler, so it runs on
            // whatever thread the dialog listener is called on.
            handleIOException(
                    (DialogInterface.OnClickListener) (dialog, which) -> getPaymentMethodsWorker(msg),
                    (DialogInterface.OnClickListener) (dialog, which) -> { });
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // The finally block clears the loading indicator on every path, including after the
            // IOException dialog has been requested.
            setLoading(false);
        }
    }

    /**
     * Task to get car rent pay transactions from server.
     */
    public void getCarRentPayTransactionTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getCarRentPayTransactionWorker();
            }
        });
    }

    /**
     * Worker to get car rent pay transactions from server.
     */
    private void getCarRentPayTransactionWorker() {

        setLoading(true);

        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/car_rent_pay/get_transaction")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<List<RentTransaction>> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<List<RentTransaction>>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                List<RentTransaction> rentTransactions = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RentFragment fragment = (RentFragment)mFragmentManager.findFragmentByTag("RentFragment");
                        if (fragment != null) {
                            // Same nested hop as for payment methods: the list update is queued
                            // behind the current UI pass.
                            pngRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    fragment.updateData(rentTransactions);
                                }
                            });
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            setLoading(false);
        }
    }

    /**
     * Task to send car rent pay transactions to server to execute.
     */
    public void carRentPayTask(final int cardId, final double amount) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                carRentPayWorker(cardId, amount);
            }
        });
    }

    /**
     * Worker to send car rent pay transactions to server.
     */
    private void carRentPayWorker(final int cardId, final double amount) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("card_id", cardId);
            // The amount is sent as a JSON number built from the double, so a fractional value
            // keeps its decimal form.
            body.put("amount", amount);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/car_rent_pay/pay")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<RentPayResponse> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<RentPayResponse>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                RentPayResponse rentPayResponse = serverResponse.data;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // This runs on the UI thread and shows the loading indicator for the
                            // SDK step that follows.
                            setLoading(true);
                            // If the payment fragment has gone away, no SDK request is built and
                            // the loading indicator turned on above stays on.
                            RentPaymentFragment fragment = (RentPaymentFragment)mFragmentManager.findFragmentByTag("RentPaymentFragment");
                            if (fragment != null) {
                                // The server's ePayJson string is parsed again here into
                                // MPayRequest, and its fields are copied one by one into the SDK
                                // request, so every field the payment SDK needs must be present in
                                // that JSON.
                                MPayRequest nMPayRequest = new Gson().fromJson(
                                        rentPayResponse.ePayJson, MPayRequest.class);
                                MpayService nMpayService = new MpayService("https://www.mpaymall.com", MpayService.Env.PRODUCTION);
                                MpayPay.Request nPay = new MpayPay.Request();
                                nPay.setVersion(nMPayRequest.version);
                                nPay.setSalt(nMPayRequest.salt);
                                nPay.setAmt(nMPayRequest.amt);
                                nPay.setCurrency(nMPayRequest.currency);
                                nPay.setCustomizedData(nMPayRequest.customizedData);
                                nPay.setDatetime(nMPayRequest.datetime);
                                nPay.setLocale(nMPayRequest.locale);
                                nPay.setMerchantTId(nMPayRequest.merchantTId);
                                nPay.setMerchantId(nMPayRequest.merchantId);
                                nPay.setNotifyUrl(nMPayRequest.notifyUrl);
                                nPay.setOrderNum(nMPayRequest.orderNum);
                                nPay.setPayMethod(nMPayRequest.payMethod);
                                nPay.setReturnUrl(nMPayRequest.returnUrl);
                                nPay.setStoreId(nMPayRequest.storeId);
                                nPay.setHash(nMPayRequest.hash);
                                // The fragment is looked up again just before starting the
                                // payment, so the payment starts only if the payment screen is
                                // still attached after the request was built.
                                fragment = (RentPaymentFragment)mFragmentManager.findFragmentByTag("RentPaymentFragment");
                                if (fragment != null) {
                                    // The SDK reports through this callback. The loading indicator
                                    // switched on above is cleared only here, when the SDK
                                    // responds.
                                    nMpayService.pay(MainActivity.this, nPay, new MpayPay.Callback() {
                                        @Override
                                        public void onResponse(MpayPay.Response response) {
                                            setLoading(false);
                                            MPayResponse mPayResponse = new MPayResponse();
                                            mPayResponse.setSysDatetime(response.getSysDatetime());
                                            mPayResponse.setRef(response.getRef());
                                            // The amount and invoice number come from the request
                                            // sent, not from the SDK response. This keeps the
                                            // detail screen showing the values this client
                                            // submitted.
                                            mPayResponse.setAmt(nMPayRequest.amt);
                                            mPayResponse.setInvoiceNumber(nMPayRequest.orderNum);
                                            mPayResponse.setCurrency(response.getCurrency());
                                            mPayResponse.setSettleDate(response.getSettleDate());
                                            mPayResponse.setRspCode(response.getRspCode());
                                            mPayResponse.setCustomizedData(response.getCustomizedData());
                                            mPayResponse.setAuthCode(response.getAuthCode());
                                            mPayResponse.setFiPostDt(response.getFiPostDt());
                                            mPayResponse.setPayMethod(response.getPayMethod());
                                            mPayResponse.setDepositAmt(response.getDepositAmt());
                                            mPayResponse.setSalt(response.getSalt());
                                            mPayResponse.setHash(response.getHash());
                                            mPayResponse.setStatus(response.getStatus());
                                            mPayResponse.setRemark(response.getRemark());
                                            mPayResponse.setErrorMessage(response.getErrorMessage());
                                            // The card id comes from the method argument, so the
                                            // detail screen can show which card was charged.
                                            mPayResponse.setPaidCardId(cardId);
                                            // The detail fragment replaces the current container
                                            // content, so the payment screen gives way to the
                                            // result once the SDK has answered.
                                            replaceContainerFragment(RentPaymentDetailFragment.newInstance(mPayResponse));
                                        }
                                    });
                                }
                            }
                        } catch (Exception ex) {
                            // Parse or SDK setup errors are printed and not reported to the user,
                            // so any stuck loading indicator is not cleared here.
                            ex.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // handler task to redeem the gift from server, the result is shown in a toast
    public void redeemGiftTask(final int event_gift_id) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                redeemGiftWorker(event_gift_id);
            }
        });
    }

    /**
     * Method to redeem the gift from server, and show the result in a toast.
     *
     * @param event_gift_id : the event gift identifier from server
     */
    private void redeemGiftWorker(final int event_gift_id) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("event_gift_id", event_gift_id);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/driver_gift_event_gifts/redeem_gift")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            // The raw ServerResponse type is used because a redeem response carries no typed data,
            // only the error state.
            ServerResponse serverResponse =
                    gson.fromJson(responseBody, ServerResponse.class);
            if (serverResponse.noError(cbServerError)) {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Each outcome posts exactly one toast: success, the server's error text,
                        // or a generic message on an exception.
                        Toast.makeText(MainActivity.this, "已領取", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The text is the server's error field as received. A null value here
                        // would make the toast call fail.
                        Toast.makeText(MainActivity.this, serverResponse.error, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // Any exception, including a network failure, ends in the generic toast. There is no
            // retry offered here, unlike the tasks that use handleIOException.
            pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MainActivity.this, "不明錯誤", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    // handler task to get the latest conversation message from server
    public void getLatestConversationMessageTask(final String token) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getLatestConversationMessageWorker(token);
            }
        });
    }

    /**
     * Method to get the latest conversation message from server, then show a toast.
     *
     * @param token : the conversation token sent to the server
     */
    private void getLatestConversationMessageWorker(final String token) {
        try {
            JSONObject body = new JSONObject();
            body.put("access_token", mDataFragment.getData().me.accessToken);
            body.put("token", token);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody requestBody = RequestBody.create(JSON, body.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/drivers/get_latest_message")
                    .post(requestBody)
                    .build();

            Response response = httpClient.newCall(request).execute();
            String responseBody = response.body().string();
            ServerResponse<String> serverResponse =
                    gson.fromJson(
                            responseBody, new TypeToken<ServerResponse<String>>(){}.getType());
            // The returned flag is ignored, and only the error callback reacts to a failure.
            serverResponse.noError(cbServerError);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // This sits outside the try block, so it runs after both the success path and the
        // exception path.
        showToast("不明錯誤", Toast.LENGTH_SHORT);
    }

    /**
     * Callbacks such as this one receive the server data on the UI thread, and only when noError
     * passes.
     */
    interface GetBankCodeListCallBack {
        void callback(BankCode[] code);
    }

    public void getBankCodeListTask(final GetBankCodeListCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/get_bank_code_list")
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    // The response type must match the shape the server returns. A mismatch throws
                    // inside the try and is only printed.
                    ServerResponse<BankCode[]> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<BankCode[]>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // cb receives serverResponse.data as parsed, which may be null or
                                // an empty array.
                                cb.callback(serverResponse.data);
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry posts the whole task again on the background handler, so the
                            // loading state is switched on once more.
                            getBankCodeListTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    interface GetTNGAccountCallBack {
        void callback(TNGAccount account);
    }

    public void getTNGAccountTask(final GetTNGAccountCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/get_tng_acc")
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    // The callback is skipped entirely on a server error, so callers must not wait
                    // on it to leave a loading state.
                    ServerResponse<TNGAccount> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<TNGAccount>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.callback(serverResponse.data);
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getTNGAccountTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    interface SetTNGAccountCallBack {
        void callback();
    }

    // handler task to set the TNG account associated to the taxi driver
    public void setTNGAccountTask(final TNGAccount account, final SetTNGAccountCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    // The account is turned into JSON with Gson and nested as an object, so Gson's
                    // field names become the keys the server receives.
                    body.put("account", new JSONObject(gson.toJson(account)));
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/set_tng_acc")
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    ServerResponse<TNGAccount> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<TNGAccount>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The callback fires only while the beneficiary screen is
                                // attached. A successful save made after leaving that screen calls
                                // nothing.
                                BeneficiaryFragment fragment = (BeneficiaryFragment)mFragmentManager.findFragmentByTag("BeneficiaryFragment");
                                if (fragment != null) {
                                    cb.callback();
                                }
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Retry sends the same account object again, so changes made to it
                            // after the first attempt are included.
                            setTNGAccountTask(account, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    interface GetTNGAccountTypeListCallBack {
        void callback(TNGAccountType[] tngAccountTypes);
    }

    public void getTNGAccountTypeListTask(final GetTNGAccountTypeListCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject body = new JSONObject();
                    body.put("access_token", mDataFragment.getData().me.accessToken);
                    MediaType JSON = MediaType.parse("application/json; charset=utf-8");
                    RequestBody requestBody = RequestBody.create(JSON, body.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/get_tng_acc_type_list")
                            .post(requestBody)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String responseBody = response.body().string();
                    // This follows the same pattern as the bank code list: the callback runs on
                    // the UI thread and only when there is no server error.
                    ServerResponse<TNGAccountType[]> serverResponse = gson.fromJson(responseBody, new TypeToken<ServerResponse<TNGAccountType[]>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cb.callback(serverResponse.data);
                            }
                        });
                    }
                } catch (IOException ex) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getTNGAccountTypeListTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // nothing
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }
}
