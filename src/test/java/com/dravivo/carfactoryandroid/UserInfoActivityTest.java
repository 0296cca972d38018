/*
 * Drives the user-info screen through Robolectric against the test server. One test picks the last
 * list row to change the password. It then checks that the new password reaches both the server
 * record and the locally stored user. The other test takes a picture through the camera option and
 * crops it. It then waits until the server's avatar equals the file id that the crop screen
 * returned.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.UserInfoActivity2Test.MediaStoreStandIn;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserInfoActivityTest extends AppTestCase {

	@Before
	public void startMediaStore() {
		// Registers MediaStoreStandIn under the media store authority, so the camera test can turn
		// the EXTRA_OUTPUT Uri into a file it can write.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void itsLastRowChangesThePassword() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		ListView rows = (ListView) info.findViewById(R.id.listView1);
		// With eight rows, index 7 is the last one, and the click below relies on that row opening
		// the password screen.
		assertEquals(8, rows.getAdapter().getCount());
		rows.performItemClick(rows.getAdapter().getView(7, null, rows), 7, 7);
		Intent next = nextStarted();
		assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());

		Activity change = open(next);
		((EditText) change.findViewById(R.id.edittext_password_old)).setText("zw123456");
		((EditText) change.findViewById(R.id.edittext_password_new)).setText("zw777777");
		((EditText) change.findViewById(R.id.edittext_password_confirm)).setText("zw777777");
		change.findViewById(R.id.button_ok).performClick();
		// Saving finishes the password screen, so the test polls for that before checking both
		// stores.
		waitFor(() -> change.isFinishing());
		assertEquals("zw777777", server.findUser("account", "zhangwei").get("password").getAsString());
		assertEquals("zw777777", Utils.getMyUser(app).getPassword());
	}

	@Test
	public void aCameraPictureIsCroppedAndBecomesTheAvatar() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity info = open(UserInfoActivity.class, new Intent(app, UserInfoActivity.class));
		ListView rows = (ListView) info.findViewById(R.id.listView1);
		rows.performItemClick(rows.getAdapter().getView(5, null, rows), 5, 5);
		// Row 5 opens an alert dialog, and its item 1 must start an activity for result whose
		// intent carries MediaStore.EXTRA_OUTPUT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		// The 640x480 picture is written to the output Uri's file before the result arrives, as a
		// camera app would do, because the activity reads it only once receiveResult runs.
		UserInfoActivity2Test.writePicture(MediaStoreStandIn.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
		// The result data is null, so the activity has to find the picture through the output Uri
		// rather than the intent.
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		Activity cropper = open(crop.intent);
		cropper.findViewById(R.id.Button_crop).performClick();
		waitFor(() -> cropper.isFinishing());
		String fileId = shadowOf(cropper).getResultIntent().getStringExtra("fileId");
		// The crop screen's own result code and intent are handed back to the info screen by hand.
		shadowOf(info).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
		// The avatar changes asynchronously, so the test polls until the server value matches the
		// returned fileId.
		waitFor(() -> server.findUser("account", "zhangwei").get("avatar").getAsString().equals(fileId));
	}
}
