/*
 * Binds menu entries to single-text rows whose label is each entry's path name. Child lookups are
 * cached in a holder tag so recycled rows skip findViewById.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TrainMenuEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

/**
 * The store manager's menu: one row per entry, showing its name.
 */
public class TrainMenuAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<TrainMenuEntity> data;

	public TrainMenuAdapter(Context context, ArrayList<TrainMenuEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty menu.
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
		TrainMenuEntity entity = data.get(position);
		ViewHolder holder;
		// Inflates only when there is no recycled row; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.train_menu_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The row label comes from getPathName.
		holder.tvName.setText(StringUtil.formatString(entity.getPathName()));
		return convertView;
	}

	class ViewHolder {
		TextView tvName;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tvName);
		}
	}
}
