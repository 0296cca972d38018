// Stand-in for the Umeng update SDK's UmengUpdateAgent (no registry serves it).
// There is no update service on this host: update only logs the call.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	public static void update(Context context) {
		Log.d("UmengUpdateAgent", "update (no update service)");
	}
}
