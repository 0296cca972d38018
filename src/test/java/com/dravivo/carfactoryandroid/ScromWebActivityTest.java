/*
 * Robolectric test of the SCORM player. From the chapter rows of course prog5 it opens chapter two
 * and checks the loaded URL and the landscape orientation. It polls the server for the view count
 * and the chapter's finished state. It then picks chapter three from the player's own chapter
 * list, which must load it and hide the list, and the menu button must show the list again.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.Test;

public class ScromWebActivityTest extends CourseTestCase {

	@Test
	public void playerOpensTheChapterLogsItAndSwitchesChapters() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity detail = detail("prog5");
		shows(detail, "第三章 促成交易");
		String rows = visibleText(detail.getWindow().getDecorView());
		// Joined with " | ", each chapter gives its title, its state and its play action in order.
		// Chapter three has not started.
		assertTrue(rows, rows.contains("第一章 认识客户需求 | 已完成 | 播放 | 第二章 产品展示六方位 | 未完成 | 播放 | 第三章 促成交易 | 未开始"));
		// Tapping the state image of chapter two is what starts the player.
		tap(detail, "第二章 产品展示六方位", R.id.imageview_item_state);
		Activity player = open(started());
		WebView web = (WebView) player.findViewById(R.id.webViewContent);
		assertEquals(serverUrl() + "/scorm/prog5/ch52/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
		shows(player, "第三章 促成交易");
		// Each chapter opened raises the course view count by one: 211 after the first, 212 after
		// the switch.
		until(() -> program("prog5").get("view").getAsInt() == 211);
		until(() -> "FINISHED".equals(state().getAsJsonObject("chapters").get("ch52").getAsString()));

		ListView chapters = (ListView) player.findViewById(R.id.lvChapter);
		// Position 2 of the player's chapter list is chapter three, so the web view loads ch53.
		chapters.performItemClick(chapters.getChildAt(2), 2, 2);
		assertEquals(serverUrl() + "/scorm/prog5/ch53/index.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.GONE, chapters.getVisibility());
		until(() -> program("prog5").get("view").getAsInt() == 212);
		player.findViewById(R.id.ivMenu).performClick();
		assertEquals(View.VISIBLE, chapters.getVisibility());
	}
}
