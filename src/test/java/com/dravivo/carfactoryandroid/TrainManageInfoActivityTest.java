/*
 * Robolectric tests of the manager's trainee screen. The first pages the trainee list by scrolling
 * to its end and searches by name. The second drives the commit, delete and revoke buttons of the
 * application list and adds an application through its web form. openInfo() signs in as a manager
 * and opens the screen. status() reads an application's English status straight from the server's
 * training data.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

import java.net.URLEncoder;

public class TrainManageInfoActivityTest extends TrainingTestCase {

	private Activity openInfo() throws Exception {
		signIn("zhangwei", "zw123456");
		return open(new Intent(app, TrainManageInfoActivity.class).putExtra("title", "学员管理"));
	}

	/**
	 * record() returns null for an id no longer present, so this call then throws. Use it only for
	 * existing applications.
	 */
	private String status(String id) {
		return record("applications", "studentAppId", id).get("statusEN").getAsString();
	}

	@Test
	public void traineesLoadTheNextPageAtTheEndAndSearchByName() throws Exception {
		Activity info = openInfo();
		PullToRefreshListView trainees = pullList(page(info, 0).getView());
		ListView list = trainees.getRefreshableView();
		waitForRows(list, 20);
		// A scroll whose last visible item is the last row, followed by an idle state, makes the
		// list fetch its next page: 20 rows become 22.
		trainees.onScroll(list, 0, list.getCount(), list.getCount());
		trainees.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitForRows(list, 22);

		((EditText) info.findViewById(R.id.etTraineeName)).setText("周");
		info.findViewById(R.id.tvSearch).performClick();
		waitForRows(list, 1);
		assertEquals("周强", text(row(list, 0), R.id.tvStudentName));
	}

	@Test
	public void applicationsFollowTheirStateAndTheFormAddsOne() throws Exception {
		Activity info = openInfo();
		((RadioButton) info.findViewById(R.id.radio1)).setChecked(true);
		ListView list = pageList(info, 1);
		waitForRows(list, 4);
		// Row 0 can still be submitted. Row 1 is already submitted, so delete is refused with a
		// toast but revoke succeeds.
		row(list, 0).findViewById(R.id.tvCommit).performClick();
		waitForToast("提交成功");
		assertEquals("Submit", status("sa01"));
		row(list, 1).findViewById(R.id.tvDelete).performClick();
		waitForToast("该申请已提交，不能执行此操作");
		row(list, 1).findViewById(R.id.tvCancle).performClick();
		waitForToast("撤销成功");
		assertEquals("Revoke", status("sa02"));
		// Deleting row 3 drops it from the list, four rows to three, and from the server data.
		row(list, 3).findViewById(R.id.tvDelete).performClick();
		waitForRows(list, 3);
		assertNull(record("applications", "studentAppId", "sa04"));

		info.findViewById(R.id.ivAdd).performClick();
		// sendPageForm fetches the form page's URL with these fields appended. The name is
		// URL-encoded as UTF-8 the way the form would send it.
		sendPageForm(waitForStarted(MyBrowserActivity.class), "&studentName=" + URLEncoder.encode("孙悦", "UTF-8") + "&username=sh4005");
		waitForRows(list, 4);
		// The new application is listed last and is not yet submitted.
		assertEquals("孙悦", text(row(list, 3), R.id.tvStudentName));
		assertEquals("未提交", text(row(list, 3), R.id.tvStatus));
	}
}
