/*
 * Checks password changes. Client-side checks show a toast for each bad input without reaching the
 * server. A wrong old password is refused by the server and leaves the screen open. A good change
 * updates both the server and the stored account, so the next automatic login works.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorverix.geonlinelearning.utils.Utils;

import org.junit.Test;

public class ModifyPasswordActivityTest extends AppTestCase {

	@Test
	public void theClientChecksTheFieldsFirst() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity screen = open(ModifyPasswordActivity.class, new Intent(app, ModifyPasswordActivity.class));
		// Each case holds the old password, the new one, the repeat and the expected toast. An
		// empty repeat gives the same toast as an empty new password.
		String[][] cases = { { "", "a1", "a1", "请输入旧密码" }, { "zw123456", "", "a1", "请输入新密码" },
				{ "zw123456", "a1", "", "请输入新密码" }, { "zw123456", "zw123456", "zw123456", "新旧密码相同" },
				{ "zw123456", "a1", "a2", "两次输入的密码不相同" } };
		for (String[] c : cases) {
			type(screen, c[0], c[1], c[2]);
			assertEquals(c[3], latestToast());
		}
		settle();
		assertNull(nextStarted());
		// The server still has the old password, so none of the bad cases reached it.
		assertEquals("zw123456", server.findUser("account", "zhangwei").get("password").getAsString());
	}

	@Test
	public void theServerChangesItAndTheNextAutoLoginUsesTheNewOne() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity screen = open(ModifyPasswordActivity.class, new Intent(app, ModifyPasswordActivity.class));
		type(screen, "wrong", "zw654321", "zw654321");
		waitFor(() -> "原密码错误".equals(latestToast()));
		// A server refusal keeps the screen open, so the user can try again on the same screen.
		assertFalse(screen.isFinishing());

		type(screen, "zw123456", "zw654321", "zw654321");
		waitFor(() -> screen.isFinishing());
		assertEquals("密码修改成功", latestToast());
		assertEquals("zw654321", server.findUser("account", "zhangwei").get("password").getAsString());
		// The stored account is updated too, and the automatic login below depends on that.
		assertEquals("zw654321", Utils.getMyUser(app).getPassword());

		open(LoginActivity.class, new Intent(app, LoginActivity.class));
		waitFor(() -> {
			Intent next = nextStarted();
			return next != null && next.getComponent().getClassName().equals(NewMainActivity.class.getName());
		});
	}

	/**
	 * Fills all three fields and presses modify. Each caller checks the toast or the finish that
	 * follows.
	 */
	private static void type(Activity screen, String old, String new1, String new2) {
		((EditText) screen.findViewById(R.id.etOldPassword)).setText(old);
		((EditText) screen.findViewById(R.id.etNewPassword1)).setText(new1);
		((EditText) screen.findViewById(R.id.etNewPassword2)).setText(new2);
		screen.findViewById(R.id.tvModify).performClick();
	}
}
