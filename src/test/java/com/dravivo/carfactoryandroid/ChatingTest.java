package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.dorverix.geonlinelearning.model.IMMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatingTest {

	private static String pm(String id, String createDate) {
		return "{\"id\":\"" + id + "\",\"content\":\"m" + id + "\",\"createDate\":\"" + createDate
				+ "\",\"nickName\":\"lisi\",\"tonickName\":\"zhangsan\"}";
	}

	@Test
	public void conversationIsShownOldestFirst() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Chating.class)
				.putExtra(Chating.INTENT_KEY_NICKNAME, "lisi");
		Chating chating = Robolectric.buildActivity(Chating.class, intent).create().get();

		// The server's page comes newest first.
		chating.setupDataWithString("{\"items\":[" + pm("2", "2024-05-02T09:00:00+08:00") + ","
				+ pm("1", "2024-05-01T18:30:00+08:00") + "],\"totalCount\":2}", true);

		ListView list = (ListView) chating.findViewById(R.id.chat_list);
		assertEquals("1", ((IMMessage) list.getAdapter().getItem(0)).getMessageID());
		assertEquals("2", ((IMMessage) list.getAdapter().getItem(1)).getMessageID());
	}
}
