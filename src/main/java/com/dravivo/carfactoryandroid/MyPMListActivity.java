/*
 * Shows the user's private-message conversations in a pull-to-refresh list, paged from the server
 * and cached on disk. On start, a cached first page is parsed on a background thread, shown, and
 * then replaced by a server refresh 100 ms later. With no cache, the first page is fetched
 * directly. getServerData, setupDataWithString and myHandler share mList, the paging fields and
 * two flags: one allows a single request at a time, the other marks a refresh that restarts at
 * offset 0 and replaces the list. Tapping a row, or choosing a user from the send button, opens a
 * chat with the other party's nickname.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.IMMessage;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyPMListActivity extends Activity{
	private static final int REFRESH_VIEW = 1;
	private static final int PULL_TO_REFRESH = 7;
	private PullToRefreshListView mPullRefreshListView;
	private ImageView mStatusImageView;
	private MyAdapter mAdapter;
	private String dataCachePath = "";
	private ArrayList<IMMessage> mList = new ArrayList<IMMessage>();
	/**
	 * True from the moment a request is issued until its onFinish runs, so at most one server
	 * request is in flight; later calls to getServerData are ignored meanwhile.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * When true, the next load starts at offset 0 and clears mList before adding items; if it is
	 * set while a page load is running, it stays pending until that load's onFinish.
	 */
	private boolean mCompleteRefreshing = false;
	
	/**
	 * Total number of items the server reports; scrolling to the end loads more only while mList
	 * holds fewer than this.
	 */
	private int mTotalCount = 0;
	private int mStart = 0;

	private class GetLocalDataThread extends Thread {
		@Override
		public void run() {
			super.run();
			// Runs off the UI thread, so the view update is posted through myHandler instead of
			// touching views here.
			final String result = Utils.readFile(dataCachePath);
			setupDataWithString(result);
			myHandler.sendEmptyMessage(REFRESH_VIEW);  
			// The cached page is shown first, then replaced by fresh server data after a 100 ms
			// delay.
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 0 comes from the send button's user picker; a RESULT_OK reply carries the
		// chosen nickname.
		case 0:
			if(resultCode == RESULT_OK){
				String name = data.getStringExtra("nickname");
				Intent intent = new Intent(MyPMListActivity.this,Chating.class);
				intent.putExtra("nickname", name);
				startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_pmlist);
		
		// Holds the raw JSON of the first page only; see the mStart == 0 check in onSuccess.
		dataCachePath = Utils.getDiskCacheDir(MyPMListActivity.this).toString() + "/caches/community_pm_list";
		//注册返回按钮
		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		TextView textview_send_pm = (TextView) findViewById(R.id.textview_send_pm);
		textview_send_pm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MyPMListActivity.this,WeiUserListActivity.class);
				intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.atList);
				startActivityForResult(intent,0);
			}
		});
		//下拉刷新的ListView
		mStatusImageView = (ImageView)findViewById(R.id.status_image_view);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);	
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// If a page load is already running, getServerData returns at once and this flag
				// stays set, so onFinish of the running load starts the refresh.
				mCompleteRefreshing = true;
				getServerData ();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				// For example, with 20 items loaded and totalCount 45, the next page is requested
				// at offset 20; once 45 are loaded, nothing more is fetched.
				if (mIsDownloadingContent == false && mList.size() < mTotalCount)
					getServerData();
			}
		});
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Click positions are one higher than indexes in mList, so position 1 maps to
				// mList.get(0).
				IMMessage message = mList.get(position - 1);
				String nickname;
				// The chat partner is whichever side of the message is not the current user's
				// nickname.
				if(message.getSenderName().equals(User.getInstance().getNickName())){
					nickname = message.getReceiverName();
				}else{
					nickname = message.getSenderName();
				}
				Intent intent = new Intent(MyPMListActivity.this,Chating.class);
				intent.putExtra("nickname", nickname);
				startActivity(intent);
			}
		});
		try {
			File file = new File(dataCachePath);
			if(file.exists()) {
				GetLocalDataThread myThread = new GetLocalDataThread();
				myThread.start();
			} else {
				getServerData();
				mStatusImageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()  
	{  
	    public void handleMessage(Message msg)   
	    {   			
	        switch (msg.what)   
	        {  
	        case REFRESH_VIEW:
	        	try {
					// The adapter keeps a reference to mList itself, so later changes to mList
					// only need notifyDataSetChanged.
					if (mAdapter != null)
						mAdapter.notifyDataSetChanged();
					else {
						mAdapter = new MyAdapter(mList);
						mPullRefreshListView.setAdapter(mAdapter);
					}
					if (mList.size() == 0) {
						mStatusImageView.setImageResource(R.drawable.empty_list);
				    	mStatusImageView.setVisibility(View.VISIBLE);
					} else
						mStatusImageView.setVisibility(View.INVISIBLE);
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
	        }  
	    }  
	};
	
	private void setupDataWithString(String result) {
		try {
			// Clearing happens before parsing, so a refresh whose JSON fails to parse leaves an
			// empty list.
			if (mCompleteRefreshing) {
				mList.clear();
			}
			JSONObject jsonObject = new JSONObject(result);
			if (jsonObject.has("items")) {
				JSONArray infoJSONArray = (JSONArray) jsonObject.get("items");
				
				for (int i = 0; i < infoJSONArray.length(); ++i) {
					JSONObject jsonObjectItem = (JSONObject) infoJSONArray.get(i);
					IMMessage message = IMMessage.initWithDict(jsonObjectItem);
					mList.add(message);
				}
				// totalCount is read only when "items" is present; otherwise the previous total is
				// kept.
				if (jsonObject.has("totalCount"))
					mTotalCount = jsonObject.getInt("totalCount");
			}
		} catch(Exception e) {
			// Items parsed before the exception stay in mList.
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
		// Posted even after a failure so the empty-list image can appear; this also works when
		// called from GetLocalDataThread.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	private void getServerData() {
		if (mIsDownloadingContent == false) {
			mIsDownloadingContent = true;
			
			// The offset is the number of items already loaded, for example 20 when the next page
			// follows 20 rows.
			mStart = mList.size();
			if (mCompleteRefreshing)
				mStart = 0;
			// Captures whether this particular request was a refresh, since the field can change
			// while the request is running.
			final boolean refreshing = mCompleteRefreshing;
			ServerRestClient.getPrivateMessageList(mStart, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String result = Utils.getResponseString(responseBody);
					Utils.logDebug("***get my pm list success=" + result);
					
					// Applies this request's own refresh flag while parsing, then restores any
					// refresh requested meanwhile, so a page load never clears the list.
					boolean pendingRefresh = mCompleteRefreshing;
					mCompleteRefreshing = refreshing;
					setupDataWithString(result);
					mCompleteRefreshing = pendingRefresh;
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
					
					myHandler.sendEmptyMessage(REFRESH_VIEW);
                    // Only a first-page response is written to the cache, because the cache is
                    // read back as a complete list.
                    if (mStart == 0) {
                    	WriteFileThread writeFile = new WriteFileThread(result, dataCachePath);
    					writeFile.start();
                    }
				}
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable e) {
					Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				}
				@Override
				public void onFinish() {
					mIsDownloadingContent = false;
					// Example: a load at offset 20 is running, then the user pulls; this load
					// appends with refreshing false, then sees the pending flag and issues a new
					// request at offset 0.
					if (mCompleteRefreshing && !refreshing)
						getServerData();
					else {
						mCompleteRefreshing = false;
						mPullRefreshListView.onRefreshComplete();
					}
					super.onFinish();
				}
			});
		}
	}
	private class HolderView{
		private ImageView icon;
		private TextView name;
		private TextView content;
		private BadgeView badge;
		private View badge_container;
	}
	private class MyAdapter extends BaseAdapter{

		private ArrayList<IMMessage> mList;
		public MyAdapter(ArrayList<IMMessage> list) {
			mList = list;
		}
		@Override
		public int getCount() {
			return mList.size() == 0 ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			// Rows are recycled; the HolderView stored in the tag avoids repeating findViewById
			// and reuses the BadgeView.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyPMListActivity.this).inflate(R.layout.list_item_pm, parent, false);
				holderView = new HolderView();
				holderView.icon = (ImageView)convertView.findViewById(R.id.icon);
				holderView.name = (TextView)convertView.findViewById(R.id.name);
				holderView.content = (TextView)convertView.findViewById(R.id.content);
				holderView.badge_container = convertView.findViewById(R.id.badge_container);
				holderView.badge = new BadgeView(MyPMListActivity.this, holderView.badge_container);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView)convertView.getTag();
			}
			IMMessage message = mList.get(position);
			// Shows the avatar and name of the other party, mirroring the choice made on item
			// click.
			if(message.getSenderName().equals(User.getInstance().getNickName())){
				Picasso.with(MyPMListActivity.this).load(message.getReceiverIconUrl()).placeholder(R.drawable.community_avatar_icon).transform(new CircleTransform()).into(holderView.icon);
				holderView.name.setText(message.getReceiverName());
			}else{
				Picasso.with(MyPMListActivity.this).load(message.getSenderIconUrl()).placeholder(R.drawable.community_avatar_icon).transform(new CircleTransform()).into(holderView.icon);
				holderView.name.setText(message.getSenderName());
			}
			holderView.content.setText(message.getContent());
			// The unread badge is hidden for zero so a recycled row does not keep another
			// message's count.
			if(message.getNoReadNum()>0){
				holderView.badge.setText(message.getNoReadNum()+"");
				holderView.badge.show();
			}else{
				holderView.badge.hide();
			}
			return convertView;
		}
		
	}
}
