package com.dorverix.geonlinelearning.utils;

import android.os.Environment;

import java.io.File;

/**
 * Cache folders. They default to external storage; MyApplication points them at the internal
 * cache directory when there is no SD card.
 */
public class FileUtil {

	private static final String IMAGE_CACHE_PATH = "/chegongfang/imagecache";
	private static final String DATA_PATH = "/chegongfang/data";
	private static final String DOWNLOAD_PATH = "/chegongfang/download";

	// 图片缓存目录
	public static String DEFAULT_CACHE_FOLDER = Environment.getExternalStorageDirectory().getPath() + IMAGE_CACHE_PATH;
	// 数据缓存目录
	public static String DEFAULT_CACHE_PRIVATE = Environment.getExternalStorageDirectory().getPath() + DATA_PATH;
	// 安装包下载目录
	public static String APK_DOWNLOAD = Environment.getExternalStorageDirectory().getPath() + DOWNLOAD_PATH;

	/**
	 * Returns only the relative suffix, so a caller can place it under another root.
	 */
	public static String getImageCachePath() {
		return IMAGE_CACHE_PATH;
	}

	public static String getDataPath() {
		return DATA_PATH;
	}

	public static String getDownloadPath() {
		return DOWNLOAD_PATH;
	}

	public static boolean isSdCardExists() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Returns the folder, creating it when missing.
	 */
	public static File checkAndMkdirs(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			// The result of mkdirs is ignored. The returned File may still not exist, for example
			// on storage that cannot be written.
			dir.mkdirs();
		}
		return dir;
	}
}
