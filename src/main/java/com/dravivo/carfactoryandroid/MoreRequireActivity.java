/*
 * Shows the current user's required courses, reusing the optional-course layout and its search and
 * back buttons. loadData asks GetStudyPathService for the user's study paths, and dataCallBack
 * fills the grid from the course list of the first path returned. Each callback replaces the list,
 * and any exception while unpacking leaves an empty grid with the empty-list image. Tapping a cell
 * opens ScheduleDetailActivity with that course's studying program id.
 */
package com.dravivo.carfactoryandroid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.RequireScheduleAdapter;
import com.dorverix.geonlinelearning.entity.PathDetailEntity;
import com.dorverix.geonlinelearning.entity.StudyPathCallbackEntity;
import com.dorverix.geonlinelearning.entity.StudyPathEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetStudyPathService;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class MoreRequireActivity extends BaseActivity implements
		View.OnClickListener, HttpAysnResultInterface, AdapterView.OnItemClickListener {

	private User user;
	private GridView gvContent;
	private ImageView ivStatus;

	private RequireScheduleAdapter mAdapter;
	/**
	 * The adapter is given this list; dataCallBack refills it and onItemClick indexes it by grid
	 * position.
	 */
	private ArrayList<PathDetailEntity> data = new ArrayList<PathDetailEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = Utils.getMyUser(this);
		setContentView(R.layout.more_optinal_activity);
		initView();
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("所有课程");

		View ivSearch = findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);

		ivStatus = (ImageView) findViewById(R.id.ivStatus);

		gvContent = (GridView) findViewById(R.id.gvContent);
		gvContent.setHorizontalSpacing((int) DensityUtil.dip2px(this, 30));
		gvContent.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvContent.setOnItemClickListener(this);
		mAdapter = new RequireScheduleAdapter(this, data);
		gvContent.setAdapter(mAdapter);

		loadData();
	}

	private void loadData() {
		// Without a signed-in user no request is sent and the grid stays empty.
		if (user != null) {
			new GetStudyPathService(this, 1, this).get(user
					.getPersonId());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:// 返回
			finish();
			break;
		case R.id.ivSearch:// 搜索
			Intent intent = new Intent(this, ProgramListSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			if (result != null) {
				// Cleared first, so each callback replaces the grid contents instead of adding to
				// them.
				data.clear();
				StudyPathCallbackEntity entity = (StudyPathCallbackEntity) result;
				if (entity != null) {
					// Only the first study path is used. If the server returns no paths, get(0)
					// throws and the catch below shows an empty grid with the empty-list image.
					StudyPathEntity studyPathEntity = (StudyPathEntity) entity.getData().get(0);
					data.addAll(studyPathEntity.getCourseList());
				}
				if (data == null || data.isEmpty()) {
					ivStatus.setImageResource(R.drawable.empty_list);
				} else {
					ivStatus.setVisibility(View.INVISIBLE);
				}
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// data may already be cleared here, so the adapter is notified to drop the old rows
			// before the empty image is set.
			mAdapter.notifyDataSetChanged();
			ivStatus.setImageResource(R.drawable.empty_list);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// 必修课程
		Intent intent = new Intent(this, ScheduleDetailActivity.class);
		// Courses on this screen are opened by their studying program id, which is passed under
		// the "programId" key.
		intent.putExtra("programId", data.get(position).getStudyIngProgramId());
		startActivity(intent);
	}
}
