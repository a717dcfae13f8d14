/*
 * Shows the terms and conditions page in an in-app WebView and waits for the user's choice.
 * Accepting sets the activity's uploadFileType to 3 and starts loadUserInfoTask; declining only
 * shows a toast and stays on the page.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

public class TermsNConditionsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_terms_n_conditions, container, false);
		WebView wv = (WebView) view.findViewById(R.id.webview_tnc_fragment_terms_n_conditions);
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(Constant.URI_TERMS_AND_CONDITIONS);
		wv.setWebViewClient(
			new WebViewClient()
			{
				// Returning false lets the WebView load each clicked link itself, so navigation
				// stays inside this view.
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url)
			    {
			        return false;
			    }
			});
		wv.setOnKeyListener(new View.OnKeyListener(){

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Back steps through the page history first; when there is none, returning false
				// leaves the key to the normal back handling.
				if(event.getAction() == KeyEvent.ACTION_DOWN){
					WebView webView = (WebView)v;
					switch(keyCode){
						case KeyEvent.KEYCODE_BACK:
							if(webView.canGoBack()) {
								webView.goBack();
								return true;
							}
							break;
					}
				}
				return false;
			}});

		((Button)view.findViewById(R.id.button_accept)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				// uploadFileType is set before loadUserInfoTask starts.
				mContext.uploadFileType = 3;
				mContext.loadUserInfoTask();
			}
		});

		((Button)view.findViewById(R.id.button_decline)).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext, "您必須接受條款和條件才能繼續。", Toast.LENGTH_SHORT).show();
			}
		});

		mContext.updateToolbar(12);
		return view;
	}
}
