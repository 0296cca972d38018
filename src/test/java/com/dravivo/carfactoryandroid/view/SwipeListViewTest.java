/*
 * Builds a SwipeListView with two rows in a bare activity and lays it out at 480x800. It swipes
 * the first row left and checks that the row scrolls by exactly getRightViewWidth. It then checks
 * that deleteItem scrolls the row back to 0.
 */
package com.dravivo.carfactoryandroid.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SwipeListViewTest {

	@Test
	public void deleteItemClosesTheSwipedRow() {
		final Activity activity = Robolectric.setupActivity(Activity.class);
		final SwipeListView list = new SwipeListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "a", "b" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A left pane filling the row and a right pane beyond its right edge
				LinearLayout row = new LinearLayout(activity);
				row.addView(new View(activity), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
				// The right pane is exactly getRightViewWidth wide, which is the scroll the open
				// row is expected to reach.
				row.addView(new View(activity), new LinearLayout.LayoutParams(list.getRightViewWidth(), 100));
				return row;
			}
		});
		activity.setContentView(list);
		// The explicit measure and layout give the rows real bounds, so the touches at y=50 land
		// in row 0, whose height is 100.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);

		// This swipe sends DOWN at x=400, MOVEs at 350, 300, 250, 200 and 150, then UP at 100, a
		// 300-pixel drag to the left.
		swipe(list, 400, 100, 50);
		View row = list.getChildAt(0);
		assertEquals(list.getRightViewWidth(), row.getScrollX());

		list.deleteItem(row);
		assertEquals(0, row.getScrollX());
	}

	/**
	 * Event times are 0, 10 and 20 ms, and the loop stops before reaching toX so that the UP event
	 * alone lands there.
	 */
	private void swipe(View view, float fromX, float toX, float y) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (float x = fromX - 50; x > toX; x -= 50) {
			view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
