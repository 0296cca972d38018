package com.dorverix.geonlinelearning.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state helpers.
 */
public class NetworkUtils {

	/**
	 * True when the active connection is mobile data (not Wi-Fi), so downloads cost traffic.
	 */
	public static boolean is3G(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network counts as not mobile, so the result is false when offline.
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE;
	}
}
