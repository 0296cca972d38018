package com.dorverix.geonlinelearning.download.utils;

import android.os.Environment;

import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.io.IOException;

public class StorageUtils {

	/**
	 * This is also true for read-only media, so it does not mean files can be written. Use
	 * isSdCardWrittenable for that.
	 */
	public static boolean isSDCardPresent() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	public static boolean isSdCardWrittenable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Creates the folder the downloaded course files go to, <external>/chegongfang/offline/medias/,
	 * the folder the players and the cache list open them from.
	 */
	public static void mkdir() throws IOException {
		File dir = new File(Utils.getExternalCacheDir().getPath() + "/offline/medias/");
		// mkdirs also creates missing parents. A folder that already exists is not an error.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
	}
}
