package com.dorverix.geonlinelearning.download;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.database.Store.CourseScheduleCacheColumns;
import com.dorverix.geonlinelearning.download.utils.StorageUtils;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The in-process download queue that DownloadService drives. Files go to
 * <offline dir>/offline/medias/<last URL segment>, written as "<name>.download" until complete;
 * progress is kept in course_schedule_cache (file_size, download_size, download_sate) and
 * announced by the DownloadListActivity broadcast with extras "type" and "url".
 */
public class DownloadManager {
	private static final String TAG = "DownloadManager";

	public static final String ACTION_DOWNLOAD_BROADCAST = "com.dorverix.geonlinelearning.download.activities.DownloadListActivity";

	// Request types (extra "type" of the service intent) and broadcast types share these codes.
	public static final int TYPE_PROCESS = 0;
	public static final int TYPE_COMPLETE = 1;
	public static final int TYPE_START = 2;
	public static final int TYPE_PAUSE = 3;
	public static final int TYPE_DELETE = 4;
	public static final int TYPE_CONTINUE = 5;
	public static final int TYPE_ADD = 6;

	// Values of the download_sate column, the same codes the screens use for a row.
	private static final int STATE_DOWNLOADING = 1;
	private static final int STATE_PAUSED = 2;
	private static final int STATE_DONE = 3;

	/**
	 * At most three downloads run at once; later tasks wait in the executor queue and still count
	 * as downloading.
	 */
	private static final int MAX_DOWNLOAD_THREAD_COUNT = 3;
	private static final int TIMEOUT = 20000;
	/**
	 * Per task, the row and a broadcast are updated at most once every 500 ms.
	 */
	private static final long PROGRESS_INTERVAL = 500;

	private static DownloadManager instance;

	private final Context context;
	/**
	 * Also the lock for every database access here. Locks are taken in the order manager, task,
	 * databaseHelper, never the reverse.
	 */
	private final DatabaseHelper databaseHelper;
	private final ExecutorService executor = Executors.newFixedThreadPool(MAX_DOWNLOAD_THREAD_COUNT);
	// Running or waiting for a free thread.
	private final List<DownloadTask> downloadingTasks = new ArrayList<DownloadTask>();
	/**
	 * A URL is in at most one of these two lists: every add to one follows a removal from the
	 * other.
	 */
	private final List<String> pausingUrls = new ArrayList<String>();

	private DownloadManager(Context context) {
		this.context = context;
		databaseHelper = new DatabaseHelper(context);
	}

	/**
	 * One queue per application.
	 */
	public static synchronized DownloadManager getInstance(Context context) {
		Context appContext = context.getApplicationContext();
		// Any Context of the same app gets the same queue; a new one is made only when the
		// application context differs.
		if (instance == null || instance.context != appContext) {
			instance = new DownloadManager(appContext);
		}
		return instance;
	}

	public synchronized boolean hasDownloading(String url) {
		return findDownloading(url) != null;
	}

	public synchronized boolean hasPausing(String url) {
		return pausingUrls.contains(url);
	}

	public synchronized int getDownloadingTaskCount() {
		return downloadingTasks.size();
	}

	public synchronized int getPausingTaskCount() {
		return pausingUrls.size();
	}

