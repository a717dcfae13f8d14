/*
 * Shows the signed-in driver's profile. It inflates a layout and fills it from the shared data
 * held by mContext: name, email, phone, payment and order-type flags, online status, car details
 * and rating. The edit button swaps in the edit fragment. The photo is fetched asynchronously
 * through loadPhoto, which posts to the UI thread and keeps at most one download task in mTask.
 * onDestroyView cancels that task so it does not outlive the views it writes into.
 */
package hk.syratro.hktaxidriver;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import de.hdodenhof.circleimageview.CircleImageView;

import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.view.DownloadImageTask;
import hk.syratro.hktaxidriver.view.RatingView;

public class UserInfoViewFragment extends BaseFragment {

	private TextView mTextviewName;
	private TextView mTextviewEmail;
	private TextView mTextviewPhone;
	private TextView mTextviewStatus;
	private Button mButtonEditInfo;
	private CircleImageView mImageViewPhoto;
	private DownloadImageTask mTask;
	/**
	 * Snapshot of the driver record read when the view is created; loadPhoto rereads the live
	 * record instead.
	 */
	private Driver me;
	private TextView mTvAllOrders;
	private ImageView mIvAllOrders;
	private TextView mTvCreditOrders;
	private ImageView mIvCreditOrders;
	private TextView mTvOctopusOrders;
	private ImageView mIvOctopusOrders;
	private TextView mTvAssignOrders;
	private ImageView mIvAssignOrders;
	private TextView mTvAppOrders;
	private ImageView mIvAppOrders;
	private TextView mTvAssignAppOrders;
	private ImageView mIvAssignAppOrders;
	private LinearLayout mllAssignAppOrders;
	private LinearLayout mllAssignOrders;
	private LinearLayout mllAppOrders;
	private LinearLayout mllCreditOrders;
	private LinearLayout mllOctopusOrders;
	private LinearLayout mllAllOrders;
	private RatingView rating;
	private TextView mTextviewCarInfo;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_user_info_view, container, false);

		mTextviewName = (TextView) view.findViewById(R.id.textview_name_fragment_user_info_view);
		mTextviewEmail = (TextView) view.findViewById(R.id.textview_email_fragment_user_info_view);
		mTextviewPhone = (TextView) view.findViewById(R.id.textview_emergency_fragment_user_info_view);
		mTextviewStatus = (TextView) view.findViewById(R.id.textview_status_fragment_user_info_view);
		mButtonEditInfo = (Button) view.findViewById(R.id.edit_info_fragment_user_info_view);
		mImageViewPhoto = (CircleImageView) view.findViewById(R.id.imageview_photo_fragment_user_info_view);
		mTextviewCarInfo = (TextView) view.findViewById(R.id.textview_car_info_fragment_user_info_view);

		mTvAllOrders = (TextView) view.findViewById(R.id.fragment_user_info_view_all_orders_tv);
		mIvAllOrders = (ImageView) view.findViewById(R.id.fragment_user_info_view_all_orders_iv);
		mTvCreditOrders = (TextView) view.findViewById(R.id.fragment_user_info_view_credit_orders_tv);
		mIvCreditOrders = (ImageView) view.findViewById(R.id.fragment_user_info_view_credit_orders_iv);
		mTvOctopusOrders = (TextView) view.findViewById(R.id.fragment_user_info_view_octopus_orders_tv);
		mIvOctopusOrders = (ImageView) view.findViewById(R.id.fragment_user_info_view_octopus_orders_iv);
		mTvAssignOrders = (TextView) view.findViewById(R.id.fragment_user_info_view_assign_orders_tv);
		mIvAssignOrders = (ImageView) view.findViewById(R.id.fragment_user_info_view_assign_orders_iv);
		mTvAppOrders = (TextView) view.findViewById(R.id.fragment_user_info_view_app_orders_tv);
		mIvAppOrders = (ImageView) view.findViewById(R.id.fragment_user_info_view_app_orders_iv);
		mTvAssignAppOrders = (TextView) view.findViewById(R.id.fragment_user_info_view_assign_app_orders_tv);
		mIvAssignAppOrders = (ImageView) view.findViewById(R.id.fragment_user_info_view_assign_app_orders_iv);



		// mContext.getData().me must be non-null here, since its fields are read directly below
		// without checks.
		me = mContext.getData().me;


		// Null name parts become empty and are joined with no separator, so surname "Chan" and
		// forename "Siu Ming" show as "ChanSiu Ming", and two nulls show an empty name.
		String name = (me.surname == null ? "" : me.surname)
				+ (me.forename == null ? "" : me.forename);
		mTextviewName.setText(name);

		mTextviewEmail.setText(me.email);

		mTextviewPhone.setText(me.phone);

		mTvCreditOrders.setText("可收信用卡");
		// Each payment or order-type flag picks a green tick when true and a red cross when false;
		// the label beside it is fixed text.
		mIvCreditOrders.setImageDrawable(me.canPickCreditOrders ? ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.tick_green,null) :
				ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.cross_red,null));

		mTvOctopusOrders.setText("可收八達通");
		mIvOctopusOrders.setImageDrawable(me.canPickOctopusOrders? ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.tick_green,null) :
				ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.cross_red,null));

		mTvAppOrders.setText("可接旅客單");
		mIvAppOrders.setImageDrawable(me.canPickAppOrders ? ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.tick_green,null) :
				ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.cross_red,null));

		// Only status 1 takes the branch that appends the license in brackets and reveals the car
		// details; any other value shows the other label and leaves the car text view as the
		// layout set it.
		mTextviewStatus.setText("狀態: " + (me.status != 1 ?
				"已收工" : "在線 (" + mContext.getData().me.license + ")"));
		if (mContext.getData().me.status == 1) {
			mTextviewCarInfo.setVisibility(View.VISIBLE);
			mTextviewCarInfo.setText(
					String.format("%s  |  %s",
							mContext.getData().car.taxiType,
							mContext.getData().car.model
					));

			// A call centre id of -1 keeps just the type and model; otherwise the call sign and
			// call centre are appended on new lines to the text already set, so "Type  |  Model"
			// grows to three lines.
			if (mContext.getData().car.callCentreId != -1) {

				mTextviewCarInfo.setText(
						String.format("%s\n無線呼號: %s \n的士台: %s",
								mTextviewCarInfo.getText().toString(),
								mContext.getData().car.callSign,
								mContext.getData().car.callCentre));
			}
		}

		mButtonEditInfo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mContext.replaceContainerFragment(new UserInfoEditFragment());
			}
		});

		// A non-empty photo URL starts the download and hides the edit hint text; a null or empty
		// one leaves the layout's image and shows the hint.
		if (me.photoUrl != null && me.photoUrl.length() > 0) {
			loadPhoto();

			((TextView) view.findViewById(R.id.textview_edit_fragment_user_info_view)).setVisibility(View.GONE);
		}
		else {
			((TextView) view.findViewById(R.id.textview_edit_fragment_user_info_view)).setVisibility(View.VISIBLE);
		}


		rating = (RatingView) view.findViewById(R.id.rating_small_fragment_user_info_view);
		// Disabled so the rating is display-only; a rating of zero or below hides the view
		// entirely instead of showing it.
		rating.setEnabled(false);
		if (mContext.getData().me.rating > 0)
			rating.setRating(mContext.getData().me.rating);
		else
			rating.setVisibility(View.GONE);

		mContext.updateToolbar(36);

		return view;
	}

	/**
	 * Posts the work to the UI thread and rereads the driver record there, so a photo URL changed
	 * since onCreateView is used; it does nothing if the record, URL or image view is missing.
	 */
	public void loadPhoto() {
		mContext.pngRunOnUiThread(new Runnable() {

			public void run() {
				Driver driverInfo = mContext.getData().me;
				if (driverInfo != null && driverInfo.photoUrl != null && driverInfo.photoUrl.length() > 0)
				{
					if (mImageViewPhoto != null) {
                        // Cancelling the previous task first keeps two downloads from racing to
                        // set the same image view.
                        if (mTask != null) mTask.cancel(true);

						mTask = new DownloadImageTask(mContext, mImageViewPhoto, true);
						mTask.execute(driverInfo.photoUrl);
					}
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Cancelled before super.onDestroyView so the download stops along with the view; nulling
		// mTask lets a later loadPhoto start fresh.
		if (mTask != null) {
			mTask.cancel(true);
			mTask = null;
		}

		super.onDestroyView();
	}
}
