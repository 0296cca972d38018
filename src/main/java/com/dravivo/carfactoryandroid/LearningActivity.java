/*
 * Shows the learning home screen: a list of study paths, a paged grid of optional courses with a
 * row of dot indicators, and buttons leading to downloads, history, favourites and the full course
 * list. initView sizes the pager from the screen width, calls loadData to start two asynchronous
 * requests for the current user, then builds the pager once from the still-empty course list.
 * Results arrive through dataCallBack, keyed by request tag: tag 1 fills the study path list, and
 * tag 4 appends courses and rebuilds the pager. The data, moreClassesData and frags lists only
 * grow; nothing clears them.
 */
package com.dravivo.carfactoryandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.MyFragmentPagerAdapter;
import com.dorverix.geonlinelearning.adapter.StudyPathAdapter;
import com.dorverix.geonlinelearning.entity.OptionalScheduleCallbackEntity;
import com.dorverix.geonlinelearning.entity.SingleScheduleEntity;
import com.dorverix.geonlinelearning.entity.StudyPathCallbackEntity;
import com.dorverix.geonlinelearning.entity.StudyPathEntity;
import com.dorverix.geonlinelearning.fragments.OptinalScheduleFragment;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetOptionalScheduleListService;
import com.dorverix.geonlinelearning.services.GetStudyPathService;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dravivo.carfactoryandroid.view.ListViewForScrollView;

import java.util.ArrayList;

public class LearningActivity extends FragmentActivity implements View.OnClickListener, HttpAysnResultInterface{
	private ArrayList<StudyPathEntity> data=new ArrayList<StudyPathEntity>();
	private ImageView ivStatus;
	
