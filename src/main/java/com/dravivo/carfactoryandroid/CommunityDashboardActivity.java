/*
 * Shows one user's community dashboard: a profile header followed by a paged list of that user's
 * messages, loaded from the server by nickname. getServerData fetches one page into mList and the
 * header data into mWeiUser. Pull-to-refresh sets mCompleteRefreshing so the next fetch clears the
 * list and restarts at page 0. Reaching the last row asks for the next page while more remain.
 * myHandler queues view refreshes and dialogs, and a broadcast receiver applies delete, favourite,
 * follow, forward and comment changes to the loaded messages. Banner changes go through photo pick
 * and crop results in onActivityResult.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.CommunityMessageHolderView;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.model.WeiUser;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.CommunityMessageActionReceiver;
import com.dorverix.geonlinelearning.utils.CommunityMessageActionReceiver.onReceiveListener;
import com.dorverix.geonlinelearning.utils.TakePhotoUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state below is read and written from UI callbacks, handler messages and HTTP callbacks, and
 * is shared between the adapter and the fetch logic.
 */
public class CommunityDashboardActivity extends BaseActivity {
	
	/**
	 * Intent extra naming the dashboard's owner; when it is absent, onCreate falls back to the
	 * logged-in user's nickname, which makes this the user's own dashboard.
	 */
	public final static String INTENT_KEY_NICKNAME = "nickname";
	
	/**
	 * what-codes for myHandler; each must stay distinct because handleMessage switches on them.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int GET_SERVER_DATA = 2;
	private static final int SHOW_PROGRESS_DIALOG = 3;
	private static final int DISMISS_PROGRESS_DIALOG = 4;
	/**
	 * Replaced on each SHOW_PROGRESS_DIALOG, so at most one dialog created here is showing at a
	 * time.
	 */
	private ProgressDialog mProgressDialog;
	
	/**
	 * Messages in server order, appended page by page; adapter position p > 0 reads mList.get(p -
	 * 1) because row 0 is the header.
	 */
	private ArrayList<CommunityMessage> mList = new ArrayList<CommunityMessage>();
	/**
	 * Request guard: set before a fetch starts and cleared in onFinish, so getServerData returns
	 * early while a request is in flight.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * Set by pull-to-refresh so the next getServerData clears mList and resets the page; onFinish
	 * clears it again.
	 */
	private boolean mCompleteRefreshing = false;
	/**
	 * Zero-based page index sent to the server; only the last-item listener advances it and only a
	 * refresh resets it.
	 */
	private int mCurrentPage = 0;
	/**
	 * Total message count reported by the server; paging stops once mList.size() reaches it.
	 */
	private int mTotalCount = 0;
	private MyAdapter mAdapter;
	public PullToRefreshListView mPullRefreshListView;
	private String mNickName;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only updates this activity while
	 * it exists.
	 */
	CommunityMessageActionReceiver mActionReceiver;
	
	ImageView send_gift_button;
	ImageView send_pm_button;

