/*
 * Opens WeiUserListActivity in the following, follower and newFriend modes as zhangwei, then opens
 * the following mode for another user's nickname. Each check works through list rows, covering
 * names, the relationship button's toasts and server follow records, search filtering and opening
 * a user's dashboard.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class WeiUserListActivityTest extends CommunityTestCase {

	private static final int LIST = R.id.pull_refresh_list;

	/**
	 * Opens a list screen with the given mode and nickname, where null means the signed-in user's
	 * own lists, and waits until it shows exactly the given number of rows.
	 */
	private ListView users(WeiUserListMode mode, String nickName, int rows) throws Exception {
		Activity screen = open(new Intent(app, WeiUserListActivity.class)
				.putExtra(WeiUserListActivity.INTENT_KEY_MODE, mode).putExtra(WeiUserListActivity.INTENT_KEY_NICKNAME, nickName));
		ListView list = list(screen, LIST);
		waitForRows(list, rows);
		return list;
	}

	private static String name(ListView list, int row) {
		return visibleText(row(list, row).findViewById(R.id.name));
	}

	@Test
	public void followingFollowersAndNewFriendsFollowAndOpenDashboards() throws Exception {
		signInAsZhangwei();
		ListView following = users(WeiUserListMode.following, null, 3);
		assertEquals("赵敏", name(following, 0));
		row(following, 1).findViewById(R.id.relationship_button).performClick();
		// This account cannot be unfollowed, and its toast is checked without waiting, so it has
		// to appear synchronously on the click.
		assertEquals("该账户属于必须关注账户，无法取消关注", ShadowToast.getTextOfLatestToast());
		row(following, 2).findViewById(R.id.relationship_button).performClick();
		// Unfollowing goes through the server, so the test polls for the toast.
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		// List position 1 opens 赵敏, who is at row index 0, so list positions here run one ahead of
		// row indices.
		following.performItemClick(row(following, 0), 1, 1);
		assertEquals("赵敏", nextStarted().getStringExtra(CommunityDashboardActivity.INTENT_KEY_NICKNAME));

		ListView followers = users(WeiUserListMode.follower, null, 2);
		assertEquals("陈刚", name(followers, 1));
		row(followers, 1).findViewById(R.id.relationship_button).performClick();
		// Following back must add a follows record from zhangwei to chengang.
		waitFor(() -> find("follows", "from", "zhangwei", "to", "chengang") != null);

		ListView friends = users(WeiUserListMode.newFriend, null, 1);
		assertEquals("王老师", name(friends, 0));
		((EditText) ((Activity) friends.getContext()).findViewById(R.id.search_bar)).setText("赵");
		waitFor(() -> rows(friends) == 1 && name(friends, 0).equals("赵敏"));

		ListView hers = users(WeiUserListMode.following, "赵敏", 2);
		assertEquals("张伟", name(hers, 0));
		// For 赵敏's following list, the row for the signed-in user 张伟 has no relationship button.
		assertEquals(View.GONE, row(hers, 0).findViewById(R.id.relationship_button).getVisibility());
		assertNotNull(find("follows", "from", "zhaomin", "to", "xiaozhushou"));
	}
}
