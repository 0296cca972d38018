package com.dravivo.carfactoryandroid;

/**
 * App-wide fixed settings.
 */
public class ConfigureSetting {

	// 每页条数，分页请求 start=page*N&limit=N
	public static final int NUM_ITEM_PER_PAGE = 10;

	// 启动画面显示时间（毫秒）
	public static final long SPLASH_SCREEN_TIME = 2000;
}
