/*
 * Shows the server's usage and privacy page in a WebView with JavaScript and DOM storage turned
 * on. The accept button opens Login2Activity and finishes this activity, so going back does not
 * return to the terms.
 */
package hk.syratro.hktaxidriver;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class TermsActivity extends Activity {

    private WebView wv;
    private Button btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terms);

        wv = (WebView) findViewById(R.id.wv_activity_terms);
        wv.getSettings().setDomStorageEnabled(true);
        wv.getSettings().setJavaScriptEnabled(true);
        // The address is the Constant.SERVER base plus a fixed page path.
        wv.loadUrl(Constant.SERVER + "/usage_and_privacy.html");

        btn = (Button) findViewById(R.id.button_accept_activity_terms);
        btn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                Intent i = new Intent(TermsActivity.this, Login2Activity.class);
                startActivity(i);
                finish();
            }
        });
    }

}
