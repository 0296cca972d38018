/*
 * Drives a course browsing screen that shows either a sectioned homepage or a paged, filtered
 * course list, plus a filter panel and a category grid. At startup a cached homepage JSON file is
 * read on a background thread and then reloaded from the server, or the server is asked directly
 * when no cache file exists. getServerData picks the homepage request (plus a schema request on a
 * complete refresh) or the filtered course request, depending on whether any of the three selected
 * filter strings is set. Responses fill shared fields (mProgramHomepageDictString, mList, the
 * category, type and mode lists), and view updates are posted as myHandler messages.
 * ProgramHomepageAdapter reads those same fields and mIsFilterMode to lay out rows, and at most
 * one request runs at a time through the mIsDownloadingContent and mPendingRequest flags.
 */
package com.dravivo.carfactoryandroid;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.GridLayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.CategoryGridAdapter;
import com.dorverix.geonlinelearning.adapter.CategoryGridAdapter.onItemClickListener;
import com.dorverix.geonlinelearning.adapter.ThreeProgramHolderView;
import com.dorverix.geonlinelearning.model.Category;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.model.ProgramMode;
import com.dorverix.geonlinelearning.model.ProgramType;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.apmem.tools.layouts.FlowLayout;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgramFragment extends Fragment {
	
	/**
	 * Message codes for myHandler; each value selects one branch of handleMessage.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int REFRESH_FILTER_VIEW = 2;
	private static final int REFRESH_CATEGORY_VIEW = 3;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int PULL_TO_REFRESH = 7;
	/**
	 * Both cache paths stay empty until onActivityCreated builds them, and GetLocalDataThread,
	 * getServerData and the file writers all read them after that.
	 */
	private String dataCachePath = "";
	private String onlineCourseSchemaCachePath = "";
	private TextView mActivityTitle;
	private FlowLayout mFlowLayout;
	public PullToRefreshListView mPullRefreshListView;
	private GridView mCategoryGridView;
	private CategoryGridAdapter mCategoryAdapter;
	private ImageView mStatusImageView;
	
	/**
	 * Schema lists rebuilt by setupSchemaViewWithString; each one starts with a preselected
	 * catch-all entry whenever its key is present in the schema JSON.
	 */
	private List<Category> mListCategories = new ArrayList<Category>();
	private List<ProgramMode> mListModes = new ArrayList<ProgramMode>();
	private List<ProgramType> mListTypes = new ArrayList<ProgramType>();
	/**
	 * All three null means homepage mode; any non-null value makes getServerData switch to the
	 * filtered request, and all three are sent together.
	 */
	private String mSelectedCategoryString = null;
	private String mSelectedModeString = null;
	private String mSelectedTypeString = null;
	
	/**
	 * True from the start of a request until its onFinish, so later calls only set
	 * mPendingRequest.
	 */
	private boolean mIsDownloadingContent = false;
	private boolean mPendingRequest = false;
	/**
	 * True means the next request starts at page 0, replaces mList instead of appending, and, in
	 * homepage mode, also fetches the schema; each onFinish sets it back to false.
	 */
	private boolean mCompleteRefreshing = true;
	/**
	 * The adapter reads this flag to choose between homepage rows and three-programs-per-row
	 * filter rows.
	 */
	private boolean mIsFilterMode = false;
	/**
	 * Zero-based page index sent to getOnlineCourses; mTotalCount comes from the filtered response
	 * and limits paging in onLastItemVisible.
	 */
	private int mCurrentPage = 0;
	private int mTotalCount = 0;
	/**
	 * The adapter holds this same list instance, so clearing or appending here changes what it
	 * shows once notified.
	 */
	private List<Program> mList = new ArrayList<Program>();
	private ProgramHomepageAdapter homepageAdapter;
	/**
	 * Raw homepage JSON, from the server or the cache file; REFRESH_VIEW hands it to the adapter
	 * for parsing.
	 */
	private String mProgramHomepageDictString;
	
	/**
	 * Handler() binds to the looper of the thread that builds the fragment, so GetLocalDataThread
	 * can post here and the view work runs on that thread.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The first message builds the grid adapter and its click listener; later messages
			// only notify it, since it wraps mListCategories by reference.
			case REFRESH_CATEGORY_VIEW:
				if (mCategoryAdapter != null) {
					mCategoryAdapter.notifyDataSetChanged();
				}
				else {
					mCategoryAdapter = new CategoryGridAdapter(getActivity(), mListCategories);
					mCategoryGridView.setAdapter(mCategoryAdapter);
					mCategoryAdapter.setOnItemClickListener(new onItemClickListener() {

						@Override
						public void onItemClick(View v, int position) {
							// Marks the tapped entry selected and clears all others; a tap on the
							// entry that is already selected starts no request, but the grid is
							// still hidden below.
							for (int i=0; i<mListCategories.size(); i++) {
								Category category = mListCategories.get(i);
								if (i == position) {
									//同一个id的情况下啥都不用做
									if (category.selected == false) {
										category.selected = true;
										//刷新列表
										mCompleteRefreshing = true;  
										// Only the category filter changes here; mode and type
										// selections are kept, so getOnlineCourses receives all
										// three together, starting from page 0 with an emptied
										// list.
										mSelectedCategoryString = category.getId();
										mCurrentPage = 0;
										mList.clear();
										mIsFilterMode = true;
										getServerData();
										
										mStatusImageView.setImageResource(R.drawable.downloading);
										mStatusImageView.setVisibility(View.VISIBLE);
									}
								}
								else {
									category.selected = false;
								}
							}
							// The grid hides after every tap, and any refresh indicator left over
							// from a pull is stopped.
							mCategoryGridView.setVisibility(View.INVISIBLE);
							mPullRefreshListView.onRefreshComplete();
							mCategoryAdapter.notifyDataSetChanged();
							if (homepageAdapter != null) homepageAdapter.notifyDataSetChanged();
						}
						
					});
				}
				break;
			// On the first message the adapter is built from the current dict string and mList;
			// later messages re-parse the string through setDictString and redraw.
			case REFRESH_VIEW:
				//设置首页界面
				try {
					if (homepageAdapter != null) {
						homepageAdapter.setDictString(mProgramHomepageDictString);
						homepageAdapter.notifyDataSetChanged();
					} else {
						homepageAdapter = new ProgramHomepageAdapter(mProgramHomepageDictString, mList);
						mPullRefreshListView.setAdapter(homepageAdapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			// Rebuilds the entire filter panel from mListTypes and mListModes: a grey heading,
			// then one text item per entry, with the selected entry in the accent colour.
			case REFRESH_FILTER_VIEW:
				//设置筛选界面
				mFlowLayout.removeAllViews();
				
				// Items wrap their content so several fit on one line; headings fill the full
				// width, so each heading, and the items after it, start on a new line.
				LinearLayout.LayoutParams itemLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams titleLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                
                {
                	TextView textView = new TextView(getActivity());
					String text = "课程类别";
					textView.setText(text);
					textView.setTextColor(Color.parseColor("#7F7F7F"));
					textView.setTextSize(16);
                	mFlowLayout.addView(textView, titleLp);
                }
				for (final ProgramType type : mListTypes) {
					TextView textView = new TextView(getActivity());
					String text = type.getNameDisplay();
					textView.setText(text);
					
					if (type.selected) {
						textView.setTextColor(Color.parseColor("#fa6b47"));
					}
					else {
						textView.setTextColor(Color.WHITE);
					}
					
					textView.setTextSize(16);
					mFlowLayout.addView(textView, itemLp);
					
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// A tap on an unselected type makes it the only selected type, redraws
							// the panel, and reloads the list from page 0 with that type; a tap on
							// the selected type only closes the panel.
							if (type.selected == false) {
								for (ProgramType t : mListTypes) {
									t.selected = false;
								}
								type.selected = true;
								// The redraw runs as a separate message after this click handler
								// returns, because it removes and recreates every view in
								// mFlowLayout, including the one being clicked.
								myHandler.sendEmptyMessage(REFRESH_FILTER_VIEW);
								
								//刷新列表
								mCompleteRefreshing = true;  
								mSelectedTypeString = type.getName();
								mCurrentPage = 0;
								mList.clear();
								mIsFilterMode = true;
								getServerData();
								
								mStatusImageView.setImageResource(R.drawable.downloading);
								mStatusImageView.setVisibility(View.VISIBLE);
								
								mPullRefreshListView.onRefreshComplete();
								homepageAdapter.notifyDataSetChanged();
							}
							
							// Closes the panel at once, with no slide animation, and sets the same
							// title icon that the title's close branch uses.
							mFlowLayout.setVisibility(View.INVISIBLE);
							mActivityTitle.setCompoundDrawablesWithIntrinsicBounds(0,  0,  R.drawable.filter_button_on, 0);
						}
						
					});
				}
				
				{
					TextView textView = new TextView(getActivity());
					String text = "课程模式";
					textView.setText(text);
					textView.setTextColor(Color.parseColor("#7F7F7F"));
					textView.setTextSize(16);
                	mFlowLayout.addView(textView, titleLp);
                }
				for (final ProgramMode mode : mListModes) {
					TextView textView = new TextView(getActivity());
					String text = mode.getNameDisplay();
					textView.setText(text);
					if (mode.selected) {
						textView.setTextColor(Color.parseColor("#fa6b47"));
					}
					else {
						textView.setTextColor(Color.WHITE);
					}
					
					textView.setTextSize(16);
					mFlowLayout.addView(textView, itemLp);
					textView.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View view) {
							// Same flow as the type items, applied to mListModes and
							// mSelectedModeString.
							if (mode.selected == false) {
								for (ProgramMode t : mListModes) {
									t.selected = false;
								}
								mode.selected = true;
								myHandler.sendEmptyMessage(REFRESH_FILTER_VIEW);
								
								//刷新列表
								mCompleteRefreshing = true;  
								mSelectedModeString = mode.getName();
								mCurrentPage = 0;
								mList.clear();
								mIsFilterMode = true;
								getServerData();
								
								mStatusImageView.setImageResource(R.drawable.downloading);
								mStatusImageView.setVisibility(View.VISIBLE);
								
								mPullRefreshListView.onRefreshComplete();
								homepageAdapter.notifyDataSetChanged();
							}
							
							mFlowLayout.setVisibility(View.INVISIBLE);
							mActivityTitle.setCompoundDrawablesWithIntrinsicBounds(0,  0,  R.drawable.filter_button_on, 0);
						}
						
					});
				}
				break;
			case PULL_TO_REFRESH:
				// Shows the pull header and reloads the unfiltered homepage from the server, as
				// onRefresh does (setRefreshing does not fire it in this PullToRefresh version).
				mPullRefreshListView.setRefreshing();
				mCompleteRefreshing = true;
				mIsFilterMode = false;
				mSelectedCategoryString = null;
				mSelectedModeString = null;
				mSelectedTypeString = null;
				getServerData();
				break;
			case SHOW_TOAST_MESSAGE:
				// Expects the toast text in msg.obj; a null obj or a detached fragment throws
				// inside the try, and the error is only printed.
				try {
					Utils.showToast(getActivity(), msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View layout = inflater.inflate(R.layout.program_layout, container, false);
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The views below are looked up through the activity, so the fragment's layout must
		// already be attached, which it is by onActivityCreated.
		super.onActivityCreated(savedInstanceState);
		
		// The cache paths are set before anything else because the startup load at the end of this
		// method reads them.
		dataCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/program_home";
		onlineCourseSchemaCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/onlineCourseSchema";
		
		// The cast requires the host activity to be MainActivity.
		TextView toggleButton = (TextView) getActivity().findViewById(R.id.sidemenu_toggle_button_program);
		toggleButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity()).toggleSidebar();
			}
			
		});
		
		TextView searchButton = (TextView) getActivity().findViewById(R.id.search_button_program);
		searchButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), ProgramListSearchActivity.class);
				getActivity().startActivity(intent);
			}
			
		});
		
		TextView favouriteButton = (TextView) getActivity().findViewById(R.id.favourite_button_program_home);
		favouriteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the shared list screen in favourite mode, with a fixed title passed as an
				// extra.
				Intent intent = new Intent();
		    	intent.setClass(getActivity(), ProgramListActivity.class);
		    	intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.favourite);
		    	intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "我的收藏");
		    	getActivity().startActivity(intent);
			}
			
		});
		
		TextView recentButton = (TextView) getActivity().findViewById(R.id.recent_button_program_home);
		recentButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		    	intent.setClass(getActivity(), ProgramListActivity.class);
		    	intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.recent);
		    	intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, "学习历史");
		    	getActivity().startActivity(intent);
			}
			
		});
		
		// This listener starts the activity through the fragment, not through getActivity() as the
		// other buttons do; either one launches it.
		TextView cacheButton = (TextView) getActivity().findViewById(R.id.offline_cache_button_program_home);
		cacheButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), CacheCourseActivity2.class);
				startActivity(intent);
			}
			
		});
		
		mStatusImageView = (ImageView) getActivity().findViewById(R.id.status_image_view_program_home);
		
		mPullRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.pull_refresh_list_program_home);
		// Pulling works only from the top; later pages load through the last-item listener
		// instead.
		mPullRefreshListView.setMode(Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Stamps the pull header with the current date and time, then clears all three
				// filter strings so the pull always reloads the homepage.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(),
						DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				
				//刷新列表
				mCompleteRefreshing = true;  
		    	mIsFilterMode = false;
		    	mSelectedCategoryString = null;
		    	mSelectedModeString = null;
		    	mSelectedTypeString = null;
		    	getServerData();
			}
			
		});
		// Loads the next page only if no request is running and another page exists. For example,
		// with mTotalCount 25 and NUM_ITEM_PER_PAGE 10, totalPage is (24 / 10) + 1 = 3, so pages 1
		// and 2 are fetched and page 2 stops it; mCompleteRefreshing is false here, so results are
		// appended.
		mPullRefreshListView.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

			@Override
			public void onLastItemVisible() {
				int totalPage = 0;
				
				if (mTotalCount > 0) {
					totalPage = ((mTotalCount - 1) / ConfigureSetting.NUM_ITEM_PER_PAGE) + 1;  //总共过的页数
				}
				
				// A scroll during a running request is dropped, not queued, because
				// mPendingRequest is not set on this path.
				if (!mIsDownloadingContent && mCurrentPage + 1 < totalPage) {
					mCurrentPage ++;
					getServerData();
				}
			}
			
		});
		
		mFlowLayout = (FlowLayout) getActivity().findViewById(R.id.flowLayout);
		// Setting any click listener makes the layout clickable, so taps on its empty areas stop
		// there.
		mFlowLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				//避免点击后隐藏筛选框
			}
			
		});
		
		mActivityTitle = (TextView) getActivity().findViewById(R.id.title_program_home);
		// Toggles the filter panel with a 500 ms slide: if visible, it slides up by its own height
		// and becomes INVISIBLE when the animation ends; if hidden, it becomes visible as the
		// slide-down starts.
		mActivityTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				
				if (mFlowLayout.getVisibility() == View.VISIBLE) {
					TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
							Animation.RELATIVE_TO_SELF, 0f, 
							Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);  
			        ta.setDuration(500); 
			        ta.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							mFlowLayout.setVisibility(View.INVISIBLE);
						}
			        	
			        });
			        
			        mFlowLayout.startAnimation(ta); 
					
			        mActivityTitle.setCompoundDrawablesWithIntrinsicBounds(0,  0,  R.drawable.filter_button_on, 0);
				}
				else {        
			        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
							Animation.RELATIVE_TO_SELF, 0f, 
							Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
			        ta.setDuration(500); 
			        ta.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
							mFlowLayout.setVisibility(View.VISIBLE);
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
						}
			        	
			        });
			        mFlowLayout.startAnimation(ta); 
					
					mActivityTitle.setCompoundDrawablesWithIntrinsicBounds(0,  0,  R.drawable.filter_button_off, 0);
				}
			}
			
		});
		
		mCategoryGridView = (GridView) getActivity().findViewById(R.id.category_gridview_program_home);
		// Treats a press shorter than 100 ms with less than 2 px of movement as a tap on the grid
		// and hides the grid; returning false lets the grid still handle the same events.
		mCategoryGridView.setOnTouchListener(new View.OnTouchListener() {
	            private final int MAX_CLICK_DURATION = 100;
	            private final int  MAX_CLICK_DISTANCE = 2;
	            private long startClickTime;
	            private float x1;  
		        private float x2;  
		        private float y1;  
		        private float y2; 
		        
		        
		        private float dx;
		        private float dy;
		        public boolean onTouch(View v, MotionEvent event) {
		            switch (event.getAction()) {
		                case MotionEvent.ACTION_DOWN: {
		                    startClickTime = Calendar.getInstance().getTimeInMillis();
		                    
		                    x1 = event.getX();
				            y1 = event.getY();
		                    break;
		                }
		                case MotionEvent.ACTION_UP: {
		                    // dx and dy are signed, so only a rightward or downward move of 2 px
		                    // or more counts as movement here.
		                    long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
		                    x2 = event.getX();  
		 		            y2 = event.getY();  
		 		            dx = x2 - x1;  
		 		            dy = y2 - y1; 
		                    //点击事件
		                    if (clickDuration < MAX_CLICK_DURATION && dx < MAX_CLICK_DISTANCE && dy < MAX_CLICK_DISTANCE) {
		                        mCategoryGridView.setVisibility(View.INVISIBLE);
		                    }
		                    break;
		                }
		            }
		 
		            return false;
		        }
		    });
		
		// Shows the category grid and installs a layout animation in which each cell slides in
		// from one parent height below, over 200 ms.
		ImageView bottomFilterButton = (ImageView) getActivity().findViewById(R.id.bottom_filter_button_program_home);
		bottomFilterButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				mCategoryGridView.setVisibility(View.VISIBLE);
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, 
						Animation.RELATIVE_TO_PARENT, 0f, 
						Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f);  
		        ta.setDuration(200); 
		        GridLayoutAnimationController layoutAnimationController = new GridLayoutAnimationController(ta);
		        mCategoryGridView.setLayoutAnimation(layoutAnimationController);
			}
			
		});
		
		// With a cache file, the local thread shows cached data first and then schedules a server
		// reload; without one, the server is asked directly and the status image is shown while it
		// loads.
		try {
			File file = new File(dataCachePath);
			
			if (file.exists()) {
				new GetLocalDataThread().start();
			}
			else {
				getServerData();
				mStatusImageView.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onStop() {
		// Ends a pull refresh that is still running, so the header is not left spinning when the
		// screen returns.
		if (mPullRefreshListView.isRefreshing()) {
			mPullRefreshListView.onRefreshComplete();
		}
		
		super.onStop();
	}

	/**
	 * The argument is not read; REFRESH_VIEW uses mProgramHomepageDictString, which the caller
	 * sets before calling.
	 */
	private void setupDataWithString(String response) {
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	private void getServerData() {  //一个getter， 但也做了一些业务
		
		// Only one request runs at a time. A call made while mIsDownloadingContent is true is
		// remembered, and onFinish clears the flag and then runs it once more.
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;
			// A complete refresh always restarts at page 0; otherwise the page that
			// onLastItemVisible already advanced is kept.
			if (mCompleteRefreshing) {
				mCurrentPage = 0;
			}
			
			// The mode is worked out again from the three filter strings, whatever mIsFilterMode
			// held before.
			if (mSelectedCategoryString == null && mSelectedModeString == null && mSelectedTypeString == null) {
				mIsFilterMode = false;
			}
			else {
				mIsFilterMode = true;
			}
			if (!mIsFilterMode) {
				ServerRestClient.getProgramHomepage(new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get program homepage success=" + response);
						// The field is stored first because the REFRESH_VIEW message sent next
						// reads it instead of the argument.
						mProgramHomepageDictString = response;
						setupDataWithString(mProgramHomepageDictString);
						
						//write to file
						new WriteFileThread(mProgramHomepageDictString, dataCachePath).start();
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						// onFinish runs after either success or failure; the busy flag is cleared
						// before any pending call, or that call would just be queued again.
						mIsDownloadingContent = false;
						mCompleteRefreshing = false;
						
						mPullRefreshListView.onRefreshComplete();
						mStatusImageView.setVisibility(View.INVISIBLE);
						
						super.onFinish();
						if (mPendingRequest) {
							mPendingRequest = false;
							// A queued call always runs as a complete refresh using the filter
							// strings current at this point. For example, a pull made during a
							// filtered load ends with the homepage, because the pull cleared the
							// filters.
							mCompleteRefreshing = true;
							getServerData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						// Failure only shows a toast; onFinish still clears the flags and the
						// indicators.
						String message = "网络错误，请稍后再试";
						if (getActivity() != null) Utils.showToast(getActivity().getApplicationContext(), message);
					}
					
				});
				
				// mCompleteRefreshing is read here right after the homepage request is sent,
				// before its onFinish can clear it, so the schema is fetched along with every
				// complete homepage refresh.
				if (mCompleteRefreshing) {
					ServerRestClient.getCourseSchema(new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = Utils.getResponseString(responseBody);
							Utils.logDebug("***get program schema success=" + response);
							// setupSchemaViewWithString posts both filter redraw messages as well;
							// the notify below only matters once the grid adapter exists.
							setupSchemaViewWithString(response);
							if (mCategoryAdapter != null) {
								mCategoryAdapter.notifyDataSetChanged();
							}
							//write to file
							new WriteFileThread(response, onlineCourseSchemaCachePath).start();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							error.printStackTrace();
						}
					});
				}
			}
			else {
				// Unset filters go to the server as null, along with the current page; results are
				// parsed into mList.
				ServerRestClient.getOnlineCourses(mSelectedTypeString, mSelectedCategoryString, mSelectedModeString, null, mCurrentPage, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get programs.jsp success=" + response);
						setupProgramsDataWithString(response);
						if (homepageAdapter != null) {
							homepageAdapter.notifyDataSetChanged();
						}
					}
					
					@Override
					public void onFinish() {
						mIsDownloadingContent = false;
						mCompleteRefreshing = false;
						
						mPullRefreshListView.onRefreshComplete();
						
						mStatusImageView.setVisibility(View.INVISIBLE);
						// After the filtered load, the status image becomes the empty-list picture
						// when nothing is in mList, and is hidden otherwise.
						if (mList.size() == 0) {
							mStatusImageView.setImageResource(R.drawable.empty_list);
							mStatusImageView.setVisibility(View.VISIBLE);
						}
						else {
							mStatusImageView.setVisibility(View.INVISIBLE);
						}
						
						super.onFinish();
						if (mPendingRequest) {
							mPendingRequest = false;
							mCompleteRefreshing = true;
							getServerData();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						String message = "网络错误，请稍后再试";
						if (getActivity() != null) Utils.showToast(getActivity().getApplicationContext(), message);
					}
					
				});
			}
		}
		else {
			mPendingRequest = true;
		}
	}
	
	private void setupSchemaViewWithString(String response) {
		// All three lists are cleared first, so a schema without a given key leaves that list
		// empty, with no catch-all entry.
		mListCategories.clear();
		mListModes.clear();
		mListTypes.clear();
		
		try {
			Object jsonObject = new JSONObject(response);
			JSONObject jsonObjectItem = null;
			
			// For example, a "categories" array with one object holding "id", "name" and "url"
			// yields two entries: the preselected catch-all one and one whose icon URL is
			// SERVER_URL plus the given "url".
			if (((JSONObject)jsonObject).has("categories")) {
				{
					//第一个是“全部”
					Category category = new Category();
					category.setName("所有");
					category.selected = true;
					mListCategories.add(category);
				}
				JSONArray jsonArray = (JSONArray) ((JSONObject)jsonObject).get("categories");
				for (int i=0; i<jsonArray.length(); i++) {
					jsonObjectItem = (JSONObject) jsonArray.get(i);
					Category category = new Category();
					if (jsonObjectItem.has("id")) {
						category.setId(jsonObjectItem.getString("id"));
					}
					if (jsonObjectItem.has("name")) {
						category.setName(jsonObjectItem.getString("name"));
					}
					if (jsonObjectItem.has("url")) {
						category.setIconUrl(ServerRestClient.SERVER_URL + jsonObjectItem.getString("url"));
					}
					mListCategories.add(category);
				}
			}
			
			if (((JSONObject)jsonObject).has("types")) {
				{
					//第一个是“全部”
					ProgramType type = new ProgramType();
					type.setNameDisplay("所有");
					type.selected = true;
					mListTypes.add(type);
				}
				JSONArray jsonArray = (JSONArray) ((JSONObject)jsonObject).get("types");
				for (int i=0; i<jsonArray.length(); i++) {
					jsonObjectItem = (JSONObject) jsonArray.get(i);
					ProgramType type = new ProgramType();
					if (jsonObjectItem.has("displayAs")) {
						type.setNameDisplay(jsonObjectItem.getString("displayAs"));
					}
					if (jsonObjectItem.has("name")) {
						type.setName(jsonObjectItem.getString("name"));
					}
					if (jsonObjectItem.has("icon")) {
						// Type icons are stored exactly as given, while category icons get
						// SERVER_URL put in front.
						type.setIconUrl(jsonObjectItem.getString("icon"));
					}
					mListTypes.add(type);
				}
			}
			
			if (((JSONObject)jsonObject).has("modes")) {
				{
					//第一个是“全部”
					ProgramMode mode = new ProgramMode();
					mode.setNameDisplay("所有");
					mode.selected = true;
					mListModes.add(mode);
				}
				JSONArray jsonArray = (JSONArray) ((JSONObject)jsonObject).get("modes");
				for (int i=0; i<jsonArray.length(); i++) {
					jsonObjectItem = (JSONObject) jsonArray.get(i);
					ProgramMode mode = new ProgramMode();
					if (jsonObjectItem.has("displayAs")) {
						mode.setNameDisplay(jsonObjectItem.getString("displayAs"));
					}
					if (jsonObjectItem.has("name")) {
						mode.setName(jsonObjectItem.getString("name"));
					}
					mListModes.add(mode);
				}
			}
		} catch (Exception e) {
		}
		myHandler.sendEmptyMessage(REFRESH_FILTER_VIEW);
		myHandler.sendEmptyMessage(REFRESH_CATEGORY_VIEW);
	}
	
	/**
	 * On a complete refresh mList is emptied before parsing, so page 0 replaces the list; later
	 * pages are appended to it.
	 */
	private void setupProgramsDataWithString(String response) {
		try {
			if (mCompleteRefreshing) {
				mList.clear();
			}
			Object jsonObject = new JSONObject(response);
			JSONObject jsonObjectItem = null;
			// Every response must carry an "items" array; without one, the toast shows the JSON
			// error and mTotalCount keeps its old value.
			JSONArray jsonArray = (JSONArray) ((JSONObject)jsonObject).get("items");
			for (int j=0; j<jsonArray.length(); j++) {
				jsonObjectItem = (JSONObject) jsonArray.get(j);
				Program p = Program.initWithDict(jsonObjectItem);
				mList.add(p);
			}
			// The count is read from "totalCount", or from "total" when that key is absent; if
			// both are absent, the old count stays.
			if (((JSONObject)jsonObject).has("totalCount")) {
				mTotalCount = ((JSONObject)jsonObject).getInt("totalCount");
			}
			else if (((JSONObject)jsonObject).has("total")) {
				mTotalCount = ((JSONObject)jsonObject).getInt("total");
			}
		} catch (Exception e) {
			Utils.showToast(getActivity().getApplicationContext(), "错误:" + e.getMessage());
		}
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	/**
	 * Holder for the banner row: it shows the "featured" program's image, with a placeholder while
	 * loading, and opens the detail screen with that Program on a tap.
	 */
	private class BannerHolderView {
		private ImageView banner;
		private TextView title;
		
		public void setupWithJsonObject(JSONObject jsonObject) {
			try {
				if (((JSONObject)jsonObject).has("featured")) {
					final Program p = Program.initWithDict((JSONObject)((JSONObject)jsonObject).getJSONObject("featured"));
					if (p != null) {
						Picasso.with(getActivity()).load(p.getImage1()).placeholder(R.drawable.default_banner).into(banner);
						title.setText(p.getName());
						banner.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View arg0) {
								Intent intent = new Intent(getActivity(), CourseDetailActivity.class);
				                intent.putExtra(CourseDetailActivity.INTENT_KEY_PROGRAM, p);
				                getActivity().startActivity(intent);
							}
							
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Holder for a section header row: row indexes into "list", the title shows the section's
	 * display name and total count, and "show all" opens the list screen in type mode.
	 */
	private class ProgramHomeTypeHolderView {
		private TextView title;
		private TextView showallButton;
		
		public void setupWithJsonObject(JSONObject jsonObject, int row) {
			try {
				if (((JSONObject)jsonObject).has("list")) {
					JSONArray list = ((JSONObject)jsonObject).getJSONArray("list");
					if (list.length() > row) {
						final JSONObject sectionDict = (JSONObject) list.getJSONObject(row);
						String typeName = sectionDict.getString("typeDisplay");
						int totalCount = sectionDict.getInt("totalCount");
						
						title.setText(typeName + "（" + totalCount + "）" + ">");
						
						showallButton.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View view) {
								try {
									// Type and display name are read again from the same section
									// object when clicked, not from the values shown in the title.
									String type = sectionDict.getString("type");
									String typeName = sectionDict.getString("typeDisplay");
									
									Intent intent = new Intent();
									intent.setClass(getActivity(), ProgramListActivity.class);
							    	intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.type);
							    	intent.putExtra(ProgramListActivity.INTENT_KEY_TITLE_NAME, typeName + "课程");
							    	intent.putExtra(ProgramListActivity.INTENT_KEY_TYPE_NAME, type);
							    	getActivity().startActivity(intent);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
						});
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Provides the rows for both modes: homepage rows come from jsonData sections, and filter rows
	 * come from mList in groups of three.
	 */
	private class ProgramHomepageAdapter extends BaseAdapter {
		private JSONObject jsonData;
		/**
		 * Caches Program objects made from homepage items, so repeated getView calls reuse one
		 * instance per id until setDictString clears the cache.
		 */
		private ArrayList<Program> mListFeaturedProgram = new ArrayList<Program>();
		private List<Program> mList;
		
		public ProgramHomepageAdapter(String dictstring, List<Program> list) {
			try {
				// If parsing fails, jsonData stays null and homepage mode shows no rows.
				jsonData = new JSONObject(dictstring);
				mListFeaturedProgram.clear();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mList = list;
		}
		
		/**
		 * Returns the cached Program whose id matches the dict's "id", or builds one and caches
		 * it. If the dict has no "id" while the cache holds entries, getString throws and null is
		 * returned, leaving that slot empty.
		 */
		protected Program findAndGetFeaturedProgram(JSONObject programDict) {
			try {
				for (Program p : mListFeaturedProgram) {
					String pId = programDict.getString("id");
					if (p.getProgramId().equals(pId)) {
						return p;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			Program p = Program.initWithDict(programDict);
			mListFeaturedProgram.add(p);
			return p;
		}
		
		public void setDictString(String dictString) {
			try {
				// The cache is cleared only after a successful parse; on failure both the old
				// jsonData and the cache are kept.
				jsonData = new JSONObject(dictString);
				mListFeaturedProgram.clear();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * The banner is shown only when "featured" exists and carries an id. jsonData is null if
		 * the first parse failed, and then no banner is shown.
		 */
		private boolean showFeaturedBanner() {
			if (jsonData != null && jsonData.has("featured")) {
				try {
					if (jsonData.getJSONObject("featured").has("id")) {
						return true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return false;
		}
		
		@Override
		public int getCount() {
			int count = 0;
			
			// Filter mode takes three programs per row, rounding up: 7 programs give (6 / 3) + 1 =
			// 3 rows.
			if (mIsFilterMode) {
				if (mList.size() == 0) {
					count = 0;
				}
				else {
					count = ((mList.size() - 1) / 3) + 1;
				}
			}
			else {
				// Homepage mode has two rows per section plus one banner row: 4 sections with a
				// banner give 9 rows, and without "list" the count is 0 even when a banner exists.
				int featuredNumber = 1;
				try {
					if (!showFeaturedBanner()) {
						featuredNumber = 0;
					}
					if (jsonData != null && jsonData.has("list")) {
						JSONArray list = jsonData.getJSONArray("list");
						count = list.length() * 2 + featuredNumber;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			return count;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		
		@Override
		public int getItemViewType(int position) {
			int itemType = 2;
			// Without a banner, position is shifted by one so the same rule applies: 0 is the
			// banner, odd positions are section headers, and even positions above 0 are program
			// rows; filter mode always uses type 2.
			if (!mIsFilterMode) {
				if (!showFeaturedBanner()) {
					position += 1;
				}
				
				if (position == 0) {
					itemType = 0;
				}
				else if (position % 2 == 1) {
					itemType = 1;
				}
			}
			
			return  itemType;
		}
		
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			int type = getItemViewType(position);
			
			// Maps a position to its section: with a banner, positions 1 and 2 map to section 0
			// and 3 and 4 to section 1; without one, position / 2 maps 0 and 1 to section 0.
			int row = (position - 1) / 2;
			if (!showFeaturedBanner()) {
				row = position / 2;
			}
			
			switch (type) {
			case 0:
				BannerHolderView bannerHolderView;
				// A recycled view is reused only if its tag holds this row's holder class;
				// otherwise a fresh layout is inflated and tagged.
				if (convertView != null && convertView.getTag() instanceof BannerHolderView) {
					bannerHolderView = (BannerHolderView) convertView.getTag();
				}
				else {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_program_home_banner, parent, false);
					bannerHolderView = new BannerHolderView();
					bannerHolderView.banner = (ImageView) convertView.findViewById(R.id.banner_list_item_program_home_banner);
					bannerHolderView.title = (TextView) convertView.findViewById(R.id.title_list_item_program_home_banner);
					convertView.setTag(bannerHolderView);
				}
				bannerHolderView.setupWithJsonObject(jsonData);
				view = convertView;
				break;
				
			case 1:
				ProgramHomeTypeHolderView programHomeTypeHolderView;
				if (convertView != null && convertView.getTag() instanceof ProgramHomeTypeHolderView) {
					programHomeTypeHolderView = (ProgramHomeTypeHolderView) convertView.getTag();
				}
				else {
					convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_program_home_type, parent, false);
					programHomeTypeHolderView = new ProgramHomeTypeHolderView();
					programHomeTypeHolderView.title = (TextView) convertView.findViewById(R.id.title_list_item_program_home_type);
					programHomeTypeHolderView.showallButton = (TextView) convertView.findViewById(R.id.showall_list_item_program_home_type);
					convertView.setTag(programHomeTypeHolderView);
				}
				programHomeTypeHolderView.setupWithJsonObject(jsonData, row);
				view = convertView;
				break;
				
			case 2:
				ThreeProgramHolderView threeProgramHolderView;
				if (convertView != null && convertView.getTag() instanceof ThreeProgramHolderView) {
					threeProgramHolderView = (ThreeProgramHolderView)convertView.getTag();
				}
				else {
		        	convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_three_program, parent, false);
		        	threeProgramHolderView = new ThreeProgramHolderView();
		        	threeProgramHolderView.linkView(convertView, getActivity());
		            convertView.setTag(threeProgramHolderView);
		        }
				if (mIsFilterMode) {
					// Takes mList entries position*3 through position*3+2, and slots past the end
					// stay null. With 7 programs, row 2 gets index 6 and two nulls.
					Program p1 = null, p2 = null, p3 = null;
					if (mList.size() > position*3) {
						p1 = mList.get(position*3);
					}
					if (mList.size() > position*3+1) {
						p2 = mList.get(position*3+1);
					}
					if (mList.size() > position*3+2) {
						p3 = mList.get(position*3+2);
					}
					threeProgramHolderView.setupWithPrograms(getActivity(), p1, p2, p3);
					view = convertView;
				}
				else {
					try {
						if (((JSONObject)jsonData).has("list")) {
							JSONArray list = ((JSONObject)jsonData).getJSONArray("list");
							if (list.length() > row) {
								// Only the first three items of a section are shown in its program
								// row; any more in "items" are not shown.
								JSONArray programArray = list.getJSONObject(row).getJSONArray("items");
								Program p1 = null, p2 = null, p3 = null;
								if (programArray.length() > 0) {
									p1 = findAndGetFeaturedProgram(programArray.getJSONObject(0));
								}
								if (programArray.length() > 1) {
									p2 = findAndGetFeaturedProgram(programArray.getJSONObject(1));
								}
								if (programArray.length() > 2) {
									p3 = findAndGetFeaturedProgram(programArray.getJSONObject(2));
								}
								threeProgramHolderView.setupWithPrograms(getActivity(), p1, p2, p3);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					view = convertView;
				}
				break;
			}
			
			return view;
		}
		
	}
	
	/**
	 * Reads the cached homepage on a background thread, then posts REFRESH_VIEW and, 100 ms later,
	 * PULL_TO_REFRESH, so cached content is drawn before the server reload starts.
	 */
	private class GetLocalDataThread extends Thread {
		public void run() {
			super.run();
			String result = Utils.readFile(dataCachePath);
			
			mProgramHomepageDictString = result;
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
			
			File file = new File(onlineCourseSchemaCachePath);
			// A cached schema, when present, is parsed on this thread, and the parse ends by
			// posting the filter and category redraw messages to myHandler.
			if (file.exists()) {
				String schema = Utils.readFile(onlineCourseSchemaCachePath);
				setupSchemaViewWithString(schema);
			}
		}
	}

}
