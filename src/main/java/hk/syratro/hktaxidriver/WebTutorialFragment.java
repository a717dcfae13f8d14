package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows one tutorial page in a WebView. The title is the one the caller passes; PNGToolbar
 * (status 50) reads it through getTitle() and shows menu_webTutorials when it is null.
 */
public class WebTutorialFragment extends BaseFragment {

    /**
     * Set by the two-argument constructor or, after recreation, from the saved state.
     */
    private String url;
    private String title;

    public WebTutorialFragment() {
        // Required empty public constructor
    }

    public WebTutorialFragment(String url, String title) {
        this.url = url;
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_tutorial, container, false);

        // After recreation only the empty constructor has run, so the page and title come back
        // from the saved state.
        if (savedInstanceState != null) {
            url = savedInstanceState.getString("url");
            title = savedInstanceState.getString("title");
        }

        WebView wv = (WebView) view.findViewById(R.id.webview_fragment_web_tutorial);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // Links in a tutorial stay inside this WebView.
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
        // Back walks the page history first, then leaves the screen.
        wv.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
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
        wv.loadUrl(url);

        // Set after the title is restored, because PNGToolbar reads getTitle() for this status.
        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_WEB_TUTORIALS);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must stay "url" and "title", as onCreateView reads them.
        outState.putString("url", url);
        outState.putString("title", title);
    }
}
