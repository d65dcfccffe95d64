package dlb.busstop.activities;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the app's screens: ActionBarSherlock's activity with the support library's fragments.
 */
public abstract class BaseBusStopActivity extends SherlockFragmentActivity {
}
