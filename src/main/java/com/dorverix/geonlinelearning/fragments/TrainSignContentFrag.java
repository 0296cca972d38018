/*
 * Shows a training's contents as a list. getIntance stores the list in the fragment arguments
 * under the key "content", and onCreate reads it back into data. onCreateView then binds a
 * ContentAdapter that renders each entry into a sign_content_item row through a cached ViewHolder.
 * Because the list lives in the arguments, it survives the fragment being recreated.
 */
package com.dorverix.geonlinelearning.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.entity.TrainSignContentEntity;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dravivo.carfactoryandroid.R;

import java.util.ArrayList;

/**
 * Lists the contents of a training passed to getIntance: name, content, address, training time and
 * enrolled/total places of each.
 */
public class TrainSignContentFrag extends Fragment {
	private ArrayList<TrainSignContentEntity> data;

	public static TrainSignContentFrag getIntance(ArrayList<TrainSignContentEntity> data) {
		TrainSignContentFrag fragment = new TrainSignContentFrag();
		Bundle bundle = new Bundle();
		// putParcelableArrayList needs the entries to be Parcelable, which is how the list crosses
		// into the arguments bundle.
		bundle.putParcelableArrayList("content", data);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment came from getIntance; created any other way, getArguments() returns
		// null and this line throws.
		data = getArguments().getParcelableArrayList("content");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.train_sign_content_frag, null);
		ListView lvContent = (ListView) view.findViewById(R.id.lvContent);
		lvContent.setAdapter(new ContentAdapter());
		return view;
	}

	class ContentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list shows as empty rather than failing; getItem and getView are only asked
			// for positions below this count.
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
			TrainSignContentEntity entity = data.get(position);
			ViewHolder holder;
			// A null convertView means a new row to inflate and tag with its holder. A recycled
			// row reuses the holder from its tag, skipping the findViewById lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.sign_content_item, null);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tvName.setText(StringUtil.formatString(entity.getContentName()));
			holder.tvContentValue.setText("培训内容：" + StringUtil.formatString(entity.getContentValue()));
			holder.tvAddress.setText("培训地点：" + StringUtil.formatString(entity.getContentAddress()));
			holder.tvTrainTime.setText("培训时间：" + StringUtil.formatString(entity.getContentStartDate()) + "至"
					+ StringUtil.formatString(entity.getContentEndDate()));
			// Joins enrolled and total with a slash, so 12 and 30 give 报名人数：12/30. Unlike the
			// lines above, these values skip formatString.
			holder.tvApplyNum.setText("报名人数：" + entity.getContentHasEntryNum() + "/" + entity.getContentAllNum());
			return convertView;
		}
	}

	class ViewHolder {
		TextView tvName, tvContentValue, tvAddress, tvTrainTime, tvApplyNum;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tvName);
			tvContentValue = (TextView) convertView.findViewById(R.id.tvContentValue);
			tvAddress = (TextView) convertView.findViewById(R.id.tvAddress);
			tvTrainTime = (TextView) convertView.findViewById(R.id.tvTrainTime);
			tvApplyNum = (TextView) convertView.findViewById(R.id.tvApplyNum);
		}
	}
}
