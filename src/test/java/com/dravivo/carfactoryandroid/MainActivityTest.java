package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.Program;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class MainActivityTest extends CourseTestCase {

	@Test
	public void programTabShowsTheFeedAndItsBannerOpensTheCourse() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity main = open(new Intent(app, MainActivity.class));
		main.findViewById(R.id.program_tabbar_layout).performClick();
		shows(main, "产品（2）>");
		main.findViewById(R.id.banner_list_item_program_home_banner).performClick();
		assertEquals("prog1", ((Program) started().getParcelableExtra(CourseDetailActivity.INTENT_KEY_PROGRAM)).getProgramId());
	}

	@Test
	public void liveTabListsTheClassesAndOpensTheirPage() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity main = open(new Intent(app, MainActivity.class));
		main.findViewById(R.id.vct_tabbar_layout).performClick();
		shows(main, "新能源车型技术直播");
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list_vct)).getRefreshableView();
		list.performItemClick(row(main, "新能源车型技术直播"), 1, 1);
		Intent live = started();
		assertEquals("/live/portal.jsp?id=vct1", live.getStringExtra(LiveCourseDetailActivity.INTENT_KEY_URL));
		Activity page = open(live);
		WebView web = (WebView) page.findViewById(R.id.webview_live_course_detail);
		assertEquals(serverUrl() + "/live/portal.jsp?id=vct1", shadowOf(web).getLastLoadedUrl());
	}
}
