/*
 * Shows a paged list of programs, three to a row, for the favourite, recent or type mode given in
 * the intent. On create, if a cache file exists for the mode, a background thread parses it and
 * shows it, then a handler message starts a server refresh. Without a cache file it fetches from
 * the server directly. Pull-to-refresh reloads page 0 and replaces the rows, and reaching the last
 * row fetches the next page while totalCount says more exist. mIsDownloadingContent lets only one
 * request run at a time, and mCompleteRefreshing marks a load that replaces rows; onFinish clears
 * both, and only page-0 responses are written back to the cache.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.ThreeProgramHolderView;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramListActivity extends BaseActivity {

	/**
	 * Message code for myHandler to bind or notify the adapter and update the empty-state image;
	 * it must differ from PULL_TO_REFRESH.
	 */
	protected static final int REFRESH_VIEW = 1;
	public static String INTENT_KEY_MODE = "mode";
	public static String INTENT_KEY_TITLE_NAME = "title_name";
	public static String INTENT_KEY_TYPE_NAME = "type_name";

	/**
	 * Chosen per mode in onCreate; type mode leaves it empty.
	 */
	private String dataCachePath = "";

	public PullToRefreshListView mPullRefreshListView;
	private MyAdapter mAdapter;
	/**
	 * Handed by reference to MyAdapter, so rows added or cleared here are what the list shows
	 * after the next notify.
	 */
	private ArrayList<Program> mList = new ArrayList<Program>();

	/**
	 * Set by getServerData and cleared in downloadOnFinish; while true, further getServerData
	 * calls return at once.
	 */
	protected boolean mIsDownloadingContent = false;
	/**
	 * True means the next load restarts at page 0 and clears the old rows before adding new ones.
	 */
	protected boolean mCompleteRefreshing = false;
	/**
	 * Zero-based page index, raised before a next-page load and lowered again if that load fails.
	 */
	protected int mCurrentPage = 0;
	/**
	 * Taken from the response's totalCount or total; while it is 0 no further page is requested.
	 */
	protected int mTotalCount = 0;
	protected ImageView mStatusImageView;
	protected ProgramListMode mCurrentMode = ProgramListMode.favourite;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_list);
		
        // An explicit title extra wins; otherwise favourite and recent get fixed titles, and type
        // mode keeps the layout's title.
        try{
            mCurrentMode = (ProgramListMode) this.getIntent().getSerializableExtra(INTENT_KEY_MODE);
            TextView title = (TextView)findViewById(R.id.title);
            if ( this.getIntent().hasExtra(INTENT_KEY_TITLE_NAME)){
            	title.setText(this.getIntent().getStringExtra(INTENT_KEY_TITLE_NAME));
            }else{
                if(mCurrentMode == ProgramListMode.favourite){
                    title.setText("收藏课程");
                }else if(mCurrentMode == ProgramListMode.recent){
                    title.setText("学习历史");
                }
            }
        } catch (Exception e) {
          e.printStackTrace();
        }

        
        if(mCurrentMode == ProgramListMode.favourite){
        	dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/program_favourite";
        }else if(mCurrentMode == ProgramListMode.recent){
        	dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/program_recent";
        }else if(mCurrentMode == ProgramListMode.type){
        	dataCachePath = "";
        }
        initView();
        
		try {
			//检查缓存是否存在，如果在，读取缓存并刷新列表
			File filet = new File(dataCachePath);
			// A cached list is shown first, and the thread then asks myHandler to refresh it from
			// the server.
			if (filet.exists()) {
				new GetLocalDataThread().start();
			} else {
				getServerData();
				// The status image stays visible until REFRESH_VIEW hides it or switches it to the
				// empty-list picture.
				mStatusImageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Subclass entry point: uses another layout and wires the shared views, but sets no title or
	 * cache path and starts no load, leaving those to the caller.
	 */
	protected void onCreate(Bundle savedInstanceState, int resourceId) {
		super.onCreate(savedInstanceState);
		setContentView(resourceId);
        initView();		
	}
	
	/**
	 * Needs the current layout to contain textview_back, status_image_view and pull_refresh_list.
	 */
	protected void initView() {
		View backButton = this.findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ProgramListActivity.this.finish();
			}
		});
		
		mStatusImageView = (ImageView)findViewById(R.id.status_image_view);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		// Pulling works only from the top; further pages come from the last-item listener instead.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

				// Set before the request so getServerData resets to page 0 and setupDataWithString
				// clears the old rows; a busy load drops the refresh, so the flag is left unset.
				if(!mIsDownloadingContent){
					mCompleteRefreshing = true; //设置刷新状态
				}

				getServerData();
			}			
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
	            // Page count is the ceiling of mTotalCount over the page size; with a page size of
	            // 10 and 25 items, 24/10+1 gives 3 pages, numbered 0 to 2.
	            int totalPage = 0;
	            if(mTotalCount > 0){
	                totalPage = (mTotalCount-1)/ConfigureSetting.NUM_ITEM_PER_PAGE + 1;
	            }
	            // Loads the next page only when none is loading and that page exists, so page 2 of
	            // 3 stops further calls.
	            if(!mIsDownloadingContent && mCurrentPage + 1 < totalPage){
	                ++mCurrentPage;
	                getServerData();
	            }
			}
		});

	}

	/**
	 * Called on success for any mode; the page-0 text is cached so the next launch can show the
	 * first page at once.
	 */
	private void downloadOnSuccess(String content){
        setupDataWithString(content);
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        myHandler.sendEmptyMessage(REFRESH_VIEW);
        
        if( mCurrentPage == 0 ){
            new WriteFileThread(content, dataCachePath).start();
        }
	}
	
	/**
	 * Runs from each handler's onFinish after success or failure, so the flags reset and the
	 * spinner stops either way.
	 */
	private void downloadOnFinish(){
        mIsDownloadingContent = false;
        mCompleteRefreshing = false; //取消刷新状态
        mPullRefreshListView.onRefreshComplete();
	}
	
	protected void getServerData() {
		if(!mIsDownloadingContent){
			mIsDownloadingContent = true;
            // A refresh always asks for page 0, whatever page was last loaded.
            if(mCompleteRefreshing){ //刷新
            	mCurrentPage = 0;
            }
            
            // Each mode calls its own endpoint with the same handler shape; search mode matches
            // none here.
            if(mCurrentMode == ProgramListMode.favourite){
            	ServerRestClient.getProgramFavourite(mCurrentPage, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] buffer,
							byte[] headers) {
						String content = Utils.getResponseString(headers);
						Utils.logDebug("***get program favourite success="+content);
						
						downloadOnSuccess(content);
					}
					
					@Override
					public void onFinish(){
						downloadOnFinish();
						super.onFinish();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] buffer,
							byte[] headers,Throwable error) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
						// Undoes the page increment so the same page is asked for again next time
						// the last row shows; page 0 stays 0.
						if(mCurrentPage > 0) --mCurrentPage;
					}
            	});
            }else if(mCurrentMode == ProgramListMode.recent){
            	ServerRestClient.getProgramRecent(mCurrentPage, new AsyncHttpResponseHandler(){
					@Override
					public void onSuccess(int statusCode, Header[] buffer,
							byte[] headers) {
						String content = Utils.getResponseString(headers);
						Utils.logDebug("***get program recent success="+content);
						
						downloadOnSuccess(content);
					}
					
					@Override
					public void onFinish(){
						downloadOnFinish();
						super.onFinish();
					}
					
					@Override
					public void onFailure(int statusCode, Header[] buffer,
							byte[] headers,Throwable error) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
						if(mCurrentPage > 0) --mCurrentPage;
					}
            	});
            }else if(mCurrentMode == ProgramListMode.type){
            	try{
                    // Category name from the intent, passed as the first query argument with the
                    // current page.
                    String type = this.getIntent().getStringExtra(INTENT_KEY_TYPE_NAME);
                	ServerRestClient.getOnlineCourses(type, null,  null, null, mCurrentPage, new AsyncHttpResponseHandler(){
    					@Override
    					public void onSuccess(int statusCode, Header[] buffer,
    							byte[] headers) {
    						String content = Utils.getResponseString(headers);
    						Utils.logDebug("***get program type success="+content);
    						
    						downloadOnSuccess(content);
    					}
    					
    					@Override
    					public void onFinish(){
    						downloadOnFinish();
    						super.onFinish();
    					}
    					
    					@Override
    					public void onFailure(int statusCode, Header[] buffer,
    							byte[] headers,Throwable error) {
    						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
    						if(mCurrentPage > 0) --mCurrentPage;
    					}
                	});
            	}catch(Exception e){
            		e.printStackTrace();
            	}
            }
		}
	}
	
	/**
	 * Expects a JSON object with an items array; each entry becomes a Program appended to mList.
	 * The count is left unchanged if neither totalCount nor total is present.
	 */
	protected void setupDataWithString(String response){
        try {
            // The clear happens before parsing, so on a refresh the old rows go even if the
            // response fails to parse.
            if(mCompleteRefreshing){
                mList.clear();  //如果是刷新，清空原数据
            }
            JSONObject obj = new JSONObject(response);
            //1。解析列表数据
            JSONArray array = (JSONArray) obj.get("items");          
            for(int j=0;j<array.length();j++){
            	JSONObject objItem = (JSONObject) array.get(j);

            	//2.2 解析program列表
    			Program p = Program.initWithDict(objItem);
                mList.add(p);
            }
            if(obj.has("totalCount")){
                mTotalCount = obj.getInt("totalCount");
            }else if(obj.has("total")){
                mTotalCount = obj.getInt("total");
            }
            
        } catch (Exception e) {
			// Rows added before the failing entry stay in the list.
			Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
		}
        
        // Sent even after a parse error so the empty-state image reflects the current list.
        myHandler.sendEmptyMessage(REFRESH_VIEW); //刷新视图
}
	
	/**
	 * 读取并展示本地缓存数据
	 */
	private class GetLocalDataThread extends Thread {
		public void run() {
			super.run();
			String result = Utils.readFile(dataCachePath);
			setupDataWithString(result); 
			
			myHandler.sendEmptyMessage(REFRESH_VIEW);//刷新列表
			// The 100 ms delay posts the server refresh after the cached rows are shown.
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100); //刷新页面
		}
	}

	protected static final int PULL_TO_REFRESH = 7;
	
	/**
	 * Created while the activity is built on the main thread, so handleMessage runs there and may
	 * touch views.
	 */
	@SuppressLint("HandlerLeak") protected Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PULL_TO_REFRESH: {
				mPullRefreshListView.setRefreshing();
				// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				mCompleteRefreshing = true;
				getServerData();
			}
				break;			
			case REFRESH_VIEW: {
				try {
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						// The adapter is created on the first REFRESH_VIEW and shares mList.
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

			default:
				break;
			}
		}
	};

	/**
	 * Each list row carries three programs.
	 */
	private class MyAdapter extends BaseAdapter {
		private ArrayList<Program> mList;

		public MyAdapter(ArrayList<Program> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			// Rows are the ceiling of size over three: 7 programs give 6/3+1 = 3 rows, and an
			// empty list gives 0.
			return mList.size() == 0 ? 0 : (mList.size()-1)/3+1;
		}

		@Override
		public Object getItem(int position) {
			// Rows map to no single item, so null is returned.
			return null;
		}
		

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ThreeProgramHolderView holder;
			// A new row gets its holder stored as the tag; a recycled row reuses that holder.
			if (convertView == null) {
				convertView = LayoutInflater.from(ProgramListActivity.this).inflate(R.layout.list_item_three_program, parent, false);
				holder = new ThreeProgramHolderView();

				holder.linkView(convertView, ProgramListActivity.this);
				convertView.setTag(holder);
			} else {
				holder = (ThreeProgramHolderView) convertView.getTag();
			}

			Program p1 = null;
			Program p2 = null;
			Program p3 = null;
			
			// Slots past the end stay null; with 7 programs, row 2 gets only index 6 and p2 and p3
			// are null.
			if( mList.size() > position*3 ) p1 = mList.get(position*3);
			if( mList.size() > position*3+1 ) p2 = mList.get(position*3+1);
			if( mList.size() > position*3+2 ) p3 = mList.get(position*3+2);
			holder.setupWithPrograms(ProgramListActivity.this, p1, p2, p3);

			return convertView;
		}
	}

}
