/*
 * A screen whose creation only runs the base activity's setup and sets no layout of its own.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;

public class MenuChapterActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

}
