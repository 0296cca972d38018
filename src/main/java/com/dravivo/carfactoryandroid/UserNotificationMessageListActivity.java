/*
 * Lists the user's notification messages in a pull-to-refresh list, loaded page by page from the
 * server, with the last raw response cached in a file. At start, if the cache file exists, a
 * worker thread parses it and then asks myHandler for a refresh after 100 ms. Otherwise the first
 * page is fetched at once. getServerData lets one request run at a time through
 * mIsDownloadingContent, and mCompleteRefreshing decides whether a reply replaces the list from
 * offset 0 or appends from offset mList.size(). Every parse ends by posting REFRESH_VIEW, which
 * builds or notifies the adapter on the main thread.
 */
package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.UserNotificationAdapter;
import com.dorverix.geonlinelearning.model.UserNotificationMessage;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class UserNotificationMessageListActivity extends BaseActivity {

	private PullToRefreshListView mPullRefreshListView;
	private List<UserNotificationMessage> mList = new ArrayList<UserNotificationMessage>();
	/**
	 * True from the start of a request until its onFinish. Pulls, last-item scrolls and
	 * PULL_TO_REFRESH all check it so that requests do not overlap.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * When true, the next request starts at offset 0 and its reply clears the list first. onFinish
	 * resets it.
	 */
	private boolean mCompleteRefreshing = false;
	/**
	 * The server's totalCount; the last-item check loads a further page while fewer are held.
	 */
	private int mTotalCount = 0;
	private UserNotificationAdapter adapter;
	private ImageView mStatusImageView;
	
	//缓存数据
	private String dataCachePath = "";
	
	//===================================================================================handler对于消息处理==============================================================
	//刷新界面
	private final static int REFRESH_VIEW = 1;
	//显示提示字符
	private final static int SHOW_TOAST_MESSAGE = 6;
	//下拉刷新
	private final static int PULL_TO_REFRESH = 7;

	//===================================================================================Event handler function start===========================================
	//处理消息
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			//刷新界面，提供下载和本地初始化时候调用
			case REFRESH_VIEW:
				//刷新界面
				try {
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new UserNotificationAdapter(UserNotificationMessageListActivity.this, mList, 0, false);
						mPullRefreshListView.setAdapter(adapter);
					}
					
					// An empty list shows the empty-list image in place of rows.
					if (mList.size() == 0) {
						mStatusImageView.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					} else {
						mStatusImageView.setVisibility(View.INVISIBLE);	
					}
				}catch (Exception ex) {
					ex.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(UserNotificationMessageListActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PULL_TO_REFRESH:
				mPullRefreshListView.setRefreshing();
				// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				mCompleteRefreshing = true;
				// Does nothing if a request is already running.
				getServerData();
				break;
			}
		}
	};
	//===================================================================================Event handler function end===========================================
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_notification_message_list);
		
		//准备缓存数据
		dataCachePath = Utils.getDiskCacheDir(this).toString() + "/caches/user_notification_messages";
		
		//返回按钮
		View backView = (View) findViewById(R.id.textview_back);
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				UserNotificationMessageListActivity.this.finish();
			}
		});
		
		//状态图片
		mStatusImageView = (ImageView)findViewById(R.id.status_image_view);
		//ListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		//实现上拉下拉事件
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Shows the time of this pull as the last-updated label.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
		                        DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
		                                | DateUtils.FORMAT_ABBREV_ALL);

		                // Update the LastUpdatedLabel
		                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a running request only updates the label. That request's onFinish
				// ends the spinner.
				if (!mIsDownloadingContent) {
					mCompleteRefreshing = true;
					getServerData();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				if (!mIsDownloadingContent) {
					// Pages until the list reaches totalCount. For example, with 20 held and
					// totalCount 45, the next request starts at index 20. mTotalCount stays 0
					// until a reply is parsed, so no paging happens before that.
					if (mList.size() < mTotalCount) {
						// 获取数据
						getServerData();
					}
				}
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// 列表头部占一个位置
				UserNotificationMessage messageObj = mList.get(arg2-1);
				// Messages without a URL do nothing when tapped.
				if (messageObj.getUrlString() != null && messageObj.getUrlString().length() > 0) {
					Utils.openAppLink(UserNotificationMessageListActivity.this, messageObj.getUrlString());
				}
			}
		});
		
		//试着读取本地saved object
		try {
			File file = new File(dataCachePath);
			// With a cache, the old list is shown first and then refreshed. Without one, the fetch
			// starts and the status image stays visible until REFRESH_VIEW decides what it shows.
			if (file.exists()) {
				new GetLocalDataThread().start();
			} else {
				//获取数据
				getServerData();
				mStatusImageView.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据服务返回的数据设定ListView
	 * @param responseString
	 */
	private void setupDataWithString(String responseString) {
		try {
			// The list is cleared before parsing, so a refresh replaces it. If parsing then fails,
			// the list stays empty.
			if (mCompleteRefreshing) {
				mList.clear();
			}

			JSONObject responseJSONObject = new JSONObject(responseString);
			
			// A missing "items" key makes get throw, which the catch turns into a toast. A missing
			// "totalCount" gives 0 through optInt.
			JSONArray responArray = (JSONArray) responseJSONObject.get("items");
			mTotalCount = responseJSONObject.optInt("totalCount");
			for (int j = 0; j < responArray.length(); j++) {
				JSONObject obj = (JSONObject) responArray.get(j);
				UserNotificationMessage m = UserNotificationMessage.initWithDict(obj);
				mList.add(m);
			}

		} catch (Exception ioe) {
			Utils.showToast(getApplicationContext(), "错误:" + ioe.getMessage());
		}
		// Posted even after an error, so the adapter and empty-state image always match mList.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	/**
	 * 从服务端获取数据
	 */
	private void getServerData() {
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;

			//计算开始位置
			int index = mList.size();
			if (mCompleteRefreshing) {
				index = 0;
			}
			
			ServerRestClient.getUserNotificationMessages(index, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = Utils
							.getResponseString(responseBody);
					Utils.logDebug("***get user notification messages success="+response);
					
					setupDataWithString(response);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					
					//将结果保存到缓存中
					new WriteFileThread(response, dataCachePath).start();
				}
				
				@Override
				public void onStart() {

					super.onStart();
				}
				
				@Override
				public void onFinish() {
					// onFinish runs after success and failure alike, so both flags and the spinner
					// are always reset.
					mIsDownloadingContent = false;
					mCompleteRefreshing = false;
					
					mPullRefreshListView.onRefreshComplete();

					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable e) {

					Utils.showToast(getApplicationContext(),
							"网络错误，请稍后再试");
				}
				
			});
		}
	}
	
	//读取本地数据的线程
	private class GetLocalDataThread extends Thread {
		/**
		 * Reads and parses the cache off the UI thread. The delayed PULL_TO_REFRESH then fetches
		 * fresh data from offset 0.
		 */
		@Override
		public void run() {
			super.run();
			//读取本地数据
			String json = Utils.readFile(dataCachePath);
			//分析数据
			setupDataWithString(json);
			
			//开始同步更新
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}
}
