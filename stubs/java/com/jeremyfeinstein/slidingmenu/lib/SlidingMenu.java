// Stand-in for the SlidingMenu library's SlidingMenu (jfeinstein; no registry serves it).
// A small version: the menu layout sits behind the activity's content, and toggle() opens it by
// moving the content aside (no drag or animation). Mode 0 puts the menu on the left, 1 on the right.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;

	private static final int MODE_RIGHT = 1;

	private FrameLayout behind;
	private FrameLayout above;
	private int mode;
	// Kept only: this version has no drag, and the menu is never shown half open to be faded.
	private int touchModeAbove;
	private float fadeDegree;
	private int behindOffset;
	private boolean open;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		behind.setVisibility(View.GONE);
		addView(behind, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMode(int mode) {
		this.mode = mode;
		placeBehind();
	}

	public void setTouchModeAbove(int touchModeAbove) {
		this.touchModeAbove = touchModeAbove;
	}

	public void setFadeDegree(float fadeDegree) {
		this.fadeDegree = fadeDegree;
	}

	/** The part of the content left visible while the menu is open, in pixels. */
	public void setBehindOffset(int behindOffset) {
		this.behindOffset = behindOffset;
		placeBehind();
	}

	public void setMenu(int layoutResId) {
		behind.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutResId, behind, true);
	}

	/** Moves the activity's content view into this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		// slideStyle is ignored; the library's SLIDING_WINDOW would move the whole window, not
		// just the content.
		ViewGroup contentParent = (ViewGroup) activity.findViewById(android.R.id.content);
		View content = contentParent.getChildAt(0);
		contentParent.removeView(content);
		above.addView(content);
		contentParent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void toggle() {
		open = !open;
		behind.setVisibility(open ? View.VISIBLE : View.GONE);
		placeAbove();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeAbove();
	}

	private void placeBehind() {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) behind.getLayoutParams();
		// Mode 2, the library's menus on both sides, gives only a left menu here.
		params.gravity = mode == MODE_RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		params.leftMargin = mode == MODE_RIGHT ? behindOffset : 0;
		params.rightMargin = mode == MODE_RIGHT ? 0 : behindOffset;
		behind.setLayoutParams(params);
	}

	private void placeAbove() {
		int shift = open ? Math.max(getWidth() - behindOffset, 0) : 0;
		above.setTranslationX(mode == MODE_RIGHT ? -shift : shift);
	}
}
