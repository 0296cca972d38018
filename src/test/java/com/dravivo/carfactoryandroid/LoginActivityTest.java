/*
 * Covers signing in. The splash screen keeps a launch link and moves on to login. A successful
 * sign-in stores the user, so a new login screen goes straight to the main screen. Empty fields
 * and refusals show a toast and close the progress dialog. A call after the server has forgotten
 * the session sends the user back to login. Each wait polls the next started screen or the latest
 * toast.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.baidu.push.MyPushMessageReceiver;
import com.google.gson.JsonArray;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class LoginActivityTest extends AppTestCase {

	@Test
	public void splashOpensLoginAndKeepsTheLaunchLink() throws Exception {
		// The launch link's data string ends up in the push receiver's static pushUrl, which is
		// checked once login starts.
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("sgmels://program?id=prog1"));
		launch.setClass(app, SplashScreenAcitvity.class);
		open(launch);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = nextStarted();
				return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
			}
		});
		assertEquals("sgmels://program?id=prog1", MyPushMessageReceiver.pushUrl);
	}

	@Test
	public void signInStoresTheAccountAndSignsInByItselfNextTime() throws Exception {
		Activity home = signIn("zhangwei", "zw123456");
		assertTrue(home instanceof NewMainActivity);
		assertEquals("p1001", User.getInstance().getPersonId());
		assertEquals("zhangwei", Utils.getMyUser(app).getAccount());

		// A fresh login screen finds the stored account and starts the main screen without any
		// typing.
		open(LoginActivity.class, new Intent(app, LoginActivity.class));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = nextStarted();
				return next != null && next.getComponent().getClassName().equals(NewMainActivity.class.getName());
			}
		});
	}

	@Test
	public void refusalsToastAndLeaveTheScreenUsable() throws Exception {
		Activity login = open(LoginActivity.class, new Intent(app, LoginActivity.class));
		EditText user = (EditText) login.findViewById(R.id.usernameText);
		EditText password = (EditText) login.findViewById(R.id.passwordText);

		// Empty fields are checked on the client, so these toasts are there at once without a
		// wait.
		login.findViewById(R.id.textview_login).performClick();
		assertEquals("请输入用户名", latestToast());
		user.setText("zhangwei");
		login.findViewById(R.id.textview_login).performClick();
		assertEquals("请输入密码", latestToast());

		password.setText("wrong");
		login.findViewById(R.id.textview_login).performClick();
		waitForToast("登录失败\n用户名/密码错误");
		// The progress dialog shown for the request is closed again after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		user.setText("wangjun");
		password.setText("wj123456");
		login.findViewById(R.id.textview_login).performClick();
		waitForToast("该账号不支持。本应用只允许学员账号登陆。");
		// Settling first means any follow-up screen start would already be queued when nextStarted
		// is checked.
		settle();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertFalse(progress.isShowing());
		assertNull(nextStarted());

		// An account without roles is refused the same way, not signed in again and again.
		server.findUser("account", "wangjun").add("roles", new JsonArray());
		// Resetting the toasts lets the wait below match only a toast from this second attempt.
		ShadowToast.reset();
		login.findViewById(R.id.textview_login).performClick();
		waitForToast("该账号不支持。本应用只允许学员账号登陆。");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aCallWithoutSessionReturnsToLogin() throws Exception {
		signIn("zhangwei", "zw123456");
		// Resetting the test server drops the session, so the center screen's next call is
		// refused.
		server.reset();
		open(MyCenterActivity.class, new Intent(app, MyCenterActivity.class));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				Intent next = nextStarted();
				// The return to login must carry the logout flag set to true.
				return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName())
						&& next.getBooleanExtra(LoginActivity.INTENT_KEY_IS_FROM_LOGOUT, false);
			}
		});
	}

	/**
	 * Polls until the newest toast equals the text. Older toasts don't count.
	 */
	private static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(latestToast());
			}
		});
	}
}
