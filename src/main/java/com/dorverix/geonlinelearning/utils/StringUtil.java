package com.dorverix.geonlinelearning.utils;

import com.dorverix.geonlinelearning.net.ServerRestClient;

/**
 * String helpers: null-safe text and picture URLs.
 */
public class StringUtil {

	private static final String FILE_PATH = "/service/rest/tk.File/";

	/**
	 * null becomes "", anything else is returned as it is.
	 */
	public static String formatString(String str) {
		return str == null ? "" : str;
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		// Whitespace-only strings count as blank here, unlike in isEmpty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * Two digits: 5 becomes "05", 12 stays "12".
	 */
	public static String addZero(int i) {
		return i < 10 ? "0" + i : String.valueOf(i);
	}

	/**
	 * URL of a horizontal (banner) picture, see {@link #formatImageUrlString(String)}.
	 */
	public static String formatHorizonImageUrlString(String image) {
		return formatImageUrlString(image);
	}

	/**
	 * URL of a vertical (cover) picture, see {@link #formatImageUrlString(String)}.
	 */
	public static String formatVerticalImageUrlString(String image) {
		return formatImageUrlString(image);
	}

	/**
	 * An http(s) URL stays as it is, a server path ("/...") is put on SERVER_URL, and anything
	 * else is a file id served at SERVER_URL/service/rest/tk.File/id. A blank value gives null,
	 * which the image loaders show as their placeholder.
	 */
	private static String formatImageUrlString(String image) {
		if (isBlank(image)) {
			return null;
		}
		String value = image.trim();
		// A prefix check only, so "https" passes, and so does any value that starts with "http".
		if (value.startsWith("http")) {
			return value;
		}
		if (value.startsWith("/")) {
			return ServerRestClient.SERVER_URL + value;
		}
		// For example, "abc" becomes SERVER_URL + "/service/rest/tk.File/abc".
		return ServerRestClient.SERVER_URL + FILE_PATH + value;
	}
}
