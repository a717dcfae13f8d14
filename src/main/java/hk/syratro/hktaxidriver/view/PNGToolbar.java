/*
 * Turns an integer status held in the activity's shared data into a matching toolbar: title text,
 * an optional order-type label, left and right controls, background, status bar drawable and click
 * actions. `setMainActivity` must be called first. Until then `updateUI` and `handleBackPressed`
 * return early, and the click handlers, which read `mActivity` when they run, have no activity to
 * use. `updateUI(int)` stores a new status and redraws. `handleBackPressed` reads the same stored
 * status to decide whether the toolbar takes the back press itself. For status 2 the view builds
 * two popup menus once. One sends an area choice to the activity and the other sends an order-type
 * filter to the online fragment found by tag.
 */
package hk.syratro.hktaxidriver.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import hk.syratro.hktaxidriver.BeneficiaryFragment;
import hk.syratro.hktaxidriver.FeedBackFragment;
import hk.syratro.hktaxidriver.InProgressTripFragment;
import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.MainOnlineFragment;
import hk.syratro.hktaxidriver.PickingFragment;
import hk.syratro.hktaxidriver.R;
import hk.syratro.hktaxidriver.TakenFragment;
import hk.syratro.hktaxidriver.TrafficNewsFragment;
import hk.syratro.hktaxidriver.WebTutorialFragment;

import java.util.HashMap;

public class PNGToolbar extends LinearLayout {
    /**
     * Image control on the left side, shown by `setLeftButton` when an icon resource is given and
     * hidden when a text label is given instead.
     */
    ImageView btnLeft;
    /**
     * Right-hand control that takes both a drawable (`setImage`) and an integer (`setNumber`), so
     * status 2 can show a count next to its icon.
     */
    LabelNumberView btnRight;
    /**
     * Marquee text view in the toolbar layout; clicking it opens the traffic news fragment through
     * the activity.
     */
    TextView mtvTraffic;
    /**
     * Source of the shared data (including the status), the fragment manager and the navigation
     * calls. It is null until `setMainActivity` is called.
     */
    MainActivity mActivity;
    TextView tvTitle;
    TextView tvBooking;
    TextView tvLeft;
    TextView tvRight;
    /**
     * Layout around the left side. Only `setToolBarButtonVisible` changes it, separately from the
     * per-view visibility that `updateUI` sets inside it.
     */
    FrameLayout lyLeft;
    FrameLayout lyRight;
    /**
     * View whose background `setToolbarBackground` replaces, so the toolbar colour follows the
     * status.
     */
    LinearLayout llBackground;
    /**
     * Both menus are created lazily by the status-2 branch of `updateUI` and then reused. A null
     * value means that status has not been drawn yet.
     */
    PopupMenu mAreaPopupMenu, mBookingPopupMenu;
    /**
     * Maps an order-setting value to its display label. The keys -1 to 5 match the item IDs used
     * in `updateOrderArea`, so a stored setting and a menu choice resolve to the same text.
     */
    HashMap<Integer,String> area=new HashMap<>();
    /**
     * Labels for the three order-type choices. They are shared by the popup menu and the text
     * written to `tvBooking`, so the menu and the label always use identical wording.
     */
    private final String ALL = "全部單類";
    private final String INSTANT = "即時";
    private final String BOOKING = "預約";
    public PNGToolbar(Context context) {
        super(context);
    }

