/*
 * Shows the details of one training entry received as a parcelable intent extra under DETAIL_INFO.
 * It fills the header text fields and a two-page ViewPager: the program content and the remark.
 * The pager and a two-button RadioGroup are kept in step in both directions, and an underline view
 * marks the active tab. The adapter is created over the still-empty frags list, and setValue adds
 * both fragments and then notifies it, so setValue must run after initView has built the adapter.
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
import com.dorverix.geonlinelearning.entity.MyTrainEntity;
import com.dorverix.geonlinelearning.fragments.TrainSignContentFrag;
import com.dorverix.geonlinelearning.fragments.TrainSignDescribeFrag;
import com.dorverix.geonlinelearning.utils.StringUtil;

import java.util.ArrayList;

public class MyTrainDetailActivity extends FragmentActivity implements View.OnClickListener {
	public static final String DETAIL_INFO = "data_info";

	private View status_image_view;// 获取状态
	
	private TextView tvProgramName;
	private TextView tvProgramNumber;
	private TextView tvTrainInfo;
	private TextView tvApplyTime;
	private RadioGroup rgSign;
	private View lineContent;
	private View lineDescribe;
	private ViewPager viewPager;
	private MyFragmentPagerAdapter viewPagerAdapter;
	private MyTrainEntity detailEntity;
	private ArrayList<Fragment> frags = new ArrayList<Fragment>();

	/** 设置值 */
	private void setValue() {
		tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
		tvProgramNumber.setText(StringUtil.formatString(detailEntity.getProgramNumber()));
		tvTrainInfo.setText(StringUtil.formatString(detailEntity.getApplyName()));
		// The period is shown as start and end joined by "至", for example "A至B".
		tvApplyTime.setText(StringUtil.formatString(detailEntity.getStartDate()) + "至"
				+ StringUtil.formatString(detailEntity.getEndDate()));
		tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
		tvProgramName.setText(StringUtil.formatString(detailEntity.getProgramName()));
		// Adding order fixes the page order: content at index 0, remark at index 1, matching the
		// radio handler's setCurrentItem(0) and setCurrentItem(1).
		frags.add(TrainSignContentFrag.getIntance(detailEntity.getProgramContent()));
		frags.add(TrainSignDescribeFrag.getInstance(detailEntity.getRemark()));
		viewPagerAdapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null when the extra is missing; initView then leaves the fields and pager empty.
		detailEntity = (MyTrainEntity) getIntent().getParcelableExtra(DETAIL_INFO);
		setContentView(R.layout.train_sign_detail_activity);
		initView();
	}

	/** 初始化布局和参数 */
	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText("培训详情");
		status_image_view = findViewById(R.id.status_image_view);
		status_image_view.setVisibility(View.GONE);

		tvProgramName = (TextView) findViewById(R.id.tvProgramName);
		tvProgramNumber = (TextView) findViewById(R.id.tvProgramNumber);
		tvTrainInfo = (TextView) findViewById(R.id.tvTrainInfo);
		tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
		rgSign = (RadioGroup) findViewById(R.id.rgSign);
		rgSign.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				// Each tab shows its own underline and hides the other, then moves the pager to
				// the matching page.
				case R.id.radioContent:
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
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				((RadioButton) rgSign.getChildAt(position)).setChecked(true);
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
		// These views are looked up before setValue runs and before any tab is checked, since the
		// radio listener uses them.
		lineContent = findViewById(R.id.lineContent);
		lineDescribe = findViewById(R.id.lineDescribe);

		if (detailEntity != null) {
			setValue();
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
}
