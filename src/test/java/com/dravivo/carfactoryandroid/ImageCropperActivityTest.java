/*
 * Writes a 640 by 480 picture and starts a crop of it from a plain activity. It opens the crop
 * screen that call asked for and presses crop. The screen must finish with RESULT_OK and a file id
 * whose file the server returns with some content.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorverix.geonlinelearning.utils.TakePhotoUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class ImageCropperActivityTest extends AppTestCase {

	@Test
	public void cropsUploadsAndReturnsTheFileId() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity caller = Robolectric.setupActivity(Activity.class);
		File picture = new File(app.getExternalFilesDir(null), "background.jpg");
		UserInfoActivity2Test.writePicture(picture, 640, 480);
		TakePhotoUtil.startCrop(caller, picture.getPath(), 320, 133);
		Intent crop = shadowOf(caller).getNextStartedActivityForResult().intent;
		Activity cropper = open(crop);
		cropper.findViewById(R.id.Button_crop).performClick();
		waitFor(() -> cropper.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
		String fileId = shadowOf(cropper).getResultIntent().getStringExtra("fileId");
		// The file is read over plain HTTP outside the app. An empty body fails the check.
		assertTrue(MyBrowserActivityTest.fetch(serverUrl() + "/service/rest/tk.File/" + fileId).length() > 0);
	}
}