    /**
     * Inflation constructor. It runs `init`, so the child views and the area map are ready before
     * any call that uses them.
     */
    public PNGToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context ,attrs);
    }

    public PNGToolbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates the toolbar layout into this view, looks up the child views, wires the traffic
     * marquee and fills the area label map. It must run before `updateUI` or any button helper
     * touches a child view.
     */
    private void init(Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing `this` with attach set to true makes the layout's views children of this
        // `LinearLayout`, so the later `findViewById` calls find them.
        View view = inflater.inflate(R.layout.layout_png_tool_bar, this, true);
        tvTitle = view.findViewById(R.id.textview_title_png_tool_bar);
        btnLeft = view.findViewById(R.id.button_left_png_tool_bar);
        btnRight = view.findViewById(R.id.button_right_png_tool_bar);
        tvBooking = view.findViewById(R.id.textview_see_booking_option_bar);
        tvLeft = view.findViewById(R.id.textview_left_png_tool_bar);
        tvRight = view.findViewById(R.id.textview_right_png_tool_bar);
        lyLeft = view.findViewById(R.id.layout_left_png_tool_bar);
        lyRight = view.findViewById(R.id.layout_right_png_tool_bar);
        mtvTraffic = view.findViewById(R.id.traffic_news_marquee);
        // A `TextView` with marquee ellipsizing scrolls only while it is selected, so selecting it
        // here lets the text move without focus.
        mtvTraffic.setSelected(true);
        mtvTraffic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // `mActivity` is read when the click happens, not when the listener is created, so
                // `setMainActivity` only has to run before the first click.
                mActivity.replaceContainerFragment(new TrafficNewsFragment());
            }
        });
        llBackground = view.findViewById(R.id.layout_background_toolbar);
        // Key -1 is included because the area menu uses -1 as an item ID. A stored setting of -1
        // must therefore find a label here.
        area.put(-1, getResources().getString(R.string.area_5km));
        area.put(0, getResources().getString(R.string.area_all));
        area.put(1, getResources().getString(R.string.area_hk_island));
        area.put(2, getResources().getString(R.string.area_kowloon));
        area.put(3, getResources().getString(R.string.area_nt));
        area.put(4, getResources().getString(R.string.area_kl_nt));
        area.put(5, getResources().getString(R.string.area_lantau));
    }

    /**
     * Stores the activity that later redraws, back handling and click handlers all depend on. Call
     * it before `updateUI`.
     */
    public void setMainActivity(MainActivity activity) {
        this.mActivity = activity;
    }

    /**
     * Writes the status into the activity's shared data, then redraws from that stored value. If
     * the activity is not set, the status is not stored either.
     */
    public void updateUI(int status) {
        if (mActivity == null) {
            return;
        }
        // The status lives in the shared data rather than in this view, so `handleBackPressed` and
        // the no-argument `updateUI` see the same value.
        mActivity.getData().toolbarStatus = status;
        updateUI();
    }

    /**
     * Shows either the image or the text view on the left and moves the listener to whichever is
     * shown. When `visibility` is false, both are hidden and lose their listeners. If both an icon
     * and a description are given, the text block runs second and wins. If `visibility` is true
     * but `res` is not positive and `description` is null, nothing changes and the previous state
     * stays. The image uses `mActivity`'s resources, so the activity must be set.
     */
    private void setLeftButton(boolean visibility, int res, String description, OnClickListener listener) {
        if (visibility == true) {
            if (res > 0) {
                btnLeft.setVisibility(VISIBLE);
                tvLeft.setVisibility(INVISIBLE);
                // A positive `res` is treated as a drawable resource ID. Callers pass -1 to mean
                // "no icon", which skips this block.
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), res, null));
                btnLeft.setOnClickListener(listener);
                // Clearing the other view's listener keeps a hidden text view from still reacting
                // to clicks set by an earlier status.
                tvLeft.setOnClickListener(null);
            }
            if (description != null) {
                btnLeft.setVisibility(INVISIBLE);
                tvLeft.setVisibility(VISIBLE);
                tvLeft.setText(description);
                btnLeft.setOnClickListener(null);
                tvLeft.setOnClickListener(listener);
            }
        } else {
            btnLeft.setVisibility(INVISIBLE);
            tvLeft.setVisibility(INVISIBLE);
            btnLeft.setOnClickListener(null);
            tvLeft.setOnClickListener(null);
        }
    }

    /**
     * Works like `setLeftButton`, and also passes `number` to the right control with the image.
     * For example, status 2 passes `nOnGoing` with the history icon. Giving a description instead
     * hides the image control and shows `tvRight` with the text and listener.
     */
    private void setRightButton(boolean visibility, int res,int number, String description, OnClickListener listener) {
        if (visibility == true) {
            if (res > 0) {
                btnRight.setVisibility(VISIBLE);
                tvRight.setVisibility(INVISIBLE);
                Drawable drawable = ResourcesCompat.getDrawable(mActivity.getResources(), res, null);
                btnRight.setImage(drawable);
                btnRight.setNumber(number);
                btnRight.setOnClickListener(listener);
                tvRight.setOnClickListener(null);
            }
            if (description != null) {
                btnRight.setVisibility(INVISIBLE);
                tvRight.setVisibility(VISIBLE);
                tvRight.setText(description);
                btnRight.setOnClickListener(null);
                tvRight.setOnClickListener(listener);
            }
        } else {
            btnRight.setVisibility(INVISIBLE);
            tvRight.setVisibility(INVISIBLE);
            btnRight.setOnClickListener(null);
            tvRight.setOnClickListener(null);
        }
    }

    /**
     * Overload for statuses that need no count. It passes 0 as the number.
     */
    private void setRightButton(boolean visibility, int res, String description, OnClickListener listener) {
        setRightButton(visibility,res,0,description,listener);
    }

    /**
     * `orange` is a drawable resource ID used for the toolbar background whatever its colour. When
     * `statusbar` is true, the status bar gets the same resource. When false, it gets a solid
     * drawable from `R.color.pngBlack`. Example: status 4 passes the black rectangle shape, and
     * through the one-argument overload both the toolbar and the status bar get it.
     */
    private void setToolbarBackground(int orange, boolean statusbar) {
        if (statusbar) {
            mActivity.setStatusBarDrawable(orange);
        } else {
            mActivity.setStatusBarDrawable(new ColorDrawable(getResources().getColor(R.color.pngBlack)));
        }
        llBackground.setBackgroundDrawable(getResources().getDrawable(orange));
    }

    /**
     * Always passes true, so callers of this form recolour the status bar along with the toolbar.
     */
    private void setToolbarBackground(int orange) {
        setToolbarBackground(orange, true);
    }

    /**
     * Uses `GONE` rather than `INVISIBLE`, so a hidden toolbar takes no space in its parent's
     * layout.
     */
    private void showToolbar(boolean show){
        if(mActivity == null)
            return;
        setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Redraws the toolbar for the status stored in the activity's shared data. Each status sets
     * its own title, label visibility, buttons and, in many cases, background. The string
     * resources are resolved on every call, so they follow the current configuration.
     */
    public void updateUI() {
        final String STR_HEADING_EDIT_USER_INFO = getResources().getString(R.string.heading_edit_user_info);
        final String STR_HEADING_OFFLINE = getResources().getString(R.string.heading_offline);
        final String STR_HEADING_PICKING = getResources().getString(R.string.heading_picking);
        final String STR_HEADING_GOING = getResources().getString(R.string.heading_going);
        final String STR_HEADING_PAYMENT = getResources().getString(R.string.heading_payment);
        final String STR_HEADING_COMPLETED = getResources().getString(R.string.heading_completed);
        final String STR_HEADING_VEHICLES = getResources().getString(R.string.heading_vehicles);
        final String STR_HEADING_VIEW_USER_INFO = getResources().getString(R.string.heading_view_user_info);
        final String STR_CANCEL_ORDER = getResources().getString(R.string.cancel_order);
        final String STR_HEADING_MYORDER = getResources().getString(R.string.heading_my_oreder);
        final String STR_MENU_WALLET = getResources().getString(R.string.menu_wallet);
        final String STR_MENU_SETTING = getResources().getString(R.string.menu_setting);
        final String STR_MENU_PROMOTION = getResources().getString(R.string.menu_promotion);

        if (mActivity == null) {
            return;
        }

        // Makes the toolbar visible on every redraw. A status that hid it (26 or 27) stays hidden
        // only until the next `updateUI` call.
        showToolbar(true);
        // Captured once as final so the anonymous listeners below can use it when clicked.
        final FragmentManager fm = mActivity.getSupportFragmentManager();
        // Each case sets only the views it names. Anything a case does not touch keeps the state
        // the previous status left: for example, the background where `setToolbarBackground` is
        // not called, the text buttons where `btnLeft` or `btnRight` are set directly, and the
        // title listener where it is not cleared. A status with no case here only makes the
        // toolbar visible.
        switch (mActivity.getData().toolbarStatus) {
            case 1:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_OFFLINE);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                // The menu icon opens the activity's drawer instead of going back, unlike most of
                // the statuses below.
                setLeftButton(true, R.drawable.menu_white, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.openDrawer();
                    }
                });
                // Hides both right-side views and clears their listeners, so a right action set by
                // another status cannot fire here.
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 2:
                // Both menus are built on the first status-2 redraw and kept afterwards. By this
                // point `mActivity` is known to be non-null, which the `PopupMenu` constructors
                // need as their context.
                if(mAreaPopupMenu == null)
                    updateOrderArea();
                if(mBookingPopupMenu == null)
                    setOrderList();

                tvTitle.setVisibility(View.VISIBLE);
                // Looks up the label for the stored order setting. A value outside -1 to 5 makes
                // `area.get` return null, and string concatenation then shows the word "null"
                // after the arrow.
                tvTitle.setText("▾ "+area.get(mActivity.getData().me.orderSetting));
                tvTitle.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The null check guards the click, although the lazy build above normally
                        // leaves the menu set.
                        if(mAreaPopupMenu != null){
                            mAreaPopupMenu.show();
                        }
                    }
                });

                tvBooking.setVisibility(View.VISIBLE);
                // Each status-2 redraw resets the label to the all-types text. Only the popup's
                // own handler changes it after that.
                tvBooking.setText("▾ 全部單類");
                tvBooking.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(mBookingPopupMenu != null){
                            mBookingPopupMenu.show();
                        }
                    }
                });

                setLeftButton(true, R.drawable.menu_white, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.openDrawer();
                    }
                });
                // The badge count is read from the shared data at redraw time, so it changes only
                // when `updateUI` runs again.
                setRightButton(true, R.drawable.history_white,mActivity.getData().nOnGoing, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.replaceContainerFragment(new InProgressTripFragment());
                    }
                });
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 3:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.app_name));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                // `-1` skips the icon block and the string selects the text variant, so the right
                // side shows a text action here.
                setRightButton(true, -1, mActivity.getResources().getString(R.string.start), new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The fragment is looked up by its tag when clicked. If no fragment with
                        // that tag is attached, the click does nothing.
                        TakenFragment f = (TakenFragment) fm.findFragmentByTag("TakenFragment");
                        if (f != null) {
                            f.pickup();
                        }
                    }
                });
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 4:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_PICKING);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                // Text right action. It looks up the fragment by tag when clicked and does nothing
                // if that fragment is absent.
                setRightButton(true, -1, "到達了", new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PickingFragment f = (PickingFragment) mActivity.getSupportFragmentManager().findFragmentByTag("PickingFragment");
                        if (f != null) {
                            f.updateArrive();
                        }
                    }
                });
                // Besides the toolbar, the one-argument overload also gives the status bar this
                // black shape.
                setToolbarBackground(R.drawable.shape_black_solid_rectangle);
                break;
            case 5:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_GOING);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_black_solid_rectangle);
                break;
            case 6:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_PAYMENT);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 7:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_COMPLETED);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 9:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_EDIT_USER_INFO);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 10:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_MENU_WALLET);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the activity's `goBackMainScreen` rather than `onBackPressed`, and
                        // this case does not set a background, so the previous one stays.
                        mActivity.goBackMainScreen();
                    }
                });
                setRightButton(false, -1, null, null);
                break;
            case 11:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_MYORDER);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;

            case 12:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_tnc));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.goBackMainScreen();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;

            case 15:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_support));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 13:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_CANCEL_ORDER);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 16:
                tvTitle.setVisibility(View.VISIBLE);
                // Fixed literal title rather than a string resource, so it does not change with
                // the app's locale.
                tvTitle.setText("Driver Card Upload");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.goBackMainScreen();
                    }
                });
                setRightButton(false, -1, null, null);
                break;
            // Five statuses share one layout with a fixed title and a back button. None of them
            // changes the background.
            case 17:
            case 25:
            case 29:
            case 32:
            case 33:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("填寫個人資料");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                break;

            case 18:
            case 24:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("的士車輛資料");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                break;
            case 23:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("上載的士車牌");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                break;
            case 26:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("上載司機證");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The field is set before `onBackPressed` so the value is already in place
                        // when the activity handles the back press.
                        mActivity.uploadFileType = 3;
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                // The toolbar is configured and then hidden. The settings above only show once a
                // later status calls `updateUI`, which makes the toolbar visible again.
                showToolbar(false);
                break;
            case 27:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("上載駕駛執照");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                // Both sides are cleared before hiding, so no listener from the earlier status
                // survives if the toolbar is shown for this status's state.
                setLeftButton(false, -1, null, null);
                setRightButton(false, -1, null, null);
                showToolbar(false);
                break;
            case 22:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("禁止使用");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                // No left or right action is offered. For this status, `handleBackPressed` also
                // sends the app to the home screen instead of going back.
                setLeftButton(false, -1, null, null);
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 20:
            case 21:
                tvTitle.setVisibility(View.VISIBLE);
                // Statuses 20 and 21 show a placeholder title with no buttons. `handleBackPressed`
                // treats them like 22.
                tvTitle.setText("--");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(false, -1, null, null);
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 31:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("訊息");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                // Sets the left image directly instead of using `setLeftButton`, so `tvLeft` keeps
                // its earlier visibility and listener.
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                // Only the image control is hidden. `tvRight` and its listener are not reset here.
                btnRight.setVisibility(View.INVISIBLE);
                break;
            case 30:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("通知");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;

            case 34:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_feedback));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 35:

                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.my_point_header));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 36:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_VIEW_USER_INFO);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.goBackMainScreen();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 37:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.traffic_news));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;
            case 38:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.release_order));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 40:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("上載文件");
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;

            case 41:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_lucky_draw));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(false, -1, null, null);
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 42:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_e_wallet));
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                setLeftButton(true, R.drawable.back_red, null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                setRightButton(false, -1, null, null);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;

            case 39:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_MENU_SETTING);
                tvTitle.setOnClickListener(null);
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;
            case 43:
            case 44:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_MENU_PROMOTION);
                // The title's click listener is not cleared in this case.
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;
            case 45:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_beneficiary));
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;
            case 46:
            case 47:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("電子收費紀錄");
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;
            case 48:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.driver_referral));
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 49:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_invite));
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                setToolbarBackground(R.drawable.shape_gradient_red_solid_rectangle);
                break;
            case 50:
                tvTitle.setVisibility(View.VISIBLE);
                // The title comes from the attached fragment with this tag, with a string resource
                // as fallback when that fragment returns null. If the fragment is not found, the
                // title text is not changed by this case.
                WebTutorialFragment fragment = (WebTutorialFragment) mActivity.getSupportFragmentManager().findFragmentByTag("WebTutorialFragment");
                if(fragment!=null){
                    String title = fragment.getTitle();
                    tvTitle.setText(title != null ? title : getResources().getString(R.string.menu_webTutorials));
                }
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;

            case 51:
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getResources().getString(R.string.menu_agent));
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                btnRight.setVisibility(View.INVISIBLE);
                break;

            case 52:
                tvTitle.setVisibility(View.VISIBLE);
                // Both right-side views are hidden and lose their listeners, so no action from the
                // previous status stays clickable.
                setRightButton(false, -1, null, null);
                tvTitle.setText("Conversation");
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                break;
            case 53:
                // Only the image control on the right is hidden. `tvRight` is left as the previous
                // status set it.
                btnRight.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(STR_HEADING_VEHICLES);
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                break;
            case 54:
                btnRight.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("Chats");
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                break;
            case 55:
                btnRight.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("Messages");
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                break;
            case 56:
                btnRight.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText("電子支付交車租");
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                break;
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
                btnRight.setVisibility(View.INVISIBLE);
                tvTitle.setVisibility(View.VISIBLE);
                // This overload takes a string resource ID directly. It is shared by the five
                // rent-related statuses listed above.
                tvTitle.setText(R.string.header_rent);
                tvBooking.setVisibility(View.GONE);
                btnLeft.setVisibility(View.VISIBLE);
                btnLeft.setImageDrawable(ResourcesCompat.getDrawable(mActivity.getResources(), R.drawable.back_red, null));
                btnLeft.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mActivity.onBackPressed();
                    }
                });
                break;

        }
    }

    /**
     * Returns true when the toolbar handled the back press for the current status, and false to
     * leave it to the caller. It returns false straight away if no activity is set. The back-stack
     * names are only logged.
     */
    public boolean handleBackPressed() {
        if (mActivity == null) {
            return false;
        }
        FragmentManager f = mActivity.getSupportFragmentManager();
        f.getBackStackEntryCount();
        Log.d("Toolbar", "back pressed back stack trace - start");
        // Logs each back-stack entry's name between start and end markers for debugging. It has no
        // effect on the result.
        for (int i = 0; i < f.getBackStackEntryCount(); i++) {
            Log.d("Toolbar", f.getBackStackEntryAt(i).getName());
        }
        Log.d("Toolbar", "back pressed back stack trace - end");
        switch (mActivity.getData().toolbarStatus) {
            case 1:
                // `show` does not wait for the user, so the method returns true at once. The back
                // press is consumed whichever button is later pressed, and only the positive
                // button finishes the activity.
                new MaterialAlertDialogBuilder(mActivity, R.style.AlertDialogTheme)
                        .setTitle(getResources().getString(R.string.app_name))
                        .setMessage(String.format("%s %s?", getResources().getString(R.string.quit), getResources().getString(R.string.app_name)))
                        .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                //Stay in the app
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                mActivity.finish();
                            }
                        })
                        .setIcon(R.mipmap.ic_launcher)
                        .show();
                return true;
            case 2:
                // The online fragment gets the first chance. If it is attached and its
                // `clickCancelButton` returns true, the back press ends there.
                MainOnlineFragment f1 = (MainOnlineFragment) f.findFragmentByTag("MainOnlineFragment");
                if (f1 != null) {
                    if(f1.clickCancelButton()){
                        return true;
                    }
                }
                // falls through to sending the app to the home screen
            case 19:
            case 20:
            case 21:
            case 22:
            case 32:
                // An implicit main intent with the home category starts the home screen. This
                // activity is moved to the background rather than finished.
                Intent i = new Intent();
                i.setAction(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_HOME);
                mActivity.startActivity(i);
                return true;
            case 34:
                FeedBackFragment feedBackFragment = (FeedBackFragment) f.findFragmentByTag("FeedBackFragment");
                if (feedBackFragment != null) {
                    // The fragment's answer becomes the result. When it reports data to submit,
                    // the toolbar claims the back press. Otherwise the caller goes back as usual.
                    // The result is also false when the fragment is not attached.
                    return feedBackFragment.hasDataToSubmit();
                }
                return false;

            case 45:
                BeneficiaryFragment beneficiaryFragment = (BeneficiaryFragment) f.findFragmentByTag("BeneficiaryFragment");
                if (beneficiaryFragment != null) {
                    // Delegates to the fragment's own back handling and returns its result. It
                    // returns false when no fragment with that tag is attached.
                    return beneficiaryFragment.handleBackPressed();
                }
                return false;
        }
        return false;
    }

    /**
     * A negative argument leaves that side unchanged. Android's visibility constants (`VISIBLE`,
     * `INVISIBLE`, `GONE`) are all zero or greater, so -1 works as "keep as is". Example:
     * `(View.GONE, -1)` removes the left layout and does not touch the right one. These layouts
     * wrap the controls, so hiding one overrides whatever `updateUI` set on the views inside it.
     */
    public void setToolBarButtonVisible(int leftVisibility, int rightVisibility) {
        if (leftVisibility >= 0) {
            lyLeft.setVisibility(leftVisibility);
        }
        if (rightVisibility >= 0) {
            lyRight.setVisibility(rightVisibility);
        }
    }

    public void setBookingNumber() {

    }
    /**
     * Builds the area popup anchored under the title. The item IDs equal the area map keys and the
     * order numbers 1 to 7 fix the display order. A pick sends the item ID to the activity as the
     * new order setting and writes the chosen label to the title immediately, without waiting for
     * the stored setting to change.
     */
    private void updateOrderArea(){

        mAreaPopupMenu = new PopupMenu(mActivity, tvTitle, Gravity.CENTER);
        mAreaPopupMenu.getMenu().add(Menu.FLAG_APPEND_TO_GROUP,0,1,getResources().getString(R.string.area_all));
        // ID -1 sorts second, after the all-areas entry, so the nearby option appears near the top
        // even though its key is the smallest.
        mAreaPopupMenu.getMenu().add(Menu.FLAG_APPEND_TO_GROUP,-1,2,getResources().getString(R.string.area_5km));
        mAreaPopupMenu.getMenu().add(Menu.NONE,1,3,getResources().getString(R.string.area_hk_island));
        mAreaPopupMenu.getMenu().add(Menu.NONE,2,4,getResources().getString(R.string.area_kowloon));
        mAreaPopupMenu.getMenu().add(Menu.NONE,3,5,getResources().getString(R.string.area_nt));
        mAreaPopupMenu.getMenu().add(Menu.NONE,4,6,getResources().getString(R.string.area_kl_nt));
        mAreaPopupMenu.getMenu().add(Menu.NONE,5,7,getResources().getString(R.string.area_lantau));
        mAreaPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int position = item.getItemId();
                // The item ID is passed unchanged. For example, choosing Kowloon sends 2, which
                // the `area` map also uses for the Kowloon label on the next status-2 redraw.
                mActivity.updateOrderSettingTask(position);
                // The title is updated from the menu item's own text, so it matches the menu even
                // before the next redraw reads the setting.
                tvTitle.setText("▾ "+item.getTitle());
                return true;
            }
        });
    }

    /**
     * Builds the order-type popup anchored under `tvBooking`, with IDs 0, 1 and 2 for all, instant
     * and booking. A pick filters the online fragment's list and updates the label text.
     */
    private void setOrderList(){
        mBookingPopupMenu = new PopupMenu(mActivity, tvBooking, Gravity.CENTER);
        mBookingPopupMenu.getMenu().add(Menu.FLAG_APPEND_TO_GROUP,0,1,ALL);
        mBookingPopupMenu.getMenu().add(Menu.FLAG_APPEND_TO_GROUP,1,2,INSTANT);
        mBookingPopupMenu.getMenu().add(Menu.FLAG_APPEND_TO_GROUP,2,3,BOOKING);

        mBookingPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The fragment is looked up when the item is clicked, so the filter reaches
                // whichever instance is attached at that time. When none is attached, only the
                // label changes.
                MainOnlineFragment f1 = (MainOnlineFragment) mActivity.getSupportFragmentManager().findFragmentByTag("MainOnlineFragment");
                if (f1 != null) {
                    // Any ID other than 0 or 1 is treated as the booking filter, which covers the
                    // third item.
                    if(item.getItemId()==0)
                        f1.filterOrder(OrderListAdapter.OrderFilter.ALL);
                    else if(item.getItemId()==1)
                        f1.filterOrder(OrderListAdapter.OrderFilter.INSTANT);
                    else
                        f1.filterOrder(OrderListAdapter.OrderFilter.BOOKING);
                }
                // The same ID check is repeated to choose the label, so the label matches the
                // filter even when no fragment was found.
                if(item.getItemId()==0){
                    tvBooking.setText(String.format("▾ %s",ALL));
                }
                else if(item.getItemId()==1)
                    tvBooking.setText(String.format("▾ %s",INSTANT));
                else
                    tvBooking.setText(String.format("▾ %s",BOOKING));

                return true;
            }
        });
    }

    /**
     * Replaces the title text set by `updateUI` until the next redraw, which sets the title again
     * for most statuses.
     */
    public void setTitle(String title){
        tvTitle.setText(title);
    }
}
