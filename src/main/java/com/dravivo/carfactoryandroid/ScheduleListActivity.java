/*
 * Shows the study-path schedule for the position named by the "positionId" intent extra. onCreate
 * reads that extra and the current user, then initView binds the adapter to the data list and
 * starts a request tagged 2 through GetPathScheduleListService. dataCallBack gets the result under
 * that tag, flattens each program and its sub-programs into the one list, and notifies the
 * adapter.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.ScheduleListAdapter;
import com.dorverix.geonlinelearning.entity.ScheduleListEntity;
import com.dorverix.geonlinelearning.entity.StudyPathScheduleCallbackEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetPathScheduleListService;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class ScheduleListActivity extends BaseActivity implements View.OnClickListener,HttpAysnResultInterface{
	private ListView listView;
	private ScheduleListAdapter mAdapter;
	private User user;
	private String positionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		positionId = this.getIntent().getStringExtra("positionId");
		user = Utils.getMyUser(this);
		setContentView(R.layout.schedule_list_activity);
		initView();
		
	}
	
	/**
	 * Holds header entries and sub-program entries in a single list. The adapter holds this same
	 * list, so adding to it and notifying is enough.
	 */
	private ArrayList<ScheduleListEntity> data = new ArrayList<ScheduleListEntity>();
	private void initView(){
		((TextView) findViewById(R.id.tvTitle)).setText("学习路径");
		View view=findViewById(R.id.ivBack);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);
		listView=(ListView) findViewById(R.id.listView);
		mAdapter = new ScheduleListAdapter(this, data);
		listView.setAdapter(mAdapter);
		listView.setDividerHeight(0);
		loadData();
	}
	
	private void loadData() {
		// With no user, no request is made and the list stays empty.
		if (user != null)
			new GetPathScheduleListService(this, 2, this).get(
					user.getPersonId(), positionId);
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
			// Tag 2 matches the one passed in loadData, and other tags are ignored. A tag that is
			// not an Integer throws, and the catch below absorbs it.
			switch ((Integer) tag) {
			case 2:
				StudyPathScheduleCallbackEntity entity = (StudyPathScheduleCallbackEntity) result;
				if (entity != null && entity.getData() != null) {
					// For example, 2 programs with 3 and 1 sub-programs give 2 + 4 = 6 rows. data
					// is not cleared first, so a second callback appends to what is already there.
					for (int i = 0; i < entity.getData().size(); i++) {
						// each program gets a header row followed by its sub-programs
						ScheduleListEntity tem = new ScheduleListEntity();
						tem.setName(entity.getData().get(i).getName());
						tem.setPercent(entity.getData().get(i).getPercent());
						data.add(tem);
						data.addAll(entity.getData().get(i).getPrograms());
					}
					mAdapter.notifyDataSetChanged();
				}
				break;
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
