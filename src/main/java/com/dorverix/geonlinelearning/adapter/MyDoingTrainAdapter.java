/*
 * Binds training records to list rows. Each row shows the sign-up name, then the course name, the
 * course number and the sign-up period, each behind a fixed label. It only displays values and
 * attaches no listeners.
 */
package com.dorverix.geonlinelearning.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.MyTrainEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

/**
 * The trainee's trainings (current or finished): sign-up name, course name and number, and the
 * sign-up period.
 */
public class MyDoingTrainAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<MyTrainEntity> data;

	public MyDoingTrainAdapter(Context context, ArrayList<MyTrainEntity> data) {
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
		MyTrainEntity entity = data.get(position);
		ViewHolder holder;
		// Inflates only when there is no recycled row; otherwise the cached holder is reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.my_train_item, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvApplyName.setText(StringUtil.formatString(entity.getApplyName()));
		// The labels are literals in the code, not string resources, so they do not change with
		// the device locale.
		holder.tvProgramName.setText("课程名称：" + StringUtil.formatString(entity.getProgramName()));
		holder.tvProgramNumber.setText("课程编号：" + StringUtil.formatString(entity.getProgramNumber()));
		// Joins the two dates with the connector character; for example, start A and end B show as
		// the label followed by "A至B".
		holder.tvApplyTime.setText("报名时间：" + StringUtil.formatString(entity.getStartDate()) + "至"
				+ StringUtil.formatString(entity.getEndDate()));
		return convertView;
	}

	class ViewHolder {
		TextView tvApplyName, tvProgramName, tvProgramNumber, tvApplyTime;

		public ViewHolder(View convertView) {
			tvApplyName = (TextView) convertView.findViewById(R.id.tvApplyName);
			tvProgramName = (TextView) convertView.findViewById(R.id.tvProgramName);
			tvProgramNumber = (TextView) convertView.findViewById(R.id.tvProgramNumber);
			tvApplyTime = (TextView) convertView.findViewById(R.id.tvApplyTime);
		}
	}
}
