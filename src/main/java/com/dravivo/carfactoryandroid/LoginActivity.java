/*
 * Runs the login screen. It prefills and can auto-submit saved credentials, verifies them with
 * `ServerRestClient.login`, then fetches the user's profile. Only accounts with a student role are
 * admitted. An admitted user is written to the USER table and the `User` singleton before
 * `NewMainActivity` opens. Progress-dialog changes and the profile step go through `myHandler`, so
 * they happen on the handler's looper thread whichever callback posts them. `onClick` captures
 * `username` and `password`; `doLogin` sends them and `getUserInfo` stores them. `Login` first
 * resolves the server domain into the static `ServerRestClient.SERVER_URL`, then checks the app
 * version, and only then calls `doLogin`.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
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
import com.dorverix.geonlinelearning.model.UserRole;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.SharedPreferencesSettings;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
@SuppressLint("HandlerLeak")
public class LoginActivity extends Activity implements View.OnClickListener {
	/**
	 * Message codes read by `myHandler`'s switch. Each `what` value selects exactly one UI action,
	 * so any new code needs a distinct int and a matching case.
	 */
	private static final int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int GET_USER_INFO = 4;


	/**
	 * Intent extra key. When it is true, `onCreate` skips auto-login, clears the password field
	 * and deletes the stored user rows.
	 */
	public static String INTENT_KEY_IS_FROM_LOGOUT = "is_from_logout";

	private EditText mEditTextUserName;
	private EditText mEditTextPassword;

	private TextView mTextViewLogin;

	private ProgressDialog mProgressDialog;
	private DatabaseHelper databaseHelper;

	private User user;
	private SharedPreferencesSettings preferencesSettings;
	/**
	 * Read once in `onCreate` from the launching intent, and false when the extra is absent.
	 */
	private boolean isFromLoginOut = false;
	/**
	 * Copied from the edit texts in `onClick` and reused later by `doLogin` and `getUserInfo`. The
	 * stored account is therefore the one that was submitted, not whatever the fields hold when
	 * the profile arrives.
	 */
	private String username;
	private String password;

	/**
	 * handler
	 */
	private Handler myHandler = new Handler() {
		// `Handler()` with no arguments binds to the looper of the thread that builds the
		// activity. Dialog work posted here therefore runs on that thread even when a network
		// callback sends the message.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case REFRESH_VIEW:
					try {
						if (user != null) {
							mEditTextUserName.setText(user.getAccount());
							mEditTextPassword.setText(user.getPassword());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try {
						// Any earlier dialog is dismissed and dropped before a new one is made, so
						// at most one exists. For example, `Login.onStart` shows dialog A; when
						// `doLogin` posts again, A is dismissed and B is shown.
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						mProgressDialog = new ProgressDialog(LoginActivity.this);
						mProgressDialog.setIndeterminate(true);
						// Not cancelable, so the dialog stays until a `DISMISS_PROGRESS_DIALOG`
						// message arrives. `doLogin` and `getUserInfo` post one on each of their
						// outcomes.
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
				case GET_USER_INFO:
					// Routes the second network step through the handler, so the profile request
					// starts from the handler's thread after the login callback returns.
					getUserInfo();
					break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		try {
			isFromLoginOut = getIntent().getBooleanExtra(INTENT_KEY_IS_FROM_LOGOUT, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		databaseHelper = new DatabaseHelper(this);
		preferencesSettings = new SharedPreferencesSettings(this);
		// 初始化控件
		initViews();

		// Prefilling the fields matters because `onClick` reads the credentials from the views,
		// not from `user`.
		user = Utils.getMyUser(this);
		if (user != null) {
			mEditTextUserName.setText(user.getAccount());
			mEditTextPassword.setText(user.getPassword());

			// Auto-login only when the stored flag is exactly 1. `performClick` goes through
			// `onClick`'s empty-field checks and then `doLogin`. After a logout, the null
			// selection deletes every USER row instead.
			if (1 == user.getIsAutoLogin()) {  // 自动登录
				if (!isFromLoginOut) {
					mTextViewLogin.performClick();
				} else {
					mEditTextPassword.setText("");
					databaseHelper.delete(DataType.USER, null, null);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Closed and nulled here, after which `getUserInfo`'s database calls can no longer use it.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	public void onBackPressed() {
		// Back moves the whole task to the background instead of finishing this activity.
		moveTaskToBack(true);
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		// Both clickable views share `onClick`, which switches on their IDs.
		mEditTextUserName = (EditText) findViewById(R.id.usernameText);
		mEditTextPassword = (EditText) findViewById(R.id.passwordText);
		mTextViewLogin = (TextView) findViewById(R.id.textview_login);
		mTextViewLogin.setOnClickListener(this);
		findViewById(R.id.tvForgetPassword).setOnClickListener(this);

	}

	/**
	 * 登录(第一步:拿到Url地址)
	 */
	private void Login() {
		// Three stages: the domain lookup, then a version check started from this handler's
		// `onFinish`, then `doLogin`. `SERVER_URL` is static, so every later request uses whatever
		// this step leaves there.
		ServerRestClient.getServerDomain(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get server domain success=" + response);
				if (response == null || "".equals(response.trim())) {
					ServerRestClient.SERVER_URL = preferencesSettings.getPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_DOMAIN,
							"http://learning-server.example");
				} else {
					preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_DOMAIN, "http://" + response);
					ServerRestClient.SERVER_URL = "http://" + response;
				}
			}

			@Override
			public void onStart() {
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "登录中...";
				myHandler.sendMessage(msg);
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// `onFinish` follows both success and failure, so `SERVER_URL` is made non-empty
				// before the version request, whichever way the lookup ended.
				if (ServerRestClient.SERVER_URL == null
						|| "".equals(ServerRestClient.SERVER_URL)) {
					ServerRestClient.SERVER_URL = preferencesSettings.getPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_DOMAIN, "http://learning-server.example");
				}
				//检测版本信息
				ServerRestClient.getServerAppVersion(new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get app version success=" + response);
						try {
							//获取到版本信息
							JSONObject jsonObjectAndroid = (JSONObject) new JSONObject(response).get("andriod");
							//应用的链接
							final String url = jsonObjectAndroid.getString("link");
							//如果要求强制升级
							if (jsonObjectAndroid.has("force_update")) {
								Boolean force_update = jsonObjectAndroid
										.getBoolean("force_update");
								// A forced update hides the progress dialog and shows an alert
								// whose button opens `link` through `ACTION_VIEW`. The `return`
								// skips `doLogin`, so login stays blocked.
								if (force_update) {
									LoginActivity.this.myHandler
											.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
									new AlertDialog.Builder(LoginActivity.this)
											.setTitle("App版本太旧啦!")
											.setMessage("请先更新App版本。")
											.setPositiveButton("确定",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															try {
																Intent intent = new Intent(
																		Intent.ACTION_VIEW);
																Uri content_url = Uri
																		.parse(url);
																intent.setData(content_url);
																startActivity(intent);
															} catch (Exception e) {
																e.printStackTrace();
															}
														}
													}).show();
									return;
								}
							}
							//如果不强制更新,直接登录
							doLogin();

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						// A failed version request does not block login; it proceeds straight to
						// credential checking.
						doLogin();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				e.printStackTrace();
				if (ServerRestClient.SERVER_URL == null
						|| "".equals(ServerRestClient.SERVER_URL)) {
					ServerRestClient.SERVER_URL = preferencesSettings.getPreferenceValue(
							SharedPreferencesSettings.PREFERENCE_KEY_DOMAIN, "http://learning-server.example");
				}
			}
		});
	}


	/**
	 * 登录(第二步:验证账号密码)
	 */
	private void doLogin() {
		// `doLogin` shows its own progress dialog, since `onClick` calls it directly without
		// `Login`'s `onStart`.
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "登录中...";
		myHandler.sendMessage(msg);
		ServerRestClient.login(username, password, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***login success=" + response);
				// The server reports bad credentials with the literal body `false`, compared after
				// trimming and ignoring case. Any other body counts as success and moves on to
				// `GET_USER_INFO`.
				if (response.trim().equalsIgnoreCase("false")) {
					Utils.showToast(getApplicationContext(), "登录失败\n用户名/密码错误");
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				} else {
					myHandler.sendEmptyMessage(GET_USER_INFO);
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		});
	}

	/**
	 * 获取用户信息(姓名、头像等)
	 */
	private void getUserInfo() {
		ServerRestClient.getUserInfo(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				// Dismissed first, so the dialog closes on every success outcome, including the
				// wrong-role and parse-error branches below.
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get userinfo success=" + response);
				if (response.equalsIgnoreCase("false")) {
					Utils.showToast(getApplicationContext(), "登录失败\n用户名/密码错误");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(response);
						JSONObject jsonObjectCurrentUser =
								(JSONObject) jsonObject.get("$currentUser");
						//获取用户的角色
						JSONArray jsonArray = (JSONArray) jsonObjectCurrentUser
								.get("roles");
						// The loop stops at the first student role; otherwise `userRole` ends as
						// the role of the last entry. For roles [a, student, b] it breaks at index
						// 1 with student. For [a, b] with neither a student, it ends with b's role
						// and is rejected.
						if (jsonArray.length() != 0) {
							UserRole userRole = UserRole.USER_ROLE_OTHER;
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectRole = (JSONObject) jsonArray.get(i);
								String roleId = jsonObjectRole.getString("id");
								userRole = UserRole.getUserRole(roleId);
								if (userRole == UserRole.USER_ROLE_STUDENT) {
									break;
								}
							}
							//只支持学生使用
							if (userRole == UserRole.USER_ROLE_STUDENT) {
								// With no saved user, or a different account, `resetAccount` wipes
								// the previous account's caches before the new user is stored.
								if (user == null ||
										!username.equals(user.getAccount())) {
									resetAccount();
								}
								String name = "";
								String majorDepartmentDisplay = "";
								String organizationDisplay = "";
								String weixin = "";
								boolean isDealer = false;
								//currentStaff 代表非经销商账号
								if (jsonObject.has("$currentStaff")) {
									JSONObject jsonObjectCurrentStaff = (JSONObject) jsonObject
											.get("$currentStaff");
									if (jsonObjectCurrentStaff.has("$displays")) {
										JSONObject displaysObject = (JSONObject) jsonObjectCurrentStaff
												.get("$displays");
										if (displaysObject.has("department")) {
											majorDepartmentDisplay = displaysObject
													.getString("department");
										}
										if (displaysObject.has("organization")) {
											organizationDisplay = displaysObject
													.getString("organization");
										} else {
											organizationDisplay = "示例组织";
										}
									}
									if (jsonObjectCurrentStaff.has("properties")) {
										JSONObject propertiesObject = (JSONObject) jsonObjectCurrentStaff
												.get("properties");
										if (propertiesObject.has("weixin")) {
											weixin = propertiesObject
													.getString("weixin");
										}
										if (propertiesObject.has("name")) {
											name = propertiesObject
													.getString("name");
										}
									}
									isDealer = false;
								} else if (jsonObject.has("$currentEmployee")) {
									JSONObject jsonObjectCurrentEmployee = (JSONObject) jsonObject
											.get("$currentEmployee");
									if (jsonObjectCurrentEmployee.has("name")) {
										name = jsonObjectCurrentEmployee.getString("name");
									}
									if (jsonObjectCurrentEmployee.has("$displays")) {
										JSONObject displaysObject = (JSONObject) jsonObjectCurrentEmployee
												.get("$displays");
										if (displaysObject.has("position")) {
											majorDepartmentDisplay = displaysObject
													.getString("position");
										}
										if (displaysObject.has("dealer")) {
											organizationDisplay = displaysObject
													.getString("dealer");
										}
									}
									if (jsonObjectCurrentEmployee.has("properties")) {
										JSONObject propertiesObject = (JSONObject) jsonObjectCurrentEmployee
												.get("properties");
										if (propertiesObject.has("weixin")) {
											weixin = propertiesObject
													.getString("weixin");
										}
										if (propertiesObject.has("name")) {
											// A `properties.name` value replaces the top-level
											// employee name read above.
											name = propertiesObject
													.getString("name");
										}
									}
									isDealer = true;
								}
								//将现在的账号存入到数据库中
								databaseHelper.delete(DataType.USER, null, null);
								ContentValues values = new ContentValues();
								values.put("account", username);
								values.put("password", password);
								values.put("is_auto_login", 1);
								values.put("is_remember_password", 1);
								values.put("name", name);
								values.put("major_department_display",
										majorDepartmentDisplay);
								values.put("organization_display", organizationDisplay);
								values.put("is_dealer", isDealer ? 1 : 0);
								if (jsonObjectCurrentUser.has("personId")) {
									values.put("person_id", jsonObjectCurrentUser
											.getString("personId"));
								}
								values.put("wei_xin", weixin);
								if (jsonObjectCurrentUser.has("avatar")) {
									values.put("avatar",
											jsonObjectCurrentUser.getString("avatar"));
								}
								values.put("user_role", userRole.ordinal());
								databaseHelper.insert(DataType.USER, values);

								// 设置用户
								User user = User.getInstance();
								user.setName(name);
								user.setPassword(password);
								user.setAccount(username);
								user.setMajorDepartmentDisplay(majorDepartmentDisplay);
								user.setOrganizationDisplay(organizationDisplay);
								user.setDealer(isDealer);
								user.setPersonId(jsonObjectCurrentUser
										.getString("personId"));
								if (jsonObjectCurrentUser.has("avatar")) {
									user.setAvatar(jsonObjectCurrentUser.
											getString("avatar"));
								}
								if (jsonObjectCurrentUser.has("certification")) {
									user.setCertificate(jsonObjectCurrentUser.
											getString("certification"));
								}
								if (jsonObjectCurrentUser.has("icon") &&
										jsonObjectCurrentUser.getString("icon").length() > 0) {
									String iconUrl = jsonObjectCurrentUser.
											getString("icon");
									user.setCertificateUrl(ServerRestClient.SERVER_URL + "/" + iconUrl);
								}
								// `finish` removes the login screen, so Back from the main screen
								// does not return here.
								startActivity(new Intent(LoginActivity.this,
										NewMainActivity.class));
								finish();
							} else {
								Utils.showToast(getApplicationContext(),
										"该账号不支持。本应用只允许学员账号登陆。");
							}
						} else {   // roles数组长度为0
							Utils.showToast(getApplicationContext(),
									"该账号不支持。本应用只允许学员账号登陆。");
						}
					} catch (Exception e) {
						// Any missing key or wrong JSON type lands here and is reported as a
						// network error.
						e.printStackTrace();
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			}
		});
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.textview_login:      //登录
					username = mEditTextUserName.getText().toString();
					password = mEditTextPassword.getText().toString();
					if (username == null || "".equals(username)) {
						Utils.showToast(this, "请输入用户名");
					} else if (password == null || "".equals(password)) {
						Utils.showToast(this, "请输入密码");
					} else {
						doLogin();
					}
					break;
				case R.id.tvForgetPassword:    //找回密码
					Intent intent5 = new Intent(this, MyBrowserActivity.class);
					// The password-reset page is built on whatever `SERVER_URL` holds right now.
					intent5.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL +
							"/resetPassword/interface/confirmUsername.jsp");
					intent5.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "找回密码");
					startActivity(intent5);
					break;

				default:
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears four cache tables, then removes the parent of the disk cache directory recursively.
	 * For example, a cache dir `/a/b/cache` becomes `/a/b` after cutting at the last separator,
	 * and all of `/a/b` is deleted.
	 */
	private void resetAccount() {
		try {
			databaseHelper.delete(DataType.COURSE_PROGRAM_CACHE, null, null);
			databaseHelper.delete(DataType.COURSE_SCHEDULE_CACHE, null, null);
			databaseHelper.delete(DataType.NEWS_READ, null, null);
			databaseHelper.delete(DataType.EXAM_INTERRUPT, null, null);
			String cachePath = Utils.getDiskCacheDir(this).toString();
			cachePath = cachePath.substring(0, cachePath.lastIndexOf(File.separator));
			deleteFile(new File(cachePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first recursion deletes children before their directory, because `File.delete` fails
	 * on a non-empty directory. Per-file exceptions are caught here so one failure does not stop
	 * the caller.
	 */
	private void deleteFile(File file) {
		try {
			if (file.exists()) {
				if (file.isFile()) {
					file.delete();
				} else if (file.isDirectory()) {
					File files[] = file.listFiles();
					for (int i = 0; i < files.length; i++) {
						deleteFile(files[i]);
					}
				}
				// Runs for files too; after the earlier `delete`, this second call just returns
				// false.
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
