/*
 * Robolectric test of the training-management menu. The second row opens the statistics web page
 * for the signed-in person, and the page the server serves is fetched to check its trainee count.
 * The first row opens the trainee management screen with its title.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class TrainManageMenuActivityTest extends TrainingTestCase {

	@Test
	public void menuOpensTraineeManagementOrItsWebPage() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity menu = open(new Intent(app, TrainManageMenuActivity.class));
		ListView list = (ListView) menu.findViewById(R.id.lvContent);
		waitForRows(list, 2);
		list.performItemClick(row(list, 1), 1, 1);
		Intent page = waitForStarted(MyBrowserActivity.class);
		assertEquals(serverUrl() + "/interface/studentApplication/trainStatistics.jsp?personId=p1001",
				page.getStringExtra(MyBrowserActivity.INTENT_KEY_URL));
		// With no fields added, the page URL is fetched as it is, and the reply must report 22
		// trainees.
		assertTrue(sendPageForm(page, "").contains("学员22人"));

		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("学员管理", waitForStarted(TrainManageInfoActivity.class).getStringExtra("title"));
	}
}
