/*
 * Reports whether the device has an active network that is connected, using the Android
 * ConnectivityManager.
 */
package dlb.busstop.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Collection of helpful utilities to check for network state
 */
public class NetworkUtils {
	
	/**
	 * Checks if device is connected to the internet or not
	 * @return true if connected to the internet
	 */
	public static boolean internetAvailable(Context context){
		ConnectivityManager conManager = (ConnectivityManager) 
				context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
		// No active network gives null and counts as offline; an active network that is still
		// connecting also returns false.
		return networkInfo != null && networkInfo.isConnected();
	}

}
