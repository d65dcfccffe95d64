/*
 * Exercises StopActivity under Robolectric: the header, the map rows, loading and sorting buses,
 * refresh and restart, marker taps, rotation, restoring after process death, and the empty and
 * error cases. It opens the screen with a hand-built intent shaped like MainActivity's. It reads
 * the map through the test map's view, where row 0 is the state and the later rows are markers. It
 * controls when loads run by replacing AsyncTask's executor with a list or a no-op.
 */
package dlb.busstop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import dlb.busstop.R;
import dlb.busstop.data.BusStop;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest extends ServiceTestBase {

	/**
	 * Only the fields the screen reads are set; id and distance stay at their zero defaults.
	 */
	static BusStop stop(String id, String description, double lat, double lng) {
		BusStop stop = new BusStop();
		stop.setLocationId(id);
		stop.setDescription(description);
		stop.setLatitude(lat);
		stop.setLongitude(lng);
		return stop;
	}

	static ActivityController<StopActivity> open(BusStop chosen, ArrayList<BusStop> stops) {
		Intent intent = new Intent().putExtra("stop", chosen).putExtra("stops", stops)
				.putExtra("current_location_lat", 41.70).putExtra("current_location_long", 44.80);
		return Robolectric.buildActivity(StopActivity.class, intent).setup();
	}

	static LinearLayout map(StopActivity activity) {
		// The fragment's view wraps the map's LinearLayout, which is its first child.
		ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
		return (LinearLayout) frame.getChildAt(0);
	}

	static String row(LinearLayout map, int index) {
		return ((TextView) map.getChildAt(index)).getText().toString();
	}

	/**
	 * LocationID 1002 is the stop MainActivityTest taps; Depot (1006) is the stop with no buses,
	 * used in the last test.
	 */
	static final BusStop OLD_BRIDGE = stop("1002", "Old Bridge", 41.7151, 44.8010);
	static final BusStop FREEDOM_SQUARE = stop("1003", "Freedom Square", 41.6934, 44.8015);
	static final BusStop DEPOT = stop("1006", "Depot", 41.7400, 44.7700);

	static ArrayList<BusStop> list(BusStop... stops) {
		return new ArrayList<BusStop>(Arrays.asList(stops));
	}

	/** The shown bus rows as "number destination minutes". */
	static List<String> buses(StopActivity activity) {
		ListView list = (ListView) activity.findViewById(R.id.lvBuses);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tvBusNumber) + " " + text(row, R.id.tvBusLastStop) + " " + text(row, R.id.tvBusTime));
		}
		return rows;
	}

	static int minutes(String row) {
		// Reads the number after the last space, which is the minutes; a row without a trailing
		// number throws NumberFormatException.
		return Integer.parseInt(row.substring(row.lastIndexOf(' ') + 1));
	}

	static String numbers(List<String> rows) {
		String numbers = "";
		for (String row : rows) {
			// Keeps the text before the first space, which is the bus number, followed by ";";
			// rows "12 Freedom Square 4" and "7 Airport Road 9" give "12;7;".
			numbers += row.substring(0, row.indexOf(' ')) + ";";
		}
		return numbers;
	}

	@Test
	public void mapShowsEachStopAndMeAndKeepsItsTypeOverRotation() {
		// the load is held back, so the spinner still shows
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		ActivityController<StopActivity> controller = open(FREEDOM_SQUARE, list(OLD_BRIDGE, FREEDOM_SQUARE));
		StopActivity activity = controller.get();
		assertEquals("Freedom Square", shown(activity, R.id.tvDetDescription));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pbStopLoading).getVisibility());

		LinearLayout map = map(activity);
		assertEquals(4, map.getChildCount());
		// The map starts as Satellite, centred on the chosen stop at zoom 15.
		assertEquals("Satellite map, camera at 41.6934,44.8015 zoom 15.0", row(map, 0));
		// The coordinates print as doubles, so 44.8010 shows as 44.801 and 41.70 shows as 41.7.
		assertEquals("Old Bridge at 41.7151,44.801", row(map, 1));
		assertEquals("Freedom Square at 41.6934,44.8015", row(map, 2));
		assertEquals("Me at 41.7,44.8", row(map, 3));
		// Each row's left drawable is its marker icon: the chosen stop gets the selected icon,
		// other stops the plain one, and the fix its own.
		assertEquals(R.drawable.ic_bus_stop_other, icon(map, 1));
		assertEquals(R.drawable.ic_bus_stop_selected, icon(map, 2));
		assertEquals(R.drawable.ic_my_location, icon(map, 3));

		int[] items = {R.id.Normal, R.id.Terrain, R.id.Hybrid, R.id.Satellite};
		String[] names = {"Normal", "Terrain", "Hybrid", "Satellite"};
		for (int i = 0; i < items.length; i++) {
			// Each menu item switches the map type, which is checked through the state row.
			shadowOf(activity).clickMenuItem(items[i]);
			assertTrue(row(map, 0).startsWith(names[i] + " map"));
		}
		shadowOf(activity).clickMenuItem(R.id.Terrain);
		// recreate() builds a new activity and fragment, so map() is called again; the Terrain
		// type chosen last survives.
		controller.recreate();
		assertTrue(row(map(controller.get()), 0).startsWith("Terrain map"));

		// opened with no fix (a search without one), the map shows the stops and no "Me"
		Intent noFix = new Intent().putExtra("stop", OLD_BRIDGE).putExtra("stops", list(OLD_BRIDGE));
		// Two rows, the state row and one stop, and no "Me" because no coordinates were given.
		assertEquals(2, map(Robolectric.buildActivity(StopActivity.class, noFix).setup().get()).getChildCount());
	}

	@Test
	public void opensAStopWithItsBusesSoonestFirstAndSortsThemByTheHeaders() throws Exception {
		StopActivity activity = open(OLD_BRIDGE, list(OLD_BRIDGE, FREEDOM_SQUARE)).get();
		awaitLoad(activity, R.id.pbStopLoading);
		assertEquals("Old Bridge", shown(activity, R.id.tvDetDescription));
		List<String> rows = buses(activity);
		assertEquals(2, rows.size());
		// Either order is accepted because it depends on the minutes the service returns; the next
		// line checks only that the sooner bus is first.
		assertTrue(rows.get(0).matches("(12 Freedom Square|7 Airport Road) \\d+"));
		assertTrue(rows.get(1).matches("(12 Freedom Square|7 Airport Road) \\d+"));
		assertTrue(minutes(rows.get(0)) <= minutes(rows.get(1)));

		// The first tap puts 12 before 7 and the second tap reverses it; the time header then
		// restores the soonest-first order read at load.
		activity.findViewById(R.id.btnNumberHeader).performClick();
		assertEquals("12;7;", numbers(buses(activity)));
		activity.findViewById(R.id.btnNumberHeader).performClick();
		assertEquals("7;12;", numbers(buses(activity)));
		activity.findViewById(R.id.btnTimeHeader).performClick();
		assertEquals(rows, buses(activity));
	}

	@Test
	public void refreshAndRestartLoadAgainOneLoadAtATime() throws Exception {
		ActivityController<StopActivity> controller = open(OLD_BRIDGE, list(OLD_BRIDGE));
		StopActivity activity = controller.get();
		awaitLoad(activity, R.id.pbStopLoading);
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		shadowOf(activity).clickMenuItem(R.id.refresh_stop);
		shadowOf(activity).clickMenuItem(R.id.refresh_stop);
		// Two refreshes in a row queue only one task: the second one starts nothing while the
		// first is pending.
		assertEquals(1, held.size());
		held.get(0).run();
		awaitLoad(activity, R.id.pbStopLoading);
		// Coming back through stop and restart starts one more load, the second held task.
		controller.pause().stop().restart();
		assertEquals(2, held.size());
	}

	@Test
	public void tappingAnotherStopsMarkerLoadsItsBusesAndMeLoadsNothing() throws Exception {
		StopActivity activity = open(OLD_BRIDGE, list(OLD_BRIDGE, FREEDOM_SQUARE)).get();
		awaitLoad(activity, R.id.pbStopLoading);
		LinearLayout map = map(activity);
		assertTrue(row(map, 2).startsWith("Freedom Square"));
		map.getChildAt(2).performClick();
		awaitLoad(activity, R.id.pbStopLoading);
		assertEquals("Freedom Square", shown(activity, R.id.tvDetDescription));
		String numbers = numbers(buses(activity));
		assertTrue(numbers.equals("7;31;") || numbers.equals("31;7;"));

		// a tap while another stop's load runs shows the tapped stop's buses
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		map.getChildAt(1).performClick();
		map.getChildAt(2).performClick();
		for (Runnable load : held) {
			load.run();
		}
		awaitLoad(activity, R.id.pbStopLoading);
		assertTrue(numbers(buses(activity)).matches("(7;31|31;7);"));

		assertTrue(row(map, 3).startsWith("Me"));
		map.getChildAt(3).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.pbStopLoading).getVisibility());
	}

	@Test
	public void rotationKeepsTheShownBusesAndHandsARunningLoadToTheNewActivity() throws Exception {
		ActivityController<StopActivity> controller = open(OLD_BRIDGE, list(OLD_BRIDGE));
		awaitLoad(controller.get(), R.id.pbStopLoading);
		List<Runnable> held = new ArrayList<Runnable>();
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		controller.recreate();
		// Rotating right after a load shows the same two buses at once and queues one new load.
		assertEquals(2, buses(controller.get()).size());
		assertEquals(1, held.size());
		controller.recreate();
		// A second rotation while that load is still held starts no new task: the pending one
		// carries over to the new activity.
		assertEquals(1, held.size());
		held.get(0).run();
		awaitLoad(controller.get(), R.id.pbStopLoading);

		// recreated after the process died: saved state but nothing retained, so it loads again
		Bundle saved = new Bundle();
		controller.saveInstanceState(saved);
		// Built from the saved Bundle only, as after process death; with nothing retained, it
		// starts its own load, the last held task.
		StopActivity restored = Robolectric.buildActivity(StopActivity.class, controller.getIntent()).setup(saved).get();
		held.get(held.size() - 1).run();
		awaitLoad(restored, R.id.pbStopLoading);
		assertEquals(2, buses(restored).size());
	}

	@Test
	public void noBusesShowTheClockAndServiceTroubleTheErrorMessage() throws Exception {
		StopActivity activity = open(DEPOT, list(DEPOT)).get();
		awaitLoad(activity, R.id.pbStopLoading);
		// Depot has no buses, so the clock view is shown instead, as one or two digits, a colon
		// and two digits.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.tvClock).getVisibility());
		assertTrue(shown(activity, R.id.tvClock).matches("\\d{1,2}:\\d\\d"));
		String error = activity.getString(R.string.service_error_message);

		ServerSocket closed = new ServerSocket(0);
		closed.close();
		// A port just freed by closing its socket has nothing listening, so the request fails to
		// connect and takes the I/O error path.
		pointAt(closed.getLocalPort());
		activity = open(OLD_BRIDGE, list(OLD_BRIDGE)).get();
		awaitLoad(activity, R.id.pbStopLoading);
		// The error text replaces the stop's description in the header.
		assertEquals(error, shown(activity, R.id.tvDetDescription));

		HttpServer malformed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		malformed.createContext("/", exchange -> {
			// Status 200 with the 8-byte body "not json", so only parsing fails.
			exchange.sendResponseHeaders(200, 8);
			exchange.getResponseBody().write("not json".getBytes());
			exchange.close();
		});
		malformed.start();
		pointAt(malformed.getAddress().getPort());
		activity = open(OLD_BRIDGE, list(OLD_BRIDGE)).get();
		awaitLoad(activity, R.id.pbStopLoading);
		// Stopped only after the wait, so the request is served first.
		malformed.stop(0);
		assertEquals(error, shown(activity, R.id.tvDetDescription));
	}

	private static int icon(LinearLayout map, int index) {
		// Reports which drawable resource the row's left compound drawable was created from.
		return shadowOf(((TextView) map.getChildAt(index)).getCompoundDrawables()[0]).getCreatedFromResId();
	}
}
