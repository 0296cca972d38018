/*
 * Shows the details of one sign-up plan fetched by the "applyId" intent extra, with two pages,
 * program content and remark, switched by a two-button radio group. initView wires the views and
 * the pager over an empty fragment list and then sends the request. A response with result 1 hides
 * the placeholder and calls setValue, which fills the texts and adds both fragments to the list
 * the adapter already holds. The radio group and the pager each move the other, and the underline
 * views follow the radio selection.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.entity.TrainSignDetailEntity;
import com.dorverix.geonlinelearning.entity.TrainSignUpDetailCallbackEntity;
import com.dorverix.geonlinelearning.fragments.TrainSignContentFrag;
import com.dorverix.geonlinelearning.fragments.TrainSignDescribeFrag;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetTrainSignUpDetailService;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class TrainSignDetailActivity extends FragmentActivity implements View.OnClickListener, HttpAysnResultInterface {

	/** VIEW **/

	// 项目名称...
	private TextView tvProgramName, tvProgramNumber, tvTrainInfo, tvApplyTime;

	// 状态图
	private View status_image_view;

	// 目录分组
	private RadioGroup rgSign;

	// viewpager
	private ViewPager viewPager;
	/**
	 * It shares the frags list, so the pager has no pages until setValue adds them and notifies
	 * the adapter.
	 */
	private MyFragmentPagerAdapter viewPagerAdapter;

	// 适配
	private ArrayList<Fragment> frags = new ArrayList<Fragment>();

	/** DATA **/

	// 用户
	private User user;

	private TrainSignDetailEntity detailEntity;

	/**
	 * Null if the extra is missing; it is passed to the request as it is.
	 */
	private String applyId;

	private View lineContent, lineDescribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = Utils.getMyUser(this);
		applyId = getIntent().getStringExtra("applyId");
		setContentView(R.layout.train_sign_detail_activity);
		initView();
	}

	/**
	 * Requires detailEntity to be non-null; it is called only from dataCallBack after that check.
	 */
	private void setValue() {
		tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
		tvProgramNumber.setText(StringUtil.formatString(detailEntity.getProgramNumber()));
		tvTrainInfo.setText(StringUtil.formatString(detailEntity.getApplyName()));
		tvApplyTime.setText(
				StringUtil.formatString(detailEntity.getStartDate()) + "至" + StringUtil.formatString(detailEntity.getEndDate()));

		tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
		tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));

		// 项目简介与备注两页
		frags.add(TrainSignContentFrag.getIntance(detailEntity.getProgramContent()));
		frags.add(TrainSignDescribeFrag.getInstance(detailEntity.getRemark()));
		// Needed because the list changed after setAdapter; without it the pager would not show
		// the new pages.
		viewPagerAdapter.notifyDataSetChanged();

	}

	private void initView() {
		/** IVBACK,TITLE **/
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("培训详情");

		/** VALUE **/
		status_image_view = findViewById(R.id.status_image_view);
		tvProgramName = (TextView) findViewById(R.id.tvProgramName);
		tvProgramNumber = (TextView) findViewById(R.id.tvProgramNumber);
		tvTrainInfo = (TextView) findViewById(R.id.tvTrainInfo);
		tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);

		rgSign = (RadioGroup) findViewById(R.id.rgSign);
		// The listener uses lineContent, lineDescribe and viewPager, which are assigned later in
		// initView; it only runs on a check change after initView finishes.
		rgSign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				switch (arg1) {
				case R.id.radioContent:
					// Exactly one underline is visible. INVISIBLE rather than GONE keeps the
					// hidden line's space, so the tabs do not shift.
					lineContent.setVisibility(View.VISIBLE);
					lineDescribe.setVisibility(View.INVISIBLE);
					viewPager.setCurrentItem(0);
					break;
				case R.id.radioDescribe:
					lineContent.setVisibility(View.INVISIBLE);
					lineDescribe.setVisibility(View.VISIBLE);
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		// This relies on rgSign's child at index i being the RadioButton for page i.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				((RadioButton) rgSign.getChildAt(arg0)).setChecked(true);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});
		viewPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), frags);
		viewPager.setAdapter(viewPagerAdapter);

		lineContent = findViewById(R.id.lineContent);
		lineDescribe = findViewById(R.id.lineDescribe);

		// 请求数据
		loadData();
	}

	private void loadData() {
		if (user != null) {
			// Tag 25 must match the case in dataCallBack. Without a user nothing is sent and the
			// placeholder stays visible.
			new GetTrainSignUpDetailService(this, 25, this).get(user.getPersonId(), applyId);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
			case 25:
				if (result != null) {
					TrainSignUpDetailCallbackEntity entity = (TrainSignUpDetailCallbackEntity) result;
					// Only result 1 counts as success; any other value leaves the placeholder
					// shown and the pager empty.
					if (entity.getResult() == 1) {
						status_image_view.setVisibility(View.GONE);
						detailEntity = entity.getData();
						if (detailEntity != null) {
							setValue();
						}
					}
				}
				break;
			}
		} catch (Exception e) {
			// Failures such as a wrong tag or result type are only printed, leaving the screen as
			// it was.
			e.printStackTrace();
		}
	}

}
