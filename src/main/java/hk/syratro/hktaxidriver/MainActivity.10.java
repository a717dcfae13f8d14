package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.CarModel;
import hk.syratro.hktaxidriver.model.DailyObjective;
import hk.syratro.hktaxidriver.model.MountainTunnel;
import hk.syratro.hktaxidriver.model.OrderTakingDistance;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.UserData;
import hk.syratro.hktaxidriver.model.UserStatus;
import hk.syratro.hktaxidriver.model.WalletTrans;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public *Task method hands its work to backgroundHandler, either as a Message with a what
 * code or as a posted Runnable. View updates from the workers go back through pngRunOnUiThread.
 */
public class MainActivity extends PermissionHelper.PermissionActivity implements OnMapReadyCallback,  Handler.Callback {
    protected Handler backgroundHandler;
    private ServerResponse.ServerResponseErrorCallBack cbServerError;
    private DataObject data;
    private Gson gson;
    private OkHttpClient httpClient;
    private RetainFragment mDataFragment;
    protected FragmentManager mFragmentManager;
    public int status;
    public int uploadFileType;

    /**
     * This callback receives the total income first and today's income second.
     */
    interface getIncomeBalanceCallBack {
        void getIncomeBalanceCallBack(double totalIncome, double IncomeToday);
    }

    public interface claimDailyObjectiveTaskCallback {
        void onSuccess(int bonusGiven);
    }

    /**
     * The second argument is true only when the server returned a non-null balance.
     */
    interface getPocketBalanceCallBack {
        void getPocketBalanceCallBack(int balance, boolean balance2);
    }