	/**
	 * Start-up: queues every cached file whose row is not complete and that is neither queued nor
	 * paused in this process.
	 */
	public synchronized void startManage() {
		// URLs are collected first, so tasks start after the cursor is closed and the database
		// lock released.
		List<String> urls = new ArrayList<String>();
		synchronized (databaseHelper) {
			Cursor cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null, null, null, null);
			try {
				while (cursor.moveToNext()) {
					String url = cursor.getString(cursor.getColumnIndex(CourseScheduleCacheColumns.URL));
					String fileSize = cursor.getString(cursor.getColumnIndex(CourseScheduleCacheColumns.FILE_SIZE));
					String downloadedSize = cursor.getString(cursor.getColumnIndex(CourseScheduleCacheColumns.DOWNLOADED_SIZE));
					// A row is unfinished when file_size is null or its text differs from
					// download_size: "1048576" against "524288" queues it, equal texts skip it.
					if (url != null && (fileSize == null || !fileSize.equals(downloadedSize))) {
						urls.add(url);
					}
				}
			} finally {
				cursor.close();
			}
		}
		for (String url : urls) {
			// pausingUrls lives only in memory, so in a new process every unfinished row is
			// queued, including rows marked paused.
			if (!hasPausing(url)) {
				startTask(url, TYPE_ADD);
			}
		}
	}

	public synchronized void addTask(String url) {
		startTask(url, TYPE_ADD);
	}

	public synchronized void continueTask(String url) {
		startTask(url, TYPE_CONTINUE);
	}

	public synchronized void pauseTask(String url) {
		DownloadTask task = findDownloading(url);
		// A URL that is not queued is ignored, with no row change or broadcast.
		if (task == null) {
			return;
		}
		task.stop();
		downloadingTasks.remove(task);
		pausingUrls.add(url);
		ContentValues values = new ContentValues();
		values.put(CourseScheduleCacheColumns.DOWNLOAD_STATE, STATE_PAUSED);
		updateRow(url, values);
		sendBroadcast(TYPE_PAUSE, url);
	}

	/**
	 * Drops the task, its finished and partial files and its cache row; the program row goes too
	 * once it has no file left.
	 */
	public synchronized void deleteTask(String url) {
		DownloadTask task = findDownloading(url);
		if (task != null) {
			task.stop();
			downloadingTasks.remove(task);
		}
		pausingUrls.remove(url);
		try {
			File file = getFile(url);
			file.delete();
			new File(file.getPath() + ".download").delete();
		} catch (MalformedURLException e) {
			Log.e(TAG, "bad url " + url, e);
		}
		synchronized (databaseHelper) {
			String programId = null;
			Cursor cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null, "url = ? ",
					new String[] { url }, null);
			if (cursor.moveToFirst()) {
				programId = cursor.getString(cursor.getColumnIndex(CourseScheduleCacheColumns.PROGRAM_ID));
			}
			cursor.close();
			databaseHelper.delete(DataType.COURSE_SCHEDULE_CACHE, "url = ? ", new String[] { url });
			if (programId != null) {
				cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null, "program_id = ? ",
						new String[] { programId }, null);
				int left = cursor.getCount();
				cursor.close();
				if (left == 0) {
					databaseHelper.delete(DataType.COURSE_PROGRAM_CACHE, "program_id = ? ",
							new String[] { programId });
				}
			}
		}
		sendBroadcast(TYPE_DELETE, url);
	}

	private void startTask(String url, int broadcastType) {
		// A null or already queued URL is ignored, so continuing a running download does nothing.
		if (url == null || findDownloading(url) != null) {
			return;
		}
		pausingUrls.remove(url);
		DownloadTask task = new DownloadTask(url);
		downloadingTasks.add(task);
		executor.execute(task);
		sendBroadcast(broadcastType, url);
	}

	private DownloadTask findDownloading(String url) {
		for (DownloadTask task : downloadingTasks) {
			if (task.url.equals(url)) {
				return task;
			}
		}
		return null;
	}

	/**
	 * The local file the players open: the last path segment of the URL in the offline folder.
	 */
	private File getFile(String url) throws MalformedURLException {
		// The last path segment names the file: path /media/c1/lesson.mp4 gives lesson.mp4, so
		// URLs ending in the same name share one file.
		String fileName = new File(new URL(url).getFile()).getName();
		return new File(Utils.getDiskOfflineCacheDir(context).toString() + "/offline/medias/", fileName);
	}

	private void updateRow(String url, ContentValues values) {
		synchronized (databaseHelper) {
			databaseHelper.update(DataType.COURSE_SCHEDULE_CACHE, values, "url = ? ", new String[] { url });
		}
	}

	private void sendBroadcast(int type, String url) {
		Intent intent = new Intent(ACTION_DOWNLOAD_BROADCAST);
		intent.setPackage(context.getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("url", url);
		context.sendBroadcast(intent);
	}

	/**
	 * Renames the finished file into place and marks the row complete: download_size and file_size
	 * hold the same text, which the screens read as downloaded.
	 */
	private synchronized void complete(DownloadTask task, File tempFile, File file, long size) throws IOException {
		// A task stopped meanwhile by pause or delete renames nothing and leaves the row as they
		// set it.
		if (!task.isRunning()) {
			return;
		}
		if (!tempFile.renameTo(file)) {
			throw new IOException("cannot rename " + tempFile);
		}
		downloadingTasks.remove(task);
		ContentValues values = new ContentValues();
		values.put(CourseScheduleCacheColumns.FILE_SIZE, String.valueOf(size));
		values.put(CourseScheduleCacheColumns.DOWNLOADED_SIZE, String.valueOf(size));
		values.put(CourseScheduleCacheColumns.DOWNLOAD_STATE, STATE_DONE);
		updateRow(task.url, values);
		sendBroadcast(TYPE_COMPLETE, task.url);
	}

	/**
	 * A task that failed on its own is kept as paused, so the user can continue it.
	 */
	private synchronized void fail(DownloadTask task, Exception e) {
		// Failures after stop() are ignored; pause or delete already set the row.
		if (!task.isRunning()) {
			return;
		}
		Log.e(TAG, "download failed " + task.url, e);
		task.stop();
		downloadingTasks.remove(task);
		pausingUrls.add(task.url);
		ContentValues values = new ContentValues();
		values.put(CourseScheduleCacheColumns.DOWNLOAD_STATE, STATE_PAUSED);
		updateRow(task.url, values);
		sendBroadcast(TYPE_PAUSE, task.url);
	}

	/**
	 * Downloads one URL, continuing a partial file with a Range request. Once stop() has returned,
	 * the task writes neither the file nor the row any more.
	 */
	private class DownloadTask implements Runnable {
		private final String url;
		private boolean running = true;

		DownloadTask(String url) {
			this.url = url;
		}

		synchronized boolean isRunning() {
			return running;
		}

		/**
		 * Returns at once: a read still waiting on the network ends on its own and writes nothing.
		 */
		synchronized void stop() {
			// run() checks this flag under the same lock before opening the file and before each
			// write, which gives the guarantee above.
			running = false;
		}

		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream in = null;
			FileOutputStream out = null;
			try {
				StorageUtils.mkdir();
				File file = getFile(url);
				File tempFile = new File(file.getPath() + ".download");
				// 0 when no temp file exists; 300000 bytes on disk asks for "bytes=300000-".
				long start = tempFile.length();

				conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				if (start > 0) {
					conn.setRequestProperty("Range", "bytes=" + start + "-");
				}
				int code = conn.getResponseCode();
				if (code == HttpURLConnection.HTTP_OK) {
					// The server sent the whole file, not the rest of it.
					start = 0;
				} else if (code != HttpURLConnection.HTTP_PARTIAL) {
					// Any other code, 416 included, ends in fail() and leaves the task paused.
					throw new IOException("HTTP " + code);
				}
				long length = conn.getContentLengthLong();
				// Resuming at 300000 with 700000 bytes left gives 1000000; an unknown length is -1
				// and leaves file_size as it was.
				long total = length < 0 ? -1 : start + length;
				in = conn.getInputStream();

				// Checked before opening the file, so a task stopped while connecting never
				// truncates the temp file or marks its row downloading.
				synchronized (this) {
					if (!running) {
						return;
					}
					// Appends only when resuming; after a 200 reply the temp file starts over from
					// empty.
					out = new FileOutputStream(tempFile, start > 0);
					ContentValues values = new ContentValues();
					if (total >= 0) {
						values.put(CourseScheduleCacheColumns.FILE_SIZE, String.valueOf(total));
					}
					values.put(CourseScheduleCacheColumns.DOWNLOAD_STATE, STATE_DOWNLOADING);
					updateRow(url, values);
				}

				byte[] buffer = new byte[8192];
				long downloaded = start;
				long lastReport = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					synchronized (this) {
						if (!running) {
							return;
						}
						out.write(buffer, 0, n);
						downloaded += n;
						long now = System.currentTimeMillis();
						// The last bytes are reported by complete(), so a row never reads as
						// finished before the file has its final name.
						if (now - lastReport >= PROGRESS_INTERVAL && downloaded != total) {
							lastReport = now;
							ContentValues values = new ContentValues();
							values.put(CourseScheduleCacheColumns.DOWNLOADED_SIZE, String.valueOf(downloaded));
							updateRow(url, values);
							sendBroadcast(TYPE_PROCESS, url);
						}
					}
				}
				// Closed before the rename so every byte is flushed; null keeps finally from
				// closing it twice.
				out.close();
				out = null;
				// The size is the count of bytes received, so it is set even when the server gave
				// no length.
				complete(this, tempFile, file, downloaded);
			} catch (IOException e) {
				fail(this, e);
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					Log.w(TAG, "close failed " + url, e);
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		}
	}
}
