/*
 * Tests the community dashboard for the signed-in user and for another user. The own dashboard
 * shows the profile header as row 0 with follow counts and no relationship button. Its background
 * is replaced by picking a picture, cropping it and uploading it, after which the server's user
 * record holds the crop's fileId as backGround. Another user's dashboard is reached from a feed
 * avatar: its header's relation icon follows only changes about that user, and its gift and
 * message buttons pass that user's nickname on.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import standin.ServerStandIn;

public class CommunityDashboardActivityTest extends CommunityTestCase {

	/**
	 * The pull-to-refresh wrapper id that holds the dashboard's list.
	 */
	private static final int LIST = R.id.pull_refresh_list;

	/**
	 * Reads which drawable resource the header's relationship button was made from, so the tests
	 * can compare follow states by resource id.
	 */
	private static int relation(ListView list) {
		return shadowOf(((ImageView) row(list, 0).findViewById(R.id.relationship_button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void theOwnDashboardCountsListsAndChangesItsBackground() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		community.findViewById(R.id.community_home_menu_dashboard).performClick();
		Activity dashboard = openNext();
		ListView list = list(dashboard, LIST);
		// Row 0 of the 5 adapter rows is the profile header, so the posts start at row 1.
		waitForRows(list, 5);
		View header = row(list, 0);
		assertEquals("张伟", visibleText(header.findViewById(R.id.real_name)));
		assertEquals("华东区域", visibleText(header.findViewById(R.id.organization)));
		assertEquals("3", visibleText(header.findViewById(R.id.followingNumberTextView)));
		assertEquals("2", visibleText(header.findViewById(R.id.followerNumberTextView)));
		assertTrue(rowText(list, 1).contains("整理了一份常见故障排查清单"));
		assertFalse(dashboard.findViewById(R.id.send_pm_button).isShown());
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.relationship_button).getVisibility());
		row(list, 0).findViewById(R.id.followerListButton).performClick();
		Intent followers = nextStarted();
		assertEquals(WeiUserListMode.follower, followers.getSerializableExtra(WeiUserListActivity.INTENT_KEY_MODE));
		assertEquals("张伟", followers.getStringExtra(WeiUserListActivity.INTENT_KEY_NICKNAME));

		// A 240×100 PNG in the app's files dir serves as the picked picture, and its Uri is
		// returned as the album's result.
		File picture = new File(app.getFilesDir(), "banner.png");
		Bitmap.createBitmap(240, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(picture));
		row(list, 0).findViewById(R.id.avatar_banner).performClick();
		// Picking the album starts an activity for result, which the test answers with RESULT_OK
		// and the file's Uri, as the system would.
		choose("相册");
		shadowOf(dashboard).receiveResult(shadowOf(dashboard).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		// The dashboard then asks for a crop; the crop screen is opened on that exact intent, and
		// its result is fed back to the dashboard.
		Intent cropRequest = shadowOf(dashboard).getNextStartedActivityForResult().intent;
		Activity cropper = open(cropRequest);
		cropper.findViewById(R.id.Button_crop).performClick();
		waitFor(cropper::isFinishing);
		// The crop result carries fileId, and zhangwei's server record must end up with the same
		// id in backGround.
		String fileId = shadowOf(cropper).getResultIntent().getStringExtra("fileId");
		shadowOf(dashboard).receiveResult(cropRequest, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		waitFor(() -> fileId.equals(ServerStandIn.str(server.findUser("account", "zhangwei"), "backGround")));
	}

	@Test
	public void anotherUsersDashboardFollowsGiftsAndChats() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		ListView feed = list(community, R.id.pull_refresh_list_community_home);
		waitForRows(feed, 10);
		row(feed, 0).findViewById(R.id.avatar_icon).performClick();
		Activity dashboard = openNext();
		ListView list = list(dashboard, LIST);
		waitForRows(list, 5);
		// The header text begins with name, job title and store, joined by " | ".
		assertTrue(rowText(list, 0).startsWith("赵敏 | 服务顾问 | 北京朝阳4S店"));
		// At the start, zhangwei and zhaomin follow each other.
		assertEquals(R.drawable.mutual_follow_button, relation(list));

		// a follow change about someone else leaves this header as it is
		row(feed, 3).findViewById(R.id.more_action_button).performClick();
		choose("取消关注");
		// Unfollowing wangjun from row 3 of the feed must leave the header icon for zhaomin as it
		// was.
		waitFor(() -> find("follows", "from", "zhangwei", "to", "wangjun") == null);
		waitFor(() -> "已取消关注".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(R.drawable.mutual_follow_button, relation(list));

		// Tapping the button on a mutual follow unfollows: the icon becomes the go-follow button,
		// and the server's follow record goes away.
		row(list, 0).findViewById(R.id.relationship_button).performClick();
		waitFor(() -> relation(list) == R.drawable.go_follow_button);
		waitFor(() -> find("follows", "from", "zhangwei", "to", "zhaomin") == null);

		dashboard.findViewById(R.id.send_gift_button).performClick();
		// The nickname goes into the gift page's query percent-encoded.
		assertEquals(serverUrl() + "/app/api/blog/allGift.jsp?nickName=%E8%B5%B5%E6%95%8F", nextStarted().getStringExtra("url"));
		dashboard.findViewById(R.id.send_pm_button).performClick();
		assertEquals("赵敏", nextStarted().getStringExtra(Chating.INTENT_KEY_NICKNAME));
	}
}
