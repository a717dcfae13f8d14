package hk.syratro.hktaxidriver;
import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.multidex.MultiDex;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.chat.ChatsFragment;
import hk.syratro.hktaxidriver.model.GiftEvent;
import hk.syratro.hktaxidriver.model.PNGNotification;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

public class MainActivity extends PermissionHelper.PermissionActivity implements OnMapReadyCallback, Handler.Callback {

  private static final String TAG = "MainActivity";

  protected FragmentManager mFragmentManager;
  private RetainFragment mDataFragment;

  private PickNGoService mPickNGoService;

  private MainViewModel mainViewModel;

  // The main ui thread of the app. you must update UI using this Handler.
  private Handler uiHandler;

  // Handler on a background thread that runs the workers.
  protected Handler backgroundHandler;

  private ServerResponse.ServerResponseErrorCallBack cbServerError;

  // Google Map in MainActivity
  private GoogleMap mMap;
  private boolean isRequestedMoveCamera;

  public int status;

  private OkHttpClient httpClient;
  private Gson gson;

  private ExtendedFloatingActionButton mBtnChat;

  private boolean isActivityReady;

  private SharedPreferences preference;

  private GoogleApiClient client;

  /**
   * On bind, the service gets a traffic refresh off the main thread, then a request for location
   * permission 0. Its online state is then made to match the cached user status.
   */
  private final ServiceConnection mPNGServConn = new ServiceConnection() {
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

      PickNGoService.MyBinder myBinder = (PickNGoService.MyBinder)service;
      mPickNGoService = myBinder.getService();

      backgroundHandler.post(new Runnable() {
        @Override
        public void run() {
          mPickNGoService.updateTrafficNews(0);
        }
      });

      PermissionHelper.requestPermission(MainActivity.this,
          0, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int requestID, boolean isPermissionGranted) {
              // The reply is checked against ID 0 because this callback may be reached for other
              // requests. The service may have disconnected before the reply arrives, hence the
              // null check.
              if (requestID == 0) {
                if (isPermissionGranted) setGoogleMapButtonPosition();

                if (mPickNGoService != null) {
                  mPickNGoService.setLocationPermissionGranted(isPermissionGranted);
                  mPickNGoService.setPositionUpdateInterval(1);
                }
              }
            }
          });

      // Only status 1 brings the service online, with 3000 passed along; any other status takes it
      // offline. Nothing happens while me is still null.
      if (getData().me != null) {
        if (getData().me.status == 1) {
          mPickNGoService.online(getData().me, 3000);
        } else mPickNGoService.offline();
      }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
      // The update interval is lowered to 2 before the reference is dropped, so a service still
      // running keeps updating at that rate while unbound.
      if (mPickNGoService != null) {
        mPickNGoService.setPositionUpdateInterval(2);
      }
      mPickNGoService = null;
    }
  };

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    initStatusBar();
    initLanguage();
    initVolume();

    setContentView(R.layout.activity_main);

    isActivityReady = true;

    mFragmentManager = getSupportFragmentManager();

    // Restored after process death: the retained fragment survives but its init flag comes back
    // null. In that case the app is restarted from its launch intent rather than run with empty
    // data.
    if (savedInstanceState != null) {
      // If the retained data was lost, restart the app from its launch intent.
      RetainFragment rf =
          (RetainFragment) (mFragmentManager.findFragmentByTag("RetainFragment"));
      if (rf != null) {
        if (rf.getData().init == null) {
          Intent i = getBaseContext().getPackageManager()
              .getLaunchIntentForPackage(getBaseContext().getPackageName());
          i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          startActivity(i);
          finish();
        }
      }
    }

    // Every worker in handleMessage runs on this dedicated looper, off the main thread. Both
    // handlers use this activity as their callback, so a message runs on whichever looper it was
    // sent to. onDestroy quits this looper.
    HandlerThread bgThread = new HandlerThread(MainActivity.this.getClass().getName());
    bgThread.start();
    backgroundHandler = new Handler(bgThread.getLooper(), this);
    uiHandler = new Handler(MainActivity.this.getMainLooper(), this);

    // HTTP responses are cached under cacheDir/http_cache with a cap of 50 * 1024 * 1024 =
    // 52,428,800 bytes. Connect times out after 10 s, reads and writes after 15 s.
    httpClient = new OkHttpClient.Builder()
        .cache(new Cache(new File(this.getApplication().getCacheDir(), "http_cache"),
            50L * 1024L * 1024L))
        .connectTimeout(10L, TimeUnit.SECONDS)
        .writeTimeout(15L, TimeUnit.SECONDS)
        .readTimeout(15L, TimeUnit.SECONDS)
        .build();

    gson = new Gson();

    cbServerError = new ServerResponse.ServerResponseErrorCallBack() {
      @Override
      public void onError(String error) {
        // Matches exact server error strings. Only the two token errors open the re-login dialog;
        // every other error is ignored here.
        switch (error) {
          case "Invalid access token.":
          case "Invalid refresh token.":
            new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                .setTitle("登出")
                .setCancelable(false)
                .setMessage("您已從另一台設備登錄。您一次只能從一台設備登錄。\n\n" +
                    "\n" + "您要使用此設備重新登錄嗎？")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(
                    "是",
                    new DialogInterface.OnClickListener() {

                      public void onClick(DialogInterface dialog, int whichButton) {
                        login();
                      }
                    })
                .setNegativeButton(
                    "否",
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        MainActivity.this.finish();
                      }
                    })
                .show();
            break;
        }
      }
    };

    preference = getSharedPreferences("preference", 0);
    String refreshToken = preference.getString("refresh_token", null);

    // Without a stored refresh token the app goes straight to login and returns. The toolbar,
    // fragments, map, service, drawer, progress tint and view model are then never set up in this
    // instance.
    if (refreshToken == null) {
      login();
      return;
    } else {
      // Reuse the retained fragment when one survived recreation. A new one is flagged init =
      // true, which the restore check above relies on.
      mDataFragment = (RetainFragment) mFragmentManager.findFragmentByTag("RetainFragment");
      if (mDataFragment == null) {
        mDataFragment = new RetainFragment();
        mDataFragment.getData().init = true;
        mFragmentManager.beginTransaction().add(mDataFragment, "RetainFragment").commit();
      }

      setupToolbar();

      signInTask(refreshToken);

      try {Thread.sleep(2000L);} catch (InterruptedException e) {e.printStackTrace();}

      mBtnChat = findViewById(R.id.main_activity_btn_chat);
      mBtnChat.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          replaceContainerFragment(ChatsFragment.getInstance());
        }
      });

      // Add the user info fragment to the menu
      UserInfoFragment userInfoFragment =
          (UserInfoFragment) mFragmentManager.findFragmentByTag("UserInfoFragment");
      // Fragments are looked up by tag first so a recreated activity does not add a second copy on
      // top of the restored one.
      if (userInfoFragment == null) {
        mFragmentManager.beginTransaction()
            .add(R.id.fragment_menu, new UserInfoFragment(), "UserInfoFragment")
            .commit();
      }

      EmptyFragment emptyFragment =
          (EmptyFragment) mFragmentManager.findFragmentByTag(EmptyFragment.class.getSimpleName());
      if (emptyFragment == null) {
        mFragmentManager.beginTransaction()
            .add(
                R.id.fragment_container,
                new EmptyFragment(),
                EmptyFragment.class.getSimpleName())
            .commit();
      }

      ((SupportMapFragment) mFragmentManager.findFragmentById(R.id.map))
          .getMapAsync(this);

      // The camera flag is cleared before the service starts; onMapReady sets it once the initial
      // camera move is made.
      isRequestedMoveCamera = false;
      startPickNGoService();
    }

    final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    // The drawer stays locked closed except while open. Opening unlocks it so it can be swiped
    // shut, and closing locks it again.
    drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
      @Override
      public void onDrawerSlide(@NonNull View view, float v) {

      }

      @Override
      public void onDrawerOpened(@NonNull View view) {
        DrawerLayout dl_layout = findViewById(R.id.drawer_layout);
        dl_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNDEFINED);
      }

      @Override
      public void onDrawerClosed(@NonNull View view) {
        DrawerLayout dl_layout = findViewById(R.id.drawer_layout);
        dl_layout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
      }

      @Override
      public void onDrawerStateChanged(int i) {

      }
    });

    // Tint the loading progress bar
    ProgressBar progressBar = findViewById(R.id.progress);
    progressBar.getIndeterminateDrawable()
        .setColorFilter(
            getResources().getColor(R.color.et_gradient_light_blue),
            PorterDuff.Mode.MULTIPLY);

    // App Indexing API client
    client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();

    mainViewModel = new ViewModelProvider(this).get(MainViewModel.class);
  }

  /**
   * Handles FCM payloads saved to preferences while the activity was not showing; called from
   * onResume. Each key is removed with a synchronous commit before parsing, so a payload is shown
   * at most once even if it fails to parse.
   */
  public void handleSavedFCMMessage() {
      SharedPreferences preference = MainActivity.this.getSharedPreferences("preference", 0);
      NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);

      String json = preference.getString("NEW_GIFT_EVENT", "");
      if (json != null && json.length() > 0) {
          preference.edit().remove("NEW_GIFT_EVENT").commit();
          // The tray notification with ID 1004 is cleared along with the saved gift event.
          notificationManager.cancel(1004);
          try {
              final GiftEvent g = gson.fromJson(json, new TypeToken<GiftEvent>() {}.getType());
              new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                      .setTitle(String.format("%s 新優惠活動", getResources().getString(R.string.app_name)))
                      .setMessage(String.format("%s\n\n檢視活動詳情?", g.eventName))
                      .setPositiveButton(
                              getString(R.string.check_now),
                              new DialogInterface.OnClickListener() {
                                  @Override
                                  public void onClick(DialogInterface dialog, int which) {
                                      replaceContainerFragment(new GiftDetailFragment(g.id));
                                  }
                              })
                      .setNegativeButton(getString(R.string.check_later), null)
                      .show();
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      json = preference.getString("NOTIFICATION", "");
      if (json != null && json.length() > 0) {
          preference.edit().remove("NOTIFICATION").commit();
          try {
              final PNGNotification n = gson.fromJson(json, new TypeToken<PNGNotification>() {}.getType());
              showNewsDialog(
                      R.drawable.msg_notification,
                      String.format("<b>%s</b><br>%s", n.title, n.body),
                      new View.OnClickListener() {
                          public void onClick(View v) {
                              replaceContainerFragment(new PngNotificationFragment(n));
                              readMessageTask(n.id);
                          }
                      });
          } catch (Exception e) {
              e.printStackTrace();
          }
      }

      // Notifications 1002 and 1005 are cleared on every call, whether or not a payload was found.
      notificationManager.cancel(1002);
      notificationManager.cancel(1005);

      // Each saved flag (HOLD, REJECTED, RECOVER) is consumed once. The activity is recreated from
      // its own intent only when the cached status does not already equal the value paired with
      // that flag.
      if (preference.getBoolean("HOLD", false)) {
          preference.edit().remove("HOLD").commit();
          if (getData().me.status != -5) {
              MainActivity.this.finish();
              MainActivity.this.startActivity(MainActivity.this.getIntent());
          }
      }

      if (preference.getBoolean("REJECTED", false)) {
          preference.edit().remove("REJECTED").commit();
          if (getData().me.status != -2) {
              MainActivity.this.finish();
              MainActivity.this.startActivity(MainActivity.this.getIntent());
          }
      }

      if (preference.getBoolean("RECOVER", false)) {
          preference.edit().remove("RECOVER").commit();
          if (getData().me.status != 0) {
              MainActivity.this.finish();
              MainActivity.this.startActivity(MainActivity.this.getIntent());
          }
      }
  }

  @Override
  public void onDestroy() {
    // Pending work is removed from both handlers before the background looper quits, so no worker
    // runs against a destroyed activity.
    backgroundHandler.removeCallbacksAndMessages(null);
    uiHandler.removeCallbacksAndMessages(null);
    backgroundHandler.getLooper().quit();

    // The service is left running while the status is 1, so it can continue after the activity is
    // gone.
    if (getData().me.status != 1) stopPickNGoService();

    super.onDestroy();
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Marked ready again here, because onSaveInstanceState clears the flag.
    isActivityReady = true;

    bindPickNGoService();
    // An ongoing trip ID above 0 is reloaded on each resume.
    if (getData().me.goingTripid > 0) getDriverTripTask(getData().me.goingTripid);
    backgroundHandler.sendMessage(Message.obtain(null, 56));
    enableNewOrderAlert();
    changeActivityTask(true);

    // Saved FCM messages are checked last, after the service bind and refresh requests have been
    // queued.
    handleSavedFCMMessage();
  }

  @Override
  protected void onPause() {
    super.onPause();

    // The service is unbound on every pause and bound again in onResume.
    unbindPickNGoService();
    changeActivityTask(false);
  }

  @Override
  protected void onRestart() {
    isActivityReady = true;
    super.onRestart();
    setLoading(false);
  }

  @Override
  public void onSaveInstanceState(Bundle state) {
    super.onSaveInstanceState(state);
    // After state is saved, fragment transactions and dialogs are no longer allowed, so the
    // activity is marked not ready.
    isActivityReady = false;
  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // MultiDex must be installed right after the base context is attached, before any class from a
    // secondary dex is loaded.
    MultiDex.install(this);
  }

  @Override
  protected void onNewIntent(Intent intent) {

    super.onNewIntent(intent);

    if (intent != null) {
      handleIntent();

      // The "data" extra picks the action: message, new_order or logout.
      final String se = intent.getStringExtra("data");

      if (se != null) {
        if (se.equals("message")) {
          try {
            // These fields are read from getIntent(), not from the new intent passed in.
            if (this.getIntent().getStringExtra("id") != null) {
              new PNGNotification(
                  Integer.parseInt(this.getIntent().getStringExtra("id")),
                  new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss").parse(
                      this.getIntent().getStringExtra("sentAt")),
                  this.getIntent().getStringExtra("title"),
                  this.getIntent().getStringExtra("body"));
            }
          } catch (ParseException e) {
            e.printStackTrace();
          }
        }
        // new order, tid
        if (se.equals("new_order")) {
          // -1 stands for no tid. The order is shown only when the tid was given and the online
          // fragment exists.
          int tid = -1;
          if (intent.getStringExtra("tid") != null) {
            tid = Integer.parseInt(intent.getStringExtra("tid"));
          }

          MainOnlineFragment mainOnlineFragment =
              (MainOnlineFragment)
                  mFragmentManager.findFragmentByTag("MainOnlineFragment");
          if (mainOnlineFragment != null && tid != -1) {
            mainOnlineFragment.showOrderDetailByID(tid);
          }
        }

        if (se.equals("logout")) {
          // Message 1 is queued to the background handler before the logout dialog is shown.
          backgroundHandler.sendMessage(Message.obtain(null, 1));

          new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
              .setTitle("登出")
              .setMessage("你已登出eTaxi，請於主目錄再按[開工]。")
              .setIcon(android.R.drawable.ic_dialog_alert)
              .setPositiveButton(
                  "好",
                  new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                  })
              .setNegativeButton(
                  "致電查詢",
                  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                      replaceContainerFragment(new SupportFragment());
                    }
                  })
              .show();
        }
      }
    }
  }

  @Override
  public void onMapReady(GoogleMap googleMap) {

    mMap = googleMap;

    // mDataFragment is set only on the refresh-token path, which is also the only path that
    // requests the map.
    mDataFragment.getData().onMapReady();
    mMap.moveCamera(
        CameraUpdateFactory.newLatLngZoom(Constant.GOOGLE_MAP_CAMERA_POSITION, 15.0f));
    isRequestedMoveCamera = true;
    // Top and bottom padding keep the map controls clear of the surrounding UI.
    mMap.setPadding(0, 70, 0, 150);
    mMap.setIndoorEnabled(false);
    mMap.setMinZoomPreference(4.0f);
    mMap.getUiSettings().setZoomControlsEnabled(true);
    mMap.getUiSettings().setCompassEnabled(false);
    mMap.getUiSettings().setTiltGesturesEnabled(false);
    mMap.getUiSettings().setRotateGesturesEnabled(false);

    mMap.setOnCameraMoveStartedListener(
        new GoogleMap.OnCameraMoveStartedListener() {
          @Override
          public void onCameraMoveStarted(int reason) {
          }
        });
  }

  public boolean isMapReady() {
    return mMap != null;
  }

  @SuppressLint("MissingPermission")
  private void setGoogleMapButtonPosition() {

    // Permission may be granted before the map is ready; in that case the location layer is not
    // enabled here.
    if (mMap == null) return;
    mMap.setMyLocationEnabled(true);
    mMap.getUiSettings().setMyLocationButtonEnabled(true);
  }

  @Override
  public boolean handleMessage(Message msg) {
    // Dispatches on msg.what. The same callback serves the background and UI handlers, so the
    // thread depends on the handler the message was posted to. Unknown codes are ignored, and
    // false is always returned.
    switch (msg.what) {
      case 0:
        signInWorker(msg);
        break;

      case 4:
        getOrdersWorker();
        break;

      case 1:
        changeStatusWorker();
        break;

      case 2:
        getRecordWorker();
        break;

      case 47:
        takeSecondOrderWorker(msg);
        break;

      case 5:
        takeOrderWorker(msg);
        break;

      case 51:
        updateOrderSettingWorker(msg);
        break;

      case 6:
        updateTripStatusWorker(msg);
        break;

      case 7:
        addSurchargeWorker(msg);
        break;

      case 10:
        rateTripWorker(msg);
        break;

      case 13:
        getInProgressTripsWorker();
        break;

      case 14:
        getDriverTripWorker(msg);
        break;

      case 8:
        getTripGoogleRouteWorker(msg);
        break;

      case 18:
        getTripGoogleRouteToPassengerWorker(msg);
        break;

      case 15:
        seeIfTripCancelledWorker(msg);
        break;

      case 16:
        uploadFCMTokenWorker();
        break;

      case 17:
        cancelOrderWorker(msg);
        break;

      case 19:
        changeActivityWorker(msg);
        break;

      case 20:
        driverArriveWorker(msg);
        break;

      case 44:
        uploadDriverDocumentWorker();
        break;

      case 61:
        uploadDriverDocumentWorker2();
        break;

      case 43:
        uploadVehicleDocumentWorker();
        break;

      case 35:
        registerUserInfoWorker();
        break;

      case 9:
        updateUserInfoWorker(msg);
        break;

      case 34:
        getModelWorker();
        break;

      case 36:
        registerVehicleWorker(null);
        break;

      case 11:
        getVehiclesWorker(msg);
        break;

      case 37:
        getStatusWorker(msg);
        break;

      case 38:
        loadUserInfoWorker();
        break;

      case 39:
        getUserNotificationWorker(msg);
        break;

      case 40:
        deleteMessageWorker(msg);
        break;

      case 41:
        readMessagerWorker(msg);
        break;

      case 46:
        submitApplicationWorker();
        break;

      case 64:
        getPaymentMethodsWorker(msg);
        break;

      case 48:
        getPocketBalanceWorker(msg);
        break;

      case 49:
        getIncomeBalanceWorker(msg);
        break;

      case 50:
        getPocketTransactionWorker(msg);
        break;

      case 35000:
        invitedWorker(msg);
        break;

      case 29:
        getNOnGoingWorker(msg);
        break;

      case 23:
        getWalletWorker(msg);
        break;

      case 24:
        getWalletTransWorker();
        break;

      case 27:
        getCashOutPeriodWorker(msg);
        break;

      case 28:
        requestCashOutWorker(msg);
        break;

      // Code 30 runs two workers back to back on the same thread: the register-type step first,
      // then the user info registration.
      case 30:
        chooseRegisterTypeWorker(msg);
        // also runs the user info registration
        registerUserInfoWorker();
        break;

      case 52:
        checkVehicleAvailableWorker(msg);
        break;

      case 53:
        getCallCentresWorker();
        break;

      case 54:
        reUploadDriverDocumentWorker(msg);
        break;

      case 60:
        reUploadDriverDocumentWorker2(msg);
        break;

      case 55:
        luckyDrawWorker();
        break;

      case 25:
        checkTimeSlotWorker(msg);
        break;

      case 56:
        rectifyStatusWorker();
        break;

      case 57:
        getNoOfUnseenMsgWorker(msg);
        break;

      case 58:
        getDailyObjectivesWorker(msg);
        break;

      case 59:
        claimDailyObjectiveWorker(msg);
        break;

      case 62:
        getChatsWorker(msg);
        break;
    }
    return false;
  }

  /**
   * Posts the request for in-progress trips to the background looper, so it is safe to call from
   * the UI thread.
   */
  public void getInProgressTripsTask() {
    backgroundHandler.sendMessage(Message.obtain(null, 13));
  }

}
