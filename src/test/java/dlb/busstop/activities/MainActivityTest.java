/*
 * Drives MainActivity under Robolectric against the service that ServiceTestBase starts, checking
 * the first-fix load, search, the offline message and the hand-off to StopActivity. Its static
 * helpers launch, fix and rows are shared with Launcher. Each test calls awaitLoad after anything
 * that starts a load, because results arrive through the main looper.
 */
package dlb.busstop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import dlb.busstop.R;
import dlb.busstop.data.BusStop;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ServiceTestBase {

	/**
	 * The six nearest stops around fix(), as rows() renders them, nearest first; the list holds
	 * six rows although QUANTITY is ten.
	 */
	static final List<String> NEAREST = Arrays.asList("111 m Station Square", "858 m Old Bridge",
			"2.1 km Rustaveli Avenue", "2.9 km Depot", "3.0 km Freedom Square", "14.5 km Airport Road");

	/**
	 * A GPS fix; the hand-off test expects these coordinates (41.72, 44.793) back as extras.
	 */
	static Location fix() {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(41.7200);
		fix.setLongitude(44.7930);
		return fix;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** Starts the app as Android does, the device having the fix as its last known location. */
	static MainActivity launch() {
		// Setting the last known location before setup makes onCreate load at once instead of
		// registering for updates.
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix());
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// setup() runs create, start and resume, so the load has already started when this
		// returns.
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** The listed stops as "distance text". */
	static List<String> rows(MainActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lvStops);
		List<String> rows = new ArrayList<String>();
		// Rows are built through the adapter rather than taken from on-screen children, so this
		// works whether or not the list has been laid out.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tvDistance) + " " + text(row, R.id.tvStopAddress));
		}
		return rows;
	}

	@Test
	public void theFirstFixListsTheNearestStopsNearestFirstWithTheirDistance() throws Exception {
		// No last known location is set here, so onCreate only registers for updates and the list
		// starts empty.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, rows(activity).size());
		// The simulated fix reaches the registered listener, which unregisters and starts the
		// nearest-stops load.
		shadowOf(locationManager()).simulateLocation(fix());
		awaitLoad(activity, R.id.pbMainLoading);
		assertEquals(NEAREST, rows(activity));
	}

	@Test
	public void aSearchListsTheMatchesAndAnEmptyOneTheNearestAgain() throws Exception {
		MainActivity activity = launch();
		awaitLoad(activity, R.id.pbMainLoading);
		EditText search = (EditText) activity.findViewById(R.id.etSearch);
		// Upper-case "SQUARE" still matches "Station Square" and "Freedom Square"; search results
		// show a distance of 0 m.
		search.setText("SQUARE");
		activity.findViewById(R.id.btnSearch).performClick();
		awaitLoad(activity, R.id.pbMainLoading);
		assertEquals(Arrays.asList("0 m Station Square", "0 m Freedom Square"), rows(activity));
		// The empty box is trimmed to null, which gives the nearest list again.
		search.setText("");
		activity.findViewById(R.id.btnSearch).performClick();
		awaitLoad(activity, R.id.pbMainLoading);
		assertEquals(NEAREST, rows(activity));
	}

	@Test
	public void offlineTheScreenSaysSoAndAsksNothing() {
		ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the launch takes the offline branch.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask is queued in held instead of run, so held.size() counts the loads that
		// were started.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		MainActivity activity = launch();
		assertEquals(activity.getString(R.string.no_internet_message), shown(activity, R.id.tvMessage));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvMessage).getVisibility());
		// Zero, because the offline branch returns before any LoadStopListTask is created.
		assertEquals(0, held.size());
	}

	@Test
	public void tappingARowOpensThatStopWithTheListAndTheLocation() throws Exception {
		MainActivity activity = launch();
		awaitLoad(activity, R.id.pbMainLoading);
		ListView list = (ListView) activity.findViewById(R.id.lvStops);
		// Taps position 1, which is Old Bridge in NEAREST; hence LocationID 1002 below.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(StopActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("1002", ((BusStop) intent.getSerializableExtra("stop")).getLocationId());
		// All six listed stops travel along, not only the tapped one.
		assertEquals(6, ((List<?>) intent.getSerializableExtra("stops")).size());
		assertEquals(41.72, intent.getDoubleExtra("current_location_lat", 0), 1e-9);
		assertEquals(44.793, intent.getDoubleExtra("current_location_long", 0), 1e-9);

		// The captured intent alone is enough to open StopActivity and load the tapped stop.
		StopActivity stop = Robolectric.buildActivity(StopActivity.class, intent).setup().get();
		awaitLoad(stop, R.id.pbStopLoading);
		assertEquals("Old Bridge", shown(stop, R.id.tvDetDescription));
		assertEquals(2, StopActivityTest.buses(stop).size());
	}
}
