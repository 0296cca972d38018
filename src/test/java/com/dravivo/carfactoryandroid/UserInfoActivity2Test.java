/*
 * Robolectric tests of the profile screen's avatar and nickname changes. In the camera and album
 * tests, the test plays the host's camera, gallery and crop apps. It reads each intent started for
 * a result, writes a JPEG where that intent asks, and returns RESULT_OK, while MediaStoreStandIn
 * maps content URIs to files. The nickname test answers the prompt dialog twice: first with a name
 * the server refuses, then with a free one. The helpers find the shown prompt by searching its
 * views for an EditText.
 */
package com.dravivo.carfactoryandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorverix.geonlinelearning.model.User;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class UserInfoActivity2Test extends AppTestCase {

	@Before
	public void startMediaStore() {
		Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
	}

	@Test
	public void aCameraPhotoIsCroppedUploadedAndSetAsAvatar() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity info = open(UserInfoActivity2.class, new Intent(app, UserInfoActivity2.class));
		info.findViewById(R.id.modifyAvatarContainer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.takePhoto).performClick();
		// The first activity the avatar dialog starts for a result is the camera capture.
		IntentForResult camera = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		writePicture(MediaStoreStandIn.file((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 640, 480);
		shadowOf(info).receiveResult(camera.intent, Activity.RESULT_OK, null);

		// After the camera result the app starts a crop, and a 300 by 300 picture is written to
		// the crop's own output.
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		writePicture(MediaStoreStandIn.file((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), 300, 300);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The upload follows the crop result, so the success toast is polled for.
		waitFor(() -> "修改头像成功".equals(ShadowToast.getTextOfLatestToast()));

		// The server keeps only the avatar's file id. The app's user must hold the full file URL
		// built from it, and that URL must return data.
		String fileUrl = serverUrl() + "/service/rest/tk.File/" + server.findUser("account", "zhangwei").get("avatar").getAsString();
		assertEquals(fileUrl, User.getInstance().getAvatar());
		assertTrue(new URL(fileUrl).openStream().read() != -1);
		// The first broadcast the app sent must be the avatar-change action.
		assertEquals("com.dorverix.geonlinelearning.changeavatar", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void anAlbumPictureGoesToTheCrop() throws Exception {
		signIn("zhangwei", "zw123456");
		Activity info = open(UserInfoActivity2.class, new Intent(app, UserInfoActivity2.class));
		info.findViewById(R.id.modifyAvatarContainer).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnSelectFromAlbum).performClick();
		IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());

		// A 200 by 150 picture in the app's external files directory, registered to get the
		// content URI a gallery would return.
		File picture = new File(app.getExternalFilesDir(null), "album.jpg");
		writePicture(picture, 200, 150);
		Uri picked = MediaStoreStandIn.add(picture);
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals(Uri.fromFile(picture), shadowOf(info).getNextStartedActivityForResult().intent.getData());
	}

	@Test
	public void theNicknameChangesUnlessTaken() throws Exception {
		signIn("zhangwei", "zw123456");
		final Activity info = open(UserInfoActivity2.class, new Intent(app, UserInfoActivity2.class));
		info.findViewById(R.id.midifyNickContainer).performClick();
		final AlertDialog first = prompt();
		input(first).setText("王老师");
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The taken nickname is refused with a toast while a prompt is still on screen for another
		// try. Both are polled together.
		waitFor(() -> "该昵称已被使用".equals(ShadowToast.getTextOfLatestToast()) && prompt() != null);

		AlertDialog again = prompt();
		input(again).setText("维修达人");
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForText(info, "维修达人");
		JsonObject user = server.findUser("account", "zhangwei");
		assertEquals("维修达人", user.get("nickName").getAsString());
	}

	/** The prompt dialog on screen, or null. */
	static AlertDialog prompt() {
		// Shown dialogs are checked in order. The first one still showing that holds an EditText
		// is returned, so dismissed dialogs are skipped.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && input(dialog) != null) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	/** The text field of a prompt dialog. */
	static EditText input(Dialog dialog) {
		// The search starts at the decor view, so the whole dialog tree is covered.
		return find(dialog.getWindow().getDecorView());
	}

	/**
	 * Depth-first search that returns the first EditText found, or null. A view that is not a
	 * ViewGroup ends the loop at once.
	 */
	private static EditText find(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = find(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Writes a JPEG as the camera, album or crop screen of the host would. */
	static void writePicture(File file, int width, int height) throws Exception {
		// Parent directories are created first, because the output URI may point into a folder
		// that does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank ARGB 8888 bitmap of the given size, compressed as JPEG at quality 90.
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	/**
	 * The host's media store, which Robolectric lacks: it turns a file the app hands to the camera
	 * into a content URI (as Android does for apps targeting below 30) and tells the file of a URI.
	 */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Static, so add() and file() work without a provider instance and share one map with the
		 * provider that Robolectric creates.
		 */
		private static final Map<Uri, File> files = new HashMap<Uri, File>();

		static Uri add(File file) {
			// Ids are the map size plus one: the first file gets .../media/1, the next
			// .../media/2.
			Uri uri = Uri.parse("content://media/external/images/media/" + (files.size() + 1));
			files.put(uri, file);
			return uri;
		}

		static File file(Uri uri) {
			// A file URI gives its path directly. A content URI is looked up, and an unknown one
			// gives null.
			return uri.getScheme().equals("file") ? new File(uri.getPath()) : files.get(uri);
		}

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, add(new File(arg)));
			return out;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// A one-row cursor whose DATA column holds the URI's file path. The URI must have been
			// added before.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { files.get(uri).getPath() });
			return cursor;
		}

		@Override
		public boolean onCreate() {
			// There is nothing to set up, and returning true reports the provider as loaded.
			return true;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG image.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
