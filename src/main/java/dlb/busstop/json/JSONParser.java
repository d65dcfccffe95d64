/*
 * Downloads a URL and parses the whole response body as one JSON object. getInstance picks the
 * HttpURLConnection-based subclass on Gingerbread and later, and PreGingerbreadJSONParser
 * otherwise. parse drives the subclass hooks in a fixed order: getInputStream opens the
 * connection, the body is read to its end, and release always runs afterwards, even when reading
 * or parsing throws.
 */
package dlb.busstop.json;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONParser {
	protected static final String TAG = "JSONParser";
	
	public static JSONParser getInstance(){
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
			return new PostGingerbreadJSONParser();
		}
		else{
			return new PreGingerbreadJSONParser();
		}
	}
	
	protected abstract InputStream getInputStream(String url) throws IOException;
	protected abstract void release();
	
	public JSONObject parse(String url) throws JSONException, IOException{
		JSONObject rawJSON;
		try{	
			InputStream in = getInputStream(url);
			rawJSON = new JSONObject(readToEnd(in));
		}
		finally {
			release();
		}
		return rawJSON;
	}
	
	private String readToEnd(InputStream in) throws IOException{
		// A null stream raises an unchecked RuntimeException, not an IOException.
		if(in == null)
			throw new RuntimeException("Unable to read null InputStream");
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		
		// The body is read in 1024-byte chunks until read returns -1; a 2500-byte body takes reads
		// of 1024, 1024 and 452.
		byte[] buff = new byte[1024];
		int read = 0;
		while( (read = in.read(buff)) != -1){
			bos.write(buff, 0, read);
		}
		
		// The bytes are decoded with the platform default charset.
		return new String(bos.toByteArray());
	}
	
}
