/*
 * Shows notices in a pull-to-refresh list, loaded from a disk cache of the last server response
 * and from the server. On start, if the cache file exists, a background thread parses it, loads
 * read notice ids from the database and then schedules a network refresh. If there is no cache
 * file, a download dialog is shown and page 0 is fetched. getNewsNotices lets only one request run
 * at a time, adds parsed items to the shared mListNotice and writes the raw response back to the
 * cache on another thread. Background threads and callbacks reach the UI through myHandler
 * messages; tapping a row opens the detail screen for that notice.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.Notice;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class NewsNoticesActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	/**
	 * Message codes for myHandler; each what value selects one case in handleMessage.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_DOWNLOAD_DIALOG = 4;
	private static final int DISMISS_DOWNLOAD_DIALOG = 5;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int PULL_TO_REFRESH = 7;
	
	private ProgressDialog mProgressDialog = null;
	private DownloadingDialog dialogDownload;
	
	private View mTextViewBack;
	private PullToRefreshListView mPullRefreshListView;
	private NewsNoticesAdapter adapter;
	/**
	 * Full path of the cache file, set in onCreate to the disk cache dir plus "/caches/notices";
	 * the reader and writer threads both use this one path.
	 */
	private String newsNoticeCachePath = "";
	
	private DatabaseHelper databaseHelper;
	private Cursor cursor;
	
	private List<Notice> mListNotice = new ArrayList<Notice>();
	/**
	 * Static, so the ids outlive this instance until onDestroy clears them; the cache thread fills
	 * it from the database and the adapter checks it to pick the read badge.
	 */
	public static List<String> mListReadNews = new ArrayList<String>();
	
	/**
	 * totalCount from the last server response; the last-item listener compares it with the list
	 * size to decide whether to load another page.
	 */
	private int mTotalItems = 0;
	private int mCurrentPage = 0;
	/**
	 * Set when a request starts and cleared on success, failure and finish; while set,
	 * getNewsNotices returns at once and pulls and paging are ignored.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * When set, the next successful response clears the list before adding, so page 0 replaces the
	 * list instead of being appended.
	 */
	private boolean mCompleteRefreshing = false;
	/**
	 * Lets the first onResume after onCreate skip a redraw, since loading has already started in
	 * onCreate.
	 */
	private boolean isFromOncreate = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_notices_activity);
		newsNoticeCachePath = Utils.getDiskCacheDir(NewsNoticesActivity.this).toString() + "/caches/notices" ;

		databaseHelper = new DatabaseHelper(this);
		
		isFromOncreate = true;
		initViews();
		

		try{
			File fileNews = new File(newsNoticeCachePath) ;
			
			// A cached response is shown at once and then refreshed; with no cache the user waits
			// on the download dialog for the first page.
			if(fileNews.exists()){
				new GetNewsNoticesLoaclThread().start();
			}else{
				// This dialog is dismissed by the request's onFinish.
				myHandler.sendEmptyMessage(SHOW_DOWNLOAD_DIALOG);
				getNewsNotices();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Later resumes, such as returning from the detail screen, redraw rows from the current
		// list and read ids.
		if(!isFromOncreate){
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}
		
		isFromOncreate = false;
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		mListReadNews.clear();
		
		if(cursor!=null){
			cursor.close();
			cursor = null;
		}
		
		if(databaseHelper!=null){
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	/**
	 * Built on the UI thread, so every case runs there; this is why the loader thread and network
	 * callbacks post messages here instead of touching views.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case REFRESH_VIEW:
				try{
					// The adapter is created on the first REFRESH_VIEW and wraps mListNotice
					// itself; onSuccess only notifies an adapter that already exists.
					if(adapter!=null)
						adapter.notifyDataSetChanged();
					else{
						adapter = new NewsNoticesAdapter(mListNotice);
						mPullRefreshListView.setAdapter(adapter);
					}
					
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try{
					// Any earlier dialog is dismissed and dropped so only one shows; the message
					// text comes from msg.obj.
					if(mProgressDialog != null){
						if(mProgressDialog.isShowing()){
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(NewsNoticesActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					
					mProgressDialog.setMessage((String)msg.obj);
					mProgressDialog.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			case DISMISS_PROGRESS_DIALOG:
				try{
					if(mProgressDialog != null && mProgressDialog.isShowing()){
						mProgressDialog.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				break;
			case SHOW_DOWNLOAD_DIALOG:
				try{
					if(dialogDownload!=null){
						if(dialogDownload.isShowing())
							dialogDownload.dismiss();
						dialogDownload = null;
					}
					dialogDownload = new DownloadingDialog(NewsNoticesActivity.this);
					dialogDownload.show();
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			case DISMISS_DOWNLOAD_DIALOG:
				try{
					if(dialogDownload!=null && dialogDownload.isShowing()){
						dialogDownload.dismiss();
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			// Posted 100 ms after the cache load, so the cached list is drawn first and then
			// replaced by page 0 from the server.
			case PULL_TO_REFRESH:
				mPullRefreshListView.setRefreshing();
				// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				mCompleteRefreshing = true;
				mCurrentPage = 0;
				getNewsNotices();
				break;
			case SHOW_TOAST_MESSAGE:
				try{
					Utils.showToast(NewsNoticesActivity.this, msg.obj.toString());
				}catch(Exception e){
					e.printStackTrace();
				}
				
				break;
			}
		}
	};

	private void initViews(){
		mTextViewBack = findViewById(R.id.textview_back);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		mTextViewBack.setOnClickListener(this);
		mPullRefreshListView.setOnItemClickListener(this);
		
		// Pulling is allowed only from the top; paging is driven by the last-item listener
		// instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				Utils.logDebug("****OnRefreshListener");
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// If a request is already running the pull starts nothing, and the spinner is
				// stopped by that request's onFinish.
				if (!mIsDownloadingContent) {
					mCompleteRefreshing = true;
					mCurrentPage = 0;
					
					getNewsNotices();
				}
			}
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			
			@Override
			public void onLastItemVisible() {
				// Loads more only while fewer notices are held than the server's totalCount.
				if(!mIsDownloadingContent && (mListNotice.size() < mTotalItems)){
					// Page index is held count divided by page size; e.g. with 10 per page and 20
					// notices held, page 2 (zero-based) is requested.
					mCurrentPage = mListNotice.size() / ConfigureSetting.NUM_ITEM_PER_PAGE;
					getNewsNotices();
				}
			}
		});
	}

	
	private void getNewsNotices(){
		// Check-and-set guard: a second call while a request runs returns without sending
		// anything.
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;
		}  else {
			return;
		}
		
		ServerRestClient.getNewsNotices(mCurrentPage, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				String response = Utils.getResponseString(responseBody);
				mIsDownloadingContent = false;
				Utils.logDebug("***get news notici success=" + response);
				
				if(mCompleteRefreshing){
					mCurrentPage = 0;
					mListNotice.clear();
				}
				// A body of exactly "false", in any case, is treated as a failed fetch and only
				// shows a toast.
				if(response.equalsIgnoreCase("false")){
					Utils.showToast(getApplicationContext(), "获取最新公告失败，请重试！");
				}else{
					try {
						JSONObject jsonData = new JSONObject(response);
						JSONArray jsonArrayItems = (JSONArray) jsonData.get("items");
						// optInt yields 0 when totalCount is absent, which stops further paging
						// since the list size is never below 0.
						mTotalItems = jsonData.optInt("totalCount");
						
						// Every key is optional; a missing one leaves that Notice field at its
						// default, while a key with a wrong type throws and ends the loop.
						for(int i =0; i < jsonArrayItems.length(); i++){
							JSONObject jsonObjectItem = (JSONObject) jsonArrayItems.get(i);
							
							Notice notice = new Notice();
							
							if(jsonObjectItem.has("read")){
								notice.setRead(jsonObjectItem.getBoolean("read"));
							}
							
							if(jsonObjectItem.has("id")){
								notice.setNoticeId(jsonObjectItem.getString("id"));
							}
							
							if(jsonObjectItem.has("$displays")){
								JSONObject jsonObjectDisplay = (JSONObject) jsonObjectItem.get("$displays");
								if(jsonObjectDisplay.has("pubDate")){
									notice.setPubDateDisplay(jsonObjectDisplay.getString("pubDate"));
								}
								
							}
							
							if(jsonObjectItem.has("properties")){
								JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
								if(jsonObjectProperties.has("subject")){
									notice.setSubject(jsonObjectProperties.getString("subject"));
								}
								if(jsonObjectProperties.has("content")){
									notice.setContent(jsonObjectProperties.getString("content"));
								}
							}
							
							mListNotice.add(notice);
						}
						// The cache file holds only the latest response, so after loading page 2
						// it contains page 2's items, not the whole list.
						new WriteNewsNoticesLoaclThread(new String(response.getBytes(),"UTF-8")).start();
						
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
					}
					
				}
				// With no adapter yet, the REFRESH_VIEW sent from onFinish creates one.
				if(adapter!=null){
					adapter.notifyDataSetChanged();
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
				
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				myHandler.sendEmptyMessage(DISMISS_DOWNLOAD_DIALOG);
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				mPullRefreshListView.onRefreshComplete();
				
				super.onFinish();
			};
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the list is left as it was; onFinish still refreshes the view.
				mIsDownloadingContent = false;
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
			}
		});
	}


	@Override
	public void onClick(View v) {
		try{
			switch(v.getId()){
			case R.id.textview_back:
				finish();
				break;
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		
		try{
			Intent intent = new Intent();
			intent.setClass(this,  NewsNoticesDetailActivity.class);
			// The click position is shifted back by one to index mListNotice; an index out of
			// range is caught by the handler below.
			intent.putExtra(NewsNoticesDetailActivity.INTENT_KEY_NOTICE, mListNotice.get(position - 1));
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	

	
	/**
	 * Runs off the UI thread: it refills mListNotice from the cache file, reloads read ids from
	 * the database, then posts a redraw, a dialog dismiss and a delayed network refresh.
	 */
	private class GetNewsNoticesLoaclThread extends Thread {
		@Override
		public void run() {
			super.run();
			
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据获取中...";
			myHandler.sendMessage(msg);
			
			try{
				// The list is cleared first; if parsing fails partway, the items added so far
				// stay, an error toast is posted, and the read ids still load.
				mListNotice.clear();

				String result = Utils.readFile(newsNoticeCachePath) ;
				JSONObject jsonObjectData = new JSONObject(result);
		
				JSONArray jsonArrayItem = (JSONArray) jsonObjectData.get("items");
				for(int i = 0; i< jsonArrayItem.length(); i++){
					JSONObject jsonObjectItem = (JSONObject) jsonArrayItem.get(i);
					Notice notice = new Notice();
					
					if(jsonObjectItem.has("read")){
						notice.setRead(jsonObjectItem.getBoolean("read"));
					}
					if(jsonObjectItem.has("id")){
						notice.setNoticeId(jsonObjectItem.getString("id"));
					}
					if(jsonObjectItem.has("$displays")){
						JSONObject jsonObjectDisplay = (JSONObject) jsonObjectItem.get("$displays");
						if(jsonObjectDisplay.has("pubDate")){
							notice.setPubDateDisplay(jsonObjectDisplay.getString("pubDate"));
						}
					}
					if(jsonObjectItem.has("properties")){
						JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
						if(jsonObjectProperties.has("subject")){
							notice.setSubject(jsonObjectProperties.getString("subject"));
						}
						if(jsonObjectProperties.has("content")){
							notice.setContent(jsonObjectProperties.getString("content"));
						}
					}
					mListNotice.add(notice);
				}

			}catch(Exception e){
				e.printStackTrace();
				String message = "数据获取失败，请重试！";
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = message;
				myHandler.sendMessage(msg2);
			}
			
			try{
				mListReadNews.clear();
				// Any earlier cursor is closed before a new query replaces it; onDestroy closes
				// the last one.
				if(cursor!=null){
					cursor.close();
					cursor = null;
				}
				cursor = databaseHelper.query(DataType.NEWS_READ, null, null, null, null);
				
				if(cursor !=null && cursor.getCount() > 0){
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Each row's news_id column becomes one entry in the read-id list.
						String newsId = cursor.getString(cursor.getColumnIndex("news_id"));
						
						mListReadNews.add(newsId);
						cursor.moveToNext();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

			// The delayed PULL_TO_REFRESH runs even when the cache failed to parse, so the server
			// can still fill the list.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}
	
	/**
	 * Replaces the cache file with the given response text, off the UI thread.
	 */
	private class WriteNewsNoticesLoaclThread extends Thread{
		String content;

		public WriteNewsNoticesLoaclThread(String content) {
			this.content = content;
		}
		
		@Override
		public void run() {
			super.run();
			try {
				File file = new File(newsNoticeCachePath) ;
				if(file.exists()){
					// The old file is deleted first so the write starts from an empty file.
					file.delete();
				}
				
				// Splits the path at the last slash into a directory ending in "/" and the file
				// name "notices", as writeToSdcard takes them apart.
				String path = newsNoticeCachePath.substring(0, newsNoticeCachePath.lastIndexOf("/")+1);
				String fileName = newsNoticeCachePath.substring(newsNoticeCachePath.lastIndexOf("/")+1, newsNoticeCachePath.length());
				
				Utils.writeToSdcard(content.getBytes(), path, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holds the same list object as the activity, so clearing or adding there shows up after
	 * notifyDataSetChanged with no new adapter.
	 */
	private class NewsNoticesAdapter extends BaseAdapter{
		
		private List<Notice> mListNotice;
		
		public NewsNoticesAdapter(List<Notice> mListNotice) {
			this.mListNotice = mListNotice;
		}

		@Override
		public int getCount() {
			return mListNotice == null?0:mListNotice.size();
		}

		@Override
		public Object getItem(int arg0) {
			// getItem and getItemId return fixed values; the click handler reads mListNotice
			// directly rather than using them.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			
			View view;
			// Recycled rows are reused, but view lookups are repeated for each call because the
			// holder is not stored on the view.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view =  inflater.inflate(R.layout.list_item_news_notice, null);
			} else {
				view = convertView;
			}
			
			try {
				HolderView holderView = new HolderView();
				
				holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_title);
				holderView.mTextViewState = (TextView) view.findViewById(R.id.textview_item_state);
				holderView.mTextViewContent = (TextView) view.findViewById(R.id.textview_item_content);
				holderView.mTextViewDate = (TextView) view.findViewById(R.id.textview_item_date);
				
				Notice notice = mListNotice.get(position);
				holderView.mTextViewTitle.setText(Html.fromHtml(notice.getSubject()));
				// The unread badge shows only when the server flag is false and the id is not in
				// the locally read list; either one marks the row read.
				if(!notice.isRead() && !mListReadNews.contains(notice.getNoticeId())){
					holderView.mTextViewState.setBackgroundResource(R.drawable.has_not_read);
				}else{
					holderView.mTextViewState.setBackgroundResource(R.drawable.has_read);
				}
				holderView.mTextViewContent.setText(Html.fromHtml(notice.getContent()));
				holderView.mTextViewDate.setText(notice.getPubDateDisplay());
			}catch (Exception e) {
				e.printStackTrace();
			}
			
			return view;
		}
		
	}

	/**
	 * Groups the four text views of one row during getView.
	 */
	private class HolderView{
		private TextView mTextViewTitle;
		private TextView mTextViewState;
		private TextView mTextViewContent;
		private TextView mTextViewDate;
	}
	
	
	
	
}
