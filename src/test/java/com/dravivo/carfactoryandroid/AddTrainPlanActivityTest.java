/*
 * Walks the training sign-up screen as user zhangwei through three steps: picking a plan that is
 * full, changing another plan, and opening one in view mode from a later page. It checks the
 * toasts, whether the plan screen closes, the plans stored for record r002 and the text shown in
 * view mode.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

public class AddTrainPlanActivityTest extends TrainingTestCase {

	/** Opens the plan screen from the first plan row of a registration row. */
	private Activity openPlan(ListView registrations, int position) throws Exception {
		ListView plans = (ListView) row(registrations, position).findViewById(R.id.lvStudy);
		// Asks the adapter for a new view of plan row 0 and clicks its container, which is
		// expected to start AddTrainPlanActivity.
		plans.getAdapter().getView(0, null, plans).findViewById(R.id.planContainer).performClick();
		return open(waitForStarted(AddTrainPlanActivity.class));
	}

	@Test
	public void changingAPlanNeedsAFreeSeatAndViewModeShowsThePlan() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity sign = open(signUpIntent(TrainSignActivity.class, "a01"));
		ListView prepared = pageList(sign, 0);
		waitForRows(prepared, 3);

		Activity full = openPlan(prepared, 2);
		ListView plans = (ListView) full.findViewById(R.id.lvContent);
		waitForRows(plans, 2);
		assertEquals("3/3", text(row(plans, 0), R.id.tvApplyNum));
		plans.performItemClick(row(plans, 0), 0, 0);
		// A full plan, shown as 3/3, must be refused with a toast while the screen stays open.
		waitForToast("该安排名额已满");
		assertFalse(full.isFinishing());

		Activity change = openPlan(prepared, 1);
		ListView choices = (ListView) change.findViewById(R.id.lvContent);
		waitForRows(choices, 2);
		choices.performItemClick(row(choices, 1), 1, 1);
		waitForToast("变更成功");
		assertTrue(change.isFinishing());
		assertEquals("[\"a01-c2-p1\",\"a01-c1-p2\"]",
				record("prepares", "applyPrepareId", "r002").getAsJsonArray("plans").toString());

		ListView passed = pageList(sign, 3);
		waitForRows(passed, 1);
		Activity view = openPlan(passed, 0);
		waitForText(view, "查看安排");
		waitForText(view, "理论培训·上海二班");
	}
}
