// Stand-in for ShareSDK's ShareSDK entry class (no registry serves it).
// There is no share service on this host: init and stop only log the calls.
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

public class ShareSDK {

	private static final String TAG = "ShareSDK";

	public static void initSDK(Context context, String appKey) {
		Log.d(TAG, "initSDK (no share service)");
	}

	public static void stopSDK(Context context) {
		Log.d(TAG, "stopSDK");
	}
}
