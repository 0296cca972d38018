/*
 * Shows trainees as read-only rows with name, user name, ID number, mobile number and an active
 * flag. Views are recycled through a ViewHolder stored in each row's tag. The list passed in is
 * shown as given, and a null list gives no rows.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TraineeEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class TraineeListAdapter extends BaseAdapter{
	private Context context;
	private ArrayList<TraineeEntity> data;
	public TraineeListAdapter(Context context,ArrayList<TraineeEntity> data){
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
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
		TraineeEntity entity = data.get(position);
		ViewHolder hodler ;
		// A row is inflated only when no recycled view is given, so each row looks up its child
		// views once.
		if(convertView==null){
			convertView = LayoutInflater.from(context).inflate(R.layout.trainee_student_item, null);
			hodler = new ViewHolder(convertView);
			convertView.setTag(hodler);
		}else{
			hodler = (ViewHolder) convertView.getTag();
		}
		hodler.tvStudentName.setText(StringUtil.formatString(entity.getStudentName()));
		hodler.tvUserName.setText(StringUtil.formatString(entity.getUserName()));
		hodler.tvIdNumber.setText(StringUtil.formatString(entity.getIdNumber()));
		hodler.tvMobile.setText(StringUtil.formatString(entity.getMoblie()));
		// The active flag is shown as a yes or no label. Both branches set the text, so a recycled
		// row never keeps its old value.
		if(entity.isActive())
			hodler.tvActive.setText("是");
		else
			hodler.tvActive.setText("否");
		return convertView;
	}
	/**
	 * Keeps the five text fields of one row, looked up once when the row is inflated.
	 */
	class ViewHolder{
		TextView tvStudentName;
		TextView tvUserName;
		TextView tvIdNumber;
		TextView tvMobile;
		TextView tvActive;
		public ViewHolder(View convertView){
			tvStudentName = (TextView)convertView.findViewById(R.id.tvStudentName);
			tvUserName = (TextView)convertView.findViewById(R.id.tvUserName);
			tvIdNumber = (TextView)convertView.findViewById(R.id.tvIdNumber);
			tvMobile = (TextView)convertView.findViewById(R.id.tvMobile);
			tvActive = (TextView)convertView.findViewById(R.id.tvActive);
		}
	}
}
