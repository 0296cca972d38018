/*
 * Shows a list of menu entries fetched for the current user and opens each entry either in the
 * in-app browser or in a native info screen. onCreate builds the views through initView, which
 * binds the adapter to the data list and then sends the request. dataCallBack appends the returned
 * entries to that same list and notifies the adapter. onItemClick reads the list by position, so
 * list order is the order shown on screen.
 */
package com.dravivo.carfactoryandroid;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorverix.geonlinelearning.adapter.TrainMenuAdapter;
import com.dorverix.geonlinelearning.entity.TrainMenuCallbackEntity;
import com.dorverix.geonlinelearning.entity.TrainMenuEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.GetTrainManageMenuService;
import com.dorverix.geonlinelearning.utils.StringUtil;

import java.util.ArrayList;

/**
 * 店长管理界面
 * 
 */
public class TrainManageMenuActivity extends BaseActivity implements View.OnClickListener ,HttpAysnResultInterface, AdapterView.OnItemClickListener {
	
	private ListView lvContent;
	
	private TrainMenuAdapter mAdapter;
	
	/**
	 * The adapter holds this same list instance; it is only appended to and never replaced, so
	 * notifyDataSetChanged shows the new rows.
	 */
	private ArrayList<TrainMenuEntity> data = new ArrayList<TrainMenuEntity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.train_manager_menu_activity);
		initView();
	}
	
	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("店长管理");
		lvContent = (ListView)findViewById(R.id.lvContent);
		mAdapter = new TrainMenuAdapter(this, data);
		lvContent.setAdapter(mAdapter);
		lvContent.setOnItemClickListener(this);
		loadData();
	}
	
	private void loadData() {
		User user = User.getInstance();
		if (user != null) {
			// Tag 57 identifies this request and must match the case in dataCallBack; when no user
			// instance exists nothing is sent and the list stays empty.
			new GetTrainManageMenuService(this, 57, this).get(user.getPersonId());
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		}
	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
				case 57:
					if (result != null) {
						TrainMenuCallbackEntity entity = (TrainMenuCallbackEntity)result;
						if (entity != null) {
							// Entries are appended rather than replacing existing rows.
							data.addAll(entity.getResult());
							mAdapter.notifyDataSetChanged();
						}
					}
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		TrainMenuEntity entity = data.get(position);
		// 判断是h5还是app
		if("Yes".equals(entity.getIfHtml())) {
			// The person id is appended directly to the path value, e.g. path "page?pid=" and id
			// 42 give "page?pid=42".
			String url = entity.getPathValue()+User.getInstance().getPersonId();
			Intent intent = new Intent(this, MyBrowserActivity.class);
			intent.putExtra(MyBrowserActivity.INTENT_KEY_URL, url);
			intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, StringUtil.formatString(entity.getPathName()));
			startActivity(intent);
		} else {
			// Non-HTML entries pass only the formatted path name, under the key "title".
			Intent intent = new Intent(this ,TrainManageInfoActivity.class);
			intent.putExtra("title", StringUtil.formatString(entity.getPathName()));
			startActivity(intent);
		}
		
	}

}
