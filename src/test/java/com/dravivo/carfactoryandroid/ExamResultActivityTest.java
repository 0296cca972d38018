/*
 * Opens the exam results from the exam screen's button and checks the first page of results. It
 * then scrolls to the last row and lets the list come to rest, which loads the next page into the
 * same list.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

@Config(qualifiers = "h2000dp")
public class ExamResultActivityTest extends AppTestCase {

	@Test
	public void resultsArePagedAtTheEndOfTheListWithOneSeparator() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity exams = open(new Intent(app, ExamActivity.class));
		exams.findViewById(R.id.exam_result_button).performClick();
		Intent intent = nextStarted();
		assertEquals(ExamResultActivity.class.getName(), intent.getComponent().getClassName());
		Activity results = open(intent);
		PullToRefreshListView pullList = (PullToRefreshListView) results.findViewById(R.id.pull_refresh_list);
		ListView list = pullList.getRefreshableView();
		waitForText(results, "考试时间：");
		String text = visibleText(list);
		assertTrue(text, text.startsWith("已通过 | 售后服务流程考试 | 得分： | 100/100 | 结果： | 已通过 | 考试时间：2024-05-13"));
		assertTrue(text, text.contains("50 | 二手车评估基础 | 得分： | 50/100 | 考试时间："));
		// The footer count is kept so the row count below can leave footers out, and so a second
		// footer would be noticed.
		int footers = list.getFooterViewsCount();

		// The user scrolls to the last row and the list comes to rest.
		list.setSelection(list.getCount() - list.getFooterViewsCount() - 1);
		settle();
		pullList.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Rows are the adapter count minus headers and footers. Reaching 11 means the next page
		// has been appended.
		waitFor(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - footers == 11);
		// Loading more must not add another footer view.
		assertEquals(footers, list.getFooterViewsCount());
		settle();
		assertTrue(visibleText(list).contains("未通过 | 售后服务流程考试 | 得分： | 50/100 | 结果： | 未通过 | 考试时间：2024-03-04"));
	}
}
