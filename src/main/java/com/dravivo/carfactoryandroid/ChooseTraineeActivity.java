/*
 * Lets a user search trainees for one application, pick some, and submit them. The application id
 * comes from the launching intent. initView wires the list, the header search fields and the
 * confirm button, then starts the first search. search() and commit() start network services
 * tagged 39 and 49, and both replies come back through dataCallBack. On tag 39 it refills or
 * extends the data list that backs the adapter; after a successful submit it fires REFRESH_DATA
 * and closes. The progress dialog is shown and dismissed only through messages posted to
 * myHandler.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorverix.geonlinelearning.adapter.TraineeAdapter;
import com.dorverix.geonlinelearning.entity.BaseCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeCallbackEntity;
import com.dorverix.geonlinelearning.entity.TraineeListEntity;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.SearchTraineeListService;
import com.dorverix.geonlinelearning.services.ToPrepareService;
import com.dorverix.geonlinelearning.utils.KVO;
import com.dorverix.geonlinelearning.utils.StringUtil;

import java.util.ArrayList;

public class ChooseTraineeActivity extends BaseActivity implements View.OnClickListener, HttpAysnResultInterface, KVO.Observer {

	/**
	 * The Handler is created with the activity, so its messages run on the thread that built the
	 * activity. A SHOW message first dismisses and drops any existing dialog, so only one is held
	 * at a time, then shows a new cancelable one with msg.obj as its text.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}

					mProgressDialog = new ProgressDialog(
							ChooseTraineeActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(true);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}

				break;
			// Only dismisses; the reference is kept until the next SHOW replaces it.
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	private static final int SHOW_PROGRESS_DIALOG = 0x2;
	private static final int DISMISS_PROGRESS_DIALOG = 0x3;
	private ProgressDialog mProgressDialog;

	private String applyId;
	/**
	 * Shared with mAdapter. dataCallBack clears or appends to it in place, then notifies the
	 * adapter.
	 */
	private ArrayList<TraineeListEntity> data = new ArrayList<TraineeListEntity>();
	private PullToRefreshListView pull_refresh_list;
	private ListView listView;
	private int limit = 1000;
	/**
	 * This is a 1-based page index sent with limit. A new search resets it to 1, and it goes up by
	 * one each time the last row becomes visible.
	 */
	private int Skip = 1;
	private TraineeAdapter mAdapter;
	private EditText etTraineeName;
	private EditText etPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy; onEvent ignores every key.
		MyApplication.getInstance().getKvo()
				.registerObserver("REFRESH_DATA", this);

		// Precondition: the launching intent must carry extras, because getExtras() is
		// dereferenced directly.
		applyId = getIntent().getExtras().getString("applyId");
		setContentView(R.layout.choose_trainee_activity);
		initView();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().getKvo()
				.removeObserver("REFRESH_DATA", this);
	}

	private void initView() {
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText("选择学员");

		findViewById(R.id.tvComfirmChoose).setOnClickListener(this);

		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Pull gestures are off, so new pages come from the last-item listener below.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.DISABLED);

		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
						// Going back to page 1 makes dataCallBack clear the list before adding
						// rows.
						Skip = 1;
						search();
					}
				});

		pull_refresh_list.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// Example: Skip goes from 1 to 2, so the callback appends the new rows instead of
				// replacing them.
				Skip++;
				search();
			}
		});
		listView = pull_refresh_list.getRefreshableView();
		mAdapter = new TraineeAdapter(this, data);
		listView.setAdapter(mAdapter);
		// This must run before search() below, because search() reads the two EditTexts that
		// addHeader creates.
		addHeader();
		
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在获取数据...";
		myHandler.sendMessage(msg);
		search();

	}

	private void commit() {
		// A null or empty selection stops here with a toast and sends no request.
		if (mAdapter.getSelectedData() == null || mAdapter.getSelectedData().isEmpty()) {
			Toast.makeText(this, "请先选择学员", Toast.LENGTH_SHORT).show();
			return;
		}
		User user = User.getInstance();
		// Without a user, nothing is sent and no dialog is shown.
		if (user != null) {
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "正在提交...";
			myHandler.sendMessage(msg);
			// Tag 49 routes the reply to the submit branch of dataCallBack.
			new ToPrepareService(this, 49, this).commit(applyId, mAdapter.getSelectedData(), user.getPersonId());
		}
	}

	
	private void search() {
		String studentName = etTraineeName.getText().toString().trim();
		String position = etPosition.getText().toString().trim();

		// Tag 39 routes the reply to the list branch of dataCallBack. The name and position
		// filters are trimmed text and may be empty.
		new SearchTraineeListService(this, 39, this).search(User
				.getInstance().getPersonId(), applyId, limit, Skip, studentName, position);

	}

	private void addHeader() {
		View header  = LayoutInflater.from(this).inflate(R.layout.choose_trainee_header, null);
		header.findViewById(R.id.tvSearch).setOnClickListener(this);
		etTraineeName = (EditText) header.findViewById(R.id.etTraineeName);
		etPosition = (EditText) header.findViewById(R.id.etPosition);
		
		listView.addHeaderView(header);
	}
	
	private void addFooter() {
		View footer  = LayoutInflater.from(this).inflate(R.layout.choose_trainee_footer, null);
		footer.findViewById(R.id.tvComfirmChoose).setOnClickListener(this);
		listView.addFooterView(footer);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvComfirmChoose:
			commit();
			break;
		case R.id.ivBack:
			finish();
			break;
		case R.id.tvSearch:
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "正在获取数据...";
			myHandler.sendMessage(msg);
			// A button search always restarts at page 1 with the current filter text.
			Skip = 1;
			search();
			break;
		}

	}

	@Override
	public void onEvent(String key, Object... args) {

	}

	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
			case 39: // 获取学员
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				// Skip == 1 marks a fresh search, so the old rows are dropped. A null result then
				// leaves the list empty.
				if (Skip == 1) {
					data.clear();
				}
				if (result != null) {
					TraineeCallbackEntity entity = (TraineeCallbackEntity) result;
					if (entity != null && entity.getData() != null) {
						data.addAll(entity.getData());
					}
				}
				mAdapter.notifyDataSetChanged();
				break;
			case 49: // 提交接口
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				BaseCallbackEntity entity = (BaseCallbackEntity) result;
				Toast.makeText(this, StringUtil.formatString(entity.getResult()), Toast.LENGTH_SHORT).show();
				// Code 0 counts as success: REFRESH_DATA observers are told and the screen closes.
				// Any other code only shows the toast.
				if (entity.getCode() == 0) {
					MyApplication.getInstance().getKvo().fire("REFRESH_DATA", 0);
					finish();
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
