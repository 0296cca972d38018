package com.dorverix.geonlinelearning.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;

/**
 * Pages over a list of fragments that the caller owns and may append to (then
 * notifyDataSetChanged). It is a state adapter: a new adapter over new fragments shows those new
 * fragments, where a FragmentPagerAdapter would re-attach the old ones found by tag.
 */
public class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

	private ArrayList<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		// Kept by reference, not copied, so appends the caller makes show up after
		// notifyDataSetChanged.
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never asked for a page.
		return fragments == null ? 0 : fragments.size();
	}
}
