/*
 * Opens the full optional course grid and checks that the five course titles appear five times in
 * all. It then taps the fourth tile and expects that course's program id.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

public class MoreOptinalActivityTest extends CourseTestCase {

	@Test
	public void listsEveryOptionalCourseAndOpensOne() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity all = open(new Intent(app, MoreOptinalActivity.class));
		shows(all, "年度培训计划");
		String text = visibleText(all.getWindow().getDecorView());
		// Splitting with limit -1 gives one piece more than there are matches, so 5 means five
		// title matches in total.
		assertEquals(text, 5, text.split("空调系统维修|客户接待礼仪|销售顾问礼仪|保险理赔实务|年度培训计划", -1).length - 1);
		GridView grid = (GridView) all.findViewById(R.id.gvContent);
		grid.performItemClick(grid.getChildAt(3), 3, 3);
		assertEquals("prog11", started().getStringExtra("programId"));
	}
}
