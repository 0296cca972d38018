/*
 * Shows the current user's optional courses in a grid. initView wires the back and search buttons
 * and attaches an OptionalScheduleAdapter that holds the data list. It then calls loadData, which
 * asks GetOptionalScheduleListService for the list. The result arrives in dataCallBack, which
 * appends the items to data and refreshes the grid. Tapping a cell opens ScheduleDetailActivity
 * with that course's programId.
 */
package com.dravivo.carfactoryandroid;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.OptionalScheduleAdapter;
import com.dorverix.geonlinelearning.entity.OptionalScheduleCallbackEntity;
import com.dorverix.geonlinelearning.entity.SingleScheduleEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetOptionalScheduleListService;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

public class MoreOptinalActivity extends BaseActivity implements
		View.OnClickListener, HttpAysnResultInterface, AdapterView.OnItemClickListener {

	private User user;
	private GridView gvContent;
	private ImageView ivStatus;

	private OptionalScheduleAdapter mAdapter;
	/**
	 * Shared with the adapter: dataCallBack adds to it and onItemClick indexes it by grid
	 * position.
	 */
	private ArrayList<SingleScheduleEntity> data = new ArrayList<SingleScheduleEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		user = Utils.getMyUser(this);
		setContentView(R.layout.more_optinal_activity);
		initView();
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("所有课程");

		View ivSearch = findViewById(R.id.ivSearch);
		ivSearch.setOnClickListener(this);

		ivStatus = (ImageView) findViewById(R.id.ivStatus);

		gvContent = (GridView) findViewById(R.id.gvContent);
		// 30 dp converted to pixels so the column gap scales with screen density.
		gvContent.setHorizontalSpacing((int) DensityUtil.dip2px(this, 30));
		// A transparent selector removes the default highlight drawn on a pressed cell.
		gvContent.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gvContent.setOnItemClickListener(this);

		mAdapter = new OptionalScheduleAdapter(this, data);
		gvContent.setAdapter(mAdapter);

		loadData();
	}

	private void loadData() {
		// With no signed-in user no request is made and the grid stays empty.
		if (user != null) {
			// Sends the user's person id and the number 10000; the result comes back through
			// dataCallBack because this activity is passed as the callback.
			new GetOptionalScheduleListService(this, 4, this)
					.get(user.getPersonId(), 10000);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:// 返回
			finish();
			break;
		case R.id.ivSearch:// 搜索
			Intent intent = new Intent(this, ProgramListSearchActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		if (result != null) {
			try {
				OptionalScheduleCallbackEntity entity = (OptionalScheduleCallbackEntity) result;
				if (entity != null) {
					// Items are appended without clearing, so each callback adds to what is
					// already shown.
					data.addAll(entity.getData());
					mAdapter.notifyDataSetChanged();
					// An empty result shows the empty-list image, and a non-empty one hides the
					// status image.
					if (entity.getData() == null || entity.getData().isEmpty()) {
						ivStatus.setImageResource(R.drawable.empty_list);
					} else {
						ivStatus.setVisibility(View.INVISIBLE);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		// 选修课程
		Intent intent = new Intent(this, ScheduleDetailActivity.class);
		// Grid positions match data indexes because the adapter renders this same list in order.
		intent.putExtra("programId", data.get(position).getProgramId());
		startActivity(intent);
	}
}
