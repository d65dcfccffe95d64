/*
 * Gives each subclass test a fresh local HTTP service, loaded from the stops data file, and points
 * the app at it through two system properties; the service is stopped after every test. The static
 * helpers wait for a load to finish and read text from views.
 */
package dlb.busstop.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;

import stubs.service.BusStopService;

/** Points the app at the service replacement, started for each test; helpers to read the screen. */
public abstract class ServiceTestBase {
	private HttpServer service;

	@Before
	public void startService() throws Exception {
		// Port 0 asks for any free port, so the tests do not depend on a fixed one; the chosen
		// port is read back from the server.
		service = BusStopService.start(0, "stubs/service/stops.txt");
		pointAt(service.getAddress().getPort());
	}

	@After
	public void stopService() {
		service.stop(0);
	}

	static void pointAt(int port) {
		System.setProperty("busstop.host", "127.0.0.1");
		System.setProperty("busstop.port", String.valueOf(port));
	}

	/** Runs the main looper until the spinner is gone, as the load's result lands there. */
	static void awaitLoad(Activity activity, int spinner) throws InterruptedException {
		View view = activity.findViewById(spinner);
		// idle() runs what is queued on the main looper, including onPostExecute once the
		// background work has finished.
		shadowOf(Looper.getMainLooper()).idle();
		// Polls up to 500 times at 20 ms, about ten seconds, because the background work finishes
		// on its own thread.
		for (int i = 0; i < 500 && view.getVisibility() == View.VISIBLE; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Fails the test if the spinner is still up after that wait.
		assertEquals(View.GONE, view.getVisibility());
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static String shown(Activity activity, int id) {
		// Searches the whole window, so ids inside fragments are found too.
		return text(activity.getWindow().getDecorView(), id);
	}
}
