/*
 * Builds the home screen: a banner of featured items and a swipeable list of user notification
 * messages, both filled from one homepage JSON array. onActivityCreated wires the views, then
 * either parses a disk-cached copy of that JSON on a background thread or fetches it from the
 * server. Both paths go through setupDataWithString, which refills the two shared lists and posts
 * REFRESH_VIEW to myHandler, where the banner and list are rebuilt. A server response is also
 * written back to the cache file. On first creation it also looks up the user's community nickname
 * and, if none is set, keeps prompting until one is registered.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.UserNotificationAdapter;
import com.dorverix.geonlinelearning.model.HomepageFeatured;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.model.UserNotificationMessage;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.view.BannerLayout;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;
import com.dravivo.carfactoryandroid.view.SwipeListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SGMHomeFragment extends Fragment implements
		AdapterView.OnItemClickListener{
	private BannerLayout bannerLayout;
	private ProgressDialog mProgressDialog;
	private TextView mBannerTitleTextView;
	private SwipeListView mUserNotificationListView;
	private ImageView mEmptyListImageView;
	private ImageView pluginIndicator;
	
	/**
	 * Set in onActivityCreated to a file under the app's disk cache directory. Until then it is
	 * empty, so the cache threads must not run before that call.
	 */
	private String homepageCachePath = "";
	
	//不要反复获取和注册社区帐号
	private boolean hasGotWeiUser = false;
	
	private UserNotificationAdapter mUserNotificationAdapter;
	/**
	 * Both lists are shared by the parsing code, the handler and the click listeners. They are
	 * cleared and refilled in place, so the adapter keeps pointing at the same list object.
	 */
	private List<UserNotificationMessage> mListUserNotificationMessage = new ArrayList<UserNotificationMessage>();
    private List<HomepageFeatured> mListHomeFeatured = new ArrayList<HomepageFeatured>();
    private DownloadingDialog dialogDownload;
    
	
	/**
	 * Message codes for myHandler, numbered 1 to 6. PULL_TO_REFRESH follows as 7, so every case in
	 * the switch gets a distinct value.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = REFRESH_VIEW + 1; 
	private static final int DISMISS_PROGRESS_DIALOG = REFRESH_VIEW + 2;
	private static final int SHOW_DOWNLOAD_DIALOG = REFRESH_VIEW + 3;
	private static final int DISMISS_DOWNLOAD_DIALOG = REFRESH_VIEW + 4;
	private static final int SHOW_TOAST_MESSAGE = REFRESH_VIEW + 5;
	
	//下拉刷新
	private static final int PULL_TO_REFRESH = SHOW_TOAST_MESSAGE + 1;
	
	/**
	 * Asks for a server reload 100 ms later through the handler rather than calling getHomepage
	 * directly, so callers on any thread share the same path.
	 */
	public void refreashData()
	{
		myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try{
					if (mListUserNotificationMessage.size() == 0) {
						
						mEmptyListImageView.setVisibility(View.VISIBLE);
						
					} else {
						
						mEmptyListImageView.setVisibility(View.GONE);
												
					}
					
					// Keeps the banner from ever being empty; the placeholder carries only a name,
					// so it shows the placeholder drawable.
					if(mListHomeFeatured.size() == 0)
					{
						//如果广告没有下载下来，则先预置一个广告
						HomepageFeatured hf = new HomepageFeatured();
						hf.setName("欢迎使用SGM移动课堂");
						mListHomeFeatured.add(hf);
					}
					
					// The banner is rebuilt from scratch on each refresh, so images from an
					// earlier list do not pile up.
					bannerLayout.removeAllViews();

					for (int i=0; i<mListHomeFeatured.size(); i++)
					{
				        HomepageFeatured featured = mListHomeFeatured.get(i);
						
				        ImageView image = new ImageView(getActivity());
						android.view.ViewGroup.LayoutParams layoutParams;
						layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.WRAP_CONTENT);
						image.setLayoutParams(layoutParams);				
						image.setAdjustViewBounds(true);
						image.setScaleType(ImageView.ScaleType.FIT_XY);
						
						
						Picasso.with(getActivity())
						.load(featured.getBannerUrl())
						.placeholder(R.drawable.homepage_banner)
						.into(image);
						
						bannerLayout.addView(image);
					}
					// Sets the title for the banner page now showing; after that, the scroll
					// listener keeps it in step.
					HomepageFeatured featured = mListHomeFeatured.get(bannerLayout.getCurrentScreenIndex());
					mBannerTitleTextView.setText(featured.getName());
					
					// The adapter is made on the first refresh only. Later refreshes just notify
					// it, because it holds the same list that setupDataWithString refills.
					if(mUserNotificationAdapter != null)
					{
						mUserNotificationAdapter.notifyDataSetChanged();
					}
					else
					{
						mUserNotificationAdapter = new UserNotificationAdapter(getActivity(), 
								mListUserNotificationMessage, mUserNotificationListView.getRightViewWidth(),
								true);
						

						mUserNotificationAdapter.setOnRightItemClickListener(new UserNotificationAdapter.onRightItemClickListener() {

							@Override
							public void onRightItemClick(View v, int position) {
								// Guards against a stale position after the list has been refilled
								// or shrunk.
								if(position < mListUserNotificationMessage.size())
								{
									UserNotificationMessage message = mListUserNotificationMessage.get(position);
							
									//从服务器删除记录
									ServerRestClient.deleteUserNotificationMessage(message.getMessageId(), new AsyncHttpResponseHandler() {

				    	        		@Override
				    	        		public void onFailure(int arg0, Header[] arg1,
				    	        				byte[] arg2, Throwable arg3) {

				    	        		}

				    	        		@Override
				    	        		public void onSuccess(int arg0, Header[] arg1,
				    	        				byte[] arg2) {

				    	        		}

				    	        	});

									mUserNotificationListView.deleteItem(mUserNotificationListView.getChildAt(position));
									mListUserNotificationMessage.remove(position);
									mUserNotificationAdapter.notifyDataSetChanged();
									if (mListUserNotificationMessage.size() == 0) {
										mEmptyListImageView.setVisibility(View.VISIBLE);
									} else {
										mEmptyListImageView.setVisibility(View.GONE);
									}
								}
							}
						});
						
						mUserNotificationListView.setAdapter(mUserNotificationAdapter);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
		        break;
			case SHOW_PROGRESS_DIALOG:
				
				try{
					// Only one progress dialog exists at a time: any old one is closed and
					// replaced. msg.obj must be a String, or the cast throws and is caught below.
					if (mProgressDialog != null) {
			
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
			
					// The dialog cannot be cancelled, so it stays up until a
					// DISMISS_PROGRESS_DIALOG message arrives.
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				
				break;
				
			case DISMISS_PROGRESS_DIALOG:
				try{
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case SHOW_DOWNLOAD_DIALOG:
				
				try {
			
					// Follows the same replace-then-show pattern as the progress dialog, so
					// repeated requests never stack dialogs.
					if (dialogDownload != null) {
			
						if (dialogDownload.isShowing()) {
							dialogDownload.dismiss();
						}
						dialogDownload = null;
					}
			
					dialogDownload = new DownloadingDialog(getActivity());
			
					dialogDownload.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
	
			case DISMISS_DOWNLOAD_DIALOG:
				try{
					if (dialogDownload != null && dialogDownload.isShowing()) {
						dialogDownload.dismiss();
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;
				
			case SHOW_TOAST_MESSAGE:
				try{
					// A null msg.obj throws here; the catch below absorbs it.
					Utils.showToast(getActivity(), msg.obj.toString());
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				break;

			case PULL_TO_REFRESH:
				getHomepage();
				break;
				
			default:
				break;
			}
		}
	};
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Only inflates the layout. The child views are looked up later in onActivityCreated
		// through the activity, once this layout is attached.
		View layout = inflater.inflate(R.layout.sgm_home_layout, container,
		         false);
		
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		homepageCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/homepage";
		
		TextView view = (TextView)getActivity().findViewById(R.id.title_textview_sgm_home);	
		
		TextView pluginButton = (TextView)getActivity().findViewById(R.id.plugin_button_sgm_home);	
		
		pluginButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserPluginActivity.class);
				getActivity().startActivity(intent);
				
				
			}
			
		});
		
		pluginIndicator = (ImageView)getActivity().findViewById(R.id.plugin_indicator);
				
		TextView toggleButton = (TextView)getActivity().findViewById(R.id.sidemenu_toggle_button_sgm_home);
		toggleButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
				
				((MainActivity)getActivity()).toggleSidebar();
				
			}
			
		});
		
        bannerLayout  = (BannerLayout)getActivity().findViewById(R.id.banner_sgm_home);
        mBannerTitleTextView = (TextView) getActivity().findViewById(R.id.banner_title_view_sgm_home);
        mBannerTitleTextView.setText("");
        
        bannerLayout.setOnItemClickListener(new BannerLayout.OnItemClickListener(){

			@Override
			public void onClick(int index,View childview) {

				// The index comes straight from the banner, so it relies on the banner children
				// matching mListHomeFeatured one-to-one, as REFRESH_VIEW builds them.
				HomepageFeatured hf = mListHomeFeatured.get(index);

				if(hf.getUrlString() != null && hf.getUrlString().length() > 0)
				{
					Utils.openAppLink(getActivity(), hf.getUrlString());
				}
			}
        	
        });
        
        bannerLayout.setOnScrollListener(new BannerLayout.OnScrollListener(){

			@Override
			public void onScroll(int index, View childview) {
				if(index < mListHomeFeatured.size())
				{					
					HomepageFeatured featured = mListHomeFeatured.get(index);
					
					mBannerTitleTextView.setText(featured.getName());
				}
			}
        	
        });
      
        mUserNotificationListView = (SwipeListView)getActivity().findViewById(R.id.user_message_list_sgm_home);
        mUserNotificationListView.setOnItemClickListener(this);
        
        mEmptyListImageView = (ImageView)getActivity().findViewById(R.id.empty_list_sgm_home); 
        	
        // If a cache file exists, the cached data is shown first and the local thread then
        // schedules a server reload. If not, only the server is asked.
        try {
			File file = new File(homepageCachePath);

			if(file.exists())
			{
				GetHomepageLocalThread getHomepageThead = new GetHomepageLocalThread();
				getHomepageThead.start();
			}
			else
			{
				getHomepage();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // The nickname lookup runs once per fragment instance; getWeiUser's failure path clears
        // the flag again.
        if(hasGotWeiUser == false)
        {
	        getWeiUser();
	        hasGotWeiUser = true;
        }
	}
	

    private class GetHomepageLocalThread extends Thread
    {
    	@Override
    	public void run()
    	{
    		super.run();
    		
    		// Any read or parse failure is reported inside setupDataWithString, and it still posts
    		// REFRESH_VIEW.
    		String result = Utils.readFile(homepageCachePath);
    		setupDataWithString(result);  
    		myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
    	}
    }	

	/**
	 * Expects an array of objects, each with an "items" array whose entries carry an "entityName".
	 * Messages and featured entries are kept, and other types are skipped. Only the first 4
	 * featured entries are kept, so 6 featured items across the groups give a 4-page banner. If
	 * parsing stops part way, the lists keep what was added before the error, and the refresh
	 * still runs.
	 */
	private void setupDataWithString(String response)
	{
		try{
			mListUserNotificationMessage.clear();
			mListHomeFeatured.clear();
			
			JSONArray json = new JSONArray(response);
			
			for (int i = 0; i < json.length(); i++) {
				JSONArray jsonArray = (JSONArray)((JSONObject)json.get(i)).get("items");
	    	        	
				for (int j = 0; j < jsonArray.length(); j++) {

					JSONObject jsonObjectItem;
					jsonObjectItem = (JSONObject) jsonArray.get(j);

					String typeString = jsonObjectItem.getString("entityName");

					if (typeString.equalsIgnoreCase("sgmels.Message")) {
						
						UserNotificationMessage message = UserNotificationMessage
								.initWithDict(jsonObjectItem);
						mListUserNotificationMessage.add(message);
					} else if (typeString.equalsIgnoreCase("sgmels.Featured")) {
						HomepageFeatured featured = HomepageFeatured
								.initWithDict(jsonObjectItem);
						if(mListHomeFeatured.size() < 4)
						{
							mListHomeFeatured.add(featured);
						}
						
					}
				}
			}
			
	
		}catch(Exception e)
		{
			// Shows the parse error text to the user. Here getActivity() must not be null, or this
			// line itself throws.
			Utils.showToast(getActivity().getApplicationContext(), "错误:" + e.getMessage());
		}
			
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	    
    private void getHomepage() {
		
		// On success the lists are replaced and the raw response is cached. On failure the current
		// lists stay and only a toast appears. onFinish posts REFRESH_VIEW in both cases, so a
		// success triggers two refreshes.
		ServerRestClient.getHomepage(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String response = Utils.getResponseString(arg2);

				Utils.logDebug("***get homepage success=" + response);
				
				setupDataWithString(response);
				if(mUserNotificationAdapter != null)
				{
					mUserNotificationAdapter.notifyDataSetChanged();
				}

				//将此页缓存起来
				WriteFileThread writeFile = new WriteFileThread(response, homepageCachePath);
				writeFile.start();

			}

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onFinish() {

				myHandler.sendEmptyMessage(REFRESH_VIEW);

				super.onFinish();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

				if (getActivity() != null) Utils.showToast(getActivity().getApplicationContext(),
						"网络错误，请稍后再试");
			}
		});

	}
	
    /**
     * Shows a blocking progress dialog, then asks the server for the nickname. A missing or empty
     * nickname opens the registration prompt; otherwise the nickname is stored on the shared User
     * instance.
     */
    private void getWeiUser()
    {
        Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "获取社区昵称信息..." ;
		myHandler.sendMessage(msg);

    	
    	ServerRestClient.getWeiUser(new AsyncHttpResponseHandler() {

    		@Override
    		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
    				Throwable arg3) {
				
    			// No retry here: the dialog is closed and the lookup runs again the next time the
    			// view is created.
    			hasGotWeiUser = false;
    			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

    			Message toastMsg = new Message();
    			toastMsg.what = SHOW_TOAST_MESSAGE;
    			toastMsg.obj = "网络错误，请稍后再试";
    			myHandler.sendMessage(toastMsg);
			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
				String response = Utils.getResponseString(arg2);

				Utils.logDebug("***getWeiUser success=" + response);
				
				try {
					JSONObject json = new JSONObject(response);
					
					String nickName = null;
					
					if(json.has("nickName"))
					{
						nickName = json.getString("nickName");
					}
					
					// Covers both a missing "nickName" key and an empty value.
					if(nickName == null || nickName.length() == 0)
					{
						createWeiUser();
					}
					else
					{
						User user = User.getInstance();
						
						user.setNickName(nickName);
					}

				
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// Sent here on success and in onFailure on failure; createWeiUser dismisses its
				// own dialog when its request ends.
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

			}

    	});

    }
    
    
    /**
     * The handler is passed to the nickname prompt for the registration request. onStart shows a
     * dialog and onFinish closes it. A failed request, or a reply without "success", opens the
     * prompt again, so it repeats until the name is registered. On success it reloads the
     * homepage.
     */
    private void createWeiUser() {
		
		Utils.openChangeNickNamePrompt(true, getActivity(), "请填写您的社区昵称", new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {

				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "注册社区昵称信息...";
				myHandler.sendMessage(msg);

				super.onStart();
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
				createWeiUser();

			}

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				
				String response = Utils.getResponseString(arg2);

				Utils.logDebug("***create wei user success=" + response);

				try {
					
					JSONObject jsonObject = new JSONObject(response);

					if (jsonObject.has("success")) {
						// The stored nickname is read from Utils.mNickName, not from the response
						// body.
						User.getInstance().setNickName(Utils.mNickName);
						
						myHandler.sendEmptyMessage(PULL_TO_REFRESH);
						
					} else {
						// If the reply has no "error" key either, getString throws, the catch
						// below absorbs it, and the prompt is not reopened.
						Toast.makeText(getActivity(), jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
										
						createWeiUser();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFinish() {

				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);

				super.onFinish();
			}

		});
		
	}
    
    /**
     * The position is used directly as an index into mListUserNotificationMessage. The item's link
     * is opened if present, it is marked read locally, and the read is reported to the server
     * without waiting for the result. REFRESH_VIEW then redraws the list so the read state shows.
     */
    @Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {

    	UserNotificationMessage message = mListUserNotificationMessage.get(position);

    	if(message.getUrlString() != null && message.getUrlString().length() > 0)
    	{
    	    Utils.openAppLink(getActivity(), message.getUrlString());
    	}
    	
		message.setHasRead(true);
		
		ServerRestClient.readUserNotificationMessage(message.getMessageId(),
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						
					}

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						
					}

				});
			
		
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
    
    //更新插件指示器
	public void updatePluginIndicator(int number)
	{
		// Only zero hides the indicator, and any other value, negative included, shows it.
		// INVISIBLE keeps its layout space.
		if(number == 0)
		{
			pluginIndicator.setVisibility(View.INVISIBLE);
		}
		else
		{
			pluginIndicator.setVisibility(View.VISIBLE);
		}
	}
}
