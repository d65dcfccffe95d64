/*
 * Builds BusStop and Bus objects from JSON objects by reading fixed key names. Each getter on
 * JSONObject throws JSONException when its key is missing or its value cannot be converted, and
 * that exception passes straight to the caller, so no partly filled object is returned.
 */
package dlb.busstop.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BusinessObjectFactory {
    private static final String DESCRIPTION = "Description";
    private static final String DISTANCE = "Distance";
    private static final String LATITUDE = "Latitude";
    private static final String LONGITUDE = "Longitude";
    private static final String LOCATION_ID = "LocationID";
    private static final String BUS_NUMBER = "BusNumber";
    private static final String DESTINATION = "Destination";
    private static final String MINUTES = "Minutes";

    public static BusStop createBusStopFromJSON(JSONObject jsonBusStop) throws JSONException {
        String desc = jsonBusStop.getString(DESCRIPTION);
        // The distance is read as a double and narrowed to float.
        float distance = (float) jsonBusStop.getDouble(DISTANCE);
        double latitude = jsonBusStop.getDouble(LATITUDE);
        double longitude = jsonBusStop.getDouble(LONGITUDE);
        String locationId = jsonBusStop.getString(LOCATION_ID);
        BusStop busStop = new BusStop();
        // The id is the current time in milliseconds, so stops built within the same millisecond
        // get the same id.
        busStop.setId(System.currentTimeMillis());
        busStop.setDescription(desc);
        busStop.setDistance(distance);
        busStop.setLatitude(latitude);
        busStop.setLongitude(longitude);
        busStop.setLocationId(locationId);
        return busStop;
    }

    public static Bus createBusFromJSON(JSONObject jsonBus) throws JSONException {
        String busNumber = jsonBus.getString(BUS_NUMBER);
        String destination = jsonBus.getString(DESTINATION);
        // The minutes value is kept as a string, not parsed to a number.
        String minutes = jsonBus.getString(MINUTES);
        Bus bus = new Bus();
        bus.setNumber(busNumber);
        bus.setLastStop(destination);
        bus.setTime(minutes);
        return bus;
    }
}
