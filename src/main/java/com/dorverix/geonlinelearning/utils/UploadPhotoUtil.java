package com.dorverix.geonlinelearning.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes photos at a bounded size before they are processed or uploaded.
 */
public class UploadPhotoUtil {

	/**
	 * Decodes the picture at path, subsampled so it is not much larger than maxWidth x maxHeight.
	 * With exactFit the result is then scaled down, keeping its aspect ratio, to fit inside that
	 * box. Returns null when the file cannot be decoded.
	 */
	public static Bitmap getUpLoadImage(String path, int maxWidth, int maxHeight, boolean exactFit) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// Reads bounds only. For an unreadable file, outWidth is -1 and the loop does not run.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles while halving again still meets both limits. A 4000x3000 picture for a 1000x1000
		// box gets sample size 2 and decodes at 2000x1500.
		while (options.outWidth / (sampleSize * 2) >= maxWidth
				&& options.outHeight / (sampleSize * 2) >= maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null || !exactFit) {
			return bitmap;
		}
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		if (scale >= 1) {
			return bitmap;
		}
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
				Math.round(bitmap.getHeight() * scale), true);
		// createScaledBitmap may return the source itself, and only a different bitmap lets the
		// source be recycled.
		if (scaled != bitmap) {
			bitmap.recycle();
		}
		return scaled;
	}
}