	private ListViewForScrollView lvDegree;
	private StudyPathAdapter lvAdapter;
	private ViewPager mViewPager;
	private RadioGroup rgClasses;
	private MyFragmentPagerAdapter viewPagerAdapter;
	private User user;
	//更多课程数据
	private ArrayList<SingleScheduleEntity> moreClassesData=new ArrayList<SingleScheduleEntity>();
	private ArrayList<Fragment> frags=new ArrayList<Fragment>();
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.learning_activity);
		user=User.getInstance();
		initView();
	}
	

	
	private void initView() {
		View ivBack=findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		ivStatus=(ImageView)findViewById(R.id.ivStatus);
		findViewById(R.id.ivMyDownload).setOnClickListener(this);
		findViewById(R.id.ivMyHistory).setOnClickListener(this);
		findViewById(R.id.ivMyCollect).setOnClickListener(this);
		((TextView)findViewById(R.id.tvTitle)).setText("课程学习");
		lvDegree=(ListViewForScrollView)findViewById(R.id.lvDegree);
		lvDegree.setDividerHeight(0);
		
		lvAdapter=new StudyPathAdapter(this, data);
		lvDegree.setAdapter(lvAdapter);
		mViewPager=(ViewPager)findViewById(R.id.mViewPager);
		RelativeLayout.LayoutParams params=(RelativeLayout.LayoutParams)mViewPager.getLayoutParams();
		params.width=MyApplication.screenSize.x;
		// One of three columns after 70dp of margins, scaled by 4/3; integer division truncates at
		// each step. E.g. a 1080px screen at density 3: (1080-210)/3=290, *4=1160, /3=386, so the
		// pager is 386*2+390=1162px and the container 1162+165=1327px.
		int imageHeight=(MyApplication.screenSize.x-DensityUtil.dip2px(this, 70))/3*4/3;
		params.height=imageHeight*2+DensityUtil.dip2px(this, 130);
		findViewById(R.id.tvMore).setOnClickListener(this);
		View viewPagerContainer=findViewById(R.id.viewPagerContainer);
		LinearLayout.LayoutParams cparams=(LinearLayout.LayoutParams) viewPagerContainer.getLayoutParams();
		cparams.height=params.height+DensityUtil.dip2px(this, 55);
		
		// Keeps the dots in step with swiping; relies on dot i being child i of rgClasses, as
		// setViewpager adds them in page order.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				RadioButton child=(RadioButton)rgClasses.getChildAt(position);
				child.setChecked(true);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		rgClasses=(RadioGroup)findViewById(R.id.rgClasses);
		// The requests are asynchronous, so the setViewpager call after this sees an empty course
		// list and builds zero pages.
		loadData();
		setViewpager();
		
	}
	

	private void loadData() {
		if (user != null) {
				// The tags 1 and 4 passed here are the keys dataCallBack switches on.
				new GetStudyPathService(this,1, this).get(user.getPersonId());
				//请求选修课程列表
				new GetOptionalScheduleListService(this, 4, this).get(user.getPersonId(), 18);
		}
	}
	
	private void setViewpager(){
		int page;
		// Ceiling division by six courses per page: 12 courses give 2 pages, 13 give 2+1=3, and 0
		// give none.
		if (moreClassesData.size()%6==0) {
			page=moreClassesData.size()/6;
		}else{
			page=moreClassesData.size()/6+1;
		}
		for (int i = 0; i < page; i++) {
			// Each fragment receives the whole course list together with its own page index.
			frags.add(OptinalScheduleFragment.getInstance(moreClassesData, i));
			RadioButton rbTem=new RadioButton(this);
			rbTem.setButtonDrawable(android.R.color.transparent);
			rbTem.setBackgroundResource(R.drawable.dot_selector);
			rbTem.setId(i+291);
			rgClasses.addView(rbTem);
			RadioGroup.LayoutParams params=(RadioGroup.LayoutParams)rbTem.getLayoutParams();
			params.width=DensityUtil.dip2px(this, 8);
			params.height=DensityUtil.dip2px(this, 8);
			params.setMargins(0, 0, DensityUtil.dip2px(this, 5), DensityUtil.dip2px(this, 10));
			rbTem.setLayoutParams(params);
			
			
			
			// The first dot starts checked to match the pager's initial page 0.
			if (i==0) {
				rbTem.setChecked(true);
			}else{
				rbTem.setChecked(false);
			}
		}
		// A fresh adapter is built on each call over the shared frags list, which keeps fragments
		// added by earlier calls.
		viewPagerAdapter=new MyFragmentPagerAdapter(getSupportFragmentManager(), frags);
		mViewPager.setAdapter(viewPagerAdapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivMyDownload:
			gotoMyDownload();

			break;
		case R.id.ivMyHistory:
			gotoMyHistory();

			break;
		case R.id.ivMyCollect:
			gotoMyCollect();

			break;
		case R.id.tvMore:
			Intent intent=new Intent(this, MoreOptinalActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			// The tag is unboxed to an int; a cast failure here or on the result is caught below
			// and only logged.
			switch ((Integer)tag) {
			case 1:
				StudyPathCallbackEntity entity=(StudyPathCallbackEntity)result;
				if (entity!=null) {
					// The status image is hidden by the first non-null result of either kind.
					ivStatus.setVisibility(View.GONE);
					data.addAll(entity.getData());
					lvAdapter.notifyDataSetChanged();
				}
				break;
			case 4:
				OptionalScheduleCallbackEntity optionalEntity=(OptionalScheduleCallbackEntity)result;
				if (optionalEntity!=null) {
					ivStatus.setVisibility(View.GONE);
					// Courses are appended and the pager is rebuilt from the combined list;
					// earlier fragments and dots stay in place because setViewpager does not clear
					// them.
					moreClassesData.addAll(optionalEntity.getData());
					setViewpager();
				}
				break;

			default:
				break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 打开我的收藏页面

	private void gotoMyCollect() {
		// 打开收藏列表
		Intent intent = new Intent();
		intent.setClass(this, ProgramListActivity.class);
		// Favourites and history open the same list screen and differ only in the mode and title
		// extras.
		intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.favourite);
		intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "我的收藏");
		startActivity(intent);

	}

	// 打开学习历史页面

	private void gotoMyHistory() {
		// 打开学习历史列表
		Intent intent = new Intent();
		intent.setClass(this, ProgramListActivity.class);
		intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.recent);
		intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "学习历史");
		startActivity(intent);

	}

	// 打开离线缓存
	private void gotoMyDownload() {
		// Opens the offline cache screen with no extras.
		Intent intent = new Intent(this, CacheCourseActivity2.class);
		startActivity(intent);
	}
	
	

}
