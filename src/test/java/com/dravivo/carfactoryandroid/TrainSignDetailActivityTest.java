/*
 * Robolectric test of the training detail for a01. It waits for the title and date range, then
 * checks that the sessions page lists two sessions and that the first names its place and
 * enrolment. It then checks that the description radio button turns the pager to page 1 and shows
 * the remark.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.RadioButton;

import org.junit.Test;

public class TrainSignDetailActivityTest extends TrainingTestCase {

	@Test
	public void detailShowsTheCourseItsSessionsAndRemark() throws Exception {
		signIn("lina", "ln123456");
		Activity detail = open(new Intent(app, TrainSignDetailActivity.class).putExtra("applyId", "a01"));
		waitForText(detail, "新车型产品知识培训（第1期）");
		waitForText(detail, "2026-11-01 09:00至2026-12-20 18:00");
		ListView content = (ListView) page(detail, 0).getView().findViewById(R.id.lvContent);
		assertEquals(2, content.getAdapter().getCount());
		// getView with a null convertView binds session 0 even though it is not drawn on screen.
		// Both checked lines come from it.
		String theory = visibleText(content.getAdapter().getView(0, null, content));
		assertTrue(theory, theory.contains("培训地点：上海培训中心201教室"));
		assertTrue(theory, theory.contains("报名人数：5/33"));

		((RadioButton) detail.findViewById(R.id.radioDescribe)).setChecked(true);
		// Checking the description radio button must move the pager to its second page.
		assertEquals(1, ((ViewPager) detail.findViewById(R.id.viewPager)).getCurrentItem());
		assertTrue(text(page(detail, 1).getView(), R.id.tvRemark).contains("请携带工作证"));
	}
}
