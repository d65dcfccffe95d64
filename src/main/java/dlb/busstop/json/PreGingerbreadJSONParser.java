/*
 * Hands the parent JSONParser a stream from URL.openStream and keeps it in one field so that
 * release can close it. Only one stream is tracked, so a second getInputStream before release
 * replaces the field.
 */
package dlb.busstop.json;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * JSONParser used on Environments older than Gingerbread, where HttpURLConnection is unreliable.
 * Holds & Closes the URL's stream once opened.
 */
public class PreGingerbreadJSONParser extends JSONParser{
	private InputStream in;

	@Override
	protected InputStream getInputStream(String url) throws IOException {
		in = new URL(url).openStream();
		return in;
	}

	@Override
	protected void release() {
		try {
			if(in != null)
				in.close();
		} catch (IOException e) {
			// nothing left to release
		}
		in = null;
	}
	
}
