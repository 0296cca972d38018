/*
 * Tests a post's detail screen, opened from a push link and by id. openByLink sets the receiver's
 * static pushUrl before signing in, checks that the next started intent carries the post id, and
 * opens it. In the list, row 0 is the post and row 1 the counts bar for forwards, comments and
 * likes; the rows after it belong to the chosen tab. Forwarding, commenting and replying go
 * through a compose screen that send() fills and submits, and each is checked on the server's blog
 * lists and on the counts.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.baidu.push.MyPushMessageReceiver;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class CommunityMessageDetailActivityTest extends CommunityTestCase {

	private static final int LIST = R.id.pull_refresh_list;

	private Activity openByLink(String id) throws Exception {
		MyPushMessageReceiver.pushUrl = "sgmels://blog?id=" + id;
		signInAsZhangwei();
		Intent detail = nextStarted();
		assertEquals(id, detail.getStringExtra(CommunityMessageDetailActivity.INTENT_KEY_MESSAGE_ID));
		return open(detail);
	}

	/**
	 * The drawable the toolbar like button was made from tells a liked post from one that isn't.
	 */
	private static int thumbupDrawable(Activity detail) {
		return shadowOf(((ImageView) detail.findViewById(R.id.thumbup_button)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void aLinkOpensThePostWithItsTabsPagedAndLikeState() throws Exception {
		Activity detail = openByLink("b14");
		ListView list = list(detail, LIST);
		// Waits for the counts and 12 rows together: the post, the counts bar and a first page of
		// 10 of the 12 comments.
		waitFor(() -> rowText(list, 1).equals("1 转发 | 12 评论 | 3 赞") && rows(list) == 12);
		assertTrue(rowText(list, 0).contains("整理了一份常见故障排查清单"));
		assertTrue(rowText(list, 2).contains("第十二条补充：检查蓄电池"));
		scrollToEnd(detail, LIST);
		// The next page holds the last 2 comments, making 14 rows.
		waitForRows(list, 14);
		assertTrue(rowText(list, 13).contains("实用"));

		// The forward tab shows the post, the counts and 1 forward, so 3 rows; the like tab shows
		// 3 likers, so 5 rows.
		row(list, 1).findViewById(R.id.forward_textView).performClick();
		settle();
		assertEquals(3, rows(list));
		assertTrue(rowText(list, 2).contains("学习了，很实用"));
		row(list, 1).findViewById(R.id.thumbup_textView).performClick();
		settle();
		assertEquals(5, rows(list));
		assertTrue(rowText(list, 2).contains("赵敏"));

		// Before the tap the plain like button shows; after it the like count goes from 3 to 4,
		// and the server holds zhangwei's like.
		assertEquals(R.drawable.community_detail_toolbar_thumbup_button, thumbupDrawable(detail));
		detail.findViewById(R.id.thumbup_button).performClick();
		waitFor(() -> rowText(list, 1).equals("1 转发 | 12 评论 | 4 赞"));
		assertNotNull(find("likes", "postId", "b14", "account", "zhangwei"));

		// opened by id, a post the user likes shows as liked
		Activity liked = open(new Intent(app, CommunityMessageDetailActivity.class)
				.putExtra(CommunityMessageDetailActivity.INTENT_KEY_MESSAGE_ID, "b16"));
		// No tap is made here, so the highlight must come from the post's loaded like state alone.
		waitFor(() -> thumbupDrawable(liked) == R.drawable.community_detail_toolbar_thumbup_highlight_button);
	}

	@Test
	public void forwardCommentReplyDeleteAndShareUpdateThePost() throws Exception {
		Activity detail = openByLink("b14");
		ListView list = list(detail, LIST);
		waitFor(() -> rows(list) == 12);

		detail.findViewById(R.id.forward_button).performClick();
		// The forward is a new post whose tId points back to b14, and the forward count becomes 2.
		send(openNext(), "转给大家看看");
		waitFor(() -> rowText(list, 1).startsWith("2 转发"));
		assertEquals("b14", find("posts", "content", "转给大家看看").get("tId").getAsString());

		detail.findViewById(R.id.comment_button).performClick();
		send(openNext(), "谢谢补充");
		// The new comment shows first in the comment tab, at row 2, and the count goes from 12 to
		// 13.
		waitFor(() -> rowText(list, 1).contains("13 评论"));
		assertTrue(rowText(list, 2).contains("谢谢补充"));

		// Row 3 is now 赵敏's comment c12; replying prefixes the text with 回复@赵敏: and records
		// replyTo, taking the count to 14.
		row(list, 3).findViewById(R.id.content_frame).performClick();
		choose("评论");
		send(openNext(), "好的");
		JsonObject reply = find("comments", "content", "回复@赵敏:好的");
		assertEquals("b14", reply.get("postId").getAsString());
		assertEquals("c12", reply.get("replyTo").getAsString());
		waitFor(() -> rowText(list, 1).contains("14 评论"));

		// After the reply, row 3 holds 谢谢补充, which is the comment deleted here, bringing the count
		// from 14 back to 13.
		row(list, 3).findViewById(R.id.content_frame).performClick();
		choose("删除");
		waitFor(() -> rowText(list, 1).contains("13 评论"));
		assertNull(find("comments", "content", "谢谢补充"));

		detail.findViewById(R.id.textview_share).performClick();
		// Share shows a dialog with that title rather than starting another screen.
		assertEquals("sgm移动课堂社区消息分享", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
	}

	/**
	 * Types the text into the compose screen, sends it and waits for that screen to finish before
	 * the caller checks the result.
	 */
	private static void send(Activity compose, String text) throws Exception {
		((EditText) compose.findViewById(R.id.etText)).setText(text);
		compose.findViewById(R.id.textview_send).performClick();
		waitFor(compose::isFinishing);
	}
}
