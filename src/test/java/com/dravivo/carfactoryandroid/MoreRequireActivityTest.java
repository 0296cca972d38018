/*
 * Opens the path's required course grid and waits for a course title. It taps the second tile and
 * checks that the course detail starts with prog3.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;

import org.junit.Test;

public class MoreRequireActivityTest extends CourseTestCase {

	@Test
	public void listsTheRequiredCoursesOfThePathAndOpensOne() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity required = open(new Intent(app, MoreRequireActivity.class));
		shows(required, "年度培训计划");
		GridView grid = (GridView) required.findViewById(R.id.gvContent);
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals("prog3", started().getStringExtra("programId"));
	}
}