	/**
	 * Wires the views and listeners first, then queues REFRESH_VIEW before GET_SERVER_DATA, so the
	 * adapter is attached before the first response arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_community_dashboard);
		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// 接收消息动作
		mActionReceiver = new CommunityMessageActionReceiver();
		// Each case finds the affected message by id; a negative index means it is not among the
		// loaded pages, and the change is then skipped.
		mActionReceiver.setOnReceiveListener(new onReceiveListener() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				CommunityMessage action_message = (CommunityMessage) intent.getParcelableExtra("message");
				// Broadcasts missing either the action or the message parcel are ignored.
				if ( action == null || action_message == null ) {
					return;
				}
				if ( action.equals("delete") ) {
					// mTotalCount drops with the removed row so the paging test in
					// onLastItemVisible stays consistent: 20 loaded of 45 becomes 19 of 44.
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if ( index >= 0 && index < mList.size() ) {
						mList.remove(index);
						mTotalCount = mTotalCount - 1;
						mAdapter.notifyDataSetChanged();
					}
				} else if ( action.equals("favourite") ) {
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if ( index >= 0 && index < mList.size() ) {
						CommunityMessage m = mList.get(index);
						m.setHasFavourited(true);
						Toast.makeText(CommunityDashboardActivity.this, "已加入收藏", Toast.LENGTH_SHORT).show();
						// Goes through REFRESH_VIEW instead of notifying directly, which also
						// re-applies the gift and message button visibility.
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				} else if ( action.equals("unfavourite") ) {
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if ( index >= 0 && index < mList.size() ) {
						CommunityMessage m = mList.get(index);
						m.setHasFavourited(false);
						Toast.makeText(CommunityDashboardActivity.this, "已取消收藏", Toast.LENGTH_SHORT).show();
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				} else if ( action.equals("relationship") ) {
					// A follow change applies to every listed message from that sender, not just
					// one. The header state in mWeiUser is updated when the change is about this user.
					for ( CommunityMessage m: mList) {
						if ( action_message.getSenderName().equals(m.getSenderName()) ) {
							m.setIsfollowing(action_message.isIsfollowing());
						}
					}
					if ( action_message.getSenderName().equals(mNickName) ) {
						mWeiUser.setMeFollowHer(action_message.isIsfollowing());
					}
					mAdapter.notifyDataSetChanged();
				} else if ( action.equals("forward") ) {
					Toast.makeText(CommunityDashboardActivity.this, "转发成功", Toast.LENGTH_SHORT).show();
					if ( action_message.getForwardMessage() != null ) {
						// The broadcast carries the new forwarding message; the count raised
						// belongs to the original it forwards, found through getForwardMessage.
						int index = Utils.findCommunityMessageInList(mList, action_message.getForwardMessage().getCommnityMessageID());
						if ( index >= 0 && index < mList.size() ) {
							CommunityMessage m = mList.get(index);
							m.setForwardTimes(m.getForwardTimes() + 1);
						}
					}
					mAdapter.notifyDataSetChanged();
				} else if ( action.equals("comment") ) {
					if ( action_message != null ) {
						Toast.makeText(CommunityDashboardActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
						// Here the broadcast carries the commented message itself, so its own
						// comment count is raised by one.
						int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
						if ( index >= 0 && index < mList.size() ) {
							CommunityMessage m = mList.get(index);
							m.setCommentTimes(m.getCommentTimes() + 1);
						}
						mAdapter.notifyDataSetChanged();
					}
				} 
			}});
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorverix.geonlinelearning.communitymessageaction");
		// From API 33 the flag form is used so the receiver is not exported to other apps; older
		// versions only have the two-argument overload.
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			registerReceiver(mActionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mActionReceiver, filter);
		}
		
		// PullToRefreshListView
		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pull-from-start is enabled; loading further pages is driven by the
		// last-item-visible listener instead.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// The flag is set before the fetch so getServerData clears the list; if a fetch is
				// already running, getServerData returns early and that fetch's onFinish clears
				// the flag.
				mCompleteRefreshing = true;
				getServerData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Loads more only when idle and rows remain: with 20 loaded of 45, page 1 is
				// requested; with 45 of 45 nothing happens.
				if ( mIsDownloadingContent == false && mList.size() < mTotalCount) {
					mCurrentPage += 1;
					getServerData();
				}
			}});
		
		// 获取传递的昵称字段
		try {
			// Reads the owner's nickname; a missing extra leaves mNickName null and the fallback
			// below applies.
			mNickName = getIntent().getStringExtra(INTENT_KEY_NICKNAME);
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// No nickname means the dashboard of the logged-in user, which isUserDashboard later
		// detects.
		if ( mNickName == null ) {
			mNickName = User.getInstance().getNickName();
		}
		
		TextView title = (TextView) findViewById(R.id.title);
		title.setText(mNickName);
		
		// 赠送礼物与发送私信
		send_gift_button = (ImageView) findViewById(R.id.send_gift_button);
		send_gift_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// The nickname goes into a query string, so it is URL-encoded as UTF-8 before
					// being appended to the gift page URL.
					String encoded_nickName = URLEncoder.encode(mNickName, "UTF-8");
					Intent intent = new Intent(CommunityDashboardActivity.this, CordovaWebActivity.class);
					intent.putExtra("title", "送礼物");
					intent.putExtra("url", ServerRestClient.SERVER_URL + "/app/api/blog/allGift.jsp?nickName="+encoded_nickName);
		            startActivity(intent);	
				} catch(UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}});
		
		send_pm_button = (ImageView )findViewById(R.id.send_pm_button);
		send_pm_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommunityDashboardActivity.this,Chating.class);
				// Opens a private chat with the dashboard's owner, passed under the "nickname"
				// key.
				intent.putExtra("nickname", mNickName);
				startActivity(intent);
			}});
		
		// Both messages run on the main looper after onCreate returns, in the order sent.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
		myHandler.sendEmptyMessage(GET_SERVER_DATA);
	}
	
	@Override
	public void onDestroy() {
		// The receiver is created unconditionally in onCreate, and this check guards unregistering
		// it.
		if ( mActionReceiver != null ){
			unregisterReceiver(mActionReceiver);
		}
		super.onDestroy();
	}
	
	/**
	 * The handler is built in a field initializer during construction, so it binds to the looper
	 * of the thread creating the activity and runs these cases there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case REFRESH_VIEW:
					try {
						// The first REFRESH_VIEW creates and attaches the adapter, and later ones
						// only notify it. The gift and private-message buttons, with their words, are
						// hidden on the user's own dashboard.
						if ( mAdapter != null ) {
							mAdapter.notifyDataSetChanged();
						} else {
							mAdapter = new MyAdapter();
							mPullRefreshListView.setAdapter(mAdapter);
						}
						if (isUserDashboard()) {
							((View) send_pm_button.getParent()).setVisibility(View.GONE);
							((View) send_gift_button.getParent()).setVisibility(View.GONE);
						} else {
							((View) send_pm_button.getParent()).setVisibility(View.VISIBLE);
							((View) send_gift_button.getParent()).setVisibility(View.VISIBLE);
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case GET_SERVER_DATA:
					getServerData();
					break;
				case SHOW_PROGRESS_DIALOG:
					try {
						// Any earlier dialog is dismissed and dropped before a new one is built;
						// msg.obj must be the String shown as its message.
						if ( mProgressDialog != null ) {
							if ( mProgressDialog.isShowing() ) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						mProgressDialog = new ProgressDialog(CommunityDashboardActivity.this);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMessage((String)msg.obj);
						mProgressDialog.show();
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
				case DISMISS_PROGRESS_DIALOG:
					try {
						// Dismisses only a showing dialog; the reference is kept until the next
						// SHOW_PROGRESS_DIALOG replaces it.
						if ( mProgressDialog != null && mProgressDialog.isShowing() ){
							mProgressDialog.dismiss();
						}
					} catch(Exception e) {
						e.printStackTrace();
					}
					break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled results are ignored. Case 0 crops the image at TakePhotoUtil.tempImagePath,
		// case 1 crops a picked image, case 2 receives the cropped upload's fileId; crops use 320
		// by 133.
		if( resultCode == Activity.RESULT_OK ){
			switch (requestCode) {
				case 0:
					TakePhotoUtil.startCrop(CommunityDashboardActivity.this, TakePhotoUtil.tempImagePath, 320, 133);
					break;
				case 1:
					Uri uri = data.getData();
					String filePath = "";
					// content URIs are resolved to a file path through Utils, file URIs give their
					// path directly; any other scheme leaves the path empty and no crop starts.
					if( uri.getScheme().equals("content") ){
						filePath = Utils.getRealPathFromUri(CommunityDashboardActivity.this, uri);
					} else if ( uri.getScheme().equals("file") ) {
						filePath = uri.getPath();
					}
					if ( filePath.length() > 0 ) {
						TakePhotoUtil.startCrop(CommunityDashboardActivity.this, filePath, 320, 133);
					}
					break;
				case 2:
					String fileId = data.getStringExtra("fileId");
					// On success the dashboard is fetched again so the header can load the new
					// banner URL.
					ServerRestClient.updateUserBackground(fileId, new AsyncHttpResponseHandler(){
		                @Override
		                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		                	myHandler.sendEmptyMessage(GET_SERVER_DATA);
		                }
		                @Override
		                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		                	Toast.makeText(CommunityDashboardActivity.this, "修改背景图失败，请稍后再试", Toast.LENGTH_SHORT).show();
		                }});
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Header data for the dashboard's owner; an empty WeiUser until the first response, then
	 * replaced with each response.
	 */
	private WeiUser mWeiUser = new WeiUser();
	/**
	 * Fetches the current page and header data; results are appended to mList and shown through
	 * REFRESH_VIEW.
	 */
	private void getServerData() {
		if ( mIsDownloadingContent == true ) {
			return;
		}
		// The adapter is notified right after clearing so the list never draws rows for messages
		// no longer in mList.
		if ( mCompleteRefreshing == true ) {
			mList.clear();
			if ( mAdapter != null ) {
				mAdapter.notifyDataSetChanged();
			}
			mCurrentPage = 0;
		}
		mIsDownloadingContent = true;
		// The request is keyed by nickname and page; these callbacks update mList, mWeiUser and
		// the views directly.
		ServerRestClient.getCommunityDashboard(mNickName, mCurrentPage, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get community dashboard success="+response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// A server "error" key shows a dialog that closes the activity when confirmed;
					// the return skips parsing, and onFinish still runs.
					if (jsonObject.has("error")) {
						AlertDialog.Builder builder = new AlertDialog.Builder(CommunityDashboardActivity.this);
						builder.setTitle("提示");
						builder.setMessage(jsonObject.getString("error"));
						builder.setPositiveButton("好的", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
						builder.create().show();
						return;
					}
					
					// The header fields are parsed from the whole response object, replacing the
					// previous mWeiUser.
					mWeiUser = WeiUser.initWithDict(jsonObject);
					// 消息列表
					if ( jsonObject.has("myInvitation") ) {
						JSONObject myMessageDict = jsonObject.getJSONObject("myInvitation");
						if ( myMessageDict.has("items") ) {
							// Items are appended in order; "totalCount" is preferred over "total",
							// and if neither is present mTotalCount keeps its earlier value.
							JSONArray jsonArray = (JSONArray)myMessageDict.get("items");
							for ( int j = 0; j < jsonArray.length(); j++ ) {
								JSONObject jsonObjectItem = (JSONObject) jsonArray.get(j);
								CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
								mList.add(m);
							}
							if ( myMessageDict.has("totalCount") ) {
								mTotalCount = myMessageDict.getInt("totalCount");
							} else if ( myMessageDict.has("total") ) {
								mTotalCount = myMessageDict.getInt("total");
							}
						}
					}
					
					// 关系
					if ( jsonObject.has("attentionState") ) {
						// Maps the follow state to two flags; any unrecognised string clears both,
						// and an absent key leaves what initWithDict set.
						String state = jsonObject.getString("attentionState");
						if ( state.equalsIgnoreCase("relationEachOther") ) {
							mWeiUser.setMeFollowHer(true);
							mWeiUser.setHerFollowMe(true);
						} else if ( state.equalsIgnoreCase("justMeRelationHe") ) {
							mWeiUser.setMeFollowHer(true);
							mWeiUser.setHerFollowMe(false);
						} else if ( state.equalsIgnoreCase("justHeRelationMe") ) {
							mWeiUser.setMeFollowHer(false);
							mWeiUser.setHerFollowMe(true);
						} else {
							mWeiUser.setMeFollowHer(false);
							mWeiUser.setHerFollowMe(false);
						}
					}
				} catch ( Exception e ) {
					// A parse failure shows its message in a toast; items added before the failure
					// stay in mList.
					Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
				}	
				if ( mAdapter != null ) {
					mAdapter.notifyDataSetChanged();
				}
				// REFRESH_VIEW also creates and attaches the adapter if it does not exist yet.
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
			}
			@Override
			public void onFinish() {
				// Runs after success or failure, releasing the request guard and ending the
				// pull-to-refresh animation.
				mIsDownloadingContent = false;
				mCompleteRefreshing = false;
				mPullRefreshListView.onRefreshComplete();
				super.onFinish();
			}
		});
	}
	
	/**
	 * True when no nickname is set or it matches the logged-in user's nickname.
	 */
	private boolean isUserDashboard() {
		return (mNickName == null || mNickName.length() == 0 || mNickName.equals(User.getInstance().getNickName()));
	}
	
	/**
	 * Row 0 is the profile header and rows 1 to n are messages; the count is mList.size() + 1 so
	 * the header shows even with no messages.
	 */
	private class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mList.size() + 1;
		}
		@Override
		public int getViewTypeCount() {
            return 2;
        }
		@Override
        public int getItemViewType(int position) {
			// Two view types keep recycled header rows and message rows apart, so case 1 can cast
			// the tag of any convertView it receives.
			if ( position == 0 ) {
				return 0;
			} else {
				return 1; 
			}
        }
		@Override
		public Object getItem(int position) { return null; }
		@Override
		public long getItemId(int position) { return 0; }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			int viewType = getItemViewType(position);
			switch(viewType) {
				case 0:
					// The header ignores convertView and is inflated afresh on each call, so it
					// always reflects the current mWeiUser.
					convertView = LayoutInflater.from(CommunityDashboardActivity.this).inflate(R.layout.list_item_community_dashboard, parent, false);
					// set banner
					ImageView avatarBanner = (ImageView) convertView.findViewById(R.id.avatar_banner);
					Picasso.with(CommunityDashboardActivity.this)
								.load(mWeiUser.getBannerUrl()).placeholder(R.drawable.community_dashobard_default_bg)
								.into(avatarBanner);
					avatarBanner.setOnClickListener(new OnClickListener(){
						@Override
						public void onClick(View arg0) {
							// Only on the user's own dashboard does a banner tap open the photo
							// chooser; its results arrive in onActivityResult.
							if ( isUserDashboard() ) {
								TakePhotoUtil.PhotoChooseOption(CommunityDashboardActivity.this, "修改背景图");
							}
						}});
					// set user icon
					ImageView avatarIcon = (ImageView) convertView.findViewById(R.id.avatar_icon);
					Picasso.with(CommunityDashboardActivity.this)
								.load(mWeiUser.getIconUrl())
								.placeholder(R.drawable.community_avatar_icon)
								.transform(new CircleTransform())
								.into(avatarIcon);
					// set user real name and department
					TextView realNameTextView = (TextView) convertView.findViewById(R.id.real_name);
					realNameTextView.setText(mWeiUser.getRealName());
					TextView departmentTextView = (TextView)convertView.findViewById(R.id.department);
					departmentTextView.setText(mWeiUser.getMajorDepartmentDisplay());
					TextView organizationTextView = (TextView)convertView.findViewById(R.id.organization);
					organizationTextView.setText(mWeiUser.getOrganizationDisplay());
					// set user following number
					TextView followingNumberTextView = (TextView)convertView.findViewById(R.id.followingNumberTextView);
					followingNumberTextView.setText(mWeiUser.getFollowingNumber()+"");
					// set user follower number
					TextView followerNumberTextView = (TextView)convertView.findViewById(R.id.followerNumberTextView);
					followerNumberTextView.setText(mWeiUser.getFollowerNumber()+"");
					// set following list button
					View followingListButton = convertView.findViewById(R.id.followingListButton);
					followingListButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(CommunityDashboardActivity.this, WeiUserListActivity.class);
							intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.following);
							intent.putExtra(WeiUserListActivity.INTENT_KEY_NICKNAME, mNickName);
							startActivity(intent);
						}});
					// set follower list button
					View followerListButton = convertView.findViewById(R.id.followerListButton);
					followerListButton.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(CommunityDashboardActivity.this, WeiUserListActivity.class);
							intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.follower);
							intent.putExtra(WeiUserListActivity.INTENT_KEY_NICKNAME, mNickName);
							startActivity(intent);
						}});
					// set relationship button
					ImageView relationshipButton = (ImageView) convertView.findViewById(R.id.relationship_button);
					// The follow button is hidden on the user's own dashboard; otherwise it shows
					// mutual, followed, or follow depending on the two flags.
					if ( isUserDashboard() ) {
						relationshipButton.setVisibility(View.GONE);
					} else {
						relationshipButton.setVisibility(View.VISIBLE);
						if ( mWeiUser.isMeFollowHer() ) {
							if ( mWeiUser.isHerFollowMe() ) {
								relationshipButton.setImageResource(R.drawable.mutual_follow_button);
							} else {
								relationshipButton.setImageResource(R.drawable.followed_button);
							}
						} else {
							relationshipButton.setImageResource(R.drawable.go_follow_button);
						}
					
						relationshipButton.setOnClickListener(new OnClickListener(){
							@Override
							public void onClick(View arg0) {
								// Accounts marked as not unfollowable show a toast and keep their
								// state.
								if ( mWeiUser.isCanUnfollow() == false ) {
									Toast.makeText(CommunityDashboardActivity.this, 
											"该账户属于必须关注账户，无法取消关注", Toast.LENGTH_SHORT).show();
									return;
								}
								
								// The local state flips before the request, and the message
								// carries the new state; on success the broadcast lets the
								// receiver update every listed message from this sender and the
								// header.
								mWeiUser.setMeFollowHer(!mWeiUser.isMeFollowHer());
								final CommunityMessage message = new CommunityMessage();
								message.setSenderName(mNickName);
								message.setIsfollowing(mWeiUser.isMeFollowHer());
								ServerRestClient.toggleRelationship(message.getSenderName(), new AsyncHttpResponseHandler() {
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										String response = Utils.getResponseString(responseBody);
										Utils.logDebug("***toggle relationship success="+response);
										try {
											JSONObject jsonObject = new JSONObject(response);
											if ( jsonObject.has("aboutRelation")) {
												String des = jsonObject.getString("aboutRelation");
												Toast.makeText(CommunityDashboardActivity.this, des, Toast.LENGTH_SHORT).show();
											}
											
											Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
											intent.putExtra("action", "relationship");
											intent.putExtra("message", message);
											sendBroadcast(intent);
										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
									}});
							}});
					}
				break;
				case 1:
					CommunityMessageHolderView holderView;
					if (convertView == null) {
						convertView = LayoutInflater.from(CommunityDashboardActivity.this).inflate(R.layout.list_item_commuinty_message, parent, false);
						holderView = new CommunityMessageHolderView();
						holderView.linkView(CommunityDashboardActivity.this, convertView);
						convertView.setTag(holderView);
					} else {
						holderView = (CommunityMessageHolderView) convertView.getTag();
					}
					// Positions are shifted by one for the header; listIndex stores the adapter
					// position, header included.
					CommunityMessage message = mList.get(position - 1);
					message.listIndex = position;
					holderView.setupWithCommunityMessage(CommunityDashboardActivity.this, message);
				break;
			}
			return convertView;
		}
	}
}
