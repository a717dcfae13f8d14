/*
 * Wraps one Android TextToSpeech instance, created by init and fetched by getInstance, and keeps
 * two ArrayDeque queues indexed by level. A speak request goes straight to the engine when it is
 * idle and not paused; otherwise it is queued. When an utterance finishes, onDone speaks the head
 * of the lowest non-empty level unless a registered TTSProgressListener declines. pause and resume
 * gate this chain through the shared isPause flag. The queue and engine methods report not-ready
 * through getReady until the init callback has run, and again after shutdown.
 */
package hk.syratro.hktaxidriver.util;

import android.content.Context;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Queues utterances by level (lower index is spoken first) and speaks them
 * through the Google TTS engine.
 */
public class Text2SpeechHelper {
    private static final String TAG = Speech2TextHelper.class.getSimpleName();

    public static final Locale LOCALE_CANTONESE = new Locale("yue", "HK");
    public static final Locale LOCALE_MANDARIN = Locale.CHINA;

    //Google TTS name
    public static final String GOOGLE_TTS = "com.google.android.tts";

    /**
     * Singleton slot that stays set after shutdown, so init never builds a second engine.
     */
    private static Text2SpeechHelper helper = null;

    /**
     * isReady turns true in the init callback only after mEngineList is assigned; isShutdown stays
     * set once shutdown sets it.
     */
    boolean isReady;
    boolean isShutdown;
    boolean isPause;

    Context context;
    TextToSpeech objTTS;
    List<TextToSpeech.EngineInfo> mEngineList;

    /**
     * Number of level queues; a level outside 0..1 throws IndexOutOfBoundsException when the
     * request has to be queued.
     */
    int mLevel;
    List<ArrayDeque<String>> dataList;
    /**
     * Level last handed to the engine, -1 when none is active.
     */
    int mSpeakingLevel;

    TTSProgressListener mListener;