    private void getModelWorker() {
            try {
                Request request = new Request.Builder().url("https://backend.example/vehicles/get_models").get().build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<List<CarModel>> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<List<CarModel>>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    // Sorting uses CarModel's natural ordering. The sorted list is then copied
                    // into a new ArrayList, so modelOptions does not share the response list.
                    Collections.sort(serverResponse.data);
					getData().modelOptions = new ArrayList<>(serverResponse.data);
                    final RegisterVehicleFragment vehicleFragment = (RegisterVehicleFragment)mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
                    // The vehicle form is refreshed only when it is currently attached. Otherwise
                    // the options just wait in the data object for later use.
                    if (vehicleFragment != null) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                vehicleFragment.updateModelOptions();
                            }
                        });
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The loading indicator is cleared on every path, including errors and exceptions.
                setLoading(false);
            }
    }


    public void getAgentModelWorker() {
        // The request runs on the background handler's thread, so the network call never blocks
        // the UI thread.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder().url("https://backend.example/vehicles/get_models").get().build();
                    String json = httpClient.newCall(request).execute().body().string();
                    ServerResponse<CarModel[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<CarModel[]>>(){}.getType());
                    if (serverResponse.noError(cbServerError)) {
                        // Unlike getModelWorker, these options keep the server order and are
                        // stored as a LinkedList.
                        getData().modelOptions = new LinkedList<>(Arrays.asList(serverResponse.data));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    public void getStatusTask(){
        Message msg = Message.obtain();
        // The what code tells the background handler which worker to run. Each task method uses
        // its own code, and this one has no payload.
        msg.what = 37;
        backgroundHandler.sendMessage(msg);
    }

    private void getStatusWorker(Message msg) {



            try {
                String url = String.format("https://backend.example/drivers/get_status", msg.obj);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(url).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                final ServerResponse<UserStatus> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<UserStatus>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {

                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // userStatus is stored on the UI thread before the screens that read
                            // it are swapped in.
                            getData().userStatus = serverResponse.data;
                            boolean isOnOffline = false;
                            // Only Pending, Hold and Rejected change the container. Any other
                            // status keeps the current screen and leaves the online/offline
                            // control visible.
                            switch (serverResponse.data.status) {
                                case "Pending":
                                    replaceContainerFragment(new PendingFragment());
                                    isOnOffline = true;
                                    break;
                                case "Hold":
                                    replaceContainerFragment(new HoldFragment());
                                    isOnOffline = true;
                                    break;
                                case "Rejected":
                                    replaceContainerFragment(new RejectedFragment());
                                    isOnOffline = true;
                                    break;
                            }
                            UserInfoFragment uif = (UserInfoFragment)mFragmentManager.findFragmentByTag("UserInfoFragment");
                            if (uif != null) {
                                uif.updateStatus();
                                // For the three blocking statuses the driver cannot switch between
                                // online and offline, so the control is hidden.
                                if (isOnOffline)
                                    uif.hideOnOffline();
                            }
                        }
                    });
                }

            } catch (Exception e) {
                e.printStackTrace();
            }



    }


    public void checkTimeSlotTask(int tripId) {
        Message msg = Message.obtain();
        msg.what = 25;
        // The trip id is boxed into obj, and the worker formats it into the request URL with %d.
        msg.obj = tripId;
        backgroundHandler.sendMessage(msg);
    }

    private void checkTimeSlotWorker(Message msg) {



            try {
                // %d accepts the boxed Integer in msg.obj. A non-integer value there would throw,
                // and the exception is caught below.
                String url = String.format("https://backend.example/trips/%d/check_timeslot", msg.obj);
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url(url).post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<Boolean> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Boolean>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {

                    // allowOrder is updated from the background thread before the UI post runs.
                    getData().me.allowOrder = serverResponse.data;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainOnlineFragment mof = (MainOnlineFragment)mFragmentManager.findFragmentByTag("MainOnlineFragment");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }



    }

    public void getNOnGoingTask() {
        // Without a valid user no message is queued, so no request is sent at all.
        if (!mDataFragment.getData().me.isValid())
            return;
        Message msg = Message.obtain();
        msg.what = 29;
        backgroundHandler.sendMessage(msg);
    }

    private void getNOnGoingWorker(Message msg) {
        try {
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
            // The driver id is part of the path, and the token goes in the JSON body.
            String url = String.format("https://backend.example/drivers/%d/n_ongoing", mDataFragment.getData().me.id);
            RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
            Request request = new Request.Builder().url(url).post(body).build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<Double> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Double>>(){}.getType());
            if (serverResponse.noError(cbServerError)) {
                // The count arrives as a Double and is truncated toward zero, so 2.0 becomes 2 and
                // 2.9 would also become 2.
                mDataFragment.getData().nOnGoing = (int)serverResponse.data.doubleValue();
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainOnlineFragment mof = (MainOnlineFragment)mFragmentManager.findFragmentByTag("MainOnlineFragment");
                        // The online screen is refreshed only when it exists and no fragment is
                        // stacked above it, so a back-stacked screen is never updated underneath.
                        if (mof != null && mFragmentManager.getBackStackEntryCount() == 0) {
                            mof.updateNOnGoing();
                        }
                    }
                });
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    public void loadUserInfoTask() {
        Message msg = Message.obtain();
        msg.what = 38;
        backgroundHandler.sendMessage(msg);
    }

    private void loadUserInfoWorker() {



            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/get_register_info").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<UserData> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<UserData>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {
                    // The server's user data is copied field by field into the user and car
                    // records, which keeps the existing objects in place rather than replacing
                    // them.
                    getData().me.driver_card_path = serverResponse.data.driverCardPath;
                    getData().me.license_path = serverResponse.data.licensePath;
                    getData().me.surname = serverResponse.data.surname;
                    getData().me.forename = serverResponse.data.forename;
                    getData().me.ocrSurname = serverResponse.data.ocrSurname;
                    getData().me.ocrForename = serverResponse.data.ocrForename;
                    getData().me.genderId = serverResponse.data.gender;
                    getData().me.shiftId = serverResponse.data.shift;

                    getData().car.taxiTypeId = serverResponse.data.carTypeId;
                    getData().car.modelId = serverResponse.data.modelId;
                    getData().car.model = serverResponse.data.model;
                    getData().car.number_plate = serverResponse.data.license;

                    getData().me.catdogId = serverResponse.data.catDog;
                    getData().me.birdsId = serverResponse.data.birds;
                    getData().me.disabilitiesId = serverResponse.data.disabilities;
                    getData().me.englishId = serverResponse.data.english;

                    // Type 3 clears the previous photo path first, so the upload screen starts
                    // without a stale image. Type 4 opens the registration form instead. Any other
                    // value only refreshes the stored data.
                    if (uploadFileType == 3) {
                        getData().photoPath = null;
                        replaceContainerFragment(new UploadDocumentFragment("的駕駛執照"));
                    }
                    if (uploadFileType == 4) {
                        replaceContainerFragment(new RegisterInfoFragment());
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

     public void takeSecondOrderTask(int tripId) {
         Message msg = Message.obtain();
         msg.what = 47;
         msg.obj = tripId;
         backgroundHandler.sendMessage(msg);
     }

     /**
      * This is a convenience overload that forwards only the trip id.
      */
     public void takeSecondOrderTask(Trip trip) {
         takeSecondOrderTask(trip.id);
     }

     private void takeSecondOrderWorker(Message msg) {
            try {
                // msg.obj was autoboxed from an int in takeSecondOrderTask, so this cast unboxes
                // it.
                int tripId = (int)msg.obj;
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("trip_id", tripId);
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/trips/can_take_second_order").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                JSONObject response = new JSONObject(json);
                // "result" is read as a string and parsed. Any value other than a case-insensitive
                // "true" gives false.
                boolean canTakeSecondOrder = Boolean.parseBoolean(response.getJSONObject("data").getString("result"));
            } catch (Exception e) {
                e.printStackTrace();
            }
     }

    public void getOrderTakingDistanceTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                getOrderTakingDistanceWorker();
            }
        });
    }

    private void getOrderTakingDistanceWorker() {
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/orders/order_taking_distance").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<OrderTakingDistance> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<OrderTakingDistance>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {
                    OrderTakingDistance result = serverResponse.data;
                    // A null or invalid distance leaves the previous orderTakingDistance in place.
                    // The fetch time below is still updated, so a rejected result still counts as
                    // a fresh fetch.
                    if (result != null && result.isValid()) {
                        getData().orderTakingDistance = result;
                    }
                    // This is set whenever the server reports no error, even if the result was
                    // discarded above.
                    getData().lastGetOrderTakingDistance = new Date();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

    }

    public void getPocketBalanceTask(getPocketBalanceCallBack cb) {
        Message msg = Message.obtain();
        msg.what = 48;
        // The callback travels in obj and is cast back in the worker. It is invoked only when the
        // server reports no error.
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    private void getPocketBalanceWorker(Message msg) {

        // This is set on the worker thread and cleared in finally, so every exit path ends the
        // loading state.
        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/pocket_balance").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<Integer> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Integer>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    // The callback is invoked on the UI thread, so it can update views directly.
                    final getPocketBalanceCallBack gpbcb = (getPocketBalanceCallBack)msg.obj;
                    final Integer balance = serverResponse.data;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A null balance is reported as 0, and the second argument is false so
                            // the caller can tell "no value" apart from a real zero.
                            gpbcb.getPocketBalanceCallBack(balance != null ? balance : 0, balance != null);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void getPocketTransactionTask() {
        Message msg = Message.obtain();
        msg.what = 50;
        backgroundHandler.sendMessage(msg);
    }

    private void getPocketTransactionWorker(Message msg) {

        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/pocket_transactions").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<WalletTrans[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<WalletTrans[]>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    // The list is a fixed-size view over the response array. It is handed to the
                    // fragment only if that fragment is still attached.
                    final List<WalletTrans> transList = Arrays.asList(serverResponse.data);
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PocketTransactionFragment pf = (PocketTransactionFragment)mFragmentManager.findFragmentByTag("PocketTransactionFragment");
                            if (pf != null) {
                               pf.updateTransList(transList);
                            }
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void getIncomeBalanceTask(getIncomeBalanceCallBack cb) {
        Message msg = Message.obtain();
        msg.what = 49;
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    private void getIncomeBalanceWorker(Message msg) {
        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/income_balance").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<Double[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Double[]>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {

                    final getIncomeBalanceCallBack gibcb = (getIncomeBalanceCallBack)msg.obj;
                    // The response array is positional: index 0 is the total income and index 1 is
                    // today's income. For example, [1200.5, 80.0] gives total 1200.5 and today
                    // 80.0. An array shorter than two throws, and the exception is caught below.
                    final double totalIncome = serverResponse.data[0];
                    final double todayIncome = serverResponse.data[1];
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            gibcb.getIncomeBalanceCallBack(totalIncome, todayIncome);
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void getDailyObjectivesTask() {
        Message msg = Message.obtain();
        msg.what = 58;
        backgroundHandler.sendMessage(msg);
    }

    public void getDailyObjectivesWorker(Message msg) {
        setLoading(true);
            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/get_daily_objectives").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<List<DailyObjective>> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<List<DailyObjective>>>() {
                }.getType());
                if (serverResponse.noError(cbServerError)) {
                    // The fragment is looked up and updated directly from the worker thread.
                    DailyObjectiveFragment fragment = (DailyObjectiveFragment)mFragmentManager.findFragmentByTag("DailyObjectiveFragment");
                    if (fragment != null) {
                        fragment.updateData(serverResponse.data);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void claimDailyObjectiveTask(int objectiveId, claimDailyObjectiveTaskCallback cb) {
        Message msg = Message.obtain();
        msg.what = 59;
        // The id travels in arg1 and the callback in obj, so the worker needs no boxing for the
        // id.
        msg.arg1 = objectiveId;
        msg.obj = cb;
        backgroundHandler.sendMessage(msg);
    }

    public void claimDailyObjectiveWorker(Message msg) {
        setLoading(true);



            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/daily_objective/claim").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
                ServerResponse<String> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
                }.getType());
                if (serverResponse.noError(cbServerError)) {
                    ((claimDailyObjectiveTaskCallback) msg.obj).onSuccess(msg.arg1);
                } else {
                    // This toast is shown only when the server reports an error. An exception only
                    // prints a stack trace.
                    showToast("Could not claim message", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                setLoading(false);
            }

    }

    public void luckyDrawTask() {
        Message msg = Message.obtain();
        msg.what = 55;
        backgroundHandler.sendMessage(msg);
        // Loading is switched on after the message is queued. The worker switches it off when it
        // finishes, whether the draw succeeded or failed.
        setLoading(true);
    }

    private void luckyDrawWorker() {

            try {
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/lucky_events/draw").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<Integer> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<Integer>>(){}.getType());
				if (serverResponse.noError(cbServerError)) {
                    getData().luckyDrawAmount = serverResponse.data;
                    WalletFragment wf = (WalletFragment)mFragmentManager.findFragmentByTag("WalletFragment");
                    if (wf != null) {
                        wf.go();
                    }
				} else {
                    // -1 marks a failed draw. It is set both on a server error and on an
                    // exception, so readers of luckyDrawAmount see the same value either way.
                    getData().luckyDrawAmount = -1;
                    new MaterialAlertDialogBuilder(this, R.style.AlertDialogTheme)
                            .setTitle("沒中獎")
                            .setMessage(serverResponse.error)
                            .setIcon(R.drawable.gift_red)
                            .setPositiveButton("是",
                                    new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
			} catch (Exception e) {
                getData().luckyDrawAmount = -1;
				e.printStackTrace();
			}
            // This runs after both the success and the error branches, because any exception is
            // already caught above.
            setLoading(false);

    }

    public void updateOrderSettingTask(int option) {
        Message msg = Message.obtain();
        msg.what = 51;
        msg.obj = option;
        backgroundHandler.sendMessage(msg);
    }

    private void updateOrderSettingWorker(Message msg) {

            try {
                // msg.obj holds the boxed Integer from updateOrderSettingTask, and the cast
                // unboxes it.
                int option = (int) msg.obj;
                JSONObject jsonParam = new JSONObject();
                jsonParam.put("access_token", mDataFragment.getData().me.accessToken);
                jsonParam.put("option", option);
                RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonParam.toString());
                Request request = new Request.Builder().url("https://backend.example/drivers/update_order_setting").post(body).build();
                String json = httpClient.newCall(request).execute().body().string();
				// The raw ServerResponse type is used because only the error state is checked, not
				// the data.
				ServerResponse serverResponse = gson.fromJson(json, ServerResponse.class);
				if (serverResponse.noError(cbServerError)) {
                    // The local setting changes only after the server accepts it. Then the order
                    // list is reloaded so it matches the new option.
                    getData().me.orderSetting = option;
                    // refresh order list
                    getOrdersTask();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}


    }

    public void getTunnelTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // retry every 15 s until both tunnel lists are loaded
                boolean succeed = getMountainTunnelWorker() && getHarbourTunnelWorker();
                // The && short-circuits, so the harbour list is requested only after the mountain
                // list loads. The same Runnable is reposted every 15000 ms, which is 15 s, until
                // both calls return true in one pass.
                if (!succeed)
                    backgroundHandler.postDelayed(this, 15000);
            }
        });
    }

    private boolean getMountainTunnelWorker() {


            try {
                Request request = new Request.Builder().url("https://backend.example/tunnels/get_mountain_tunnels").get().build();
                String json = httpClient.newCall(request).execute().body().string();
				ServerResponse<MountainTunnel[]> serverResponse = gson.fromJson(json, new TypeToken<ServerResponse<MountainTunnel[]>>(){}.getType());
                if (serverResponse.noError(cbServerError)) {
                    // The list returned by Arrays.asList is backed by the response array and has a
                    // fixed size, so callers cannot add or remove tunnels from it.
                    getData().mountainTunnel = Arrays.asList(serverResponse.data);
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        // Reached on a server-reported error or any exception. A false result makes getTunnelTask
        // schedule another attempt.
        return false;
    }

}
