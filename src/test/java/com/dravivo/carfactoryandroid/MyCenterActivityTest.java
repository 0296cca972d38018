/*
 * Exercises the personal-center screen against the test server: it signs in, opens the screen,
 * checks the ranks and row visibility it shows, and checks which screen each row starts. The first
 * test edits the stored user between two openings and expects the old rank until the avatar-change
 * broadcast arrives, so the order of edit, reopen and broadcast matters. The second test presses
 * every row through the click helper, reading the intent each press starts, and ends with the
 * logout confirmation.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

public class MyCenterActivityTest extends AppTestCase {

	@Test
	public void showsTheLevelFromItsCacheUntilTheAvatarChanges() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity center = open(MyCenterActivity.class, new Intent(app, MyCenterActivity.class));
		// Waiting for this text means the level data is on screen before the ranks below are read.
		waitForText(center, "堂豆：86");
		assertEquals("12", text(center, R.id.tvNationalRank));
		assertEquals("3", text(center, R.id.tvAreaRank));
		// For zhangwei the training row is visible and opens the training menu; for lina the other
		// test expects it GONE.
		assertEquals(View.VISIBLE, center.findViewById(R.id.trainContainer).getVisibility());
		center.findViewById(R.id.trainContainer).performClick();
		assertEquals(TrainManageMenuActivity.class.getName(), nextStarted().getComponent().getClassName());

		// The national rank on the server changes from 12 to 7 after the first load; the reopened
		// screen is still expected to show 12, not the new value.
		server.findUser("account", "zhangwei").getAsJsonObject("level").getAsJsonObject("weiUser")
				.addProperty("pMranking", 7);
		final Activity again = open(MyCenterActivity.class, new Intent(app, MyCenterActivity.class));
		settle();
		assertEquals("12", text(again, R.id.tvNationalRank));
		// Only after this broadcast does the screen show the new rank, so the wait accepts 7 once
		// it has reloaded.
		app.sendBroadcast(new Intent("com.dorverix.geonlinelearning.changeavatar"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(again, R.id.tvNationalRank).equals("7");
			}
		});
	}

	@Test
	public void rowsOpenTheirScreensAndLogoutReturnsToLogin() throws Exception {
		signIn("lina", "ln123456");
		Activity center = open(MyCenterActivity.class, new Intent(app, MyCenterActivity.class));
		waitForText(center, "经销商：上海浦东4S店");
		assertEquals(View.GONE, center.findViewById(R.id.trainContainer).getVisibility());

		// Favourites and history open the same list screen and differ only by the mode extra,
		// compared here as text.
		assertEquals("favourite", click(center, R.id.collectContainer, ProgramListActivity.class)
				.getSerializableExtra(ProgramListActivity.INTENT_KEY_MODE).toString());
		assertEquals("recent", click(center, R.id.historyContainer, ProgramListActivity.class)
				.getSerializableExtra(ProgramListActivity.INTENT_KEY_MODE).toString());
		click(center, R.id.allNoticeContainer, NewsNoticesActivity.class);
		click(center, R.id.allMessageContainer, UserNotificationMessageListActivity.class);
		click(center, R.id.civUserAvatar, UserInfoActivity2.class);
		click(center, R.id.midifyMessageContainer, UserInfoActivity2.class);
		// pages[i] holds the URL path and title expected for rows[i], so both arrays must keep the
		// same order.
		String[][] pages = { { "/app/help.jsp?name=android_help", "操作指引" },
				{ "/app/about/iphone/help.html", "帮助信息" }, { "/app/about/iphone/about.html", "关于" } };
		int[] rows = { R.id.actionConduct, R.id.helpMessageContainer, R.id.aboutContainer };
		for (int i = 0; i < rows.length; i++) {
			Intent page = click(center, rows[i], MyBrowserActivity.class);
			// The expected URL is the server base plus the path, so the browser page comes from
			// the same test server.
			assertEquals(serverUrl() + pages[i][0], page.getStringExtra(MyBrowserActivity.INTENT_KEY_URL));
			assertEquals(pages[i][1], page.getStringExtra(MyBrowserActivity.INTENT_KEY_TITLE));
		}

		center.findViewById(R.id.pathContainer).performClick();
		// The path row's screen is not started at once, so this waits for a start of the schedule
		// list carrying positionId pos1.
		waitFor(() -> {
			Intent next = nextStarted();
			return next != null && next.getComponent().getClassName().equals(ScheduleListActivity2.class.getName())
					&& "pos1".equals(next.getStringExtra("positionId"));
		});

		// Logout asks for confirmation first; its positive button starts login with the
		// from-logout flag and finishes this screen.
		center.findViewById(R.id.logoutContainer).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = nextStarted();
				return next != null && next.getBooleanExtra(LoginActivity.INTENT_KEY_IS_FROM_LOGOUT, false);
			}
		});
		assertTrue(center.isFinishing());
	}

	private Intent click(Activity activity, int row, Class<?> screen) {
		// Reads nextStarted once without waiting, so it only suits rows whose screen is already
		// started when performClick returns.
		activity.findViewById(row).performClick();
		Intent next = nextStarted();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return next;
	}

	private static String text(Activity activity, int id) {
		// Throws ClassCastException if the id is not a TextView.
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
