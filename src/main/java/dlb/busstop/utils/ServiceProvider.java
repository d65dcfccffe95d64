/*
 * Supplies the connection settings that the grabber classes join into request URLs. getInstance
 * returns a new DefaultProvider on every call. Its host and port come from the busstop.host and
 * busstop.port system properties, with fixed fallbacks when these are unset.
 */
package dlb.busstop.utils;

public abstract class ServiceProvider {
	public static ServiceProvider getInstance(){
		return new DefaultProvider();
	}
	public abstract String getProtocol();
	public abstract String getHost();
	public abstract int getPort();
	public abstract String getResourceUrl();
	public abstract String getPassword();
	
	static class DefaultProvider extends ServiceProvider{
		public String getProtocol(){ return "http"; }
		public String getHost(){ return System.getProperty("busstop.host", "busstop-service.example"); }
		/**
		 * Integer.getInteger falls back to 80 when the property is missing or is not a valid
		 * integer.
		 */
		public int getPort(){ return Integer.getInteger("busstop.port", 80); }
		public String getResourceUrl(){ return "service.svc"; }
		public String getPassword(){ return "YOUR_SERVICE_PASSWORD"; }
	}
}
