/*
 * Lets an activity pick an image from the gallery or take a new photo, and can open a cropping
 * screen. Results come back to the activity's onActivityResult with request code 1 for the
 * gallery, 0 for the camera and 2 for cropping. A camera photo is written to the path kept in
 * tempImagePath.
 */
package com.dorverix.geonlinelearning.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.dravivo.carfactoryandroid.ImageCropperActivity;

import java.io.File;
import java.util.Date;

import net.dev123.commons.util.DateTimeUtil;

public class TakePhotoUtil {

	public static final String FILE_SUBFIX_FORMAT = "yyyy-MM-dd-HHmmss";
	public static final String FILE_PREX = "sgmels_";
	public static String DEFAULT_IMAGE_STORE_DIR = "";
	public static final String IMG_TYPE = "image/*";
	static {
		// Resolved once when the class loads; the folder is created if missing so the camera has
		// somewhere to write.
		DEFAULT_IMAGE_STORE_DIR = Environment
				.getExternalStorageDirectory().getPath() + "/DCIM/100MEDIA/";
		File temp = new File(DEFAULT_IMAGE_STORE_DIR);
		if (!temp.exists()) {
			temp.mkdirs();
		}

	}
	/**
	 * Public so the activity can find the captured file when request code 0 returns; each camera
	 * choice overwrites it.
	 */
	public static String tempImagePath;

	public static void  PhotoChooseOption(final Activity activity,String title ) {
		CharSequence[] item = { "相册", "拍照" };
		AlertDialog imageDialog = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setItems(item, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(
									Intent.ACTION_GET_CONTENT);
							intent.setType(IMG_TYPE);
							activity.startActivityForResult(intent, 1);
						} else if (item == 1) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// The name uses a timestamp with second resolution, so two captures
							// within the same second share one file name.
							tempImagePath = DEFAULT_IMAGE_STORE_DIR
									+ FILE_PREX
									+ DateTimeUtil.getFormatString(new Date(),
											FILE_SUBFIX_FORMAT) + ".jpg";
							File out = new File(tempImagePath);
							Uri uri = Uri.fromFile(out);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
							activity.startActivityForResult(intent, 0);
						}

					}
				}).create();
		imageDialog.show();
	}
	
	public static void startCrop(Activity activity,String sourcePath,int aspectRatio_x,int aspectRatio_y) {
		Intent intent =new Intent(activity, ImageCropperActivity.class);
		intent.putExtra("PATH", sourcePath);
		intent.putExtra("ASPECT_RATIO_X", aspectRatio_x);
		intent.putExtra("ASPECT_RATIO_Y", aspectRatio_y);
		// Path and aspect ratio travel as extras under fixed keys, which the cropper must read by
		// the same names.
		activity.startActivityForResult(intent, 2);
	}
}
