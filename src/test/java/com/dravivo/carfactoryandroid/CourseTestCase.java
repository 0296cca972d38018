package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorverix.geonlinelearning.download.services.DownloadService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * The course screens on a tall screen (whole lists fit), on Wi-Fi.
 */
@Config(qualifiers = "h2000dp")
public abstract class CourseTestCase extends AppTestCase {

	@Before
	public void onWifi() {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** Signs in; the services the start-up asks for (heartbeat, resuming downloads: none yet) are not run. */
	@Override
	protected Activity signIn(String account, String password) throws Exception {
		Activity main = super.signIn(account, password);
		while (shadowOf(app).getNextStartedService() != null) {
		}
		return main;
	}

	protected JsonObject program(String id) {
		for (JsonElement p : server.data.getAsJsonArray("programs")) {
			if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
				return p.getAsJsonObject();
			}
		}
		return null;
	}

	/** Zhang Wei's favourites, history and chapters on the server. */
	protected JsonObject state() {
		return server.data.getAsJsonObject("courseState").getAsJsonObject("p1001");
	}

	/** Opens the course detail as the course tiles, cards and links do. */
	protected Activity detail(String programId) throws Exception {
		Activity detail = open(new Intent(app, ScheduleDetailActivity.class).putExtra("programId", programId));
		shows(detail, "课程明细");
		return detail;
	}

	/** Runs the main looper, frames included, until the condition holds. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		waitFor(() -> {
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			return condition.call();
		});
	}

	/**
	 * Waits, with the main looper held, until the screen's worker thread has posted its redraw, and
	 * checks that the list still has the rows its view was last told of.
	 */
	protected static void listUnchangedUntilRedraw(Activity screen, ListView list) throws Exception {
		Handler handler = ReflectionHelpers.getField(screen, "myHandler");
		int redraw = ReflectionHelpers.getStaticField(screen.getClass(), "REFRESH_VIEW");
		long end = System.currentTimeMillis() + 10000;
		while (!handler.hasMessages(redraw)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
		}
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	protected static void shows(Activity activity, String text) throws Exception {
		until(() -> visibleText(activity.getWindow().getDecorView()).contains(text));
	}

	/** Scrolls the list to its end as the user does. */
	protected static void scrollToEnd(PullToRefreshListView list) {
		ListView view = list.getRefreshableView();
		list.onScroll(view, 0, view.getChildCount(), view.getCount());
		list.onScrollStateChanged(view, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	protected static View find(View view, Predicate<View> match) {
		if (match.test(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), match);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The list row that shows the text. */
	protected static View row(Activity activity, String text) {
		return find(activity.getWindow().getDecorView(), v -> v.getParent() instanceof AdapterView && visibleText(v).contains(text));
	}

	protected static void tap(Activity activity, String row, int id) {
		row(activity, row).findViewById(id).performClick();
	}

	/** Waits for the next screen the app starts. */
	protected Intent started() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		return next[0];
	}

	/** Runs the app's next request to the download service as the system would. */
	protected void runDownloadService() throws Exception {
		Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedService()) != null
				&& app.getPackageManager().resolveService(next[0], 0).serviceInfo.name.equals(DownloadService.class.getName()));
		Robolectric.buildService(DownloadService.class, next[0]).create().startCommand(0, 1);
		settle();
	}

	/** Downloads the file of the detail screen's row. */
	protected void download(Activity detail, String row) throws Exception {
		tap(detail, row, R.id.button_download);
		runDownloadService();
		until(() -> row(detail, row).findViewById(R.id.button_download).getVisibility() == View.INVISIBLE);
	}

	protected int logs() {
		return server.data.getAsJsonArray("studyLogs").size();
	}

	/** Waits for a new study log of the schedule. */
	protected void logged(int before, String scheduleId) throws Exception {
		until(() -> logs() > before);
		assertEquals(scheduleId, server.data.getAsJsonArray("studyLogs").get(before).getAsJsonObject().get("scheduleId").getAsString());
	}

	/** The dialog on screen that asks the user (not a progress dialog), or null. */
	protected static AlertDialog dialog() {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i) instanceof AlertDialog && !(shown.get(i) instanceof ProgressDialog) && shown.get(i).isShowing()) {
				return (AlertDialog) shown.get(i);
			}
		}
		return null;
	}

	protected static String dialogMessage() {
		return dialog() == null ? "" : String.valueOf(shadowOf(dialog()).getMessage());
	}

	protected static void press(int button) throws Exception {
		until(() -> dialog() != null && dialog().getButton(button) != null && dialog().getButton(button).getVisibility() == View.VISIBLE);
		dialog().getButton(button).performClick();
		settle();
	}
}
