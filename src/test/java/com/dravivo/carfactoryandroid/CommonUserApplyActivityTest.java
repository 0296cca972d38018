/*
 * Covers an employee's own sign-up screen for a training: applying, being blocked until the
 * questionnaire is sent, submitting, and, for an existing pre-registration, opening its plan and
 * deleting it. The screen loads asynchronously, so each step first waits on some view state, such
 * as a selected row or a status text, before acting.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class CommonUserApplyActivityTest extends TrainingTestCase {

	@Test
	public void employeeAppliesAnswersTheQuestionnaireAndSubmits() throws Exception {
		signIn("lina", "ln123456");
		final Activity apply = open(signUpIntent(CommonUserApplyActivity.class, "a02"));
		final View applyRow = apply.findViewById(R.id.viewApplyContainer);
		// Waiting for the selected state first keeps the click from racing the screen's load.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return applyRow.isSelected();
			}
		});
		applyRow.performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(apply.getWindow().getDecorView(), R.id.tvApplyStatus).equals("预报名");
			}
		});
		// Toasts are reset so the count below sees only those from this commit; settle() then lets
		// any late toast appear, and exactly one must have.
		ShadowToast.reset();
		apply.findViewById(R.id.tvCommit).performClick();
		waitForToast("请先提交问卷");
		settle();
		assertEquals(1, ShadowToast.shownToastCount());

		apply.findViewById(R.id.feedBackContainer).performClick();
		// The questionnaire is answered through the browser screen the feedback row started; the
		// answer is URL-encoded as UTF-8 because it goes into form data.
		sendPageForm(waitForStarted(MyBrowserActivity.class), "&answer=" + URLEncoder.encode("提升服务流程", "UTF-8"));
		apply.findViewById(R.id.tvCommit).performClick();
		waitForToast("提交成功");
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(apply.getWindow().getDecorView(), R.id.tvApplyStatus).equals("未审核");
			}
		});
		// Once the status reads 未审核, the commit button is GONE, not merely hidden.
		assertEquals(View.GONE, apply.findViewById(R.id.tvCommit).getVisibility());
	}

	@Test
	public void ownPreRegistrationOpensItsPlanAndIsDeleted() throws Exception {
		signIn("lina", "ln123456");
		Activity apply = open(signUpIntent(CommonUserApplyActivity.class, "a01"));
		waitForText(apply, "已填写");
		ListView plans = (ListView) apply.findViewById(R.id.lvStudy);
		plans.getAdapter().getView(0, null, plans).findViewById(R.id.planContainer).performClick();
		Intent plan = waitForStarted(AddTrainPlanActivity.class);
		// The first plan passes id r001 and modifyvalue 1; with a default of 0, a missing extra
		// fails the check.
		assertEquals("r001", plan.getStringExtra("applyPrepareId"));
		assertEquals(1, plan.getIntExtra("modifyvalue", 0));

		apply.findViewById(R.id.tvDelete).performClick();
		waitFor(apply::isFinishing);
		// Deleting finishes the screen and removes r001 from the server's prepares list.
		assertNull(record("prepares", "applyPrepareId", "r001"));
	}
}
