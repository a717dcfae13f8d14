/*
 * Keeps one lazily created player for spoken announcements. Trip and traffic texts are queued to
 * the text-to-speech helper at two levels. Recorded operator orders are queued by file path and
 * played one by one through one MediaPlayer, pausing speech while they play. Each finished or
 * failed recording drops the queue head and starts the next, and speech resumes once the queue is
 * empty. getInstance() returns null until getInstance(Context) has run.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;

import java.io.IOException;
import java.util.ArrayDeque;

public class VoiceManager2 {

    private static final String TAG = VoiceManager2.class.getSimpleName();
    /**
     * Level values handed to speakAddLast to separate trip announcements from traffic news.
     */
    private static final int LEVEL_TRIP = 0;
    private static final int LEVEL_TRAFFIC_NEWS = 1;

    private static VoiceManager2 mManager = null;
    private boolean playing = false;
    private Context mContext;

    /**
     * The field initialiser for mListener runs before this body, so the listener registered here
     * is non-null.
     */
    private VoiceManager2(Context context) {
        this.mContext = context;
        Text2SpeechHelper.init(context);
        Text2SpeechHelper.getInstance().setTTSProgressListener(mListener);
    }

    /**
     * Creates the singleton on the first call. The lock is on the class, so concurrent calls are
     * serialised.
     */
    public static VoiceManager2 getInstance(Context context) {
        synchronized (VoiceManager2.class) {
            if (mManager == null) {
                mManager = new VoiceManager2(context);
            }
            return mManager;
        }
    }

    public static VoiceManager2 getInstance() {
        return mManager;
    }

    /*
     * Text To Speech
     */
    public void playTTSTrip(Trip trip) {
        // If any of the four Chinese region or POI names is missing, nothing is spoken.
        if (trip.pickUpRegionZh == null || trip.pickUpPoiZh == null || trip.dropOffRegionZh == null || trip.dropOffPoiZh == null)
            return;

        // Example: a non-booking trip without Octopus payment from A, B to C, D gives "新單， ， A B 去
        // C D". The empty payment slot leaves two commas.
        String text = String.format("%s， %s， %s %s 去 %s %s",
                trip.isBooking ? "預約單" : "新單", (trip.payByOctopus || trip.payByOePay) ? "八達通" : "", trip.pickUpRegionZh, trip.pickUpPoiZh, trip.dropOffRegionZh, trip.dropOffPoiZh);
        playTTSTrip(text);
    }

    public void playTTSTrip(String text) {
        Text2SpeechHelper.getInstance().speakAddLast(text, LEVEL_TRIP);
    }

    public void playTTSTraffic(String text) {
        Text2SpeechHelper.getInstance().speakAddLast(text, LEVEL_TRAFFIC_NEWS);
    }

    Text2SpeechHelper.TTSProgressListener mListener = new Text2SpeechHelper.TTSProgressListener() {

        @Override
        public boolean toNext() {
            // When recordings are queued, this plays the head one and returns false; it returns
            // true when none are queued.
            if (mOperatorOrderList.size() > 0) {
                playNextVoiceRecord();
                return false;
            }

            return true;
        }
    };

    public void playOperatorOrder(String filePath) {
        // ArrayDeque rejects null, so a null path throws NullPointerException here. A size of 1
        // after adding means the queue was idle, so playback is started; otherwise the completion
        // chain reaches this entry.
        mOperatorOrderList.add(filePath);
        if (Text2SpeechHelper.getInstance().isSpeaking()) {
            Text2SpeechHelper.getInstance().pause(true);
        }
        if (mOperatorOrderList.size() == 1) {
            playNextVoiceRecord();
        }
    }

    public void stopAll() {
        Text2SpeechHelper.getInstance().stop();
        mOperatorOrderList.clear();
        mPlayer.stop();
    }


    public boolean isFree() {
        return Text2SpeechHelper.getInstance().isFree() && mOperatorOrderList.size() == 0;
    }


    /*
     * Operator Voice Order Player
     */
    ArrayDeque<String> mOperatorOrderList = new ArrayDeque<>();
    MediaPlayer mPlayer = new MediaPlayer();


    private void playNextVoiceRecord() {
        // The head is peeked, not removed, so it marks the recording in progress until checkNext
        // polls it.
        String filePath = mOperatorOrderList.peekFirst();
        if (filePath == null) {
            return;
        }
        Log.d(TAG, String.format("playNextVoiceRecord() - %s", filePath));
        try {
            Text2SpeechHelper.getInstance().pause(false);
            // Resets the reused player to idle so a new data source can be set.
            mPlayer.reset();
            mPlayer.setDataSource(mOperatorOrderList.peekFirst());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    checkNext();
                }
            });
            // prepare blocks until the file is ready. An IOException moves straight to the next
            // entry instead of stalling the queue.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "playNextVoiceRecord() - prepare failed");
            checkNext();
        }
    }

    private void checkNext() {
        // Drops the recording that just completed or failed, then either resumes speech or plays
        // the next one.
        mOperatorOrderList.pollFirst();
        if (mOperatorOrderList.size() == 0) {
            // resume TTS playback
            Text2SpeechHelper.getInstance().resume();
        } else {

            playNextVoiceRecord();
        }
    }


}
