/*
 * Follows a manager from the training sign-up screen into trainee selection and back: confirming a
 * pick adds a pre-registration on the test server, and the sign-up screen's count goes from 3 to
 * 4.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

public class ChooseTraineeActivityTest extends TrainingTestCase {

	@Test
	public void chosenTraineesArePreRegisteredAndTheSignUpReloads() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity sign = open(signUpIntent(TrainSignActivity.class, "a01"));
		waitForText(sign, "预报名（3）");
		sign.findViewById(R.id.viewChooseStudent).performClick();
		// The chooser is opened on the intent the sign-up screen started, so it gets the same
		// extras the app passes.
		Activity choose = open(waitForStarted(ChooseTraineeActivity.class));
		ListView list = pullList(choose.getWindow().getDecorView()).getRefreshableView();
		// 22 rows are expected on the first load; row 1 is a trainee already chosen but not
		// submitted, whose choose icon is invisible.
		waitForRows(list, 22);
		View pending = row(list, 1);
		assertEquals("已选择，待提交", text(pending, R.id.tvApplyCondition));
		assertEquals(View.INVISIBLE, pending.findViewById(R.id.ivChoose).getVisibility());

		((EditText) choose.findViewById(R.id.etTraineeName)).setText("蒋");
		// Searching for 蒋 must narrow the list to one row, which is then ticked and confirmed.
		choose.findViewById(R.id.tvSearch).performClick();
		waitForRows(list, 1);
		row(list, 0).findViewById(R.id.ivChoose).performClick();
		choose.findViewById(R.id.tvComfirmChoose).performClick();
		waitForToast("报名成功");
		assertTrue(choose.isFinishing());
		waitForText(sign, "预报名（4）");
		// The new entry is read at index 16 of prepares, so the seed data is expected to hold 16
		// earlier entries.
		JsonObject created = server.data.getAsJsonObject("training").getAsJsonArray("prepares").get(16).getAsJsonObject();
		assertEquals("p6009", created.get("personId").getAsString());
		// the first theory class is full, so the trainee gets the second classes
		JsonArray plans = created.getAsJsonArray("plans");
		// The plan ids are compared as a JSON string, so their order matters too.
		assertEquals("[\"a01-c1-p2\",\"a01-c2-p2\"]", plans.toString());
	}
}
