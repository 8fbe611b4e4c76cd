/*
 * Reports whether ConnectivityManager has an active network that is connected; with no active
 * network the info is null and the result is false.
 */
package com.welrania.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class JPushUtil {

	/** True when the device has a connected network. */
	public static boolean isConnected(Context context) {
		ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
