/*
 * Fetches the buses expected at one stop from the remote JSON service and turns them into Bus
 * objects. The static factories build the package-private implementation around a JSONParser and a
 * ServiceProvider, and the one-argument factory uses the default ServiceProvider. grabBusList
 * calls grabBusJSONArray, which builds a GET URL from the provider's settings, parses the reply
 * and unwraps its "d" member. Each array element then goes through BusinessObjectFactory, and a
 * JSON null in "d" is passed up as null rather than as an empty list.
 */
package dlb.busstop.json;

import dlb.busstop.data.Bus;
import dlb.busstop.data.BusinessObjectFactory;
import dlb.busstop.utils.ServiceProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BusListGrabber {
	public static BusListGrabber getInstance(JSONParser parser, ServiceProvider provider){
		return new BusListGrabberImpl(parser, provider);
	}
	public static BusListGrabber getInstance(JSONParser parser){
		return getInstance(parser, ServiceProvider.getInstance());
	}
	public abstract JSONArray grabBusJSONArray(String stopId) throws JSONException, IOException;
	public abstract List<Bus> grabBusList(String locationId) throws JSONException, IOException;
	
	static class BusListGrabberImpl extends BusListGrabber{
		private JSONParser parser;
		private ServiceProvider provider;
		
		public BusListGrabberImpl(JSONParser parser, ServiceProvider provider){
			this.parser = parser;
			this.provider = provider;
		}
		
		public JSONArray grabBusJSONArray(String stopId) throws JSONException, IOException{
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append(provider.getProtocol()).append("://")
					.append(provider.getHost()).append(":")
					.append(provider.getPort()).append("/")
					.append(provider.getResourceUrl()).append("/GetStopInfoByID?")
					.append("stopid=").append(stopId).append("&")
					.append("psw=").append(provider.getPassword());
			
			JSONObject rawJson = parser.parse(urlBuilder.toString());
			
			// If service provided no results return null
			if(rawJson.get("d").equals(JSONObject.NULL))
				return null;
			
			// get and getJSONArray throw JSONException if "d" is missing or holds something other
			// than an array.
			return rawJson.getJSONArray("d");
		}
		
		public List<Bus> grabBusList(String locationId) throws JSONException, IOException{
			JSONArray busArray = grabBusJSONArray(locationId);
			// Null here means the service reported no results, so callers must check for null, not
			// only for an empty list.
			if(busArray == null)
				return null;
			int length = busArray.length();
			// The capacity is preset to the array length, and the buses keep the order of the
			// service response.
			List<Bus> buses = new ArrayList<Bus>(length);
			for(int i=0; i<length; ++i){
				JSONObject busJson = busArray.getJSONObject(i);
				Bus bus = BusinessObjectFactory.createBusFromJSON(busJson);
				buses.add(bus);
			}
			return buses;
		}
		
	}
	
}
