/*
 * Checks the program list screen in its favourites and history modes against the test server. The
 * favourites test loads a second page by scrolling to the end and then reads that mode's cache
 * file on disk. The history test opens the list from a link, then reopens the same link while
 * holding the server's lock and expects the earlier first title at once.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;

public class ProgramListActivityTest extends CourseTestCase {

	@Test
	public void favouritesLoadTheNextPageAndCacheTheFirst() throws Exception {
		signIn("zhangwei", "zw123456");
		ProgramListActivity list = open(ProgramListActivity.class, new Intent(app, ProgramListActivity.class)
				.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.favourite)
				.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "我的收藏"));
		shows(list, "保险理赔实务");
		// Before scrolling, a title from the second page is not shown.
		assertFalse(visibleText(list.getWindow().getDecorView()).contains("年度培训计划"));
		scrollToEnd(list.mPullRefreshListView);
		shows(list, "年度培训计划");
		assertTrue(visibleText(list.getWindow().getDecorView()).contains("新车型上市培训"));
		// The cache is expected to hold prog11 from the first page but not prog12 from the second.
		String cachePath = Utils.getDiskCacheDir(app) + "/caches/program_favourite";
		until(() -> String.valueOf(Utils.readFile(cachePath)).contains("prog11"));
		assertFalse(Utils.readFile(cachePath).contains("prog12"));
	}

	@Test
	public void historyShowsItsCacheBeforeTheRefreshAndATileOpensTheCourse() throws Exception {
		Activity main = signIn("zhangwei", "zw123456");
		Utils.openUrlScheme(main, "sgmels://program?path=recents");
		Intent link = started();
		Activity history = open(link);
		shows(history, "学习历史");
		until(() -> "售后服务标准流程".equals(firstTitle(history)));
		// While the server does not answer, the list can only come from the cache.
		final ProgramListActivity again;
		// The cover is clicked inside the lock; the refresh ends and the started intent is read
		// only after the lock is released.
		synchronized (server) {
			again = (ProgramListActivity) open(link);
			until(() -> "售后服务标准流程".equals(firstTitle(again)));
			again.findViewById(R.id.program1_cover).performClick();
		}
		until(() -> !again.mPullRefreshListView.isRefreshing());
		Intent opened = started();
		assertEquals(ScheduleDetailActivity.class.getName(), opened.getComponent().getClassName());
		// The first tile opens program prog2.
		assertEquals("prog2", opened.getStringExtra("programId"));
	}

	private static String firstTitle(Activity list) {
		// Returns null while the first tile is not laid out yet, so until keeps waiting instead of
		// throwing.
		TextView title = (TextView) list.findViewById(R.id.program1_title);
		return title == null ? null : title.getText().toString();
	}
}
