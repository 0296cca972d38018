/*
 * Exercises the community home feed against the test server's blog data: opening it from the home
 * grid, cached then refreshed pages, paging by scroll, filtering by category, the counters menu,
 * the plus popup, search, row actions and the links inside a post. Rows are built through the
 * adapter with the shared row helpers. Server effects are awaited through find() on the blog
 * lists, because actions reach the server asynchronously. Each test signs in as zhangwei, whose
 * counters, follows and likes are the ones checked.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.CommunityMessage;

import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityActivityTest extends CommunityTestCase {

	/**
	 * The id of the pull-to-refresh wrapper, not of the ListView; list() unwraps it.
	 */
	private static final int FEED = R.id.pull_refresh_list_community_home;

	/** A counter button of the menu: "new/total". */
	private static String counts(View menu, int button) {
		// Both number views are looked up inside the given button, since every counter button
		// reuses the same child ids.
		View b = menu.findViewById(button);
		return visibleText(b.findViewById(R.id.community_menu_button_number_new))
				+ visibleText(b.findViewById(R.id.community_menu_button_number_total));
	}

	@Test
	public void theFeedShowsItsCacheThenTheRefreshedFeed() throws Exception {
		Activity home = signInAsZhangwei();
		GridView tiles = (GridView) home.findViewById(R.id.gvContent);
		// Tile 3 of the home grid opens the community; its view is made by the adapter just for
		// the click, and position and id are both 3.
		tiles.performItemClick(tiles.getAdapter().getView(3, null, tiles), 3, 3);
		// The intent is kept so the community can be opened a second time with it below.
		Intent intent = nextStarted();
		Activity community = open(intent);
		ListView feed = list(community, FEED);
		waitForRows(feed, 10);
		assertTrue(rowText(feed, 0).contains("今天给客户讲解了新车型的保养计划"));
		// Finishing this first instance means the second open starts afresh from the same intent.
		community.finish();

		// Post b17 goes to the head of the server's posts only after the first load, so it can
		// appear only after a refresh.
		blog("posts").asList().add(0, JsonParser.parseString("{\"id\": \"b17\", \"account\": \"zhaomin\", "
				+ "\"content\": \"新帖子\", \"createDate\": \"2024-06-11T08:00:00+08:00\"}"));
		// the cached page shows first, then the refreshed one with the newer post
		ListView cached = list(open(intent), FEED);
		// Right after opening, the feed still has 10 rows and the old first post, because no new
		// page has arrived yet.
		assertEquals(10, rows(cached));
		assertTrue(rowText(cached, 0).contains("今天给客户讲解了新车型的保养计划"));
		// waitWhileTicking, not waitFor, because the newer page shows only once the main looper's
		// clock moves on.
		waitWhileTicking(() -> rowText(cached, 0).contains("新帖子"));
	}

	@Test
	public void theFeedPagesByTheLastIdAndFiltersByCategory() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		ListView feed = list(community, FEED);
		waitForRows(feed, 10);
		// Scrolling to the end asks for the next page after the last loaded id: 10 plus 4 older
		// posts makes 14, and the last is the welcome post.
		scrollToEnd(community, FEED);
		waitForRows(feed, 14);
		assertTrue(rowText(feed, 13).contains("欢迎来到交流社区"));

		// a full refresh also loads the categories
		pullToRefresh(community, FEED);
		GridView categories = (GridView) community.findViewById(R.id.category_gridview_community_home);
		// The category grid fills only after the full refresh; 5 categories are expected.
		waitWhileTicking(() -> categories.getAdapter().getCount() == 5);
		community.findViewById(R.id.bottom_filter_button_community_home).performClick();
		// Category 3 is clicked in the grid the bottom filter button shows, which narrows the feed
		// to 2 posts.
		categories.getAdapter().getView(3, null, categories).performClick();
		waitForRows(feed, 2);
		assertTrue(rowText(feed, 1).contains("市场部本月活动方案已发布"));
	}

	@Test
	public void theCountersMenuThePlusPopupAndSearchLeadOn() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		View menu = community.findViewById(R.id.community_home_menu);
		// Each counter reads as new/total; the wait is on one counter only, and the rest are then
		// checked straight away.
		waitFor(() -> counts(menu, R.id.community_home_menu_my_comment_list).equals("4/14"));
		assertEquals("1/2", counts(menu, R.id.community_home_menu_my_at_list));
		assertEquals("1/1", counts(menu, R.id.community_home_menu_my_comment_at_list));
		assertEquals("2/4", counts(menu, R.id.community_home_menu_my_thumbup_list));
		assertEquals("3/3", counts(menu, R.id.community_home_menu_my_pm_list));
		assertEquals("1/2", counts(menu, R.id.community_home_menu_my_gift_list));
		assertEquals("2", visibleText(menu.findViewById(R.id.community_menu_button_my_favorite_number)));
		assertEquals(View.VISIBLE, community.findViewById(R.id.new_message_indicator_community_home).getVisibility());

		// The title is tapped first, as a user opens the menu, before its buttons are clicked.
		community.findViewById(R.id.title_community_home).performClick();
		menu.findViewById(R.id.community_home_menu_my_at_list).performClick();
		// The at button opens the message list in atList mode; the gift button starts a screen
		// whose url extra is the server's showGift page.
		assertEquals(CommunityMessageListMode.atList, nextStarted().getSerializableExtra(CommunityMessageListActivity.INTENT_KEY_MODE));
		menu.findViewById(R.id.community_home_menu_my_gift_list).performClick();
		assertEquals(serverUrl() + "/app/api/blog/showGift.jsp", nextStarted().getStringExtra("url"));

		// The plus button shows a popup window: child 1 of its content leads to the new-friend
		// user list, and child 0 to composing a post.
		community.findViewById(R.id.add_button_community_home).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
		assertEquals(WeiUserListMode.newFriend, nextStarted().getSerializableExtra(WeiUserListActivity.INTENT_KEY_MODE));
		community.findViewById(R.id.add_button_community_home).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		assertEquals(ComposeWeiboActivity.class.getName(), nextStarted().getComponent().getClassName());

		community.findViewById(R.id.search_button_community).performClick();
		// Only text is typed into the search bar, and no button is pressed, before the two results
		// are awaited.
		Activity search = openNext();
		((EditText) search.findViewById(R.id.search_bar)).setText("培训");
		ListView found = list(search, R.id.pull_refresh_list);
		waitForRows(found, 2);
		assertTrue(rowText(found, 0).contains("周末培训的照片"));
	}

	@Test
	public void rowActionsLikeBookmarkFollowAndDelete() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		ListView feed = list(community, FEED);
		waitForRows(feed, 10);
		// Row 1 is post b15 and row 0 is zhaomin's post b16, as the server lookups below show.
		View course = row(feed, 1);
		course.findViewById(R.id.thumbup_button).performClick();
		// The count is read from the same view that was clicked, since row() makes a new view on
		// every call.
		waitFor(() -> find("likes", "postId", "b15", "account", "zhangwei") != null);
		assertEquals("1", visibleText(course.findViewById(R.id.thumbup_button)));

		View zhaomin = row(feed, 0);
		zhaomin.findViewById(R.id.more_action_button).performClick();
		// choose() clicks the dialog item with that text and settles; each action is then checked
		// on the server's lists and by its toast.
		choose("收藏");
		waitFor(() -> find("bookmarks", "postId", "b16", "account", "zhangwei") != null);
		waitFor(() -> "已加入收藏".equals(ShadowToast.getTextOfLatestToast()));
		zhaomin.findViewById(R.id.more_action_button).performClick();
		choose("取消收藏");
		waitFor(() -> find("bookmarks", "postId", "b16", "account", "zhangwei") == null);

		zhaomin.findViewById(R.id.more_action_button).performClick();
		choose("取消关注");
		waitFor(() -> find("follows", "from", "zhangwei", "to", "zhaomin") == null);
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		// Row 4 is another post by zhaomin, so following from it restores the follow that was just
		// removed.
		row(feed, 4).findViewById(R.id.more_action_button).performClick();
		choose("关注");
		waitFor(() -> find("follows", "from", "zhangwei", "to", "zhaomin") != null);
		course.findViewById(R.id.more_action_button).performClick();
		assertFalse(visibleText(((AlertDialog) ShadowDialog.getLatestDialog()).getListView()).contains("取消关注"));

		row(feed, 2).findViewById(R.id.more_action_button).performClick();
		choose("删除");
		// Deleting row 2, post b14, takes the feed from 10 to 9 rows and removes the post from the
		// server.
		waitForRows(feed, 9);
		assertNull(find("posts", "id", "b14"));
	}

	@Test
	public void rowsOpenTheDetailImagesLinksAndTheCourseCard() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		ListView feed = list(community, FEED);
		waitForRows(feed, 10);
		View zhaomin = row(feed, 0);
		zhaomin.performClick();
		// Tapping the row itself passes the whole post as a Parcelable, and its id must be b16.
		assertEquals("b16", ((CommunityMessage) nextStarted().getParcelableExtra("message")).getCommnityMessageID());
		((ViewGroup) zhaomin.findViewById(R.id.community_message_image_list)).findViewById(R.id.community_message_imageView1).performClick();
		Activity images = openNext();
		// Clicking community_message_imageView1 opens the gallery on page 1 of its 2 pages.
		assertEquals(1, ((ViewPager) images.findViewById(R.id.pager)).getCurrentItem());
		assertEquals(2, ((ViewPager) images.findViewById(R.id.pager)).getAdapter().getCount());

		// clickLink clicks the span whose text equals the string. A mention passes the nickname
		// without the @, and a topic passes the name without the # signs.
		clickLink(zhaomin.findViewById(R.id.message_content), "@张伟");
		assertEquals("张伟", nextStarted().getStringExtra("nickname"));
		clickLink(zhaomin.findViewById(R.id.message_content), "#售后服务#");
		assertEquals("售后服务", nextStarted().getStringExtra(CommunityMessageListActivity.INTENT_KEY_TOPIC));
		// A plain web link opens the Cordova web screen.
		clickLink(row(feed, 3).findViewById(R.id.message_content), "http://www.example.com/live");
		assertEquals(CordovaWebActivity.class.getName(), nextStarted().getComponent().getClassName());

		View course = row(feed, 1);
		// The course card's title fills in later, so the card is clicked only after it appears;
		// the card leads to program prog1.
		waitFor(() -> visibleText(course.findViewById(R.id.title_in_card)).equals("新车型上市培训"));
		course.findViewById(R.id.card_view).performClick();
		assertEquals("prog1", nextStarted().getStringExtra("programId"));
	}
}
