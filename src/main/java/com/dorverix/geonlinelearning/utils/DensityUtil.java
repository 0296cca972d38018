package com.dorverix.geonlinelearning.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.Display;

/**
 * Screen unit helpers.
 */
public class DensityUtil {

	/**
	 * dp to px, rounded.
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The +0.5f rounds non-negative values: 3 dp at density 1.5 is 4.5 px, giving 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Width (x) and height (y) of the display in px.
	 */
	public static Point getDisplaySize(Display display) {
		Point size = new Point();
		display.getSize(size);
		return size;
	}
}