    private Text2SpeechHelper(Context context) {
        this.context = context;

        isReady = false;
        isShutdown = false;
        isPause = false;

        mLevel = 2;
        dataList = new ArrayList<>();
        for (int i = 0; i < mLevel; i++) {
            dataList.add(new ArrayDeque<String>());
        }

        mSpeakingLevel = -1;

        // The engine binds asynchronously with the Google engine requested by package name; until
        // onInit runs, speak requests are dropped, not queued.
        objTTS = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                objTTS.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                    @Override
                    public void onStart(String utteranceId) {

                    }

                    @Override
                    public void onDone(String utteranceId) {
                        mSpeakingLevel = -1;

                        if(!isPause) {
                            String utterance = "";
                            boolean haveUtterance = false;
                            int level = -1;
                            // Scans from level 0 upward, so queued level 0 items go before level
                            // 1; the head is only peeked, so it stays queued if the listener
                            // vetoes.
                            for (int i = 0; i < mLevel; i++) {
                                if(dataList.get(i).size() > 0) {
                                    utterance = dataList.get(i).peekFirst();
                                    level = i;
                                    if(utterance != null) {
                                        haveUtterance = true;
                                        break;
                                    }
                                }
                            }

                            if(haveUtterance) {
                                // A listener returning false pauses without stopping the engine,
                                // and the peeked utterance stays at its queue head for resume to
                                // pick up.
                                if(mListener != null && !mListener.toNext()) {
                                    pause(false);
                                } else {
                                    dataList.get(level).pollFirst();
                                    speak(utterance, level);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String utteranceId) {

                    }
                });

                // Cached once; checkTTSEngines reads only this list.
                mEngineList = objTTS.getEngines();

                isReady = true;
            }
        }, GOOGLE_TTS);
    }

    /**
     * Only the first call builds the helper; later calls ignore their Context.
     */
    public static void init(Context context) {
        if(helper == null) {
            helper = new Text2SpeechHelper(context);
        }
    }

    public static Text2SpeechHelper getInstance() {
        return helper;
    }

    public boolean getReady() {
        return (!isShutdown && isReady);
    }

    public TextToSpeech tts() {
        if(getReady()) {
            return objTTS;
        } else {
            return null;
        }
    }

    /**
     * When the engine is idle and not paused, the utterance is spoken at once even if queues hold
     * items; otherwise it goes before others of its level.
     */
    public void speakAddFirst(String utterance, int level) {
        if(!getReady()) {
            return;
        }

        if(!objTTS.isSpeaking() && !isPause) {
            speak(utterance, level);
        } else {
            dataList.get(level).addFirst(utterance);
        }
    }

    public void speakAddLast(String utterance, int level) {
        if(!getReady()) {
            return;
        }

        if(!objTTS.isSpeaking() && !isPause) {
            speak(utterance, level);
        } else {
            dataList.get(level).addLast(utterance);
        }
    }

    /**
     * Queues are cleared before the engine stops, so onDone finds nothing to advance to; isPause
     * is left as it was.
     */
    public void stop() {
        if(!getReady()) {
            return;
        }

        for (int i = 0; i < mLevel; i++) {
            dataList.get(i).clear();
        }

        mSpeakingLevel = -1;

        objTTS.stop();
    }

    /**
     * With immediately false, the current utterance finishes and onDone then holds the queue; with
     * true, the engine also stops, but the helper's queues are kept.
     */
    public void pause(boolean immediately) {
        if(!getReady()) {
            return;
        }

        if(isPause) {
            return;
        }

        isPause = true;

        if(immediately) {
            objTTS.stop();
        }
    }

    /**
     * Removes and speaks the head of the lowest non-empty level; with nothing queued, only the
     * flag is cleared.
     */
    public void resume() {
        if(!getReady()) {
            return;
        }

        if(!isPause) {
            return;
        }

        isPause = false;

        String utterance = "";
        boolean haveUtterance = false;
        int level = -1;
        for (int i = 0; i < mLevel; i++) {
            if(dataList.get(i).size() > 0) {
                utterance = dataList.get(i).pollFirst();
                level = i;
                if(utterance != null) {
                    haveUtterance = true;
                    break;
                }
            }
        }

        if(haveUtterance) {
            speak(utterance, level);
        }
    }

    public boolean isSpeaking() {
        if(!getReady()) {
            return false;
        }

        return objTTS.isSpeaking();
    }

    public void setTTSProgressListener(TTSProgressListener listener) {
        mListener = listener;
    }

    /**
     * After this, getReady stays false, so the gated methods return early or report not-ready, and
     * init will not recreate the helper.
     */
    public void shutdown()
    {
        isShutdown = true;
        objTTS.shutdown();
    }

    public boolean isFree() {
        if(!getReady() || isSpeaking()) {
            return false;
        }

        for (int i = 0; i < mLevel; i++) {
            if(dataList.get(i).size() > 0) {
                return false;
            }
        }

        return true;
    }

    //check for locale status
    //return -1: not ready; return 0: not support; return 1: supported
    public int checkLanguage(Locale lang)
    {
        if(!getReady()) {
            return -1;
        }

        // When AppHelper reports an API level below KITKAT and Cantonese is asked for, the
        // engine's current locale decides, matched by three-letter codes; a null locale falls
        // through to isLanguageAvailable.
        if(!AppHelper.apiLevelHigherEqualThan(Build.VERSION_CODES.KITKAT) && lang.equals(LOCALE_CANTONESE)) {
            Locale locale = objTTS.getLanguage();
            if(locale != null) {
                String language = locale.getLanguage().toLowerCase();
                String country = locale.getCountry().toLowerCase();

                // Below API 19, compare against the engine's current language instead
                if((language.equals("yue") && country.equals("hkg"))
                        || (language.equals("zho") && country.equals("chn"))) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }

        // Only country-level matches count: LANG_AVAILABLE, where only the language is supported,
        // gives 0.
        int x = objTTS.isLanguageAvailable(lang);
        if(x == TextToSpeech.LANG_COUNTRY_AVAILABLE || x == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE) {
            return 1;
        } else {
            return 0;
        }
    }

    //set locale
    // return false if the tts is not ready or language not supported
    // else return true
    public boolean setLanguage(Locale lang)
    {
        if(!getReady()) {
            return false;
        }

        // Same pre-KITKAT Cantonese rule as checkLanguage; on that path the engine's language is
        // compared, not set.
        if(!AppHelper.apiLevelHigherEqualThan(Build.VERSION_CODES.KITKAT) && lang.equals(LOCALE_CANTONESE)) {
            Locale locale = objTTS.getLanguage();
            if(locale != null) {
                String language = locale.getLanguage().toLowerCase();
                String country = locale.getCountry().toLowerCase();

                // Below API 19, compare against the engine's current language instead
                return  (language.equals("yue") && country.equals("hkg"))
                        || (language.equals("zho") && country.equals("chn"));
            }
        }

        int status = objTTS.setLanguage(lang);
        return status == TextToSpeech.LANG_COUNTRY_AVAILABLE || status == TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE;
    }

    //check for Google TTS engine
    //return -1: not ready; return 0: Google TTS Engine not exists; return 1: Google TTS Engine exists
    public int checkTTSEngines()
    {
        if(!getReady()) {
            return -1;
        }

        // mEngineList is non-null here because isReady is set only after it is assigned.
        for (int i = 0; i < mEngineList.size(); i++) {
            if (GOOGLE_TTS.equals(mEngineList.get(i).name)) {
                return 1;
            }
        }

        return 0;
    }

    /**
     * Every utterance uses QUEUE_ADD and id "0" on both API branches; the id is what lets the
     * progress listener's onDone fire.
     */
    private void speak(String utterance, int level) {
        mSpeakingLevel = level;
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            objTTS.speak(utterance, TextToSpeech.QUEUE_ADD, null, "0");
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "0");
            objTTS.speak(utterance, TextToSpeech.QUEUE_ADD, params);
        }
    }

    /**
     * Asked in onDone before each queued utterance is spoken; returning false pauses the helper.
     */
    public interface TTSProgressListener{
        boolean toNext();
    }
}
