package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

/**
 * Host activity that only places a CommunityFragment in fragContainer.
 */
public class CommunityActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.community_activity);

		// Runs only on a fresh create; a restored instance keeps the fragment the manager restores.
		if (savedInstanceState == null) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			CommunityFragment frag = new CommunityFragment();
			trx.add(R.id.fragContainer, frag);
			trx.show(frag).commit();
		}
	}

}
