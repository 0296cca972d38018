/*
 * Shows the signed-in user's profile, rankings and credit, and sends taps on its menu rows to
 * other screens. On creation the level data comes from a cached file, read on a background thread,
 * if that file exists, and otherwise from the server, whose reply is also written back to the
 * file. Both paths parse JSON into the shared User singleton and then post REFRESH_VIEW, so views
 * are redrawn only inside myHandler, which also shows and dismisses the single progress dialog.
 * Service replies come back through dataCallBack, keyed by the integer tag each service was built
 * with: 55 for the train-manager check that shows or hides the training row, 1 for the study-path
 * lookup that opens a schedule list.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.entity.ChectTrainManagerEntity;
import com.dorverix.geonlinelearning.entity.StudyPathCallbackEntity;
import com.dorverix.geonlinelearning.entity.StudyPathEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CheckIsTrainManagerService;
import com.dorverix.geonlinelearning.services.GetStudyPathService;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivo.carfactoryandroid.view.CircleImageView;

import java.io.File;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener, HttpAysnResultInterface {

	private TextView tvName, tvCompany, tvPosition, tvNationalRank, tvAreaRank, tvIntegrate, tvTangDou;
	private CircleImageView civUserAvatar;

	/**
	 * Starts as the value from Utils.getMyUser and is replaced by the User singleton on each
	 * setValue; check and loadData send nothing while it is null.
	 */
	private User user;
	/**
	 * Set in onCreate to the disk cache directory plus "/caches/user_level"; the cache thread
	 * reads it and WriteFileThread writes each server reply to it.
	 */
	private String dataCachePath = "";

	/**
	 * Values for Message.what that myHandler dispatches on; any other value falls to the default
	 * branch and is ignored.
	 */
	private final static int REFRESH_VIEW = 1;
	private final static int SHOW_PROGRESS_DIALOG = 2;
	private final static int DISMISS_PROGRESS_DIALOG = 3;
	private final static int PULL_TO_REFRESH = 7;

	/**
	 * At most one dialog is tracked; a new SHOW request replaces whatever is held here.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * The training row and its divider line are always shown or hidden together in dataCallBack.
	 */
	private View trainContainer;
	private View lineTrain;
	private BroadcastReceiver myBroadcastReceiver;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_TO_REFRESH:
				getServerData();
				break;
			case REFRESH_VIEW:
				setValue();
				break;
			case SHOW_PROGRESS_DIALOG:
				// Any existing dialog is dismissed and dropped first so two dialogs never stack;
				// the text comes from msg.obj, so senders must attach a String.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(MyCenterActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				// The reference is kept after dismissing; the next SHOW request discards it.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

	};
	/**
	 * Becomes true only when a non-null train-manager result arrives, so in onCreate it is still
	 * false and the dialog and check always run there.
	 */
	private boolean isChect = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		user = Utils.getMyUser(this);
		dataCachePath = Utils.getDiskCacheDir(this).toString() + "/caches/" + "user_level";

		setContentView(R.layout.my_center_activity);
		initView();
		try {
			File file = new File(dataCachePath);
			// With a cache file present no server request is made here; fresh server data then
			// arrives only after the avatar-change broadcast.
			if (file.exists()) {
				new GetLocalDataThread().start();
			} else {
				getServerData();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The receiver posts PULL_TO_REFRESH instead of fetching directly, so the request is
		// started from myHandler's thread.
		myBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				myHandler.sendEmptyMessage(PULL_TO_REFRESH);
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorverix.geonlinelearning.changeavatar");
		registerReceiver(myBroadcastReceiver, filter);

		// The dialog is queued before the request so it is up before the reply; case 55 in
		// dataCallBack dismisses it.
		if (!isChect) {
			showDialog();
			check();
		}
	}

	public void showDialog() {
		// Going through myHandler keeps dialog creation on the handler's thread even when this is
		// called from elsewhere.
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在获取个人信息...";
		myHandler.sendMessage(msg);
	}

	private void check() {
		if (user != null) {
			// Tag 55 routes the reply to the matching branch of dataCallBack; this activity is
			// passed as both context and result listener.
			CheckIsTrainManagerService service = new CheckIsTrainManagerService(this, 55, this);
			service.check(user.getPersonId());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also follows onCreate, so a first start sends two checks, and each reply runs
		// case 55.
		check();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in onCreate so the broadcast no longer reaches a
		// destroyed activity.
		if (myBroadcastReceiver != null) {
			unregisterReceiver(myBroadcastReceiver);
		}
	}

	/**
	 * Reads the cache file off the UI thread; setupDataWithString then posts REFRESH_VIEW instead
	 * of touching views here.
	 */
	private class GetLocalDataThread extends Thread {
		@Override
		public void run() {
			super.run();
			String result = Utils.readFile(dataCachePath);
			setupDataWithString(result);
		}
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		lineTrain = findViewById(R.id.lineTrain);
		trainContainer = findViewById(R.id.trainContainer);
		((TextView) findViewById(R.id.tvTitle)).setText("个人中心");
		civUserAvatar = (CircleImageView) findViewById(R.id.civUserAvatar);
		civUserAvatar.setOnClickListener(this);
		tvName = (TextView) findViewById(R.id.tvName);
		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvPosition = (TextView) findViewById(R.id.tvPosition);
		tvNationalRank = (TextView) findViewById(R.id.tvNationalRank);
		tvAreaRank = (TextView) findViewById(R.id.tvAreaRank);
		tvIntegrate = (TextView) findViewById(R.id.tvIntegrate);
		tvTangDou = (TextView) findViewById(R.id.tvTangDou);

		findViewById(R.id.pathContainer).setOnClickListener(this);
		findViewById(R.id.collectContainer).setOnClickListener(this);
		findViewById(R.id.historyContainer).setOnClickListener(this);
		findViewById(R.id.helpMessageContainer).setOnClickListener(this);
		findViewById(R.id.allNoticeContainer).setOnClickListener(this);
		findViewById(R.id.allMessageContainer).setOnClickListener(this);
		findViewById(R.id.actionConduct).setOnClickListener(this);
		findViewById(R.id.aboutContainer).setOnClickListener(this);
		findViewById(R.id.logoutContainer).setOnClickListener(this);
		findViewById(R.id.trainContainer).setOnClickListener(this);
		findViewById(R.id.midifyMessageContainer).setOnClickListener(this);
		ImageView ivMyCenterBack = (ImageView) findViewById(R.id.ivMyCenterBack);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.my_center_back_anim);
		ivMyCenterBack.setAnimation(anim);
	}

	/**
	 * Reads the singleton that setupDataWithString filled rather than the user from
	 * Utils.getMyUser, so the screen shows the latest parsed level data.
	 */
	private void setValue() {
		user = User.getInstance();
		if (user != null) {
			ImageLoader.getInstance().displayImage(user.getAvatar(), civUserAvatar);
			tvName.setText(StringUtil.formatString(user.getName()));
			String companyInfo = "";
			// The label before the organization name depends on whether the user is a dealer.
			if (user.isDealer())
				companyInfo += "经销商：";
			else
				companyInfo += "公司：";
			companyInfo += user.getOrganizationDisplay();
			tvCompany.setText(companyInfo);
			tvPosition.setText("岗位：" + user.getMajorDepartmentDisplay());
			tvNationalRank.setText(user.getmPersonalRanking() + "");
			tvAreaRank.setText(user.getmAreaRanking() + "");
			// The credit is cast to int because %d accepts only integer types; the same number
			// also feeds tvTangDou with its own prefix.
			tvIntegrate.setText(String.format("%d", (int) user.getmUserCredit()));
			tvTangDou.setText("堂豆：" + String.format("%d", (int) user.getmUserCredit()));
		}
	}

	private void loadData() {
		if (user != null) {
			// Tag 1 makes the reply open ScheduleListActivity2 in dataCallBack rather than
			// changing this screen.
			GetStudyPathService service = new GetStudyPathService(this, 1, this);
			service.get(user.getPersonId());
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; the avatar and the modify-info row both open UserInfoActivity2.
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.civUserAvatar:
			Intent intent0 = new Intent(this, UserInfoActivity2.class);
			startActivity(intent0);
			break;
		case R.id.collectContainer:
			gotoMyCollect();
			break;
		case R.id.historyContainer:
			gotoMyHistory();
			break;
		case R.id.midifyMessageContainer:

			Intent intent02 = new Intent(this, UserInfoActivity2.class);
			startActivity(intent02);

			break;
		case R.id.allNoticeContainer:
			Intent intent = new Intent();
			intent.setClass(this, NewsNoticesActivity.class);
			startActivity(intent);
			break;
		case R.id.trainContainer:
			Intent trainIntent = new Intent(this, TrainManageMenuActivity.class);
			startActivity(trainIntent);
			break;
		case R.id.pathContainer:
			loadData();
			break;
		case R.id.allMessageContainer:
			Intent intent2 = new Intent();
			intent2.setClass(this, UserNotificationMessageListActivity.class);
			startActivity(intent2);
			break;
		case R.id.actionConduct:
			Intent intent4 = new Intent(this, MyBrowserActivity.class);
			// Each help and about page is ServerRestClient.SERVER_URL plus a fixed path, loaded in
			// MyBrowserActivity with a fixed title.
			intent4.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/app/help.jsp?name=android_help");
			intent4.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "操作指引");
			startActivity(intent4);
			break;
		case R.id.helpMessageContainer: {
			Intent in = new Intent(this, MyBrowserActivity.class);
			in.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/app/about/iphone/help.html");
			in.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "帮助信息");
			startActivity(in);
		}
			break;
		case R.id.aboutContainer: {
			Intent intent5 = new Intent(this, MyBrowserActivity.class);
			intent5.putExtra(MyBrowserActivity.INTENT_KEY_URL, ServerRestClient.SERVER_URL + "/app/about/iphone/about.html");
			intent5.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "关于");
			startActivity(intent5);
		}
			break;
		case R.id.logoutContainer:
			// Logout runs only after the positive button; the negative button has no listener, so
			// it just closes the dialog.
			new AlertDialog.Builder(this).setTitle("确定注销吗？").setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Logout();
				}
			}).show();
			break;
		default:
			break;
		}
	}

	/**
	 * onFinish posts REFRESH_VIEW on success and failure alike, so the views redraw from whatever
	 * the singleton holds; a failed request changes nothing else.
	 */
	public void getServerData() {
		ServerRestClient.getUserLevel(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String data = Utils.getResponseString(responseBody);
				Utils.logDebug("***get user level success=" + data);
				setupDataWithString(data);
				// The raw reply text is written to the cache path on its own thread after parsing.
				new WriteFileThread(data, dataCachePath).start();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * Expects a JSON array; on JSONException the singleton is unchanged and no refresh is posted.
	 * A successful server fetch redraws twice, once from here and once from onFinish.
	 */
	private void setupDataWithString(String data) {
		try {
			JSONArray jsonObjectArray = new JSONArray(data);
			User user = User.getInstance();
			user.setupUserLevelWithDict(jsonObjectArray);
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A reply body of "false" in any letter case keeps the user here with a toast; any other body
	 * opens LoginActivity flagged as coming from logout and finishes this screen.
	 */
	public void Logout() {
		ServerRestClient.logout(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String data = Utils.getResponseString(responseBody);
				Utils.logDebug("***login success=" + data);
				if (data.equalsIgnoreCase("false")) {
					Utils.showToast(getApplicationContext(), "登出失败，请重试");
				} else {
					Intent intent = new Intent();
					intent = new Intent(MyCenterActivity.this, LoginActivity.class);
					intent.putExtra(LoginActivity.INTENT_KEY_IS_FROM_LOGOUT, true);
					startActivity(intent);
					finish();
				}
			}

			@Override
			public void onStart() {
				// The progress dialog is shown when the request starts and dismissed in onFinish,
				// whatever the outcome.
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "登出中...";
				myHandler.sendMessage(msg);
				super.onStart();
			}

			@Override
			public void onFinish() {
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

			}
		});
	}

	/**
	 * History and favourites open the same ProgramListActivity, differing only in mode and title.
	 */
	private void gotoMyHistory() {
		Intent intent = new Intent();
		intent.setClass(this, ProgramListActivity.class);
		intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.recent);
		intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "我的记录");
		startActivity(intent);
	}

	private void gotoMyCollect() {
		Intent intent = new Intent();
		intent.setClass(this, ProgramListActivity.class);
		intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.favourite);
		intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "我的收藏");
		startActivity(intent);
	}

	@Override
	public void dataCallBack(Object tag, int HttpCode, Object res) {
		try {
			// The tag is unboxed as Integer; a cast or null failure falls to the outer catch and
			// the reply is dropped.
			switch ((Integer) tag) {
			case 55:

				if (res != null) {
					isChect = true;
					ChectTrainManagerEntity entity = (ChectTrainManagerEntity) res;
					// A value of 2 shows the training row; any other value hides it.
					if (entity.getIfTrainManager() == 2) {
						trainContainer.setVisibility(View.VISIBLE);
						lineTrain.setVisibility(View.VISIBLE);
					} else {
						trainContainer.setVisibility(View.GONE);
						lineTrain.setVisibility(View.GONE);
					}
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				} else {
					// A null result sends another check, so the progress dialog stays up until a
					// non-null result arrives.
					check();
				}
				break;
			case 1:
				StudyPathCallbackEntity studyPathCallbackEntity = (StudyPathCallbackEntity) res;
				try {
					Intent intent = new Intent(this, ScheduleListActivity2.class);
					// Only the first study path's positionId is passed; a null reply or empty list
					// throws inside the inner try, and no screen opens.
					intent.putExtra("positionId", ((StudyPathEntity) studyPathCallbackEntity.getData().get(0)).getPositionId());
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
