/*
 * Runs the app under Robolectric and prints to the console what its first screen shows:
 * MainActivity is launched with the test fix, the test waits for the spinner to go, and then it
 * prints the message if one is visible and one line per listed stop.
 */
package dlb.busstop.activities;

import android.view.View;

import dlb.busstop.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host, for the README's start command (mvn test -Dtest=Launcher); the
 * test run leaves it out. The device has a fix near the data's stops; it launches MainActivity as
 * Android does and prints what the screen shows once the list has loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		MainActivity activity = MainActivityTest.launch();
		ServiceTestBase.awaitLoad(activity, R.id.pbMainLoading);
		// On error the list stays empty at start, so only the message line is printed.
		if (activity.findViewById(R.id.tvMessage).getVisibility() == View.VISIBLE) {
			System.out.println(ServiceTestBase.shown(activity, R.id.tvMessage));
		}
		for (String row : MainActivityTest.rows(activity)) {
			System.out.println(row);
		}
	}
}
