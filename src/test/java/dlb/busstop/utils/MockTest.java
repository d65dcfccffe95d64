/*
 * Checks that Mock.getStreets(n) makes exactly n stops, each with a LocationID and a buses string
 * of three comma-separated entries.
 */
package dlb.busstop.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import dlb.busstop.data.BusStop;

import java.util.List;

import org.junit.Test;

public class MockTest {
	@Test
	public void getStreetsMakesTheAskedNumberOfStops() {
		List<BusStop> stops = Mock.getStreets(5);
		assertEquals(5, stops.size());
		for (BusStop stop : stops) {
			assertNotNull(stop.getLocationId());
			assertEquals(3, stop.getBuses().split(",").length);
		}
	}
}
