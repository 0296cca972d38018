/*
 * Drives the exam list screen against the test server on a tall screen, so the whole list fits.
 * One test opens the screen from a home tile and checks which exams show and how a row reads. It
 * then waits for the list's cache file and reopens the screen after the server title changes,
 * expecting the cached title first and the new one after a refresh. The other test taps exams that
 * are outside their window or out of attempts and reads the refusal dialogs. The private helpers
 * wait for a started screen of one class and for the message of a new non-progress dialog.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.utils.Utils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@Config(qualifiers = "h2000dp")
public class ExamActivityTest extends AppTestCase {

	@Test
	public void homeTileListsOpenExamsAndShowsTheCacheBeforeRefreshing() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		GridView tiles = (GridView) home.findViewById(R.id.gvContent);
		// Position 2 is the exam tile. Its view is built from the adapter because performItemClick
		// is given a view.
		tiles.performItemClick(tiles.getAdapter().getView(2, null, tiles), 2, 2);
		Intent intent = started(ExamActivity.class);
		Activity exams = open(intent);
		waitForText(exams, "新车型产品知识考试");
		String text = visibleText(exams.getWindow().getDecorView());
		assertTrue(text, text.contains("销售礼仪考核") && text.contains("安全驾驶知识测验") && !text.contains("二手车评估基础"));
		assertTrue(text, text.contains("销售顾问礼仪 | 及格/总分： | 80/100 | 考试时长： | 15分钟 | 考试次数： | 1次 | 剩余次数： | 0次 | 已考次数： | 1次"));
		// The second opening depends on this cache file already being written.
		waitFor(() -> new File(Utils.getDiskCacheDir(app) + "/caches/onlineTests").exists());
		exams.finish();

		// Only the server's copy changes, so the old title can come only from the cache.
		server.data.getAsJsonArray("exams").get(0).getAsJsonObject().addProperty("title", "新车型产品知识考试（第二期）");
		Activity cached = open(intent);
		waitForText(cached, "新车型产品知识考试 | 新车型上市培训");
		// Idles the main looper in 200 ms steps until the refreshed answer replaces the cached
		// title.
		waitFor(() -> {
			ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
			return visibleText(cached.getWindow().getDecorView()).contains("新车型产品知识考试（第二期）");
		});
	}

	@Test
	public void theServerRefusesAnExamOutsideItsWindowOrWithoutAttemptsLeft() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity exams = open(new Intent(app, ExamActivity.class));
		waitForText(exams, "销售礼仪考核");
		ListView list = ((PullToRefreshListView) exams.findViewById(R.id.pull_refresh_list_exam)).getRefreshableView();
		// Positions 3 and 4 are the exam that has not started yet and the one with no attempts
		// left. The first message has more text after its prefix.
		assertTrue(dialogMessage(() -> list.performItemClick(null, 3, 0)).startsWith("考试尚未开始"));
		assertEquals("您的考试次数已用完", dialogMessage(() -> list.performItemClick(null, 4, 0)));
		// Both refusals leave the server with 13 papers.
		assertEquals(13, server.data.getAsJsonArray("papers").size());
	}

	/** The message of the dialog (not a progress one) the action leads to. */
	private String dialogMessage(Runnable action) throws Exception {
		// Scanning starts at this count, so dialogs shown before the action are ignored.
		int before = ShadowDialog.getShownDialogs().size();
		action.run();
		AlertDialog[] shown = new AlertDialog[1];
		waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs().subList(before, ShadowDialog.getShownDialogs().size())) {
				// Progress dialogs are skipped, so the last other new dialog is kept. Any dialog
				// that is not a progress dialog is cast to AlertDialog.
				shown[0] = dialog instanceof ProgressDialog ? shown[0] : (AlertDialog) dialog;
			}
			return shown[0] != null;
		});
		return shadowOf(shown[0]).getMessage().toString();
	}

	private Intent started(Class<?> screen) throws Exception {
		Intent[] next = new Intent[1];
		// Keeps taking the next started intent until one names the wanted class. Intents for other
		// screens are passed over.
		waitFor(() -> (next[0] = nextStarted()) != null && next[0].getComponent().getClassName().equals(screen.getName()));
		return next[0];
	}
}
