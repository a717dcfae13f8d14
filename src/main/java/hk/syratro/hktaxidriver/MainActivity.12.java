package hk.syratro.hktaxidriver;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.fragment.app.FragmentManager;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import hk.syratro.hktaxidriver.model.DriverPhotoCheckResult;
import hk.syratro.hktaxidriver.model.RtcCall;
import hk.syratro.hktaxidriver.view.MessageDialog;
import hk.syratro.hktaxidriver.view.PNGToolbar;

import java.io.File;
import java.io.IOException;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

public class MainActivity extends PermissionHelper.PermissionActivity
        implements OnMapReadyCallback,
        Handler.Callback {

    /**
     * Cap on the stopRtcCall retry delay. Once the delay for an attempt has reached this many
     * milliseconds, a failing attempt schedules no further retry.
     */
    private static final int MAX_RTC_RETRY_ALLOWED_DURATION_MS = 15000;

    //region COMPONENT
    private RetainFragment mDataFragment;
    private DataObject data;
    private PNGToolbar mToolbar;
    private Gson gson;
    private OkHttpClient httpClient;
    private ServerResponse.ServerResponseErrorCallBack cbServerError;
    protected Handler backgroundHandler;
    protected FragmentManager mFragmentManager;

    private GoogleMap mMap;
    //endregion

    //region CALLBACK
    interface CheckAllPhotosCallBack {
        void callback(DriverPhotoCheckResult photoCheckResult);
    }

    interface CheckPhotoCallBack {
        void callback(Boolean allowUpdatePhoto);
    }

    interface GetPhotoCallBack {
        void callback(String photo_url);
    }

    interface SetTNGAccountDefaultCallBack {
        void callback();
    }

    interface ChangeToCashTaskCallBack {
        void callback(Boolean cash_changed);
    }

    public interface DownloadOrderCallBack {
        void downloadOrderCallBack(String filePath);
    }

    public interface StartRtcCallCallBack {
        void callback(RtcCall rtcCall);
    }

    public interface StopRtcCallCallBack {
        void callback(boolean stopSuccess);
    }

    public interface GetRtcCallCallBack {
        void callback(RtcCall[] rtcCalls);
    }
    //endregion

    //region TASK
    //region PNG
    public void checkAllPhotosTask(final CheckAllPhotosCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // setLoading posts to the UI thread. The callback post comes before the
                // setLoading(false) in finally, so on the UI thread cb runs before the loading
                // overlay is hidden.
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/check_all_photos")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<DriverPhotoCheckResult> serverResponse = gson.fromJson(
                            serverString,
                            new TypeToken<ServerResponse<DriverPhotoCheckResult>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    // On a network failure the user can choose retry, which reruns the whole task
                    // with the same callback. Cancel does nothing, so cb is not called.
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkAllPhotosTask(cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Asks whether the photo of type fileType may be updated and passes the server's Boolean to
     * cb.
     */
    public void checkPhotoTask(final String fileType, final CheckPhotoCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("file_type", fileType);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/check_photo")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<Boolean> serverResponse = gson.fromJson(
                            serverString,
                            new TypeToken<ServerResponse<Boolean>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            checkPhotoTask(fileType, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Fetches the URL of the driver's photo of type fileType and hands it to cb on the UI thread.
     */
    public void getPhotoTask(final String fileType, final GetPhotoCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("file_type", fileType);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/get_photo")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<String> serverResponse = gson.fromJson(
                            serverString,
                            new TypeToken<ServerResponse<String>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If UserDocumentFragment has left the fragment manager by the time
                            // the reply arrives, the result is dropped so cb does not update a
                            // screen that is gone.
                            if (null == (UserDocumentFragment) mFragmentManager.findFragmentByTag("UserDocumentFragment"))
                                return;
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            getPhotoTask(fileType, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }


    //endregion

    //region payment
    public void setTNGAccountDefaultTask(final int accountType, final SetTNGAccountDefaultCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("default_acc_type_id", accountType);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/drivers/set_tng_acc_default")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    ServerResponse serverResponse = gson.fromJson(serverString, ServerResponse.class);
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback();
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setTNGAccountDefaultTask(accountType, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }





    /**
     * Switches trip tripId to cash payment. cb only ever receives true, and only when the reply
     * has no error and isOk() holds. In every other case, including a cancelled retry, cb is never
     * called.
     */
    public void changeToCashTask(final int tripId, final ChangeToCashTaskCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("trip_id", tripId);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/trips/change_to_cash")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    ServerResponse serverResponse = gson.fromJson(serverString, ServerResponse.class);
                    if (!serverResponse.noError(cbServerError))
                        return;
                    // A reply that passes noError can still fail isOk. In that case the task ends
                    // quietly without calling cb.
                    if (!serverResponse.isOk())
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(true);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            changeToCashTask(tripId, cb);
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Runs the v2 change-to-cash request on the background handler. The worker is a separate
     * method so that a retry can post it again.
     */
    public void v2ChangeToCashTask(final int tripId, final ChangeToCashTaskCallBack cb) {
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                v2ChangeToCashWorker(tripId, cb);
            }
        });
    }

    private void v2ChangeToCashWorker(final int tripId, final ChangeToCashTaskCallBack cb) {
        setLoading(true);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
            jsonObject.put("trip_id", tripId);
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    jsonObject.toString());
            Request request = new Request.Builder()
                    .url("https://backend.example/v2/trips/change_to_cash")
                    .post(body)
                    .build();
            Response response = httpClient.newCall(request).execute();
            String serverString = response.body().string();
            ServerResponse serverResponse = gson.fromJson(serverString, ServerResponse.class);
            if (!serverResponse.noError(cbServerError))
                return;
            if (!serverResponse.isOk())
                return;
            pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    cb.callback(true);
                }
            });
        } catch (IOException e) {
            handleIOException(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The retry goes through v2ChangeToCashTask so that the request is posted to
                    // the background handler again. It therefore does not run from the dialog's
                    // click handler.
                    v2ChangeToCashTask(tripId, cb);
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            setLoading(false);
        }

    }
    //endregion

    public void downloadOrderTask(final String url, final DownloadOrderCallBack cb) {
        // With no background handler, or a URL without any '/', nothing is posted and cb is never
        // called.
        if (null == backgroundHandler)
            return;
        if (-1 == url.lastIndexOf('/'))
            return;
        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                String filePath = String.format("%s/%s",
                        getCacheDir(),
                        url.substring(url.lastIndexOf('/') + 1));
                if (!new File(filePath).exists()) {
                    if (!Utility.downloadFile(
                            url,
                            filePath)) {
                        // This removes whatever partial file the failed download left, so a later
                        // call does not mistake it for a cached copy.
                        new File(filePath).delete();
                        filePath = "";
                    }
                }
                // A final copy is needed because filePath is reassigned above and cannot be
                // captured by the inner Runnable.
                final String filePathFinal = filePath;
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cb.downloadOrderCallBack(filePathFinal);
                    }
                });
            }
        });
    }

    /**
     * Shows the network-failure dialog with retry and cancel buttons. Each caller supplies the
     * action for each button, so the retry behaviour lives with the caller.
     */
    public void handleIOException(DialogInterface.OnClickListener okClick, DialogInterface.OnClickListener cancelClick) {
        new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                .setMessage("網路連線失敗")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("重試", okClick)
                .setNegativeButton("取消", cancelClick)
                .show();
    }

    /**
     * Starts an RTC call for trip tripId as the driver and passes the RtcCall from the reply to
     * cb. Without a background handler nothing is sent and cb is not called.
     */
    public void startRtcCall(final int tripId, final StartRtcCallCallBack cb) {
        if (null == this.backgroundHandler) {
            return;
        }
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_type", "Driver");
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("trip_id", tripId);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/rtc_calls/start_rtc_call")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<RtcCall> serverResponse = gson.fromJson(serverString,
                            new TypeToken<ServerResponse<RtcCall>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    handleIOException(new DialogInterface.OnClickListener() {
                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                              startRtcCall(tripId, cb);
                                          }
                                      },
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }

    /**
     * Asks the server to stop the RTC room roomId, waiting currentRetryDuration ms before the
     * request; pass 0 to send it at once. Network failures retry with a growing delay rather than
     * asking the user. Once retries stop, cb is never called.
     */
    public void stopRtcCall(final int roomId, final StopRtcCallCallBack cb, final int currentRetryDuration) {
        if (null == this.backgroundHandler) {
            return;
        }
        // postDelayed is used, not post, so each retry waits out its own delay on the background
        // handler.
        this.backgroundHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_type", "Driver");
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    jsonObject.put("room_id", roomId);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/rtc_calls/stop_rtc_call")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse serverResponse = gson.fromJson(serverString,
                            ServerResponse.class);
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The callback gets isOk(), so a server reply without an error can
                            // still report that the stop did not take effect.
                            cb.callback(serverResponse.isOk());
                        }
                    });
                } catch (IOException e) {
                    // retry with a growing delay until the limit is reached
                    int newRetryDuration = currentRetryDuration;
                    if (newRetryDuration < MAX_RTC_RETRY_ALLOWED_DURATION_MS) {
                        newRetryDuration += 1000;
                        newRetryDuration = (int) (newRetryDuration * 1.5);
                        // The retry goes through stopRtcCall again, so it is posted with the new
                        // delay instead of running inline on this thread.
                        stopRtcCall(roomId, cb, newRetryDuration);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        }, currentRetryDuration);
    }

    /**
     * Loads the driver's RTC calls and passes them to cb. Unlike the other tasks, a network
     * failure is only logged, with no retry dialog and no callback.
     */
    public void getRtcCall(final GetRtcCallCallBack cb) {
        if (null == this.backgroundHandler) {
            return;
        }
        this.backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                setLoading(true);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("user_type", "Driver");
                    jsonObject.put("access_token", mDataFragment.getData().me.accessToken);
                    RequestBody body = RequestBody.create(
                            MediaType.parse("application/json; charset=utf-8"),
                            jsonObject.toString());
                    Request request = new Request.Builder()
                            .url("https://backend.example/rtc_calls/get_rtc_call")
                            .post(body)
                            .build();
                    Response response = httpClient.newCall(request).execute();
                    String serverString = response.body().string();
                    final ServerResponse<RtcCall[]> serverResponse = gson.fromJson(serverString,
                            new TypeToken<ServerResponse<RtcCall[]>>() {
                            }.getType());
                    if (!serverResponse.noError(cbServerError))
                        return;
                    pngRunOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            cb.callback(serverResponse.data);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    setLoading(false);
                }
            }
        });
    }
    //endregion

    //region UI
    public void setOrderList(boolean isDetailMode) {
        // The order list is refreshed only while MainOnlineFragment is attached under that tag;
        // otherwise the call does nothing.
        MainOnlineFragment mainOnlineFragment = (MainOnlineFragment) mFragmentManager.findFragmentByTag("MainOnlineFragment");
        if (null != mainOnlineFragment) {
            mainOnlineFragment.setOrderList(isDetailMode);
        }
    }
    //endregion

    //region MAP
    public void clearMap() {
        // mMap stays null until the map is ready, so clearing before then does nothing.
        if (null != mMap) {
            mMap.clear();
        }
    }
    //endregion

    public void setLoading(final boolean loading) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((LinearLayout) findViewById(R.id.layout_loading)).setVisibility(
                        loading ? View.VISIBLE : View.GONE
                );
            }
        });
    }

    /**
     * Shows a MessageDialog with the given icon and text. ok is passed to the dialog, and the work
     * is posted to the UI thread so background tasks can call it.
     */
    void showNewsDialog(int icon, String it_news_content, final View.OnClickListener ok) {
        pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                MessageDialog.newInstance(
                        icon, it_news_content,
                        ok
                ).show(getSupportFragmentManager(), "PngNotificationFragment");
            }
        });
    }

    /**
     * Resizes the toolbar, its traffic strip and the news marquee. With no orders they use the
     * tall layout; with any orders they use the compact one. The sizes are in dp, converted to
     * pixels with the screen density.
     */
    private void checkTrafficNewsSize() {

        backgroundHandler.post(new Runnable() {
            @Override
            public void run() {
                // get the view
                TextView tv = (TextView) mToolbar.findViewById(R.id.traffic_news_marquee);
                LinearLayout mToolbarTraffic = (LinearLayout) mToolbar.findViewById(R.id.layout_traffic_png_tool_bar);
                FrameLayout mToolbarLeft = (FrameLayout) mToolbar.findViewById(R.id.layout_left_png_tool_bar);
                FrameLayout mToolbarRight = (FrameLayout) mToolbar.findViewById(R.id.layout_right_png_tool_bar);
                ViewGroup.LayoutParams mToolbarTrafficParams = mToolbarTraffic.getLayoutParams();
                ViewGroup.MarginLayoutParams mToolbarLeftParams = (ViewGroup.MarginLayoutParams) mToolbarLeft.getLayoutParams();
                ViewGroup.MarginLayoutParams mToolbarRightParams = (ViewGroup.MarginLayoutParams) mToolbarRight.getLayoutParams();
                ViewGroup.LayoutParams mToolbarParams = mToolbar.getLayoutParams();
                ViewGroup.LayoutParams tvParams = tv.getLayoutParams();
                // For example, at density 2.0 big is 100 px, small is 60 px, and the toolbar
                // becomes 200 px or 160 px tall.
                final float factor = getResources().getDisplayMetrics().density;
                final int big = (int) (50 * factor);
                final int small = (int) (30 * factor);

                // Only the LayoutParams objects are gathered on the background thread. They are
                // changed and reapplied here on the UI thread, where the views may be touched.
                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        //check the order count
                        if (getData().mAllOrderList.size() == 0) {
                            mToolbarParams.height = (int) (100 * factor);
                            mToolbarTrafficParams.height = big;
                            // The bottom margin of the left and right sections equals the traffic
                            // strip height, so they sit above the strip.
                            mToolbarLeftParams.setMargins(0, 0, 0, big);
                            mToolbarRightParams.setMargins(0, 0, 0, big);
                            tvParams.height = big;
                            tv.setTextSize((float) 35);

                        } else {
                            mToolbarParams.height = (int) (80 * factor);
                            mToolbarTrafficParams.height = small;
                            mToolbarLeftParams.setMargins(0, 0, 0, small);
                            mToolbarRightParams.setMargins(0, 0, 0, small);
                            tvParams.height = small;
                            tv.setTextSize((float) 20);
                        }
                        // The changed params are set back on each view so the new sizes are laid
                        // out; changing the fields alone does not request a layout.
                        mToolbarTraffic.setLayoutParams(mToolbarTrafficParams);
                        mToolbarLeft.setLayoutParams(mToolbarLeftParams);
                        mToolbarRight.setLayoutParams(mToolbarRightParams);
                        mToolbar.setLayoutParams(mToolbarParams);
                        tv.setLayoutParams(tvParams);
                    }
                });
            }
        });


    }

    //endregion
}
