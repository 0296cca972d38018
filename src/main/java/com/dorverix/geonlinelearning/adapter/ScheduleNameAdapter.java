/*
 * Binds study paths to a strip of items that show each path's name and percent. The entry whose
 * isSelected is true gets main_color text and a visible underline view, and the others get the
 * default text color and a hidden line. Selection is only read here, so the highlight follows the
 * list's flags at bind time.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.ScheduleNameEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

/**
 * The tab strip of study paths: name and percent of each path, the selected one highlighted and
 * underlined.
 */
public class ScheduleNameAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<ScheduleNameEntity> data;

	public ScheduleNameAdapter(Context context, ArrayList<ScheduleNameEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty strip.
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
		ScheduleNameEntity entity = data.get(position);
		ViewHolder holder;
		// Inflates only when there is no recycled item; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.schedule_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtil.formatString(entity.getName()));
		// The percent is shown as given; the adapter does not compute it.
		holder.tvPercent.setText(StringUtil.formatString(entity.getPercent()));
		// Both branches set the color and the line's visibility, because a recycled item keeps the
		// state of the row it last showed.
		if (entity.isSelected()) {
			holder.tvName.setTextColor(context.getResources().getColor(R.color.main_color));
			holder.viewLine.setVisibility(View.VISIBLE);
		} else {
			holder.tvName.setTextColor(Color.parseColor("#333333"));
			// INVISIBLE, not GONE, keeps the line's space, so selected and unselected items keep
			// the same height.
			holder.viewLine.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class ViewHolder {
		TextView tvName, tvPercent;
		View viewLine;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
			viewLine = convertView.findViewById(R.id.viewLine);
		}
	}
}
