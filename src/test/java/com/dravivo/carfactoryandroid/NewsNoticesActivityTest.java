/*
 * Checks the bulletin list and detail screens under a tall screen qualifier, which lets many rows
 * lay out at once. Opening a bulletin from a list row or from a link is expected to record it as
 * read on the server's readBy list, in the local NEWS_READ table, and in the row marker or the
 * list's static read set. The helpers read a row marker's drawable resource, look a bulletin up in
 * the server data and wait for a given screen to start.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.utils.Utils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class NewsNoticesActivityTest extends AppTestCase {

	@Test
	public void listPagesAndARowOpensTheBulletinMarkedReadLocallyAndOnTheServer() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity center = open(new Intent(app, MyCenterActivity.class));
		center.findViewById(R.id.allNoticeContainer).performClick();
		Activity notices = open(started(NewsNoticesActivity.class));
		PullToRefreshListView pullList = (PullToRefreshListView) notices.findViewById(R.id.pull_refresh_list);
		ListView list = pullList.getRefreshableView();
		waitForText(notices, "2024年第二季度服务技能竞赛通知");
		// Before anything is opened, row 3 is already read and row 1 is not.
		assertEquals(R.drawable.has_read, mark(list, 3));
		assertEquals(R.drawable.has_not_read, mark(list, 1));

		// Selecting the last data row, past the footers, and reporting an idle scroll makes the
		// list load its next page.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		settle();
		pullList.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForText(notices, "春节期间服务安排");

		// Position 1 is the row whose marker was has_not_read above, bulletin bul1.
		list.performItemClick(null, 1, 0);
		Activity detail = open(started(NewsNoticesDetailActivity.class));
		waitForText(detail, "2024年第二季度服务技能竞赛通知\n请各经销商于6月15日前完成报名");
		waitFor(() -> readBy("bul1").contains(new JsonPrimitive("zhangwei")));
		DatabaseHelper database = new DatabaseHelper(app);
		Cursor read = database.query(DataType.NEWS_READ, null, "news_id = ?", new String[] { "bul1" }, null);
		// Exactly one local row for bul1 shows the read was stored once.
		assertEquals(1, read.getCount());
		read.close();
		database.close();
		// The same row position now shows the read marker.
		assertEquals(R.drawable.has_read, mark(list, 1));
	}

	@Test
	public void aBulletinLinkOpensTheDetailById() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		Utils.openUrlScheme(home, "sgmels://bulletin?id=bul5");
		Activity detail = open(started(NewsNoticesDetailActivity.class));
		waitForText(detail, "五月优秀学员表彰");
		waitFor(() -> readBy("bul5").contains(new JsonPrimitive("zhangwei")));
		assertTrue(NewsNoticesActivity.mListReadNews.contains("bul5"));
	}

	/** The read marker of the list row at the position. */
	private static int mark(ListView list, int position) {
		// The row view is built fresh from the adapter, and the check uses the resource id its
		// state view's background was created from.
		return shadowOf(list.getAdapter().getView(position, null, list).findViewById(R.id.textview_item_state)
				.getBackground()).getCreatedFromResId();
	}

	private JsonArray readBy(String bulletinId) {
		// Returns null when no bulletin in the server data has that id.
		for (JsonElement bulletin : server.data.getAsJsonArray("bulletins")) {
			if (bulletin.getAsJsonObject().get("id").getAsString().equals(bulletinId)) {
				return bulletin.getAsJsonObject().getAsJsonArray("readBy");
			}
		}
		return null;
	}

	private Intent started(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		// Consumes started intents until one targets the given screen.
		waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}
}
