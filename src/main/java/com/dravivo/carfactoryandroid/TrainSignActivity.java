/*
 * Shows one sign-up plan's details from the serialized "info" extra, plus four pages listing
 * trainees by status, with each tab label showing that status's count. A status request runs after
 * the first layout and again on every "REFRESH_DATA" event from the app-wide observer. refresh
 * shows a progress dialog through myHandler and then loadData sends the request. The response in
 * dataCallBack hides the dialog and the placeholder view, fills the four fragments and relabels
 * the radio buttons. Selecting a page checks the radio at the same index, and checking a radio
 * moves the pager.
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
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.entity.TrainSignListEntity;
import com.dorverix.geonlinelearning.entity.TraineeStatusCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeStatusEntity;
import com.dorverix.geonlinelearning.fragments.SignChooseNoFrag;
import com.dorverix.geonlinelearning.fragments.SignChooseYesFrag;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetStatusTraineeService;
import com.dorverix.geonlinelearning.utils.KVO;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class TrainSignActivity extends FragmentActivity implements View.OnClickListener, HttpAysnResultInterface, KVO.Observer {

	/** DEFINE **/
	private static final int SHOW_PROGRESS_DIALOG = 2;
	/**
	 * Both codes are handled only by myHandler, so every show or dismiss of the dialog runs on the
	 * handler's thread in the order it was sent.
	 */
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	/** View **/
	private TextView tvTrainName, tvProgramName, tvProgramNumber, tvEntryCondition, tvBeforEntryCondition, tvApplyTime,
			tvTrainTime, tvTrainInfo;

	private ViewPager viewPager;

	private ProgressDialog mProgressDialog;
	private MyFragmentPagerAdapter viewPagerAdapter;

	/**
	 * Insertion order sets the page index: 0 prepare, 1 not checked, 2 not passed, 3 passed. This
	 * matches radio1 to radio4 and the order of setData calls in dataCallBack.
	 */
	private ArrayList<Fragment> frags = new ArrayList<Fragment>();

	private View status_image_view;
	
	private RadioGroup rgSign;
	
	private SignChooseYesFrag parpareFrag;
	
	private SignChooseNoFrag NoCheckFrag;
	
	private SignChooseNoFrag NoPassFrag;
	
	private SignChooseNoFrag passFrag;
	
	/** RADIO **/
	private RadioButton radio1, radio2, radio3, radio4;
	
	// 标签栏的横向滚动容器
	private HorizontalScrollView horizontalScrollView;
			
	/** ENTITY **/
	private User user;
	
	/**
	 * Null when the "info" extra is absent. In that case setValue writes nothing, loadData sends
	 * no request, and the detail and choose-student clicks do nothing.
	 */
	private TrainSignListEntity detailEntity;
	
	private TraineeStatusEntity traineeEntity;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lets onEvent receive "REFRESH_DATA" for the life of the activity; it is paired with the
		// removal in onDestroy under the same key and instance.
		MyApplication.getInstance().getKvo().registerObserver("REFRESH_DATA", this);
		user = Utils.getMyUser(this);
		detailEntity = (TrainSignListEntity) getIntent().getSerializableExtra("info");
		setContentView(R.layout.train_sign_activity);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getKvo().removeObserver("REFRESH_DATA", this);
	}
	
	/**
	 * Each value passes through StringUtil.formatString, and each date range is joined with "至",
	 * e.g. start S and end E give "S至E".
	 */
	private void setValue(){
		if(detailEntity!=null){
			tvTrainName.setText(StringUtil.formatString(detailEntity.getApplyName()));
			tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
			tvProgramNumber.setText(StringUtil.formatString(detailEntity.getProgramNumber()));
			tvEntryCondition.setText(StringUtil.formatString(detailEntity.getEntryCondition()));
			tvBeforEntryCondition.setText(StringUtil.formatString(detailEntity.getBeforEntryCondition()));
			tvApplyTime.setText(StringUtil.formatString(detailEntity.getStartDate()) + "至"
					+ StringUtil.formatString(detailEntity.getEndDate()));
			tvTrainTime.setText(StringUtil.formatString(detailEntity.getStartTrainDate()) + "至"
					+ StringUtil.formatString(detailEntity.getEndTrainDate()));
			tvTrainInfo.setText(StringUtil.formatString(detailEntity.getProgramContentVal()));
		}
	}

	public void loadData() {
		if (user != null && detailEntity!=null) {
			// Tag 33 must match the case in dataCallBack. When user or detailEntity is null no
			// request is sent, so the progress dialog shown by refresh() is dismissed below.
			new GetStatusTraineeService(this, 33, this).get(user.getPersonId(),detailEntity.getApplyId());
		} else {
			dialogDismiss();
		}
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("报名");

		status_image_view = findViewById(R.id.status_image_view);

		tvTrainName = (TextView) findViewById(R.id.tvTrainName);
		tvProgramName = (TextView) findViewById(R.id.tvProgramName);
		tvProgramNumber = (TextView) findViewById(R.id.tvProgramNumber);
		tvEntryCondition = (TextView) findViewById(R.id.tvEntryCondition);
		tvBeforEntryCondition = (TextView) findViewById(R.id.tvBeforEntryCondition);
		tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
		tvTrainTime = (TextView) findViewById(R.id.tvTrainTime);
		tvTrainInfo = (TextView) findViewById(R.id.tvTrainInfo);

		// Must run after the text views above are looked up, since it writes to them.
		setValue();
		
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		radio4 = (RadioButton) findViewById(R.id.radio4);
			
		findViewById(R.id.viewLookDetail).setOnClickListener(this);
		findViewById(R.id.viewChooseStudent).setOnClickListener(this);
		
		findViewById(R.id.ivLeftTriangle).setOnClickListener(this);
		findViewById(R.id.ivRightTriangle).setOnClickListener(this);
		
		// Only the first page uses the "yes" fragment type; the other three are separate instances
		// of the "no" type, each given its own list later.
		parpareFrag = new SignChooseYesFrag();
		NoCheckFrag = new SignChooseNoFrag();
		NoPassFrag = new SignChooseNoFrag();
		passFrag = new SignChooseNoFrag();
		
		frags.add(parpareFrag);
		frags.add(NoCheckFrag);
		frags.add(NoPassFrag);
		frags.add(passFrag);
		
		horizontalScrollView = (HorizontalScrollView)findViewById(R.id.horizontalScrollView);
		
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), frags);
		viewPager.setAdapter(viewPagerAdapter);
		// With four pages, a limit of 4 keeps every page's fragment alive whichever page is
		// current, so all four can be filled by one response.
		viewPager.setOffscreenPageLimit(4);

		// This relies on rgSign's child at index i being the RadioButton for page i. rgSign is
		// assigned below, before any page change can fire this listener.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton)rgSign.getChildAt(arg0)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		
		rgSign = (RadioGroup) findViewById(R.id.rgSign);
		rgSign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int checkedId) {
				// Checking a radio moves the pager, and the pager then re-checks the same radio.
				// The round trip stops there because re-checking a checked button or selecting the
				// current page changes nothing.
				switch (checkedId) {
				case R.id.radio1:
					viewPager.setCurrentItem(0);
					break;
				case R.id.radio2:
					viewPager.setCurrentItem(1);
					break;
				case R.id.radio3:
					viewPager.setCurrentItem(2);
					break;
				case R.id.radio4:
					viewPager.setCurrentItem(3);
					break;
				}
			}
		});
		
		// Posted, so it runs after the first layout: the pager has created the fragments' views
		// that the response fills.
		viewPager.post(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * The dialog is queued before the request. loadData either sends the request, whose callback
	 * dismisses the dialog, or dismisses it at once.
	 */
	public void refresh() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在刷新数据...";
		myHandler.sendMessage(msg);
		loadData();
	}

	/**
	 * Only shows the deleting dialog; nothing here sends a request or removes the dialog, which is
	 * done through dialogDismiss.
	 */
	public void delete() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在删除...";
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
					// Any existing dialog is dismissed and dropped first, so at most one progress
					// dialog is on screen and a repeated refresh only replaces its message.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(TrainSignActivity.this);
					mProgressDialog.setIndeterminate(true);
					// Not cancelable, so the user cannot close it; it stays until a
					// DISMISS_PROGRESS_DIALOG message arrives.
					mProgressDialog.setCancelable(false);
					// msg.obj must be a String, as set by refresh and delete.
					mProgressDialog.setMessage(((String) msg.obj));
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// The dialog is dismissed but its reference is kept; the next show message
					// discards it.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;		
		case R.id.viewLookDetail:
			// 查看计划详情
			if (detailEntity != null) {
				Intent intent = new Intent(TrainSignActivity.this, TrainSignDetailActivity.class);
				intent.putExtra("applyId", detailEntity.getApplyId());
				startActivity(intent);
			}
			break;
		case R.id.viewChooseStudent:
			// 选择学员
			if(detailEntity != null){
				Intent intent = new Intent(TrainSignActivity.this, ChooseTraineeActivity.class);
				intent.putExtra("applyId", detailEntity.getApplyId());
				startActivity(intent);
			}
			break;
		case R.id.ivLeftTriangle:
			// Scrolls the tab strip back to its left edge.
			horizontalScrollView.scrollTo(0, 0);
			break;
		case R.id.ivRightTriangle:
			// HorizontalScrollView clamps scrollTo to its scrollable range, so 1000 reaches the
			// right end whenever the tabs overflow by at most 1000 px.
			horizontalScrollView.scrollTo(1000, 0);
			break;
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
			case 33:
				// The placeholder is hidden and the dialog dismissed for every tag-33 response,
				// even a null result, so a failed request does not leave the blocking dialog up.
				status_image_view.setVisibility(View.GONE);
				dialogDismiss();
				if (result != null) {
					TraineeStatusCallbackEntity e = (TraineeStatusCallbackEntity) result;
					traineeEntity = e.getData();
					if(traineeEntity!=null){
						// Each fragment is first told the refresh has ended and then given its
						// list together with the plan's apply id.
						parpareFrag.refreshComplete();
						NoCheckFrag.refreshComplete();
						NoPassFrag.refreshComplete();
						passFrag.refreshComplete();
						
						// detailEntity is non-null here, because loadData only sends tag 33 when
						// it is set.
						parpareFrag.setData(traineeEntity.getApplyPrepare(),detailEntity.getApplyId());
						NoCheckFrag.setData(traineeEntity.getNoCheckApplyRecord(),detailEntity.getApplyId());
						NoPassFrag.setData(traineeEntity.getNoPassApplyRecord(),detailEntity.getApplyId());
						passFrag.setData(traineeEntity.getPassApplyRecord(),detailEntity.getApplyId());
						
						// 每项数字
						radio1.setText("预报名（" + traineeEntity.getApplyPrepareCount() + "）");
						radio2.setText("未审核（" + traineeEntity.getNoCheckApplyRecordCount() + "）");
						radio3.setText("未通过（" + traineeEntity.getNoPassApplyRecordCount() + "）");
						radio4.setText("已通过（" + traineeEntity.getPassApplyRecordCount() + "）");
					}
					
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onEvent(String event, Object... args) {
		// Only "REFRESH_DATA" triggers a reload, which is also the only key registered.
		if ("REFRESH_DATA".equals(event)) {
			refresh();
		}
	}

}
