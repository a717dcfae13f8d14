/*
 * Shows a scrolling list of RentTransaction records. Loading starts in onCreate through the host's
 * getCarRentPayTransactionTask, and updateData is the entry point for records. It refills the list
 * that RentAdapter was built with and asks the adapter to redraw.
 */
package hk.syratro.hktaxidriver.rent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.BaseFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.model.rent.RentTransaction;
import hk.syratro.hktaxidriver.rent.adapters.RentAdapter;

import java.util.ArrayList;
import java.util.List;

public class RentFragment extends BaseFragment {
    private RecyclerView mRv;
    /**
     * The list is final and refilled in place, so the reference handed to RentAdapter in
     * onCreateView stays the same across updates.
     */
    private final List<RentTransaction> mRentTransactions = new ArrayList<>();
    private RentAdapter mRentAdapter;

    public static RentFragment newInstance() {
        RentFragment fragment = new RentFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }

        getData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rent, container, false);

        mRv = view.findViewById(R.id.fragment_rent_recycler_view);

        mRentAdapter = new RentAdapter(mContext, mRentTransactions);

        mRv.setLayoutManager(new LinearLayoutManager(mContext));
        mRv.setAdapter(mRentAdapter);

        mContext.updateToolbar(57);
        return view;
    }

    private void getData() {
        mContext.getCarRentPayTransactionTask();
    }

    /**
     * Clearing before addAll replaces the rows rather than appending. Calling it twice with the
     * same three records still shows three rows, and notifyDataSetChanged then redraws every row.
     * mRentAdapter is assigned in onCreateView, so this needs the view to have been created first.
     */
    public void updateData(List<RentTransaction> transactions) {
        mRentTransactions.clear();
        mRentTransactions.addAll(transactions);
        mRentAdapter.notifyDataSetChanged();
    }
}
