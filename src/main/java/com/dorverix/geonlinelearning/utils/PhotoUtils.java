/*
 * Builds the shared image loader settings, one placeholder drawable per image kind, and handles
 * EXIF rotation of photos. The three display option sets are built once, when the class loads.
 */
package com.dorverix.geonlinelearning.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.dravivo.carfactoryandroid.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.File;
import java.io.IOException;

/**
 * Image loader setup and display options, and photo rotation helpers.
 */
public class PhotoUtils {

	// 横图（banner、课程大图）
	public static DisplayImageOptions horizonImageOptions = buildOptions(R.drawable.default_banner);
	// 竖图（课程封面）
	public static DisplayImageOptions verticalImageOptions = buildOptions(R.drawable.default_cover);
	// 远程专递图片
	public static DisplayImageOptions remoteImageOptions = buildOptions(R.drawable.default_cover);

	/**
	 * The placeholder shows while loading, for an empty URI and on failure. RGB_565 stores 2 bytes
	 * per pixel instead of the 4 of ARGB_8888 and has no alpha, so a 1000x1000 image takes about 2
	 * MB instead of 4 MB.
	 */
	private static DisplayImageOptions buildOptions(int placeholder) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(placeholder)
				.showImageForEmptyUri(placeholder)
				.showImageOnFail(placeholder)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * Loader configuration with a memory cache and a disk cache in cacheDir.
	 */
	public static ImageLoaderConfiguration getImageLoaderConfig(Context context, File cacheDir) {
		// Loads on threads two steps below normal priority and keeps one size per image in memory.
		// The LRU memory cache holds 4 * 1024 * 1024 = 4,194,304 bytes. Disk files are named by
		// the MD5 of the URL. LIFO loads the most recently requested images first, such as the
		// rows just scrolled into view.
		return new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new LruMemoryCache(4 * 1024 * 1024))
				.diskCache(new UnlimitedDiskCache(cacheDir))
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
	}

	/**
	 * 读取图片的旋转角度（EXIF），0、90、180 或 270
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 for normal, flipped or undefined orientation, and also when the file cannot be
		// read.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 旋转图片，返回新的图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// Returns a new rotated bitmap and leaves the source for the caller to recycle. A
		// 4000x3000 bitmap rotated by 90 comes back as 3000x4000.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * Skips null and already recycled bitmaps, so it may be called more than once on the same
	 * bitmap.
	 */
	public static void recycle(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}
}
