/*
 * Shows one community message with its forward, comment and thumbs-up lists in a pull-to-refresh
 * list, and lets the user forward, comment, thumb up or share it. onCreate takes the message (or
 * just its id) from the intent, registers two broadcast receivers, wires the toolbar, then posts
 * REFRESH_VIEW and GET_SERVER_DATA to myHandler. getServerData fires four independent requests:
 * the callbacks replace mMessage, fill the three lists and their totals, and post REFRESH_VIEW.
 * MyAdapter draws rows from these shared fields, with mMode choosing which list fills the rows
 * below the header. nextPage appends later pages, using each list's size as the offset and one
 * in-flight flag per list.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.CommunityMessageCommentHolderView;
import com.dorverix.geonlinelearning.adapter.CommunityMessageHolderView;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.CommunityMessageActionReceiver;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityMessageDetailActivity extends BaseActivity {
	/**
	 * Message codes for myHandler. REFRESH_VIEW creates the adapter the first time and afterwards
	 * only notifies it; GET_SERVER_DATA reloads the detail and the first page of all three lists.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int GET_SERVER_DATA = 2;
	
	/**
	 * Extra keys read in onCreate. A parcelled message is used first; the id key is read only when
	 * that is absent.
	 */
	public static final String INTENT_KEY_MESSAGE = "message";
	public static final String INTENT_KEY_MESSAGE_ID = "messageID";
	
	public PullToRefreshListView mPullRefreshListView;
	private CommunityMessage mMessage;
	/**
	 * Both receivers are registered in onCreate and unregistered in onDestroy. This one handles
	 * actions on the shown message; mCommentActionReceiver handles actions on its comments.
	 */
	CommunityMessageActionReceiver mActionReceiver;
	CommunityMessageActionReceiver mCommentActionReceiver;
	/**
	 * Selects the list that MyAdapter shows from row 2 on and the list that nextPage extends. The
	 * adapter compares with equals and nextPage with equalsIgnoreCase, so only these exact
	 * lowercase values match both.
	 */
	private String mMode = "comment";// "forward", "comment", "thumbup"
	private ImageView forward_button, comment_button , thumbup_button;
	private MyAdapter mAdapter;
	
	/**
	 * Totals from each list response's "totalCount". They are shown in the section header and are
	 * the upper bound that stops nextPage.
	 */
	private int mTotalCountForward;
	private int mTotalCountComment;
	private int mTotalCountThumbup;
	
	/**
	 * A GET_SERVER_DATA reload clears each list before adding its first page; nextPage appends to
	 * the list without clearing.
	 */
	private ArrayList<CommunityMessage> mForwardList = new ArrayList<CommunityMessage>();
	private ArrayList<CommunityMessage> mCommentList = new ArrayList<CommunityMessage>();
	private ArrayList<CommunityMessage> mThumbupList = new ArrayList<CommunityMessage>();
	
	/**
	 * Each flag is set before a nextPage request and cleared in that request's onFinish, so only
	 * one paging request per list runs at a time.
	 */
	private boolean isForwardListDownloading = false;
	private boolean isCommentListDownloading = false;
	private boolean isThumbupListDownloading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_message_detail);
		
		mMessage = (CommunityMessage) getIntent().getParcelableExtra(INTENT_KEY_MESSAGE);
		
		// without a full message, fall back to loading it by its id
		if (mMessage == null) {
			// With neither extra there is nothing to load, so the activity shows a toast and
			// finishes; the return skips the receiver and view setup below.
			String messageID = getIntent().getStringExtra(INTENT_KEY_MESSAGE_ID);
			if (messageID == null) {
				Toast.makeText(this, "此消息已被删除", Toast.LENGTH_LONG).show();
				finish();
				return;
			} else {
				// The stub carries only the id, which is enough for every request in
				// getServerData; the detail response later replaces it with the full message.
				mMessage = new CommunityMessage();
				mMessage.setCommnityMessageID(messageID);
			}
		}
		
		mActionReceiver = new CommunityMessageActionReceiver();
		mActionReceiver.setOnReceiveListener(new CommunityMessageActionReceiver.onReceiveListener(){			
			@Override
            public void onReceive(Context context,
					Intent intent) {
		        // Each broadcast carries an "action" string and, for some actions, a parcelled
		        // message. Here that message is read only in the "relationship" branch.
		        String action = intent.getStringExtra("action");
		        CommunityMessage action_message = intent.getParcelableExtra("message");
		        if (action == null) {
		        	return;
		        }
		        // Deleting the shown message closes this screen. Favourite changes only flip the
		        // local flag, without a reload.
		        if (action.equals("delete")){
		        	finish();
		        } else if (action.equals("favourite")) {
		        	mMessage.setHasFavourited(true);
		        	Toast.makeText(CommunityMessageDetailActivity.this, "已加入收藏", Toast.LENGTH_SHORT).show();
		        } else if (action.equals("unfavourite")) {
		        	mMessage.setHasFavourited(false);
		        	Toast.makeText(CommunityMessageDetailActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
		        } else if (action.equals("relationship")) {
		        	// Follow state is copied only when the broadcast's message has the same sender
		        	// name as the shown one. The adapter is then notified so the message row is
		        	// redrawn.
		        	if (action_message.getSenderName().equals(mMessage.getSenderName())) {
		        	    mMessage.setIsfollowing(action_message.isIsfollowing());
		        	}
		        	mAdapter.notifyDataSetChanged();
		        } else if (action.equals("forward")) {
		        	Toast.makeText(CommunityMessageDetailActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
		        	// After a successful forward or comment the whole screen reloads, so the
		        	// counts and lists show the new entry.
		        	myHandler.sendEmptyMessage(GET_SERVER_DATA);
		        } else if (action.equals("comment")) {
		        	Toast.makeText(CommunityMessageDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
		        	myHandler.sendEmptyMessage(GET_SERVER_DATA);
		        }
			}	
		});
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action string reach mActionReceiver.
		filter.addAction("com.dorverix.geonlinelearning.communitymessageaction");
		registerReceiver(mActionReceiver, filter);
		
		mCommentActionReceiver = new CommunityMessageActionReceiver();
		// Both comment actions do the same thing apart from the toast: they reload everything
		// through GET_SERVER_DATA.
		mCommentActionReceiver.setOnReceiveListener(new CommunityMessageActionReceiver.onReceiveListener(){

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
		        CommunityMessage action_message = intent.getParcelableExtra("message");
		        if (action == null) {
		        	return;
		        }
		        if (action.equals("delete")){
		        	Toast.makeText(CommunityMessageDetailActivity.this, "删除评论成功", Toast.LENGTH_SHORT).show();
		        	myHandler.sendEmptyMessage(GET_SERVER_DATA);
		        } else if (action.equals("commentOnComment")) {
		        	Toast.makeText(CommunityMessageDetailActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
		        	myHandler.sendEmptyMessage(GET_SERVER_DATA);
		        }
			}
			
		});
		IntentFilter filter2 = new IntentFilter();
		filter2.addAction("com.dorverix.geonlinelearning.communitymessagecommentaction");
		registerReceiver(mCommentActionReceiver, filter2);
		
		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				finish();
			}	
		});
		
		TextView shareButton = (TextView)findViewById(R.id.textview_share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The share sheet is built at click time, so it uses the current mMessage. That
				// may already be the server's copy rather than the intent's, and the link query
				// carries the message id.
				OnekeyShare oks = new OnekeyShare();
				oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));
				 oks.setTitle("sgm移动课堂社区消息分享");
				 oks.setText(mMessage.getContent());
				 oks.setImageUrl("https://open.weixin.qq.com/cgi-bin/openproxy?url=http%3A%2F%2Fmmbiz.qpic.cn%2Fmmbiz%2FFNcDm0iaMA0wClfhrJHcxeRIc8XWBuibGm7oBFyf8Mia1d4iclkkpTCWyribIaVE7u0ExkVmoWu3t01pIiaSlTMPf3pg%2F0");
				 oks.setUrl(ServerRestClient.SERVER_URL+"/app/weChat/weChatWithInvitation.jsp?id="+mMessage.getCommnityMessageID()); 
				// 启动分享GUI
				 oks.show(CommunityMessageDetailActivity.this);				 
			}
		});
		
		forward_button = (ImageView)findViewById(R.id.forward_button);
		forward_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Forward and comment are composed in ComposeWeiboActivity with the current
				// message. The result comes back as a "forward" or "comment" broadcast, which
				// triggers a reload.
				Intent intent = new Intent(CommunityMessageDetailActivity.this, ComposeWeiboActivity.class);
				intent.putExtra(ComposeWeiboActivity.INTENT_KEY_ACTION, "forward");
				intent.putExtra(ComposeWeiboActivity.INTENT_KEY_MESSAGE, mMessage);
				startActivity(intent);
			}
		});
		
		comment_button = (ImageView)findViewById(R.id.comment_button);
		comment_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(CommunityMessageDetailActivity.this, ComposeWeiboActivity.class);
				intent.putExtra(ComposeWeiboActivity.INTENT_KEY_ACTION, "comment");
				intent.putExtra(ComposeWeiboActivity.INTENT_KEY_MESSAGE, mMessage);
				startActivity(intent);
			}
		});
		
		thumbup_button = (ImageView)findViewById(R.id.thumbup_button);
		// Called before any click so the icon matches the message's initial thumbs-up flag.
		setupThumbupButton();
		thumbup_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Animation bounce = AnimationUtils.loadAnimation(CommunityMessageDetailActivity.this, R.anim.bounce);
				thumbup_button.startAnimation(bounce);
				
				// The counter is changed before the flag flips, so it reads the old state. For
				// example, not thumbed up with 5 gives 6 and the flag becomes true; thumbed up
				// with 6 gives 5 and false. The icon updates at once, before the server answers.
				if (mMessage.isHasThumbedUp()) {
					mMessage.setThumbupTimes(mMessage.getThumbupTimes()-1);
				} else {
					mMessage.setThumbupTimes(mMessage.getThumbupTimes()+1);
				}
				mMessage.setHasThumbedUp(!mMessage.isHasThumbedUp());
				setupThumbupButton();
				
				// On success the screen reloads, so the server's count and flag replace the local
				// guess. On failure nothing happens, so the local change stays on screen.
				ServerRestClient.toggleThumbup(mMessage.getCommnityMessageID(), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***thumbup success="+response);
						myHandler.sendEmptyMessage(GET_SERVER_DATA);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						
					}	
				});
			}
		});
		
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Only pulling from the top refreshes. The spinner is stopped by the detail request's
		// onFinish in getServerData.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// The timestamp shown as "last updated" is the time the pull started, formatted
				// for the current locale.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME |
	                    DateUtils.FORMAT_SHOW_DATE |
	                    DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				getServerData();
			}		
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener(){		
			@Override
			public void onLastItemVisible() {
				// Reaching the bottom asks for the next page of the list that is currently
				// selected; nextPage ignores the call when that list is complete or already
				// loading.
				nextPage();
			}		
		});
		
		// The handler runs messages in order on the main thread. REFRESH_VIEW comes first, so the
		// adapter exists and the message row can show the intent's data before any network reply.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
		myHandler.sendEmptyMessage(GET_SERVER_DATA);
	}
	
	@Override
    public void onDestroy() {
        // Unregister since the activity is about to be closed.
        if (mActionReceiver != null) {
            unregisterReceiver(mActionReceiver);
        }
        
        if (mCommentActionReceiver != null) {
        	unregisterReceiver(mCommentActionReceiver);
        }
        
        super.onDestroy();
    }
	
	/**
	 * Picks the icon from the thumbs-up flag. It must run again whenever the flag flips or
	 * mMessage is replaced, as in the click handler and getServerData.
	 */
	private void setupThumbupButton() {
		if (mMessage.isHasThumbedUp()) {
			thumbup_button.setImageResource(R.drawable.community_detail_toolbar_thumbup_highlight_button);
			
		} else {
			thumbup_button.setImageResource(R.drawable.community_detail_toolbar_thumbup_button);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {           
            case REFRESH_VIEW:
            	try {
            		// The first REFRESH_VIEW attaches the adapter and later ones only notify it.
            		// Any exception while doing so is printed and then dropped.
            		if (mAdapter != null) {
            			mAdapter.notifyDataSetChanged();
            		} else {
            			mAdapter = new MyAdapter();
	            		mPullRefreshListView.setAdapter(mAdapter);
            		}
            	} catch (Exception e) {
            		e.printStackTrace();
            	}
	            break;
            case GET_SERVER_DATA:
            	getServerData();
            	break;
            }
        }
    };
	
	/**
	 * Row 0 is the message itself, row 1 is the forward/comment/thumbs-up header, and the rows
	 * after that are entries of the list chosen by mMode. getItem and getItemId are not used for
	 * drawing; rows are built from the activity's fields.
	 */
	private class MyAdapter extends BaseAdapter{		
		@Override
		public int getCount() {
			int listCount = 0;
			
			if (mMode.equals("forward")) {
				if (mForwardList.size() == 0) {
    				listCount = 1;
    			} else {
    				listCount = mForwardList.size();
    			}
			} 
			if (mMode.equals("comment")){
				if (mCommentList.size() == 0) {
    				listCount = 1;
    			} else {
    				listCount = mCommentList.size();
    			}
			}
			if (mMode.equals("thumbup")){
				if (mThumbupList.size() == 0) {
    				listCount = 1;
    			} else {
    				listCount = mThumbupList.size();
    			}
			}
			return listCount+2;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}
		
		// 0: the message itself, 1: the section header, 2: list entries
		@Override
		public int getItemViewType(int position) {
			int type = 2;
			
			if (position == 0) {
				type = 0;
			} else if (position == 1) {
				type = 1;
			} else {
				type = 2;
			}
			return type;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);  
			switch (viewType) {  
			case 0:  
				// The message row is inflated anew on every call and ignores convertView, so it
				// always reflects the current mMessage.
				CommunityMessageHolderView messageHolderView = new CommunityMessageHolderView();
				convertView = LayoutInflater.from(CommunityMessageDetailActivity.this).inflate(R.layout.list_item_commuinty_message, parent, false);
				messageHolderView.linkView(CommunityMessageDetailActivity.this, convertView);
				messageHolderView.setupWithCommunityMessage(CommunityMessageDetailActivity.this, mMessage);
				messageHolderView.hideActionView();
				break;
			case 1:
				convertView = LayoutInflater.from(CommunityMessageDetailActivity.this).inflate(R.layout.list_item_community_message_detail_section_header, parent, false);
				TextView forwardText = (TextView) convertView.findViewById(R.id.forward_textView);
				TextView commentText = (TextView) convertView.findViewById(R.id.comment_textView);
				TextView thumbupText = (TextView) convertView.findViewById(R.id.thumbup_textView);
				
				// The counts come from the server totals, not from the list sizes, so they can
				// exceed the number of rows loaded so far.
				forwardText.setText(mTotalCountForward+" 转发");
				commentText.setText(mTotalCountComment+" 评论");
				thumbupText.setText(mTotalCountThumbup+" 赞");
				
				// All three labels are reset to grey first, and then only the active tab is
				// highlighted.
				forwardText.setTextColor(Color.parseColor("#aaaaaa"));
				commentText.setTextColor(Color.parseColor("#aaaaaa"));
				thumbupText.setTextColor(Color.parseColor("#aaaaaa"));
				
				if (mMode.equals("forward")) {
					forwardText.setTextColor(Color.parseColor("#324f85"));
				} else if (mMode.equals("comment")){
					commentText.setTextColor(Color.parseColor("#324f85"));
				} else if (mMode.equals("thumbup")) {
					thumbupText.setTextColor(Color.parseColor("#324f85"));
				}
				
				forwardText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						// Switching tabs changes only mMode and redraws from lists already loaded;
						// nothing is fetched.
						mMode = "forward";
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				});
				
				commentText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mMode = "comment";
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				});
				
				thumbupText.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						mMode = "thumbup";
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				});
				break;
			case 2:  
				CommunityMessageCommentHolderView commentHolderView;
				// A recycled view is reused only if it carries a comment holder tag; otherwise a
				// fresh entry view is inflated and tagged.
				if (convertView == null || !(convertView.getTag() instanceof CommunityMessageCommentHolderView)) {
					convertView = LayoutInflater.from(CommunityMessageDetailActivity.this).inflate(R.layout.list_item_community_message_detail_comment, parent, false);
					
					commentHolderView = new CommunityMessageCommentHolderView();
					commentHolderView.linkView(CommunityMessageDetailActivity.this, convertView);
					convertView.setTag(commentHolderView);
				} else {
					commentHolderView = (CommunityMessageCommentHolderView) convertView.getTag();
				}
				
				if (mMode.equals("forward")) {
					if (mForwardList.size() == 0) {
						// The placeholder row sits at position 2 when the selected list is empty.
						commentHolderView.showEmptyImage(mMode);
					} else {
						// Rows 0 and 1 are fixed, so position minus 2 is the list index; for
						// example, position 2 maps to index 0 and position 9 to index 7.
						CommunityMessage message = mForwardList.get(position-2);
						commentHolderView.setupWithCommunityMessage(CommunityMessageDetailActivity.this, message, mMode);
					}
				} 
				
				if (mMode.equals("comment")){
					if (mCommentList.size() == 0) {
						commentHolderView.showEmptyImage(mMode);
					} else {
						CommunityMessage message = mCommentList.get(position-2);
						// Each comment takes the parent message's ownership flag at draw time, so
						// it follows the latest mMessage.
						message.setMyCommunityMessage(mMessage.isMyCommunityMessage());
						commentHolderView.setupWithCommunityMessage(CommunityMessageDetailActivity.this, message, mMode);
					}
				}
				
				if (mMode.equals("thumbup")){
					if (mThumbupList.size() == 0) {
						commentHolderView.showEmptyImage(mMode);
					} else {
						CommunityMessage message = mThumbupList.get(position-2);
						commentHolderView.setupWithCommunityMessage(CommunityMessageDetailActivity.this, message, mMode);
					}
				}
				break;  
			}  
			return convertView;  
		}
		
	}
	
	private void getServerData() {
		// The detail and the three list requests run in parallel, and their replies can arrive in
		// any order. Each list request asks from offset 0, so the first page replaces what was
		// loaded.
		ServerRestClient.getCommunityMessageDetail(mMessage.getCommnityMessageID(), new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get community message detail success="+response);
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					// An "error" reply shows a dialog whose button closes the screen. Otherwise an
					// "invitation" object replaces mMessage, and the thumbs-up icon is reset to
					// match it.
					if (jsonObject.has("error")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CommunityMessageDetailActivity.this);
						builder.setTitle("提示");
						builder.setMessage(jsonObject.getString("error"));
						builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								CommunityMessageDetailActivity.this.finish();
							}
						});
						builder.create().show();
					} else {	
						if (jsonObject.has("invitation")) {
							JSONObject invitationObject = jsonObject.getJSONObject("invitation");
							mMessage = CommunityMessage.initWithDict(invitationObject);
							setupThumbupButton();
						}
						
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				} catch (Exception e) {
					Utils.showToast(CommunityMessageDetailActivity.this.getApplicationContext(),"错误:"+e.getMessage());
				}	
			}
			
			@Override
		    public void onFinish() {
				// Runs after success or failure, so a pull-to-refresh never stays spinning because
				// of this request.
				mPullRefreshListView.onRefreshComplete();
				super.onFinish();
		    }

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Utils.showToast(CommunityMessageDetailActivity.this.getApplicationContext(),"网络错误，请稍后再试");
			}
		});
		
		// get forward list
		ServerRestClient.getCommunityMessageForwardList(mMessage.getCommnityMessageID(), 0, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The list is cleared only on success; a failed request leaves the old entries and
				// total in place.
				mForwardList.clear();
				constructForwardList(responseBody);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
		
		// get comment list
		ServerRestClient.getCommunityMessageCommentList(mMessage.getCommnityMessageID(), 0, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mCommentList.clear();
				constructCommentList(responseBody);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
		
		// get thumbup list
		ServerRestClient.getCommunityMessageThumbupList(mMessage.getCommnityMessageID(), 0, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				mThumbupList.clear();
				constructThumbupList(responseBody);
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Parses a list reply and appends each item to mForwardList, so the caller decides whether to
	 * clear first. The adapter is notified at the end even when parsing failed.
	 */
	private void constructForwardList(byte[] responseBody) {
		String response = Utils.getResponseString(responseBody);
		Utils.logDebug("***get community message forward list success="+response);
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			// A response without "items" leaves the list and count as they are and posts no
			// REFRESH_VIEW. A missing "totalCount" keeps the previous total, so the paging limit in
			// nextPage stays as it was.
			if (jsonObject.has("items")) {
				JSONArray jsonArray = (JSONArray) jsonObject.get("items");
				for(int j = 0 ; j < jsonArray.length();j++){
					JSONObject jsonObjectItem = (JSONObject) jsonArray.get(j);	
					CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
					mForwardList.add(m);
				}
				if (jsonObject.has("totalCount")) {
					mTotalCountForward = jsonObject.getInt("totalCount");
				}
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}
		} catch (Exception e) {
			Utils.showToast(CommunityMessageDetailActivity.this.getApplicationContext(),"错误:"+e.getMessage());
		}	
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Works like constructForwardList, but for mCommentList and mTotalCountComment. Items are
	 * appended; only the getServerData caller clears the list first.
	 */
	private void constructCommentList(byte[] responseBody) {
		String response = Utils.getResponseString(responseBody);
		Utils.logDebug("***get community message comment list success="+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			// Without "items", the list and total stay as they are and no REFRESH_VIEW is posted;
			// a missing "totalCount" keeps the previous total.
			if (jsonObject.has("items")) {
				JSONArray jsonArray = (JSONArray) jsonObject.get("items");
				for(int j = 0 ; j < jsonArray.length();j++){
					JSONObject jsonObjectItem = (JSONObject) jsonArray.get(j);	
					CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
					mCommentList.add(m);
				}
				if (jsonObject.has("totalCount")) {
					mTotalCountComment = jsonObject.getInt("totalCount");
				}
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}
		} catch (Exception e) {
			Utils.showToast(CommunityMessageDetailActivity.this.getApplicationContext(),"错误:"+e.getMessage());
		}	
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Works like constructForwardList for mThumbupList, but first gives entries with null or empty
	 * content a fixed default text so every row has something to show.
	 */
	private void constructThumbupList(byte[] responseBody) {
		String response = Utils.getResponseString(responseBody);
		Utils.logDebug("***get community message thumbup list success="+response);
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (jsonObject.has("items")) {
				JSONArray jsonArray = (JSONArray) jsonObject.get("items");
				for(int j = 0 ; j < jsonArray.length();j++){
					JSONObject jsonObjectItem = (JSONObject) jsonArray.get(j);	
					CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
					// The check covers both null and empty strings, so both get the default text.
					if (m.getContent() == null || m.getContent().length() == 0) {
						m.setContent("赞了你的分享");
					}
					mThumbupList.add(m);
				}
				if (jsonObject.has("totalCount")) {
					mTotalCountThumbup = jsonObject.getInt("totalCount");
				}
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}
		} catch (Exception e) {
			Utils.showToast(CommunityMessageDetailActivity.this.getApplicationContext(),"错误:"+e.getMessage());
		}	
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Requests the next page of the selected list, using its current size as the offset. For
	 * example, with 20 of 45 comments loaded it asks from offset 20; with 45 of 45, or with a
	 * request already running, it does nothing.
	 */
	private void nextPage() {
		if (mMode.equalsIgnoreCase("forward")) {
			if (mForwardList.size() < mTotalCountForward && !isForwardListDownloading) {
				isForwardListDownloading = true;
				ServerRestClient.getCommunityMessageForwardList(mMessage.getCommnityMessageID(), mForwardList.size(), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// On success the page is appended without clearing, and onFinish then
						// clears the flag whether the request succeeded or failed.
						constructForwardList(responseBody);
					}
						
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(CommunityMessageDetailActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
						
					@Override
					public void onFinish() {
						isForwardListDownloading = false;
						super.onFinish();
					}
				});
			}
		} else if (mMode.equalsIgnoreCase("comment")) {
			// The same check as for forwards: comments load only while fewer are held than
			// mTotalCountComment and no comment page request is running.
			if (mCommentList.size() < mTotalCountComment && !isCommentListDownloading) {
				isCommentListDownloading = true;
				ServerRestClient.getCommunityMessageCommentList(mMessage.getCommnityMessageID(), mCommentList.size(), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						constructCommentList(responseBody);
					}
						
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(CommunityMessageDetailActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
						
					@Override
					public void onFinish() {
						isCommentListDownloading = false;
						super.onFinish();
					}
				});
			}
		} else if (mMode.equalsIgnoreCase("thumbup")) {
			// The same check for thumbs-up; each new page goes through constructThumbupList, so
			// its entries also get the default text.
			if (mThumbupList.size() < mTotalCountThumbup && !isThumbupListDownloading) {
				isThumbupListDownloading = true;
				ServerRestClient.getCommunityMessageThumbupList(mMessage.getCommnityMessageID(), mThumbupList.size(), new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						constructThumbupList(responseBody);
					}
						
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(CommunityMessageDetailActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT).show();
					}
						
					@Override
					public void onFinish() {
						isThumbupListDownloading = false;
						super.onFinish();
					}
				});
			}
		}
	}
}
