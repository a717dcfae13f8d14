package hk.syratro.hktaxidriver;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.model.TripConversation;

/**
 * The web conversation with the passenger of a trip: its conversation page in a WebView. While
 * this screen is shown MainActivity.handleTrip leaves the trip screens alone, and a cancelled trip
 * gets its dialog here. A photo the page asks for is picked from the gallery under request code 2;
 * MainActivity.onActivityResult hands it to uploadPhoto, which gives it to the page's file field
 * for the page to upload. Each time the screen comes back to the front, the latest message of the
 * conversation is fetched with getLatestConversationMessageTask, with the trip's driver token.
 */
public class WebConversationMessageFragment extends BaseFragment {

    /**
     * Set by the one-argument constructor; after recreation only the empty constructor has run, so
     * it comes back from the JSON saved under "savedData".
     */
    private TripConversation tripConversation;
    private Gson gson = new Gson();

    private WebView mWebView;

    // The page's file field waiting for a photo; answered by uploadPhoto
    private ValueCallback<Uri[]> mFilePathCallback;

    public WebConversationMessageFragment() {
        // Required empty public constructor
    }

    public WebConversationMessageFragment(TripConversation tripConversation) {
        this.tripConversation = tripConversation;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores only when no trip conversation was passed in, so a constructor value is kept.
        if (savedInstanceState != null && tripConversation == null) {
            tripConversation = gson.fromJson(savedInstanceState.getString("savedData"), TripConversation.class);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_conversation_message, container, false);

        gson = new Gson();
        // Reads the same saved JSON again. From here on tripConversation must not be null, since
        // loadUrl and onResume read it without a check.
        if (savedInstanceState != null) {
            String savedData = savedInstanceState.getString("savedData");
            tripConversation = gson.fromJson(savedData, new TypeToken<TripConversation>() {
            }.getType());
        }

        mWebView = (WebView) view.findViewById(R.id.webview_fragment_web_conversation_message);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // False lets the WebView load every link itself, so the conversation never leaves
                // this screen.
                return false;
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // A field still waiting (the gallery was left without a pick) is answered empty
                // first, or the page would not ask again.
                if (mFilePathCallback != null) {
                    mFilePathCallback.onReceiveValue(null);
                }
                mFilePathCallback = filePathCallback;

                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // The result arrives in the activity under request code 2.
                mContext.startActivityForResult(intent, Constant.REQUEST_GET_FROM_GALLEY_WCM);
                // True tells the WebView the app will answer filePathCallback itself: uploadPhoto
                // on a pick, or the next chooser with null.
                return true;
            }
        });
        mWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back walks the page history first; false lets the key reach the activity once
                // there is none.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
                    WebView webView = (WebView) v;
                    if (webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    }
                }
                return false;
            }
        });

        mWebView.loadUrl(tripConversation.conversationUrl);

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_CONVERSATION);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so tripConversation is set by now; its trip must be non-null
        // too.
        mContext.getLatestConversationMessageTask(tripConversation.trip.driverToken);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as JSON under "savedData", the key both onCreate and onCreateView read back.
        outState.putString("savedData", gson.toJson(tripConversation));
    }

    /**
     * The photo picked in the gallery (request code 2) goes to the page's waiting file field.
     */
    public void uploadPhoto(Uri uri) {
        if (mFilePathCallback != null) {
            mFilePathCallback.onReceiveValue(new Uri[]{uri});
            // Cleared because a callback may be answered only once; the next chooser then has
            // nothing stale to answer.
            mFilePathCallback = null;
        }
    }
}
