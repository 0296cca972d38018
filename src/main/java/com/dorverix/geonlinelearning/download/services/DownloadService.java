/*
 * Receives download commands as started-service intents and passes each one to the
 * DownloadManager. onCreate fetches the manager once. Each onStartCommand then reads the type and
 * url extras and calls the matching manager method. Binding is not offered.
 */
package com.dorverix.geonlinelearning.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dorverix.geonlinelearning.download.DownloadManager;

/**
 * Started by the actions ...download.services.IDownloadService and IDownloadService2 with the
 * extras "type" (2 start-up, 3 pause, 4 delete, 5 continue, 6 add) and "url"; the work runs in
 * DownloadManager.
 */
public class DownloadService extends Service {
	private DownloadManager mDownloadManager;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null refuses binding, so clients can reach the service only through
		// startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mDownloadManager = DownloadManager.getInstance(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The intent can be null when the system restarts the service after killing it, and such a
		// call does nothing.
		if (intent != null) {
			int type = intent.getIntExtra("type", -1);
			String url = intent.getStringExtra("url");
			switch (type) {
			case DownloadManager.TYPE_START:
				mDownloadManager.startManage();
				break;
			case DownloadManager.TYPE_PAUSE:
				mDownloadManager.pauseTask(url);
				break;
			case DownloadManager.TYPE_DELETE:
				mDownloadManager.deleteTask(url);
				break;
			case DownloadManager.TYPE_CONTINUE:
				mDownloadManager.continueTask(url);
				break;
			case DownloadManager.TYPE_ADD:
				mDownloadManager.addTask(url);
				break;
			default:
				break;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
}
