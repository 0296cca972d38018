package com.dravivo.carfactoryandroid.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A banner that shows its children one screen at a time, side by side, and pages between them
 * with a horizontal swipe. A tap reports the current screen to the OnItemClickListener; each
 * change of screen is reported to the OnScrollListener.
 */
public class BannerLayout extends ViewGroup {

	public interface OnItemClickListener {
		void onClick(int index, View childview);
	}

	public interface OnScrollListener {
		void onScroll(int index, View childview);
	}

	private static final int SNAP_VELOCITY = 600;

	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	private int currentScreen = 0;
	private float downX;
	private float lastX;
	private boolean isDragging;
	private OnItemClickListener onItemClickListener;
	private OnScrollListener onScrollListener;

	public BannerLayout(Context context) {
		this(context, null);
	}

	public BannerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public int getCurrentScreenIndex() {
		return currentScreen;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		onItemClickListener = listener;
	}

	public void setOnScrollListener(OnScrollListener listener) {
		onScrollListener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int childWidthSpec = MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(),
				MeasureSpec.EXACTLY);
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(),
					child.getLayoutParams().height);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = i * width + getPaddingLeft();
			child.layout(left, getPaddingTop(), left + child.getMeasuredWidth(),
					getPaddingTop() + child.getMeasuredHeight());
		}
		// The children may have been replaced by fewer ones
		if (currentScreen >= getChildCount()) {
			currentScreen = Math.max(0, getChildCount() - 1);
		}
		if (scroller.isFinished()) {
			scrollTo(currentScreen * width, 0);
		}
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = ev.getX();
			isDragging = !scroller.isFinished();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(ev.getX() - downX) > touchSlop) {
				isDragging = true;
				lastX = ev.getX();
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		}
		return isDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isDragging = !scroller.isFinished();
			if (isDragging) {
				scroller.abortAnimation();
			}
			downX = lastX = x;
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!isDragging && Math.abs(x - downX) > touchSlop) {
				isDragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (isDragging) {
				int maxScroll = Math.max(0, (getChildCount() - 1) * getWidth());
				int scrollX = (int) (getScrollX() + lastX - x);
				scrollTo(Math.max(0, Math.min(maxScroll, scrollX)), 0);
				lastX = x;
			}
			return true;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				velocityTracker.computeCurrentVelocity(1000);
				float velocity = velocityTracker.getXVelocity();
				if (velocity > SNAP_VELOCITY && currentScreen > 0) {
					snapToScreen(currentScreen - 1);
				} else if (velocity < -SNAP_VELOCITY && currentScreen < getChildCount() - 1) {
					snapToScreen(currentScreen + 1);
				} else {
					snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
				}
			} else if (onItemClickListener != null && currentScreen < getChildCount()) {
				onItemClickListener.onClick(currentScreen, getChildAt(currentScreen));
			}
			recycleVelocityTracker();
			isDragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (isDragging) {
				snapToScreen((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
			}
			recycleVelocityTracker();
			isDragging = false;
			return true;
		}
		return true;
	}

	private void snapToScreen(int screen) {
		screen = Math.max(0, Math.min(screen, getChildCount() - 1));
		int dx = screen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
		invalidate();
		if (screen != currentScreen) {
			currentScreen = screen;
			if (onScrollListener != null) {
				onScrollListener.onScroll(screen, getChildAt(screen));
			}
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}
}
