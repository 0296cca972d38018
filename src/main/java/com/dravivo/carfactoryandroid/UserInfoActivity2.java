/*
 * Shows the signed-in user's profile from the User singleton and lets the user change the avatar
 * or nickname, or open the password screen. An avatar change runs as a chain of activity results:
 * a bottom dialog offers camera or album, then a camera photo is rotated if it needs it, and both
 * sources go to the system crop screen, which writes a square file. That file is decoded and
 * uploaded, and the returned fileId is sent to updateAvatar. The fields path and cropedPhoto carry
 * file paths from each launch to its onActivityResult case. Network callbacks show and hide a
 * single progress dialog by posting messages to myHandler.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.FileUtil;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.UploadPhotoUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity2 extends BaseActivity implements View.OnClickListener {

	private TextView tvName;
	private TextView tvNickName;
	private TextView tvPosition;
	private TextView tvCompany;
	private TextView tvCompanyName;
	private TextView tvLevel;
	private User user;
	private Dialog selectPhotoDialog;
	/**
	 * These three request codes are how onActivityResult tells the camera, album and crop results
	 * apart, so they must stay distinct.
	 */
	private final int CAMERA_REQUEST_CODE = 4;
	private final int ALBUM_REQUEST_CODE = 5;
	private final int CROP_REQUEST_CODE = 6;
	/**
	 * Set by takePhoto to the camera's output file and read back in the CAMERA_REQUEST_CODE case.
	 */
	private String path;
	/**
	 * Set by cropPhoto to the crop output file and decoded in the CROP_REQUEST_CODE case.
	 */
	private String cropedPhoto;
	/**
	 * Colour 0 is fully transparent, so the photo dialog's window shows only the inflated layout,
	 * with no default frame.
	 */
	ColorDrawable dw = new ColorDrawable(0);

	/**
	 * Message codes for myHandler; obj carries the dialog text for SHOW_PROGRESS_DIALOG.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private ProgressDialog mProgressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_info_activity2);
		initView();
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("修改信息");

		tvName = (TextView) findViewById(R.id.tvName);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvCompanyName = (TextView) findViewById(R.id.tvCompanyName);
		tvLevel = (TextView) findViewById(R.id.tvLevel);

		findViewById(R.id.modifyAvatarContainer).setOnClickListener(this);
		findViewById(R.id.midifyNickContainer).setOnClickListener(this);
		findViewById(R.id.midifyPasswordContainer).setOnClickListener(this);

		setValue();
	}

	private void setValue() {
		user = User.getInstance();

		// If the singleton is null, every field keeps the text from the layout.
		if (user != null) {
			tvName.setText(StringUtil.formatString(user.getName()));
			tvNickName.setText(StringUtil.formatString(user.getNickName()));
			tvPosition.setText(StringUtil.formatString(user
					.getMajorDepartmentDisplay()));

			if (user.isDealer()) {
				tvCompany.setText("经销商");
			} else {
				tvCompany.setText("公司");
			}

			tvCompanyName.setText(StringUtil.formatString(user
					.getOrganizationDisplay()));

			// A null or empty certificate shows the placeholder text instead of a blank level.
			if (user.getCertificate() == null || user.getCertificate().length() == 0) {
				tvLevel.setText("暂无认证");
			} else {
				tvLevel.setText(StringUtil.formatString(user.getCertificate()));
			}

		}
	}

	/**
	 * A new Dialog is built on every tap. Its three buttons use this activity as their listener,
	 * so their clicks arrive in onClick with the views of the activity.
	 */
	private void select() {
		View view = View.inflate(this, R.layout.select_photo_container, null);
		Button takePhoto = (Button) view.findViewById(R.id.takePhoto);
		Button btnSelectFromAlbum = (Button) view
				.findViewById(R.id.btnSelectFromAlbum);
		Button cancleSelected = (Button) view.findViewById(R.id.cancleSelected);

		takePhoto.setOnClickListener(this);
		btnSelectFromAlbum.setOnClickListener(this);
		cancleSelected.setOnClickListener(this);

		selectPhotoDialog = new Dialog(this);
		Window window;

		selectPhotoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectPhotoDialog.setContentView(view);
		window = selectPhotoDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		// Full width and content height, which with bottom gravity makes a bottom sheet.
		window.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		window.setWindowAnimations(R.style.view_animation);
		window.setBackgroundDrawable(dw);
		selectPhotoDialog.setCanceledOnTouchOutside(true);
		selectPhotoDialog.show();
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the camera or album is launched, so it is not left open
		// under the returning activity.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		case R.id.takePhoto:
			if (selectPhotoDialog != null) {
				selectPhotoDialog.dismiss();
			}
			takePhoto();
			break;
		case R.id.btnSelectFromAlbum:
			if (selectPhotoDialog != null) {
				selectPhotoDialog.dismiss();
			}
			goToAlbum();
			break;
		case R.id.cancleSelected:
			if (selectPhotoDialog != null) {
				selectPhotoDialog.dismiss();
			}
			break;
		case R.id.modifyAvatarContainer:
			select();
			break;
		case R.id.midifyNickContainer:
			changeNickName();
			break;
		case R.id.midifyPasswordContainer:
			Intent intent = new Intent(this, ModifyPasswordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	/**
	 * The prompt returns its request's events to this handler. A reply with a "success" key stores
	 * Utils.mNickName in the singleton and the view. Any other reply toasts its "error" value and
	 * opens the prompt again, so the user can retry until the server accepts.
	 */
	private void changeNickName() {
		Utils.openChangeNickNamePrompt(false, this, "请输入社区昵称",
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {

						// Posted through myHandler so the dialog is created on the handler's
						// thread.
						Message msg = new Message();
						msg.what = SHOW_PROGRESS_DIALOG;
						msg.obj = "修改社区昵称...";
						myHandler.sendMessage(msg);

						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils
								.getResponseString(responseBody);
						Utils.logDebug("***update wei user success=" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("success")) {
								User.getInstance().setNickName(Utils.mNickName);
								tvNickName.setText(Utils.mNickName);
							} else {
								Toast.makeText(UserInfoActivity2.this,
										jsonObject.getString("error"), 0).show();
								changeNickName();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {

						Utils.showToast(UserInfoActivity2.this, "提交失败，请稍后再试");
					}

					@Override
					public void onFinish() {
						// onFinish follows both success and failure, so the dialog is dismissed in
						// either case.
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						super.onFinish();
					}
				});
	}

	/**
	 * 打开相册
	 */
	private void goToAlbum() {
		Intent picture = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, ALBUM_REQUEST_CODE);
	}

	/**
	 * 拍照
	 */
	private void takePhoto() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The pattern uses hyphens instead of colons, so the timestamp is usable as a file
			// name. It has no extension.
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH-mm-ss", Locale.CHINA);
			String fileName = sdf.format(new Date());
			
			File file = new File(
					FileUtil.checkAndMkdirs(FileUtil.DEFAULT_CACHE_FOLDER),fileName);
			Uri uri = Uri.fromFile(file);
			intent.putExtra("orientation", 0);
			// The camera writes the full-size image to this file URI rather than returning a
			// thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, CAMERA_REQUEST_CODE);

			// Built from the same folder and name as the file above, so onActivityResult reads the
			// image the camera wrote.
			path = FileUtil.DEFAULT_CACHE_FOLDER+File.separator+fileName;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 裁剪
	 */
	private void cropPhoto(Uri uri) {
		// Asks for a 1:1 crop scaled to 300x300 and written to a new file instead of returned in
		// the Intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 剪裁，true是可以剪裁
		intent.putExtra("crop", "true");
		// 设置X、Y的比例，1:1是正方形
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后的图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		// 创建存放截图的文件
		cropedPhoto = FileUtil.DEFAULT_CACHE_FOLDER
				+ File.separator + System.currentTimeMillis() + ".png";
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(cropedPhoto)));
		// return-data为true时，直接返回bitmap，可能会很占内存，不建议
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, CROP_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Each case is chosen by requestCode alone.
		switch (requestCode) {
		case CAMERA_REQUEST_CODE:
			try {
				if (path != null) {
					String files = path;
					// When the photo carries a rotation, it is decoded at screen size, rotated and
					// saved as JPEG quality 80 to a sibling file. For example, ".../name" becomes
					// ".../namer.png", and that copy goes to crop. A degree of 0 crops the
					// original file.
					int degree = PhotoUtils.readPictureDegree(path);
					if (degree != 0) {
						files += "r.png";
						
						Bitmap bitmapOriginal = UploadPhotoUtil.getUpLoadImage(path, MyApplication.screenSize.x, MyApplication.screenSize.y, true);

						Bitmap bm = PhotoUtils.rotaingImageView(degree,
								bitmapOriginal);
						OutputStream stream = new FileOutputStream(files);
						bm.compress(Bitmap.CompressFormat.JPEG, 80, stream);
						PhotoUtils.recycle(bitmapOriginal);
						PhotoUtils.recycle(bm);
					}
					File file = new File(files);
					if (file != null && file.exists()) {
						Uri uri = Uri.fromFile(file);
						cropPhoto(uri);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

			break;
		case ALBUM_REQUEST_CODE:
			try {
				// The picker returns a content URI. The MediaStore DATA column of its first row
				// gives a file path, which is turned into a file URI for the crop intent.
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(selectedImage,
						filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				c.close();
				Uri uri = Uri.fromFile(new File(picturePath));
				cropPhoto(uri);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case CROP_REQUEST_CODE:

			// decodeFile yields null when the crop file is missing or unreadable, and then nothing
			// is uploaded.
			Bitmap image = BitmapFactory.decodeFile(cropedPhoto);
			if (image != null) {
				uploadPhoto(image);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Called with the fileId from uploadPhoto. On success the avatar URL is rebuilt as SERVER_URL
	 * + "/service/rest/tk.File/" + fileId, and a broadcast with the custom action tells any
	 * registered receiver that the avatar changed.
	 */
	private void updateAvatar(String fileId) {

		ServerRestClient.updateUserAvatar(fileId, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, 
						byte[] responseBody) {
					
					User.getInstance().setAvatar(ServerRestClient.SERVER_URL+"/service/rest/tk.File/"+fileId);
					Intent intent = new Intent();
					intent.setAction("com.dorverix.geonlinelearning.changeavatar");
					sendBroadcast(intent);
					
					Toast.makeText(UserInfoActivity2.this, "修改头像成功", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					Toast.makeText(UserInfoActivity2.this, "修改头像失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
		});
	}
	
	/**
	 * First step of the avatar change. The server's reply must contain "fileId" to go on to
	 * updateAvatar. A missing key, unparsable JSON or an HTTP failure each end with the same
	 * network-error toast.
	 */
	private void uploadPhoto(Bitmap image) {
		ServerRestClient.uploadBitmap(image, new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();

						Message msg = new Message();
						msg.what = SHOW_PROGRESS_DIALOG;
						msg.obj = "正在上传图片...";
						myHandler.sendMessage(msg);
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils
								.getResponseString(responseBody);
						Utils.logDebug("***upload image success=" + response);

						try {
							JSONObject jsonObject = new JSONObject(response);
							if (jsonObject.has("fileId")) {
								String fileId = jsonObject.getString("fileId");
								updateAvatar(fileId);
							} else {
								Utils.showToast(
										getApplicationContext(),
										"网络错误，请稍后再试");
							}
						} catch (JSONException e) {
							Utils.showToast(
									getApplicationContext(),
									"网络错误，请稍后再试");
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Utils.showToast(getApplicationContext(),
								"网络错误，请稍后再试");
					}
		});
	}
	
	/**
	 * The Handler is created when the activity is constructed, so it binds to the main looper, and
	 * every progress-dialog change runs on the UI thread.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// SHOW dismisses and drops any existing dialog before creating one, so
					// repeated requests never stack dialogs. DISMISS only hides it and keeps the
					// reference.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(UserInfoActivity2.this);
					mProgressDialog.setIndeterminate(true);
					// Not cancelable, so Back cannot hide the dialog while a request is running.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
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
