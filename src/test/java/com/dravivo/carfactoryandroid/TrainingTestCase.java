package com.dravivo.carfactoryandroid;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.entity.TrainSignListEntity;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the training screens' tests share: the lists of pager pages, rows, the server's training state,
 * and the web pages the app opens, whose forms the test sends as the page would.
 */
abstract class TrainingTestCase extends AppTestCase {

	/** The fragment on a page of the screen's pager. */
	protected static Fragment page(Activity activity, int page) {
		// Only works on screens whose pager is R.id.viewPager and whose adapter is a
		// MyFragmentPagerAdapter.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
		return ((MyFragmentPagerAdapter) pager.getAdapter()).getItem(page);
	}

	protected static PullToRefreshListView pullList(View root) {
		return (PullToRefreshListView) root.findViewById(R.id.pull_refresh_list);
	}

	protected static ListView pageList(Activity activity, int page) {
		// Fragment.getView() is null until the page's fragment has created its view, and then this
		// throws.
		return pullList(page(activity, page).getView()).getRefreshableView();
	}

	/** The number of data rows, without header and footer views. */
	protected static int rows(ListView list) {
		// A list with no adapter yet counts as empty, so waitForRows can poll before binding. For
		// example, an adapter count of 22 with one header and one footer gives 20 rows.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Waits for exactly count rows, not at least count.
				return rows(list) == count;
			}
		});
	}

	/** A freshly bound row view of the list's data row. */
	protected static View row(ListView list, int position) {
		// Adapter positions include header views. With one header, data row 0 is adapter position
		// 1. A null convertView makes the adapter build a new view that is not on screen.
		return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
	}

	/** Waits for the app to start an activity and returns its intent. */
	protected Intent waitForStarted(final Class<? extends Activity> type) throws Exception {
		// An array, because the anonymous Callable can only write through a final reference.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Each poll takes one started intent off the queue. An intent for another class is
				// consumed and dropped.
				Intent next = nextStarted();
				// Every started intent must name its component, because an implicit intent's
				// getComponent() is null.
				if (next != null && next.getComponent().getClassName().equals(type.getName())) {
					started[0] = next;
				}
				return started[0] != null;
			}
		});
		return started[0];
	}

	protected JsonObject record(String list, String key, String value) {
		// Every record in the list must hold the key. Returns the first match, or null if none
		// matches.
		for (JsonElement e : server.data.getAsJsonObject("training").getAsJsonArray(list)) {
			if (value.equals(e.getAsJsonObject().get(key).getAsString())) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** The intent the sign-up list builds for a training's sign button: the row's training as "info". */
	protected Intent signUpIntent(Class<? extends Activity> screen, String applyId) {
		// Gson fills the entity's fields from the record's keys of the same names.
		return new Intent(app, screen).putExtra("info",
				new Gson().fromJson(record("trainings", "applyId", applyId), TrainSignListEntity.class));
	}

	protected static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Written as text.equals(...) so a null, before any toast, simply keeps waiting.
				return text.equals(toastText());
			}
		});
	}

	/** The text of the last toast the app showed with Toast.makeText. */
	protected static String toastText() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Opens the web page the app started, and sends the page's form with the given fields added. */
	protected String sendPageForm(Intent browser, String fields) throws Exception {
		MyBrowserActivity page = open(MyBrowserActivity.class, browser);
		WebView web = (WebView) page.findViewById(R.id.webview_live_course_detail);
		// The form is sent by fetching this URL with fields appended. It must already have a
		// query, so "...?id=3" plus "&confirm=1" stays one query.
		String url = shadowOf(web).getLastLoadedUrl();
		InputStream in = new URL(url + fields).openStream();
		String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		// The shadow WebView runs no page script, so the alert the reply would raise is passed to
		// the app's chrome client by hand. That client must be set.
		if (reply.contains("alert(\"1\")")) {
			// The receiver ignores the alert's result.
			shadowOf(web).getWebChromeClient().onJsAlert(web, url, "1", new JsResult(new JsResult.ResultReceiver() {
				public void onJsResultComplete(JsResult result) {
				}
			}));
		}
		return reply;
	}
}
