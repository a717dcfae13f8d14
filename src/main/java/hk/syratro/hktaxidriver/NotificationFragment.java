/*
 * Lists the user's notifications. onCreateView builds an empty list and an adapter over it.
 * onActivityCreated then asks the host MainActivity for the notifications, and the callback
 * refills that same list and notifies the adapter. Tapping a row opens a PngNotificationFragment
 * for it and reports the notification id through readMessageTask.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import hk.syratro.hktaxidriver.model.PNGNotification;
import hk.syratro.hktaxidriver.view.NotificationListAdapter;

import java.util.ArrayList;
import java.util.Arrays;

public class NotificationFragment extends BaseFragment {

    ListView mNotificationListView;
    NotificationListAdapter mAdapter;
    ArrayList<PNGNotification> mList;

    public NotificationFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);

        mNotificationListView = (ListView) view.findViewById(R.id.listView_fragment_notification);

        // getData refills this exact list object rather than assigning a new one, since the
        // adapter was built with it.
        mList = new ArrayList<PNGNotification>();

        mAdapter = new NotificationListAdapter(mContext, mList);
        mNotificationListView.setAdapter(mAdapter);
        mNotificationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PNGNotification pngNotification = (PNGNotification) mNotificationListView.getAdapter().getItem(position);
                mContext.replaceContainerFragment(new PngNotificationFragment(pngNotification));
                mContext.readMessageTask(pngNotification.id);
            }
        });
        mContext.updateToolbar(30);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading waits until the view exists, because the callback writes into mList and
        // mAdapter, which onCreateView sets up.
        getData();
    }

    private void getData() {
        // Without a host context nothing is requested and the list stays empty.
        if (mContext != null) {
            mContext.getUserNotificationTask(new MainActivity.getUserNotificationCallBack() {
                @Override
                public void getUserNotificationCallBack(int code, PNGNotification[] data) {
                    // The result code is not checked; the list is emptied and replaced by whatever
                    // array the callback passes.
                    mList.clear();
                    mList.addAll(new ArrayList(Arrays.asList(data)));
                    mAdapter.notifyDataSetChanged();
                }
            });
        }
    }
}
