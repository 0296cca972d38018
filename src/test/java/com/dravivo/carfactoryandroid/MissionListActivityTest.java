/*
 * Opens the mission list straight from an intent after signing in and checks that a mission row
 * shows its title next to its deadline.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;

public class MissionListActivityTest extends AppTestCase {

	@Test
	public void startedDirectlyItListsTheMissions() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity missions = open(new Intent(app, MissionListActivity.class));
		waitForText(missions, "完成新车型上市培训全部课程");
		String text = visibleText(missions.getWindow().getDecorView());
		assertTrue(text, text.contains("参加售后服务流程考试并通过 | 2024/07/15 18:00"));
	}
}
