/*
 * Robolectric test of the sign-up screen for training a01. It checks the count in each state tab,
 * then shows that a pre-registration cannot be submitted before its questionnaire. It fills the
 * questionnaire through its web page, submits and deletes rows, and checks that the tab counts and
 * server records follow.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import org.junit.Test;

import java.net.URLEncoder;
import java.util.concurrent.Callable;

public class TrainSignActivityTest extends TrainingTestCase {

	@Test
	public void preRegistrationsAreSubmittedOnceAnsweredAndCanBeDeleted() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity sign = open(signUpIntent(TrainSignActivity.class, "a01"));
		waitForText(sign, "预报名（3）");
		String tabs = visibleText(sign.findViewById(R.id.rgSign));
		// Three pre-registrations, and one in each of the other three states.
		assertEquals("预报名（3） | 未审核（1） | 未通过（1） | 已通过（1）", tabs);
		final ListView prepared = pageList(sign, 0);
		waitForRows(prepared, 3);
		assertEquals("周强", text(row(prepared, 1), R.id.tvName));

		row(prepared, 1).findViewById(R.id.tvCommit).performClick();
		// Submitting before the questionnaire is answered is refused with a toast.
		waitForToast("请先提交问卷");
		row(prepared, 1).findViewById(R.id.feedBackContainer).performClick();
		String page = sendPageForm(waitForStarted(MyBrowserActivity.class), "&answer=" + URLEncoder.encode("熟悉新车型", "UTF-8"));
		assertTrue(page.contains("问卷已提交"));
		// Polls a freshly bound view of row 1 until its feedback label shows the questionnaire as
		// filled in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(row(prepared, 1), R.id.tvFeedback).equals("已填写");
			}
		});
		row(prepared, 1).findViewById(R.id.tvCommit).performClick();
		// The submitted row moves to the unchecked tab, which goes from 1 to 2, and its server
		// status becomes NoCheck.
		waitForText(sign, "未审核（2）");
		assertEquals("NoCheck", record("prepares", "applyPrepareId", "r002").get("status").getAsString());

		// Three rows, less the submitted one and now the deleted r001, leave one pre-registration.
		row(prepared, 0).findViewById(R.id.tvDelete).performClick();
		waitForText(sign, "预报名（1）");
		assertNull(record("prepares", "applyPrepareId", "r001"));
	}
}
