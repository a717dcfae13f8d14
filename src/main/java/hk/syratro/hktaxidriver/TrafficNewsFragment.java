/*
 * Lists traffic news in a ListView, filled on view creation from the activity's mTrafficNewsList;
 * updateTrafficList can refresh the entries later through the same adapter.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import hk.syratro.hktaxidriver.model.TrafficNews;
import hk.syratro.hktaxidriver.view.TrafficListAdapter;

import java.util.ArrayList;
import java.util.List;

public class TrafficNewsFragment extends BaseFragment {

	ListView mTrafficListView;
	ArrayList<TrafficNews> mList;
	TrafficListAdapter mAdapter;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_traffic_news, container, false);
		
		mTrafficListView = (ListView) view.findViewById(R.id.listView_fragment_traffic_news);
		
		// mList is the list handed to the adapter, so updates change it in place rather than
		// replacing it.
		mList = new ArrayList<TrafficNews>();
		mAdapter = new TrafficListAdapter(getActivity(), mList);
		mTrafficListView.setAdapter(mAdapter);
		
		List<TrafficNews> newList = mContext.getData().mTrafficNewsList;
		updateTrafficList(newList);

		mContext.updateToolbar(37);
		return view;
	}
	
	/**
	 * Replaces every entry with the given list and tells the adapter to redraw; list must not be
	 * null, and the call only works after onCreateView has built mList and mAdapter.
	 */
	public void updateTrafficList(List<TrafficNews> list){
		
		mList.clear();
		mList.addAll(list);
	
		mAdapter.notifyDataSetChanged();
	}
}
