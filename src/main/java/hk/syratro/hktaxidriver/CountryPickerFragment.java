/*
 * Shows a list of countries in a ListView, using the list passed in or Constant.COUNTRIES when
 * none is given. Tapping a row reports that country's name and code to the registered listener, if
 * any, and then pops the fragment back stack to return to the previous screen.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.syratro.hktaxidriver.model.Country;
import hk.syratro.hktaxidriver.view.CountryListAdapter;

import java.util.List;

public class CountryPickerFragment extends BaseRegistrationFragment {
    private ListView listViewCountries;

    private List<Country> countries;
    private CountryListAdapter countryListAdapter;
    /**
     * Optional; when it is null, a tap only closes the picker.
     */
    private OnCountryPickedListener onCountryPickedListener;

    public void setOnCountryPickedListener(OnCountryPickedListener onCountryPickedListener) {
        this.onCountryPickedListener = onCountryPickedListener;
    }

    /**
     * Passes null, so the picker falls back to Constant.COUNTRIES.
     */
    public CountryPickerFragment() {
        this(null);
    }

    public CountryPickerFragment(List<Country> countries) {
        if (countries == null)
            this.countries = Constant.COUNTRIES;
        else
            this.countries = countries;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_country_picker, container, false);

        listViewCountries = view.findViewById(R.id.listview_countries);
        listViewCountries.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onCountryPickedListener != null) {
                    // position indexes the same list the adapter was built from, so the reported
                    // country matches the tapped row.
                    onCountryPickedListener.onCountryPicked(countries.get(position).name, countries.get(position).code);
                }

                // Runs whether or not a listener is set.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        countryListAdapter = new CountryListAdapter(mActivity, countries);
        listViewCountries.setAdapter(countryListAdapter);

        return view;
    }

    /**
     * Receives the picked country's display name and code.
     */
    interface OnCountryPickedListener {
        void onCountryPicked(final String name, final String code);
    }
}
