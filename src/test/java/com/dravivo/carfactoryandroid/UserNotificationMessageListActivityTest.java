/*
 * Opens the message list from the personal center and checks that the first page holds 50 rows. It
 * then scrolls to the last row, reports the list idle and waits for a second load that brings the
 * total to 52. Finally it checks that tapping position 1 starts the notice detail screen with id
 * bul1.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class UserNotificationMessageListActivityTest extends AppTestCase {

	@Test
	public void messagesArePagedAndARowOpensItsLink() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity center = open(new Intent(app, MyCenterActivity.class));
		center.findViewById(R.id.allMessageContainer).performClick();
		Activity messages = open(started(UserNotificationMessageListActivity.class));
		PullToRefreshListView pullList = (PullToRefreshListView) messages.findViewById(R.id.pull_refresh_list);
		ListView list = pullList.getRefreshableView();
		waitForText(messages, "新公告：2024年第二季度服务技能竞赛通知");
		assertEquals(50, rows(list));

		// getCount also counts header and footer views, so count minus footers minus one is the
		// position of the last row before the footers.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		settle();
		// Reporting idle while the last row is selected is what makes the pull-to-refresh list ask
		// for the next page.
		pullList.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor(() -> rows(list) == 52);

		list.performItemClick(null, 1, 0);
		Intent link = started(NewsNoticesDetailActivity.class);
		assertEquals("bul1", link.getStringExtra(NewsNoticesDetailActivity.INTENT_KEY_NOTICE_ID));
	}

	/**
	 * Counts only the wrapped adapter's items, leaving out the header and footer views the list
	 * adds around them.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	/**
	 * Polls nextStarted until an intent for the given screen appears, and any intent for another
	 * screen is taken and skipped. The one-slot array carries the value out of the lambda, which
	 * cannot assign a local.
	 */
	private Intent started(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}
}
