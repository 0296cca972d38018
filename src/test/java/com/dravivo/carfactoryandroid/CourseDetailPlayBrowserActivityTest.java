/*
 * Signs in, opens a program's detail and taps the state icon on a web courseware row. The browser
 * must load that courseware's page from the test server, and leaving it must add a study log for
 * that schedule.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;

public class CourseDetailPlayBrowserActivityTest extends CourseTestCase {

	@Test
	public void webCoursewareShowsItsPageAndLogsTheStudy() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog2");
		shows(detail, "交车与回访");
		tap(detail, "交车与回访", R.id.imageview_item_state);
		Activity browser = open(started());
		WebView page = (WebView) browser.findViewById(R.id.webView);
		assertEquals(serverUrl() + "/media/web/cw22/index.html", shadowOf(page).getLastLoadedUrl());
		// The log count is taken before leaving, so the check below looks only at the log written
		// on the way out.
		int before = logs();
		browser.findViewById(R.id.textview_back).performClick();
		logged(before, "cw22");
	}
}
