/*
 * Hosts one ExamFragment in the community_activity container, adding it only on first creation so
 * that after recreation the fragment manager restores it instead of a duplicate being added.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

public class ExamActivity extends FragmentActivity {
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.community_activity);
        
		if (savedInstanceState == null) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			ExamFragment frag = new ExamFragment();
			trx.add(R.id.fragContainer, frag);
			trx.show(frag).commit();
		}
    }
}
