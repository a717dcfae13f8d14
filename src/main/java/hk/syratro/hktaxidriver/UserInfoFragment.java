/*
 * Builds the driver's side-drawer panel: online, offline and shift buttons, photo and name,
 * rating, a current-vehicle card, a pay card and a menu list whose row positions open other
 * screens. onCreateView inflates the layout, assigns every view field and sets the first state
 * from the driver record at mContext.getData().me. The later public methods refresh parts of the
 * panel from that same record, so they depend on onCreateView having run first. Several of them
 * post their view changes through pngRunOnUiThread. Each navigation passes a new fragment to
 * replaceContainerFragment and then closes the drawer.
 */
package hk.syratro.hktaxidriver;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import de.hdodenhof.circleimageview.CircleImageView;

import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.model.Vehicle;
import hk.syratro.hktaxidriver.rent.RentActionFragment;
import hk.syratro.hktaxidriver.view.DownloadImageTask;
import hk.syratro.hktaxidriver.view.RatingView;
import hk.syratro.hktaxidriver.view.UserInfoListAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserInfoFragment extends BaseFragment {
    private static final String TAG = "UserInfoFragment";
    private CircleImageView mImageViewPhoto;
    private FragmentManager fm;
    private TextView mTextViewId;
    /**
     * URL of the last photo download started. loadPhoto compares against it to skip repeat
     * downloads, and onCreateView resets it to an empty string.
     */
    private String mLastPhotUrl;
    /**
     * Photo download in progress, if any. It is cancelled when a new URL replaces it and again in
     * onDestroyView.
     */
    private DownloadImageTask mTask;
    private ListView mListViewOption;
    private UserInfoListAdapter mAdapter;
    private LinearLayout mUserInfo;
    private TextView online;
    private TextView offline;
    private TextView shift;
    private RatingView rating;

    /**
     * Menu rows, in the same order as the position switch in the item click listener.
     * getNoOfUnseenMsg replaces this with a new list.
     */
    private List<UserInfoListAdapter.UserInfoItem> mList;
    private ViewGroup flVehicle;
    private ViewGroup flPay;
    private ImageView ivVehicle;
    private TextView tvLicense;

    /**
     * Row index of the notification item. It stays -1 until onCreateView builds the list, and
     * getNoOfUnseenMsg does nothing while the index is outside the list's bounds.
     */
    private int mMessageIndex = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);

        online = (TextView) rootView.findViewById(R.id.online);
        offline = (TextView) rootView.findViewById(R.id.offline);
        shift = (TextView) rootView.findViewById(R.id.shift);
        flVehicle = (ViewGroup) rootView.findViewById(R.id.fragment_user_info_fl_vehicle);
        flPay = (ViewGroup) rootView.findViewById(R.id.fragment_user_info_fl_pay);
        ivVehicle = (ImageView) rootView.findViewById(R.id.fragment_user_info_image_view_vehicle);
        tvLicense = (TextView) rootView.findViewById(R.id.fragment_user_info_text_view_license);

        // Shift starts hidden. hideOnOffline and showOnOffline both keep it GONE as well.
        shift.setVisibility(View.GONE);
        int status = mContext.getData().me.status;
        // 0 = offline, 1 = online; other states leave the buttons untouched
        switch (status) {
            // Offline: the offline button is highlighted and disabled so only online can be
            // pressed, and the vehicle card is hidden.
            case 0:
                offline.setBackgroundResource(R.drawable.shape_gradient_lightened_red_round_solid_rectangle);
                offline.setEnabled(false);
                flVehicle.setVisibility(View.GONE);
                break;
            // Online: the online button is highlighted and disabled. updateVehicle fills the
            // vehicle card, which needs flVehicle, ivVehicle and tvLicense to be assigned above
            // first.
            case 1:
                online.setBackgroundResource(R.drawable.shape_gradient_lightened_green_round_solid_rectangle);
                online.setEnabled(false);
                updateVehicle();
                break;
        }

        online.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the drawer before the status request. The button colours are left as they
                // are here; online() and offline() redraw them.
                mContext.closeDrawer();
                mContext.changeStatusTask();
            }
        });
        offline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stores want_exit_app before the status change starts. commit() writes
                // synchronously, so the flag is saved by the time changeStatusTask runs.
                mContext.getSharedPreferences("preference", Context.MODE_PRIVATE).edit()
                        .putBoolean("want_exit_app", true).commit();
                mContext.changeStatusTask();
            }
        });
        shift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog's button closes the drawer. The shift button is then shown yellow and
                // disabled, and nothing in this class enables it again.
                mContext.showNewsDialog(R.drawable.setting_red, "已切換至交更模式", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mContext.closeDrawer();
                    }
                });
                shift.setBackgroundResource(R.drawable.shape_yellow_round_solid_rectangle);
                shift.setEnabled(false);
            }
        });

        rating = (RatingView) rootView.findViewById(R.id.rating_small_fragment_user_info);
        rating.enableEventListen(false);

        fm = mContext.mFragmentManager;
        mImageViewPhoto = (CircleImageView) rootView.findViewById(R.id.imageview_photo_fragment_user_info);
        mTextViewId = (TextView) rootView.findViewById(R.id.textview_userid_fragment_user_info);

        mListViewOption = (ListView) rootView.findViewById(R.id.list_fragment_user_info);
        // The position maps straight to a screen, so it must match the row order of mList built
        // below. For example, position 1 is the notification row, which is also mMessageIndex. The
        // local fm shadows the field of the same name. A position with no case leaves it null, so
        // only the drawer closes.
        mListViewOption.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseFragment fm = null;
                switch (position) {
                    case 0:
                        fm = new InProgressTripFragment();
                        break;
                    case 1:
                        fm = new NotificationFragment();
                        break;
                    case 2:
                        fm = new GiftListFragment();
                        break;
                    case 3:
                        fm = new WalletFragment();
                        break;
                    case 4:
                        fm = new BeneficiaryFragment();
                        break;
                    case 5:
                        fm = new SettingFragment();
                        break;
                    case 6:
                        fm = new TermsNConditionsFragment();
                        break;
                    case 7:
                        fm = new SupportFragment();
                        break;
                    case 8:
                        fm = new UserDocumentFragment();
                        break;
                    case 9:
                        fm = new ReferralFragment();
                        break;
                    case 10:
                        fm = new InvitedFragment();
                        break;
                    case 11:
                        fm = new IncidentsFragment();
                        break;
                }

                if (fm != null) {
                    mContext.replaceContainerFragment(fm);
                }

                mContext.closeDrawer();
            }
        });

        // True only when be_invitee is set and invited_by is null; the flag is passed to the
        // adapter.
        boolean isInvitee = mContext.getData().me.be_invitee && mContext.getData().me.invited_by == null;

        // Nine rows, positions 0 to 8, each with a final count of 0. getNoOfUnseenMsg rebuilds the
        // same rows but puts the unseen-message total in the notification row.
        mList = new ArrayList<>();
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_trips), R.drawable.trip_red, R.drawable.trip_red, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_notification), R.drawable.message, R.drawable.message, 0));
        // Must stay equal to the notification row's position if rows are added or reordered.
        mMessageIndex = 1;
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_promotion), R.drawable.gift_red, R.drawable.gift_red, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_wallet), R.drawable.wallet, R.drawable.wallet, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_beneficiary), R.drawable.wallet, R.drawable.wallet, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_setting), R.drawable.setting_red, R.drawable.setting_red, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_tnc), R.drawable.term_red, R.drawable.term_red, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_support), R.drawable.call_red, R.drawable.call_red, 0));
        mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.document), R.drawable.document, R.drawable.document, 0));

        mAdapter = new UserInfoListAdapter(mContext, mList, isInvitee);
        mListViewOption.setAdapter(mAdapter);

        // updateList builds a fresh mAdapter over the same mList with isInvitee recomputed. The
        // following notifyDataSetChanged call goes to that new instance.
        updateList();

        mAdapter.notifyDataSetChanged();

        mUserInfo = (LinearLayout) rootView.findViewById(R.id.layout_fragment_user_info);
        mUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new UserInfoViewFragment());
                mContext.closeDrawer();
            }
        });

        // The pay card opens the rent action screen.
        flPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new RentActionFragment());
                mContext.closeDrawer();
            }
        });

        // Gives loadPhoto a non-null value to compare against. Because it never equals a real URL,
        // the first loadPhoto after each view creation always starts a download.
        mLastPhotUrl = "";

        return rootView;
    }

    /**
     * Status 1 selects online(). Status 0 or any other value, for example 2, selects offline(),
     * which also closes the drawer.
     */
    public void updateStatus() {
        if (mContext.getData().me.status == 0) {
            offline();
        } else if (mContext.getData().me.status == 1) {
            online();
        } else {
            // offline
            offline();
        }
    }

    /**
     * Runs on the UI thread: the online button is highlighted and disabled, and offline goes grey
     * and is enabled. Unlike offline(), it leaves the drawer open.
     */
    private void online() {
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                online.setBackgroundResource(R.drawable.shape_gradient_lightened_green_round_solid_rectangle);
                online.setEnabled(false);
                offline.setBackgroundResource(R.drawable.shape_grey_round_rectangle);
                offline.setEnabled(true);
            }
        });
    }

    /**
     * The mirror of online(): online goes grey and is enabled, offline is highlighted and
     * disabled, then the drawer closes.
     */
    public void offline() {
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                online.setBackgroundResource(R.drawable.shape_grey_round_rectangle);
                online.setEnabled(true);
                offline.setBackgroundResource(R.drawable.shape_gradient_lightened_red_round_solid_rectangle);
                offline.setEnabled(false);
                mContext.closeDrawer();
            }
        });

    }

    /**
     * Hides all three status buttons.
     */
    public void hideOnOffline() {
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                online.setVisibility(View.GONE);
                offline.setVisibility(View.GONE);
                shift.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Shows online and offline again, but shift stays GONE.
     */
    public void showOnOffline() {
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                online.setVisibility(View.VISIBLE);
                offline.setVisibility(View.VISIBLE);
                shift.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Runs directly, not through pngRunOnUiThread, so the caller must already be on the UI thread.
     * A rating of 0 or below hides the bar, and nothing here makes it visible again.
     */
    public void loadRating() {
        if (rating != null) {
            if (mContext.getData().me.rating > 0) {
                rating.setRating(mContext.getData().me.rating);
            } else {
                rating.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on the UI thread. It needs a driver record, a non-empty photoUrl and the photo view
     * before any download starts.
     */
    public void loadPhoto() {
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                Driver d = mContext.getData().me;
                if (d != null) {
                    if (d.photoUrl != null && d.photoUrl.length() > 0 && mImageViewPhoto != null) {
                        // A URL equal to the last one requested starts no new download, so
                        // repeated calls keep the current photo. A running task is cancelled
                        // only when a new URL starts a download.
                        if (!mLastPhotUrl.equals(d.photoUrl)) {
                            if (mTask != null) {
                                mTask.cancel(true);
                            }
                            mTask = new DownloadImageTask(mContext, mImageViewPhoto, true);
                            mTask.execute(d.photoUrl);
                            mLastPhotUrl = d.photoUrl;
                        }
                    }
                }

                if (d != null) {
                    // Surname and forename are joined with no separator, and a null part counts as
                    // empty. For example, surname "X" with forename "Y" gives "XY", and a null
                    // surname with forename "Y" gives "Y".
                    String id = (d.surname != null ? d.surname : "") +
                            (d.forename != null ? d.forename : "");

                    if (mTextViewId != null)
                        mTextViewId.setText(id);
                }
            }
        });

    }

    /**
     * Asks the host for the unseen-message count, then rebuilds the whole menu on the UI thread.
     * The total goes into the notification row, and a new adapter is attached to the list view.
     */
    public void getNoOfUnseenMsg() {
        mContext.getNoOfUnseenMsgTask(new MainActivity.getNoOfUnseenMsgCallback() {
            @Override
            public void getNoOfUnseenMsgCallBack(int total) {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passes only after onCreateView has set mMessageIndex to 1 and filled the
                        // list. With -1 or an empty list, the callback changes nothing.
                        if (mMessageIndex != -1 && mMessageIndex >= 0 && mMessageIndex < mList.size()) {
                            boolean isInvitee = mContext.getData().me.be_invitee && mContext.getData().me.invited_by == null;

                            mList = new ArrayList<>();
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_trips), R.drawable.trip_red, R.drawable.trip_red, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_notification), R.drawable.message, R.drawable.message, total));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_promotion), R.drawable.gift_red, R.drawable.gift_red, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_wallet), R.drawable.wallet, R.drawable.wallet, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_beneficiary), R.drawable.wallet, R.drawable.wallet, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_setting), R.drawable.setting_red, R.drawable.setting_red, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_tnc), R.drawable.term_red, R.drawable.term_red, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.menu_support), R.drawable.call_red, R.drawable.call_red, 0));
                            mList.add(new UserInfoListAdapter.UserInfoItem(mContext.getResources().getString(R.string.document), R.drawable.document, R.drawable.document, 0));

                            mAdapter = new UserInfoListAdapter(mContext, mList, isInvitee);
                            mListViewOption.setAdapter(mAdapter);

                            updateList();

                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops the download from writing into the photo view of a destroyed layout.
        // Clearing the field drops the finished task.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
        super.onDestroyView();
    }

    public void updateVehicle() {
        // All three ids must be non-null, otherwise the vehicle card is hidden.
        if (mContext.getData().me.currentVehicleId != null && mContext.getData().me.currentVehicleModelId != null && mContext.getData().me.currentCarTypeId != null) {
            int image = Vehicle.getImageDrawable(mContext.getData().me.currentCarTypeId,
                    mContext.getData().me.currentVehicleModelId);
            // -1 means no drawable for this car type and model. The card is still shown, but its
            // image and licence text keep their previous values.
            if (image != -1) {
                ivVehicle.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), image, null));
                tvLicense.setText(mContext.getData().me.license);
            }
            flVehicle.setVisibility(View.VISIBLE);
            // Each call sets a new listener, replacing the previous one. A tap opens the vehicles
            // screen.
            flVehicle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mContext.replaceContainerFragment(new VehiclesFragment());
                    mContext.closeDrawer();
                }
            });
        } else {
            flVehicle.setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes isInvitee from the current driver record and creates mAdapter over the existing
     * mList. The new adapter is not attached to the list view here.
     */
    public void updateList() {
        boolean isInvitee = mContext.getData().me.be_invitee && mContext.getData().me.invited_by == null;
        mAdapter = new UserInfoListAdapter(mContext, mList, isInvitee);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike getNoOfUnseenMsg, this keeps the current mList and uses the adapter constructor that
     * takes the notification row index and total. It does not check that the index is in bounds.
     */
    public void updateNoOfUnseenMsg() {
        mContext.getNoOfUnseenMsgTask(new MainActivity.getNoOfUnseenMsgCallback() {
            @Override
            public void getNoOfUnseenMsgCallBack(int total) {
                mContext.pngRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mAdapter = new UserInfoListAdapter(mContext, mList, mMessageIndex, total);
                        mListViewOption.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
    }
}
