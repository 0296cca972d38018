/*
 * Binds home entries to grid tiles that show an icon, a name and a description. The icon is looked
 * up as a drawable by name on every bind. Child views are found once per inflated tile and cached
 * in a holder tag for recycling.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.HomeCategoryEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

/**
 * The home grid: one tile per category, with its icon (a drawable name), name and description.
 */
public class HomeCategoryAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HomeCategoryEntity> data;

	public HomeCategoryAdapter(Context context, ArrayList<HomeCategoryEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid.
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
		HomeCategoryEntity entity = data.get(position);
		ViewHolder holder;
		// Inflates only when there is no recycled view; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.home_category_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// If no drawable matches the name, getIdentifier gives 0, and setImageResource(0) leaves
		// the tile with no image instead of the icon a recycled tile last showed.
		holder.ivIcon.setImageResource(context.getResources().getIdentifier(
				StringUtil.formatString(entity.getIcon()), "drawable", context.getPackageName()));
		holder.tvName.setText(StringUtil.formatString(entity.getName()));
		// The description goes to the tvIntroduce view.
		holder.tvIntroduce.setText(StringUtil.formatString(entity.getDesc()));
		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvName, tvIntroduce;

		public ViewHolder(View convertView) {
			ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvIntroduce = (TextView) convertView.findViewById(R.id.tvIntroduce);
		}
	}
}
