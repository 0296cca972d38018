package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.SystemClock;
import android.text.Spanned;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.utils.InternalURLSpan;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The community screens' tests: a community user, list rows, menus and the server's community state. */
public abstract class CommunityTestCase extends AppTestCase {

	/** Signs in as zhangwei, whose community nickname is 张伟, and returns the home screen. */
	protected Activity signInAsZhangwei() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		// Waits until the user's nickname is known, so the community screens opened next see 张伟.
		waitFor(() -> "张伟".equals(User.getInstance().getNickName()));
		return home;
	}

	/** Opens the screen the app started last. */
	protected Activity openNext() throws Exception {
		return open(nextStarted());
	}

	protected static ListView list(Activity activity, int pullToRefreshId) {
		return ((PullToRefreshListView) activity.findViewById(pullToRefreshId)).getRefreshableView();
	}

	/** The rows of the list's adapter, its header and footer aside. */
	protected static int rows(ListView list) {
		// A list without an adapter has 0 rows. Headers and footers are left out, so a loading
		// footer does not count as a row.
		return list.getAdapter() == null ? 0 : list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static void waitForRows(final ListView list, final int count) throws Exception {
		waitFor(() -> rows(list) == count);
	}

	/** Row i of the list as its adapter makes it, with its listeners. */
	protected static View row(ListView list, int i) {
		// With no view to reuse, every call builds a new row view. Clicks on it run the adapter's
		// listeners, but changes made to it do not show in the on-screen list.
		return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
	}

	protected static String rowText(ListView list, int i) {
		return visibleText(row(list, i));
	}

	/** Scrolls the list to its end as the user does, which asks for the next page. */
	protected static void scrollToEnd(Activity activity, int pullToRefreshId) {
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(pullToRefreshId);
		ListView list = pull.getRefreshableView();
		// Reporting every item as visible from position 0 tells the wrapper the end is reached.
		// The idle state that follows is what asks for the next page.
		pull.onScroll(list, 0, list.getCount(), list.getCount());
		pull.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Like waitFor, but the main looper's clock runs too: delayed messages and animations go on. */
	protected static void waitWhileTicking(Callable<Boolean> condition) throws Exception {
		// The wait gives up after 10 s. Each round runs 20 ms of looper time and then sleeps 20 ms
		// for background threads.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
	}

	/** Pulls the list down and lets go, as the user does, which reloads it. */
	protected static void pullToRefresh(Activity activity, int pullToRefreshId) {
		PullToRefreshListView pull = (PullToRefreshListView) activity.findViewById(pullToRefreshId);
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE,
				MotionEvent.ACTION_UP };
		// A drag from y=10 down to 400, 390 pixels, with events 20 ms apart. The last MOVE and the
		// UP share the same point.
		int[] ys = { 10, 60, 100, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, actions[i], 100, ys[i], 0));
		}
	}

	/** Clicks an item of the menu dialog shown last. */
	protected static void choose(String item) throws Exception {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = dialog.getListView();
		for (int i = 0; i < items.getCount(); i++) {
			// Items are matched on their exact text, and the first match is clicked. A missing
			// item fails the test.
			if (items.getItemAtPosition(i).toString().equals(item)) {
				shadowOf(dialog).clickOnItem(i);
				settle();
				return;
			}
		}
		fail("no " + item + " in the menu");
	}

	/** Taps the link of the rich text that covers the given text. */
	protected static void clickLink(View richText, String link) {
		Spanned text = (Spanned) ((TextView) richText).getText();
		// Only InternalURLSpan links count, and the text under the span must equal the given text
		// exactly.
		for (InternalURLSpan span : text.getSpans(0, text.length(), InternalURLSpan.class)) {
			if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
				span.onClick(richText);
				return;
			}
		}
		fail("no link " + link);
	}

	protected JsonArray blog(String name) {
		return server.data.getAsJsonObject("blog").getAsJsonArray(name);
	}

	/** The item of a blog list whose fields have the values given in pairs, or null. */
	protected JsonObject find(String name, String... fieldsAndValues) {
		// Fields and values come in pairs, so an odd count throws. An item without a field never
		// matches, and the first match is returned.
		for (int i = 0; i < blog(name).size(); i++) {
			JsonObject item = blog(name).get(i).getAsJsonObject();
			boolean matches = true;
			for (int f = 0; f < fieldsAndValues.length; f += 2) {
				matches &= item.has(fieldsAndValues[f])
						&& item.get(fieldsAndValues[f]).getAsString().equals(fieldsAndValues[f + 1]);
			}
			if (matches) {
				return item;
			}
		}
		return null;
	}
}
