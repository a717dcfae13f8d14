/*
 * Lists wallet transactions. It binds an adapter to an empty list and asks the host activity to
 * load transactions. updateTransList replaces the list contents in place and refreshes the view.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.syratro.hktaxidriver.model.WalletTrans;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.TransListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class WalletTransactionFragment extends BaseFragment {

    private static final DateFormat dateFormat = DateUtils.DATE_FORMAT_2;

    TransListAdapter mAdapter;
    ArrayList<WalletTrans> mList;
    ListView mTransListView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_wallet_transaction, container, false);

        mTransListView = (ListView) v.findViewById(R.id.listView_fragment_wallet_trans);
        mList = new ArrayList<>();
        // The adapter keeps mList, so updates must mutate this same list rather than assign a new
        // one.
        mAdapter = new TransListAdapter(getActivity(), mList);
        mTransListView.setAdapter(mAdapter);
        mContext.getWalletTransTask();
        mContext.updateToolbar(42);


        return v;
    }

    /**
     * Needs onCreateView to have run, and a null argument throws at addAll. It notifies the
     * adapter directly, so it must be called on the UI thread.
     */
    public void updateTransList(List<WalletTrans> data) {
        mList.clear();
        mList.addAll(data);
        mAdapter.notifyDataSetChanged();

    }

}
