/*
 * Binds SCORM chapters to list rows that show the chapter name and a status label. The label is
 * chosen from the chapter's status string, and any value other than the two known ones gets the
 * third label.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.ScormChapterEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

/**
 * The chapter list of a SCORM course in the web player: name and study status of each chapter.
 */
public class WebChapterAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ScormChapterEntity> data;

	public WebChapterAdapter(Context context, ArrayList<ScormChapterEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty list.
		return data == null ? 0 : data.size();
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
		ScormChapterEntity entity = data.get(position);
		ViewHolder holder;
		// Inflates only when there is no recycled row; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.web_chapter_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtil.formatString(entity.getName()));
		// The literal is on the left of equalsIgnoreCase, so a null status does not throw and
		// falls to the last branch. For example, "finished" gets the second label, while null or
		// "INCOMPLETE" gets the third.
		if ("NOTSTART".equalsIgnoreCase(entity.getStatus())) {//未学习
			holder.tvStatus.setText("未开始");
		} else if ("FINISHED".equalsIgnoreCase(entity.getStatus())) {//已完成
			holder.tvStatus.setText("已完成");
		} else {//未完成
			holder.tvStatus.setText("未完成");
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvStatus;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvStatus = (TextView) convertView.findViewById(R.id.tvStatus);
		}
	}
}
