package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

import standin.ServerStandIn;

/**
 * Runs the app on its host against the server stand-in, which each test starts from its seeded state.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public abstract class AppTestCase {

	protected Application app;
	protected ServerStandIn server;

	@Before
	public void startServer() throws Exception {
		// reset returns the server to its seeded state, so no test sees data another test wrote.
		server = ServerStandIn.start();
		server.reset();
		// The host's device has its storage mounted before the app starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app = RuntimeEnvironment.getApplication();
		// Static state of the app outlives a test on the host: no launch link is pending.
		com.baidu.push.MyPushMessageReceiver.pushUrl = null;
	}

	/** Signs in through LoginActivity as the user does and returns the screen it opens. */
	protected Activity signIn(String account, String password) throws Exception {
		Activity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		((EditText) login.findViewById(R.id.usernameText)).setText(account);
		((EditText) login.findViewById(R.id.passwordText)).setText(password);
		login.findViewById(R.id.textview_login).performClick();
		// A one-element array carries the started intent out of the callable.
		final Intent[] next = new Intent[1];
		// Waits for the sign-in to start the next screen, and fails after ten seconds.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(app).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return open(next[0]);
	}

	/** Creates, starts and resumes the activity of the intent, then lets it load. */
	protected Activity open(Intent intent) throws Exception {
		// The intent needs an explicit component. One without it throws here.
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return open(type, intent);
	}

	protected <T extends Activity> T open(Class<T> type, Intent intent) throws Exception {
		// setup takes the activity through create, start and resume and makes it visible. settle
		// then lets its loading answer.
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		return activity;
	}

	/** The activity the app started last, or null. */
	protected Intent nextStarted() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Runs the main looper while the app's own threads (network, timers) answer. */
	protected static void settle() throws InterruptedException {
		// Six rounds of 40 ms, about a quarter second of wall time. The final idle runs what was
		// posted during the last sleep.
		for (int i = 0; i < 6; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(40);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Runs the main looper until the condition holds; fails after ten seconds. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		// A condition that already holds returns without waiting. The idle after the loop runs
		// main-thread work queued by whatever fulfilled it.
		while (!condition.call()) {
			// The deadline is checked once per round. An exception thrown by the condition fails
			// the test at once.
			assertTrue("timed out", System.currentTimeMillis() < end);
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the screen shows the text somewhere. */
	protected static void waitForText(final Activity activity, final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return visibleText(activity.getWindow().getDecorView()).contains(text);
			}
		});
	}

	/** The text of every visible TextView under the view, joined by " | ". */
	protected static String visibleText(View view) {
		StringBuilder text = new StringBuilder();
		collectText(view, text);
		return text.toString();
	}

	private static void collectText(View view, StringBuilder into) {
		// A view that is not VISIBLE is skipped along with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			into.append(into.length() > 0 ? " | " : "").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectText(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	/** The text of the last toast the app showed (its toasts carry their own view). */
	protected static String latestToast() {
		android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
		// With no toast this returns an empty string, so text checks fail instead of throwing.
		return toast == null ? "" : visibleText(toast.getView());
	}

	protected static String serverUrl() {
		return ServerRestClient.SERVER_URL;
	}
}
