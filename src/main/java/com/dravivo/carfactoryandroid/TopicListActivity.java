/*
 * Shows a paged, searchable list of topics fetched from the server, and returns the tapped one to
 * the calling activity as the "topic" extra with RESULT_OK. Every fetch goes through
 * getServerData. Its callbacks feed downloadOnSuccess and then downloadOnFinish. Three flags steer
 * the flow: mIsDownloadingContent guards the request, mCompleteRefreshing makes the next response
 * replace the list instead of appending to it, and mPendingSearch defers a search typed during a
 * download. myHandler builds the adapter on the first response and toggles the empty-list image.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopicListActivity extends BaseActivity {
	private final static int REFRESH_VIEW = 1;
	private final static int PULL_TO_REFRESH = 7;

	private PullToRefreshListView mPullRefreshListView;
	private ImageView mStatusImageView;
	private EditText mSearchBar;
	/**
	 * Topics as displayed, each wrapped in '#'. The adapter holds this same list object, so it is
	 * cleared and appended in place and never reassigned.
	 */
	private ArrayList<String> mList = new ArrayList<String>();
	private MyAdapter mAdapter;
	private boolean mIsDownloadingContent = false;
	private boolean mCompleteRefreshing = false;
	private boolean mPendingSearch = false;
	/**
	 * Page index sent with the next request. It starts at 0, is raised by the last-item listener,
	 * and is reset to 0 when a refreshing response arrives.
	 */
	private int mCurrentPage = 0;
	/**
	 * Total reported by the server. It keeps the previous value when a reply omits totalCount.
	 */
	private int mTotalCount = 0;
	private String mSearchString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_list);

		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				TopicListActivity.this.finish();
			}
		});

		mStatusImageView = (ImageView) findViewById(R.id.status_image_view);
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-down refresh is enabled; further pages are loaded by the last-item listener
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Update the LastUpdatedLabel
						String label = DateUtils
								.formatDateTime(getApplicationContext(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						// Marks the next response as a full replacement, so downloadOnSuccess
						// clears the list and the page counter.
						mCompleteRefreshing = true;
						getServerData();
					}
				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

					@Override
					public void onLastItemVisible() {
						if (mIsDownloadingContent == false) {
							// Pages are only requested while fewer topics are loaded than
							// mTotalCount, the total of the last response.
							if (mList.size() < mTotalCount) {
								mCurrentPage++;
								getServerData();
							}
						}
					}
				});

		mPullRefreshListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The click position is one past the mList index, so position 1 maps to
						// mList.get(0).
						String topic = mList.get(position - 1);

						Intent returnIntent = new Intent();
						returnIntent.putExtra("topic", topic);
						setResult(RESULT_OK, returnIntent);
						finish();
					}
				});

		mSearchBar = (EditText) findViewById(R.id.search_bar);
		mSearchBar.addTextChangedListener(mSearchBarTextWatcher);

		// The status image shows while the first page loads. The first REFRESH_VIEW either hides
		// it or swaps in the empty-list picture.
		getServerData();
		mStatusImageView.setVisibility(View.VISIBLE);
	}

	private TextWatcher mSearchBarTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			String searchStr = s.toString();

			// remove space
			searchStr = searchStr.trim();
			// Input that is blank after trimming clears the filter, so clearing the box goes back
			// to the unfiltered list.
			mSearchString = searchStr.length() > 0 ? searchStr : null;
			if (mIsDownloadingContent) {
				// Several edits during one download collapse into a single deferred request. That
				// request uses whatever mSearchString holds when the download finishes.
				mPendingSearch = true;
			} else {
				mCompleteRefreshing = true;
				getServerData();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

	};

	private void downloadOnSuccess(String responseString) {
		try {
			// The reset happens when the reply arrives, so the old topics stay on screen until
			// then and are kept if the request fails.
			if (mCompleteRefreshing) {
				mCurrentPage = 0;
				mList.clear();
			}

			JSONObject rootObj = new JSONObject(responseString);

			JSONArray topicArray = (JSONArray) rootObj.get("topic");
			int topicCount = topicArray.length();

			for (int i = 0; i < topicCount; i++) {
				// A server entry such as car becomes "#car#" in the list.
				String topicName = "#" + topicArray.getString(i) + "#";
				mList.add(topicName);
			}
			if (rootObj.has("totalCount")) {
				mTotalCount = rootObj.getInt("totalCount");
			}
		} catch (Exception e) {
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}

		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	private void downloadOnFinish() {
		// Both flags must be cleared before the pending search below calls getServerData, or its
		// own guard would ignore that call.
		mIsDownloadingContent = false;
		mCompleteRefreshing = false;
		// Stops the pull-to-refresh animation whether the request succeeded or failed.
		mPullRefreshListView.onRefreshComplete();
		if (mPendingSearch) {
			mPendingSearch = false;
			// The deferred search replaces the list using the latest keyword.
			mCompleteRefreshing = true;
			getServerData();
		}
	}

	private void getServerData() {
		// Allows only one request at a time. A refresh that arrives during a download is dropped
		// and not queued, and its refresh flag stays set until onFinish clears it. A search typed
		// during a download is held and sent after onFinish.
		if (mIsDownloadingContent == false) {
			mIsDownloadingContent = true;
			ServerRestClient.getTopicList(mCurrentPage, mSearchString,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);

							Utils.logDebug("***get topic list success="
									+ response);

							downloadOnSuccess(response);
						}

						@Override
						public void onFinish() {
							// onFinish follows onSuccess or onFailure, so the flags are released
							// only after the response has been applied.
							downloadOnFinish();
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e) {
							// On failure the list is left unchanged; onFinish still resets the
							// flags.
							Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
						}

					});
		}
	}

	/**
	 * Reads the activity's mList directly, so changes appear once notifyDataSetChanged is called.
	 */
	private class MyAdapter extends BaseAdapter {

		private ArrayList<String> mList;

		public MyAdapter(ArrayList<String> list) {
			this.mList = list;
		}

		@Override
		public int getCount() {
			return this.mList.size() == 0 ? 0 : this.mList.size();
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// Rows are recycled: a row is inflated only when none is offered, and its TextView is
			// cached in the tag so later reuse skips findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(TopicListActivity.this)
						.inflate(R.layout.list_item_topic, parent, false);
				holderView = new HolderView();

				holderView.name = (TextView) convertView.findViewById(R.id.name);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}

			String topic = mList.get(position);
			holderView.name.setText(topic);

			return convertView;
		}

	}

	private class HolderView {
		private TextView name;
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW: {
				try {
					// The adapter is created on the first response, so the list has no adapter
					// until data has arrived once.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new MyAdapter(mList);
						mPullRefreshListView.setAdapter(mAdapter);
					}

					if (mList.size() == 0) {
						mStatusImageView.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					} else {
						mStatusImageView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
				break;
			case PULL_TO_REFRESH:
				mPullRefreshListView.setRefreshing();
				break;
			}

		}
	};

}
