/*
 * Lists e-payment amounts grouped by date. onCreateView attaches an empty list and adapter, asks
 * the host to fetch the data with getDailyEPayAmountTask, and sets the EPAY_BY_DATE toolbar state.
 * updateEPayList later replaces the list contents and has the adapter refresh posted through
 * mContext.pngRunOnUiThread.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.model.EPayAmount;
import hk.syratro.hktaxidriver.view.EPayListByDateAdapter;

import java.util.ArrayList;
import java.util.List;

public class EPayByDateFragment extends BaseFragment {

    private RecyclerView listViewEPay;
    private List<EPayAmount> amountList;
    private EPayListByDateAdapter ePaylistbydateAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epay_by_date, container, false);
        amountList = new ArrayList<>();
        listViewEPay = view.findViewById(R.id.listview_epay_by_date);
        ePaylistbydateAdapter = new EPayListByDateAdapter(mContext, amountList);
        listViewEPay.setLayoutManager(new LinearLayoutManager(mContext));
        listViewEPay.setAdapter(ePaylistbydateAdapter);



        // Requested only after the adapter is attached, so updateEPayList has a list and adapter
        // to fill.
        mContext.getDailyEPayAmountTask();


        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_EPAY_BY_DATE);
        return view;
    }

    /**
     * Clears and refills the adapter's own list on the caller's thread. Only the
     * notifyDataSetChanged call is handed to pngRunOnUiThread.
     */
    public void updateEPayList(List<EPayAmount> amountList) {
        this.amountList.clear();
        this.amountList.addAll(amountList);

        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                ePaylistbydateAdapter.notifyDataSetChanged();
            }
        });

    }

}
