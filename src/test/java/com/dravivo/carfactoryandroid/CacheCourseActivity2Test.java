/*
 * Drives one course file through the second cache screen: queued from the course detail, counted
 * as downloading, paused, resumed, finished and then deleted. The detail screen and the cache
 * screen stay open side by side. Each tap on the row's download button is followed by
 * runDownloadService, which hands the app's pending service request to a freshly built
 * DownloadService. The state of both screens, the zip on disk and the detail row's button is
 * checked after each step.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

public class CacheCourseActivity2Test extends CourseTestCase {

	@Test
	public void queuedCourseIsListedPausedResumedFinishedAndDeleted() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog1");
		shows(detail, "新车型亮点讲解");
		Activity cache = open(CacheCourseActivity2.class, new Intent(app, CacheCourseActivity2.class));
		shows(cache, "下载中（0）");
		// The course file waits for the server until the test lets it go, so the download can be paused.
		synchronized (server) {
			tap(detail, "新车型亮点讲解", R.id.button_download);
			runDownloadService();
			shows(cache, "下载中（1）");
			// The downloading tab lists the queued file under its course's title, so the queued
			// entry is visible before it is paused.
			cache.findViewById(R.id.downloading_textview).performClick();
			shows(cache, "新车型上市培训");
			// A second tap on the same button pauses the running download, and DownloadManager
			// then reports a pausing entry for the zip's server URL.
			tap(detail, "新车型亮点讲解", R.id.button_download);
			runDownloadService();
			assertTrue(DownloadManager.getInstance(app).hasPausing(serverUrl() + "/media/course/cw11.zip"));
		}
		// The third tap comes after the lock is released and resumes the paused download, so the
		// file can arrive and the downloaded count reaches one.
		tap(detail, "新车型亮点讲解", R.id.button_download);
		runDownloadService();
		shows(cache, "已下载（1）");
		File zip = new File(Utils.getDiskOfflineCacheDir(app) + "/offline/medias/cw11.zip");
		assertTrue(zip.length() > 0);
		// A finished download hides the detail row's download button; until runs the main looper
		// between checks so the row can redraw.
		until(() -> row(detail, "新车型亮点讲解").findViewById(R.id.button_download).getVisibility() == View.INVISIBLE);

		cache.findViewById(R.id.downloaded_textview).performClick();
		shows(cache, "已缓存");
		// deleted here while the other cache screen is away, the course leaves both lists
		ActivityController<CacheCourseActivity> other = Robolectric.buildActivity(CacheCourseActivity.class).setup();
		shows(other.get(), "已下载（1）");
		other.pause();
		tap(cache, "新车型上市培训", R.id.item_right);
		// The item_right tap starts the delete; the list must still match its adapter when the
		// screen's redraw message is queued.
		listUnchangedUntilRedraw(cache, (ListView) cache.findViewById(R.id.swipe_list_view));
		runDownloadService();
		shows(cache, "已下载（0）");
		other.resume();
		listUnchangedUntilRedraw(other.get(), (ListView) other.get().findViewById(R.id.swipe_list_view));
		shows(other.get(), "已下载（0）");
		// Deleting removes the zip from disk and shows the detail row's download button again.
		assertFalse(zip.exists());
		assertEquals(View.VISIBLE, row(detail, "新车型亮点讲解").findViewById(R.id.button_download).getVisibility());
	}
}
