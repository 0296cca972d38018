/*
 * Wraps one private SharedPreferences file named "settings", with typed get and set methods for
 * string and boolean keys. Each setter commits at once. A getter returns its default when the key
 * is absent.
 */
package com.dorverix.geonlinelearning.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings.
 */
public class SharedPreferencesSettings {

	private static final String PREFERENCE_NAME = "settings";

	// 服务器地址
	public static final String PREFERENCE_KEY_DOMAIN = "domain";
	// 是否第一次使用
	public static final String PREFERENCE_KEY_IS_FIRST_USER = "is_first_user";
	// 是否第一次在线考试
	public static final String PREFERENCE_KEY_IS_FIRST_ONLINE_TEST = "is_first_online_test";
	// 直播课程上次刷新时间
	public static final String PREFERENCE_KEY_HOME_REFREASH_TIME_LIVECOURSE = "home_refresh_time_livecourse";

	/**
	 * Loaded once in the constructor and reused for every read and write.
	 */
	private SharedPreferences preferences;

	public SharedPreferencesSettings(Context context) {
		preferences = context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * getString throws ClassCastException if the key holds a boolean, so each key must always be
	 * read with the type it was saved with.
	 */
	public String getPreferenceValue(String key, String defaultValue) {
		return preferences.getString(key, defaultValue);
	}

	public boolean getPreferenceValue(String key, boolean defaultValue) {
		return preferences.getBoolean(key, defaultValue);
	}

	public void setPreferenceValue(String key, String value) {
		// commit writes synchronously on the calling thread; its boolean result is not checked.
		preferences.edit().putString(key, value).commit();
	}

	public void setPreferenceValue(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}
}
