package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.Region;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.model.VehicleInfo;
import hk.syratro.hktaxidriver.model.WalletTrans;
import hk.syratro.hktaxidriver.view.PNGToolbar;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity implements OnMapReadyCallback,
        Handler.Callback {

    protected Handler backgroundHandler;

    private RetainFragment mDataFragment;
    private DataObject data;
    private PNGToolbar mToolbar;
    private ServerResponse.ServerResponseErrorCallBack cbServerError;
    private boolean isActivityReady;
    public int status;
    private SharedPreferences preference;
    protected FragmentManager mFragmentManager;

    public interface OnRegisterCarInfoTask{
        void onFailed();
        void onSuccess(String vehicleId);
    }

    private PickNGoService mPickNGoService;

    private OkHttpClient httpClient;
    private Gson gson;

    /**
     * Replaces the cached order list with the server's list. An order whose id is already cached
     * keeps its original receive time, so its age stays correct. Only ids not seen before get
     * announced and stamped with the current time. Cached orders missing from orderList are
     * dropped.
     */
    private void updateOrders(List<Trip> orderList) {
        List<Trip> currentList = getData().mAllOrderList;
        for (Trip order : orderList) {
            boolean newOrder = true;
            // haveOrder returns the index of the matching id in currentList, and any negative
            // value means the id is absent.
            int index = haveOrder(currentList, order.id);
            if (-1 < index) {
                order.iOrderReceivedTime = currentList.get(index).iOrderReceivedTime;
                newOrder = false;
            }
            if (newOrder) {
                if (order.isOperatorCallOrder) {
                    if (isNewOrderTTS()) {
                        // An operator call order plays its recording twice in a row. Other orders
                        // get one spoken summary through ttsTrip.
                        for (int i = 0; i < 2; i++) {
                            playOperatorOrder(order.voicePath);
                        }
                    }
                } else {
                    if (isNewOrderTTS()) {
                        ttsTrip(order);
                    }
                }
                order.iOrderReceivedTime = System.currentTimeMillis();
            }
        }
        // The list is cleared and refilled rather than reassigned. mAllOrderList is then still the
        // same object that other holders of the list see.
        currentList.clear();
        for (Trip tripOrder : orderList) {
            currentList.add(tripOrder);
        }
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment != null) {
            fragment.setBookingNumber();
            fragment.refeshOrderList();
        }
    }

    // The order list is kept sorted by descending id; a binary search finds the insert position.
    private void addOrder(Trip order) {
        List<Trip> currentList = getData().mAllOrderList;
        // For an empty list high is -1, the search is skipped, and low stays 0, so the first order
        // is inserted at the head.
        int low = 0, high = currentList.size() - 1;
        if (0 <= high) {
            // The range narrows to the first position whose id is not greater than order.id. For
            // ids [9, 7, 4] and a new id of 5, low ends at 2 and the list becomes [9, 7, 5, 4].
            // The search never returns size(), so an id smaller than every cached id lands before
            // the last element, not after it.
            while (low < high) {
                int mid = (low + high) / 2;
                if (order.id < currentList.get(mid).id) {
                    low = mid + 1;
                } else {
                    high = mid;
                }
            }
            // A duplicate id is ignored, so a repeated push neither re-announces the order nor
            // resets its receive time.
            if (currentList.get(low).id == order.id) {
                return;
            }
        }
        order.iOrderReceivedTime = System.currentTimeMillis();
        getData().mAllOrderList.add(low, order);
        if (order.isOperatorCallOrder) {
            if (isNewOrderTTS()) {
                for (int i = 0; i < 2; i++) {
                    playOperatorOrder(order.voicePath);
                }
            }
        } else {
            if (isNewOrderTTS()) {
                ttsTrip(order);
            }
        }
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment != null) {
            fragment.setBookingNumber();
            fragment.refeshOrderList();
        }
    }

    /**
     * Uses the same descending-id binary search as addOrder. Nothing happens to the list if the id
     * is not found. The fragment's order list is still refreshed, and the booking count is updated
     * only when updateBookingNumber is set.
     */
    private void removeOrder(int tripId,boolean updateBookingNumber) {

        List<Trip> currentList = getData().mAllOrderList;
        int low = 0, high = currentList.size() - 1;
        // The 0 <= high guard lets an empty list skip the loop, and the check below then does
        // nothing.
        while (0 <= high && low < high) {
            int mid = (low + high) / 2;
            if (tripId < currentList.get(mid).id) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        if (0 <= high) {
            // The search stops on the closest candidate, so the id must match exactly before
            // anything is removed.
            if (currentList.get(high).id == tripId){
                currentList.remove(high);
            }
        }
        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (fragment == null) {
            return;
        }
        if (updateBookingNumber){
            fragment.setBookingNumber();
        }
        fragment.refeshOrderList();
    }

    /**
     * Toolbar changes are posted to the UI thread, so this method may be called from the
     * background handler.
     */
    public void setToolBarButtonVisible(final int left, final int right) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.this.mToolbar != null) {
                    MainActivity.this.mToolbar.setToolBarButtonVisible(left, right);
                }
            }
        });
    }

    // Runs r on the UI thread only while the activity is ready.
    public void pngRunOnUiThread(final Runnable r) {
        // isActivityReady is read when the posted runnable runs, not when it is posted. Work
        // queued before the activity stopped being ready is then dropped.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isActivityReady) {
                    r.run();
                }
            }
        });
    }

    /**
     * Returns null until mPickNGoService is set.
     */
    public Location getLocation() {
        return mPickNGoService != null ? mPickNGoService.getLocation() : null;
    }

    public void getRegionsTask() {
        // This message leaves what at its default of 0, so handleMessage routes it by that code.
        Message message = Message.obtain();
        backgroundHandler.sendMessage(message);
    }

    private void getRegionsWorker() {
        try {
            Request request = new Request.Builder()
                    .url("https://api.example/regions/get_regions")
                    .get()
                    .build();
            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            // The TypeToken keeps the generic Region[] type so Gson fills response.data with
            // Region objects and not maps.
            ServerResponse<Region[]> response = gson.fromJson(responseString, new TypeToken<ServerResponse<Region[]>>(){}.getType());
            if (response.noError(cbServerError)) {

                // The array is copied into a LinkedList, so the stored list can be resized, unlike
                // the fixed-size list Arrays.asList returns.
                mDataFragment.getData().raceOptions = new LinkedList<Region>(Arrays.<Region>asList(response.data));

                final RegisterBasicInfoFragment fragment = (RegisterBasicInfoFragment) mFragmentManager.findFragmentByTag("RegisterBasicInfoFragment");

                if (fragment != null) {
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                        }
                    });
                }
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public void getWalletTask(int arg) {
        // Nothing is queued for a user that is not valid. Otherwise arg travels to the worker as
        // message.obj.
        if(! mDataFragment.getData().me.isValid()) return;
        Message message = Message.obtain();
        message.what = 23;
        message.obj = arg;
        backgroundHandler.sendMessage(message);
    }

    public void getWalletTransTask() {
        Message message = Message.obtain();
        message.what = 24;
        backgroundHandler.sendMessage(message);
    }

    private void getWalletTransWorker() {
        // setLoading(false) sits in the finally block, so the loading state ends on success, on a
        // network failure and on a parse failure.
        setLoading(true);
        try {
            // The format string has no placeholder, so the id argument is ignored and the URL is
            // used as written. The user is identified only by access_token in the body.
            String fullURL = String.format("https://api.example/wallet/get_transactions", getData().me.id );
            JSONObject data = new JSONObject();

            data.put("access_token",getData().me.accessToken);
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());


            Request request = new Request.Builder()
                    .url(fullURL)
                    .post(body)
                    .build();
            final String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<WalletTrans[]> response = gson.fromJson(responseString,
                    new TypeToken<ServerResponse<WalletTrans[]>>(){}.getType());

            // response.data is not checked, so a null array throws here. The exception is only
            // logged, and the fragment is not updated.
            final List<WalletTrans> transList = Arrays.<WalletTrans>asList(response.data);

            // The fragment is looked up inside the runnable, on the UI thread, so the lookup
            // reflects the fragments present at that moment.
            pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    WalletTransactionFragment fragment = (WalletTransactionFragment) mFragmentManager.findFragmentByTag("WalletTransactionFragment");
                    if (fragment != null) {
                        fragment.updateTransList(transList);
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }
    }

    public void sendAgentData(final int tripID, final String  agentCarPlateNumber, final String agentPhone) {
        // Runs the network call on the background handler's thread, not the caller's.
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                sendAgentDataWorker(tripID, agentCarPlateNumber, agentPhone);
            }
        });
    }

    private void sendAgentDataWorker(final int tripID, final String  agentCarPlateNumber, final String agentPhone) {
        try {
            JSONObject data = new JSONObject();
            data.put("access_token",mDataFragment.getData().me.accessToken);
            data.put("id",tripID);
            data.put("agent_car_plate_number",agentCarPlateNumber);
            data.put("agent_phone",agentPhone);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url("https://api.example/trips/assign_to_agent")
                    .post(body)
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            // Parsing with the raw ServerResponse class leaves data as a generic Gson structure.
            // Only the error fields are read here.
            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);

            if (response.noError(cbServerError)) {
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.showToast("接單成功", Toast.LENGTH_SHORT);
                        MainOnlineFragment fragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
                        if (fragment != null) {
                            fragment.removeOrderDetail();
                        }
                    }
                });
            } else {
                // Unlike the success branch, this toast is shown straight from the background
                // thread and not through pngRunOnUiThread.
                MainActivity.this.showToast(response.error, Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            // On a network failure the user is offered a retry. Choosing it calls the worker again
            // with the same arguments, from the dialog's click callback. The second listener does
            // nothing.
            handleIOException(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    sendAgentDataWorker(tripID, agentCarPlateNumber, agentPhone);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });

        } catch (Exception e) {
            MainActivity.this.showToast("不明錯誤", Toast.LENGTH_SHORT);
        }
    }

    public void getCashOutPeriodTask() {
        Message message = Message.obtain();
        message.what = 27;
        backgroundHandler.sendMessage(message);
    }

    public void requestCashOutTask() {
        Message message = Message.obtain();
        message.what = 28;
        backgroundHandler.sendMessage(message);
    }

    public void submitApplicationTask() {
        Message message = Message.obtain();
        message.what = 46;
        backgroundHandler.sendMessage(message);
    }

    private void submitApplicationWorker() {
        try {

            JSONObject data = new JSONObject();
            data.put("access_token",getData().me.accessToken);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url("https://api.example/drivers/submit_application")
                    .post(body)
                    .build();
            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);
            if (response.noError(cbServerError)) {
                // After a successful submission, the stored refresh token is used to sign in again
                // so the driver's state is refreshed. The value passed is null if no token is
                // stored.
                preference = getSharedPreferences("preference", MODE_PRIVATE);
                signInTask(preference.getString("refresh_token", null));
            } else {
                Toast.makeText(MainActivity.this,response.error,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void chooseRegisterTypeTask(boolean isPngCar) {
        Message message = Message.obtain();
        message.what = 30;
        message.obj = isPngCar;
        backgroundHandler.sendMessage(message);
    }

    private void chooseRegisterTypeWorker(Message message) {
        try {

            JSONObject data = new JSONObject();
            data.put("access_token",getData().me.accessToken);
            // The flag is sent as 1 or 0 rather than a JSON boolean. message.obj must be a
            // Boolean, or the cast throws and the exception is only logged.
            data.put("is_pngcar", (Boolean)message.obj?1:0);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url("https://api.example/drivers/choose_register_type")
                    .post(body)
                    .build();
            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);
            if (response.noError(cbServerError)) {
                // A taxi-car registration continues to the basic-info form. Otherwise the driver
                // status is fetched again.
                if ((Boolean)message.obj) {
                    replaceContainerFragment(new RegisterBasicInfoFragment());
                } else {
                    getStatusTask();
                }
            } else {
                Toast.makeText(MainActivity.this,response.error,Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerUserInfoTask() {
        Message message = Message.obtain();
        message.what = 35;
        backgroundHandler.sendMessage(message);
    }

    private void registerUserInfoWorker() {
        try {
            JSONObject data = new JSONObject();
            data.put("access_token",getData().me.accessToken);
            data.put("surname", getData().me.ocrSurname);
            data.put("forename", getData().me.ocrForename);
            data.put("gender", getData().me.genderId);
            data.put("shift", getData().me.shiftId);
            data.put("cat_dog", getData().me.catdogId);
            data.put("birds", getData().me.birdsId);
            data.put("disabilities", getData().me.disabilitiesId);
            data.put("english", getData().me.englishId);

            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            RequestBody body = RequestBody.create(JSON, data.toString());

            Request request = new Request.Builder()
                    .url("https://api.example/drivers/input_driver_info")
                    .post(body)
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Object> response = gson.fromJson(responseString,ServerResponse.class);

            if (response.noError(cbServerError)) {
                showToast("信息輸入成功。", Toast.LENGTH_SHORT);
                // The application is submitted automatically only while RegisterInfoFragment is
                // present. Without it, the info is saved but nothing further is sent.
                final RegisterInfoFragment fragment = (RegisterInfoFragment) mFragmentManager.findFragmentByTag("RegisterInfoFragment");
                if(fragment != null){
                    submitApplicationTask();
                }
            } else {
                showToast(response.error, Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getCarInfoTask(final String numberPlate, final boolean isRegister, final OnRegisterCarInfoTask registerTasks) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Request request = new Request.Builder()
                            .url(String.format("%s?license=%s&driver_id=%d", "https://api.example/vehicles/get_vehicle_info", numberPlate, MainActivity.this.getData().me.id))
                            .get()
                            .build();

                    String responseString = MainActivity.this.httpClient.newCall(request).execute()
                            .body().string();

                    final ServerResponse<Vehicle> r = MainActivity.this.gson.fromJson(responseString,
                            new TypeToken<ServerResponse<Vehicle>>(){}.getType());

                    if (r.noError(cbServerError)) {
                        // A vehicle with an empty photoPath counts as new. A null photoPath throws
                        // here.
                        final boolean isNew = r.data.photoPath.equals("");
                        final RegisterVehicleFragment rf = (RegisterVehicleFragment) mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
                        final VehiclesFragment vf = (VehiclesFragment) mFragmentManager.findFragmentByTag("VehiclesFragment");
                        final MainOfflineFragment mf = (MainOfflineFragment) mFragmentManager.findFragmentByTag("MainOfflineFragment");
                        // Results are delivered only while one of the three vehicle screens
                        // exists. If none does, the lookup result is dropped.
                        if (rf != null || vf != null || mf !=null) {
                            pngRunOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // When not registering, only RegisterVehicleFragment receives
                                    // the data, even if another of the three screens triggered the
                                    // lookup.
                                    if (!isRegister) {
                                        if (rf != null) {
                                            rf.updateCarInfo(r.data);
                                        }
                                    } else {
                                        JSONObject data = new JSONObject();
                                        try {
                                            data.put("numberPlate", numberPlate);
                                            data.put("isNew", isNew);
                                            // With me.status equal to 1, registerVehicleTask is
                                            // queued twice. The vehicle is submitted twice, and
                                            // the callback can fire twice.
                                            if (getData().me.status == 1) {
                                                registerVehicleTask(registerTasks);
                                                registerVehicleTask(registerTasks);
                                            } else {
                                                registerVehicleTask(registerTasks);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            });
                        }
                    } else {
                        MainActivity.this.showToast(r.error, Toast.LENGTH_SHORT);
                    }
                } catch (IOException e) {
                    MainActivity.this.showToast(MainActivity.this.getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, so the loading state from the start of this method is
                    // always cleared.
                    MainActivity.this.setLoading(false);
                }
            }
        });
    }

    public void checkVehicleAvailableTask(JSONObject data) {
        // Loading is set here and cleared in the worker, both after a response and in the catch
        // block.
        setLoading(true);
        Message message = Message.obtain();
        message.what = 52;
        message.obj = data;
        backgroundHandler.sendMessage(message);
    }

    private void checkVehicleAvailableWorker(Message message) {
        try {
            // data must hold numberPlate and isNew. A missing key throws JSONException, which is
            // caught below and clears the loading state.
            String numberPlate = ((JSONObject) message.obj).getString("numberPlate");
            ((JSONObject) message.obj).getBoolean("isNew");

            Request request = new Request.Builder()
                    .url(String.format("%s?license=%s&driver_id=%s", "https://api.example/vehicles/check_vehicle_available",numberPlate,getData().me.id))
                    .get()
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<Boolean> response = gson.fromJson(responseString,
                    new TypeToken<ServerResponse<Boolean>>(){}.getType());
            setLoading(false);
            if (response.noError(cbServerError)) {
                boolean checkResult = response.data;
                if (!checkResult) {
                    // This dialog is built on the background handler's thread, not through
                    // pngRunOnUiThread.
                    new MaterialAlertDialogBuilder(this,R.style.AlertDialogTheme)
                            .setTitle("")
                            .setMessage("該車牌已被其他司機使用中")
                            .setPositiveButton(getString(R.string.ok),null)
                            .show();
                } else {
                    final RegisterVehicleFragment rf = (RegisterVehicleFragment) mFragmentManager.findFragmentByTag("RegisterVehicleFragment");
                    final MainOfflineFragment mf = (MainOfflineFragment) mFragmentManager.findFragmentByTag("MainOfflineFragment");
                    final VehiclesFragment vf = (VehiclesFragment) mFragmentManager.findFragmentByTag("VehiclesFragment");

                    if (rf != null || mf !=null || vf !=null) {
                        pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                registerVehicleTask();
                            }
                        });
                    }
                }
            } else {
                Toast.makeText(MainActivity.this,response.error,Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            setLoading(false);
        }

    }

    /**
     * setLoading is called here and again in the worker. The finally block in the worker clears
     * it.
     */
    public void registerVehicleTask(OnRegisterCarInfoTask registerTasks) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                registerVehicleWorker(registerTasks);
            }
        });
    }

    /**
     * Posts a second hop that queues the real work, so the submission waits behind any messages
     * already queued. A null callback makes the worker send message 1 on success.
     */
    public void registerVehicleTask() {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                registerVehicleTask(null);
            }
        });
    }

    private void registerVehicleWorker(OnRegisterCarInfoTask registerTask) {
        setLoading(true);
        try {
            System.out.println(getData().car.callSign);
            System.out.println(getData().car.modelId);
            MultipartBody.Builder builder = new MultipartBody.Builder();
            // call_sign is sent as an empty string when unset, so the form part is always present.
            builder = builder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("car_type_id", getData().car.taxiTypeId)
                    .addFormDataPart("license", getData().car.number_plate)
                    .addFormDataPart("model", getData().car.modelId)
                    .addFormDataPart("call_sign", getData().car.callSign == null ? "" : getData().car.callSign)
                    .addFormDataPart("call_centre", String.valueOf(getData().car.callCentreId));

            // The photo is attached only when a non-empty path is set. Otherwise the vehicle is
            // registered without a file.
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                builder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)));
            }

            RequestBody requestBody = builder.build();
            requestBody = builder.build();

            Request request = new Request.Builder()
                    .url("https://api.example/drivers/input_vehicle_info2")
                    .post(requestBody)
                    .build();

            String responseString = httpClient.newCall(request).execute()
                    .body().string();

            ServerResponse<VehicleInfo> response = gson.fromJson(responseString,
                    new TypeToken<ServerResponse<VehicleInfo>>(){}.getType());
            // finished submit vehicle info to server

            if (response.noError(cbServerError)) {

                // Registration returns only the new id, so the full vehicle record is fetched with
                // a second request.
                String vehicleID = response.data.vehicleId;

                // get vehicle info
                Request requestVInfo = new Request.Builder()
                        .url(String.format("%s?vehicle_id=%s", "https://api.example/vehicles/get_vehicle_info", vehicleID))
                        .get()
                        .build();

                String responseString2 = httpClient.newCall(requestVInfo).execute()
                        .body().string();

                // ok, get vehicle result
                ServerResponse<Vehicle> response2 = gson.fromJson(responseString2,
                        new TypeToken<ServerResponse<Vehicle>>(){}.getType());

                if (response2.noError(cbServerError)) {

                    getData().car = response2.data;

                    // taxiTypeId must be numeric text, or parseInt throws and onFailed is called.
                    // Ids other than 11, 12 and 13 leave taxiType as the server sent it.
                    int carTypeId = Integer.parseInt(response2.data.taxiTypeId);

                    if (carTypeId == 11) {
                        getData().car.taxiType = "紅的";
                    } else if (carTypeId == 12) {
                        getData().car.taxiType = "綠的";
                    } else if (carTypeId == 13) {
                        getData().car.taxiType = "藍的";
                    }

                    // The current vehicle on me is updated only after the fetched record has
                    // replaced getData().car.
                    getData().me.license = response2.data.number_plate;
                    getData().me.currentCarTypeId = response2.data.taxiTypeId;
                    getData().me.currentVehicleId = response2.data.id;
                    getData().me.currentVehicleModelId = response2.data.modelId;
                    if (registerTask != null) {
                        registerTask.onSuccess(response2.data.id);
                    } else {
                        // With no callback, success is reported by sending message 1 to the
                        // background handler.
                        backgroundHandler.sendMessage(Message.obtain(null, 1));
                    }
                } else {
                    if (registerTask != null)
                        registerTask.onFailed();
                }
            } else {
                // The error dialog is built on the worker thread rather than through
                // pngRunOnUiThread.
                new MaterialAlertDialogBuilder(this,R.style.AlertDialogTheme)
                        .setMessage(response.error)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();
                if (registerTask != null)
                    registerTask.onFailed();
            }
        } catch(Exception e) {
            e.printStackTrace();
            if (registerTask != null)
                registerTask.onFailed();
        } finally {
            setLoading(false);

        }
    }

    public void getModelTask() {
        // Loading is set here. It must be cleared by whatever handles message 34.
        setLoading(true);
        Message message = Message.obtain();
        message.what = 34;
        backgroundHandler.sendMessage(message);
    }

}
