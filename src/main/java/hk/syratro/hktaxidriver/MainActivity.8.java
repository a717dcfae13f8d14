package hk.syratro.hktaxidriver;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;
import android.widget.Toast;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.util.CryptoHelper.ImageCrypter;
import hk.syratro.hktaxidriver.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.List;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity
	implements OnMapReadyCallback, Handler.Callback
{
    private Toast mToast;

    private ServerResponse.ServerResponseErrorCallBack cbServerError;

    public String mUploadFileType = "";

    private DataObject data;
    public int uploadFileType;
    private Gson gson;

    private Handler uiHandler;
    protected Handler backgroundHandler;
    
    private OkHttpClient httpClient;

    protected FragmentManager mFragmentManager;

    /**
     * Queues the upload on backgroundHandler so the network call stays off the calling thread.
     * Unlike uploadPhotoTask2, the loading indicator is switched on inside the worker, not here.
     */
    public void uploadPhotoTask(final String fileType, final String photoPath) {

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPhotoWorker(fileType, photoPath);
            }
        });
    }

    /**
     * Sends the photo file unchanged, as a multipart form, together with the driver's access token
     * and id. Any exception, including a network failure or unparsable response, is only printed,
     * and loading is still cleared afterwards.
     */
    private void uploadPhotoWorker(String fileType, String photoPath) {
        setLoading(true);
        try {
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("driver_id", String.format("%d", getData().me.id))
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), new File(photoPath)))
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/upload")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>(){}.getType());
            if(response.noError(cbServerError)){
                // This tests the mUploadFileType field, not the fileType argument. photoUrl
                // changes only when that field is exactly "avatar", whatever file type was sent.
                if(mUploadFileType.equals("avatar")) {
                    getData().me.photoUrl = response.data;
                }
                // Fragment lookups and replacement must run on the UI thread. The document screen
                // is rebuilt, and the toast shown, only if a fragment tagged
                // "UserDocumentFragment" is currently attached.
                pngRunOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         UserDocumentFragment userDocumentFragment = (UserDocumentFragment)
                                                 mFragmentManager.findFragmentByTag("UserDocumentFragment");
                                         if (userDocumentFragment != null) {
                                             replaceContainerFragment(new UserDocumentFragment());
                                             showToast("成功上傳", Toast.LENGTH_SHORT);
                                         }
                                     }
                                 }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLoading(false);
    }

    public void uploadPhotoTask2(final String fileType, final String photoPath) {
        // Loading is switched on before posting, so it shows at once even while earlier background
        // jobs are still queued.
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadPhotoWorker2(fileType, photoPath);
            }
        });
    }

    private void uploadPhotoWorker2(String fileType, String photoPath) {
        try {
            // Without a cipher key nothing is read, encrypted or sent, and the method returns at
            // once.
            if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                return;
            }
            // Replace the file content with its encrypted, Base64-encoded form before uploading
            File input = new File(photoPath);
            // The file at photoPath is overwritten in place with the Base64 text of the encrypted
            // bytes, so the plain image on disk is gone afterwards. Running this twice on the same
            // path encrypts the already encoded content a second time.
            byte[] imageBytes = new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
            // URL_SAFE uses '-' and '_' in place of '+' and '/'. Without NO_WRAP, Android also
            // inserts line breaks every 76 output characters.
            byte[] encodedData = Base64.encode(imageBytes,Base64.URL_SAFE);
            FileUtils.writeByteArrayToFile(input, encodedData);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("driver_id", String.format("%d", getData().me.id))
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), input))
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/upload2")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>(){}.getType());
            if(response.noError(cbServerError)){
                if(mUploadFileType.equals("avatar")) {
                    getData().me.photoUrl = response.data;
                }
                pngRunOnUiThread(new Runnable() {
                                     @Override
                                     public void run() {
                                         UserDocumentFragment userDocumentFragment = (UserDocumentFragment)
                                                 mFragmentManager.findFragmentByTag("UserDocumentFragment");
                                         if (userDocumentFragment != null) {
                                             replaceContainerFragment(new UserDocumentFragment());
                                             showToast("成功上傳", Toast.LENGTH_SHORT);
                                         }
                                     }
                                 }
                );
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        setLoading(false);
    }

    public void uploadVehicleDocumentTask() {
        setLoading(true);
        // The worker is reached only through the what value 43 on backgroundHandler, so this
        // number must match the value the handler dispatches on.
        Message message = Message.obtain();
        message.what = 43;
        backgroundHandler.sendMessage(message);
    }

    private void uploadVehicleDocumentWorker() {
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            // The builder is configured and built in one chain here, then built again below. Only
            // the second result is sent.
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("document_type", String.valueOf(uploadFileType))
                    .addFormDataPart("vehicle_id", String.valueOf(getData().car.id))
                    .addFormDataPart("file", getData().photoPath,
                            RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)))
                    .build();

            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_vehicle_document")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse response = gson.fromJson(json, ServerResponse.class);
            if(response.noError(cbServerError)) {
                // After a successful upload the car is recorded as the driver's current vehicle
                // before registerVehicleTask runs. On a server error a toast is shown instead.
                // This worker never clears the loading indicator itself.
                getData().me.currentVehicleId = getData().car.id;
                registerVehicleTask();
            }
            else {
                showToast("到了 致電", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void uploadDriverDocumentTask() {
        setLoading(true);
        Message message = Message.obtain();
        // Routed to uploadDriverDocumentWorker through what = 44 on backgroundHandler.
        message.what = 44;
        backgroundHandler.sendMessage(message);
    }

    /**
     * Uploads one driver document and drives a two-step sequence through uploadFileType. Value 3
     * stores license_path, then switches to 4 and opens the upload screen for the next document.
     * Value 4 stores driver_card_path and reloads the user info. Any other value sends the request
     * but updates nothing.
     */
    private void uploadDriverDocumentWorker() {
        try {
            // This early return still reaches the finally block, so loading is cleared.
            if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                return;
            }
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(uploadFileType));
            // The file part is optional. When photoPath is null or empty, only the token, user
            // type and document type are sent.
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_driver_document")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            // A response without a "data" object or a "path" string throws JSONException. That
            // exception is caught below, so neither path is updated and uploadFileType does not
            // advance.
            JSONObject data = new JSONObject(json);
            switch (uploadFileType) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    uploadFileType = 4;
                    // photoPath is cleared so the next step does not resend the licence image as
                    // the second document.
                    getData().photoPath = null;
                    replaceContainerFragment(new UploadDocumentFragment("的士司機證"));
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    loadUserInfoTask();
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
         finally {
            setLoading(false);
        }
    }

    public void uploadDriverDocumentTask2() {
        setLoading(true);
        Message message = Message.obtain();
        // Routed to uploadDriverDocumentWorker2 through what = 61 on backgroundHandler.
        message.what = 61;
        backgroundHandler.sendMessage(message);
    }

    private void uploadDriverDocumentWorker2() {
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(uploadFileType));
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                // The key is required only when there is a file to encrypt. A request without a
                // file goes out even when no key is set.
                if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                    return;
                }
                File input = new File(getData().photoPath);
                byte[] imageBytes =  new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
                byte[] encodedData = Base64.encode(imageBytes,Base64.URL_SAFE);
                // This replaces the image on disk with its encrypted Base64 form before it is
                // attached. A retry on the same photoPath would encrypt it again.
                FileUtils.writeByteArrayToFile(input, encodedData);
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), input));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_driver_document2")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            JSONObject data = new JSONObject(json);
            switch (uploadFileType) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    uploadFileType = 4;
                    getData().photoPath = null;
                    replaceContainerFragment(new UploadDocumentFragment("的士司機證"));
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    loadUserInfoTask();
                    break;
            }
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    /**
     * documentId is boxed into message.obj as an Integer and cast back to int by the worker.
     * Routed through what = 54.
     */
    public void reUploadDriverDocumentTask(int documentId) {
        setLoading(true);
        Message message = Message.obtain();
        message.what = 54;
        message.obj = documentId;
        backgroundHandler.sendMessage(message);
    }

    /**
     * Re-sends a single document. Unlike the first-upload flow, uploadFileType and photoPath are
     * left untouched.
     */
    private void reUploadDriverDocumentWorker(Message backgroundMessage) {
        int documentId = (int) backgroundMessage.obj;
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(documentId));
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), new File(getData().photoPath)));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_driver_document")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            JSONObject data = new JSONObject(json);
            // Only ids 3 and 4 update a stored path. Other ids are still uploaded and still lead
            // to the navigation below.
            switch (documentId) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    break;
            }
            // When status is -5, the activity is finished and relaunched with its own intent, so
            // the screen is rebuilt from scratch. Any other status returns to the main screen.
            if(getData().me.status == -5) {
                finish();
                startActivity(getIntent());
            } else {
                goBackMainScreen();
                showToast("成功上傳", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void reUploadDriverDocumentTask2(int documentId) {
        setLoading(true);
        Message message = Message.obtain();
        // Routed to reUploadDriverDocumentWorker2 through what = 60. The obj field carries the
        // boxed document id.
        message.what = 60;
        message.obj = documentId;
        backgroundHandler.sendMessage(message);
    }

    private void reUploadDriverDocumentWorker2(Message backgroundMessage) {
        int documentId = (int) backgroundMessage.obj;
        try {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("user_type", "Driver")
                    .addFormDataPart("document_type", String.valueOf(documentId));
            // As in uploadDriverDocumentWorker2, the key check applies only when a file is
            // attached, and the local file is overwritten with its encrypted Base64 form.
            if (getData().photoPath != null && getData().photoPath.length() > 0) {
                if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                    return;
                }
                File input = new File(getData().photoPath);
                byte[] imageBytes =  new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
                byte[] encodedData = Base64.encode(imageBytes,Base64.URL_SAFE);
                FileUtils.writeByteArrayToFile(input, encodedData);
                multipartBodyBuilder.addFormDataPart("file", getData().photoPath,
                        RequestBody.create(MediaType.parse("image/jpg"), input));
            }
            multipartBodyBuilder.build();
            RequestBody requestBody = multipartBodyBuilder.build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_driver_document2")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            JSONObject data = new JSONObject(json);
            switch (documentId) {
                case 3:
                    getData().me.license_path = data.getJSONObject("data").getString("path");
                    break;
                case 4:
                    getData().me.driver_card_path = data.getJSONObject("data").getString("path");
                    break;
            }
            if(getData().me.status == -5) {
                finish();
                startActivity(getIntent());
            } else {
                goBackMainScreen();
                showToast("成功上傳", Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    /**
     * Callback type taken by the signature uploads. The workers shown never invoke it.
     */
    interface OnDriverSignatureUploaded {
        void onUploadSuccessful();
    }

    public void uploadDriverSignatureTask(final String fileType, final String photoPath, final OnDriverSignatureUploaded onDriverSignatureUploaded) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadDriverSignatureWorker(fileType, photoPath, onDriverSignatureUploaded);
            }
        });
    }

    private void uploadDriverSignatureWorker(String fileType, String photoPath, OnDriverSignatureUploaded onDriverSignatureUploaded) {
        try {
            File input = new File(photoPath);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), input))
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_driver_signature")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            // On success the signature screen is popped from the back stack only if a fragment
            // tagged "SignatureFragment" is currently attached.
            if (response.noError(cbServerError)) {
                showToast(getString(R.string.success), Toast.LENGTH_SHORT);
                SignatureFragment signatureFragment = (SignatureFragment) mFragmentManager
                        .findFragmentByTag("SignatureFragment");
                if (signatureFragment != null) {
                    mFragmentManager.popBackStack();
                }
            } else {
                showToast("無法上傳您的簽名。請稍後再試", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void uploadDriverSignatureTask2(final String fileType, final String photoPath, final OnDriverSignatureUploaded onDriverSignatureUploaded) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadDriverSignatureWorker2(fileType, photoPath, onDriverSignatureUploaded);
            }
        });
    }

    private void uploadDriverSignatureWorker2(String fileType, String photoPath, OnDriverSignatureUploaded onDriverSignatureUploaded) {
        try {
            // No key means no upload. The finally block still clears loading.
            if (getData().me.imageCipherKey == null || getData().me.imageCipherKey.length() == 0) {
                return;
            }
            File input = new File(photoPath);
            byte[] imageBytes = new ImageCrypter().encrypt(getData().me.imageCipherKey, FileUtils.readFileToByteArrayOutputStream(input));
            byte[] encodedData = Base64.encode(imageBytes, Base64.URL_SAFE);
            // The signature file is overwritten with its encrypted Base64 form before being sent.
            FileUtils.writeByteArrayToFile(input, encodedData);

            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), input))
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/drivers/upload_driver_signature2")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            if (response.noError(cbServerError)) {
                showToast(getString(R.string.success), Toast.LENGTH_SHORT);
                SignatureFragment signatureFragment = (SignatureFragment) mFragmentManager
                        .findFragmentByTag("SignatureFragment");
                if (signatureFragment != null) {
                    mFragmentManager.popBackStack();
                }
            } else {
                showToast("無法上傳您的簽名。請稍後再試", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            showToast(getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            setLoading(false);
        }
    }

    public void uploadVehiclesDriverSignatureTask(final String fileType, final String photoPath, final String vehicleId, final String ownerName) {
        setLoading(true);
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                uploadVehiclesDriverSignatureWorker(fileType, photoPath, vehicleId, ownerName);
            }
        });
    }

    /**
     * Exceptions other than IOException, such as a null access token or a malformed response, are
     * not caught here and propagate to the background handler after the finally block clears
     * loading.
     */
    public void uploadVehiclesDriverSignatureWorker(final String fileType, final String photoPath, final String vehicleId, final String ownerName) {
        try {
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("access_token", getData().me.accessToken)
                    .addFormDataPart("file_type", fileType)
                    .addFormDataPart("owner_name", ownerName)
                    .addFormDataPart("vehicle_id", vehicleId)
                    .addFormDataPart("file", photoPath, RequestBody.create(MediaType.parse("image/jpg"), new File(photoPath)))
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.ride-hub.example/vehicles/upload_vehicle_driver_signature")
                    .post(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse<String> response = gson.fromJson(json, new TypeToken<ServerResponse<String>>() {
            }.getType());
            if (response.noError(cbServerError)) {
                // Sends a message with what = 1 to backgroundHandler. Posting through the UI
                // thread only changes which thread enqueues the message, not where it is handled.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Message message = Message.obtain(null, 1);
                        backgroundHandler.sendMessage(message);
                    }
                });
            } else {
                showToast("上載簽署錯誤", Toast.LENGTH_SHORT);
            }
        } catch (IOException e) {
            showToast(getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT);
        } finally {
            setLoading(false);
        }
    }

    /**
     * Callable from any thread. The previous toast is cancelled first, so rapid calls replace one
     * another instead of queueing.
     */
    public void showToast(final String message, final int duration) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(mToast != null) {
                    mToast.cancel();
                }
                mToast = Toast.makeText(MainActivity.this, message, duration);
                mToast.show();
            }
        });
    }

    public void uploadFCMTokenTask() {
        // Routed to uploadFCMTokenWorker through what = 16 on backgroundHandler.
        backgroundHandler.sendMessage(Message.obtain(null, 16));
    }

    private void uploadFCMTokenWorker() {
        try {
            // The token can be null if Firebase has not produced one yet. JSONObject.put with a
            // null value removes the key, so fcm_token is then left out of the body.
            String token = FirebaseInstanceId.getInstance().getToken();
            JSONObject object = new JSONObject();
            object.put("user_type", "Driver");
            object.put("access_token", getData().me.accessToken);
            object.put("fcm_token", token);

            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), object.toString());
            // The user id is placed in the path with %d and is also identified by the access token
            // in the body.
            Request request = new Request.Builder()
                    .url(String.format("https://api.ride-hub.example/users/%d/fcm_token", getData().me.id))
                    .put(requestBody)
                    .build();
            String json = httpClient.newCall(request).execute().body().string();
            ServerResponse response = gson.fromJson(json, ServerResponse.class);
            if(response.noError(cbServerError)) {

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * delay is in milliseconds. The cancel runs on uiHandler's thread after that delay, and
     * cancelling an id that is no longer shown has no effect.
     */
    public void cancelNotification(final int notifyId, int delay) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationManager nMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                nMgr.cancel(notifyId);
            }
        }, delay);
    }

    // Binary search over a list sorted by trip id in descending order; returns the index or -1
    private int haveOrder(List<Trip> orders, int num) {
        // Returns the first index whose id is at most num. For example, with ids [9, 7, 4, 2] and
        // num 4: mid 1 (7 > 4) gives low 2, then mid 2 (4) gives high 2, so index 2 is returned.
        // Searching for 5 also ends at index 2, and since 4 is not 5 the result is -1.
        int mid,
                low = 0,
                high = orders.size() - 1;
        // An empty list returns -1 before any get call is made.
        if (high < 0)
            return -1;
        while (low < high) {
            // low and high stay non-negative list indices, so the sum cannot overflow for any list
            // size Java allows.
            mid = (low + high) / 2;
            // This comparison depends on descending order. In an ascending list the search moves
            // the wrong way.
            if (num < (orders.get(mid).id))
                low = mid + 1;
            else
                high = mid;
        }
        if (orders.get(high).id == num)
            return high;
        else
            return -1;
    }
}
