package com.dravivo.carfactoryandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.dravivo.carfactoryandroid.R;

/**
 * A single-line TextView that shrinks its text size, down to minTextSize, until the text fits
 * its width. Attributes: sizeToFit (default true), minTextSize (default 8sp) and precision (px,
 * default 0.5).
 */
public class AutofitTextView extends TextView {

	private boolean sizeToFit = true;
	private float minTextSize;
	private float maxTextSize;
	private float precision = 0.5f;
	private Paint paint = new Paint();

	public AutofitTextView(Context context) {
		this(context, null);
	}

	public AutofitTextView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.textViewStyle);
	}

	public AutofitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8,
				context.getResources().getDisplayMetrics());
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutofitTextView, defStyle, 0);
			sizeToFit = a.getBoolean(R.styleable.AutofitTextView_sizeToFit, sizeToFit);
			minTextSize = a.getDimension(R.styleable.AutofitTextView_minTextSize, minTextSize);
			precision = a.getFloat(R.styleable.AutofitTextView_precision, precision);
			a.recycle();
		}
		maxTextSize = getTextSize();
		setSingleLine(true);
	}

	@Override
	public void setTextSize(int unit, float size) {
		super.setTextSize(unit, size);
		maxTextSize = getTextSize();
		refitText();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		refitText();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			refitText();
		}
	}

	/** Binary search between minTextSize and the set size, to within precision. */
	private void refitText() {
		// Called from the TextView constructor before the fields are set
		if (!sizeToFit || paint == null || maxTextSize <= 0) {
			return;
		}
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		if (width <= 0) {
			return;
		}
		String text = getText().toString();
		paint.set(getPaint());
		float size = maxTextSize;
		paint.setTextSize(size);
		if (paint.measureText(text) > width) {
			float low = minTextSize;
			float high = maxTextSize;
			while (high - low > precision) {
				float mid = (low + high) / 2;
				paint.setTextSize(mid);
				if (paint.measureText(text) > width) {
					high = mid;
				} else {
					low = mid;
				}
			}
			size = low;
		}
		super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
