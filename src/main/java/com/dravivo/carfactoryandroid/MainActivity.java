/*
 * Hosts the main tabbed screen: a bottom bar of five tabs, a sliding side menu, and a content area
 * where tab fragments are created on first selection and afterwards hidden or shown. Tab changes
 * come from bar clicks or from a changetab broadcast, and all go through setTabSelection, which
 * also refreshes the badge counts fetched from the server. mCurrentSelectedIndex is the shared
 * state that tells a first selection from a reselection, and a reselection reloads the visible
 * list instead of switching. Creation starts background services and registers the device, and
 * destruction stops the heartbeat service and unregisters the receiver.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.push.MyPushMessageReceiver;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.readystatesoftware.viewbadger.BadgeView;
import com.umeng.update.UmengUpdateAgent;

import org.apache.http.Header;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Message codes handled by myHandler; SHOW expects the dialog text as a String in msg.obj.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/**
	 * Starts at -1 so the first setTabSelection call, whatever the index, takes the switching
	 * branch rather than the refresh branch.
	 */
	private int mCurrentSelectedIndex = -1;
	protected SidebarMenuFragment menuFragment;
	public SlidingMenu slidingMenu;
	private User user;
	private SGMHomeFragment sgmHomeFragment;
	private CommunityFragment communityFragmen;
	private ProgramFragment programFragment;
	private VCTFragment vctFragment;
	private ExamFragment examFragment;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	BroadcastReceiver tabClickedBroadcastReceiver;
	private View sgmHomeTabbarLayout;
	private View communityTabbarLayout;
	private View programTabbarLayout;
	private View vctTabbarLayout;
	private View examTabbarLayout;
	private ProgressDialog mProgressDialog;
	private ImageView sgmHomeTabbarImage;
	private ImageView communityTabbarImage;
	private ImageView programTabbarImage;
	private ImageView vctTabbarImage;
	private ImageView examTabbarImage;
	private TextView sgmHomeTabbarText;
	private TextView communityTabbarText;
	private TextView programTabbarText;
	private TextView vctTabbarText;
	private TextView examTabbarText;
	private ImageView sgmHomeTabbarBadgeHolder;
	private ImageView communityTabbarBadgeHolder;
	private ImageView programTabbarBadgeHolder;
	private ImageView vctTabbarBadgeHolder;
	private ImageView examTabbarBadgeHolder;
	/**
	 * Badge views are created lazily on the first successful badge response and reused afterwards.
	 */
	private BadgeView sgmHomeTabbarBadge;
	private BadgeView communityTabbarBadge;
	private BadgeView programTabbarBadge;
	private BadgeView vctTabbarBadge;
	private BadgeView examTabbarBadge;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);

		// Checks for an app update through the Umeng agent.
		UmengUpdateAgent.update(this);

		// Must run before setTabSelection below, which restyles the tab views that this call looks
		// up.
		initViews();

		Log.e("mainactivity", "===========personId:"+User.getInstance().getPersonId());
		// Lets other screens switch tabs by broadcasting the changetab action with a "tab" extra.
		// An intent without that extra is ignored, as are unknown names.
		tabClickedBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("tab");
				if (action == null) {
					return;
				}
				if (action.equalsIgnoreCase("home")) {
					setTabSelection(0);
				}else if (action.equalsIgnoreCase("blog")) {
					setTabSelection(1);
				}else if (action.equalsIgnoreCase("program")) {
					setTabSelection(2);
				}else if (action.equalsIgnoreCase("vct")) {
					setTabSelection(3);
				}else if (action.equalsIgnoreCase("exam")) {
					setTabSelection(4);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorverix.geonlinelearning.changetab");
		// This registration is paired with unregisterReceiver in onDestroy, so the receiver lives
		// exactly as long as the activity.
		registerReceiver(tabClickedBroadcastReceiver, filter);

		menuFragment = new SidebarMenuFragment();
		getFragmentManager().beginTransaction().replace(R.id.sidebar_menu, menuFragment).commit();

		Intent downloadIntent = new Intent("com.dorverix.geonlinelearning.download.services.IDownloadService");
		// Limiting the intent to this package makes the service action resolve only within the
		// app.
		downloadIntent.setPackage(getPackageName());
		startService(downloadIntent.putExtra("type", 2));
		// Keeps running until onDestroy stops it.
		startService(new Intent(this, HeartbeatService.class));

		// The registration result is only logged, and failures are ignored.
		if(User.getInstance() != null){
			ServerRestClient.registerDevice(User.getInstance().getPersonId(),new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***register device success=" + response);
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}

			});
			Log.e("mainactivity", "===========personId:"+User.getInstance().getPersonId());
		}
		

		// Selects the home tab; with mCurrentSelectedIndex still at -1, this creates and adds the
		// home fragment.
		setTabSelection(0);
		
		// A link left by the push receiver is opened once, then cleared to an empty string so a
		// later creation does not open it again.
		if(MyPushMessageReceiver.pushUrl!=null && MyPushMessageReceiver.pushUrl.length()>0){
			Utils.openAppLink(this, MyPushMessageReceiver.pushUrl);
			MyPushMessageReceiver.pushUrl = "";
		}
	}

	@Override
	public void onBackPressed() {
		// Sends the task to the background instead of finishing, so the tabs and their fragments
		// survive a back press.
		moveTaskToBack(true);
	}

	private void initViews() {

		// 配置 SlidingMenu
		slidingMenu = new SlidingMenu(this);
		slidingMenu.setMode(1);
		slidingMenu.setTouchModeAbove(2);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setBehindOffset(100);
		// The menu content is filled by SidebarMenuFragment, which onCreate places into
		// R.id.sidebar_menu.
		slidingMenu.setMenu(R.layout.sidebar_menu);

		// Every tab layout shares this activity as its click listener; onClick maps the view id to
		// a tab index.
		sgmHomeTabbarLayout = findViewById(R.id.sgm_home_tabbar_layout);
		sgmHomeTabbarLayout.setOnClickListener(this);
		communityTabbarLayout = findViewById(R.id.community_tabbar_layout);
		communityTabbarLayout.setOnClickListener(this);
		programTabbarLayout = findViewById(R.id.program_tabbar_layout);
		programTabbarLayout.setOnClickListener(this);
		vctTabbarLayout = findViewById(R.id.vct_tabbar_layout);
		vctTabbarLayout.setOnClickListener(this);
		examTabbarLayout = findViewById(R.id.exam_tabbar_layout);
		examTabbarLayout.setOnClickListener(this);

		sgmHomeTabbarImage = (ImageView)findViewById(R.id.sgm_home_tabbar_image);
		communityTabbarImage = (ImageView)findViewById(R.id.community_tabbar_image);
		programTabbarImage = (ImageView)findViewById(R.id.program_tabbar_image);
		vctTabbarImage = (ImageView)findViewById(R.id.vct_tabbar_image);
		examTabbarImage = (ImageView)findViewById(R.id.exam_tabbar_image);

		sgmHomeTabbarText = (TextView)findViewById(R.id.sgm_home_tabbar_text);
		communityTabbarText = (TextView)findViewById(R.id.community_tabbar_text);
		programTabbarText = (TextView)findViewById(R.id.program_tabbar_text);
		vctTabbarText = (TextView)findViewById(R.id.vct_tabbar_text);
		examTabbarText = (TextView)findViewById(R.id.exam_tabbar_text);

		// These holders are only anchors; the BadgeView objects are attached to them later in
		// updateTabbarBadge.
		sgmHomeTabbarBadgeHolder = (ImageView)findViewById(R.id.sgm_home_tabbar_badge);
		communityTabbarBadgeHolder = (ImageView)findViewById(R.id.community_tabbar_badge);
		programTabbarBadgeHolder = (ImageView)findViewById(R.id.program_tabbar_badge);
		vctTabbarBadgeHolder = (ImageView)findViewById(R.id.vct_tabbar_badge);
		examTabbarBadgeHolder = (ImageView)findViewById(R.id.exam_tabbar_badge);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the heartbeat service started in onCreate.
		stopService(new Intent(this, HeartbeatService.class));
		if(tabClickedBroadcastReceiver != null){
			unregisterReceiver(tabClickedBroadcastReceiver);
		}
	}

	public void handleLaunchOption(){
	}

	public void onClick(View v) {
		// Indices here match those used by the changetab receiver, for example program is 2 in
		// both.
		switch (v.getId()) {
			case R.id.sgm_home_tabbar_layout:
				setTabSelection(0);
				break;
			case R.id.community_tabbar_layout:
				setTabSelection(1);
				break;
			case R.id.program_tabbar_layout:
				setTabSelection(2);
				break;
			case R.id.vct_tabbar_layout:
				setTabSelection(3);
				break;
			case R.id.exam_tabbar_layout:
				setTabSelection(4);
				break;
			default:
				break;
		}
	}

	/**
	 * 根据传入的index参数来设置选中的tab页。再次选中当前tab页时刷新其数据。
	 * 
	 * @param index
	 *            每个tab页对应的下标。0表示首页，1表示社区，2表示项目，3表示VCT，4表示考试。
	 */
	private void setTabSelection (int index) {
		// Badge counts are fetched again on every call, including when the current tab is
		// reselected.
		updateTabbarBadge();

		// Reselecting the visible tab reloads its content instead of switching.
		if (index == mCurrentSelectedIndex) {
			switch (index) {
			case 0:
				// No null check is needed here, because the index can equal 0 only after the
				// branch below has created this fragment.
				sgmHomeFragment.refreashData();
				break;
			case 2:
				if (null != programFragment) {
					// A refresh that is already running is completed first, so that setRefreshing
					// starts a fresh one.
					if (programFragment.mPullRefreshListView.isRefreshing())
						programFragment.mPullRefreshListView.onRefreshComplete();
					programFragment.mPullRefreshListView.setRefreshing();
				}
				break;
			case 3:
				if (null != vctFragment) {
					if (vctFragment.mPullRefreshListView.isRefreshing())
						vctFragment.mPullRefreshListView.onRefreshComplete();
					vctFragment.mPullRefreshListView.setRefreshing();
				}
				break;
			case 4:
				if (null != examFragment) {
					if (examFragment.mPullRefreshListView.isRefreshing())
						examFragment.mPullRefreshListView.onRefreshComplete();
					examFragment.mPullRefreshListView.setRefreshing();
				}
				break;
			default:
				break;
			}
		}else {
			// 每次选中之前先清楚掉上次的选中状态
			clearSelection();

			// All fragment changes for the switch go into one transaction, which is committed once
			// after the switch.
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			// 先隐藏掉所有的Fragment
			hideFragments(transaction);
			// For example, switching from program (2) to vct (3) for the first time hides home and
			// program, adds a new VCTFragment, commits, and records 3.
			switch (index) {
			case 0:
				sgmHomeTabbarImage.setImageResource(R.drawable.tabbar_item_home_selected);
				sgmHomeTabbarText.setTextColor(Color.WHITE);
				if (sgmHomeFragment == null) {
					sgmHomeFragment = new SGMHomeFragment();
					transaction.add(R.id.content, sgmHomeFragment);
				}else {
					transaction.show(sgmHomeFragment);
				}
				break;
			case 1:
				communityTabbarImage.setImageResource(R.drawable.tabbar_item_community_selected);
				communityTabbarText.setTextColor(Color.WHITE);
				break;
			case 2:
				programTabbarImage.setImageResource(R.drawable.tabbar_item_program_selected);
				programTabbarText.setTextColor(Color.WHITE);
				if (programFragment == null) {
					programFragment = new ProgramFragment();
					transaction.add(R.id.content, programFragment);
				}else {
					transaction.show(programFragment);
					// A refresh left running while the tab was hidden is ended when the tab is
					// shown again.
					if (programFragment.mPullRefreshListView.isRefreshing())
						programFragment.mPullRefreshListView.onRefreshComplete();
				}
				break;
			case 3:
				vctTabbarImage.setImageResource(R.drawable.tabbar_item_vct_selected);
				vctTabbarText.setTextColor(Color.WHITE);
				if (vctFragment == null) {
					vctFragment = new VCTFragment();
					transaction.add(R.id.content, vctFragment);
				}else {
					transaction.show(vctFragment);
					if (vctFragment.mPullRefreshListView.isRefreshing())
						vctFragment.mPullRefreshListView.onRefreshComplete();
				}
				break;
			case 4:
				examTabbarImage.setImageResource(R.drawable.tabbar_item_exam_selected);
				examTabbarText.setTextColor(Color.WHITE);
				break;
			default:
				break;
			}
			transaction.commit();

			// Stored only after the commit, so the next call with this index is treated as a
			// reselection.
			mCurrentSelectedIndex = index;
		}
		
	}

	/**
	 * 清除掉所有的选中状态。
	 */
	private void clearSelection() {
		sgmHomeTabbarImage.setImageResource(R.drawable.tabbar_item_home_unselected);
		// Every tab is reset to its unselected icon and the same grey text before the chosen one
		// is highlighted.
		sgmHomeTabbarText.setTextColor(Color.parseColor("#82858b"));
		communityTabbarImage.setImageResource(R.drawable.tabbar_item_community_unselected);
		communityTabbarText.setTextColor(Color.parseColor("#82858b"));
		programTabbarImage.setImageResource(R.drawable.tabbar_item_program_unselected);
		programTabbarText.setTextColor(Color.parseColor("#82858b"));
		vctTabbarImage.setImageResource(R.drawable.tabbar_item_vct_unselected);
		vctTabbarText.setTextColor(Color.parseColor("#82858b"));
		examTabbarImage.setImageResource(R.drawable.tabbar_item_exam_unselected);
		examTabbarText.setTextColor(Color.parseColor("#82858b"));
	}

	/**
	 * 将所有的Fragment都置为隐藏状态。
	 * 
	 * @param transaction
	 *            用于对Fragment执行操作的事务
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only fragments already created are hidden; a null one has never been added to the
		// transaction.
		if (sgmHomeFragment != null) {
			transaction.hide(sgmHomeFragment);
		}
		if (programFragment != null) {
			transaction.hide(programFragment);
		}
		if (vctFragment != null) {
			transaction.hide(vctFragment);
		}
	}

	public void toggleSidebar() {
		slidingMenu.toggle();
		// Menu data is requested from the server on each toggle, whether the menu is opening or
		// closing.
		menuFragment.getServerData();
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog still on screen is dismissed and replaced, so at most one
					// progress dialog exists at a time.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(MainActivity.this);
					mProgressDialog.setIndeterminate(true);
					// The user cannot dismiss it; only a DISMISS_PROGRESS_DIALOG message closes
					// it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The dialog reference is kept after dismissal, and the next SHOW message
					// discards it.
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
	protected void onResume() {
		// Badges refresh each time the screen returns to the foreground.
		updateTabbarBadge();

		super.onResume();
	}

	private void updateTabbarBadge(){
		ServerRestClient.getTabbarBadge(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get tabbar success=" + response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					// optInt yields 0 for a missing or non-numeric key, so an absent count hides
					// that tab's badge.
					int homeNumber = jsonObject.optInt("home");
					int communityNumber = jsonObject.optInt("blog");
					int programNumber = jsonObject.optInt("program");
					int vctNumber = jsonObject.optInt("vct");
					int examNumber = jsonObject.optInt("exam");
					int pluginNumber = jsonObject.optInt("plug");

					// Each badge is built once per holder; later responses only change its text
					// and visibility.
					if(sgmHomeTabbarBadge == null){
						sgmHomeTabbarBadge = new BadgeView(MainActivity.this, sgmHomeTabbarBadgeHolder);
					}
					if(communityTabbarBadge == null){
						communityTabbarBadge = new BadgeView(MainActivity.this, communityTabbarBadgeHolder);
					}
					if(programTabbarBadge == null){
						programTabbarBadge = new BadgeView(MainActivity.this, programTabbarBadgeHolder);
					}
					if(vctTabbarBadge == null){
						vctTabbarBadge = new BadgeView(MainActivity.this, vctTabbarBadgeHolder);
					}
					if(examTabbarBadge == null){
						examTabbarBadge = new BadgeView(MainActivity.this, examTabbarBadgeHolder);
					}

					setTabbarNumber(sgmHomeTabbarBadge, homeNumber);
					setTabbarNumber(communityTabbarBadge, communityNumber);
					setTabbarNumber(programTabbarBadge, programNumber);
					setTabbarNumber(vctTabbarBadge, vctNumber);
					setTabbarNumber(examTabbarBadge, examNumber);

					// The plugin count goes to the home fragment only when it exists; otherwise
					// the count is dropped until the next response.
					if(sgmHomeFragment != null){
						sgmHomeFragment.updatePluginIndicator(pluginNumber);
					}
				}catch (Exception e) {
					// Parse errors are shown as a toast with the exception message.
					Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
				}
			}

			// A failed request leaves the badges as they were.
			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
			}

		});
	}

	private void setTabbarNumber(BadgeView badgeView, int number){
		// Zero hides the badge, counts above 99 show "N", and anything else shows the number as
		// text: 5 shows "5", 120 shows "N", and a negative count such as -3 shows "-3".
		if(number == 0){
			badgeView.hide();
		}else if(number > 99){
			badgeView.setText("N");
			badgeView.show();
		}else{
			badgeView.setText(""+number);
			badgeView.show();
		}
	}
}
