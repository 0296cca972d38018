/*
 * Hosts the app's home screen, with an auto-rotating banner of promotions above a fixed six-item
 * category grid. During creation it builds the views, replaces the pager's scroller, requests
 * banner data and the user's community nickname, and starts two background services. Banner
 * results come back through dataCallBack with tag 19; they fill iamgeEntitys, then setViewpager
 * builds one page and one indicator dot per entry and starts a 4-second rotation timer. The pager
 * listener, the dots and the timer all rely on iamgeEntitys, mListViews and the RadioGroup
 * children sharing the same indices.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.push.MyPushMessageReceiver;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.BannerAdapter;
import com.dorverix.geonlinelearning.adapter.HomeCategoryAdapter;
import com.dorverix.geonlinelearning.entity.BannerADEntity;
import com.dorverix.geonlinelearning.entity.ChectTrainManagerEntity;
import com.dorverix.geonlinelearning.entity.HomeBannerCallbackEntity;
import com.dorverix.geonlinelearning.entity.HomeCategoryEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CheckIsTrainManagerService;
import com.dorverix.geonlinelearning.services.GetHomeBannerService;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.geonlinelearning.viewpagerutils.FixedSpeedScroller;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class NewMainActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, HttpAysnResultInterface {

	/**
	 * Fixed category tiles; their order must match the position cases in onItemClick.
	 */
	private ArrayList<HomeCategoryEntity> data = new ArrayList<HomeCategoryEntity>();
	private GridView gvContent;
	private HomeCategoryAdapter mAdapter;

	private RadioGroup rgBanner;
	private ViewPager viewPager;
	private BannerAdapter bannerAdapter;
	private TextView tvBannerTitle;

	/**
	 * Index of the banner page the rotation timer shows next; it wraps to 0 once it reaches
	 * mListViews.size().
	 */
	private int index;
	private List<View> mListViews = new ArrayList<View>();
	/**
	 * Time of the last back press that showed the exit toast; 0 means the next press only shows
	 * the toast.
	 */
	private long exitTime = 0;
	private User user;

	/**
	 * Banner entries from the server; page i, dot i and entry i describe the same banner.
	 */
	private ArrayList<BannerADEntity> iamgeEntitys = new ArrayList<BannerADEntity>();

	private ProgressDialog mProgressDialog;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private boolean hasGotWeiUser = false;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG: {
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(NewMainActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					// msg.obj must be a String, or the cast fails and the dialog is not shown.
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;

			case DISMISS_PROGRESS_DIALOG: {
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The user is read before the views are built, because loadData and check skip their
		// requests when it is null.
		user = Utils.getMyUser(this);
		setContentView(R.layout.activity_new_main);
		initView();
		if (!hasGotWeiUser) {
			getWeiUser();
			hasGotWeiUser = true;
		}
	}

	private void initView() {
		tvBannerTitle = (TextView) findViewById(R.id.tvBannerTitle);
		findViewById(R.id.searchContainer).setOnClickListener(this);
		gvContent = (GridView) findViewById(R.id.gvContent);
		gvContent.setSelector(new ColorDrawable(Color.TRANSPARENT));

		viewPager = (ViewPager) findViewById(R.id.viewPager);

		// When a page is selected, the dot and the title at the same index are updated, so a page
		// index with no matching dot or entry would throw.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) rgBanner.getChildAt(arg0)).setChecked(true);
				tvBannerTitle.setText(StringUtil.formatString(iamgeEntitys.get(arg0).getName()));
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		rgBanner = (RadioGroup) findViewById(R.id.rgBanner);

		// Banner area spans the screen width with a 595:308 aspect ratio
		View adContainer = findViewById(R.id.adContainer);
		RelativeLayout.LayoutParams adLp = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
		adLp.width = MyApplication.screenSize.x;
		// Integer arithmetic: a 1080-pixel width gives 1080 * 308 / 595 = 559 pixels.
		adLp.height = adLp.width * 308 / 595;
		adContainer.setLayoutParams(adLp);

		initData();
		// The scroller is swapped before setViewpager attaches an adapter, so banner paging uses
		// it from the start.
		setViewPagerScrollSpeed();
		loadData();
		Intent intent = new Intent("com.dorverix.geonlinelearning.download.services.IDownloadService2");
		intent.setPackage(getPackageName());
		intent.putExtra("type", 2);
		startService(intent);

		Intent heartbeatIntent = new Intent(this, HeartbeatService.class);
		startService(heartbeatIntent);

		// A pending push link is opened once, then cleared to an empty string so a later pass here
		// does not open it again.
		if (MyPushMessageReceiver.pushUrl != null && MyPushMessageReceiver.pushUrl.length() > 0) {
			Utils.openAppLink(this, MyPushMessageReceiver.pushUrl);
			MyPushMessageReceiver.pushUrl = "";
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the self-reposting banner timer so it does not keep running after the screen is
		// gone.
		mHandler.removeCallbacks(runnable);
		stopService(new Intent(NewMainActivity.this, HeartbeatService.class));
	}

	private void getWeiUser() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "获取社区昵称信息...";
		// Looks up the community nickname; if the reply has none or an empty one, createWeiUser is
		// called, otherwise the nickname is stored on the shared User.
		ServerRestClient.getWeiUser(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String response = Utils.getResponseString(arg2);
				Utils.logDebug("***getWeiUser success=" + response);
				try {
					String nickName = null;
					JSONObject json = new JSONObject(response);
					if (json.has("nickName")) {
						nickName = json.getString("nickName");
					}
					if (nickName == null || nickName.length() == 0) {
						createWeiUser();
					} else {
						Utils.logDebug("====账号" + user.getAccount());
						User mUser = User.getInstance();
						mUser.setNickName(nickName);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// Each failure sends the same request again at once, with no delay and no attempt
				// limit.
				getWeiUser();
			}
		});
	}

	private void createWeiUser() {
		User mUser = User.getInstance();
		// On a reply that has a "success" key, the account name becomes the nickname; each failure
		// sends the request again at once.
		ServerRestClient.createWeiUser(mUser.getAccount(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String response = Utils.getResponseString(arg2);
				Utils.logDebug("***create wei user success=" + response);
				try {
					JSONObject json = new JSONObject(response);
					if (json.has("success")) {
						User mUser = User.getInstance();
						mUser.setNickName(mUser.getAccount());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				createWeiUser();
			}
		});
	}

	// Replaces the ViewPager's private scroller to control the page switch speed
	private void setViewPagerScrollSpeed() {
		try {
			Field mField;
			// If the field is missing or cannot be set, the exceptions are swallowed and the pager
			// keeps its default scroller.
			mField = ViewPager.class.getDeclaredField("mScroller");
			mField.setAccessible(true);
			FixedSpeedScroller mScroller = new FixedSpeedScroller(viewPager.getContext());
			mField.set(viewPager, mScroller);
		} catch (NoSuchFieldException e) {

		} catch (IllegalArgumentException e) {

		} catch (IllegalAccessException e) {

		}
	}

	private void loadData() {
		// Tag 19 marks this reply in dataCallBack, which then fills the banner.
		if (user != null)
			new GetHomeBannerService(this, 19, this).get(user.getPersonId());

	}

	private void setViewpager() {
		if (iamgeEntitys == null || iamgeEntitys.isEmpty())
			return;

		// For each entry this inflates a page, loads its image, wires its click, and adds a
		// matching indicator dot.
		for (int i = 0; i < iamgeEntitys.size(); i++) {
			View view = LayoutInflater.from(this).inflate(R.layout.banner_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.ivBanner);
			ImageLoader.getInstance().displayImage(StringUtil.formatHorizonImageUrlString(iamgeEntitys.get(i).getPicture()),
					iv, PhotoUtils.horizonImageOptions);
			final BannerADEntity adEntity = iamgeEntitys.get(i);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// "Vct" opens the live course page with the entry's URL, and "Program" opens
					// the schedule page with its entity id; any other mode does nothing on click.
					if (adEntity.getMode().equals("Vct")) {
						Intent intent = new Intent();
						intent.setClass(NewMainActivity.this, LiveCourseDetailActivity.class);
						intent.putExtra(LiveCourseDetailActivity.INTENT_KEY_URL, adEntity.getUrl());
						NewMainActivity.this.startActivity(intent);
					} else if (adEntity.getMode().equals("Program")) {
						Intent intent = new Intent(NewMainActivity.this, ScheduleDetailActivity.class);
						intent.putExtra("programId", adEntity.getEntityId());
						NewMainActivity.this.startActivity(intent);
					}
				}
			});
			mListViews.add(view);
			RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) iv.getLayoutParams();
			// The image is sized as a square the full screen width across, even though the
			// surrounding container is shorter.
			param.width = MyApplication.screenSize.x;
			param.height = MyApplication.screenSize.x;
			iv.setLayoutParams(param);

			RadioButton rbTem = new RadioButton(this);
			rbTem.setButtonDrawable(android.R.color.transparent);
			rbTem.setBackgroundResource(R.drawable.dot_selector);
			rbTem.setId(i + 291);
			rgBanner.addView(rbTem);
			RadioGroup.LayoutParams params = (RadioGroup.LayoutParams) rbTem.getLayoutParams();
			params.width = DensityUtil.dip2px(this, 8);
			params.height = DensityUtil.dip2px(this, 8);
			params.setMargins(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10));
			rbTem.setLayoutParams(params);

			// The first dot starts checked and the first title is shown, because no page-selected
			// event fires for the page shown at first.
			if (i == 0) {
				rbTem.setChecked(true);
				tvBannerTitle.setText(StringUtil.formatString(iamgeEntitys.get(i).getName()));
			} else {
				rbTem.setChecked(false);
			}
		}

		bannerAdapter = new BannerAdapter(mListViews);
		viewPager.setAdapter(bannerAdapter);
		// The first rotation runs 4 seconds after the adapter is set; from then on the runnable
		// reposts itself.
		mHandler.postDelayed(runnable, 4000);
	}

	private void initData() {
		data.add(new HomeCategoryEntity(1, "在线学习", "icon_1", "学习自由开始"));
		data.add(new HomeCategoryEntity(2, "远程认证", "icon_2", "远程认证简介"));
		data.add(new HomeCategoryEntity(3, "在线考试", "icon_3", "在线考试简介"));
		data.add(new HomeCategoryEntity(4, "交流社区", "icon_4", "交流社区简介"));
		data.add(new HomeCategoryEntity(5, "在线报名", "icon_5", "培训报名简介"));
		data.add(new HomeCategoryEntity(6, "个人中心", "icon_6", "我的中心简介"));
		mAdapter = new HomeCategoryAdapter(this, data);
		gvContent.setOnItemClickListener(this);
		gvContent.setAdapter(mAdapter);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Two back presses less than 2000 ms apart exit the app: a press at time t shows the
			// toast, a press at t+1500 exits, and a press at t+2500 shows the toast again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				MyApplication.exit();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		// A back press always returns true, so the default back handling never runs on this
		// screen.
		return flag;
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		Intent intent = null;
		// Positions follow the order in initData; position 4 starts no screen here but waits for
		// the check result in dataCallBack.
		switch (arg2) {
		case 0:
			intent = new Intent(this, LearningActivity2.class);
			startActivity(intent);
			break;
		case 1:
			intent = new Intent(this, RemoteAuthenticationActivity.class);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, ExamActivity.class);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(this, CommunityActivity.class);
			startActivity(intent);
			break;
		case 4:
			check();
			break;
		case 5:
			intent = new Intent(this, MyCenterActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	private void check() {
		// Tag 55 marks this reply in dataCallBack, which opens the sign-up list.
		if (user != null)
			new CheckIsTrainManagerService(this, 55, this).check(user.getPersonId());
	}

	private Handler mHandler = new Handler();
	// Advances the banner every 4 seconds, wrapping around at the end
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// With three banners, index goes 1, 2, then 3 and wraps to 0, so the pages cycle 1, 2,
			// 0, 1 and so on.
			index++;
			if (index >= mListViews.size()) {
				index = 0;
			}
			viewPager.setCurrentItem(index);
			mHandler.postDelayed(runnable, 4000);
		}
	};

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.searchContainer:
			intent = new Intent(this, ProgramListSearchActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			// The tag is the number each request was created with; any exception here, such as a
			// wrong cast, is printed and swallowed.
			int num = (Integer) tag;
			switch (num) {
			case 19:
				if (result != null) {
					HomeBannerCallbackEntity entity = (HomeBannerCallbackEntity) result;
					iamgeEntitys.clear();
					// Old entries are cleared before the new ones are added, so the list holds
					// only the latest reply.
					iamgeEntitys.addAll(entity.getData().getItems());
					setViewpager();
				}
				break;
			case 55:
				if (result != null) {
					ChectTrainManagerEntity entity = (ChectTrainManagerEntity) result;
					Bundle bundle = new Bundle();
					// An ifTrainManager value of 2 sets role to true; any other value sets it to
					// false for the sign-up list.
					if (entity.getIfTrainManager() == 2)
						bundle.putBoolean("role", true);
					else
						bundle.putBoolean("role", false);
					Intent intent = new Intent(NewMainActivity.this, TrainSignListActivity.class);
					intent.putExtras(bundle);
					startActivity(intent);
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
