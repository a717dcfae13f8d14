/*
 * Inflates the credit card registration form and keeps references to the card number, expiry
 * month, expiry year and code fields, plus the country spinner, for the life of the view.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

/**
 * Extends the plain androidx Fragment rather than BaseFragment, so this class touches no shared
 * driver record.
 */
public class RegisterCreditCardFragment extends Fragment {

    EditText etCreditCard;
    EditText etMonth;
    EditText etYear;
    EditText etCode;
    Spinner spCountry;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_register_credit_card, container, false);

        etCreditCard = (EditText) view.findViewById(R.id.edittext_card_number_register_credit_card);
        etMonth = (EditText) view.findViewById(R.id.edittext_month_register_credit_card);
        etYear = (EditText) view.findViewById(R.id.edittext_year_register_credit_card);
        etCode = (EditText) view.findViewById(R.id.edittext_code_register_credit_card);
        spCountry = (Spinner) view.findViewById(R.id.spinner_country_register_credit_card);

        // The save button here uses the id button_user_info_edit_save from this layout.
        Button btnUpdate = (Button) view.findViewById(R.id.button_user_info_edit_save);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }




}
