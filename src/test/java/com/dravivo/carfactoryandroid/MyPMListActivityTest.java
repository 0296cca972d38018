/*
 * Walks the private-message flow of the community screen as zhangwei: the conversation list with
 * unread counts, one chat where messages load, a picture downloads and a reply is sent, then the
 * contact picker that leads to a new chat. The picker runs as its own activity, and its result is
 * passed back to the list by hand with receiveResult.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;

public class MyPMListActivityTest extends CommunityTestCase {

	@Test
	public void conversationsShowUnreadBadgesAndTheChatLoadsAndSends() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		community.findViewById(R.id.community_home_menu_my_pm_list).performClick();
		Activity pms = openNext();
		ListView list = list(pms, R.id.pull_refresh_list);
		waitForRows(list, 3);
		// Row text joins the visible fields with " | "; rows with unread messages begin with their
		// count, and the third row has none.
		assertEquals("2 | 赵敏 | 明天的培训你参加吗？", rowText(list, 0));
		assertEquals("1 | 陈刚 | 下周的活动方案请看一下", rowText(list, 1));
		assertEquals("王老师 | 王老师，考试什么时候开始？", rowText(list, 2));

		list.performItemClick(row(list, 0), 1, 1);
		Activity chat = openNext();
		ListView messages = (ListView) chat.findViewById(R.id.chat_list);
		waitFor(() -> messages.getCount() == 3);
		assertTrue(visibleText(messages.getAdapter().getView(0, null, messages)).contains("好的，谢谢"));
		ImageView picture = (ImageView) messages.getAdapter().getView(1, null, messages).findViewById(R.id.photo_content_l);
		// The clock keeps moving until a bitmap replaces the placeholder; the width check shows a
		// real image of 64 pixels was decoded.
		waitWhileTicking(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(64, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		// Opening the chat has marked pm5 read on the server.
		assertTrue(find("pms", "id", "pm5").get("read").getAsBoolean());
		((EditText) chat.findViewById(R.id.chat_content)).setText("我会参加");
		chat.findViewById(R.id.textview_send).performClick();
		// Both the fourth chat row and the stored message to zhaomin must exist before the row is
		// read.
		waitFor(() -> messages.getCount() == 4 && find("pms", "content", "我会参加", "to", "zhaomin") != null);
		assertTrue(visibleText(messages.getAdapter().getView(3, null, messages)).contains("我会参加"));

		pms.findViewById(R.id.textview_send_pm).performClick();
		Intent pick = shadowOf(pms).getNextStartedActivityForResult().intent;
		Activity picker = open(pick);
		ListView contacts = list(picker, R.id.pull_refresh_list);
		waitForRows(contacts, 3);
		// Picking position 2 sets the picker's result; handed to the list, it starts a chat whose
		// nickname extra is that contact's.
		contacts.performItemClick(row(contacts, 2), 3, 3);
		shadowOf(pms).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertEquals("王老师", nextStarted().getStringExtra(Chating.INTENT_KEY_NICKNAME));
	}
}
