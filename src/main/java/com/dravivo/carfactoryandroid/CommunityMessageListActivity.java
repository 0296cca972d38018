/*
 * Shows one of several community-message lists (favourites, mentions, comment mentions, comments,
 * likes or a topic), chosen by a mode passed in the launch intent. On create it reads the mode and
 * sets the title and, for most modes, a cache file path. It then either parses the cached JSON on
 * a background thread and schedules a server reload, or requests the first page from the server
 * directly. getServerData pages through results by offset, setupDataWithString parses each
 * response into the shared mList, and myHandler redraws the list on the main thread. A registered
 * broadcast receiver patches mList in place when messages are deleted, favourited, forwarded or
 * commented, or when a sender's follow state changes.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.CommunityMessageAdapter;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.CommunityMessageActionReceiver;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityMessageListActivity extends BaseActivity {

	/**
	 * Message codes handled by myHandler: REFRESH_VIEW builds or redraws the list, and
	 * PULL_TO_REFRESH starts a full reload from the server.
	 */
	protected static final int REFRESH_VIEW 	= 1;
	protected static final int PULL_TO_REFRESH 	= 7;

	/**
	 * Intent extra keys. The mode is read as a Serializable CommunityMessageListMode, and the
	 * topic string is used both in the title and as the query in topic mode.
	 */
	public static String INTENT_KEY_MODE  = "mode";
	public static String INTENT_KEY_TOPIC = "topic";

	public PullToRefreshListView 	  mPullRefreshListView;
	protected CommunityMessageAdapter mAdapter;
	/**
	 * Stays empty in topic and search modes, because init assigns a path only for the other modes;
	 * downloadOnSuccess writes no cache while it is empty.
	 */
	protected String 				  dataCachePath = "";
	protected ImageView 			  mStatusImageView;
	/**
	 * Shared by the adapter, the parsers and the receiver. The adapter is built around this same
	 * instance, so the list is mutated in place and never reassigned.
	 */
	protected ArrayList<CommunityMessage> mList = new ArrayList<CommunityMessage>();
	/**
	 * Guards against overlapping requests. It is set in getServerData and cleared only in
	 * downloadOnFinish.
	 */
	protected boolean mIsDownloadingContent = false;
	/**
	 * When true, the response being handled replaces mList instead of being appended to it, and
	 * the request is sent with offset 0.
	 */
	protected boolean mCompleteRefreshing	= false;
	/**
	 * Total reported by the server; the last-item listener stops requesting pages once
	 * mList.size() reaches it.
	 */
	protected int mTotalCount = 0;
	/**
	 * Offset sent with the current request. A value of 0 also marks the response as the first
	 * page, the only one written to the cache.
	 */
	protected int mStart 	= 0;
	
	protected CommunityMessageListMode mCurrentMode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// If the extra is absent or not a mode, mCurrentMode stays null and none of the mode
			// branches in init or getServerData match.
			mCurrentMode = (CommunityMessageListMode)getIntent().getSerializableExtra(INTENT_KEY_MODE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		setContentView(R.layout.activity_community_message_list);
		// init must run before the cache check because it sets dataCachePath and looks up
		// mStatusImageView.
		init();
		
		try {
			File file = new File(dataCachePath);
	        if (file.exists()) {
	        	// Cached JSON is parsed off the main thread. The thread then posts REFRESH_VIEW
	        	// and a delayed PULL_TO_REFRESH so the server copy replaces the cached one.
	        	GetLocalDataThread thread = new GetLocalDataThread();
	        	thread.start();
	        }else{
	        	getServerData();
	        	// Without a cache the status image is shown during the first load; REFRESH_VIEW
	        	// later hides it if any messages arrive.
	        	mStatusImageView.setVisibility(View.VISIBLE);
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Alternate entry point that takes a layout id. Unlike the one-argument version, it neither
	 * reads the mode extra nor loads cached or server data.
	 */
	protected void onCreate(Bundle savedInstanceState,int layout_id) {
		super.onCreate(savedInstanceState);
		setContentView(layout_id);
		init();
	}
	
	
	CommunityMessageActionReceiver mActionReceiver;
	/**
	 * Registers the action receiver, sets the title and cache path from mCurrentMode, and wires
	 * the back button, pull-to-refresh and load-more listeners. mCurrentMode must already be set
	 * when it runs.
	 */
	protected void init() {

		mActionReceiver = new CommunityMessageActionReceiver();
		mActionReceiver.setOnReceiveListener(new CommunityMessageActionReceiver.onReceiveListener() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				CommunityMessage action_message = intent.getParcelableExtra("message");
				// A broadcast without an "action" extra is ignored. For every branch except
				// "comment", action_message must be present.
				if (action == null) {
					return;
				}
				if (action.equals("delete")) {
					// Only an index within 0..size-1 is used. Decrementing mTotalCount keeps
					// paging aligned: with 20 of 21 loaded, a delete leaves 19 of 20, so the next
					// page request uses offset 19.
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if (index >= 0 && index < mList.size()) {
						mList.remove(index);
						mTotalCount--;
						mAdapter.notifyDataSetChanged();
					}
				}else if (action.equals("favourite")) {
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if (index >= 0 && index < mList.size()) {
						CommunityMessage m = mList.get(index);
						// Only the flag changes here; the redraw is posted as REFRESH_VIEW through
						// myHandler.
						m.setHasFavourited(true);
						Toast.makeText(CommunityMessageListActivity.this, "已加入收藏", Toast.LENGTH_SHORT).show();
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}else if(action.equals("unfavourite")){
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if (index >= 0 && index < mList.size()) {
						CommunityMessage m = mList.get(index);
						m.setHasFavourited(false);
						Toast.makeText(CommunityMessageListActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}else if (action.equals("relationship")) {
					
					// Follow state belongs to a sender, so every listed message with the same
					// sender name is updated, not just one.
					for (CommunityMessage m : mList) {
						if (action_message.getSenderName().equals(m.getSenderName())) {
							m.setIsfollowing(action_message.isIsfollowing());
						}
					}
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				}else if(action.equals("forward")){
					Toast.makeText(CommunityMessageListActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
					// A forward counts toward the forward counter of the original message.
					int index = Utils.findCommunityMessageInList(mList, action_message.getForwardMessage().getCommnityMessageID());
					if (index >= 0 && index < mList.size()) {
						CommunityMessage m = mList.get(index);
						m.setForwardTimes(m.getForwardTimes()+1);
					}
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}
				}else if(action.equals("comment")){
					if (action_message != null) {
						Toast.makeText(CommunityMessageListActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						// Only a comment that carries a forward message changes a counter, namely
						// that of the referenced message; the adapter is redrawn either way.
						if (action_message.getForwardMessage() != null) {
							int index = Utils.findCommunityMessageInList(mList, action_message.getForwardMessage().getCommnityMessageID());
							if (index >= 0 && index < mList.size()) {
								CommunityMessage m = mList.get(index);
								m.setCommentTimes(m.getCommentTimes()+1);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				}
			}
		});
		// Registration here is paired with unregisterReceiver in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorverix.geonlinelearning.communitymessageaction");
		registerReceiver(mActionReceiver, filter);
		
		
		TextView title = (TextView)findViewById(R.id.title);
		// Each mode gets its own cache file, so lists of different modes never read each other's
		// data. Topic mode shows the topic between # signs and gets no cache path.
		if (mCurrentMode == CommunityMessageListMode.favourite) {
			title.setText("我的收藏");
			dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/"+"community_favourite";
		}else if (mCurrentMode == CommunityMessageListMode.atList) {
			title.setText("@我的分享");
			dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/"+"community_at_list";
		}else if (mCurrentMode == CommunityMessageListMode.commentAtList) {
			title.setText("@我的评论");
			dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/"+"community_comment_at_list";
		}else if (mCurrentMode == CommunityMessageListMode.comment) {
			title.setText("评论我的");
			dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/"+"community_comment_list";
		}else if (mCurrentMode == CommunityMessageListMode.thumbup) {
			title.setText("赞我的");
			dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/"+"community_thumbup_list";
		}else if (mCurrentMode == CommunityMessageListMode.topic) {
			title.setText("#"+getIntent().getStringExtra(INTENT_KEY_TOPIC)+"#");
		}
		
		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mStatusImageView = (ImageView)findViewById(R.id.status_image_view);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pulling is allowed only from the top; older pages load through the last-item listener
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// A pull during a download is ignored, so the flags of the running request are not
				// changed mid-flight.
				if (!mIsDownloadingContent) {
					mCompleteRefreshing = true;
					getServerData();
				}
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Example: with 20 of 45 loaded, the page at offset 20 is requested; at 45 of 45
				// nothing more is requested.
				if (!mIsDownloadingContent && mList.size() < mTotalCount) {
					getServerData();
				}
			}
		});
	}
	
	@Override
	public void onDestroy() {
		// Unregisters the receiver registered in init.
		if (mActionReceiver != null) {
			unregisterReceiver(mActionReceiver);
		}
		super.onDestroy();
	}
	

	@SuppressLint("HandlerLeak")
	protected Handler myHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
		
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The adapter is created lazily on the first redraw; later redraws only notify
					// it.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					}else{

						// The comment, comment-mention and like lists pass false for both adapter
						// flags, and every other mode passes true.
						if (mCurrentMode == CommunityMessageListMode.comment || 
								mCurrentMode == CommunityMessageListMode.commentAtList || 
								mCurrentMode == CommunityMessageListMode.thumbup) {
							mAdapter = new CommunityMessageAdapter(CommunityMessageListActivity.this, mList,false, false);
						}else{
							mAdapter = new CommunityMessageAdapter(CommunityMessageListActivity.this, mList,true, true);
						}
						mPullRefreshListView.setAdapter(mAdapter);
					}
					// The status image doubles as the empty-list indicator and is hidden whenever
					// at least one message is present.
					if (mList.size() == 0) {
						mStatusImageView.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					}else{
						mStatusImageView.setVisibility(View.INVISIBLE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PULL_TO_REFRESH:
	            // A refresh that is already showing is completed first, so setRefreshing starts a
	            // fresh one.
	            if (mPullRefreshListView.isRefreshing()) {
	            	mPullRefreshListView.onRefreshComplete();
	            }
				mPullRefreshListView.setRefreshing();
				// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				mCompleteRefreshing = true;
				getServerData();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Parses the body into mList and redraws. Only a first-page response (mStart 0) is written to
	 * the cache, and on the next launch it is parsed into the still-empty list.
	 */
	private void downloadOnSuccess(String response){
		setupDataWithString(response);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		myHandler.sendEmptyMessage(REFRESH_VIEW);
		if (dataCachePath.length() > 0 && mStart == 0) {
			WriteFileThread thread = new WriteFileThread(response, dataCachePath);
			thread.start();
		}
	}
	/**
	 * Called from each handler's onFinish, which the HTTP library runs after success or failure. A
	 * failed request therefore also unlocks further loads and closes the refresh spinner.
	 */
	private void downloadOnFinish(){
		mIsDownloadingContent = false;
		mCompleteRefreshing = false;
		mPullRefreshListView.onRefreshComplete();
	}
	
	/**
	 * The offset is the current list size for load-more, or 0 for a full refresh. For example,
	 * with 20 messages and no refresh pending, the request asks for offset 20. Each mode calls its
	 * own endpoint, and all of them funnel into downloadOnSuccess and downloadOnFinish.
	 */
	protected void getServerData(){
		if (mIsDownloadingContent == false) {
			mIsDownloadingContent = true;
			mStart = mList.size();
			if (mCompleteRefreshing) {
				mStart = 0;
			}
			if (mCurrentMode == CommunityMessageListMode.favourite) {
				ServerRestClient.getMyFavouriteCommunityMessages(mStart, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get my community favourite success=" + response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			}else if (mCurrentMode == CommunityMessageListMode.atList) {
				ServerRestClient.getMyAtCommunityMessages(mStart, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get my at list success=" + response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			}else if (mCurrentMode == CommunityMessageListMode.commentAtList) {
				ServerRestClient.getMyCommentAtCommunityMessages(mStart, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get my comment at list success=" + response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			}else if(mCurrentMode == CommunityMessageListMode.comment){
				ServerRestClient.getMyCommentList(mStart, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get my comment list success=" + response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			}else if(mCurrentMode == CommunityMessageListMode.thumbup){
				ServerRestClient.getMyThumbupList(mStart, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get my thumbup list success=" + response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			}else if(mCurrentMode == CommunityMessageListMode.topic){
				// The topic is read from the intent on each request, so every page uses the same
				// topic.
				String topic = getIntent().getStringExtra(INTENT_KEY_TOPIC);
				ServerRestClient.getTopicCommunityMessages(mStart, topic, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get topic message list success=" + response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			}

		}
	}
	
	protected void setupDataWithString(String response){
		try {
			// A pending full refresh clears the list before parsing. Each mode is then parsed on
			// its own because each endpoint nests its items differently, and any parse error is
			// shown as a toast.
			if (mCompleteRefreshing == true) {
				mList.clear();
			}
			JSONObject jsonObject = new JSONObject(response);
			if (mCurrentMode == CommunityMessageListMode.atList) {
				// Mention items sit under jsonInvitation, in the usual items/totalCount shape.
				JSONObject atlist = jsonObject.getJSONObject("jsonInvitation");
				parseCommunityMessageList(atlist);
			}else if (mCurrentMode == CommunityMessageListMode.commentAtList) {
				JSONObject commentAtlist = jsonObject.getJSONObject("jsonSender");
				if (commentAtlist.has("items")) {
					JSONArray jsonArray = (JSONArray)commentAtlist.get("items");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObjectItem = (JSONObject)jsonArray.get(j);
						CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
						// The message ID is taken from invitationId, replacing whatever
						// initWithDict set.
						m.setCommnityMessageID(jsonObjectItem.getString("invitationId"));
						
						CommunityMessage forward = null;
						if (jsonObjectItem.has("withSender")) {
							JSONObject sender = jsonObjectItem.getJSONObject("withSender");
							forward = CommunityMessage.initWithDict(sender);
							forward.setCommnityMessageID(sender.getString("invitationId"));
						}
						// If both withSender and withInvitation are present, withInvitation
						// overwrites the forward parsed from withSender, and its ID is left as
						// initWithDict set it.
						if (jsonObjectItem.has("withInvitation")) {
							JSONObject invitation = jsonObjectItem.getJSONObject("withInvitation");
							forward = CommunityMessage.initWithDict(invitation);
						}
						m.setForwardMessage(forward);
						mList.add(m);
					}
					// Read, like the items, from the object nested under "jsonSender".
					if (commentAtlist.has("totalCount")) {
						mTotalCount = commentAtlist.getInt("totalCount");
					}
				}
			}else if (mCurrentMode == CommunityMessageListMode.comment) {
				if (jsonObject.has("items")) {
					JSONArray jsonArray = (JSONArray)jsonObject.get("items");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObjectItem = (JSONObject)jsonArray.get(j);
						// For comments on my messages, the content and ID come from the nested
						// senderWithMe object and replace those parsed from the item itself.
						JSONObject senderWithMe = jsonObjectItem.getJSONObject("senderWithMe");

						CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
						m.setContent(senderWithMe.getString("content"));
						m.setCommnityMessageID(senderWithMe.getString("invitationId"));
						
						CommunityMessage forward = null;
						if (jsonObjectItem.has("withSender")) {
							JSONObject sender = jsonObjectItem.getJSONObject("withSender");
							forward = CommunityMessage.initWithDict(sender);
							forward.setCommnityMessageID(sender.getString("invitationId"));
						}
						if (jsonObjectItem.has("withInvitation")) {
							JSONObject invitation = jsonObjectItem.getJSONObject("withInvitation");
							forward = CommunityMessage.initWithDict(invitation);
						}
						m.setForwardMessage(forward);
						mList.add(m);
					}
					if (jsonObject.has("totalCount")) {
						mTotalCount = jsonObject.getInt("totalCount");
					}
				}
			}else if (mCurrentMode == CommunityMessageListMode.thumbup) {
				if (jsonObject.has("items")) {
					JSONArray jsonArray = (JSONArray)jsonObject.get("items");
					for (int j = 0; j < jsonArray.length(); j++) {
						JSONObject jsonObjectItem = (JSONObject)jsonArray.get(j);
						CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);

						CommunityMessage forward = null;
						// A like item takes the ID of the liked message from withInvitation.
						// Without that key the ID stays as parsed and the forward is null.
						if (jsonObjectItem.has("withInvitation")) {
							JSONObject invitation = jsonObjectItem.getJSONObject("withInvitation");
							forward = CommunityMessage.initWithDict(invitation);
							m.setCommnityMessageID(forward.getCommnityMessageID());
						}
						m.setForwardMessage(forward);
						mList.add(m);
					}
					if (jsonObject.has("totalCount")) {
						mTotalCount = jsonObject.getInt("totalCount");
					}
				}
			}else if(mCurrentMode == CommunityMessageListMode.favourite || 
					mCurrentMode == CommunityMessageListMode.topic || 
					mCurrentMode == CommunityMessageListMode.search){
				// These three modes share the flat items/totalCount shape.
				parseCommunityMessageList(jsonObject);
			}
		} catch (Exception e) {
			Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
		}
		// The redraw is posted even after a parse error, so the empty indicator matches whatever
		// was parsed.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	/**
	 * Appends every item under items, and updates mTotalCount only when items is present; a
	 * response without items leaves both unchanged.
	 */
	private void parseCommunityMessageList(JSONObject jsonObject){
		try {
			if (jsonObject.has("items")) {
				JSONArray jsonArray = (JSONArray)jsonObject.get("items");
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObjectItem = (JSONObject)jsonArray.get(j);
					CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
					mList.add(m);
				}
				if (jsonObject.has("totalCount")) {
					mTotalCount = jsonObject.getInt("totalCount");
				}
			}
		} catch (Exception e) {
			Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
		}
	}
	
	// Loads the cached list first, then triggers a pull-to-refresh from the server
	private class GetLocalDataThread extends Thread{
		
		@Override
		public void run() {
			super.run();
			String result = Utils.readFile(dataCachePath);
			setupDataWithString(result);
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			// Both messages go to the same main-thread queue, so the cached rows are drawn before
			// the delayed reload clears and refetches them.
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}
}
