/*
 * Binds categories to grid cells. Each cell shows a name and an icon, plus a highlight when the
 * category's selected flag is set. An icon string that starts with "http" is loaded by Picasso,
 * and any other value is looked up as a drawable name. The adapter only reads selected and never
 * changes it, so the highlight shows the list's state at bind time. A tap passes the row position
 * to the listener given to setOnItemClickListener.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.model.Category;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The category filter grid: icon and name of each category, the selected one highlighted. The icon
 * is an http URL or the name of a drawable. A tap goes to the onItemClickListener.
 */
public class CategoryGridAdapter extends BaseAdapter {

	public interface onItemClickListener {
		void onItemClick(View v, int position);
	}

	private Context context;
	private List<Category> data;
	/**
	 * Optional; while it is null, taps on cells do nothing.
	 */
	private onItemClickListener listener;

	public CategoryGridAdapter(Context context, List<Category> data) {
		this.context = context;
		this.data = data;
	}

	public void setOnItemClickListener(onItemClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		// A null list counts as an empty grid; getItem and getView still index data directly.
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		Category category = data.get(position);
		ViewHolder holder;
		// Inflates a cell once and caches its child views in a holder kept as the view's tag, so
		// recycled cells skip findViewById.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_view_category, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtil.formatString(category.getName()));
		String icon = StringUtil.formatString(category.getIconUrl());
		if (icon.startsWith("http")) {
			Picasso.with(context).load(icon).placeholder(R.drawable.default_category_button).into(holder.ivIcon);
		} else {
			// Cancels any Picasso load still pending for this recycled ImageView, so an earlier
			// row's URL cannot finish later and overwrite this local icon.
			Picasso.with(context).cancelRequest(holder.ivIcon);
			// getIdentifier returns 0 when no drawable has that name, and then the default button
			// image is used.
			int resId = context.getResources().getIdentifier(icon, "drawable", context.getPackageName());
			holder.ivIcon.setImageResource(resId != 0 ? resId : R.drawable.default_category_button);
		}
		// Both branches set the background and the text color, because a recycled cell keeps
		// whatever colors the previous row left on it.
		if (category.selected) {
			convertView.setBackgroundColor(Color.parseColor("#FDE5DC"));
			holder.tvName.setTextColor(Color.parseColor("#E65A28"));
		} else {
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.tvName.setTextColor(Color.parseColor("#333333"));
		}
		// Sets a new listener on each bind so it captures this row's position; the parameter is
		// final so the anonymous class can read it.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onItemClick(v, position);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		ImageView ivIcon;
		TextView tvName;

		public ViewHolder(View convertView) {
			ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
		}
	}
}
