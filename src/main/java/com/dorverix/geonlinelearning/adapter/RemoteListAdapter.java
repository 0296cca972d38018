/*
 * Binds RemoteAuthenticationEntity records to rows of the remote_authenticate_item layout and
 * makes two labels in each row clickable. getView reuses recycled rows through a ViewHolder kept
 * in the view tag and fills the text fields. It maps the status string to an action label and a
 * status line, and attaches a ClickHandler that holds the row's position. On click, the handler
 * reads the entity at that position from the shared list. The look label opens
 * RemoteAuthenticationDetailActivity with the entity's remark, and the action label only shows a
 * long toast.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorverix.geonlinelearning.entity.RemoteAuthenticationEntity;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.RemoteAuthenticationDetailActivity;

import java.util.ArrayList;

public class RemoteListAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<RemoteAuthenticationEntity> data;

	public RemoteListAdapter(Context context,
			ArrayList<RemoteAuthenticationEntity> data) {
		super();
		this.context = context;
		this.data = data;

	}

	/**
	 * A null list counts as zero rows, so getItem and getView, which index the list directly, are
	 * never called for it.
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
		// New handlers are attached on every bind, so a recycled row never keeps the position of
		// the entry it showed before.
		holder.tvAction.setOnClickListener(new ClickHandler(position));
		holder.tvLook.setOnClickListener(new ClickHandler(position));
		// This match is case-sensitive, while the status line below ignores case. For example,
		// "set_time" gets the start label here but the arranged status text below.
		if("Set_Time".equals(entity.getStatus())){
			holder.tvAction.setText("学员确认");
		}else{
			holder.tvAction.setText("开始认证");
		}
		// Status strings are matched ignoring case, in the order NotStart, Set_Time, Confirm_Time,
		// Uploading, Start, Finish. Any other value, including null, falls through to the final
		// completed text.
		if("NotStart".equalsIgnoreCase(entity.getStatus())){
			holder.tvIntroduce.setText("认证状态：未安排");
		}else if("Set_Time".equalsIgnoreCase(entity.getStatus())){
			holder.tvIntroduce.setText("认证状态：已安排");
		}else if("Confirm_Time".equalsIgnoreCase(entity.getStatus())){
			holder.tvIntroduce.setText("认证状态：确认安排");
		}else if("Uploading".equalsIgnoreCase(entity.getStatus())){
			holder.tvIntroduce.setText("认证状态：上传资料中");
		}else if("Start".equalsIgnoreCase(entity.getStatus())){
			holder.tvIntroduce.setText("认证状态：视频认证中");
		}else if("Finish".equalsIgnoreCase(entity.getStatus())){
			holder.tvIntroduce.setText("认证状态：视频认证结束");
		}else{
			holder.tvIntroduce.setText("认证状态：认证完成");
		}
		return convertView;
	}

	/**
	 * Keeps only the index, not the entity, so a click reads whatever entry sits at that index in
	 * data when the click happens.
	 */
	class ClickHandler implements View.OnClickListener {
		private int position;

		public ClickHandler(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Both labels share one handler type, and the clicked view's id picks the branch. Ids
			// other than tvLook and tvAction do nothing.
			switch (v.getId()) {
			case R.id.tvLook:
				Intent intent = new Intent(context,
						RemoteAuthenticationDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("CONTENT_INTENT_STRING",
						StringUtil.formatString(data.get(position).getRemark()));
				intent.putExtras(bundle);
				context.startActivity(intent);
				break;
			case R.id.tvAction:
				Toast.makeText(context, "请使用指定设备远程认证[ipad]",
						Toast.LENGTH_LONG).show();
				break;
			}
		}

	}

	class ViewHolder {
		ImageView ivImage;
		TextView tvProgramName;
		TextView tvPersonName;
		TextView tvStartTime;
		TextView tvEndTime;
		TextView tvAction;
		TextView tvLook;
		TextView tvIntroduce;

		public ViewHolder(View convertView) {
			ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			tvProgramName = (TextView) convertView.findViewById(R.id.tvProgramName);
			tvPersonName = (TextView) convertView.findViewById(R.id.tvPersonName);
			tvStartTime = (TextView) convertView.findViewById(R.id.tvStartTime);
			tvEndTime = (TextView) convertView.findViewById(R.id.tvEndTime);
			tvAction = (TextView) convertView.findViewById(R.id.tvAction);
			tvLook = (TextView) convertView.findViewById(R.id.tvLook);
			tvIntroduce = (TextView) convertView.findViewById(R.id.tvIntroduce);
		}
	}
}
