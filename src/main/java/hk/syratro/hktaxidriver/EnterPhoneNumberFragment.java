/*
 * Phone-number entry screen of the registration flow. The number is split into a dial-code label
 * and a digit field. Tapping the label opens a country picker whose callback writes the chosen
 * dial code back, and the register button passes the joined number to the host activity for
 * verification. Values given to the two-argument constructor prefill both fields, with +852 as the
 * dial code when none is given. Cancel finishes the host activity.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

public class EnterPhoneNumberFragment extends BaseRegistrationFragment {
    /**
     * Cuts the 24-character class name to its first 23 characters, the longest log tag older
     * Android versions accept.
     */
    private static final String TAG = EnterPhoneNumberFragment.class.getSimpleName().substring(0, 23);
    private String phone;
    private String code;

    private TextView tvCountryCode;
    private EditText etNumber;
    private ScrollView scrollView;
    private View cancel;
    private Button btnRegister;

    public EnterPhoneNumberFragment() {
    }

    public EnterPhoneNumberFragment(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_enter_phone_number, container, false);
        tvCountryCode = (TextView) view.findViewById(R.id.country_code);
        etNumber = (EditText) view.findViewById(R.id.number);
        cancel = view.findViewById(R.id.cancel_button);
        scrollView = (ScrollView) view.findViewById(R.id.scroll_view);
        btnRegister = (Button) view.findViewById(R.id.registerButton);

        etNumber.requestFocus();

        tvCountryCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is made for every tap, and its listener writes into this view's
                // tvCountryCode and etNumber.
                final CountryPickerFragment countryPickerFragment = new CountryPickerFragment();
                countryPickerFragment.setOnCountryPickedListener(new CountryPickerFragment.OnCountryPickedListener() {
                    @Override
                    public void onCountryPicked(String countryName, String dialCode) {
                        tvCountryCode.setText(dialCode);
                        showFocus(etNumber);
                    }
                });
                // The keyboard is hidden before leaving for the picker and shown again in the
                // callback once a code is chosen.
                hideFocus(etNumber);
                mActivity.goFromEnterPhoneToCountryPicker(countryPickerFragment);
            }
        });

        btnRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For example, dial code "+852" and digits "91234567" give "+85291234567"; no
                // separator or check is added here.
                mActivity.verifyPhoneNumber(getFullPhoneNumber());
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.finish();
            }
        });
        // Prefill runs after the listeners are set; a null phone leaves the field empty.
        etNumber.setText(this.phone);
        // A null or empty code falls back to "+852".
        tvCountryCode.setText(this.code != null && !this.code.equals("") ? this.code : "+852");

        return view;
    }

    private void showFocus(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    private void hideFocus(EditText editText) {
        final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

    private String getPhoneNumber() {
        return etNumber.getText().toString();
    }

    private String getFullPhoneNumber() {
        return tvCountryCode.getText().toString().concat(etNumber.getText().toString());
    }
}
