/*
 * Lets the signed-in user change their password. onClick snapshots the three fields, checks them
 * in a fixed order and then calls changePassword, which posts the request with the user's person
 * id. Through myHandler, onStart shows a progress dialog that cannot be cancelled and onFinish
 * dismisses it. A response whose "code" is 1 stores the new password through DatabaseHelper and
 * sets isSuccess, and onFinish then closes the activity. Any other code only shows the server's
 * "description".
 */
package com.dravivo.carfactoryandroid;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class ModifyPasswordActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Loaded in onCreate; changePassword reads its person id.
	 */
	private User user;
	private EditText etOldPassword;
	private EditText etNewPassword1;
	private EditText etNewPassword2;
	/**
	 * Opened in onCreate and closed in onDestroy, which also sets it to null.
	 */
	private DatabaseHelper databaseHelper;
	private ProgressDialog mProgressDialog;

	/**
	 * Field values taken at click time; changePassword sends these, not the current text of the
	 * EditTexts.
	 */
	private String passwordOld;
	private String passwordNew;
	private String passwordNewConfrim;

	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/**
	 * Set only when the server returns code 1; onFinish reads it to decide whether to close the
	 * screen.
	 */
	boolean isSuccess = false;

	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and dropped first, so at most one dialog
					// created here is showing.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(
							ModifyPasswordActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					// The sender must pass a String in msg.obj, or the cast throws and the
					// exception is only logged.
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
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password_activity);
		user = Utils.getMyUser(this);
		databaseHelper = new DatabaseHelper(this);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	public void changePassword() {
		try {
			// If user is null, getPersonId throws here, the outer catch logs it, and no request is
			// sent.
			ServerRestClient.changePassword(user.getPersonId(), passwordOld,
					passwordNew, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);
							Utils.logDebug("***change passowrd success="
									+ response);
							try {
								JSONObject jsonObject = new JSONObject(response);
								// A missing "code" or "description" key throws and falls through
								// to the generic network-error toast.
								int code = jsonObject.getInt("code");

								String message = jsonObject
										.getString("description");
								// Both branches show the server's description; only code 1 also
								// changes local state.
								if (code != 1) {
									Utils.showToast(
											ModifyPasswordActivity.this,
											message);
								} else {
									Utils.showToast(
											ModifyPasswordActivity.this,
											message);
									// Keeps the password in the local USER table in step with the
									// one just accepted by the server.
									ContentValues values = new ContentValues();
									values.put("password", passwordNew);
									databaseHelper.update(DataType.USER, values, null, null);
									isSuccess = true;
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showToast(getApplicationContext(),
										"网络错误，请稍后再试");
							}
						}

						@Override
						public void onStart() {
							// The dialog text travels in msg.obj and is read by the
							// SHOW_PROGRESS_DIALOG case.
							Message msg = new Message();
							msg.what = SHOW_PROGRESS_DIALOG;
							msg.obj = "密码更改中...";
							myHandler.sendMessage(msg);
							super.onStart();
						}

						@Override
						public void onFinish() {
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							// onFinish comes after onSuccess or onFailure, so isSuccess already
							// reflects this response. A failure leaves it false and the screen
							// stays open.
							if (isSuccess)
								finish();
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e) {
							Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("修改密码");

		etOldPassword = (EditText) findViewById(R.id.etOldPassword);
		etNewPassword1 = (EditText) findViewById(R.id.etNewPassword1);
		etNewPassword2 = (EditText) findViewById(R.id.etNewPassword2);

		findViewById(R.id.tvModify).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:// 返回
			finish();
			break;
		case R.id.tvModify:// 修改密码
			passwordOld = etOldPassword.getText().toString();
			passwordNew = etNewPassword1.getText().toString();
			passwordNewConfrim = etNewPassword2.getText().toString();
			// Checks run in order: old, new and confirmation must be non-empty, then new must
			// differ from old, then the confirmation must match. For example, old "a", new "b",
			// confirm "c" gets the mismatch toast, and an empty confirmation gets the same toast
			// as an empty new password.
			if (passwordOld != null && !"".equals(passwordOld)) {
				if (passwordNew != null && !"".equals(passwordNew)) {
					if (passwordNewConfrim != null
							&& !"".equals(passwordNewConfrim)) {
						if (passwordOld.equals(passwordNew)) {
							Utils.showToast(this, "新旧密码相同");
						} else if (!passwordNew.equals(passwordNewConfrim)) {
							Utils.showToast(this, "两次输入的密码不相同");
						} else {
							changePassword();
						}
					} else {
						Utils.showToast(this, "请输入新密码");
					}
				} else {
					Utils.showToast(this, "请输入新密码");
				}
			} else {
				Utils.showToast(this, "请输入旧密码");
			}
			break;
		default:
			break;
		}
	}
}
