/*
 * Shows the user's study paths as a horizontal strip of path names with their percents, and below
 * it the programs of the selected path. On every resume it requests all paths for the stored
 * user's person id with tag 83. The callback keeps the response in dataEntity, rebuilds nameData
 * from it with the first entry selected, and fills the program list through setValue(0). Tapping a
 * name calls setValue with that position. The adapters are bound once in initView to data and
 * nameData, so both lists are changed in place and never replaced.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.ScheduleListAdapter;
import com.dorverix.geonlinelearning.adapter.ScheduleNameAdapter;
import com.dorverix.geonlinelearning.entity.ProgramEntity;
import com.dorverix.geonlinelearning.entity.ScheduleListEntity;
import com.dorverix.geonlinelearning.entity.ScheduleNameEntity;
import com.dorverix.geonlinelearning.entity.StudyPathScheduleCallbackEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetAllPathListService;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.HorizontalListView;
import com.dravivo.carfactoryandroid.view.ListViewForScrollView;

import java.util.ArrayList;

public class ScheduleListActivity2 extends BaseActivity implements View.OnClickListener, HttpAysnResultInterface,AdapterView.OnItemClickListener{
	
	private User user;
	private String positionId;
	private HorizontalListView horizontalListView;
	/**
	 * Backing list of mAdapter; setValue clears and refills it so the adapter keeps seeing the
	 * same list object.
	 */
	private ArrayList<ScheduleListEntity>data=new ArrayList<ScheduleListEntity>();
	private ScheduleNameAdapter nameAdapter;
	/**
	 * Holds one entry per path, in response order, so a position in the strip is also an index
	 * into dataEntity.getData().
	 */
	private ArrayList<ScheduleNameEntity>nameData=new ArrayList<ScheduleNameEntity>();
	private ListViewForScrollView listViewForScrollView;
	private ScheduleListAdapter mAdapter;
	private ImageView ivStatus;
	private View viewCenterLine;
	private StudyPathScheduleCallbackEntity dataEntity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user=Utils.getMyUser(this);
		positionId=getIntent().getStringExtra("positionId");
		// initView looks up views by id, so it must run after the layout is set.
		this.setContentView(R.layout.schedule_list_activity2);
		initView();
	}
	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText("学习路径");
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		viewCenterLine = findViewById(R.id.viewCenterLine);
		ivStatus=(ImageView) findViewById(R.id.ivStatus);
		horizontalListView=(HorizontalListView) findViewById(R.id.horizontalListView);
		nameAdapter=new ScheduleNameAdapter(this, nameData);
		horizontalListView.setAdapter(nameAdapter);
		horizontalListView.setOnItemClickListener(this);
		listViewForScrollView=(ListViewForScrollView) findViewById(R.id.listViewForScrollView);
		listViewForScrollView.setDividerHeight(0);
		mAdapter=new ScheduleListAdapter(this, data);
		listViewForScrollView.setAdapter(mAdapter);
	}
	@Override
	protected void onResume(){
		super.onResume();
		// The request is sent in onResume rather than onCreate, so the paths reload every time the
		// screen comes back to the foreground.
		loadData2();
	}
	private void loadData2() {
		if(user!=null){
			// Tag 83 comes back to dataCallBack to select its branch; with no stored user no
			// request is made and the lists stay empty.
			new GetAllPathListService(this, 83, this).get(user.getPersonId());
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack://返回
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Swaps the program list to the path at position, then clears every selected flag and sets
	 * only that one, so exactly one name is highlighted; any exception is printed and ignored, and
	 * steps already done stay applied.
	 */
	private void setValue(int position) {
		try {
			ProgramEntity programEntity=dataEntity.getData().get(position);
			 data.clear();
			 data.addAll(programEntity.getPrograms());
			 mAdapter.notifyDataSetChanged();
			 
			 for (int i = 0; i < nameData.size(); i++) {
				 nameData.get(i).setSelected(false);
			}
			 nameData.get(position).setSelected(true);
			 nameAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
			case 83://所有学习路径列表
				// A result of another type throws ClassCastException, which the outer catch
				// prints.
				dataEntity=(StudyPathScheduleCallbackEntity) result;
				
				if(dataEntity!=null){
					// A missing or empty path list shows the empty image and returns before
					// nameData is touched, so names from an earlier load stay shown.
					if(dataEntity.getData()==null||dataEntity.getData().isEmpty()){
						ivStatus.setImageResource(R.drawable.empty_list);
						return;
					}
					nameData.clear();
					for (int i = 0; i < dataEntity.getData().size(); i++) {
						ScheduleNameEntity tem=new ScheduleNameEntity();
						tem.setName(dataEntity.getData().get(i).getName());
						tem.setPercent(dataEntity.getData().get(i).getPercent());
						 // The first path is preselected to match setValue(0) below; for three
						 // paths the flags become true, false, false.
						 if(i==0){
							 tem.setSelected(true);
						 }else{
							 tem.setSelected(false);
						 }
							
						 nameData.add(tem);	 
					}
					
					nameAdapter.notifyDataSetChanged();
					setValue(0);
					// The status image is hidden only after a non-empty list has been shown.
					ivStatus.setVisibility(View.INVISIBLE);
					viewCenterLine.setVisibility(View.VISIBLE);
				}else{
					ivStatus.setImageResource(R.drawable.empty_list);
				}
				break;

			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
		// The strip position indexes nameData and dataEntity.getData() directly.
		setValue(position);
	}
	
	
	
}
