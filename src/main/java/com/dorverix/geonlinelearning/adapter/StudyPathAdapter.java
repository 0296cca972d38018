/*
 * Binds study-path rows that show the path's name, a "complete/count" progress string with the
 * completed part in the main color, and the program name of the first course. Tapping the whole
 * row opens the schedule detail for that first course's program. Tapping the list area opens the
 * schedule list filtered by the path's position id.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.PathDetailEntity;
import com.dorverix.geonlinelearning.entity.StudyPathEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;
import com.dravivo.carfactoryandroid.ScheduleListActivity2;

import java.util.ArrayList;

public class StudyPathAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<StudyPathEntity> data;

	public StudyPathAdapter(Context context, ArrayList<StudyPathEntity> data) {
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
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
		StudyPathEntity entity = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.learning_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Handlers are rebuilt on each bind because a recycled row may now stand for another
		// position.
		holder.wholeContainer.setOnClickListener(new ClickHandler(position));
		holder.listContainer.setOnClickListener(new ClickHandler(position));
		holder.tvTitle.setText(StringUtil.formatString(entity.getName()));
		// For complete 3 and count 10 the text is "3/10". nStart is 1, so only "3" gets the color
		// span.
		SpannableStringBuilder style = new SpannableStringBuilder();
		style.append(entity.getComplete() + "");
		int nStart = style.length();
		style.append("/" + entity.getCount());
		style.setSpan(new ForegroundColorSpan(context.getResources()
				.getColor(R.color.main_color)), 0, nStart,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.tvPercent.setText(style);
		// Each path's course list needs at least one entry whose element is a PathDetailEntity, or
		// get(0) or the cast throws.
		holder.tvContent.setText(StringUtil.formatString(((PathDetailEntity) data.get(position).getCourseList().get(0)).getStudyingProgramName()));
		return convertView;
	}

	class ViewHolder {

		private TextView tvTitle;
		private ImageView ivImage;
		private TextView tvContent;
		private TextView tvPercent;
		private View wholeContainer;
		private View listContainer;

		public ViewHolder(View convertView) {
			tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			tvPercent = (TextView) convertView.findViewById(R.id.tvPercent);
			wholeContainer = convertView.findViewById(R.id.wholeContainer);
			listContainer = convertView.findViewById(R.id.listContainer);
		}

	}

	/**
	 * Opens one of two screens depending on which container in the row was tapped.
	 */
	class ClickHandler implements OnClickListener {
		private int position;

		public ClickHandler(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.wholeContainer:
				Intent intent1 = new Intent(context,
						ScheduleDetailActivity.class);
				// This uses the same first course as the row's content text, so the detail screen
				// matches what the row shows.
				intent1.putExtra("programId", ((PathDetailEntity) data.get(position).getCourseList().get(0)).getStudyIngProgramId());
				context.startActivity(intent1);
				break;
			case R.id.listContainer:
				Intent intent2 = new Intent(context, ScheduleListActivity2.class);
				// The list screen is keyed by the path's position id, not by a course.
				intent2.putExtra("positionId", data.get(position).getPositionId());
				context.startActivity(intent2);
				break;
			default:
				break;
			}

		}

	}

}
