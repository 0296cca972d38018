/*
 * Installs one shared handler as the process default for uncaught exceptions. It logs each crash
 * with the thread name, then hands the exception to the handler that was in place before init.
 */
package com.dorverix.geonlinelearning.utils;

import android.content.Context;
import android.util.Log;

/**
 * 未捕获异常处理：记录异常，再交给原来的默认处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static CrashHandler instance = new CrashHandler();

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// init may run again (a new Application in the same process); never chain to ourselves.
		if (current != this) {
			mDefaultHandler = current;
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "未捕获异常，线程：" + thread.getName(), ex);
		// When there was no earlier default handler, the exception is only logged here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
