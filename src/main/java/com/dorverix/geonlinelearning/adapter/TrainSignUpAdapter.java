/*
 * Shows a list of training sign-up entries. Each row displays the entity's fields behind Chinese
 * labels, plus a detail link and a sign button. The detail link opens TrainSignDetailActivity with
 * the entry's applyId. The button opens TrainSignActivity for managers and CommonUserApplyActivity
 * for everyone else. Both activities receive the whole entity as the Serializable extra info. A
 * single ClickHander class serves both views and tells them apart by view id.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TrainSignListEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.CommonUserApplyActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.TrainSignActivity;
import com.dravivo.carfactoryandroid.TrainSignDetailActivity;

import java.io.Serializable;
import java.util.ArrayList;

public class TrainSignUpAdapter extends BaseAdapter{
	
	private Context context;
	private ArrayList<TrainSignListEntity> data;
	private boolean isManagerRole;  /**是否是经销商管理人员*/
	private boolean isAll; //是经销商角色 和主管角色并且看到的所有列表
	
	public TrainSignUpAdapter(Context context,ArrayList<TrainSignListEntity> data,boolean isManagerRole,boolean isAll){
		this.context = context;
		this.data = data;
		this.isManagerRole = isManagerRole;
		this.isAll =isAll;
	}

	@Override
	public int getCount() {
		// A null list yields no rows, so the position-based lookups below are never reached.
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
		TrainSignListEntity entity = data.get(position);
		ViewHolder hodler;
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.train_sign_item, null);
			hodler = new ViewHolder(convertView);
			convertView.setTag(hodler);
		}
		else{
			hodler = (ViewHolder)convertView.getTag();
		}
		
		hodler.tvApplyName.setText(StringUtil.formatString(entity.getApplyName()));
		// Every field is passed through StringUtil.formatString before being put after its label.
		hodler.tvProgramName.setText("课程名称："+StringUtil.formatString(entity.getProgramName()));
		
		hodler.tvClassify.setText("培训类型："+StringUtil.formatString(entity.getClassify()));
		hodler.tvApplyTimeName.setText("培训期次："+StringUtil.formatString(entity.getApplyTimeName()));
		hodler.tvApplyCity.setText("培训城市："+StringUtil.formatString(entity.getCity()));
		hodler.tvEntryCondition.setText("报名条件："+StringUtil.formatString(entity.getEntryCondition()));
		hodler.tvBeforEntryCondition.setText("前置条件："+StringUtil.formatString(entity.getBeforEntryCondition()));
		hodler.tvApplyTime.setText("报名时间："+StringUtil.formatString(entity.getStartDate())+"至"+StringUtil.formatString(entity.getEndDate()));
		hodler.tvTrainTime.setText("培训时间："+StringUtil.formatString(entity.getStartTrainDate())+"至"+StringUtil.formatString(entity.getEndTrainDate()));
		
		// A fresh handler per bind captures the current position, so a reused row never opens the
		// entry it showed before.
		hodler.tvLookDetail.setOnClickListener(new ClickHander(position));
		
		// The label is 报名 when either isManagerRole or isAll is true, and 查看报名 otherwise; the
		// screen the button opens is chosen separately in ClickHander.
		if(isManagerRole||isAll){  //经销商管理人员
			hodler.tvSign.setText("报名");
		}
		else { //经销商普通职员
			hodler.tvSign.setText("查看报名");
		}
		hodler.tvSign.setOnClickListener(new ClickHander(position));
		
		return convertView;
	}
	
	class ViewHolder{
		TextView tvApplyName,tvProgramName,tvClassify,tvApplyTimeName;
		TextView tvApplyCity,tvEntryCondition,tvBeforEntryCondition,tvApplyTime,tvTrainTime;
		View tvLookDetail;
		TextView tvSign;
		public ViewHolder(View convertView) {
			tvApplyName = (TextView) convertView.findViewById(R.id.tvApplyName);
			tvProgramName = (TextView) convertView.findViewById(R.id.tvProgramName);
			tvClassify = (TextView) convertView.findViewById(R.id.tvClassify);
			tvApplyTimeName = (TextView) convertView.findViewById(R.id.tvApplyTimeName);
			tvApplyCity = (TextView) convertView.findViewById(R.id.tvApplyCity);
			tvEntryCondition = (TextView) convertView.findViewById(R.id.tvEntryCondition);
			tvBeforEntryCondition = (TextView) convertView.findViewById(R.id.tvBeforEntryCondition);
			tvApplyTime = (TextView) convertView.findViewById(R.id.tvApplyTime);
			tvTrainTime = (TextView) convertView.findViewById(R.id.tvTrainTime);
			// tvLookDetail is only used for clicks, so it is held as a plain View.
			tvLookDetail = (TextView) convertView.findViewById(R.id.tvLookDetail);
			tvSign = (TextView) convertView.findViewById(R.id.tvSign);
		}
	}
	/**
	 * Both clickable views of a row share this handler type, which branches on the clicked view's
	 * id; clicks from any other id do nothing.
	 */
	class ClickHander implements android.view.View.OnClickListener{
		private int position;
		
		public ClickHander(int position){
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.tvLookDetail:  //点击可查看详情
					Intent intent = new Intent(context, TrainSignDetailActivity.class);
					// The entry is read from data at click time, using the position captured when
					// the row was bound.
					intent.putExtra("applyId", data.get(position).getApplyId());
					context.startActivity(intent);
					break;
				case R.id.tvSign:
					// Only isManagerRole decides the target here; isAll changes only the button
					// label.
					if(isManagerRole){ //经销商管理人员
						Intent intentSign = new Intent(context,TrainSignActivity.class);
						// The entity is passed whole under the key info, so TrainSignListEntity
						// must implement Serializable or this cast throws ClassCastException.
						intentSign.putExtra("info", (Serializable)data.get(position));
						context.startActivity(intentSign);
					}
					else{  //经销商普通职员
						Intent intentSign = new Intent(context,CommonUserApplyActivity.class); //查看我的报名列表
						intentSign.putExtra("info", (Serializable)data.get(position));
						context.startActivity(intentSign);
					}
					break;
			}
		}
	}
	
}
