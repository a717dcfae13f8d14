package hk.syratro.hktaxidriver;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base for the screens shown in MainActivity's fragment container, built like
 * BaseRegistrationFragment: subclasses reach their host through mContext.
 */
public class BaseFragment extends Fragment {
    /**
     * Set in onAttach and never cleared on detach. It is null only before the first attach.
     */
    public MainActivity mContext;

    /**
     * True between onResume and onPause, so timers and replies can skip a screen that is gone.
     */
    public boolean isFragmentVisible;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Any other host fails at attach, so subclasses can call MainActivity methods on mContext
        // without a cast.
        if (!(context instanceof MainActivity)) {
            throw new IllegalStateException("The context is not valid. Please check recheck");
        }

        mContext = (MainActivity) context;
    }

    @Override
    public void onResume() {
        super.onResume();
        isFragmentVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isFragmentVisible = false;
    }

    /**
     * The tag MainActivity puts on this screen's back stack entry: "name_group", where group is the
     * screen's entry in Constant.MAP_FRAGMENT_GROUP. Screens of one group replace each other.
     */
    public String getBackStackTag() {
        // The simple class name is the map key. A name with no group gives a tag such as
        // "Name_null".
        String name = getClass().getSimpleName();
        return name + "_" + Constant.MAP_FRAGMENT_GROUP.get(name);
    }

    /**
     * Keeps the map's padding to the part of the screen that the upper and lower panels leave free,
     * each time either of them is laid out again.
     */
    public void handleLayoutChange(final View upper, final View lower) {
        View.OnLayoutChangeListener listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                View root = getView();
                if (root == null || mContext == null)
                    return;

                int[] rootLocation = new int[2];
                int[] location = new int[2];
                root.getLocationInWindow(rootLocation);
                Rect mapRect = mContext.getData().mapRect;
                // Reset first, so a hidden or null panel leaves no padding from an earlier layout.
                mapRect.top = 0;
                mapRect.bottom = 0;
                if (upper != null && upper.getVisibility() == View.VISIBLE) {
                    upper.getLocationInWindow(location);
                    // Distance from the root's top to the upper panel's bottom. Example: root at y
                    // 100, panel at y 150, height 80 gives top 130.
                    mapRect.top = location[1] - rootLocation[1] + upper.getHeight();
                }
                if (lower != null && lower.getVisibility() == View.VISIBLE) {
                    lower.getLocationInWindow(location);
                    // Distance from the lower panel's top to the root's bottom. Example: root at y
                    // 100, height 1000, panel at y 900 gives bottom 200.
                    mapRect.bottom = rootLocation[1] + root.getHeight() - location[1];
                }
                mContext.setMapPadding();
            }
        };
        // Both views share one listener, so a layout of either one recomputes both edges.
        if (upper != null)
            upper.addOnLayoutChangeListener(listener);
        if (lower != null)
            lower.addOnLayoutChangeListener(listener);
    }
}
