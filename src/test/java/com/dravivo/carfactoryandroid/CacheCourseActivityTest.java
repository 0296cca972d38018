/*
 * Checks the first cache screen against a download queued from the course detail while that screen
 * is already open. The downloaded count rises to one, and a row click opens CourseDetailActivity
 * carrying the program. Deleting the row empties this list and also the list of a paused
 * CacheCourseActivity2 once it resumes.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.Program;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class CacheCourseActivityTest extends CourseTestCase {

	@Test
	public void listsACourseQueuedWhileItIsOpenAndOpensItsDetail() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog10");
		shows(detail, "安全驾驶要点");
		Activity cache = open(new Intent(app, CacheCourseActivity.class));
		shows(cache, "已下载（0）");
		tap(detail, "安全驾驶要点", R.id.button_download);
		runDownloadService();
		shows(cache, "已下载（1）");
		shows(cache, "已缓存");
		ListView list = (ListView) cache.findViewById(R.id.swipe_list_view);
		// Position 0 is the first row; the started intent must name CourseDetailActivity and carry
		// the Program parcelable for prog10.
		list.performItemClick(row(cache, "安全驾驶"), 0, 0);
		Intent course = started();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		assertEquals("prog10", ((Program) course.getParcelableExtra(CourseDetailActivity.INTENT_KEY_PROGRAM)).getProgramId());

		// deleted here while the other cache screen is away, the course leaves both lists
		ActivityController<CacheCourseActivity2> other = Robolectric.buildActivity(CacheCourseActivity2.class).setup();
		shows(other.get(), "已下载（1）");
		other.pause();
		// The delete reaches DownloadService as a started service, so runDownloadService has to
		// run before the count drops to zero.
		tap(cache, "安全驾驶", R.id.item_right);
		listUnchangedUntilRedraw(cache, list);
		runDownloadService();
		shows(cache, "已下载（0）");
		other.resume();
		listUnchangedUntilRedraw(other.get(), (ListView) other.get().findViewById(R.id.swipe_list_view));
		shows(other.get(), "已下载（0）");
	}
}
