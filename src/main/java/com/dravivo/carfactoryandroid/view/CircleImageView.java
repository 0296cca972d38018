package com.dravivo.carfactoryandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dravivo.carfactoryandroid.R;

/**
 * An ImageView that draws its picture center-cropped into a circle, with an optional border
 * (civ_border_width, civ_border_color, civ_border_overlay) and a fill colour behind the picture
 * (civ_fill_color).
 */
public class CircleImageView extends ImageView {

	private int borderWidth = 0;
	private int borderColor = Color.BLACK;
	private boolean borderOverlay = false;
	private int fillColor = Color.TRANSPARENT;

	private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix shaderMatrix = new Matrix();
	private final RectF drawableRect = new RectF();
	private final RectF borderRect = new RectF();

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, borderWidth);
			borderColor = a.getColor(R.styleable.CircleImageView_civ_border_color, borderColor);
			borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, borderOverlay);
			fillColor = a.getColor(R.styleable.CircleImageView_civ_fill_color, fillColor);
			a.recycle();
		}
		setScaleType(ScaleType.CENTER_CROP);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmap(getDrawable());
		if (bitmap == null && fillColor == Color.TRANSPARENT && borderWidth == 0) {
			return;
		}
		float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom());
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
		float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
		borderRect.set(left, top, left + size, top + size);
		float borderRadius = (size - borderWidth) / 2f;

		drawableRect.set(borderRect);
		if (!borderOverlay && borderWidth > 0) {
			drawableRect.inset(borderWidth, borderWidth);
		}
		float drawableRadius = drawableRect.width() / 2f;

		if (fillColor != Color.TRANSPARENT) {
			fillPaint.setColor(fillColor);
			canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), drawableRadius, fillPaint);
		}
		if (bitmap != null) {
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			// Center-crop the bitmap into the drawable square
			float scale = Math.max(drawableRect.width() / bitmap.getWidth(),
					drawableRect.height() / bitmap.getHeight());
			shaderMatrix.setScale(scale, scale);
			shaderMatrix.postTranslate(drawableRect.left + (drawableRect.width() - bitmap.getWidth() * scale) / 2f,
					drawableRect.top + (drawableRect.height() - bitmap.getHeight() * scale) / 2f);
			shader.setLocalMatrix(shaderMatrix);
			bitmapPaint.setShader(shader);
			canvas.drawCircle(drawableRect.centerX(), drawableRect.centerY(), drawableRadius, bitmapPaint);
		}
		if (borderWidth > 0) {
			borderPaint.setStyle(Paint.Style.STROKE);
			borderPaint.setStrokeWidth(borderWidth);
			borderPaint.setColor(borderColor);
			canvas.drawCircle(borderRect.centerX(), borderRect.centerY(), borderRadius, borderPaint);
		}
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		int width = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicWidth();
		int height = drawable instanceof ColorDrawable ? 2 : drawable.getIntrinsicHeight();
		if (width <= 0 || height <= 0) {
			return null;
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
