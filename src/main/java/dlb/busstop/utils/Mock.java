/*
 * Builds count BusStop objects with random distances, bus numbers, location ids and coordinates,
 * all sharing one fixed address string.
 */
package dlb.busstop.utils;

import dlb.busstop.data.BusStop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

public class Mock {

	public static ArrayList<BusStop> getStreets(int count) {
		ArrayList<BusStop> stops = new ArrayList<BusStop>();

		Random rand = new Random();

		for (int i = 0; i < count; i++) {
			BusStop stop = new BusStop();
			// Ids come from the clock in milliseconds, so stops created within the same
			// millisecond can share an id.
			stop.setId(Calendar.getInstance().getTimeInMillis());
			stop.setAddress("\u10d5\ufffd?\u10df\ufffd? \u10e4\u10e8\ufffd?\u10d5\u10d4\u10da\ufffd?\u10e1 41, \u10d3\u10d4\u10da\u10d8\u10e1\u10d8\u10e1 \u10db\u10d4\ufffd?\u10e0\u10d4 \ufffd?\u10db\ufffd?\u10e1\ufffd?\u10e1\u10d5\u10da\u10d4\u10da\u10d7\ufffd?\u10dc");
			stop.setDistance(rand.nextFloat());
			// The buses field is three random numbers from 0 to 99 joined by commas, such as
			// "4,87,23".
			stop.setBuses(rand.nextInt(100) + "," + rand.nextInt(100) + ","
					+ rand.nextInt(100));
			stop.setLocationId(String.valueOf(rand.nextInt(10000)));
			// nextDouble is in [0,1), so both coordinates fall in [0,180).
			stop.setLatitude(rand.nextDouble() * 180);
			stop.setLongitude(rand.nextDouble() * 180);
			stops.add(stop);
		}
		return stops;
	}
}
