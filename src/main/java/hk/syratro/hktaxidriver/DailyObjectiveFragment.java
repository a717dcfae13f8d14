/*
 * Displays daily objectives in a RecyclerView. onCreateView builds an empty list and an adapter
 * over that list. onActivityCreated, which runs after the view exists, asks the host through
 * mContext.getDailyObjectivesTask to load the data. updateData then replaces the list's contents
 * in place and notifies the adapter.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import hk.syratro.hktaxidriver.model.DailyObjective;
import hk.syratro.hktaxidriver.view.DailyObjectiveListAdapter;

import java.util.ArrayList;
import java.util.List;

public class DailyObjectiveFragment extends BaseFragment
{
	private List<DailyObjective> mDailyObjectiveList;
	private DailyObjectiveListAdapter mDailyObjectiveListAdapter;

	private RecyclerView mRecyclerView;



	public DailyObjectiveFragment()
	{
	}

	/**
	 * Creates a new instance of this fragment with an empty arguments bundle.
	 *
	 * @param param1 Unused.
	 * @param param2 Unused.
	 * @return A new instance of fragment DailyObjectiveFragment.
	 */
	public static DailyObjectiveFragment newInstance(String param1, String param2)
	{
		DailyObjectiveFragment fragment = new DailyObjectiveFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		getData();
	}

	private void getData()
	{
		// Skips the request when mContext is null.
		if (mContext != null)
		{
			mContext.getDailyObjectivesTask();
		}
	}

	/**
	 * Requires onCreateView to have run, since it uses the list and adapter created there. It
	 * clears and refills the same list object the adapter was given, rather than replacing it. It
	 * does not switch threads itself.
	 */
	public void updateData(List<DailyObjective> dailyObjectiveList)
	{
		mDailyObjectiveList.clear();
		mDailyObjectiveList.addAll(dailyObjectiveList);
		mDailyObjectiveListAdapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_daily_objective, container, false);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.fragment_daily_objective_recycler_view);

		mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

		// Recreated on every view creation, so data shown earlier is gone until updateData runs
		// again.
		mDailyObjectiveList = new ArrayList<>();

		mDailyObjectiveListAdapter = new DailyObjectiveListAdapter(mDailyObjectiveList);
		mRecyclerView.setAdapter(mDailyObjectiveListAdapter);

		return v;
	}

	/**
	 * Saves nothing extra; the list is rebuilt empty in onCreateView and refilled through getData.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}
}
