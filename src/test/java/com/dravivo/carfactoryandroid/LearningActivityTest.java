/*
 * Opens the path list and waits for two of its paths. It taps one path's row container and expects
 * the next screen to carry that path's position id, then checks that the more button opens the
 * optional course grid.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class LearningActivityTest extends CourseTestCase {

	@Test
	public void listsThePathsAndOpensTheirCourses() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity learning = open(new Intent(app, LearningActivity.class));
		shows(learning, "新车型产品专家");
		shows(learning, "保险理赔实务");
		tap(learning, "新车型产品专家", R.id.listContainer);
		assertEquals("pos2", started().getStringExtra("positionId"));
		learning.findViewById(R.id.tvMore).performClick();
		assertEquals(MoreOptinalActivity.class.getName(), started().getComponent().getClassName());
	}
}
