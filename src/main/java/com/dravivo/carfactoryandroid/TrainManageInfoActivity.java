/*
 * Manages two fragment pages, TraineeListFrag and TraineeApplyListFrag, switched by a RadioGroup
 * that is kept in step with the ViewPager. The search button sends the typed keywords to whichever
 * fragment is on screen. The add button opens an in-app browser page for creating a student
 * account. A REFRESH_DATA event from the application-wide KVO reloads TraineeApplyListFrag. The
 * activity observes that event from onCreate until onDestroy, and its progress dialog is driven by
 * messages to myHandler.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.fragments.TraineeApplyListFrag;
import com.dorverix.geonlinelearning.fragments.TraineeListFrag;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.KVO;
import com.dorverix.geonlinelearning.utils.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class TrainManageInfoActivity extends FragmentActivity implements
		View.OnClickListener, KVO.Observer {
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private ProgressDialog mProgressDialog;

	/**
	 * Intent extra key for the screen title. The starting Intent must carry extras, or getExtras()
	 * returns null and onCreate fails.
	 */
	public static final String TITLE = "title";
	private String title;

	private View lineContent, lineDescribe;
	private RadioGroup rgTrain;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter viewPagerAdapter;
	private ArrayList<Fragment> frags = new ArrayList<Fragment>();

	private EditText etTraineeName;

	private TraineeListFrag traineeListFrag;
	private TraineeApplyListFrag traineeApplyListFrag;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		MyApplication.getInstance().getKvo()
				.registerObserver("REFRESH_DATA", this);

		title = getIntent().getExtras().getString(TITLE);

		setContentView(R.layout.train_manage_info_activity);

		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registration in onCreate, so events stop reaching this activity once it
		// is destroyed.
		MyApplication.getInstance().getKvo()
				.removeObserver("REFRESH_DATA", this);
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		View ivAdd = findViewById(R.id.ivAdd);
		ivAdd.setVisibility(View.VISIBLE);
		ivAdd.setOnClickListener(this);

		TextView tvTitle = ((TextView) findViewById(R.id.tvTitle));
		tvTitle.setText(StringUtil.formatString(title));

		lineContent = findViewById(R.id.lineContent);
		lineDescribe = findViewById(R.id.lineDescribe);
		etTraineeName = ((EditText) findViewById(R.id.etTraineeName));
		findViewById(R.id.tvSearch).setOnClickListener(this);

		rgTrain = (RadioGroup) findViewById(R.id.rgTrain);
		rgTrain.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				switch (checkedId) {
				case R.id.radio0:
					lineContent.setVisibility(View.VISIBLE);
					lineDescribe.setVisibility(View.INVISIBLE);

					// viewPager is assigned further down in initView, before any user check can
					// fire this listener.
					viewPager.setCurrentItem(0);
					break;

				case R.id.radio1:
					lineContent.setVisibility(View.INVISIBLE);
					lineDescribe.setVisibility(View.VISIBLE);

					viewPager.setCurrentItem(1);
					break;
				default:
					break;
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Expects the RadioGroup's children at index 0 and 1 to be RadioButtons matching the
			// two pages.
			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) rgTrain.getChildAt(arg0)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

		traineeListFrag = new TraineeListFrag();
		traineeApplyListFrag = new TraineeApplyListFrag();
		// After recreation, the FragmentManager already holds the earlier fragments. Reusing them
		// keeps traineeListFrag and traineeApplyListFrag pointing at the instances actually shown,
		// which the search and onEvent rely on.
		List<Fragment> restored = getSupportFragmentManager().getFragments();
		if (restored != null) {
			for (Fragment f : restored) {
				// Matching is by exact class, so subclasses are not picked up; null slots in the
				// restored list are skipped.
				if (f != null && f.getClass() == TraineeListFrag.class) {
					traineeListFrag = (TraineeListFrag) f;
				} else if (f != null && f.getClass() == TraineeApplyListFrag.class) {
					traineeApplyListFrag = (TraineeApplyListFrag) f;
				}
			}
		}

		// Page 0 is traineeListFrag and page 1 is traineeApplyListFrag; the search branch in
		// onClick relies on this order.
		frags.add(traineeListFrag);
		frags.add(traineeApplyListFrag);

		viewPagerAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), frags);
		viewPager.setAdapter(viewPagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;

		case R.id.ivAdd:
			Intent intent = new Intent(this, MyBrowserActivity.class);
			// The URL carries the current user's person id as a query parameter.
			intent.putExtra(
					MyBrowserActivity.INTENT_KEY_URL,
					ServerRestClient.SERVER_URL
							+ "/interface/studentApplication/createStudent.jsp?personId="
							+ User.getInstance().getPersonId());
			intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "申请账号");
			startActivity(intent);
			break;

		case R.id.tvSearch:
			String keywords = StringUtil.formatString(etTraineeName.getText()
					.toString());

			// The dialog is only opened here; closing it is left to dialogDismiss.
			showDialog();

			// Only the visible page is searched; the other page keeps its last results.
			if (viewPager.getCurrentItem() == 0) {
				traineeListFrag.initSkip();
				traineeListFrag.loadData(keywords);
			} else {
				traineeApplyListFrag.initSkip();
				traineeApplyListFrag.loadData(keywords);
			}

			break;
		}
	}

	public void showDialog() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在获取数据...";

		myHandler.sendMessage(msg);
	}

	public void dialogDismiss() {
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// A previous dialog is closed and replaced, so only one is open at a time.
					// With setCancelable(false), only DISMISS_PROGRESS_DIALOG closes it.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}

					mProgressDialog = new ProgressDialog(
							TrainManageInfoActivity.this);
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
	public void onEvent(String eventType, Object... value) {
		try {
			// Only the application list reloads, with empty keywords, whichever page is visible.
			// Any exception is printed and swallowed.
			if ("REFRESH_DATA".equals(eventType)) {
				showDialog();
				traineeApplyListFrag.initSkip();
				traineeApplyListFrag.loadData("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
