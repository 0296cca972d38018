/*
 * Binds optional-course entries to grid cells. Each cell has a cover image loaded by Universal
 * Image Loader, a name, and a progress badge whose drawable is picked by name from the finish
 * rate. The cover path goes through formatVerticalImageUrlString and is shown with the shared
 * PhotoUtils.verticalImageOptions.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.SingleScheduleEntity;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The grid of optional courses: cover, name and the progress badge (program_progress plus the
 * finish rate, hidden at 0).
 */
public class OptionalScheduleAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<SingleScheduleEntity> data;

	public OptionalScheduleAdapter(Context context, ArrayList<SingleScheduleEntity> data) {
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
		SingleScheduleEntity entity = data.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.more_leaning_grid_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvName.setText(StringUtil.formatString(entity.getName()));
		// A rate of 0 hides the badge with INVISIBLE, which keeps its space. The other branch must
		// set VISIBLE again, because a recycled cell may have come from a hidden badge.
		if (entity.getTaskFinishRate() == 0) {
			holder.ivProgress.setVisibility(View.INVISIBLE);
		} else {
			holder.ivProgress.setVisibility(View.VISIBLE);
			// The name is built from the rate, so a rate of 40 looks up "program_progress40". If
			// that drawable does not exist, getIdentifier returns 0 and the badge gets no image.
			holder.ivProgress.setImageResource(context.getResources().getIdentifier(
					"program_progress" + entity.getTaskFinishRate(), "drawable", context.getPackageName()));
		}
		// Requests the cover on every bind, so a recycled cell is pointed at this row's image and
		// not the previous row's.
		ImageLoader.getInstance().displayImage(StringUtil.formatVerticalImageUrlString(entity.getImagePath()),
				holder.ivImage, PhotoUtils.verticalImageOptions);
		return convertView;
	}

	class ViewHolder {
		ImageView ivImage, ivProgress;
		TextView tvName;

		public ViewHolder(View convertView) {
			ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			ivProgress = (ImageView) convertView.findViewById(R.id.ivProgress);
			tvName = (TextView) convertView.findViewById(R.id.tvName);
		}
	}
}
