/*
 * Shows a paged list of the user's exam results fetched from the server. onCreate builds the views
 * and starts the first request, and getExamResult appends each parsed page to mListExamResult. The
 * list adapter holds that same list object, so a notify is all the list needs to show new rows.
 * Request callbacks post messages to myHandler, which shows and hides the loading dialog; after
 * each request it binds or refreshes the adapter and toggles the footer separator and the
 * empty-list image. Scrolling to the last row asks for the next page while fewer rows are loaded
 * than the server's total and no request is running.
 */
package com.dravivo.carfactoryandroid;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.ExamResult;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.TimeUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**考试成绩*/
public class ExamResultActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private String newsNoticeCachePath = "";
	
	/**
	 * Message codes for myHandler's switch; the request callbacks send them so dialog and list
	 * updates all go through one handler.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_DOWNLOAD_DIALOG = 4;
	private static final int DISMISS_DOWNLOAD_DIALOG = 5;
	private static final int SHOW_TOAST_MESSAGE = 6;
	
	private View mTextViewBack;
	private PullToRefreshListView mPullRefreshListView;
	private NewsNoticesAdapter adapter;	
	private ImageView mStatusImageView;
	
	private DownloadingDialog dialogDownload;
	private ProgressDialog mProgressDialog;
	private DatabaseHelper databaseHelper;
	/**
	 * Rows shown by the list. The adapter is given this same object, so it must be changed in
	 * place with clear and add rather than replaced, or the adapter would keep showing the old
	 * list.
	 */
	private List<ExamResult> mListExamResult = new ArrayList<ExamResult>();

	private View footView;
	
	/**
	 * Total row count from the latest response that carried totalCount. It stays 0 until then, and
	 * while it is 0 the last-item listener never asks for more pages.
	 */
	private int mTotalItems = 0;
	/**
	 * Page index sent with the next request, derived from how many rows are already loaded.
	 */
	private int mCurrentPage = 0;
	/**
	 * True from the start of a request until its success, failure or finish callback, so a second
	 * request cannot start while one is running.
	 */
	private boolean mIsDownloadingContent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exam_result_activity);
		
		newsNoticeCachePath = Utils.getDiskCacheDir(this).toString() + "/caches/notices";
		
		databaseHelper = new DatabaseHelper(this);
		
		initViews();
	
		// First page load, with mCurrentPage still at 0.
		getExamResult();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (databaseHelper != null) {
			databaseHelper.close();
			// Set to null after closing, so the null check above stops a second close of the same
			// helper.
			databaseHelper = null;
		}
	}
	
	
	private void initViews(){
		mTextViewBack = findViewById(R.id.textview_back);
		mStatusImageView = (ImageView)findViewById(R.id.status_image_view);
		mPullRefreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
		
		mTextViewBack.setOnClickListener(this);
		
		mPullRefreshListView.setOnItemClickListener(this);
		// With the mode DISABLED the pull gesture is off, so the refresh listener below takes
		// effect only if another mode is set.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				
				Utils.logDebug("****OnRefreshListener");
				
				String label = DateUtils.formatDateTime(getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);	

				// Rows are cleared in place before refetching so the new response is not appended
				// after the old rows.
				mListExamResult.clear();				
				getExamResult();								
			}		
		});
		
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {	
			@Override
			public void onLastItemVisible() {
				// Both checks are needed: the size test stops paging once every row the server
				// counted is loaded, and the flag stops duplicate requests while the list rests at
				// its end during a load.
				if (mListExamResult.size() < mTotalItems && mIsDownloadingContent == false) {
					// Integer division gives the page after the last full one; for example, with
					// 20 rows loaded and NUM_ITEM_PER_PAGE at 10, page 2 is requested.
					mCurrentPage = (mListExamResult.size() / ConfigureSetting.NUM_ITEM_PER_PAGE);
					getExamResult();
				}
			}
		});
		
		//列表底部分割线
		footView = new View(this);
		// Full width and 2 pixels tall; it is added to the list only when the list has rows.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,2);
		footView.setBackgroundResource(R.drawable.user_list_common_cell_seperator);
		footView.setLayoutParams(lp);
	}
	
		
	/**获取考试成绩*/
	private void getExamResult() {
		// Returns at once while a request is running, so overlapping calls from refresh and paging
		// never start a second request.
		if (mIsDownloadingContent == true) {
			return;
		}

		mIsDownloadingContent = true;		
		
		// The loopj handler reports on the thread that created it, here the UI thread, so the
		// callbacks can touch views and fields directly. onStart runs first, then onSuccess or
		// onFailure, then onFinish.
		ServerRestClient.getExamResult(mCurrentPage, new AsyncHttpResponseHandler() {
			
			/**返回数据成功*/
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				String sResponse = Utils.getResponseString(responseBody);
				mIsDownloadingContent = false;
				
				Utils.logDebug("***get exam result success=" + sResponse);			

				// A body of exactly "false" is treated as a failure; any other body is parsed as a
				// JSON object.
				if (sResponse.equalsIgnoreCase("false")) {
					Utils.showToast(getApplicationContext(), "获取考试成绩失败，请重试！");
				} else {
					try {
						JSONObject jsonObject = new JSONObject(sResponse);
						Log.e("", "=======考试成绩列表：" + jsonObject);
						//总条数
						if (jsonObject.has("totalCount")) {
							// Updated on every page, so the paging limit follows the latest total.
							mTotalItems = jsonObject.getInt("totalCount");
						}
						
						if (jsonObject.has("items")) {
							JSONArray jsonArray = jsonObject.getJSONArray("items");
							
							// Each item is appended, never replaced, so rows build up page by
							// page. Fields missing from an item keep ExamResult's defaults.
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectItem = (JSONObject)jsonArray.get(i);
								
								ExamResult examResult = new ExamResult();
								
								if (jsonObjectItem.has("totalScore")) {
									examResult.setTotalScore(jsonObjectItem.getInt("totalScore"));
								}
								
								if (jsonObjectItem.has("pass")) {
									examResult.setPass(jsonObjectItem.getBoolean("pass"));
								}
								
								if (jsonObjectItem.has("usePass")) {
									examResult.setUsePass(jsonObjectItem.getBoolean("usePass"));
								} else {
									// An item without usePass is shown in pass/fail form.
									examResult.setUsePass(true);
								}
								
								if (jsonObjectItem.has("passingScore")) {
									examResult.setPassingScore(jsonObjectItem.getInt("passingScore"));
								}
								
								if (jsonObjectItem.has("date")) {
									String time = jsonObjectItem.getString("date");							
									examResult.setDate(time);
								}
								
								if (jsonObjectItem.has("score")) {
									examResult.setScore(jsonObjectItem.getInt("score"));
								}
								
								if (jsonObjectItem.has("id")) {
									examResult.setId(jsonObjectItem.getString("id"));
								}
								
								if (jsonObjectItem.has("$displays")) {
									JSONObject jsonObjectDisplay = (JSONObject)jsonObjectItem.get("$displays");
									if (jsonObjectDisplay.has("examId")) {
										// The exam's display name comes from the examId entry of
										// the $displays object, not from the item's own fields.
										examResult.setExamName(jsonObjectDisplay.getString("examId"));
									}
								}
								
								mListExamResult.add(examResult);															
							
							}		
						}						
					} catch (Exception e) {
						e.printStackTrace();
						// Items parsed before the exception stay in the list, so one bad item does
						// not drop the rows before it.
						Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
					}
					// The adapter is null on the first response; it is created later in onFinish
					// through REFRESH_VIEW.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}			
			}

			@Override
			public void onStart() {
				// Posted to the handler rather than shown here, so dialog creation runs in order
				// with the other UI messages.
				myHandler.sendEmptyMessage(SHOW_DOWNLOAD_DIALOG);
				super.onStart();
			}

			@Override
			public void onFinish() {
				// Cleared again so the flag ends up false whichever of onSuccess or onFailure ran.
				mIsDownloadingContent = false;
				
				myHandler.sendEmptyMessage(DISMISS_DOWNLOAD_DIALOG);						
				// Queued after the dismiss, so the handler hides the dialog before it rebinds the
				// list. This is also where the adapter is first created and the empty image is
				// shown when nothing loaded, even after a failure.
				myHandler.sendEmptyMessage(REFRESH_VIEW);			
				// Ends the pull-to-refresh spinner whatever the outcome.
				mPullRefreshListView.onRefreshComplete();
				
				super.onFinish();
			}

			/**如果请求失败*/
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				mIsDownloadingContent = false;
				
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
			}			
		});
	}
	
		
	@Override
	public void onClick(View v) {
		
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();				
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * A Handler built with no Looper binds to the thread that creates the activity, the UI thread,
	 * and handles messages in the order they were sent. Each case wraps its work in try/catch, so
	 * a failing view call only prints a stack trace.
	 */
	private Handler myHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {	
					if (adapter != null) {						
						adapter.notifyDataSetChanged();
					} else {						
						// The adapter is given the activity's own list object, so later adds show
						// up after notifyDataSetChanged.
						adapter = new NewsNoticesAdapter(mListExamResult);
						//绑定适配器
						mPullRefreshListView.setAdapter(adapter);
					}
					// The separator is one shared view, taken off before it is added again so the
					// list holds it once.
					if (mListExamResult.size()>0) {
						//如果有数据就添加footview分割线
						mPullRefreshListView.getRefreshableView().removeFooterView(footView);
						mPullRefreshListView.getRefreshableView().addFooterView(footView);
					}else{
						//如果没有数据就移除footview
						mPullRefreshListView.getRefreshableView().removeFooterView(footView);
					}
					//没有数据时显示空列表图片
					if(mListExamResult.size()==0){
						// Shown only when there are no rows. INVISIBLE rather than GONE keeps its
						// layout space when it is hidden.
						mStatusImageView.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					}else{
						mStatusImageView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				break;
				
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any existing dialog is dismissed and dropped before a new one is built, so
					// repeated show messages never stack dialogs.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						
						mProgressDialog = null;
					}
					
					mProgressDialog = new ProgressDialog(ExamResultActivity.this);
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					// msg.obj must hold a String; any other type throws, and the catch swallows
					// it.
					mProgressDialog.setMessage((String)msg.obj);
					mProgressDialog.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case SHOW_DOWNLOAD_DIALOG:
				try {
					// Same rule as the progress dialog: each request's onStart gets one fresh
					// dialog instead of a second one on top.
					if (dialogDownload != null) {
						if (dialogDownload.isShowing()) {
							dialogDownload.dismiss();
						}
						
						dialogDownload = null;
					}
						
					dialogDownload = new DownloadingDialog(ExamResultActivity.this);
					dialogDownload.show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case DISMISS_DOWNLOAD_DIALOG:
				try {
					if (dialogDownload != null && dialogDownload.isShowing()) {
						dialogDownload.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
				
			case SHOW_TOAST_MESSAGE:
				try {
					
					// msg.obj must not be null; a null throws inside the try, and no toast
					// appears.
					Utils.showToast(ExamResultActivity.this, msg.obj.toString());				
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	/**
	 * Adapter over the shared result list. getView sets every visible field on each call, because
	 * recycled row views still carry the previous row's text and visibility.
	 */
	private class NewsNoticesAdapter extends BaseAdapter {
		
		private List<ExamResult> mListExamResult;
		
		public NewsNoticesAdapter(List<ExamResult> data) {
			mListExamResult = data;
		}

		@Override
		public int getCount() {
			return mListExamResult == null ? 0 : mListExamResult.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**列表展示内容*/
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			HolderView holderView;
			// Each row view is inflated once and its children are cached in a HolderView tag, so
			// recycled views skip the findViewById lookups.
			if (convertView == null) {			
				convertView =  LayoutInflater.from(ExamResultActivity.this).inflate(R.layout.list_item_exam_result, parent, false);
				holderView = new HolderView();

				holderView.mTextViewTitle = (TextView)convertView.findViewById(R.id.textview_item_title);
				holderView.mTextViewScore = (TextView)convertView.findViewById(R.id.textview_item_score);			
				holderView.mTextViewScoreDetail = (TextView)convertView.findViewById(R.id.textview_item_score_more);
				holderView.mTextViewPassState = (TextView)convertView.findViewById(R.id.textview_item_pass_state);
				holderView.mTextViewPassTitle = (TextView)convertView.findViewById(R.id.textview_item_pass_title);
				holderView.mTextViewItemScoreTitle = (TextView)convertView.findViewById(R.id.textview_item_score_title);
				holderView.textview_item_time = (TextView)convertView.findViewById(R.id.textview_item_time);

				convertView.setTag(holderView);			
				
			} else {
				holderView = (HolderView)convertView.getTag();			
			}
			
			ExamResult examResult = mListExamResult.get(position);
					
			holderView.mTextViewTitle.setText(examResult.getExamName());
			// For example, a score of 85 with a total of 100 shows "85/100".
			holderView.mTextViewScoreDetail.setText(examResult.getScore() + "/" + examResult.getTotalScore());	
			
			boolean isPass = examResult.isPass();	
			
			//默认显示内容
			holderView.mTextViewPassTitle.setVisibility(View.VISIBLE);
			// Both titles are made visible again first, because a recycled row may have had them
			// hidden by the branches below.
			holderView.mTextViewItemScoreTitle.setVisibility(View.VISIBLE);
			holderView.textview_item_time.setText("考试时间："+TimeUtil.GTMToLocal(examResult.getDate()));
			
			// With usePass on, the badge shows pass or fail text on a red or gray circle. With it
			// off, the badge shows the raw score on red and the pass title is hidden.
			if(examResult.isUsePass()){
				
				//如果是及格的
				if (isPass) {
					holderView.mTextViewPassState.setText("已通过");
					holderView.mTextViewScore.setText("已通过");
					holderView.mTextViewScore.setBackgroundResource(R.drawable.red_circle);
				} else {
					holderView.mTextViewPassState.setText("未通过");
					holderView.mTextViewScore.setText("未通过");
					holderView.mTextViewScore.setBackgroundResource(R.drawable.gray_circle);
				}
			}else{
				holderView.mTextViewPassTitle.setVisibility(View.INVISIBLE);
				holderView.mTextViewScore.setBackgroundResource(R.drawable.red_circle);
				holderView.mTextViewScore.setText(examResult.getScore()+"");
				holderView.mTextViewPassState.setText("");
			}
			
			//如果总分为0
			if(examResult.getTotalScore()==0){
				//不显示及格与否的信息
				holderView.mTextViewPassTitle.setVisibility(View.INVISIBLE);
				holderView.mTextViewItemScoreTitle.setVisibility(View.INVISIBLE);
				holderView.mTextViewPassState.setText("");
				holderView.mTextViewScoreDetail.setText("");
			}
			
			return convertView;
		}
	}

	
	/**
	 * Cached child views of one list row, stored as the row view's tag.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private TextView mTextViewScore;
		private TextView mTextViewScoreDetail;
		private TextView mTextViewPassState;
		private TextView mTextViewPassTitle;
		private TextView mTextViewItemScoreTitle;
		private TextView textview_item_time;
	}
}
