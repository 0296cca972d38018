/*
 * Binds a list of RemoteAuthenticationEntity records to rows of the remote_authenticate_item
 * layout for a read-only history list. getView inflates a row only when no recycled view is given.
 * It keeps the row's child views in a ViewHolder stored as the view's tag. It then fills the
 * image, program, participant, start and end dates and grade from the entity at that position. The
 * action label is hidden, and the introduce line always shows the grade.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.RemoteAuthenticationEntity;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

public class RemoteHistoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RemoteAuthenticationEntity> data;

	public RemoteHistoryAdapter(Context context,
			ArrayList<RemoteAuthenticationEntity> data) {
		super();
		this.context = context;
		this.data = data;

	}

	/**
	 * A null list counts as empty, so the list never asks getItem or getView for a row.
	 */
	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int index) {
		return data.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RemoteAuthenticationEntity entity = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.remote_authenticate_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Always displayed, so a recycled row without an image shows the placeholder instead of
		// the previous entry's picture.
		ImageLoader.getInstance().displayImage(entity.getImage(),
				holder.ivImage, PhotoUtils.remoteImageOptions);
		holder.tvProgramName.setText(StringUtil.formatString(entity
				.getProgramName()));
		holder.tvPersonName.setText("参与者姓名："
				+ StringUtil.formatString(entity.getPersonName()));
		holder.tvStartTime.setText("开始时间："
				+ StringUtil.formatString(entity.getStartDate()));
		holder.tvEndTime.setText("结束时间："
				+ StringUtil.formatString(entity.getEndDate()));
		// History rows hide the action label. Its text is still picked from the status below, and
		// only an exact, case-sensitive "Set_Time" match gives the confirmation label.
		holder.tvAction.setVisibility(View.GONE);
		if ("Set_Time".equals(entity.getStatus())) {
			holder.tvAction.setText("学员确认");
		} else {
			holder.tvAction.setText("开始认证");
		}
		// Set visible on each bind because recycled rows share the layout. The grade is appended
		// exactly as getGrade() returns it, without StringUtil.formatString.
		holder.tvIntroduce.setVisibility(View.VISIBLE);
		holder.tvIntroduce.setText("成绩：" + entity.getGrade());
		return convertView;
	}

	/**
	 * Built once per inflated row and reused through the view tag, so findViewById is not repeated
	 * for recycled rows.
	 */
	class ViewHolder {
		ImageView ivImage;
		TextView tvProgramName;
		TextView tvPersonName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvAction;
		TextView tvIntroduce;

		public ViewHolder(View convertView) {
			ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			tvProgramName = (TextView) convertView.findViewById(R.id.tvProgramName);
			tvPersonName = (TextView) convertView.findViewById(R.id.tvPersonName);
			tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			tvAction = (TextView) convertView.findViewById(R.id.tvAction);
			tvIntroduce = (TextView) convertView.findViewById(R.id.tvIntroduce);
		}
	}
}
