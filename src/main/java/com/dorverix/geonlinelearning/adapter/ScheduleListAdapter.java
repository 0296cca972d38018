/*
 * Shows a program list with two kinds of row: title rows with a name and a percent, and content
 * rows with a class name, a completion status and a click target. getItemViewType picks the kind
 * from whether the entry's percent is empty, and getView inflates and fills the matching layout.
 * Tapping a content row opens ScheduleDetailActivity for that entry's program id.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.ScheduleListEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;
import com.dravivo.carfactoryandroid.view.CircleImageView;

import java.util.ArrayList;

public class ScheduleListAdapter extends BaseAdapter {

	private final int TYPE_TITLE = 0;
	private final int TYPE_CONTENT = 1;
	private Context context;
	private ArrayList<ScheduleListEntity> data;

	public ScheduleListAdapter(Context context,
			ArrayList<ScheduleListEntity> data) {
		super();
		this.context = context;
		this.data = data;

	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItemViewType and getView, which index the list
		// directly, are not called.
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
	public int getItemViewType(int position) {
		// An entry whose percent StringUtil.isEmpty judges empty is a content row, and any other
		// percent makes a title row. For example, a percent of "50%" gives TYPE_TITLE.
		return StringUtil.isEmpty(data.get(position).getPercent())?TYPE_CONTENT:TYPE_TITLE;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must cover both type constants, 0 and 1, because the list sizes its recycling by this
		// count.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleListEntity entity = data.get(position);
		// Each call inflates a new layout for the row's type rather than reusing convertView.
		switch (getItemViewType(position)) {
		case TYPE_TITLE:
			TitleHolder titleHolder = null;
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_list_item_title, null);
			titleHolder = new TitleHolder(convertView);
			convertView.setTag(titleHolder);
			titleHolder.tvScheduleName.setText(StringUtil.formatString(entity.getName()));
			titleHolder.tvPercent.setText(StringUtil.formatString(entity.getPercent()));
			break;
		case TYPE_CONTENT:
			ContentHolder contentHolder = null;
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_list_item_content, null);
			contentHolder = new ContentHolder(convertView);
			convertView.setTag(contentHolder);
			contentHolder.tvClassName.setText(StringUtil.formatString(entity.getName()));
			// Only status 1 counts as completed; every other value shows the not-completed text.
			if (entity.getStatus() == 1) {
				contentHolder.tvStatus.setText("已完成");
			} else {
				contentHolder.tvStatus.setText("未完成");
			}
			// Only content rows get a click handler; title rows do nothing when tapped.
			contentHolder.contentContainer.setOnClickListener(new ClickHandler(
					position));
			break;
		}
		return convertView;
	}

	class ClickHandler implements View.OnClickListener {
		private int position;

		public ClickHandler(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.contentContainer:
				Intent intent = new Intent(context,
						ScheduleDetailActivity.class);
				// Reads the entry at the stored index at click time and passes its program id
				// under the "programId" key.
				intent.putExtra("programId", data.get(position).getProgramId());
				context.startActivity(intent);
				break;
			}
		}

	}

	class TitleHolder {
		TextView tvScheduleName;
		TextView tvPercent;
		
		public TitleHolder(View convertView) {
			tvScheduleName = (TextView) convertView.findViewById(R.id.tvScheduleName);
			tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
		}
	}
	class ContentHolder {
		TextView tvClassName;
		TextView tvStatus;
		View contentContainer;
		CircleImageView civIcon;
		
		public ContentHolder(View convertView) {
			tvClassName = (TextView) convertView.findViewById(R.id.tvClassName);
			tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
			contentContainer = convertView.findViewById(R.id.contentContainer);
			civIcon = (CircleImageView) convertView.findViewById(R.id.civIcon);
		}
	}
}
