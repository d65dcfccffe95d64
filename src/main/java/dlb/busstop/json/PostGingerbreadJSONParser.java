/*
 * Opens an HttpURLConnection for each request and keeps it so that release can disconnect it after
 * JSONParser.parse has read the body.
 */
package dlb.busstop.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * JSONParser used on Environments: Gingerbread and higher.
 * Holds & Disposes HttpUrlConnection once opened.
 */
public class PostGingerbreadJSONParser extends JSONParser{
	/**
	 * Each call overwrites this field, so one instance serves one request at a time.
	 */
	private HttpURLConnection conn;

	@Override
	protected InputStream getInputStream(String url) throws IOException {
		conn = (HttpURLConnection) new URL(url).openConnection();

		// These calls send the request and read the status line before the body stream is taken;
		// their return values are discarded.
		conn.getResponseCode();
		conn.getResponseMessage();

		return conn.getInputStream();
	}

	@Override
	protected void release() {
		if(conn != null)
			conn.disconnect();
	}
	
}
