package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.CategoryGridAdapter;
import com.dorverix.geonlinelearning.adapter.CategoryGridAdapter.onItemClickListener;
import com.dorverix.geonlinelearning.adapter.CommunityMessageAdapter;
import com.dorverix.geonlinelearning.model.Category;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.CommunityMessageActionReceiver;
import com.dorverix.geonlinelearning.utils.CommunityMessageActionReceiver.onReceiveListener;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.AutofitTextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CommunityFragment extends Fragment 
{	
	public PullToRefreshListView mPullRefreshListView;
	private CommunityMessageAdapter mAdapter;
	private CategoryGridAdapter mCategoryAdapter;
	private GridView mCategoryGridView;
	private ImageView mStatusImageView;
	private ImageView mStatusImageView2;
	private String dataCachePath = "";	
	
	private static final int REFRESH_VIEW = 1;
    private static final int REFRESH_CATEGORY_VIEW = 0x3;    
    private static final int PULL_TO_REFRESH = 0x7;
    
	private ArrayList<CommunityMessage> mList = new ArrayList<CommunityMessage>();
	private List<Category> mListCategories = new ArrayList<Category>();	
	
	private boolean mIsDownloadingContent = false;
	private boolean mCompleteRefreshing = false;
	private int mTotalCount = 0;	
	boolean isDoingAnimation;
	private boolean mIsFilterMode = false;
	private Category mSelectedCategory = null;
	
	TextView titleButton;
	View topMenu;
	
	View atListMenuButton;
	View commentAtListMenuButton;
	View commentListMenuButton;
	View thumbupListMenuButton;
	View pmListMenuButton;
	View giftListMenuButton;
	View favouriteListMenuButton;	
	
	View dashboardMenuButton;
	
	ImageView mBadgeIndicator;	
	AutofitTextView favouriteNumberView;
	
	CommunityMessageActionReceiver mActionReceiver;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.community_layout, container, false);
		
		layout.findViewById(R.id.ivBack).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{		
		super.onActivityCreated(savedInstanceState);
		
		dataCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/community_message_home";
		
		mActionReceiver = new CommunityMessageActionReceiver();		
		mActionReceiver.setOnReceiveListener(new onReceiveListener() {			
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getStringExtra("action");
				CommunityMessage action_message = intent.getParcelableExtra("message");
				
				if(action == null)
				{
					return;
				}
				// The action is carried in the "action" extra. The affected message, when there is
				// one, is in the "message" extra.
				if(action.equals("delete"))
				{
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					// The position must fall inside the list. A message that is not in this feed
					// is ignored.
					if(index >= 0 && index < mList.size())
					{
						mList.remove(index);
						// The total is kept in step with the list, so the load-more check stays
						// accurate after a local delete.
						mTotalCount--;
						if(mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
				else if(action.equals("favourite"))
				{
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if(index >= 0 && index < mList.size())
					{
						CommunityMessage message = (CommunityMessage)mList.get(index);
						message.setHasFavourited(true);
						
						Toast.makeText(getActivity(), "已加入收藏", Toast.LENGTH_SHORT).show();
						
						//更新顶部 “我的收藏” 数字						
					    String favouriteString = favouriteNumberView.getText().toString();
					    // "99+" and "N" are not exact counts and cannot be incremented, so they
					    // are left as they are. Any other non-numeric text is ignored by the
					    // catch.
					    if(!favouriteString.equals("99+") && !favouriteString.equalsIgnoreCase("N"))
					    {
					    	try {
								int myNum = Integer.parseInt(favouriteString);
								myNum++;
								// For example, 99 becomes 100 and shows as "99+".
								if(myNum > 99)
								{
									favouriteNumberView.setText("99+");
								}
								else if(myNum > 0)
								{
									favouriteNumberView.setText("" + myNum);
								}
								
							} catch (NumberFormatException e) {}
					    }
					    
						
						
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
				else if(action.equals("unfavourite"))
				{
					int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
					if(index >= 0 && index < mList.size())
					{
						CommunityMessage message = (CommunityMessage)mList.get(index);
						message.setHasFavourited(false);
						
						Toast.makeText(getActivity(), "已取消收藏", Toast.LENGTH_SHORT).show();
						
						//更新顶部 “我的收藏” 数字
					    String favouriteString = favouriteNumberView.getText().toString();
					    // "99+" stays as it is after removing a favourite, because the exact count
					    // behind it is not known.
					    if(!favouriteString.equals("99+") && !favouriteString.equalsIgnoreCase("N"))
					    {
					    	try {
								int myNum = Integer.parseInt(favouriteString);
								myNum--;
								if(myNum > 99)
								{
									favouriteNumberView.setText("99+");
								}
								else if(myNum > 0)
								{
									favouriteNumberView.setText("" + myNum);
								}
								else
								{
									favouriteNumberView.setText("0");
								}
								
							} catch (NumberFormatException e) {}
					    }
						
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}	
				else if(action.equals("relationship"))
				{					
					// Follow state belongs to the sender, so every message from that sender name
					// is updated.
					for (CommunityMessage message : mList) 
					{
						if(action_message.getSenderName().equals(message.getSenderName()))
						{
							message.setIsfollowing(action_message.isIsfollowing());
						}
					}
					myHandler.sendEmptyMessage(REFRESH_VIEW);
				}
				else if(action.equals("compose"))
				{
					if(action_message != null)
					{
						mList.add(0, action_message);
						
						//增加总数量
						mTotalCount++;
						if(mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}
						//通知重新刷新数据
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
				else if(action.equals("forward"))
				{
					//如果是转发成功，则在列表中增加现在转发的数据
					if(action_message != null)
					{
						// The forward is inserted first. Then the original message, if it is
						// loaded, gets its forward count raised by one.
						mList.add(0, action_message);
						//增加总数量
						mTotalCount++;
						
						//修改被转发的微博
						if(action_message.getForwardMessage() != null)
						{
							int index = Utils.findCommunityMessageInList(mList, action_message.getForwardMessage().getCommnityMessageID());
							if(index >= 0 && index < mList.size())
							{
								CommunityMessage m = (CommunityMessage)mList.get(index);
								m.setForwardTimes(m.getForwardTimes() + 1);								
							}
						}
						if(mAdapter != null)
						{
							mAdapter.notifyDataSetChanged();
						}
						
						//通知重新刷新数据
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
				else if(action.equals("comment"))
				{
					//如果是评论成功，则修改评论数量
					if(action_message != null)
					{
						Toast.makeText(getActivity(), "评论成功", Toast.LENGTH_SHORT).show();
						int index = Utils.findCommunityMessageInList(mList, action_message.getCommnityMessageID());
						if(index >= 0 && index < mList.size())
						{
							CommunityMessage m = (CommunityMessage)mList.get(index);
							m.setCommentTimes(m.getCommentTimes() + 1);
						}
						
						//通知重新刷新数据
						myHandler.sendEmptyMessage(REFRESH_VIEW);
					}
				}
			}
		});
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// fragment.
		filter.addAction("com.dorverix.geonlinelearning.communitymessageaction");		
		getActivity().registerReceiver(mActionReceiver, filter);
		
		
		mStatusImageView = (ImageView) getActivity().findViewById(R.id.status_image_view_community_home);
		mStatusImageView2 = (ImageView) getActivity().findViewById(R.id.status_image_view_community_home2);
		
		//侧边栏
		TextView toggleButton = (TextView)getActivity().findViewById(R.id.sidemenu_toggle_button_community);
		toggleButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
			}
		});
		
		
		//搜索按钮
		View searchButton = getActivity().findViewById(R.id.search_button_community);
		searchButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CommunityMessageSearchActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		//创建 QuickAction 弹出对话框
		final ActionItem composeItem= new ActionItem(1, "我要发帖");
		final ActionItem addFriendItem = new ActionItem(1, "加好友");		
		final QuickAction quickAction = new QuickAction(getActivity(), QuickAction.VERTICAL);
		quickAction.addActionItem(composeItem);
		quickAction.addActionItem(addFriendItem);		
		//+ 按钮
		View addButton = getActivity().findViewById(R.id.add_button_community_home);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				closeTopMenu();
				
				quickAction.show(v);
			}
		});		
		quickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {			
			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// Both items share action id 1, so the choice is told apart by position: 0 is
				// compose, anything else is add friend.
				if ( pos == 0) { 
					Intent intent = new Intent(getActivity(), ComposeWeiboActivity.class);
					startActivityForResult(intent, 0);
				} else { //我要加好友							
					Intent intent = new Intent(getActivity(), WeiUserListActivity.class);
					intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.newFriend);
					getActivity().startActivity(intent);
				}
			}
		});
			
		//PullToRefreshListView
		mPullRefreshListView = (PullToRefreshListView)getActivity().findViewById(R.id.pull_refresh_list_community_home);        		
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
	                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				
				// Update the LastUpdatedLabel 
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				// A pull always reloads the personal feed and the category list, whatever tab is
				// selected. The in-flight flag is cleared so getServerData does not skip the
				// request.
				mCompleteRefreshing = true;
				mIsFilterMode = false;
				mIsDownloadingContent = false;
				getServerData();
			}
		});
		
		mPullRefreshListView
		.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				//准备载入更多数据
			   if (!mIsDownloadingContent && mList.size() < mTotalCount) {	
				   getServerData();
				}
			}
		});
		
		
		//列表项点击响应
        mPullRefreshListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
			}
	    });
        
        mPullRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {			
			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {
				// Any change in scroll state, including the start of a drag, closes an open top
				// menu.
				if(topMenu.getVisibility() == View.VISIBLE)
				{
					//动态关闭顶部菜单
					closeTopMenuWithAnimation();
				}
			}			
			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
                    	        		        		        	
		//点击标题, 弹出“我的...” 列表对话框
    	topMenu = getActivity().findViewById(R.id.community_home_menu);
    	    	
    	atListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_at_list);
    	commentAtListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_comment_at_list);
    	commentListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_comment_list);
    	thumbupListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_thumbup_list);
    	pmListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_pm_list);
    	giftListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_gift_list);
    	favouriteListMenuButton = topMenu.findViewById(R.id.community_home_menu_my_favourite_list);    	
    	
    	dashboardMenuButton = topMenu.findViewById(R.id.community_home_menu_dashboard);
		
    	mBadgeIndicator = (ImageView)getActivity().findViewById(R.id.new_message_indicator_community_home);
    	favouriteNumberView = (AutofitTextView)getActivity().findViewById(R.id.community_menu_button_my_favorite_number);
    	    	    	    	    	    	
    	setTopMenuButton(atListMenuButton, "@我的分享", 0, 0);
    	atListMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CommunityMessageListActivity.class);
				intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.atList);
				getActivity().startActivity(intent);
			}
		});
    	
    	setTopMenuButton(commentAtListMenuButton, "@我的评论", 0, 0);
    	commentAtListMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CommunityMessageListActivity.class);
				intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.commentAtList);
				getActivity().startActivity(intent);
			}
		});
    	
    	setTopMenuButton(commentListMenuButton, "评论", 0, 0);
    	commentListMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CommunityMessageListActivity.class);
				intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.comment);
				getActivity().startActivity(intent);
			}
		});
    	
    	setTopMenuButton(thumbupListMenuButton, "赞", 0, 0);
    	thumbupListMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CommunityMessageListActivity.class);
				intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.thumbup);
				getActivity().startActivity(intent);
			}
		});
    	
    	setTopMenuButton(pmListMenuButton, "私信", 0, 0);
    	pmListMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), MyPMListActivity.class);				
				getActivity().startActivity(intent);
			}
		});
    	
    	setTopMenuButton(giftListMenuButton, "礼物", 0, 0);
    	giftListMenuButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent(getActivity(), CordovaWebActivity.class);		
				intent.putExtra("title", "礼物");				
				intent.putExtra("url", ServerRestClient.SERVER_URL + "/app/api/blog/showGift.jsp");
				getActivity().startActivity(intent);			
			}
		});
    	
    	favouriteListMenuButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {				
				Intent intent = new Intent(getActivity(), CommunityMessageListActivity.class);
				intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.favourite);
				getActivity().startActivity(intent);				
			}
		});
    	
    	dashboardMenuButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), CommunityDashboardActivity.class);				
				getActivity().startActivity(intent);
			}
		});
    	           		    	
		titleButton = (TextView)getActivity().findViewById(R.id.title_community_home);
		String userName = User.getInstance().getNickName();
		int myWordCharacterCount = (userName != null)? userName.length() : 0;

		titleButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {								
				if(topMenu.getVisibility() == View.VISIBLE)
				{
					//关闭顶部菜单					
					closeTopMenuWithAnimation();
				}
				else
				{					
					//显示顶部菜单					
				    Animation animation = new 	TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
				                                          Animation.RELATIVE_TO_SELF,0,
				                                          Animation.RELATIVE_TO_SELF,-1,
				                                          Animation.RELATIVE_TO_SELF,0);
                    animation.setDuration(500);
                    animation.setAnimationListener(new AnimationListener() {
						
						@Override
						public void onAnimationStart(Animation animation) {
							topMenu.setVisibility(View.VISIBLE);
						}
						
						@Override
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						@Override
						public void onAnimationEnd(Animation animation) {
							
						}
					});				    
                    topMenu.startAnimation(animation);

					// The filter_button_off icon marks the menu as open. closeTopMenu switches it
					// back to filter_button_on.
					titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.filter_button_off, 0);
				}				
			}
		});
		
		
		//类别选择 GridView		
		mCategoryGridView = (GridView)getActivity().findViewById(R.id.category_gridview_community_home);
		mCategoryGridView.setOnTouchListener(new OnTouchListener() {	
			private float dx;
			private float dy;
			private long startClickTime;
			private float x1;
			private float x2;
			private float y1;
			private float y2;
			private final int MAX_CLICK_DURATION = 100;
			private final int MAX_CLICK_DISTANCE = 2;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				    case MotionEvent.ACTION_DOWN: {			            
				    	startClickTime = Calendar.getInstance().getTimeInMillis();
				    	x1 = event.getX();
			            y1 = event.getY();
			            break;
				    }
				    case MotionEvent.ACTION_MOVE:{
				    	break;
				    }
				    case MotionEvent.ACTION_UP: {
				        long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
				        
			            x2 = event.getX();
			            y2 = event.getY();
			            dx = x2 - x1;
			            dy = y2 - y1;
			            
			            // A touch counts as a tap when it lasts under 100 ms and moves under 2 px.
			            // Such a tap hides the grid.
			            if (clickDuration < MAX_CLICK_DURATION && dx < MAX_CLICK_DISTANCE && dy < MAX_CLICK_DISTANCE) {
			            	//执行点击事件
			            	mCategoryGridView.setVisibility(View.INVISIBLE);
			            }
			            
				        break;
				    }
				}
				// Returning false lets the grid still handle the touch, so item clicks and
				// scrolling keep working.
				return false;
			}
		});
		
		//筛选按钮
		ImageView bottomFilterButton = (ImageView)getActivity().findViewById(R.id.bottom_filter_button_community_home);
		bottomFilterButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {								
				mCategoryGridView.setVisibility(View.VISIBLE);
				
				//add animation				
		        /** 从下方滑入的平移动画*/ 
				TranslateAnimation top = new TranslateAnimation(  
		                Animation.RELATIVE_TO_PARENT, 0,
		                Animation.RELATIVE_TO_PARENT, 0,
		                Animation.RELATIVE_TO_PARENT, 1,
		                Animation.RELATIVE_TO_PARENT, 0);
				top.setDuration(200);
				GridLayoutAnimationController glac = new GridLayoutAnimationController(top);  
		        mCategoryGridView.setLayoutAnimation(glac);
			}
		});
		
		// The default tab exists before any network reply, so the grid has content straight away.
		// Its empty id marks it as the unfiltered feed.
		Category allCategory = new Category();
		allCategory.setName("好友分享");		
		allCategory.setMode("");
		allCategory.setId("");
		allCategory.setIconUrl("post_type_bubble_share");
		allCategory.selected = true;
		mListCategories.add(allCategory);
		
		//首先生成 Category Adapter数据
		myHandler.sendEmptyMessage(REFRESH_CATEGORY_VIEW);
		
		try {
			//检查 data cache		
			File file = new File(dataCachePath);
			// If a cached feed exists, it is shown first and then refreshed. Otherwise loading
			// goes straight to the network with the loading image shown.
			if(file.exists())
			{
				//启动载入线程
				GetLocalDataThread t = new GetLocalDataThread();
				t.start();																
			}
			else
			{
				getServerData();
				mStatusImageView2.setVisibility(View.VISIBLE);				
			}
		} catch (Exception e) {	e.printStackTrace();}		
	}
	
	/**
	 * Shows new/total counts capped at "99+". For example, 150 new of 300 shows "99+" and "/99+".
	 * The new count is highlighted only when above zero.
	 */
	protected void setTopMenuButton(View btn, String titleString, int newNumber, int totalNumber)
	{
    	AutofitTextView newNumberLabel = (AutofitTextView)btn.findViewById(R.id.community_menu_button_number_new);
    	AutofitTextView totalNumberLabel = (AutofitTextView)btn.findViewById(R.id.community_menu_button_number_total);
    	TextView title = (TextView)btn.findViewById(R.id.community_menu_button_title);
    	
    	if(newNumber > 99)
    	{    		
    		newNumberLabel.setText("99+");
    	}
    	else
    	{    		
    		newNumberLabel.setText("" + newNumber);
    	}
    	
    	if(totalNumber > 99)
    	{
    		totalNumberLabel.setText("/99+");
    	}
    	else
    	{
    		totalNumberLabel.setText("/" + totalNumber);
    	}
    	
    	if(newNumber > 0)
    	{
    		newNumberLabel.setTextColor(Color.parseColor("#fa6b47"));
    	}
    	else
    	{
    		newNumberLabel.setTextColor(Color.parseColor("#bababa"));
    	}
    	
    	title.setText(titleString);
	}
	
    private class GetLocalDataThread extends Thread{
		@Override
		public void run() {
			super.run();
			String result = Utils.readFile(dataCachePath);
			setupDataWithString(result);
			
			// The cached items are shown first. After 100 ms the handler starts a network refresh
			// that replaces them.
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}    	
    }
    
	
	@Override
	public void onDestroy() {
		if(mActionReceiver != null)
		{
			getActivity().unregisterReceiver(mActionReceiver);
		}
		
		super.onDestroy();
	}

	@Override
	public void onStop() 
	{
		closeTopMenu();
	
		// The pull spinner is ended when the fragment stops, so it is not left spinning on return.
		if (mPullRefreshListView.isRefreshing()) 
		{
			mPullRefreshListView.onRefreshComplete();
		}	       		
		super.onStop();
	}
	
	@Override
	public void onResume() 
	{		
		//每次界面切换，要刷新 Community Badge 数据
		refreshCommunityBadge();
		String userName = User.getInstance().getNickName();
		int myWordCharacterCount = (userName != null)? userName.length() : 0;

		super.onResume();
	}
	
	private void closeTopMenu() 
	{
		topMenu.setVisibility(View.INVISIBLE);		
		titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.filter_button_on, 0);				
	}
	
	private void closeTopMenuWithAnimation() 
	{
		// The flag ignores repeated close requests while a close slide runs. It is cleared when
		// the menu has been hidden at the end.
		if(!isDoingAnimation)
		{
			isDoingAnimation = true;			
			Animation animation = new 	TranslateAnimation(Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,0,
            Animation.RELATIVE_TO_SELF,-1);
			animation.setDuration(500);
			animation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					topMenu.setVisibility(View.INVISIBLE);
					isDoingAnimation = false;
				}
			});				    
			topMenu.startAnimation(animation);
			titleButton.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.filter_button_on, 0);
		}				
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler()
	{
		@Override
        public void handleMessage(Message msg)
        {
			
            switch (msg.what)
            {                    	            	
		            // The first refresh creates and attaches the adapter. Later refreshes only
		            // notify it. An empty list shows the empty-list image instead.
		            case REFRESH_VIEW:		            	
		            	try {
							if(mAdapter != null)
							{
								mAdapter.notifyDataSetChanged();
							}
							else
							{
								mAdapter = new CommunityMessageAdapter(getActivity(), mList, true, true);
								mPullRefreshListView.setAdapter(mAdapter);
							}
							if(mList.size() == 0)
							{
								mStatusImageView.setImageResource(R.drawable.empty_list);
								mStatusImageView.setVisibility(View.VISIBLE);
							}
							else
							{
								mStatusImageView.setVisibility(View.INVISIBLE);
							}														
						} catch (Exception e) {
							e.printStackTrace();
						}
		            	break;         
				    // Sent only by GetLocalDataThread once the cached feed has been parsed.
				    case PULL_TO_REFRESH:                                                                       
				    	mPullRefreshListView.setRefreshing();
				    	// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				    	mCompleteRefreshing = true;
				    	getServerData();
				    	break;		                    	
		            // The first message builds the grid adapter and its click listener. Later
		            // messages, such as those after categories reload, only notify the adapter.
		            case REFRESH_CATEGORY_VIEW:		            							
						if(mCategoryAdapter != null)
						{
							mCategoryAdapter.notifyDataSetChanged();
						}
						else
						{
							mCategoryAdapter = new CategoryGridAdapter(getActivity(), mListCategories);
							mCategoryGridView.setAdapter(mCategoryAdapter);
							
							//添加点击事件
							mCategoryAdapter.setOnItemClickListener(new onItemClickListener() {								
								@Override
								public void onItemClick(View v, int position) {
									closeTopMenu();	
									
									// Tapping the tab that is already selected only closes the
									// grid. A different tab clears the list, enters filter mode
									// and starts a complete refresh for that category.
									for(int i=0; i<mListCategories.size(); i++)
									{
										Category category = (Category)mListCategories.get(i);
										if(i == position)
										{
											if(!category.selected)
											{
												category.selected = true;
												mCompleteRefreshing = true;
												mSelectedCategory = category;												
												mList.clear();
												mIsFilterMode = true;
												getServerData();
												mStatusImageView2.setVisibility(View.VISIBLE);												
											}											
										}
										else
										{
											category.selected = false;
										}
									}
									mCategoryGridView.setVisibility(View.INVISIBLE);
									// Stops any pull spinner, since a new tab load replaces
									// whatever was refreshing.
									mPullRefreshListView.onRefreshComplete();
									mCategoryAdapter.notifyDataSetChanged();
									if(mAdapter != null)
									{
										mAdapter.notifyDataSetChanged();
									}
								}
							});
						}
						break;
            }
        }
    };
    
       
    
	//网络访问
    private void getServerData()
    {
    	// A complete refresh always proceeds, even while a page load is still in flight. A page
    	// load is dropped while another load is running, so scrolling cannot stack duplicate page
    	// requests.
    	if(!mCompleteRefreshing && mIsDownloadingContent) return;
    	
    	mIsDownloadingContent = true;
    	
    	//修正筛选类别
    	if(mSelectedCategory != null)
    	{
    		// The "好友分享" tab is the only category with an empty id. Selecting it turns filter mode
    		// off, so the personal feed is loaded instead of a category query.
    		if(mSelectedCategory.getId().length() == 0)
    		{
    			mIsFilterMode = false;
    		}
    	}
    	
    	//生成 http 请求数据
		if(mIsFilterMode)
		{		
			// Filtered pages are fetched by offset. With 20 items loaded, the next page starts at
			// 20. A complete refresh restarts at 0, because setupDataWithString clears the list
			// first.
			int start = mList.size();	
			if(mCompleteRefreshing)
			{
				start = 0;								
			}
			
			//按类别获取分享
    		ServerRestClient.getCommunityMessages(start, mSelectedCategory, null, new AsyncHttpResponseHandler() {
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    				String response = Utils.getResponseString(responseBody);
					Utils.logDebug("get community messages success=" + response);
					setupDataWithString(response);
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
    			}
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFinish() {
					mIsDownloadingContent = false;
					mCompleteRefreshing = false;	
					
					mPullRefreshListView.onRefreshComplete();
					mStatusImageView2.setVisibility(View.INVISIBLE);
					super.onFinish();
				}
    			
				@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable e) {
    				String response = Utils.getResponseString(responseBody);
					Utils.logDebug("get community messages onFailure=" + response);		
    			}		    			
    		});
		
		}
		else
		{
			// The personal feed pages by the id of the last loaded message, not by offset. A null
			// id, used on a complete refresh or with an empty list, fetches from the top.
			String lastCommunityMessageId = null;
			//加载之前，先获取当前列表中最后一条的 id
			if(!mCompleteRefreshing && mList.size() > 0)
			{
				CommunityMessage lastMessage = (CommunityMessage)mList.get(mList.size() - 1);
				lastCommunityMessageId = lastMessage.getCommnityMessageID();									
			}
			
			//获取 个人 分享
    		ServerRestClient.getMyCommunityMessages(lastCommunityMessageId, new AsyncHttpResponseHandler() {
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
    				String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***get my community home success=" + response);
					setupDataWithString(response);
					if(mAdapter != null)
					{
						mAdapter.notifyDataSetChanged();
					}
    				
    				//保存网络数据到本地
    				new WriteFileThread(response, dataCachePath).start();
    			}
				
				@Override
				public void onStart() {
					super.onStart();
				}
				
				@Override
				public void onFinish() {
					mIsDownloadingContent = false;
					mCompleteRefreshing = false;	
					
					mPullRefreshListView.onRefreshComplete();
					mStatusImageView2.setVisibility(View.INVISIBLE);
					super.onFinish();
				}
    			
				@Override
    			public void onFailure(int statusCode, Header[] headers,
    					byte[] responseBody, Throwable e) {
    				String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***get my community home success=" + response);		
    			}		    			
    		});
		}
		
		//载入 category数据
    	if(mCompleteRefreshing && !mIsFilterMode)
    	{
    		ServerRestClient.getCommunityCategory(new AsyncHttpResponseHandler() {    			
    			@Override
    			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {    				
    				String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***get community category success=" + response);		
    				
					// The list is emptied before parsing. If the response has no "classifyList" or
					// fails to parse, the grid ends up with no tabs at all, not even "好友分享".
					mListCategories.clear();    				
					try {
						JSONObject jsonObject = new JSONObject(response);
						
						if(jsonObject.has("classifyList"))
						{							
							//首先添加 “好友分享” 的 tab
							{
								// "好友分享" is re-added first so it stays at position 0 with an empty
								// id. It is marked selected, which matches a complete refresh
								// having left filter mode.
								Category allCategory = new Category();
							    allCategory.setName("好友分享");
							    allCategory.selected = true;
							    allCategory.setMode("");
							    allCategory.setId("");
							    allCategory.setIconUrl("post_type_bubble_share");
								mListCategories.add(allCategory);
							}		
							
							JSONArray jsonArray = (JSONArray)jsonObject.get("classifyList");
					    	
							for( int i=0; i<jsonArray.length(); i++)
							{
								JSONObject jsonObjectItem = (JSONObject)jsonArray.get(i);
					    		Category category = new Category();
					    		if(jsonObjectItem.has("id")) category.setId(jsonObjectItem.getString("id"));
					    		if(jsonObjectItem.has("name")) category.setName(jsonObjectItem.getString("name"));
					    		// Server icons are relative paths and get the server URL
					    		// prepended. The local tab instead uses a drawable name.
					    		if(jsonObjectItem.has("icon")) category.setIconUrl(ServerRestClient.SERVER_URL + jsonObjectItem.getString("icon"));
					    		if(jsonObjectItem.has("mode")) category.setMode(jsonObjectItem.getString("mode"));
					    		if(jsonObjectItem.has("classify")) category.setClassify(jsonObjectItem.getString("classify"));
					    		mListCategories.add(category);                            					                     					    		
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(mCategoryAdapter != null)
					{
						mCategoryAdapter.notifyDataSetChanged();
					}
					
					myHandler.sendEmptyMessage(REFRESH_CATEGORY_VIEW);    				
    			}	  
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}		    			
    		});
    	}
		
		
    }
    
    private void setupDataWithString(String response)
    {
    	try {
        	//不往 mList 中添加重复内容
        	if(mCompleteRefreshing)
        	{
        		// A complete refresh replaces the list. Any other load appends one page after the
        		// items already shown.
        		mList.clear();
        	}
        	
        	JSONObject jsonObject = new JSONObject(response);                    	
            // The response must carry an "items" array. Without it this throws, the error toast is
            // shown, and the list keeps whatever it held before.
            JSONArray jsonArray = (JSONArray)jsonObject.get("items");

            for( int j=0; j<jsonArray.length(); j++)
            {
            	JSONObject jsonObjectItem = (JSONObject)jsonArray.get(j);
            	CommunityMessage m = CommunityMessage.initWithDict(jsonObjectItem);
                mList.add(m);
            }               
            
            //总数量
			if(jsonObject.has("totalCount"))
			{
				mTotalCount = jsonObject.getInt("totalCount");
			}
			else if(jsonObject.has("total"))
			{
				mTotalCount = jsonObject.getInt("total");
			}					
												
		} catch (Exception e) {
			Utils.showToast(getActivity().getApplicationContext(), "错误:" + e.getMessage());
		}
    	
		// Posted even after a parse error, so the empty-list image and adapter still match the
		// list. This also runs from GetLocalDataThread, so view updates go through the handler
		// rather than being made here.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
    }
    
    //获取 Community Badge 数据
    public void refreshCommunityBadge()
    {
    	ServerRestClient.getCommunityBadge(new AsyncHttpResponseHandler() {    			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {    				
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get community badge success=" + response);		
				
				try {
					JSONObject jsonObject = new JSONObject(response);					
										
					// optInt yields 0 for a missing key, so absent counters show as zero.
					int atWeiboNumber = jsonObject.optInt("noReadByMyAlertWithInvitation");
					int atWeiboNumberTotal = jsonObject.optInt("allReadByMyAlertWithInvitation");
					int atCommentNumber = jsonObject.optInt("noReadByMyAlertWithSender");
					int atCommentNumberTotal = jsonObject.optInt("allReadByMyAlertWithSender");
					int commentNumber = jsonObject.optInt("noReadByMySender");
					int commentNumberTotal = jsonObject.optInt("allReadByMySender");
					int thumbupNumber = jsonObject.optInt("noReadByMyClickGood");
					int thumbupNumberTotal = jsonObject.optInt("allReadByMyClickGood");
					int pmNumber = jsonObject.optInt("noReadByMyOrdinary");
					int pmNumberTotal = jsonObject.optInt("allMessageNum");
					int giftNumber = jsonObject.optInt("noReadByMyGift");
					int giftNumberTotal = jsonObject.optInt("allReadByMyGift");
					int favouriteNumber = jsonObject.optInt("noReadByMyUserCollect");					
					
					setTopMenuButton(atListMenuButton, "@我的分享", atWeiboNumber, atWeiboNumberTotal);
					setTopMenuButton(commentAtListMenuButton, "@我的评论", atCommentNumber, atCommentNumberTotal);
					setTopMenuButton(commentListMenuButton, "评论", commentNumber, commentNumberTotal);
					setTopMenuButton(thumbupListMenuButton, "赞", thumbupNumber, thumbupNumberTotal);
					setTopMenuButton(pmListMenuButton, "私信", pmNumber, pmNumberTotal);
					setTopMenuButton(giftListMenuButton, "礼物", giftNumber, giftNumberTotal);										
					
					//更新 “我的收藏” 数字
					favouriteNumberView = (AutofitTextView)getActivity().findViewById(R.id.community_menu_button_my_favorite_number);
				    if(favouriteNumber > 99)
					{    		
				    	favouriteNumberView.setText("99+");
					}
					else
					{    		
						favouriteNumberView.setText("" + favouriteNumber);
					}
				    
				    //是否要显示 red dot indicator
				    int totalNumberOfNotification = atWeiboNumber + atCommentNumber + commentNumber + thumbupNumber + 
				    		pmNumber + giftNumber;
				    if(totalNumberOfNotification > 0)
				    {
				    	mBadgeIndicator.setVisibility(View.VISIBLE);
				    }
				    else
				    {
				    	mBadgeIndicator.setVisibility(View.GONE);
				    }	
					
				} catch (Exception e) {
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}			
		});
    }

}
