/*
 * Shows a pull-to-refresh list of missions parsed from JSON with an "items" array, with the last
 * server response cached on disk at dataCachePath. onCreate either starts GetLocalDataThread,
 * which parses the cache and then posts PULL_TO_REFRESH, or calls getServerData at once. Both
 * paths end in setupDataWithString, which fills the shared mList and posts REFRESH_VIEW so
 * myHandler updates the adapter and the empty-state image. mCompleteRefreshing tells the parser to
 * replace the list rather than append. mIsDownloadingContent lets only one request start at a
 * time, and onFinish clears both flags.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.Mission;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MissionListActivity extends BaseActivity {
	/**
	 * Message codes for myHandler; the switch only needs them to be distinct.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int PULL_TO_REFRESH = 7;
	/**
	 * Set in onCreate to the disk cache dir plus "/caches/missions"; the cache reader and the
	 * response writer both use this path.
	 */
	private String dataCachePath = "";

	private PullToRefreshListView mPullRefreshListView;
	private CustomAdapter adapter;
	private ImageView mStatusImageView;
	/**
	 * The adapter is given this same list, so clearing or adding here changes the rows once
	 * notifyDataSetChanged runs.
	 */
	private List<Mission> mList = new ArrayList<Mission>();
	/**
	 * Set when a request starts and reset in onFinish, so getServerData ignores calls while a
	 * request is running.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * When true, the next parse clears mList before adding items, so a refresh replaces the list.
	 * Each refresh path sets it before loading, and onFinish resets it.
	 */
	private boolean mCompleteRefreshing = false;

	/**
	 * Created during construction on the main thread, so messages posted from GetLocalDataThread
	 * are handled on the main thread, where views may be touched.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The first REFRESH_VIEW creates and attaches the adapter; later ones only
					// notify it.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CustomAdapter(mList);
						mPullRefreshListView.setAdapter(adapter);
					}

					if (mList.size() == 0) {
						mStatusImageView
								.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					} else {
						mStatusImageView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PULL_TO_REFRESH:
				mPullRefreshListView.setRefreshing();
				// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				mCompleteRefreshing = true;
				getServerData();
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// The sender must put a non-null object in msg.obj; toString on null throws
					// and is only logged.
					Utils.showToast(MissionListActivity.this,
							msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mission_list);
		dataCachePath = Utils.getDiskCacheDir(this).toString()
				+ "/caches/missions";

        TextView backButton = (TextView) findViewById(R.id.textview_back);
        backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MissionListActivity.this.finish();
			}
		});
		
		mStatusImageView = (ImageView) findViewById(R.id.status_image_view);

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list_mission);
		// Only a pull down from the top of the list triggers onRefresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Current date and time in short form, shown as the "last updated" label
						// under the pull header.
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						// Set before loading so the parse replaces the list instead of adding the
						// fresh items after the old ones.
						mCompleteRefreshing = true;
						getServerData();
					}
				});

		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
					}
				});
		// 有缓存时先读取本地数据，否则从服务端获取
		try {
			File file = new File(dataCachePath);
			if (file.exists()) {
				new GetLocalDataThread().start();
			} else {
				getServerData();
				// Shown until the first REFRESH_VIEW, which switches it to the empty image or
				// hides it.
				mStatusImageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads and parses the cache off the main thread. It then posts PULL_TO_REFRESH 100 ms later,
	 * so the cached rows are shown before the server refresh starts.
	 */
	private class GetLocalDataThread extends Thread {
		public void run() {
			super.run();
			String result = Utils.readFile(dataCachePath);
			setupDataWithString(result);
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		};
	};

	/**
	 * 解析任务列表数据
	 */
	private void setupDataWithString(String string) {
		try {
			// The clear comes before parsing, so a failed parse during a refresh leaves the list
			// empty. For example, with the flag true and a response lacking "items", mList is
			// cleared, get throws, and REFRESH_VIEW shows the empty image.
			if (mCompleteRefreshing) {
				mList.clear();
			}

			JSONObject jsonObject = new JSONObject(string);
			JSONArray jsonArray = (org.json.JSONArray) jsonObject.get("items");

			// Items before a bad element stay in mList when a later element makes the loop throw.
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObjectItem = (JSONObject) jsonArray.get(j);
				Mission mission = Mission.initWithDict(jsonObjectItem);
				mList.add(mission);
			}
		} catch (Exception e) {
			Utils.showToast(this.getApplicationContext(), "错误:" + e.getMessage());
		}
		// Posted outside the try, so the view also updates after a parse error.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * 服务端获取数据
	 */
	private void getServerData() {
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;
			ServerRestClient.getMissions(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					// The response is parsed before WriteFileThread runs, so the list updates
					// without waiting for the file write.
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***get missions success=" + response);
					setupDataWithString(response);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					// The raw response is cached as received, whether or not it parsed. The next
					// launch reads it through GetLocalDataThread.
					new WriteFileThread(response, dataCachePath).start();
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					// onFinish runs after either onSuccess or onFailure, so the flags and the pull
					// spinner reset in both cases.
					mIsDownloadingContent = false;
					mCompleteRefreshing = false;
					mPullRefreshListView.onRefreshComplete();
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable e) {
					// A failed request leaves mList and the cache file untouched.
					Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				}
			});
		}
	}

	/**
	 * 自定义Adapter
	 */
	private class CustomAdapter extends BaseAdapter {

		private List<Mission> mList;

		public CustomAdapter(List<Mission> list) {
			// The outer activity's mList is passed in, so this field refers to the same list.
			this.mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			// The row position doubles as the item id.
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView mHolderView = null;
			// A new row is inflated only when there is no recycled view; its holder is kept in the
			// tag so later binds skip findViewById.
			if (null == convertView) {
				convertView = LayoutInflater.from(MissionListActivity.this)
						.inflate(R.layout.list_item_mission_list, parent,
								false);
				mHolderView = new HolderView();
				mHolderView.mTextViewContent = (TextView) convertView
						.findViewById(R.id.content_text_view_mission_list);
				mHolderView.mTextViewDate = (TextView) convertView
						.findViewById(R.id.date_text_view_mission_list);
				convertView.setTag(mHolderView);
			} else {
				mHolderView = (HolderView) convertView.getTag();
			}

			// Positions map directly to mList, in the order setupDataWithString added them.
			Mission mission = (Mission) mList.get(position);
			mHolderView.mTextViewContent.setText(mission.getContent());
			mHolderView.mTextViewDate.setText(mission.getEndDateDisplay());
			return convertView;
		}
	}

	/**
	 * ViewHolder
	 */
	private class HolderView {
		private TextView mTextViewContent;
		private TextView mTextViewDate;
	}
}
