/*
 * Checks the learning hub. Opened from the first home tile, it must show the path, its progress
 * and the required and optional course cards, and a card must open the course detail with its
 * program id. A second test taps each button in turn and checks the started screen against a
 * parallel array. It then checks the extras that tell one shared list screen which list to show.
 * The page helper finds a direct child of a pager by its text.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Test;

public class LearningActivity2Test extends CourseTestCase {

	@Test
	public void hubShowsThePathProgressAndCourseCards() throws Exception {
		Activity main = signIn("zhangwei", "zw123456");
		GridView tiles = (GridView) main.findViewById(R.id.gvContent);
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		Activity hub = open(started());
		shows(hub, "售后技师成长路径");
		// With the server's data the path progress reads 1 done of 6.
		assertEquals("1/6", ((TextView) hub.findViewById(R.id.tvPercent)).getText().toString());
		shows(hub, "售后服务标准流程");
		shows(hub, "空调系统维修");
		// Both the required and the optional radio group must hold exactly two children.
		assertEquals(2, ((RadioGroup) hub.findViewById(R.id.rgRequire)).getChildCount());
		assertEquals(2, ((RadioGroup) hub.findViewById(R.id.rgOptinal)).getChildCount());
		page(hub, R.id.requireViewPager, "售后服务标准流程").findViewById(R.id.ivImage1).performClick();
		assertEquals("prog2", started().getStringExtra("programId"));
		page(hub, R.id.optinalViewPager, "空调系统维修").findViewById(R.id.ivImage2).performClick();
		assertEquals("prog7", started().getStringExtra("programId"));
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity hub = open(new Intent(app, LearningActivity2.class));
		shows(hub, "售后技师成长路径");
		int[] buttons = { R.id.searchContainer, R.id.ivMyDownload, R.id.ivMyHistory, R.id.ivMyCollect, R.id.ivMoreRequire, R.id.ivMoreAll };
		// Buttons and screens are matched by index, so both arrays must keep the same order and
		// length.
		Class<?>[] screens = { ProgramListSearchActivity.class, CacheCourseActivity2.class, ProgramListActivity.class,
				ProgramListActivity.class, ScheduleListActivity2.class, MoreOptinalActivity.class };
		Intent[] opened = new Intent[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			hub.findViewById(buttons[i]).performClick();
			opened[i] = started();
			assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
		}
		// History and favourites start the same list class and differ only in their extras, the
		// mode here and the title below.
		assertEquals(ProgramListMode.recent, opened[2].getSerializableExtra(ProgramListActivity.INTENT_KEY_MODE));
		assertEquals("我的收藏", opened[3].getStringExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME));
		assertEquals("pos1", opened[4].getStringExtra("positionId"));
	}

	/** The page of the pager that shows the text. */
	private static View page(Activity hub, int pager, String text) {
		View pages = hub.findViewById(pager);
		// Only direct children of the pager match. The pager itself fails the parent test, so the
		// page holding the text is returned rather than the pager.
		return find(pages, v -> v.getParent() == pages && visibleText(v).contains(text));
	}
}
