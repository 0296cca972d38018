/*
 * Tests CommunityMessageListActivity in each of its list modes against the server's community
 * data, with the same user signed in. Each test opens the screen through openList, waits for the
 * expected number of rows on the pull-to-refresh list and checks a row's text. Scrolling to the
 * end loads the next page. Afterwards the server records are read back to see which mentions,
 * comments and likes the visits marked read.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.google.gson.JsonObject;

import org.junit.Test;

public class CommunityMessageListActivityTest extends CommunityTestCase {

	private static final int LIST = R.id.pull_refresh_list;

	private Activity openList(CommunityMessageListMode mode) throws Exception {
		return open(new Intent(app, CommunityMessageListActivity.class)
				.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, mode)
				.putExtra(CommunityMessageListActivity.INTENT_KEY_TOPIC, "技术交流"));
	}

	@Test
	public void eachMyListShowsItsRowsAndMarksThemRead() throws Exception {
		signInAsZhangwei();
		// Each entry gives a mode, the row count expected on its first page, and text that its
		// first row must contain.
		Object[][] lists = { { CommunityMessageListMode.favourite, 2, "下周三的直播课讲发动机原理" },
				{ CommunityMessageListMode.atList, 2, "今天给客户讲解了新车型的保养计划" },
				{ CommunityMessageListMode.commentAtList, 1, "@张伟 也来说说经验" },
				{ CommunityMessageListMode.thumbup, 4, "赞了你的分享" },
				{ CommunityMessageListMode.topic, 1, "整理了一份常见故障排查清单" },
				{ CommunityMessageListMode.comment, 10, "回复@张伟:好的，回头交流" } };
		Activity screen = null;
		ListView list = null;
		// screen and list keep the values from the last entry, so every step after the loop acts
		// on the comment-mode screen.
		for (Object[] expected : lists) {
			screen = openList((CommunityMessageListMode) expected[0]);
			list = list(screen, LIST);
			waitForRows(list, (Integer) expected[1]);
			assertTrue(rowText(list, 0), rowText(list, 0).contains((String) expected[2]));
		}
		// A comment row also carries the text of the post it was made on, so its first row holds
		// both strings.
		assertTrue(rowText(list, 0).contains("今天给客户讲解了新车型的保养计划"));
		// Reaching the end loads the next page, and the comment list grows from 10 rows to 14.
		scrollToEnd(screen, LIST);
		waitForRows(list, 14);

		// a comment row opens the post it was made on
		row(list, 0).performClick();
		// nextStarted gives the intent that the row click launched; its message extra names post
		// b16.
		assertEquals("b16", ((CommunityMessage) nextStarted().getParcelableExtra("message")).getCommnityMessageID());
		// The read flags now set are the user's mention in post b16 and in comment c13, comment
		// c16 itself, and another account's like on b14.
		assertTrue(find("posts", "id", "b16").getAsJsonArray("mentions").get(0).getAsJsonObject().get("read").getAsBoolean());
		assertTrue(find("comments", "id", "c13").getAsJsonArray("mentions").get(0).getAsJsonObject().get("read").getAsBoolean());
		assertTrue(find("comments", "id", "c16").get("read").getAsBoolean());
		assertTrue(find("likes", "postId", "b14", "account", "wangjun").get("read").getAsBoolean());
	}

	@Test
	public void theCommentMentionsPageOnAtTheLastRow() throws Exception {
		signInAsZhangwei();
		// Ten copies of comment c13 under the ids c13-0 to c13-9 give eleven mentions together
		// with the original. That is one more than the first page of ten, so scrolling to the end
		// must load one further row.
		for (int i = 0; i < 10; i++) {
			JsonObject mention = find("comments", "id", "c13").deepCopy();
			mention.addProperty("id", "c13-" + i);
			blog("comments").add(mention);
		}
		Activity screen = openList(CommunityMessageListMode.commentAtList);
		ListView list = list(screen, LIST);
		waitForRows(list, 10);
		scrollToEnd(screen, LIST);
		waitForRows(list, 11);
	}

	@Test
	public void aForwardFromAListCountsOnTheForwardedPost() throws Exception {
		signInAsZhangwei();
		// The favourite list shows the bookmarked posts. Forwarding the first one and sending the
		// compose screen unchanged must raise that row's forward count to 1 and leave its comment
		// button label alone.
		ListView list = list(openList(CommunityMessageListMode.favourite), LIST);
		waitForRows(list, 2);
		row(list, 0).findViewById(R.id.forward_button).performClick();
		Activity compose = openNext();
		compose.findViewById(R.id.textview_send).performClick();
		waitFor(() -> visibleText(row(list, 0).findViewById(R.id.forward_button)).equals("1"));
		assertEquals("评论", visibleText(row(list, 0).findViewById(R.id.comment_button)));
		assertEquals("转发消息", blog("posts").get(0).getAsJsonObject().get("content").getAsString());
	}
}
