package com.dorverix.geonlinelearning.viewpagerutils;

import android.content.Context;
import android.widget.Scroller;

/**
 * A Scroller whose scrolls all take the same time; set into a ViewPager (its mScroller field) so
 * page changes run at a steady speed.
 */
public class FixedSpeedScroller extends Scroller {

	// 翻页时长（毫秒）
	private static final int DURATION = 800;

	public FixedSpeedScroller(Context context) {
		super(context);
	}

	/**
	 * Both overloads force DURATION, so a requested time is ignored and every scroll, including a
	 * ViewPager page change, takes 800 ms.
	 */
	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, DURATION);
	}
}
