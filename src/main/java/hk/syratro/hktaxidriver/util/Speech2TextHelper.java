/*
 * Starts the platform speech recognizer for a result and passes the top transcription to one
 * pending callback. Only one request can be pending: startSpeechRecognizer refuses while a
 * callback is held, and handle clears it once the result arrives. The activity that hosts the
 * recognizer must forward its onActivityResult arguments to handle. getDetails runs separately: it
 * asks the recognizer for language details through an ordered broadcast and logs them.
 */
package hk.syratro.hktaxidriver.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class Speech2TextHelper {

    private static final String TAG = "Speech2TextHelper";

    /**
     * The request code marks the recognizer's result; handle ignores every other code and keeps
     * the callback pending.
     */
    private final int REQUEST_SPEECH_RECOGNIZER = 3000;

    FragmentActivity activity;
    Speech2TextHelperCallBack cb;

    private Speech2TextHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    public static Speech2TextHelper init(FragmentActivity activity) {
        return new Speech2TextHelper(activity);
    }

    public void handle(int requestCode, int resultCode, Intent data) {
        // Without a pending callback, results are dropped.
        if (cb == null) return;

        if (requestCode == REQUEST_SPEECH_RECOGNIZER) {
            if (resultCode == Activity.RESULT_OK) {
                ArrayList<String> textMatchList = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
                // The first entry is the recognizer's best match; this code expects the list to be
                // non-empty when the result is OK.
                String result = textMatchList.get(0);
                cb.onReply(true, result);
            } else {
                // A cancelled or failed recognition reports false with empty text.
                cb.onReply(false, "");
            }
            // Clearing the callback lets the next startSpeechRecognizer call go ahead.
            cb = null;
        }
    }

    public boolean startSpeechRecognizer(String title, Speech2TextHelperCallBack cb) {
        // Returns false and starts nothing when there is no activity, a request is already
        // pending, or no callback is given.
        if (activity != null && this.cb == null && cb != null) {
            this.cb = cb;
            Intent recognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
            recognizerIntent.putExtra(RecognizerIntent.EXTRA_PROMPT, title);

            // The result is delivered to this activity, which has to pass it on to handle.
            activity.startActivityForResult(recognizerIntent, REQUEST_SPEECH_RECOGNIZER);
            return true;
        }
        return false;
    }

    public void getDetails() {
        Intent detailsIntent = new Intent(RecognizerIntent.ACTION_GET_LANGUAGE_DETAILS);
        // As the final receiver of the ordered broadcast, this receiver reads the result extras
        // that the recognizer service has filled in.
        activity.sendOrderedBroadcast(detailsIntent, null, new BroadcastReceiver() {

            String languagePreference;
            List<String> supportedLanguages;

            @Override
            public void onReceive(Context context, Intent intent) {
                // Passing true makes an empty Bundle if none was set, so the containsKey checks
                // never run on null.
                Bundle results = getResultExtras(true);
                if (results.containsKey(RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE)) {
                    languagePreference = results.getString(
                            RecognizerIntent.EXTRA_LANGUAGE_PREFERENCE);
                    Log.d(TAG, "language preference:" + languagePreference);
                }
                if (results.containsKey(RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES)) {
                    supportedLanguages = results.getStringArrayList(
                            RecognizerIntent.EXTRA_SUPPORTED_LANGUAGES);
                    String supportedLanguagesString = "supported language:";
                    // Joins the languages with ", " after the prefix, for example "supported
                    // language:en-US, zh-HK".
                    for (int i = 0; i < supportedLanguages.size(); i++){
                        if (i > 0){
                            supportedLanguagesString += ", ";
                        }
                        supportedLanguagesString += supportedLanguages.get(i);
                    }

                    Log.d(TAG, supportedLanguagesString);
                }
            }
        }, null, Activity.RESULT_OK, null, null);
    }

    /**
     * Receives ok = true and the best transcription on success, or false and an empty string
     * otherwise.
     */
    public interface Speech2TextHelperCallBack {
        void onReply(boolean ok, String text);
    }
}
