/*
 * Robolectric tests of the training sign-up list in both roles. As a manager, the test opens the
 * list from the fifth home tile and pages it from 20 to 22 rows. It filters by a start time picked
 * through the date dialog, then the time dialog, and searches by name. It opens the sign-up screen
 * for the one match. As an employee, it removes a01's start date on the server before loading,
 * then checks the first history row and opens the application view.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TrainSignListEntity;
import com.dorverix.geonlinelearning.fragments.SignAllFrag;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TrainSignListActivityTest extends TrainingTestCase {

	@Test
	public void managerPagesSearchesAndOpensTheSignUp() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		GridView tiles = (GridView) home.findViewById(R.id.gvContent);
		// Position 4 is the fifth tile. Its view is bound fresh so the click has a view to pass.
		tiles.performItemClick(tiles.getAdapter().getView(4, null, tiles), 4, 4);
		Activity list = open(waitForStarted(TrainSignListActivity.class));
		ListView all = pageList(list, 0);
		waitForRows(all, 20);
		((SignAllFrag) page(list, 0)).onPullUpToRefresh(pullList(page(list, 0).getView()));
		waitForRows(all, 22);

		// The search header opens the filter fields, so it is clicked before each search.
		list.findViewById(R.id.searchHeadContainer).performClick();
		list.findViewById(R.id.tvStartTime).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months count from zero, so month 10 is November, shown as 2026-11-10.
		date.updateDate(2026, 10, 10);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		// The time dialog is taken as the latest dialog only after the date has been confirmed.
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(9, 0);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2026-11-10 09:00", text(list.getWindow().getDecorView(), R.id.tvStartTime));
		// The start-time filter leaves five trainings.
		list.findViewById(R.id.tvSearch).performClick();
		waitForRows(all, 5);

		list.findViewById(R.id.searchHeadContainer).performClick();
		EditText name = (EditText) list.findViewById(R.id.etTrainName);
		name.setText("电动车");
		list.findViewById(R.id.tvSearch).performClick();
		waitForRows(all, 1);
		// After searching, the name field is empty again.
		assertEquals("", name.getText().toString());
		TextView sign = (TextView) row(all, 0).findViewById(R.id.tvSign);
		assertEquals("报名", sign.getText().toString());
		sign.performClick();
		Intent signUp = waitForStarted(TrainSignActivity.class);
		// The sign button passes its row's training as the serializable info extra, here a04.
		assertEquals("a04", ((TrainSignListEntity) signUp.getSerializableExtra("info")).getApplyId());
	}

	@Test
	public void employeeHistoryListsOwnSignUpsAndOpensTheApplication() throws Exception {
		// Changing the server data before sign-in means the list loads a training without a start
		// date. Its time line then holds only the end time.
		record("trainings", "applyId", "a01").remove("startTrainDate");
		signIn("lina", "ln123456");
		// ROLE_CLIENT false opens the employee view, whose second page lists the user's own
		// sign-ups.
		Activity list = open(new Intent(app, TrainSignListActivity.class).putExtra(TrainSignListActivity.ROLE_CLIENT, false));
		ListView history = pageList(list, 1);
		waitForRows(history, 9);
		View first = row(history, 0);
		assertEquals("培训时间：至2027-01-07 17:00", ((TextView) first.findViewById(R.id.tvTrainTime)).getText().toString());
		TextView sign = (TextView) first.findViewById(R.id.tvSign);
		// In this view the button opens the existing sign-up instead of signing up.
		assertEquals("查看报名", sign.getText().toString());
		sign.performClick();
		waitForStarted(CommonUserApplyActivity.class);
	}
}
