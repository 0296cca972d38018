/*
 * Lets the logged-in user change the password. onClick validates the three fields, then
 * changePassword sends the person id with the old and new passwords, and the response handler
 * shows the server's description. On code 1 the new password is written to the local USER table
 * and isSuccess is set, so onFinish closes the screen. The progress dialog is shown and dismissed
 * through myHandler messages sent from onStart and onFinish. The DatabaseHelper opened in onCreate
 * is closed in onDestroy.
 */
package com.dravivo.carfactoryandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改密码
 */
public class ChangePasswordActivity extends Activity implements View.OnClickListener {

	private EditText mEditTextPasswordOld;
	private EditText mEditTextPasswordNew;
	private EditText mEditTextPasswordNewConfrim;
	private Button mButtonCancel;
	private Button mButtonOk;
	
	private String passwordOld;
	private String passwordNew;
	private String passwordNewConfrim;
	
	private DatabaseHelper databaseHelper;
	private User user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);
		databaseHelper = new DatabaseHelper(this);
		
		initViews();
		// changePassword takes the person id from this user.
		user = Utils.getMyUser(ChangePasswordActivity.this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}
	
	private void initViews() {
		mEditTextPasswordOld = (EditText) findViewById(R.id.edittext_password_old);
		mEditTextPasswordNew = (EditText) findViewById(R.id.edittext_password_new);
		mEditTextPasswordNewConfrim = (EditText) findViewById(R.id.edittext_password_confirm);
		mButtonCancel = (Button) findViewById(R.id.button_cancel);
		mButtonOk = (Button) findViewById(R.id.button_ok);
		
		mButtonCancel.setOnClickListener(this);
		mButtonOk.setOnClickListener(this);
	}
	
	/**
	 * 修改密码
	 */
	public void changePassword() {
		try {
			// An exception thrown while starting the request is only logged, and no dialog is
			// shown.
			ServerRestClient.changePassword(user.getPersonId(), passwordOld, passwordNew,
					new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					Message msg = new Message();
					msg.what = SHOW_PROGRESS_DIALOG;
					msg.obj = "密码更改中...";
					myHandler.sendMessage(msg);
					super.onStart();
				}
			
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***change passowrd success=" + response);
					try {
						JSONObject jsonObject = new JSONObject(response);
						int code = jsonObject.getInt("code");
						String message = jsonObject.getString("description");
						// The description is shown in both cases; only code 1 updates the stored
						// password.
						if(code != 1) {
							Utils.showToast(ChangePasswordActivity.this, message);
						}else {
							Utils.showToast(ChangePasswordActivity.this, message);
							ContentValues values = new ContentValues();
							values.put("password", passwordNew);
							// No selection is passed, so the update is not limited to a particular
							// user row.
							databaseHelper.update(DataType.USER, values, null, null);
							isSuccess = true;
						}
					}catch(Exception e) {
						e.printStackTrace();
						// A body that is not JSON, or that lacks code or description, ends here
						// and leaves isSuccess false.
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				}
			
				@Override
				public void onFinish() {
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					// onFinish runs after both outcomes, so the dialog is dismissed either way;
					// the screen closes only after a successful change.
					if(isSuccess) {
						finish();
					}
					super.onFinish();
					
				}
			
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
						Throwable e) {
					Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Set only on a code 1 response and read in onFinish.
	 */
	boolean isSuccess = false;

	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;

	private ProgressDialog mProgressDialog;
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:
					try {
						// Any earlier dialog is dismissed and dropped first, so at most one is
						// showing.
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						// construct progess dialog
						mProgressDialog = new ProgressDialog(ChangePasswordActivity.this);
						mProgressDialog.setIndeterminate(true);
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

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.button_cancel:
					finish();
					break;
				case R.id.button_ok:
					passwordOld = mEditTextPasswordOld.getText().toString();
					passwordNew = mEditTextPasswordNew.getText().toString();
					passwordNewConfrim = mEditTextPasswordNewConfrim.getText().toString();
					// Checks run in order and stop at the first failure. For example, old "a", new
					// "b" and confirm "c" pass the empty and same-password checks and end in the
					// mismatch toast.
					if (passwordOld == null || "".equals(passwordOld)) {
						Utils.showToast(this, "请输入旧密码");
					} else if (passwordNew == null || "".equals(passwordNew)) {
						Utils.showToast(this, "请输入新密码");
					} else if (passwordNewConfrim == null || "".equals(passwordNewConfrim)) {
						Utils.showToast(this, "请输入新密码");
					} else if(passwordOld.equals(passwordNew)) {
						Utils.showToast(this, "新旧密码相同");
					}else if(passwordNew.equals(passwordNewConfrim)) {
						changePassword();
					}else{
						Utils.showToast(this, "两次输入的密码不相同");
					}
					break;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
}
