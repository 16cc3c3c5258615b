package jp.zalrevan.pdf.reader.fumiko.actionbar;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import jp.zalrevan.pdf.reader.fumiko.R;

/**
 * Helper over the native action bar: shows the refresh progress in place of the refresh item.
 */
public class ActionBarHelper {

    private Activity mActivity;
    private Menu mOptionsMenu;
    private View mRefreshIndeterminateProgressView;

    /**
     * Runs in the activity's field initialiser, before onCreate, so it only keeps the activity.
     */
    public static ActionBarHelper createInstance(Activity activity) {
        return new ActionBarHelper(activity);
    }

    private ActionBarHelper(Activity activity) {
        mActivity = activity;
    }

    public void onCreateOptionsMenu(Menu menu) {
        mOptionsMenu = menu;
    }

    /**
     * Does nothing until the options menu exists. The progress view is inflated once and reused.
     */
    public void setRefreshActionItemState(boolean refreshing) {
        if (mOptionsMenu == null) {
            return;
        }
        MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
        if (refreshItem != null) {
            if (refreshing) {
                if (mRefreshIndeterminateProgressView == null) {
                    mRefreshIndeterminateProgressView = mActivity.getLayoutInflater().inflate(
                            R.layout.actionbar_indeterminate_progress, null);
                }
                refreshItem.setActionView(mRefreshIndeterminateProgressView);
            } else {
                refreshItem.setActionView(null);
            }
        }
    }
}
