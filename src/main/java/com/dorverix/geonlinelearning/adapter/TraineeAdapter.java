/*
 * Shows a list of trainees in which each row can be expanded to show more details and ticked for
 * selection. The adapter works directly on the caller's list, and each entity keeps its own
 * expanded and selected flags. getView rebuilds a row from those flags every time it binds, so
 * recycled rows show the right state. ClickHandler changes both the flag and the row on screen, so
 * a tap needs no full refresh. getSelectedData later gathers the ticked entities.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TraineeListEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class TraineeAdapter extends BaseAdapter{
	/**
	 * The constructor replaces this empty list with the caller's list, so both share the same
	 * list. Flag changes made here are visible to the caller.
	 */
	private ArrayList<TraineeListEntity> data = new ArrayList<TraineeListEntity>();
	/**
	 * One buffer reused by getSelectedData. Each call clears and refills it, so a list returned
	 * earlier changes after the next call.
	 */
	private ArrayList<TraineeListEntity> selectedData = new ArrayList<TraineeListEntity>();
	private Context context;
	public TraineeAdapter(Context context,ArrayList<TraineeListEntity> data){
		this.context = context;
		this.data = data;
	}
	/**
	 * Scans the list in order and collects every entity whose selected flag is set. For example,
	 * with flags [true, false, true] it returns items 0 and 2.
	 */
	public ArrayList<TraineeListEntity> getSelectedData(){
		selectedData.clear();
		for(int i=0;i<data.size();i++){
			if(data.get(i).isSelected()){
				selectedData.add(data.get(i));
			}
		}
		return selectedData;
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view shows no rows.
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TraineeListEntity entity = data.get(position);
		ViewHolder holder ;
		// A row is inflated and its child views are looked up only once; the holder is stored in
		// the tag so recycled rows skip findViewById.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.trainee_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		// Both branches are needed: a recycled row may still show the expanded or selected state
		// of the entity it showed before.
		if(entity.isExpand()){
			holder.ivUpDown.setSelected(true);
			holder.infoContainer.setVisibility(View.VISIBLE);
		}else{
			holder.ivUpDown.setSelected(false);
			holder.infoContainer.setVisibility(View.GONE);
		}
		if(entity.isSelected()){
			holder.ivChoose.setSelected(true);
		}else{
			holder.ivChoose.setSelected(false);
		}
		// A new handler is made on every bind so it holds this row's current position and holder,
		// not those of the entity the recycled view showed earlier.
		holder.nameContainer.setOnClickListener(new ClickHandler(position,holder));
		holder.ivChoose.setOnClickListener(new ClickHandler(position,holder));
		
		//填写数据
		holder.tvTraineeName.setText(StringUtil.formatString(entity.getStudentName()));
		String isEntry = "";
		// Maps the entry code to a display label, ignoring case. A null or unknown code matches no
		// branch and leaves the label empty.
		if("Y".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "允许报名";
		}else if("C".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "已取消报名";
		}else if("N".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "已报名";
		}else if("F".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "审核未通过";
		}else if("R".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "已选择，待提交";
		}else if("FF".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "待定";
		}else if("ZP".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "区域审核通过";
		}else if("ZNP".equalsIgnoreCase(entity.getStudentIsEntry())){
			isEntry = "区域审核不通过";
		}
		
		//加入选中
		if("Y".equalsIgnoreCase(entity.getStudentIsEntry())){
			 holder.ivChoose.setVisibility(View.VISIBLE);
		}else{
			 holder.ivChoose.setVisibility(View.INVISIBLE);
		}
		holder.tvApplyCondition.setText(StringUtil.formatString(isEntry));
		holder.tvAccount.setText(StringUtil.formatString(entity.getStudentLMS()));
		holder.tvApplyStatus.setText(StringUtil.formatString(entity.getStudentStatue()));
		holder.tvPosition.setText(StringUtil.formatString(entity.getStudentPosition()));
		holder.tvIdentifyCode.setText(StringUtil.formatString(entity.getStudentIdNumber()));
		holder.tvPhone.setText(StringUtil.formatString(entity.getStudentMobile()));
		return convertView;
	}
	
	/**
	 * Handles taps on the name area and the tick box. Each handler is bound to one position and
	 * the holder of the row it was made for.
	 */
	class ClickHandler implements View.OnClickListener{
		private int position;
		private ViewHolder holder;
		public ClickHandler(int position,ViewHolder holder){
			this.position = position;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.nameContainer:
				// Flips the entity's expanded flag and updates this row's arrow and detail area at
				// once, so the list needs no notifyDataSetChanged.
				if(data.get(position).isExpand()){
					data.get(position).setExpand(false);
					holder.ivUpDown.setSelected(false);
					holder.infoContainer.setVisibility(View.GONE);
				}else{
					data.get(position).setExpand(true);
					holder.ivUpDown.setSelected(true);
					holder.infoContainer.setVisibility(View.VISIBLE);
				}
				break;
			case R.id.ivChoose:
				// Flips the selected flag that getSelectedData reads, and shows the change on the
				// tick box directly.
				if(data.get(position).isSelected()){
					data.get(position).setSelected(false);
					holder.ivChoose.setSelected(false);
				}else{
					data.get(position).setSelected(true);
					holder.ivChoose.setSelected(true);
				}
				break;
			}
		}
	}
	/**
	 * Keeps the child views of one inflated row, looked up once in the constructor.
	 */
	class ViewHolder{
		View ivChoose;
		View ivUpDown;
		View infoContainer;
		View nameContainer;
		TextView tvTraineeName;
		TextView tvApplyCondition;
		TextView tvAccount;
		TextView tvApplyStatus;
		TextView tvPosition;
		TextView tvIdentifyCode;
		TextView tvPhone;
		public ViewHolder(View convertView){
			ivChoose = convertView.findViewById(R.id.ivChoose);
			ivUpDown = convertView.findViewById(R.id.ivUpDown);
			infoContainer = convertView.findViewById(R.id.infoContainer);
			nameContainer = convertView.findViewById(R.id.nameContainer);
			tvTraineeName = (TextView)convertView.findViewById(R.id.tvTraineeName);
			tvApplyCondition = (TextView)convertView.findViewById(R.id.tvApplyCondition);
			tvAccount = (TextView)convertView.findViewById(R.id.tvAccount);
			tvApplyStatus = (TextView)convertView.findViewById(R.id.tvApplyStatus);
			tvPosition = (TextView)convertView.findViewById(R.id.tvPosition);
			tvIdentifyCode = (TextView)convertView.findViewById(R.id.tvIdentifyCode);
			tvPhone = (TextView)convertView.findViewById(R.id.tvPhone);
		}
	}
}
