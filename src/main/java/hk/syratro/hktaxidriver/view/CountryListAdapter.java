/*
 * Feeds a list of Country objects to an adapter view, one row per country, with each row's
 * position used as its id. getView reuses the recycled row it is handed and inflates
 * list_item_country only when there is none, then writes the country's name and code into the
 * row's two text views.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.Country;

import java.util.List;

/**
 * Country list for the dial code picker; each row shows the name and the dial code.
 */
public class CountryListAdapter extends BaseAdapter {
    private final Context context;
    private final List<Country> countries;

    public CountryListAdapter(Context context, List<Country> countries) {
        this.context = context;
        this.countries = countries;
    }

    @Override
    public int getCount() {
        return countries.size();
    }

    @Override
    public Country getItem(int position) {
        return countries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Because the id is the position, an id names the same country only while the list keeps
        // its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled row may still show another country, so both texts are always rewritten below.
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.list_item_country, parent, false);
        }
        Country country = getItem(position);
        ((TextView) view.findViewById(R.id.country_list_item_tv_name)).setText(country.name);
        ((TextView) view.findViewById(R.id.country_list_item_tv_code)).setText(country.code);
        return view;
    }
}
