package hk.syratro.hktaxidriver;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.gson.Gson;
import hk.syratro.hktaxidriver.model.BankCode;
import hk.syratro.hktaxidriver.model.DriverPhotoCheckResult;
import hk.syratro.hktaxidriver.model.PNGNotification;
import hk.syratro.hktaxidriver.model.RtcCall;
import hk.syratro.hktaxidriver.model.TNGAccount;
import hk.syratro.hktaxidriver.model.TNGAccountType;
import hk.syratro.hktaxidriver.model.TrafficNews;
import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.util.AppHelper;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import org.json.JSONObject;

///////////////////////////////////////////////////////////////////////////////////////////////////
public class MainActivity extends PermissionHelper.PermissionActivity implements
    OnMapReadyCallback,
    Handler.Callback {

    private static final String TAG = MainActivity.class.getSimpleName();
    private ServerResponse.ServerResponseErrorCallBack cbServerError;
    private Gson gson;
    private OkHttpClient httpClient;


    protected FragmentManager mFragmentManager;
    protected Handler backgroundHandler;
    public int status;



    private Timer timerTTSReplay;


    /**
     * Removing the key, rather than writing true, brings back whatever default the readers of
     * "show_new_order_alert" use.
     */
    private void enableNewOrderAlert() {
        getSharedPreferences("preference", Context.MODE_PRIVATE)
                .edit()
                .remove("show_new_order_alert")
                .commit();
    }

    private boolean isTrafficNewsTTS() {
        return getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("traffic_news_tts", true);
    }

    private boolean isNewOrderTTS() {
        return getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("new_order_tts", true);
    }



    /**
     * setSelected(true) is what lets a single-line TextView with marquee ellipsize actually
     * scroll.
     */
    public void displayTrafficNews(TextView tv) {
        tv.setSelected(true);

        showTrafficNews(tv);
    }



    private void showTrafficNews(TextView tv) {
        if ( tv == null ) return;

        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

        String s = "";
        // Each news item is appended with a trailing "   |   " separator so the marquee text reads
        // as one continuous loop. An empty district drops the extra " | " between category and
        // district.
        for ( TrafficNews news : getData().mTrafficNewsList ) {
            String sent_at = sdf.format(news.sent_at);

            s += String.format("%s (%s): 【%s%s%s】%s   |   ",
                    news.call_centre, sent_at,
                    news.category,
                    news.district.equals("") ? "" : " | ",
                    news.district,
                    news.content);
        }

        // setText is skipped when the text is unchanged, so an unchanged string does not restart
        // the marquee scroll.
        if ( !tv.getText().equals(s) ) {
            tv.setText(s);
        }
    }

    private void updateTrafficNews() {
        TrafficNewsFragment trafficNewsFragment = (TrafficNewsFragment) mFragmentManager.findFragmentByTag("TrafficNewsFragment");
        if ( trafficNewsFragment != null ) {
            trafficNewsFragment.updateTrafficList(getData().mTrafficNewsList);
        }
    }


    /**
     * This replays every order in mAllOrderList every 90,000 ms (90 s), starting immediately. The
     * timer thread only posts work, and all reads of data and voice state happen on the UI thread.
     */
    private void startTTSReplayTimer() {
        // Cancelling first means repeated calls never leave two timers replaying the same orders.
        stopTTSReplayTimer();

        timerTTSReplay = new Timer();
        timerTTSReplay.schedule(new TimerTask(){
            @Override
            public void run() {
                pngRunOnUiThread(new Runnable(){
                    @Override
                    public void run() {
                        if ( getData() != null && getData().me != null ) {
                            // The whole list is skipped while a voice clip is playing, so replays
                            // do not interrupt or queue behind current speech. It also runs only
                            // when me.status is 1.
                            if ( VoiceManager.getInstance().isFree() ) {
                                if (getData().me.status == 1) {
                                    List<Trip> orderList = getData().mAllOrderList;

                                    for ( int i = 0; i < orderList.size(); i++) {
                                        Trip trip = orderList.get(i);

                                        if ( MainActivity.this.isNewOrderTTS() ) {
                                            // Operator call orders replay the recorded voice file.
                                            // Other orders are spoken through TTS.
                                            if ( trip.isOperatorCallOrder ) {
                                                playOperatorOrder(trip.voicePath);
                                            } else {
                                                ttsTrip(trip);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                });

            }
        }, 0l, 90000l);
    }

    /**
     * This is safe to call when no timer exists. The field is nulled so a later start creates a
     * fresh Timer, because a cancelled Timer cannot be rescheduled.
     */
    private void stopTTSReplayTimer() {
        if ( timerTTSReplay != null ) {
            timerTTSReplay.cancel();
        }
        timerTTSReplay = null;
    }

    private void ttsTrip(Trip t) {
        VoiceManager.getInstance().playTTSTrip(t);
    }

    public void ttsTrip(String text) {
        VoiceManager.getInstance().playTTSTrip(text);
    }

    public void ttsTraffic(String text) { VoiceManager.getInstance().playTTSTraffic(text); }

    public interface DownloadOrderCallBack {
        void downloadOrderCallBack(final String voicePath);
    }

    /**
     * A null path is ignored. The clip plays only if the download callback returns a non-empty
     * local path.
     */
    public void playOperatorOrder(String voicePath) {
        if ( voicePath == null ) return;

        downloadOrderTask(voicePath, new DownloadOrderCallBack() {
            @Override
            public void downloadOrderCallBack(final String voicePath) {
                if ( voicePath != null && voicePath.length() > 0 ) {
                    VoiceManager.getInstance().playOperatorOrder(voicePath);
                }
            }
        });
    }

    public boolean isBigOrderTextSize() {
        return getSharedPreferences("preference", Context.MODE_PRIVATE)
                .getBoolean("big_order_text_size", false);
    }

    /**
     * This picks the TTS language. A saved Cantonese or Mandarin choice is honoured only if that
     * locale is available (checkLanguage == 1). Otherwise it falls back to Cantonese, then
     * Mandarin, and saves the fallback as the new preference. If neither is available, the
     * language and the preference are left unchanged.
     */
    private void initLanguage() {
        boolean done = false;
        SharedPreferences preference = getSharedPreferences("preference", Context.MODE_PRIVATE);

        // The default is not among the two names checked below, so a first run goes straight to
        // the fallback branches.
        String languageName = preference.getString("language", "沒有支援的語言");

        // This may show the install prompt when no TTS engine is found. The language checks still
        // run afterwards.
        checkTTSEngine();

        int LOCALE_CANTONESE = Text2SpeechHelper.getInstance().checkLanguage(Text2SpeechHelper.LOCALE_CANTONESE);
        int LOCALE_MANDARIN = Text2SpeechHelper.getInstance().checkLanguage(Text2SpeechHelper.LOCALE_MANDARIN);

        if ( !done ) {
            if ( languageName.equals(Constant.LANGUAGE_NAME[1]) && LOCALE_CANTONESE == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_CANTONESE);
                done = true;
            }
        }

        if ( !done ) {
            if ( languageName.equals(Constant.LANGUAGE_NAME[2]) && LOCALE_MANDARIN == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_MANDARIN);
                done = true;
            }
        }

        if ( !done ) {
            if ( LOCALE_CANTONESE == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_CANTONESE);
                preference.edit().putString("language", Constant.LANGUAGE_NAME[1]).commit();
                done = true;
            }
        }

        if ( !done ) {
            if ( LOCALE_MANDARIN == 1 ) {
                Text2SpeechHelper.getInstance().setLanguage(Text2SpeechHelper.LOCALE_MANDARIN);
                preference.edit().putString("language", Constant.LANGUAGE_NAME[2]).commit();
                done = true;
            }
        }
    }

    public void checkTTSEngine() {
        final SharedPreferences preferences = getSharedPreferences("preference", Context.MODE_PRIVATE);
        if ( Text2SpeechHelper.getInstance().checkTTSEngines() == 0 ) {
            // "no" is stored only by the neutral button. After that, this prompt never shows
            // again. The negative button leaves the preference at "yes", so the prompt reappears
            // next time.
            if ( preferences.getString("prompt_install_google_tts", "yes").equals("yes") ) {
                new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                        .setMessage("請安裝 Google 文字轉語音 以提供粵語新單和交通資訊")
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton("前往安裝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppHelper.openAppInMarket(MainActivity.this, "com.google.android.tts");
                            }
                        })
                        .setNegativeButton("稍後安裝", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setNeutralButton("以後不再提示", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                preferences.edit().putString("prompt_install_google_tts", "no").commit();
                            }
                        })
                        .show();
            }
        }
    }


    /**
     * The status bar is drawn transparent over the window background. setStatusBarDrawable then
     * supplies what shows behind it.
     */
    private void initStatusBar() {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    public void setStatusBarDrawable(Drawable drawable) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            Window window = getWindow();
            window.setBackgroundDrawable(drawable);
        }
    }

    /**
     * On versions below Lollipop this does nothing, so the resource is never loaded there.
     */
    public void setStatusBarDrawable(int drawableId) {
        if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            setStatusBarDrawable(getResources().getDrawable(drawableId));
        }
    }

    /**
     * The hardware volume keys adjust the music stream while this activity is in front, so they
     * control the voice playback.
     */
    private void initVolume() {
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    private RetainFragment mDataFragment;

    public void clearFragmentBackStack() {
        // popBackStack() is asynchronous, so getBackStackEntryCount() may not drop until the
        // queued pops run. This loop relies on that count falling.
        while ( mFragmentManager.getBackStackEntryCount() > 0 ) {
            mFragmentManager.popBackStack();
        }
    }

    private void printBackStack() {
        Log.d(TAG, "-- start --");

        int backStackCount = mFragmentManager.getBackStackEntryCount();
        for ( int i = 0; i < backStackCount; i++ ) {
            Log.d(TAG, mFragmentManager.getBackStackEntryAt(i).getName());
        }
        Log.d(TAG, "-- end --");
    }

    public void addContainerFragment(BaseFragment f) {
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        transaction.add(R.id.fragment_container, f).commit();
    }

    /**
     * Reconciles the back stack with f's tag, which must be of the form "<group>_<slot>" with at
     * least one underscore, or tagAdds[1] throws. Walking from the oldest entry, the first entry
     * whose slot (second part) matches is popped, unless isKeepSameGroup is set and its group
     * (first part) also matches, in which case it is kept and f is not added. Every entry after
     * that first match is popped.
     */
    public void replaceContainerFragmentFromBottom(BaseFragment f, boolean isKeepSameGroup) {
        if ( f == null ) return;

        String tagAdd = f.getBackStackTag();
        String[] tagAdds = tagAdd.split("_");

        boolean isBackStacked = false;
        boolean isReplaced = false;

        int backStackCount = mFragmentManager.getBackStackEntryCount();
        // backStackCount is read once before any popBackStack call. popBackStack is asynchronous,
        // so getBackStackEntryAt(i) still sees the original entries during this loop.
        for ( int i = 0; i < backStackCount; i++ ) {
            String tagExist = mFragmentManager.getBackStackEntryAt(i).getName();
            String[] tagExists = mFragmentManager.getBackStackEntryAt(i).getName().split("_");

            if ( !isReplaced ) {
                if ( tagAdds[1].equals(tagExists[1]) ) {
                    if ( !isKeepSameGroup || !tagAdds[0].equals(tagExists[0]) ) {
                        Log.d(TAG, String.format("back stack replace: %s -> %s", tagExist, tagAdd));
                        // Each popBackStack() queues a pop of the top entry, not of entry i, so n
                        // queued pops remove the n newest entries. For example, with entries A_x,
                        // B_y, C_z and f tagged D_y, B_y matches and queues one pop, then C_z
                        // queues another. Both B_y and C_z go, leaving A_x.
                        mFragmentManager.popBackStack();
                    } else {
                        Log.d(TAG, String.format("back stack keep: %s", tagExist));
                        isBackStacked = true;
                    }
                    isReplaced = true;
                }
            } else {
                Log.d(TAG, String.format("back stack remove: %s ", tagExist));
                mFragmentManager.popBackStack();
            }
        }

        if (!isReplaced && !isBackStacked) {
            Log.d(TAG, String.format("back stack add: %s", tagAdd));
        }

        // The fragment is registered under its group name only (tagAdds[0]), while the back stack
        // entry gets the full tag. findFragmentByTag callers must therefore use the group part.
        if ( !isBackStacked ) {
            mFragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, f, tagAdds[0])
                    .addToBackStack(tagAdd)
                    .commit();
        }
    }

    public void replaceContainerFragmentFromBottom(BaseFragment f) {
        replaceContainerFragmentFromBottom(f, false);
    }


    public void replaceContainerFragment(BaseFragment f, boolean isKeepSameGroup) {
        replaceContainerFragmentFromBottom(f, isKeepSameGroup);
    }

    public void replaceContainerFragment(BaseFragment f) {
        replaceContainerFragment(f, false);
    }

    /**
     * amt is appended with Double's toString, so 12.5 goes out as "amt=12.5" and 10 as "amt=10.0".
     * mertref is concatenated without URL encoding.
     */
    private void startOctopus(double amt) {
        String mertref ="e的士司機版";
        Uri uri = Uri.parse("https://bizapp.octopus.com.hk/startpayment?amt="+ amt + "&mertref=" + mertref);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
    }



    public void phoneCall(final String phone) {
        if ( phone == null || phone.length() == 0 ) return;

        // This is a local number and is dialled without asking if it has no '+' and exactly 8
        // characters, or starts with "+852". Otherwise the driver confirms first. For example,
        // "91234567" and "+85291234567" go straight through, while "+8613800000000" or "1234567"
        // show the dialog.
        if ( !(phone.indexOf('+') == 0 && phone.indexOf("+852") != 0
                || phone.indexOf('+') == -1 && phone.length() != 8) ) {
            phoneCallDirect(phone);
        } else {
            new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                    .setMessage(String.format("乘客電話不是本地電話號碼(%s)，是否確定致電乘客?", phone))
                    .setPositiveButton("確認", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            phoneCallDirect(phone);
                        }
                    })
                    .setNegativeButton("取消", null)
                    .show();
        }
    }

    private void phoneCallDirect( final String phone ) {
        // The request code 3 is matched again in onReply. Both must stay the same value.
        PermissionHelper.requestPermission(this, 3, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int permission, boolean hasPermission) {
                if (permission == 3) {
                    if (hasPermission) {
                        AlertDialog.Builder builder = new MaterialAlertDialogBuilder(MainActivity.this, R.style.AlertDialogTheme)
                                .setTitle("致電")
                                .setPositiveButton("電話", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone.trim()));
                                        startActivity(callIntent);
                                    }
                                });

                            builder.setNegativeButton("WhatsApp", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if(isWhatsAppInstalled()){
                                        String url = "https://api.whatsapp.com/send?phone="+phone.trim();
                                        Intent i = new Intent(Intent.ACTION_VIEW);
                                        i.setData(Uri.parse(url));
                                        startActivity(i);
                                    }
                                    else{
                                        showToast(getString(R.string.please_install_whatsapp_before_proceeding), Toast.LENGTH_SHORT);
                                    }
                                }
                            });

                            builder.show();
                    }
                    else {
                        showToast("請設置允許權限", Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * Any failure looking up the package, usually NameNotFoundException, is treated as not
     * installed.
     */
    private boolean isWhatsAppInstalled() {
        try {
            getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }


    /**
     * This runs on the background handler (what = 35000, posted by invitedTask) and makes a
     * blocking HTTP call. It must not be called on the UI thread. message.obj is the invite code
     * string.
     */
    private void invitedWorker(Message message) {
        try {
            JSONObject json = new JSONObject();
            json.put("access_token", mDataFragment.getData().accessToken);
            json.put("code", message.obj);

            RequestBody body = RequestBody.create(MediaType.parse( "application/json; charset=utf-8"), json.toString());

            Request request = new Request.Builder()
                    .url("https://driver-backend.example/drivers/input_invite_code")
                    .post(body)
                    .build();

            // execute() blocks until the server replies. Any network or parse failure is only
            // printed by the catch below.
            Response response = httpClient.newCall(request).execute();
            String serverMessage = response.body().string();

            ServerResponse res = gson.fromJson(serverMessage, ServerResponse.class);
            if (res.noError(cbServerError)) {
                Toast.makeText(this, getResources().getString(R.string.input_code_successfully), Toast.LENGTH_SHORT).show();

                pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // This looks up the fragment by the group part of its tag, matching how
                        // replaceContainerFragmentFromBottom registers fragments.
                        InvitedFragment invitedFragment = (InvitedFragment) mFragmentManager.findFragmentByTag("InvitedFragment");
                        if (invitedFragment != null) {
                            invitedFragment.invited();
                        }
                    }
                });
            } else {
                Toast.makeText(this, res.error, Toast.LENGTH_SHORT).show();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }


    public void invitedTask(String code) {
        Log.d("DEBUG 1", "invitedTask: ");
        Message m = Message.obtain();
        m.what = 35000;
        m.obj = code;
        backgroundHandler.sendMessage(m);
    }


    private Timer timerRtcCall;


    public interface StopRtcCallCallBack {
        void callback(boolean isSuccessFul);
    }

    public interface StartRtcCallCallBack {
        void callback(RtcCall call);
    }

    public interface GetRtcCallCallBack {
        void callback(RtcCall[] calls);
    }


    public void startRTCActivity(RtcCall call) {
        Intent intent = new android.content.Intent(this, com.tencent.rtc.RTCActivity.class);
        intent.putExtra("room_id", String.valueOf(call.roomId));
        // The '+' is replaced with a space, not removed, so "+85291234567" becomes " 85291234567".
        intent.putExtra("user_id", String.valueOf(getData().me.phone.replace('+', ' ')));
        startActivity(intent);
    }



    /**
     * A room id left in preferences is ended on the server before polling resumes. It is cleared
     * first so it is handled only once. The stored value must parse as an int, or parseInt throws.
     */
    public void checkRtcCallStatus() {
        SharedPreferences prefs = getSharedPreferences("preference", Context.MODE_PRIVATE);

        String exitRTCCall = prefs.getString("exit_rtc_call_roomId", "");
        if ( exitRTCCall.length() > 0 ) {
            final int roomId = Integer.parseInt(exitRTCCall);
            prefs.edit().putString("exit_rtc_call_roomId", "").commit();
            stopRtcCall(roomId, new StopRtcCallCallBack(){
                @Override
                public void callback(boolean isSuccessFul) {
                    startGetRtcCallTimer();
                }
            }, 0);
        } else {
            startGetRtcCallTimer();
        }
    }

    /**
     * This polls for incoming calls every 10,000 ms (10 s), starting immediately. Polling stops
     * when calls arrive, so the dialog is not shown repeatedly. Declining ends the room and
     * restarts polling. Accepting starts the call screen without restarting polling here.
     */
    private void startGetRtcCallTimer() {
        stopGetRtcCallTimer();

        timerRtcCall = new Timer();
        timerRtcCall.schedule(new TimerTask() {
            @Override
            public void run() {

                getRtcCall(new GetRtcCallCallBack(){

                    @Override
                    public void callback(final RtcCall[] calls) {
                        // An empty result keeps the timer running for the next poll.
                        if ( calls.length == 0 ) return;

                        stopGetRtcCallTimer();

                        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this)
                                .setMessage("語音通話來電")
                                .setNegativeButton(getResources().getString(android.R.string.no), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        stopRtcCall(calls[0].roomId, new StopRtcCallCallBack(){

                                            @Override
                                            public void callback(boolean isSuccessFul) {
                                                startGetRtcCallTimer();
                                            }
                                        }, 0);
                                    }
                                })
                                .setPositiveButton(getResources().getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                                    @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                        startRTCActivity(calls[0]);
                                    }
                                });

                        builder.show();
                    }

                });
            }
        }, 0l, 10000L);
    }

    private void stopGetRtcCallTimer() {
        if ( timerRtcCall != null ) {
            timerRtcCall.cancel();
        }
        timerRtcCall = null;
    }




    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                  GET BALANCE
    /////////////////////////////////////////////////////////////////////////////////////////////////
    interface getIncomeBalanceCallBack {
        void getIncomeBalanceCallBack(double incomeBalance, double cashBalance);
    }

    interface getPocketBalanceCallBack {
        void getPocketBalanceCallBack(int pocketBalance, boolean usingPocket);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                   CLAIM DAILY OBJECTIVE BONUS
    /////////////////////////////////////////////////////////////////////////////////////////////////
    public interface claimDailyObjectiveTaskCallback {
        void onSuccess(int bonus);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                   CHANGE TO CASH
    /////////////////////////////////////////////////////////////////////////////////////////////////
    interface ChangeToCashTaskCallBack {
        void callback(Boolean valid);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////
    //                   TNG
    /////////////////////////////////////////////////////////////////////////////////////////////////


    interface CheckAllPhotosCallBack {
        void callback(DriverPhotoCheckResult checkResult);
    }
    interface CheckPhotoCallBack {
        void callback(Boolean bool);

    }
    interface GetPhotoCallBack {
        void callback(String photoUrl);
    }
    interface GetBankCodeListCallBack {

        void callback(BankCode[] bankCodes);

    }
    interface GetTNGAccountTypeListCallBack {

        void callback(TNGAccountType[] tngAccountTypes);

    }
    interface GetTNGAccountCallBack {
        void callback(TNGAccount tngAccount);
    }
    interface SetTNGAccountCallBack {
        void callback();
    }
    interface SetTNGAccountDefaultCallBack {
        void callback();
    }


    public void onTripCompleted(final Trip trip) {


    }



    public void getTripCompletedWorker(final Trip trip) {

    }

    private void getWalletWorker(Message message) {

    }
    private void requestCashOutWorker(Message message) {

    }


    private void getCashOutPeriodWorker(Message message) {

    }

    interface getUserNotificationCallBack {
        void getUserNotificationCallBack(int status, PNGNotification[] PNGNotificationBack);
    }

    public interface getNoOfUnseenMsgCallback {
        void getNoOfUnseenMsgCallBack(int total);
    }

    public interface PaymentReminderCallback {
        void onSuccess();
    }

    interface OnDriverSignatureUploaded {
        void onUploadSuccessful();
    }

    public interface OnRegisterCarInfoTask {
        void onSuccess(String newPlateId);
        void onFailed();
    }


    interface GetVehiclesCallBack {
        boolean getVehiclesCallBack(Vehicle[] vehicleList);
    }


    public void handleIntent() { }

}
