/*
 * Lists wallet transactions. The view starts with an empty list bound to a TransListAdapter and
 * asks mContext to fetch transactions, and the result arrives later through updateTransList.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.WalletTrans;
import hk.syratro.hktaxidriver.util.DateUtils;
import hk.syratro.hktaxidriver.view.TransListAdapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

public class PocketTransactionFragment extends BaseFragment {
    private static final DateFormat dateFormat = DateUtils.DATE_FORMAT_2;

    ListView mTransListView;
    ArrayList<WalletTrans> mList;
    TransListAdapter mAdapter;

    TextView total_balance;
    TextView credit_balance;
    TextView money_balance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pocket_transaction, container, false);

        mTransListView = (ListView) view.findViewById(R.id.listView_fragment_pocket_trans);
        // The adapter holds this same list object, so later updates must change it in place rather
        // than replace it.
        mList = new ArrayList<>();
        mAdapter = new TransListAdapter(getActivity(), mList);
        mTransListView.setAdapter(mAdapter);

        mContext.getPocketTransactionTask();

        mContext.updateToolbar(35);
        return view;
    }

    /**
     * Replaces every row in place and tells the adapter to redraw, and an empty input clears the
     * list. It must run after onCreateView, which creates mList and mAdapter.
     */
    public void updateTransList(List<WalletTrans> transList) {
        mList.clear();
        mList.addAll(transList);
        mAdapter.notifyDataSetChanged();
    }
}
