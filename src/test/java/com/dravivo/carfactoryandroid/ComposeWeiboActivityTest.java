/*
 * Drives post writing from the community feed. The compose screen is opened from the add button's
 * popup, and an emoji, a mention, a topic and two gallery pictures are added before sending. The
 * server's stored post and the feed are then checked. Picker screens are not started for real
 * here, so pick opens each requested screen itself and passes its result back to the compose
 * screen. Further tests check that the topic list loads more at its last row and that forwarding a
 * forward quotes the forwarded text.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.google.gson.JsonObject;

import com.dravivo.carfactoryandroid.UserInfoActivity2Test.MediaStoreStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;

public class ComposeWeiboActivityTest extends CommunityTestCase {

	private static final int FEED = R.id.pull_refresh_list_community_home;

	/**
	 * Signs in and waits for the feed's first ten rows, so later row counts in each test are
	 * measured against those ten.
	 */
	private Activity openFeed() throws Exception {
		signInAsZhangwei();
		Activity community = open(CommunityActivity.class, new Intent(app, CommunityActivity.class));
		waitForRows(list(community, FEED), 10);
		return community;
	}

	/** Opens the picker the compose screen started, picks a row and hands its result back. */
	private void pick(Activity compose, int row) throws Exception {
		// Robolectric records startActivityForResult without running it, so the request intent is
		// taken from that record and opened directly.
		Intent request = shadowOf(compose).getNextStartedActivityForResult().intent;
		Activity picker = open(request);
		ListView list = list(picker, R.id.pull_refresh_list);
		// The click waits until the picker's load has filled at least row + 1 rows.
		waitFor(() -> rows(list) > row);
		list.performItemClick(row(list, row), row + 1, row + 1);
		// receiveResult gives the picker's result code and intent to the compose screen, as the
		// system would when the picker returns.
		shadowOf(compose).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void aPostWithEmojiMentionTopicAndPicturesTopsTheFeed() throws Exception {
		Activity community = openFeed();
		// The add button shows a popup, and its first child is the entry that opens the compose
		// screen.
		community.findViewById(R.id.add_button_community_home).performClick();
		((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		FragmentActivity compose = (FragmentActivity) openNext();
		EditText text = (EditText) compose.findViewById(R.id.etText);
		text.setText("今天交流");
		// The cursor goes after the four characters, so the emoji, mention and topic are each
		// inserted at the end.
		text.setSelection(4);

		compose.findViewById(R.id.btnEmotion).performClick();
		// The emoji panel is a fragment, so pending work is settled before its view is looked up.
		settle();
		// the panel (in the fragment's frame) holds the backspace key and the emoji grid
		ViewGroup frame = (ViewGroup) compose.getSupportFragmentManager().findFragmentById(R.id.emojicons).getView();
		GridView emoji = (GridView) ((ViewGroup) frame.getChildAt(0)).getChildAt(1);
		// Clicking grid item 0 inserts that emoji at the cursor, adding one surrogate pair after
		// the four characters.
		emoji.performItemClick(emoji.getAdapter().getView(0, null, emoji), 0, 0);
		assertEquals("今天交流\uD83D\uDE00", text.getText().toString());

		compose.findViewById(R.id.btnAt).performClick();
		// The mention picker's choice is taken from row 0 and the topic picker's from row 1. The
		// assertion below shows they are inserted as @nickname and #topic#, with a space between
		// them.
		pick(compose, 0);
		compose.findViewById(R.id.btnTopic).performClick();
		pick(compose, 1);
		assertEquals("今天交流\uD83D\uDE00@赵敏 #技术交流#", text.getText().toString());

		// the gallery hands back a picture the media store knows
		File photo = new File(app.getFilesDir(), "photo.png");
		// An 8 by 8 PNG gives the picked file real image bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(photo));
		// MediaStoreStandIn is registered under the media store authority, so the URI handed back
		// by the gallery resolves to the file.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
		Uri picked = MediaStoreStandIn.add(photo);
		// The same picture is picked twice and both picks count, so the label shows 2 of 9.
		for (int i = 0; i < 2; i++) {
			compose.findViewById(R.id.btnPicture).performClick();
			Intent gallery = shadowOf(compose).getNextStartedActivityForResult().intent;
			shadowOf(compose).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
		}
		assertEquals("已选2/9张图 取消", visibleText(compose.findViewById(R.id.picture_count_textView)));

		compose.findViewById(R.id.textview_send).performClick();
		// Sending finishes the compose screen, and only then are the server's posts read.
		waitFor(compose::isFinishing);
		// The new post comes first on the server. Its topic and mention are stored as separate
		// lists, and both picture ids are kept.
		JsonObject post = blog("posts").get(0).getAsJsonObject();
		assertEquals("今天交流\uD83D\uDE00@赵敏 #技术交流#", post.get("content").getAsString());
		assertEquals("技术交流", post.getAsJsonArray("topics").get(0).getAsString());
		assertEquals("zhaomin", post.getAsJsonArray("mentions").get(0).getAsJsonObject().get("account").getAsString());
		assertEquals(2, post.getAsJsonArray("pictures").size());
		ListView feed = list(community, FEED);
		// The feed gains the post at its top, so its 10 rows become 11.
		waitForRows(feed, 11);
		assertTrue(rowText(feed, 0).contains("今天交流"));
	}

	@Test
	public void theTopicListPagesOnAtTheLastRow() throws Exception {
		signInAsZhangwei();
		// The hundred added topics fill the first page of 100 rows. Scrolling to the end must then
		// fetch the topics that were already on the server, which brings the count to 105.
		for (int i = 0; i < 100; i++) {
			blog("topics").add("话题" + i);
		}
		Activity topics = open(new Intent(app, TopicListActivity.class));
		ListView list = list(topics, R.id.pull_refresh_list);
		waitForRows(list, 100);
		scrollToEnd(topics, R.id.pull_refresh_list);
		waitForRows(list, 105);
	}

	@Test
	public void aForwardOfAForwardQuotesItAndTopsTheFeed() throws Exception {
		Activity community = openFeed();
		ListView feed = list(community, FEED);
		// The forward screen opens with the forwarded row's text already quoted as
		// //@nickname:text.
		row(feed, 4).findViewById(R.id.forward_button).performClick();
		Activity forward = openNext();
		assertEquals("//@赵敏:学习了，很实用", visibleText(forward.findViewById(R.id.etText)));
		forward.findViewById(R.id.textview_send).performClick();
		waitForRows(feed, 11);
		assertTrue(rowText(feed, 0).contains("//@赵敏:学习了，很实用"));
		// The new post records b12 as the post it forwards. The old row 4, now at index 5, shows
		// one forward.
		assertEquals("b12", blog("posts").get(0).getAsJsonObject().get("tId").getAsString());
		assertEquals("1", visibleText(row(feed, 5).findViewById(R.id.forward_button)));
	}
}
