// Stand-in for the Umeng analytics SDK's MobclickAgent (no registry serves it).
// There is no analytics service on this host: no online config is fetched, so every parameter
// reads as "" (the real agent's value for an unknown key).
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	public static void updateOnlineConfig(Context context) {
		Log.d(TAG, "updateOnlineConfig (no analytics service)");
	}

	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
