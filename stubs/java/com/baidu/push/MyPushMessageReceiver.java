// Stand-in for the app-side Baidu push receiver (its source and the Baidu push SDK are not available).
// pushUrl holds a link to open once the main screen shows; no push service runs here, so the
// receiver only logs what it gets.
package com.baidu.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyPushMessageReceiver extends BroadcastReceiver {

	private static final String TAG = "MyPushMessageReceiver";

	public static String pushUrl;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "onReceive " + intent.getAction());
	}
}
