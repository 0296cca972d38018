/*
 * Exercises three tabs of the main screen against the test server. The message tab has an unread
 * badge; opening a message marks it read and the right-hand button deletes it. The program feed's
 * banner opens the first program. The live list's row opens a web page built from the server URL
 * and the row's relative path.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.Program;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

public class MainActivityTest extends CourseTestCase {

	@Test
	public void homeListsTheMessagesAndOpensReadsAndDeletesThem() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity main = open(new Intent(app, MainActivity.class));
		String first = "新公告：2024年第二季度服务技能竞赛通知";
		shows(main, first);
		// The badge's parent holds the count text, here 5 unread messages.
		assertEquals("5", visibleText((View) main.findViewById(R.id.sgm_home_tabbar_badge).getParent()));
		assertEquals(View.VISIBLE, row(main, first).findViewById(R.id.new_indicator).getVisibility());

		ListView list = (ListView) main.findViewById(R.id.user_message_list_sgm_home);
		list.performItemClick(row(main, first), 0, 0);
		assertEquals("bul1", started().getStringExtra(NewsNoticesDetailActivity.INTENT_KEY_NOTICE_ID));
		// Opening the message makes the server mark msg1 with status "Yes", and after that the
		// row's new indicator is hidden.
		until(() -> message("msg1").get("status").getAsString().equals("Yes"));
		assertEquals(View.INVISIBLE, row(main, first).findViewById(R.id.new_indicator).getVisibility());

		tap(main, first, R.id.item_right);
		// Deleting removes the message both on the server and from the list.
		until(() -> message("msg1") == null && row(main, first) == null);
	}

	/**
	 * Scans the server's messages by id and returns null when none matches, which the delete check
	 * relies on.
	 */
	private JsonObject message(String id) {
		for (JsonElement message : server.data.getAsJsonArray("messages")) {
			if (message.getAsJsonObject().get("id").getAsString().equals(id)) {
				return message.getAsJsonObject();
			}
		}
		return null;
	}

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
		// The page joins the server URL to the relative path from the extra before loading it.
		assertEquals(serverUrl() + "/live/portal.jsp?id=vct1", shadowOf(web).getLastLoadedUrl());
	}
}
