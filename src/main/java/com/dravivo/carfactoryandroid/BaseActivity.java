package com.dravivo.carfactoryandroid;

import android.app.Activity;
import android.os.Bundle;

/**
 * Common superclass of the app's screens: each one registers itself with MyApplication, so that
 * MyApplication.exit() can finish every screen.
 */
public class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Every subclass is registered here, as long as it calls super.onCreate.
		MyApplication.addActivity(this);
	}
}
