/*
 * Lists gift events under a header image and opens GiftDetailFragment for the tapped event.
 * onCreateView builds the adapter over a list this fragment owns, adds the header as a
 * non-selectable first row and starts a Glide load of the header image. onActivityCreated asks the
 * host to fetch events, and the host delivers them through updateList, which replaces the list
 * contents on the UI thread. setListViewHeightBasedOnChildren is a static helper that sizes a
 * ListView to the summed height of its rows.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import hk.syratro.hktaxidriver.model.GiftEvent;
import hk.syratro.hktaxidriver.view.DownloadImageTask;
import hk.syratro.hktaxidriver.view.GiftEventListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GiftListFragment extends BaseFragment {
	private ListView lvGiftEvent;
	ImageView ivHeader;

	private DownloadImageTask mTask;
	List<GiftEvent> giftEventList;
	private GiftEventListAdapter giftEventListAdapter;
	/**
	 * Header image address built from the server base in Constant.
	 */
	String URL_GIFT_FRAGMENT_HEADER_IMAGE = Constant.SERVER + "/taxi_bucket/Public/gift_header.png";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_gift_list, container, false);

		// The adapter keeps this same list instance, so updateList changes it in place rather than
		// replacing it.
		this.giftEventList = new ArrayList<>();
		this.giftEventListAdapter = new GiftEventListAdapter(mContext, this.giftEventList);
		this.lvGiftEvent = view.findViewById(R.id.listview_gifts);
		this.ivHeader = (ImageView)
				inflater.inflate(
						R.layout.fragment_gift_list_header,
						this.lvGiftEvent,
						false
				);
		// Null data with isSelectable false makes the header row not clickable, but it still takes
		// position 0.
		this.lvGiftEvent.addHeaderView(this.ivHeader, null, false);

		this.lvGiftEvent.setAdapter(this.giftEventListAdapter);

		loadImage(this.URL_GIFT_FRAGMENT_HEADER_IMAGE);

		this.lvGiftEvent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// Goes through the ListView's adapter, which wraps the header, so position counts
				// the header row and maps to the right event.
				GiftEvent item = (GiftEvent) lvGiftEvent.getAdapter().getItem(position);
				GiftDetailFragment df = new GiftDetailFragment(item.id);
				mContext.replaceContainerFragment(df);
			}
		});


		// tell mContext to update what toolbar content to display
		mContext.updateToolbar(43);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle inState) {
		super.onActivityCreated(inState);

		// refresh state when the fragment is created
		mContext.getGiftListTask();
	}

	@Override
	public void onDestroyView() {
		if (this.mTask != null) {
			this.mTask.cancel(true);
			this.mTask = null;
		}
		super.onDestroyView();
	}

	/**
	 * Skips loading when the header view is missing; the override caps the decoded image at 1024
	 * by 1024 pixels.
	 */
	private void loadImage(String u) {
		if (this.ivHeader == null) {
			return;
		}

		Glide
				.with(this)
				.load(u)
				.apply(new RequestOptions().override(1024, 1024))
				.into(this.ivHeader);
	}

	/**
	 * Clear, addAll and notify run together on the UI thread, so the adapter is told of the change
	 * right after the list holds the new items.
	 */
	public void updateList(final List<GiftEvent> list) {
		// refresh the listview
		mContext.pngRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				giftEventList.clear();
				giftEventList.addAll(list);
				giftEventListAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Sums each row's measured height plus dividers between rows; for example three rows of 50 px
	 * with a 2 px divider give 150 + 2 × 2 = 154 px. Returns without change when the list has no
	 * adapter.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null)
			return;

		// Width spec in UNSPECIFIED mode, reused for every row so rows can take their own natural
		// width.
		int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		View view = null;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			// The previous row view is passed back as the convert view so the adapter may reuse
			// it; layout params are set only on the first.
			view = listAdapter.getView(i, view, listView);
			if (i == 0)
				view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

			view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
			totalHeight += view.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
}
