/*
 * Loops over the app's own start requests. Each round runs the main looper, starts every service
 * the application queued, then opens the next queued activity, which becomes current; only when no
 * activity is waiting does it try typing into current. Any such event restarts a six-second quiet
 * timer, and the run ends when the timer expires. Native graphics mode is what lets save draw real
 * pixels.
 */
package com.dravivo.carfactoryandroid;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.ServerStandIn;

/**
 * The start command: `mvn -q test -Dtest=AppStart [-Dapp.user=.. -Dapp.password=..]`. It does the
 * host's part: starts the server stand-in, launches the launcher activity of the manifest, follows the
 * activities and services the app starts, types the credentials into the first screen that asks for
 * them, prints each screen that opens and saves a PNG of the last one under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AppStart {

	/**
	 * Holds each started service so the objects stay referenced for the rest of the run.
	 */
	private final List<Service> services = new ArrayList<Service>();

	@Test
	public void start() throws Exception {
		ServerStandIn.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		String user = System.getProperty("app.user");
		String password = System.getProperty("app.password");
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity current = open(launch);
		boolean typed = false;
		long quietSince = System.currentTimeMillis();
		while (System.currentTimeMillis() - quietSince < 6000) {
			settle();
			Intent service;
			// Drains every queued service before looking at activities, so a service started
			// alongside a screen is running before that screen becomes current.
			while ((service = shadowOf(app).getNextStartedService()) != null) {
				startService(service);
				quietSince = System.currentTimeMillis();
			}
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				current = open(next);
				quietSince = System.currentTimeMillis();
			} else if (!typed && user != null && typeCredentials(current, user, password)) {
				typed = true;
				quietSince = System.currentTimeMillis();
			}
		}
		save(current);
	}

	private Activity open(Intent intent) throws Exception {
		ComponentName component = intent.getComponent();
		Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type, intent).setup().get();
		settle();
		System.out.println("== screen: " + type.getSimpleName());
		System.out.println(visibleText(activity.getWindow().getDecorView()));
		return activity;
	}

	private void startService(Intent intent) throws Exception {
		// An implicit service intent, such as one carrying only an action, is resolved through the
		// manifest to the service class.
		String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0).serviceInfo.name;
		Class<? extends Service> type = Class.forName(name).asSubclass(Service.class);
		services.add(Robolectric.buildService(type, intent).create().startCommand(0, 1).get());
		System.out.println("== service: " + type.getSimpleName());
	}

	/** Runs what the main looper has, giving the app's own threads (network, timers) time to answer. */
	private static void settle() throws InterruptedException {
		// Ten rounds of idling with 50 ms sleeps give background threads about half a second; the
		// final idle runs whatever they posted during the last sleep.
		for (int i = 0; i < 10; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(50);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Types user and password into the screen's empty text and password fields and presses 登录. */
	private static boolean typeCredentials(Activity activity, String user, String password) {
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), views);
		EditText userField = null;
		EditText passwordField = null;
		View button = null;
		for (View v : views) {
			if (v instanceof EditText) {
				// Any input type with the password variation bit set counts as a password field;
				// the first such field and the first other EditText, in tree order, are taken.
				boolean isPassword = (((EditText) v).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
				if (isPassword && passwordField == null) {
					passwordField = (EditText) v;
				} else if (!isPassword && userField == null) {
					userField = (EditText) v;
				}
			} else if (v instanceof TextView && "登录".contentEquals(((TextView) v).getText())) {
				button = v;
			}
		}
		// Without all three nothing is typed, so the caller's loop can try again once the screen
		// has loaded.
		if (userField == null || passwordField == null || button == null) {
			return false;
		}
		userField.setText(user);
		passwordField.setText(password);
		System.out.println("== typed the credentials of " + user + " and pressed 登录");
		button.performClick();
		return true;
	}

	private static void collect(View view, List<View> into) {
		// A view that is not VISIBLE is skipped with its whole subtree, so hidden fields and text
		// are neither typed into nor printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		into.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), into);
			}
		}
	}

	private static String visibleText(View root) {
		List<View> views = new ArrayList<View>();
		collect(root, views);
		StringBuilder text = new StringBuilder();
		for (View v : views) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				// Joins non-empty texts in tree order with ' | ' between them, as in 'A | B'.
				text.append(text.length() > 0 ? " | " : "").append(((TextView) v).getText());
			}
		}
		return text.toString();
	}

	private static void save(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Both sides are at least 1 because Bitmap.createBitmap rejects a zero width or height,
		// which a decor view that was never laid out would have.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/" + activity.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("== saved " + file);
	}
}
