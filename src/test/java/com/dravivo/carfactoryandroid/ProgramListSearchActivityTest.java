/*
 * Types a query into the search screen opened from home and checks that results appear, that a
 * later-page title stays hidden until the list is scrolled to its end, and that first-page results
 * remain after the next page loads.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import org.junit.Test;

public class ProgramListSearchActivityTest extends CourseTestCase {

	@Test
	public void typedTextFindsProgramsAndLoadsTheNextPage() throws Exception {
		Activity main = signIn("zhangwei", "zw123456");
		main.findViewById(R.id.searchContainer).performClick();
		ProgramListSearchActivity search = (ProgramListSearchActivity) open(started());
		((EditText) search.findViewById(R.id.search_bar)).setText("课程");
		shows(search, "安全驾驶");
		assertFalse(visibleText(search.getWindow().getDecorView()).contains("保险理赔实务"));
		scrollToEnd(search.mPullRefreshListView);
		shows(search, "保险理赔实务");
		assertTrue(visibleText(search.getWindow().getDecorView()).contains("新车型上市培训"));
	}
}
