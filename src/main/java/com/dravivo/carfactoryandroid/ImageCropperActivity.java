/*
 * Lets the user crop the image file named by the PATH extra at a fixed aspect ratio read from
 * intent extras (10:10 by default), then uploads the crop and hands the server's fileId back to
 * the calling activity. onCreate decodes the file and wires the crop button, and the button calls
 * uploadPhoto. The upload's async callbacks post messages to myHandler, which owns the one
 * progress dialog held in mProgressDialog. If the file is missing the activity finishes at once.
 * With a fileId it finishes with RESULT_OK; otherwise it shows a toast and stays open.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.edmodo.cropper.CropImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageCropperActivity extends Activity{
	public static final String ASPECT_RATIO_X = "ASPECT_RATIO_X";
	public static final String ASPECT_RATIO_Y = "ASPECT_RATIO_Y";
	public static final String PATH = "PATH";
	private static final int SHOW_PROGRESS_DIALOG = 3;
	private static final int DISMISS_PROGRESS_DIALOG = 4;
	/**
	 * Used when the intent lacks a ratio extra; equal X and Y give a square crop frame.
	 */
	private static final int DEFAULT_ASPECT_RATIO_VALUES = 10;
	private ProgressDialog mProgressDialog;

	
	// Horizontal part of the crop aspect ratio.
	private int mAspectRatioX = DEFAULT_ASPECT_RATIO_VALUES;

	// Vertical part of the crop aspect ratio.
	private int mAspectRatioY = DEFAULT_ASPECT_RATIO_VALUES;
	Bitmap croppedImage;

	@Override
	 protected void onSaveInstanceState(Bundle bundle) {
	 super.onSaveInstanceState(bundle);
	 bundle.putInt(ASPECT_RATIO_X, mAspectRatioX);
	 bundle.putInt(ASPECT_RATIO_Y, mAspectRatioY);
	 }

	@Override
	 protected void onRestoreInstanceState(Bundle bundle) {
	 super.onRestoreInstanceState(bundle);
	 
	 // getInt returns 0 for a key that was not saved by onSaveInstanceState.
	 mAspectRatioX = bundle.getInt(ASPECT_RATIO_X);
	 mAspectRatioY = bundle.getInt(ASPECT_RATIO_Y);
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_cropper);
		
		// Intent extras override the defaults, e.g. X=4 and Y=3 give a 4:3 crop frame.
		mAspectRatioX = getIntent().getIntExtra(ASPECT_RATIO_X, DEFAULT_ASPECT_RATIO_VALUES);
		mAspectRatioY = getIntent().getIntExtra(ASPECT_RATIO_Y, DEFAULT_ASPECT_RATIO_VALUES);
		
		final CropImageView cropImageView = (CropImageView) findViewById(R.id.CropImageView);
		cropImageView.setFixedAspectRatio(true);
		cropImageView.setAspectRatio(mAspectRatioX, mAspectRatioY);
		
		// The caller must supply PATH, since getStringExtra returns null without it and new
		// File(null) throws NullPointerException.
		File imgFile=new File(getIntent().getStringExtra(PATH));
		if(imgFile.exists()){
		    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
		    cropImageView.setImageBitmap(myBitmap);
		    
		    Button cropButton=(Button) findViewById(R.id.Button_crop);
		    cropButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Each click crops the current selection and starts a new upload.
					croppedImage = cropImageView.getCroppedImage();
					uploadPhoto(croppedImage);
				}
			});
		}
		else{
			finish();
		}
	}

	private void uploadPhoto(Bitmap bitmap) {
		// onStart and onFinish post messages to myHandler rather than touching the dialog
		// themselves.
		ServerRestClient.uploadBitmap(bitmap, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// 显示进度对话框
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "正在上传图片...";
				myHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***upload image success=" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);

					// Only a response containing fileId counts as success; the id goes back to the
					// caller as a string extra under the same key.
					if (jsonObject.has("fileId")) {
						Intent returnIntent = new Intent();
						returnIntent.putExtra("fileId",jsonObject.getString("fileId"));
						setResult(RESULT_OK,returnIntent);
						finish();
					} else {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				} catch (JSONException e) {
					// A body that is not valid JSON gets the same toast as a response without
					// fileId.
					Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					e.printStackTrace();
				}
			}

			// Posts the dismiss message so the dialog closes after either success or failure.
			@Override
			public void onFinish() {
				// 退出进度对话框
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				// The activity stays open, so the user can press crop again to retry.
				Utils.showToast(getApplicationContext(),"网络错误，请稍后再试");
			}

		});
	}

	/**
	 * Created on the main thread, so handleMessage runs there and may touch the dialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 显示进度对话框
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped first, so at most one is on
					// screen.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = new ProgressDialog(ImageCropperActivity.this);
					mProgressDialog.setIndeterminate(true);
					// The user cannot cancel it; only a DISMISS_PROGRESS_DIALOG message closes it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// 退出进度对话框
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The null check covers a dismiss that arrives before any dialog was created.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}

		}
	};
	


}
