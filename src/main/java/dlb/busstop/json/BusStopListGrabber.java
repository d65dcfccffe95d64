/*
 * Asks the stop service either for the stops nearest a location or for stops whose address matches
 * a search text, and converts the reply into BusStop objects. The factories wrap a JSONParser and
 * a ServiceProvider in the inner implementation. grabBusStopList delegates to
 * grabBusStopJSONArray, which picks the endpoint by whether searchKey is null. That method parses
 * the reply through the parser and returns the "d" array, or null when the service sends a JSON
 * null there. Each element is then mapped with BusinessObjectFactory.
 */
package dlb.busstop.json;

import android.location.Location;

import dlb.busstop.data.BusStop;
import dlb.busstop.data.BusinessObjectFactory;
import dlb.busstop.utils.ServiceProvider;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class providing interface to consume the bus stop web service
 */
public abstract class BusStopListGrabber {
	
	public static BusStopListGrabber getInstance(JSONParser parser){
		return getInstance(parser, ServiceProvider.getInstance());
	}
	
	public static BusStopListGrabber getInstance(JSONParser parser, ServiceProvider provider){
		return new BusStopListGrabberImpl(parser, provider);
	}
	
	public abstract JSONArray grabBusStopJSONArray(Location location, int quantity, String searchKey) throws JSONException, IOException;
	public abstract List<BusStop> grabBusStopList(Location location, int quantity, String searchKey) throws JSONException, IOException;
	
	static class BusStopListGrabberImpl extends BusStopListGrabber{

		private JSONParser parser;
		private ServiceProvider provider;
		
		BusStopListGrabberImpl(JSONParser parser, ServiceProvider provider){
			this.parser = parser;
			this.provider = provider;
		}

		@Override		
		public JSONArray grabBusStopJSONArray(
				Location location, int quantity, String searchKey)
				throws JSONException, IOException {

			JSONArray result = null;
			StringBuilder builder = new StringBuilder();
			builder.append(provider.getProtocol()).append("://")
					.append(provider.getHost()).append(":")
					.append(provider.getPort()).append("/")
					.append(provider.getResourceUrl());
			
			// A null searchKey selects the nearest-stops query, so location must be non-null in
			// that case; with a searchKey, location and quantity are ignored. For example,
			// latitude 41.7, longitude 44.8 and quantity 5 give
			// .../GetNearestStops?latitude=41.7&longitude=44.8&psw=...&quantity=5.
			if(searchKey == null){
				double latitude = location.getLatitude();
				double longitude = location.getLongitude();
				builder.append("/GetNearestStops?").append("latitude=")
						.append(latitude).append("&").append("longitude=")
						.append(longitude).append("&psw=")
						.append(provider.getPassword()).append("&")
						.append("quantity=").append(quantity);
				JSONObject rawJson = parser.parse(builder.toString());
				// If service provided no results return null
				if(rawJson.get("d").equals(JSONObject.NULL))
					return null;
				result = rawJson.getJSONArray("d");
			} else {
				// If search string present
				builder.append("/GetAddressesBySubtring?").append("address=")
						.append(URLEncoder.encode(searchKey, "UTF-8")).append("&psw=")
						.append(provider.getPassword());
				JSONObject rawJson = parser.parse(builder.toString());
				// If service provided no results return null
				if(rawJson.get("d").equals(JSONObject.NULL))
					return null;
				result = rawJson.getJSONArray("d");
			}
			return result;
		}

		/**
		 * This is synchronized on the grabber, so concurrent list requests on one instance run one
		 * at a time; grabBusStopJSONArray itself is not synchronized.
		 */
		public synchronized List<BusStop> grabBusStopList(Location location,
				int quantity, String searchKey) throws JSONException, IOException {

			JSONArray busStopArray = grabBusStopJSONArray(location, quantity, searchKey);
			// Null carries the service's no-result case through unchanged, while an empty JSON
			// array yields an empty list.
			if(busStopArray == null)
				return null;
			int length = busStopArray.length();
			List<BusStop> busStops = new ArrayList<BusStop>(length);
			for(int i=0; i<length; ++i){
				JSONObject busStopJson = busStopArray.getJSONObject(i);
				BusStop busStop = BusinessObjectFactory.createBusStopFromJSON(busStopJson);
				busStops.add(busStop);
			}
			return busStops;
		}
		
	}
	
}
