package dlb.busstop.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import dlb.busstop.R;
import dlb.busstop.data.BusStop;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class StopActivityTest {

	@Before
	public void pointAtClosedPort() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("busstop.host", "127.0.0.1");
		System.setProperty("busstop.port", String.valueOf(socket.getLocalPort()));
	}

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
		ViewGroup frame = (ViewGroup) activity.getSupportFragmentManager().findFragmentById(R.id.map_fragment).getView();
		return (LinearLayout) frame.getChildAt(0);
	}

	static String row(LinearLayout map, int index) {
		return ((TextView) map.getChildAt(index)).getText().toString();
	}

	@Test
	public void mapShowsEachStopAndMeAndKeepsItsTypeOverRotation() {
		// hold the load back so that the description stays as the intent gave it
		ShadowPausedAsyncTask.overrideExecutor(command -> { });
		ArrayList<BusStop> stops = new ArrayList<BusStop>();
		stops.add(stop("1", "Station Square", 41.71, 44.79));
		stops.add(stop("2", "Old Bridge", 41.69, 44.81));
		ActivityController<StopActivity> controller = open(stop("2", "Old Bridge", 41.69, 44.81), stops);
		StopActivity activity = controller.get();
		assertEquals("Old Bridge", ((TextView) activity.findViewById(R.id.tvDetDescription)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pbStopLoading).getVisibility());

		LinearLayout map = map(activity);
		assertEquals(4, map.getChildCount());
		assertEquals("Satellite map, camera at 41.69,44.81 zoom 15.0", row(map, 0));
		assertEquals("Station Square at 41.71,44.79", row(map, 1));
		assertEquals("Old Bridge at 41.69,44.81", row(map, 2));
		assertEquals("Me at 41.7,44.8", row(map, 3));
		assertEquals(R.drawable.ic_bus_stop_other, icon(map, 1));
		assertEquals(R.drawable.ic_bus_stop_selected, icon(map, 2));
		assertEquals(R.drawable.ic_my_location, icon(map, 3));

		int[] items = {R.id.Normal, R.id.Terrain, R.id.Hybrid, R.id.Satellite};
		String[] names = {"Normal", "Terrain", "Hybrid", "Satellite"};
		for (int i = 0; i < items.length; i++) {
			shadowOf(activity).clickMenuItem(items[i]);
			assertTrue(row(map, 0).startsWith(names[i] + " map"));
		}
		shadowOf(activity).clickMenuItem(R.id.Terrain);
		controller.recreate();
		assertTrue(row(map(controller.get()), 0).startsWith("Terrain map"));
	}

	private static int icon(LinearLayout map, int index) {
		return shadowOf(((TextView) map.getChildAt(index)).getCompoundDrawables()[0]).getCreatedFromResId();
	}
}
