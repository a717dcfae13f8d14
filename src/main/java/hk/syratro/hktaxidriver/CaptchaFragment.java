/*
 * Registration step that loads a captcha page for the phone number into a WebView and collects a
 * five-character code. The code is typed into an EditText that always shows the entered characters
 * padded with '-'. The real input is kept in the code field, which the text listener rebuilds on
 * each edit and then uses to rewrite the field. When code reaches five characters, the verify text
 * becomes clickable and submits the code with a signature through the host activity. phoneNumber
 * comes from the constructor and is saved and restored under "phoneNumber".
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

public class CaptchaFragment extends BaseRegistrationFragment {
    private static final int MAX_LENGTH = 5;

    private TextView tvVerify;
    private EditText etCode;
    private WebView webView;
    private ImageView ivRefresh;
    private TextView tvBack;
    private String phoneNumber;

    /**
     * Characters entered so far, 0 to 5 long; the EditText contents are only a padded rendering of
     * this value.
     */
    private String code = "";

    public CaptchaFragment() {

    }

    public CaptchaFragment(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            phoneNumber = savedInstanceState.getString("phoneNumber");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("phoneNumber", phoneNumber);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_captcha, container, false);
        tvVerify = view.findViewById(R.id.tv_verify);
        webView = view.findViewById(R.id.web_view_captcha);
        etCode = view.findViewById(R.id.et_code);
        ivRefresh = view.findViewById(R.id.iv_refresh);
        // Focuses the code field and asks for the soft keyboard so typing can start at position 0.
        etCode.requestFocus();

        showFocus(etCode);
        etCode.setSelection(0);

        ivRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCaptcha();
            }
        });

        tvBack = view.findViewById(R.id.tv_back);

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.onBackPressed();
            }
        });

        // JavaScript is enabled for the captcha page, and any load error is reported with the
        // not_get_captcha toast.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                mActivity.showToast(getString(R.string.not_get_captcha), Toast.LENGTH_SHORT);
            }
        });
        loadCaptcha();


        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // The listener is removed while the field is rewritten, so the programmatic
                    // setText does not call onTextChanged again, and it is added back afterwards.
                    etCode.removeTextChangedListener(this);
                    // A deletion (count < before) drops the last character of code. Otherwise the
                    // first inserted character is appended. For example, "12---" with '3' typed at
                    // index 2 gives s "123---" and start 2, so code becomes "123" and the field
                    // shows "123--" with the cursor at 3. Input is ignored once code already holds
                    // five characters.
                    if (count<before) {
                        code = code.length()<=1 ? "" : code.substring(0, code.length()-1);
                    } else {
                        if (s.length() > 5 && code.length() == 5) {
                            ;
                        } else {
                            code = code.concat(String.valueOf(s.charAt(start)));
                        }
                    }
                    StringBuilder sb = new StringBuilder(code);
                    while (sb.length()<5) {
                        sb.append("-");
                    }
                    etCode.setText(sb);
                    etCode.setSelection(code.length());
                    etCode.addTextChangedListener(this);

                    checkConfirmation();
                } catch (Exception e) {
                    mActivity.showToast(mActivity.getResources().getString(R.string.something_went_wrong), Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Verify starts disabled until five characters have been entered.
        setVerifyEnabled(false);

        return view;
    }

    private void checkConfirmation() {
        setVerifyEnabled(code.length() == MAX_LENGTH);
    }

    /**
     * The phone is formatted by the activity and prefixed with "%2B", the URL-encoded '+', before
     * being placed with the service type "Driver" into the URI_GET_CAPTCHA template.
     */
    private void loadCaptcha() {
        String serviceType = "Driver";
        String phone = mActivity.formatPhone(phoneNumber);
        String phone2 = "%2B".concat(phone);
        String url = String.format(Constant.URI_GET_CAPTCHA, serviceType, phone2);
        webView.loadUrl(url);
    }

    /**
     * Enabling attaches a listener that reads code at click time and signs it together with the
     * service type and the unformatted phoneNumber before calling getPhoneCodeTask. Disabling
     * removes the listener and greys the text, so the verify text looks clickable only while it
     * really is.
     */
    private void setVerifyEnabled(boolean enabled) {
        if (enabled) {
            tvVerify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String serviceType = "Driver";
                    String phone = phoneNumber;
                    String c = code;
                    String signature = mActivity.getSignature(serviceType, phone, c);

                    mActivity.getPhoneCodeTask(serviceType, phone, c, signature);
                }
            });
            tvVerify.setTextColor(getResources().getColor(R.color.fui_linkColor));
        } else {
            tvVerify.setOnClickListener(null);
            tvVerify.setTextColor(getResources().getColor(R.color.light_grey));
        }
    }

    private void showFocus(EditText e) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(e,InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideFocus(EditText e) {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
    }
}
