/*
 * Robolectric test of the learning-path screen for position pos1. It reads each path's percent and
 * each program's status from the visible text. It switches tabs through the horizontal list, then
 * taps a program and checks the id the started intent carries.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;

import org.junit.Test;

public class ScheduleListActivity2Test extends CourseTestCase {

	@Test
	public void pathTabsShowTheirPercentAndPrograms() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity paths = open(new Intent(app, ScheduleListActivity2.class).putExtra("positionId", "pos1"));
		shows(paths, "售后技师成长路径");
		String text = visibleText(paths.getWindow().getDecorView());
		assertTrue(text, text.contains("售后技师成长路径 | 16%") && text.contains("新车型产品专家 | 0%")
				&& text.contains("售后服务标准流程 | 已完成") && text.contains("电气系统故障诊断 | 未完成"));
		AdapterView<?> tabs = (AdapterView<?>) paths.findViewById(R.id.horizontalListView);
		// Clicking child 1 with position and id 1 selects the second path, whose programs then
		// replace the list.
		tabs.performItemClick(tabs.getChildAt(1), 1, 1);
		shows(paths, "服务礼仪精品课");
		tap(paths, "服务礼仪精品课", R.id.contentContainer);
		// The tapped program's id travels in the programId extra.
		assertEquals("prog8", started().getStringExtra("programId"));
	}
}
