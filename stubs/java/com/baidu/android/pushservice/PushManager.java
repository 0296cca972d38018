// Stand-in for the Baidu push SDK's PushManager (no registry serves it).
// There is no push service on this host: startWork only logs the call.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

	private static final String TAG = "PushManager";

	public static void startWork(Context context, int loginType, String apiKey) {
		Log.d(TAG, "startWork loginType=" + loginType + " apiKey=" + apiKey + " (no push service)");
	}
}
