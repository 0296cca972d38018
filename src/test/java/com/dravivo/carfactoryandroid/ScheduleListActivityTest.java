/*
 * Robolectric test of the single-path schedule list for position pos2. It checks the path's
 * percent and a program's status, then taps a program row and checks the programId of the started
 * intent.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class ScheduleListActivityTest extends CourseTestCase {

	@Test
	public void showsThePathWithItsProgramsAndOpensOne() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity path = open(new Intent(app, ScheduleListActivity.class).putExtra("positionId", "pos2"));
		shows(path, "服务礼仪精品课");
		String text = visibleText(path.getWindow().getDecorView());
		assertTrue(text, text.contains("新车型产品专家 | 0%") && text.contains("新车型上市培训 | 未完成"));
		// tap() finds the row by its text and clicks its content container. This row belongs to
		// prog7.
		tap(path, "客户接待礼仪", R.id.contentContainer);
		assertEquals("prog7", started().getStringExtra("programId"));
	}
}
