/*
 * Keeps one process-wide player for spoken announcements. Trip and traffic texts are queued to the
 * text-to-speech helper at two levels. Recorded operator orders (file paths) are queued in a deque
 * and played one at a time through one MediaPlayer, taking precedence over speech. Adding an order
 * pauses speech that is in progress. Each finished or failed recording drops the queue head and
 * starts the next, and speech resumes when the queue empties. init must run before getInstance
 * returns anything other than null.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Log;

import hk.syratro.hktaxidriver.model.Trip;
import hk.syratro.hktaxidriver.util.Text2SpeechHelper;

import java.io.IOException;
import java.util.ArrayDeque;

public class VoiceManager {

    private static final String TAG = VoiceManager.class.getSimpleName();
    /**
     * Level values passed to speakAddLast so the helper can tell trip announcements from traffic
     * news.
     */
    private static final int LEVEL_TRIP = 0;
    private static final int LEVEL_TRAFFIC_NEWS = 1;

    private static VoiceManager mManager = null;

    private VoiceManager() {
    }

    public static void init(Context context) {
        // Only the first call creates the instance and registers the listener; later calls ignore
        // their context.
        if (mManager == null) {
            mManager = new VoiceManager();

            Text2SpeechHelper.init(context);
            // mListener is an instance field initialised during construction, so it is already set
            // when registered here.
            Text2SpeechHelper.getInstance().setTTSProgressListener(mManager.mListener);
        }
    }

    public static VoiceManager getInstance() {
        return mManager;
    }

    /*
     * Text To Speech
     */
    public void playTTSTrip(Trip trip) {
        // If any of the four Chinese region or POI names is missing, nothing is spoken.
        if (trip.pickUpRegionZh == null || trip.pickUpPoiZh == null || trip.dropOffRegionZh == null || trip.dropOffPoiZh == null)
            return;

        // Example: a booking paid by Octopus from region A, POI B to region C, POI D gives "預約單，
        // 八達通， A B 去 C D". When neither payment flag is set, the second slot is empty.
        String text = String.format("%s， %s， %s %s 去 %s %s",
                voiceForTripType(trip), (trip.payByOctopus || trip.payByOePay) ? "八達通" : "", trip.pickUpRegionZh, trip.pickUpPoiZh, trip.dropOffRegionZh, trip.dropOffPoiZh);
        playTTSTrip(text);
    }

    public void playTTSTrip(String text) {
        Text2SpeechHelper.getInstance().speakAddLast(text, LEVEL_TRIP);
    }

    public void playTTSTraffic(String text) {
        Text2SpeechHelper.getInstance().speakAddLast(text, LEVEL_TRAFFIC_NEWS);
    }

    /**
     * Later checks override earlier ones: the COVID-19 flag beats appId > 0, which beats
     * booking/new. For example, a booking with appId 3 yields 旅客單.
     */
    private String voiceForTripType(Trip trip) {
        String voice = trip.isBooking ? "預約單" : "新單";
        if (trip.appId > 0)
            voice = "旅客單";
        if (trip.temporaryTripType != null && trip.temporaryTripType.isCovid19)
            voice = "抗疫單";
        return voice;
    }

    Text2SpeechHelper.TTSProgressListener mListener = new Text2SpeechHelper.TTSProgressListener() {

        @Override
        public boolean toNext() {
            // When recordings are queued, this starts the head one and returns false; it returns
            // true only when the queue is empty.
            if (mOperatorOrderList.size() > 0) {
                playNextVoiceRecord();
                return false;
            }

            return true;
        }
    };

    public void playOperatorOrder(String filePath) {
        if (filePath == null) {
            return;
        }

        // The path is enqueued before the size check. A size of 1 means the queue was empty and
        // nothing is playing, so playback starts now; otherwise the completion chain reaches it
        // later.
        mOperatorOrderList.add(filePath);
        if (Text2SpeechHelper.getInstance().isSpeaking()) {
            Text2SpeechHelper.getInstance().pause(true);
        }
        if (mOperatorOrderList.size() == 1) {
            playNextVoiceRecord();
        }
    }

    public void stopAll(){
        Text2SpeechHelper.getInstance().stop();
        mOperatorOrderList.clear();
        mPlayer.stop();
    }


    public boolean isFree(){
     return Text2SpeechHelper.getInstance().isFree() && mOperatorOrderList.size() == 0;
    }


    /*
     * Operator Voice Order Player
     */
    ArrayDeque<String> mOperatorOrderList = new ArrayDeque<>();
    /**
     * One player is reused for every recording and reset before each new source.
     */
    MediaPlayer mPlayer = new MediaPlayer();


    private void playNextVoiceRecord() {
        // The head is only peeked. It stays in the queue as the in-progress item until checkNext
        // removes it, which keeps playOperatorOrder from starting a second playback.
        String filePath = mOperatorOrderList.peekFirst();
        if (filePath == null) {
            return;
        }
        Log.d(TAG, String.format("playNextVoiceRecord() - %s", filePath));
        try {
            Text2SpeechHelper.getInstance().pause(false);
            // reset returns the player to the idle state, which setDataSource requires after a
            // previous playback.
            mPlayer.reset();
            mPlayer.setDataSource(mOperatorOrderList.peekFirst());
            mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                @Override
                public void onCompletion(MediaPlayer mp) {
                    checkNext();
                }
            });
            // prepare is synchronous. An IOException skips to the next recording, so one
            // unreadable file does not stall the queue.
            mPlayer.prepare();
            mPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "playNextVoiceRecord() - prepare failed");
            checkNext();
        }
    }

    private void checkNext() {
        // Removes the recording that just finished or failed.
        mOperatorOrderList.pollFirst();
        if (mOperatorOrderList.size() == 0) {
            // resume TTS playback
            Text2SpeechHelper.getInstance().resume();
        } else {

            playNextVoiceRecord();
        }
    }


}
