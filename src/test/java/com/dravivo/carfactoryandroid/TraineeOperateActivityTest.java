/*
 * Robolectric test of the trainee operation screen, reached by clicking the first trainee in the
 * manager's list. One button resets the trainee's password, which is checked in the server's user
 * record. Another opens a confirmation web page, and sending its form with confirm=1 deactivates
 * the trainee's record.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class TraineeOperateActivityTest extends TrainingTestCase {

	@Test
	public void resetsThePasswordAndLocksTheAccountThroughItsPage() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity info = open(new Intent(app, TrainManageInfoActivity.class).putExtra("title", "学员管理"));
		ListView list = pageList(info, 0);
		waitForRows(list, 20);
		// Item positions count header views, so the first data row is at getHeaderViewsCount().
		list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
		Activity operate = open(waitForStarted(TraineeOperateActivity.class));
		waitForText(operate, "李娜");

		operate.findViewById(R.id.linearLayout6).performClick();
		waitForToast("密码已重置为123456");
		// The reset password is read back from the server's account record and must equal 123456.
		assertEquals("123456", server.findUser("account", "lina").get("password").getAsString());

		operate.findViewById(R.id.linearLayout4).performClick();
		sendPageForm(waitForStarted(MyBrowserActivity.class), "&confirm=1");
		assertFalse(record("trainees", "personId", "p1002").get("active").getAsBoolean());
	}
}
