/*
 * Shows a searchable, pull-to-refresh, paged list of users in one of four modes taken from the
 * launching intent, and lets each row toggle a follow relationship. onCreate wires the list,
 * search bar and back button, then posts GET_SERVER_DATA to myHandler. getServerData picks the
 * request for the mode, and its callbacks feed downloadOnSuccess and then downloadOnFinish. mList,
 * the download flags and mTotalCount are shared by all of these; mIsDownloadingContent keeps one
 * request in flight, and mList is appended to for paging but cleared by a refresh response.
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
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.model.WeiUser;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeiUserListActivity extends BaseActivity {
	
	/**
	 * Values of Message.what that myHandler acts on; any other value is ignored.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int GET_SERVER_DATA = 2;
	private static final int PULL_TO_REFRESH = 7;
	
	public static String INTENT_KEY_MODE = "mode";
	/**
	 * When this extra is absent or empty, onCreate falls back to the signed-in user's nickname.
	 */
	public static String INTENT_KEY_NICKNAME = "nickname";	//指定要把 关注列表和 粉丝列表指向到这个nickname
	
	private PullToRefreshListView mPullRefreshListView;
	private ImageView mStatusImageView;
	private EditText mSearchBar;
	private String mSearchString;
	private MyAdapter mAdapter;
	/**
	 * MyAdapter is given this same list reference, so changes here show after
	 * notifyDataSetChanged.
	 */
	private ArrayList<WeiUser> mList = new ArrayList<WeiUser>();
	private WeiUserListMode mCurrentMode;
	private String mNickName;
	/**
	 * True from the start of a request until its onFinish; while set, getServerData starts nothing
	 * new.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * Asks the next request to start at offset 0 and replace the list; set by pull-to-refresh,
	 * search edits and replayed refreshes.
	 */
	private boolean mCompleteRefreshing = false;
	/**
	 * Copy of mCompleteRefreshing taken when a request starts, so the response still knows to
	 * clear mList after downloadOnFinish resets mCompleteRefreshing.
	 */
	private boolean mLoadingRefresh = false;
	/**
	 * Records a refresh asked for while a request was running; downloadOnFinish replays it once.
	 */
	private boolean mPendingRefresh = false;
	/**
	 * Server-reported total; paging stops once mList holds this many items, and the value is kept
	 * if a response carries neither count field.
	 */
	private int mTotalCount = 0;
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first REFRESH_VIEW creates and attaches the adapter; later ones only redraw it.
			case REFRESH_VIEW:
				try {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new MyAdapter(mList);
						mPullRefreshListView.setAdapter(mAdapter);
					}
					// The status image doubles as the empty-list picture and is hidden once any
					// user is loaded.
					if (mList.size() == 0) {
						mStatusImageView.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					} else {
						mStatusImageView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
			case GET_SERVER_DATA:
				getServerData();
				break;
			case PULL_TO_REFRESH:
				mPullRefreshListView.setRefreshing();
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wei_user_list);
		
		try {
			// Read inside try so a missing or wrongly typed extra leaves the mode null instead of
			// crashing; then no title text is set.
			mCurrentMode = (WeiUserListMode) getIntent().getSerializableExtra(INTENT_KEY_MODE);
			mNickName = getIntent().getStringExtra(INTENT_KEY_NICKNAME);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (mNickName == null || mNickName.length() == 0) {
			mNickName = User.getInstance().getNickName();	//如果没指定，就指向自己的粉丝和关注列表
		}
		
		TextView titleButton = (TextView)findViewById(R.id.textview_title);
		if (mCurrentMode == WeiUserListMode.newFriend) {
			titleButton.setText("添加关注");
		} else if (mCurrentMode == WeiUserListMode.atList) {
			titleButton.setText("联系人");
		} else if (mCurrentMode == WeiUserListMode.following) {
			titleButton.setText("关注");
		} else if (mCurrentMode == WeiUserListMode.follower) {
			titleButton.setText("粉丝");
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
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time before reloading from
				// offset 0.
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				mCompleteRefreshing = true;
				getServerData();
			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// With 20 of 45 users loaded, reaching the last row requests start=20; at 45 of
				// 45, or mid-request, nothing is sent.
				if (!mIsDownloadingContent && mList.size()<mTotalCount) {
					getServerData();
				}
			}
		});
		
		mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Clicked positions are one higher than indexes in mList, so one is subtracted;
				// this relies on one row sitting ahead of the users in the list.
				final WeiUser user = mList.get(position-1);
				// In atList mode the chosen nickname goes back to the caller with RESULT_OK; other
				// modes open that user's dashboard.
				if (mCurrentMode == WeiUserListMode.atList) {	//如果是通讯录发微薄@人，就选到上一级页面
					Intent returnIntent = new Intent();
					returnIntent.putExtra("nickname", user.getName());
					setResult(RESULT_OK, returnIntent); 
					finish();
				} else {
					Intent intent = new Intent(WeiUserListActivity.this, CommunityDashboardActivity.class);
					intent.putExtra("nickname", user.getName());
					startActivity(intent);
				}
			}
		});
		
		mSearchBar = (EditText)findViewById(R.id.search_bar);
		mSearchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text clears the search. Every edit reloads from offset 0, or is
				// queued through mPendingRefresh if a load is running.
				String cleanStr = s.toString().trim();
				if (cleanStr.length() > 0) {
					mSearchString = cleanStr;
				} else {
					mSearchString = null;
				}
				mCompleteRefreshing = true;
				getServerData();
			}
		});
		
		// Sent through the handler, so the first load runs after onCreate has returned.
		myHandler.sendEmptyMessage(GET_SERVER_DATA);
		// Visible until the first REFRESH_VIEW hides it or swaps in the empty-list picture.
		mStatusImageView.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Parses one page of users from the response "items" array, replacing mList for a refresh
	 * request and appending to it for a page request.
	 */
	private void downloadOnSuccess(final String response) {
		try {
			if (mLoadingRefresh) {
				mList.clear();
			}
			JSONObject jsonObject = new JSONObject(response);
			// Each array entry becomes a WeiUser through WeiUser.initWithDict and is added in
			// server order.
			JSONArray jsonArray = (JSONArray)jsonObject.get("items");
			for(int j=0; j<jsonArray.length(); j++) {
				JSONObject jsonObjectItem = (JSONObject)jsonArray.get(j);
				WeiUser u = WeiUser.initWithDict(jsonObjectItem);
				mList.add(u);
			}
			// "totalCount" is preferred; "total" is read only when "totalCount" is absent.
			if (jsonObject.has("totalCount")) {
				mTotalCount = jsonObject.getInt("totalCount");
			} else if (jsonObject.has("total")) {
				mTotalCount = jsonObject.getInt("total");
			}
		} catch (Exception e) {
			// A parse error shows its message as a toast. Users added before the error stay in
			// mList, and REFRESH_VIEW is still sent below.
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	/**
	 * Runs from each request's onFinish, which the HTTP library calls after both success and
	 * failure. The flags are cleared first; otherwise the replayed getServerData would only set
	 * mPendingRefresh again.
	 */
	private void downloadOnFinish() {
		mIsDownloadingContent = false;
		mCompleteRefreshing = false;
		mPullRefreshListView.onRefreshComplete();
		if (mPendingRefresh) {
			mPendingRefresh = false;
			mCompleteRefreshing = true;
			getServerData();
		}
	}
	
	private void getServerData() {
		// Only one request runs at a time; a refresh or search started while a page is loading is
		// run once that load finishes.
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;
			// start is the number already loaded, e.g. 20 users gives start=20 for the next page,
			// while a refresh always asks from 0.
			mLoadingRefresh = mCompleteRefreshing;
			int start = mList.size();
			if (mCompleteRefreshing) {
				start = 0;
			}
			
			// atList and following use the same following request; newFriend passes the search
			// string before the offset and sends no nickname.
			if (mCurrentMode == WeiUserListMode.newFriend) {
				ServerRestClient.getNewFriendList(mSearchString, start, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get new friend list success="+response);
						downloadOnSuccess(response);
					}
					@Override
					public void onFinish() {
						downloadOnFinish();
						super.onFinish();
					}
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						// Failure only shows a toast; onFinish still resets the download flags.
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}
				});
			} else if (mCurrentMode == WeiUserListMode.atList || mCurrentMode == WeiUserListMode.following) {
				ServerRestClient.getMyFollowingList(start, mSearchString, mNickName, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get following list success="+response);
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
			} else if (mCurrentMode == WeiUserListMode.follower) {
				ServerRestClient.getMyFollowerList(start, mSearchString, mNickName, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get follower list success="+response);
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
		} else if (mCompleteRefreshing) {
			mPendingRefresh = true;
		}
	}
	
	/**
	 * Draws one row per user in the activity's shared list; row clicks are handled by the
	 * activity, not through getItem.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<WeiUser> mList;
		
		public MyAdapter(ArrayList<WeiUser> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// Both branches yield mList.size().
			return mList.size() == 0 ? 0 : mList.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns no item; the click listener reads the activity's mList directly.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			HolderView holderView = null;
			// Rows are inflated only when no recycled view is offered; the holder saves repeating
			// findViewById on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(WeiUserListActivity.this).inflate(R.layout.list_item_wei_user, parent, false);
				
				holderView = new HolderView();
				holderView.icon = (ImageView) convertView.findViewById(R.id.icon);
				holderView.name = (TextView) convertView.findViewById(R.id.name);
				holderView.vip_indicator = (ImageView) convertView.findViewById(R.id.vip_indicator);
				holderView.relationshipButton = (ImageView)convertView.findViewById(R.id.relationship_button);
				
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			
			final WeiUser user = mList.get(position);
			
			// The placeholder shows while the avatar loads, and CircleTransform crops the loaded
			// image.
			Picasso.with(WeiUserListActivity.this).load(user.getIconUrl()).placeholder(R.drawable.community_avatar_icon).transform(new CircleTransform()).into(holderView.icon);
			
			holderView.name.setText(user.getName());
			if (user.isVip()) {
				holderView.vip_indicator.setVisibility(View.VISIBLE);
			} else {
				holderView.vip_indicator.setVisibility(View.GONE);
			}
			
			// Mutual follow, one-way follow and not-followed each get their own button image.
			if (user.isMeFollowHer()) {
				if (user.isHerFollowMe()) {
					holderView.relationshipButton.setImageResource(R.drawable.mutual_follow_button);
				} else {
					holderView.relationshipButton.setImageResource(R.drawable.followed_button);
				}
			} else {
				holderView.relationshipButton.setImageResource(R.drawable.go_follow_button);
			}
			
			// newFriend always shows the button, atList and unknown modes hide it, and
			// follower/following hide it only on the signed-in user's own row.
			if (mCurrentMode == WeiUserListMode.newFriend) {
				holderView.relationshipButton.setVisibility(View.VISIBLE);
			} else if (mCurrentMode == WeiUserListMode.atList) {
				holderView.relationshipButton.setVisibility(View.GONE);
			} else if (mCurrentMode == WeiUserListMode.follower || mCurrentMode == WeiUserListMode.following) {
				if (user.getName().equals(User.getInstance().getNickName())) {
					holderView.relationshipButton.setVisibility(View.GONE);
				} else {
					holderView.relationshipButton.setVisibility(View.VISIBLE);
				}
			} else {
				holderView.relationshipButton.setVisibility(View.GONE);
			}
			
			// A new listener is set on each bind, so a recycled row acts on the user it currently
			// shows.
			holderView.relationshipButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Users flagged as not unfollowable get a toast instead of a request.
					if (!user.isCanUnfollow()) {
						Toast.makeText(WeiUserListActivity.this, "该账户属于必须关注账户，无法取消关注", Toast.LENGTH_SHORT).show();
					} else {
						// The follow flag is flipped locally before the request; a response
						// carrying "aboutRelation" shows that text and redraws the rows with the
						// new state.
						user.setMeFollowHer(!user.isMeFollowHer());
						ServerRestClient.toggleRelationship(user.getName(), new AsyncHttpResponseHandler() {
							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String response = Utils.getResponseString(responseBody);
								Utils.logDebug("***toggle relationship success="+response);
								try {
									JSONObject jsonObject = new JSONObject(response);
									if (jsonObject.has("aboutRelation")) {
										String des = jsonObject.getString("aboutRelation");
										Toast.makeText(WeiUserListActivity.this, des, Toast.LENGTH_SHORT).show();
										myHandler.sendEmptyMessage(REFRESH_VIEW);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {}
						});
					}
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's child views; stored as the row's tag and read back when the row is recycled.
	 */
	private class HolderView {
		private ImageView icon;
		private TextView name;
		private ImageView vip_indicator;
		private ImageView relationshipButton;
	}
}
