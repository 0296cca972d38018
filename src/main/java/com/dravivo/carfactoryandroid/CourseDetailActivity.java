/*
 * Shows one course's details and its list of playable lessons, and lets the user rate, favourite,
 * comment on, share, survey, play or download them. onCreate reads the course from the launching
 * intent, refreshes it from the server, and fetches the lessons in a chain: the web lessons first,
 * then the audio lessons, then a list refresh. All lessons go into one shared list that the list
 * adapter reads directly, and each lesson's download state is read from the local cache table.
 * Background threads and network callbacks post message codes to myHandler, which updates dialogs
 * and views on the main thread. Download actions are sent to a download service by intent, and its
 * broadcasts update the lesson states through MyReceiver.
 */
package com.dravivo.carfactoryandroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.download.utils.ConfigUtils;
import com.dorverix.geonlinelearning.model.ExamPaper;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.model.ScheduleType;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.NetworkUtils;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Extra key under which callers put the Program parcelable; onCreate reads the course from it.
	 */
	public static String INTENT_KEY_PROGRAM = "program";

	private Program program;

	private ImageView mImageViewCourseBanner;

	private TextView mTextViewCourseName, mTextViewCourseInfo, mTextViewBack, mTextViewPlayTimes;

	/**
	 * The adapter is built around this same list object, so lessons added here show up after
	 * notifyDataSetChanged without building a new adapter.
	 */
	private List<Schedule> mListSchedule = new ArrayList<Schedule>();

	private CourseScheduleAdapter adapter;

	private DatabaseHelper databaseHelper;

	private DownloadManager downloadManager;

	/**
	 * Set only after a lesson response is parsed without an exception. REFRESH_VIEW adds the "no
	 * mobile lessons" placeholder only when both flags are true and the list is still empty.
	 */
	private Boolean mGetWebScheduleDone = false;

	private Boolean mGetSoundScheduleDone = false;

	private MyReceiver mReceiver;

	/**
	 * Message codes that myHandler switches on. Background threads and network callbacks send
	 * these instead of touching views directly.
	 */
	private static final int REFRESH_VIEW = 1, SHOW_PROGRESS_DIALOG = 2, DISMISS_PROGRESS_DIALOG = 3,
			SHOW_DOWNLOAD_DIALOG = 4, DISMISS_DOWNLOAD_DIALOG = 5, SHOW_TOAST_MESSAGE = 6, REFRESH_VIEW_OTHER = 7;

	/**
	 * One cursor field shared by getState and DealOfflineScheduleThread. Each use closes any
	 * cursor still held, queries again and closes it afterwards, and onDestroy closes whatever is
	 * left.
	 */
	private Cursor cursor;

	private ProgressDialog mProgressDialog;

	private DownloadingDialog dialogDownload;

	private ListView mPullRefreshListView;

	private RatingBar mRatingBar, dialogRatingBar;

	private ImageView mToolbarFavourite, mToolbarSurvey;

	/**
	 * Setup order matters. The course detail request starts before initViews, but its callback is
	 * handled later on the main looper, so the views exist by the time REFRESH_VIEW_OTHER arrives.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_detail_activity);

		databaseHelper = new DatabaseHelper(this);
		downloadManager = DownloadManager.getInstance(this);

		// If the intent carries no program, getProgramId throws; the catch swallows it, so the
		// screen still builds and the lesson requests return early.
		try {
			program = (Program) getIntent().getParcelableExtra(INTENT_KEY_PROGRAM);
			// 如果没有名字，说明可能只有ID，需要去服务器获取课程详情
			if (program.getName() == null || program.getName().length() == 0) {
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "加载课程中...";
				myHandler.sendMessage(msg);
			}
			// Always refetches the course, even when the intent already has a name, so play count,
			// grade and favourite state come from the server.
			getServerData();
		} catch (Exception e) {
			e.printStackTrace();
		}

		initViews();

		try {
			// Starts the lesson chain. The web lessons' onFinish triggers the audio lessons, whose
			// onFinish sends REFRESH_VIEW, and that is where the adapter is first created.
			getCourseSheduleWeb();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Fills the header right away from the intent's copy of the course; getServerData sends
		// the same message again once the fresh copy arrives.
		myHandler.sendEmptyMessage(REFRESH_VIEW_OTHER);

		// 注册广播接收器
		mReceiver = new MyReceiver();
		// Listens for the download list's state broadcasts, which carry "type" and "url" extras.
		// It is registered here and unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorverix.geonlinelearning.download.activities.DownloadListActivity");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Releases the shared cursor and the database helper and unregisters the receiver. A single
	 * try covers all three, so an exception in an earlier step skips the later ones.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			if (databaseHelper != null) {
				databaseHelper.close();
				databaseHelper = null;
			}
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Binds the header views and list and wires the toolbar buttons. Each handler reads the
	 * program field when it is clicked, so it sees whatever course getServerData last stored.
	 */
	private void initViews() {
		mTextViewBack = (TextView) findViewById(R.id.textview_back);
		mPullRefreshListView = (ListView) findViewById(R.id.pull_refresh_list);
		mTextViewCourseName = (TextView) findViewById(R.id.textview_coursename);
		mTextViewCourseInfo = (TextView) findViewById(R.id.textview_courseinfo);
		mImageViewCourseBanner = (ImageView) findViewById(R.id.imageview_course_banner);
		mTextViewPlayTimes = (TextView) findViewById(R.id.playtimes);

		mTextViewBack.setOnClickListener(this);
		mPullRefreshListView.setOnItemClickListener(this);

		// A one-pixel, full-width footer drawn with the section separator, so the last row gets a
		// bottom line.
		View footView = new View(this);
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		footView.setBackgroundResource(R.drawable.section_seperator);
		footView.setLayoutParams(params);
		mPullRefreshListView.addFooterView(footView);
		//
		mRatingBar = (RatingBar) findViewById(R.id.rating);
		TextView ratingButton = (TextView) findViewById(R.id.rating_button);
		// Opens a dialog with its own rating bar. On confirm it sends that rating for the current
		// program id.
		ratingButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.rating_bar_for_dialog, null);
				dialogRatingBar = (RatingBar) view.findViewById(R.id.rating);
				new AlertDialog.Builder(CourseDetailActivity.this).setTitle("请评分").setView(view)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// After a successful submit it calls getServerData again, so the
								// header rating bar shows the grade the server has recomputed.
								ServerRestClient.submitProgramRating(dialogRatingBar.getRating(), program.getProgramId(),
										new AsyncHttpResponseHandler() {

											@Override
											public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
												Utils.logDebug("***rating success");
												Toast.makeText(CourseDetailActivity.this, "评分成功", Toast.LENGTH_SHORT).show();
												getServerData();
											}

											@Override
											public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
													Throwable error) {
												Toast.makeText(CourseDetailActivity.this, "网络错误，请稍后再试", Toast.LENGTH_SHORT)
														.show();
											}
										});
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		//
		mToolbarFavourite = (ImageView) findViewById(R.id.toolbar_favourite);
		// Toggling does not wait for the server. The local flag flips and the icon updates at
		// once, and both response callbacks ignore the result.
		mToolbarFavourite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ServerRestClient.toggleProgramFavourite(program.getProgramId(), new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					}
				});
				program.setFavourited(!program.isFavourited());
				updateToolbarFavourite();
			}
		});
		//
		ImageView toolbarComment = (ImageView) findViewById(R.id.toolbar_comment);
		// Opens the comment screen for this course, passing only the program id.
		toolbarComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CourseDetailActivity.this, ProgramCommentActivity.class);
				intent.putExtra(ProgramCommentActivity.INTENT_KEY_PROGRAM_ID, program.getProgramId());
				startActivity(intent);
			}
		});
		//
		ImageView toolbarShare = (ImageView) findViewById(R.id.toolbar_share);
		// Builds a share panel with an extra custom entry that opens the in-app post composer,
		// pre-filled with a link to this course's id, and closes the panel.
		toolbarShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final OnekeyShare oks = new OnekeyShare();

				Bitmap logo = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
				String label = "分享至社区";
				android.view.View.OnClickListener listener = new android.view.View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(CourseDetailActivity.this, ComposeWeiboActivity.class);
						intent.putExtra(ComposeWeiboActivity.INTENT_KEY_CONTENT, "分享一门课程 sgmels://program?id="
								+ program.getProgramId() + " ");
						startActivity(intent);
						oks.finish();
					}
				};
				// 定制显示在九宫格中的自定义图标、该图标的文字、点击该图标时触发的事件
				oks.setCustomerLogo(logo, label, listener);
				oks.setNotification(R.drawable.ic_launcher, getString(R.string.app_name));

				oks.setTitle("SGM课程分享");
				oks.setText("我发现了一门好课程：" + program.getName() + "，快来看看吧！");
				oks.setImageUrl(program.getImage1());

				// The shared web page is built from the server base URL plus this program's id, so
				// it always points at the current course.
				oks.setUrl(ServerRestClient.SERVER_URL + "/app/weChat/weChatWithProgram.jsp?id="
						+ program.getProgramId());

				// 启动分享GUI
				oks.show(CourseDetailActivity.this);
			}
		});
		//
		mToolbarSurvey = (ImageView) findViewById(R.id.toolbar_questionair);
		// Does nothing unless program.canDoSurvey() is true. Otherwise it fetches the survey,
		// showing a blocking progress dialog from onStart until onFinish.
		mToolbarSurvey.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (program.canDoSurvey()) {
					ServerRestClient.getProgramSurvey(program.getSurveyId(), new AsyncHttpResponseHandler() {

						@Override
						public void onStart() {
							Message msg = new Message();
							msg.what = SHOW_PROGRESS_DIALOG;
							msg.obj = "加载问卷中...";
							myHandler.sendMessage(msg);
							super.onStart();
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							String response = Utils.getResponseString(responseBody);
							Utils.logDebug("***get survey success=" + response);
							try {
								// The response is expected to be a JSON array: element 0 is the
								// paper and element 1 is an answer record whose "id" replaces the
								// paper's id. A shorter array or a parse error ends in the error
								// toast.
								JSONArray jsonArray = new JSONArray(response);
								JSONObject paperObject = jsonArray.getJSONObject(0);
								JSONObject answerObject = jsonArray.getJSONObject(1);
								ExamPaper examPaper = ExamPaper.initWithDict(paperObject);
								if (examPaper != null) {
									examPaper.setId(answerObject.getString("id"));
									Intent intent = new Intent(CourseDetailActivity.this, OnlineExamDetailActivity.class);
									intent.putExtra(OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER, examPaper);
									intent.putExtra(OnlineExamDetailActivity.INTENT_KEY_IS_SURVEY, true);
									// Request code 101 is checked in onActivityResult to mark the
									// survey as finished.
									startActivityForResult(intent, 101);
								}
							} catch (Exception e) {
								Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
						}

						@Override
						public void onFinish() {
							// onFinish runs after both success and failure, so the progress dialog
							// is dismissed either way.
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							super.onFinish();
						}
					});
				}
			}
		});
	}

	/**
	 * Picks the filled or empty star from the current program's favourite flag; it is called after
	 * each toggle and on every header refresh.
	 */
	private void updateToolbarFavourite() {
		if (program.isFavourited()) {
			mToolbarFavourite.setImageResource(R.drawable.toolbar_star_fill);
		} else {
			mToolbarFavourite.setImageResource(R.drawable.toolbar_star);
		}
	}

	/**
	 * Only a RESULT_OK from the survey request (101) counts. It marks the survey finished locally
	 * and redraws the header, which disables the survey icon and restores the intro text.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == 101) {
			program.setSurveyFinished(true);
			myHandler.sendEmptyMessage(REFRESH_VIEW_OTHER);
		}
	}

	/**
	 * Fetches the web lessons and turns each JSON item into a Schedule, classifying how it can be
	 * played. Items whose support value is 0 are dropped. On success the audio lessons are fetched
	 * next from onFinish.
	 */
	private void getCourseSheduleWeb() {
		if (program == null || program.getProgramId() == null || "".equals(program.getProgramId())) {
			// 没有课程ID时不请求
			return;
		}
		ServerRestClient.getWebSchedule(program.getProgramId(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// A plain "false" body means the server failed. In that case no lessons are added
				// and mGetWebScheduleDone stays false.
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get schedule success=" + response);
				//
				if (response.equalsIgnoreCase("false")) {
					// 获取服务器数据出错
					Utils.showToast(getApplicationContext(), "获取课程列表失败，请重试！");
				} else {
					try {
						JSONObject jsonObjectAll = new JSONObject(response);
						// Reads "items" as an array; a missing key or a different type throws and
						// is reported as an error toast.
						JSONArray jsonArray = (JSONArray) jsonObjectAll.get("items");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);
							Schedule schedule = new Schedule();
							if (jsonObjectItem.has("id")) {
								schedule.setScheduleID(jsonObjectItem.getString("id"));
							}
							if (jsonObjectItem.has("parentId")) {
								schedule.setProgramID(jsonObjectItem.getString("parentId"));
							}
							// Both URLs start empty and support starts as not supported, so an
							// item without "properties" or "supports" keeps these defaults.
							String offlineUrl = "";
							String onlineUrl = "";
							int support = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT.ordinal();
							if (jsonObjectItem.has("properties")) {
								JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
								if (jsonObjectProperties.has("name")) {
									schedule.setName(jsonObjectProperties.getString("name"));
								}
								if (jsonObjectProperties.has("orientation")) {
									boolean isLandscape = jsonObjectProperties.getString("orientation").equals(
											"Landscape");
									schedule.setLandscape(isLandscape);
								}

								if (jsonObjectProperties.has("gamedSchedule")) {
									boolean isGame = jsonObjectProperties.getBoolean("gamedSchedule");
									schedule.setGame(isGame);
								}

								if (jsonObjectProperties.has("supports")) {
									String supports = jsonObjectProperties.getString("supports");
									// Lower-cased, so "Android" or "OFFLINE" in the config still
									// match the contains checks below.
									supports = supports.toLowerCase();
									Utils.logDebug("***supports =" + supports);
									//课程配置文件可能没有android配置，而只有关于音频、PC、ipad等配置
									if (jsonObjectProperties.has("androidUrl")) {
										onlineUrl = jsonObjectProperties.getString("androidUrl");
									}
									if (jsonObjectProperties.has("offlineUrl")) {
										offlineUrl = jsonObjectProperties.getString("offlineUrl");
									}
									// Classification by androidUrl suffix: "x.zip" becomes offline
									// with onlineUrl cleared; "x.mp3" becomes voice; "x.mp4"
									// becomes offline and keeps onlineUrl; anything else becomes
									// online. If "android" is listed but androidUrl is missing,
									// support stays not supported while offlineUrl may already be
									// set.
									if (supports.contains("android")) {
										if (jsonObjectProperties.has("androidUrl") && onlineUrl != null ) {
											if (onlineUrl.endsWith(".zip")) {
												support = ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal();
												onlineUrl = "";
											} else {
												// 如果是mp3文件，当作语音文件；如果是mp4文件，当作离线视频文件
												if (onlineUrl.endsWith(".mp3")) {
													support = ScheduleType.SCHEDULE_TYPE_VOICE.ordinal();
												} else if (onlineUrl.endsWith(".mp4")) {
													support = ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal();
												} else {
													// 其它是网页在线学习
													support = ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal();
												}
											}
										}
									}else{
										/*
										 * 如果课程配置文件没有配置android专属内容，就从supports没有android属性配置的内容中去寻找
										 */
										if (supports.contains("offline")) {//离线
											// Without "android", "offline" wins over "voice", so a
											// supports value listing both becomes offline.
											support = ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal();
										}else if(supports.contains("voice")){//特别允许这种：音乐课程，但是未配置android，只有voice
											support = ScheduleType.SCHEDULE_TYPE_VOICE.ordinal();
										}else{
											//既不是offline，也不是voice，直接为不可播放
											support = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT.ordinal();
											offlineUrl = "";
											onlineUrl = "";
										}
									}
								}
							}
							// Lessons keep an empty string rather than null for a missing URL;
							// getView checks length to decide whether to show the play and
							// download buttons.
							schedule.setSupport(support);
							schedule.setFileUrl(offlineUrl);
							schedule.setOnlineUrl(onlineUrl);
							if (support != 0) {
								// The state comes from the local cache table, so a lesson
								// downloaded earlier shows as finished as soon as it is listed.
								int state = getState(schedule);
								schedule.setState(state);// 初始化状态
								mListSchedule.add(schedule);
							}
						}
						mGetWebScheduleDone = true;
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
					}

				}
				// Runs after both the "false" branch and the parse branch. The adapter is usually
				// still null on the first load, since REFRESH_VIEW creates it later.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			// Chains the audio request here rather than in onSuccess, so it runs even when the web
			// request fails.
			@Override
			public void onFinish() {
				super.onFinish();
				getCourseSheduleSound();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				return;
			}
		});
	}

	/**
	 * Fetches the audio lessons and appends them to the same list. Every audio item is marked as
	 * voice, with the same URL used for streaming and for download.
	 */
	private void getCourseSheduleSound() {
		if (program == null || program.getProgramId() == null || "".equals(program.getProgramId())) {
			// 没有课程ID时不请求
			return;
		}
		ServerRestClient.getSoundSchedule(program.getProgramId(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get voice schedule success=" + response);
				//
				if (response.equalsIgnoreCase("false")) {
					// 获取服务器数据出错
					Utils.showToast(getApplicationContext(), "获取课程列表失败，请重试！");
				} else {
					try {
						JSONObject jsonObjectAll = new JSONObject(response);
						JSONArray jsonArray = (JSONArray) jsonObjectAll.get("items");
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);
							Schedule schedule = new Schedule();
							String file = "";
							if (jsonObjectItem.has("id")) {
								schedule.setScheduleID(jsonObjectItem.getString("id"));
							}
							if (jsonObjectItem.has("properties")) {
								JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
								if (jsonObjectProperties.has("name")) {
									schedule.setName(jsonObjectProperties.getString("name"));
								}
								if (jsonObjectProperties.has("file")) {
									file = jsonObjectProperties.getString("file");
								}
							}
							if (jsonObjectItem.has("parentId")) {
								schedule.setProgramID(jsonObjectItem.getString("parentId"));
							}
							int support = ScheduleType.SCHEDULE_TYPE_VOICE.ordinal();
							// Falls back to a file-service path built from the "file" property.
							// With no "file", the path ends in "tk.File/" with nothing after it. A
							// "url" property overrides it.
							String fileUrl = ServerRestClient.SERVER_URL + "/service/rest/tk.File/" + file;
							if (jsonObjectItem.has("properties")) {
								JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
								if (jsonObjectProperties.has("url")) {
									fileUrl = jsonObjectProperties.getString("url");
								}
							}
							schedule.setSupport(support);
							schedule.setOnlineUrl(fileUrl);
							schedule.setFileUrl(fileUrl);
							// Audio lessons skip the support != 0 filter, so every parsed item is
							// added.
							schedule.setState(getState(schedule));
							mListSchedule.add(schedule);
						}
						// Only now can REFRESH_VIEW decide that the course truly has no lessons
						// and add the placeholder row.
						mGetSoundScheduleDone = true;
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
					}
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			// The end of the lesson chain: it hides the download dialog if one is showing and
			// sends REFRESH_VIEW, which creates the adapter or tells it to redraw.
			@Override
			public void onFinish() {
				myHandler.sendEmptyMessage(DISMISS_DOWNLOAD_DIALOG);
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
				return;
			}
		});
	}

	/**
	 * The back button is the only view registered with this listener.
	 */
	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:
				finish();
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Adapter over the activity's lesson list. It binds each row's title and its play and download
	 * buttons from the lesson's support type and download state.
	 */
	private class CourseScheduleAdapter extends BaseAdapter {

		private List<Schedule> mListSchedule;

		public CourseScheduleAdapter(List<Schedule> mListSchedule) {
			super();
			this.mListSchedule = mListSchedule;
		}

		@Override
		public int getCount() {
			// A null list is shown as empty instead of throwing.
			return mListSchedule == null ? 0 : mListSchedule.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView when one is given, but looks up the row's child views and sets new
		 * click listeners on every call, so recycled rows always act on the lesson now at that
		 * position.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.list_item_course_schedule, null);
			}
			try {
				final Schedule schedule = mListSchedule.get(position);
				HolderView holderView = new HolderView();
				holderView.mTextViewTitle = (TextView) view.findViewById(R.id.textview_item_name);
				holderView.mPlayButton = (Button) view.findViewById(R.id.imageview_item_state);
				holderView.mPlayButton.setBackgroundResource(R.drawable.section_play_button);
				holderView.mPlayButton.setClickable(true);
				// Each play also reports the course as added to the user's courses. The activity
				// opened depends on support: online opens the browser player, voice the audio
				// player, offline the course player.
				holderView.mPlayButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							addCourse();
							int support = schedule.getSupport();
							if (ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal() == support) {
								Intent intent = new Intent(CourseDetailActivity.this,
										CourseDetailPlayBrowserActivity.class);
								intent.putExtra(CourseDetailPlayBrowserActivity.INTENT_KEY_SCHEDULE, schedule);
								startActivity(intent);
							} else if (ScheduleType.SCHEDULE_TYPE_VOICE.ordinal() == support) {
								Intent intent = new Intent(CourseDetailActivity.this, AudioPlayerActivity.class);
								intent.putExtra(AudioPlayerActivity.INTENT_KEY_SCHEDULE, schedule);
								// Sends the audio player only the banner image's file name, the
								// text after the last "/". For example, "a/b/banner.png" becomes
								// "banner.png".
								intent.putExtra(AudioPlayerActivity.INTENT_KEY_PROGRAM, program.getImage1().substring(program.getImage1().lastIndexOf("/") + 1));
								startActivity(intent);
							} else if (ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal() == support) {
								Intent intent = new Intent(CourseDetailActivity.this, CoursePlayActivity.class);
								intent.putExtra(CoursePlayActivity.INTENT_KEY_SCHEDULE, schedule);
								startActivity(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				holderView.mDownloadButton = (Button) view.findViewById(R.id.button_download);
				holderView.mDownloadButton.setClickable(true);
				// Download decisions need database queries, so they run on a new
				// DealOfflineScheduleThread rather than on the main thread.
				holderView.mDownloadButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						(new DealOfflineScheduleThread(schedule)).start();
					}
				});
				holderView.mTextViewTitle.setText(schedule.getName());

				int support = schedule.getSupport();
				int state = schedule.getState();

				// Voice rows always show play. The download button shows for states 0, 1 and 2,
				// with the pause icon only for 1, and is hidden once the state is 3 (finished).
				if (ScheduleType.SCHEDULE_TYPE_VOICE.ordinal() == support) {
					holderView.mPlayButton.setVisibility(View.VISIBLE);
					if (state == 0) {
						holderView.mDownloadButton.setVisibility(View.VISIBLE);
						holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
					} else if (1 == state) {
						holderView.mDownloadButton.setVisibility(View.VISIBLE);
						holderView.mDownloadButton.setBackgroundResource(R.drawable.section_pause_download_button);
					} else if (2 == state) {
						holderView.mDownloadButton.setVisibility(View.VISIBLE);
						holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
					} else if (3 == state) {
						// 语音课程下载好以后就隐藏下载按钮
						holderView.mDownloadButton.setVisibility(View.INVISIBLE);
						holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
					}
					// 处理离线课程或在线课程
				} else if (ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal() == support
						|| ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal() == support) {
					// For offline and online rows, play shows only when there is an online URL. A
					// finished download (state 3) shows play again below, even without one.
					if (schedule.getOnlineUrl() != null && schedule.getOnlineUrl().length() > 0) {
						holderView.mPlayButton.setVisibility(View.VISIBLE);
					} else {
						holderView.mPlayButton.setVisibility(View.INVISIBLE);
					}
					// With no file URL there is nothing to download, so the download button is
					// hidden whatever the state is.
					if (schedule.getFileUrl() != null && schedule.getFileUrl().length() > 0) {
						if (state == 0) {
							// 未下载时显示“下载”按钮
							holderView.mDownloadButton.setVisibility(View.VISIBLE);
							holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
						} else if (1 == state) {
							// 下载中只有暂停
							holderView.mDownloadButton.setVisibility(View.VISIBLE);
							holderView.mDownloadButton.setBackgroundResource(R.drawable.section_pause_download_button);
						} else if (2 == state) {
							// 恢复暂停
							holderView.mDownloadButton.setVisibility(View.VISIBLE);
							holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
						} else if (3 == state) {
							// 下载结束后，显示播放，隐藏下载
							holderView.mPlayButton.setVisibility(View.VISIBLE);
							holderView.mDownloadButton.setVisibility(View.INVISIBLE);
							holderView.mDownloadButton.setBackgroundResource(R.drawable.section_download_button);
						}
					} else {
						holderView.mDownloadButton.setVisibility(View.INVISIBLE);
					}
				} else {
					// 其他情形作为不支持显示处理
					holderView.mPlayButton.setVisibility(View.INVISIBLE);
					holderView.mDownloadButton.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}

	}

	/**
	 * Row view holder. getView fills a new one on each call and does not keep it on the row.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private Button mPlayButton;
		private Button mDownloadButton;
	}

	/**
	 * Reads a download state from the cache row whose schedule_id matches: 0 when there is no row,
	 * 3 when file_size equals download_size, 1 when the download manager reports this URL
	 * downloading, otherwise 2. For example, sizes "1024" and "512" with nothing active give 2.
	 */
	private int getState(Schedule schedule) {
		int state = 0;
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null, "schedule_id = ? ",
					new String[] { schedule.getScheduleID() }, null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
				String downloadedSize = cursor.getString(cursor
						.getColumnIndex("download_size"));
				// The sizes are compared as strings, and a missing value on either side counts as
				// not finished.
				if (fileSize == null || downloadedSize == null || !fileSize.equals(downloadedSize)) {
					if (downloadManager.hasDownloading(schedule.getFileUrl())) {
						state = 1;
					} else if (downloadManager.hasPausing(schedule.getFileUrl())) {
						state = 2;
					} else {
						// 其它情况，恢复暂停状态
						state = 2;
					}
				} else {
					state = 3;
				}
			}
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * Reports this course as added to the user's courses. The reply is only logged and does not
	 * affect what happens next.
	 */
	private void addCourse() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("entityId", program.getProgramId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 调用添加课程的方法
		try {
			ServerRestClient.addCourse(jsonObject, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***add course success=" + response);
				}

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
					e.printStackTrace();
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles a tap on a row's download button, off the main thread. A finished cache row plays
	 * the lesson; an unfinished row pauses, resumes or restarts the download; no row stores the
	 * URL and starts a new download. On 3G the user is asked first.
	 */
	private class DealOfflineScheduleThread extends Thread {

		private Schedule schedule;

		public DealOfflineScheduleThread(Schedule schedule) {
			this.schedule = schedule;
		}

		@Override
		public void run() {
			super.run();
			try {
				// Shares the cursor field with getState, so any cursor still held is closed before
				// the query.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
				cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null, "schedule_id = ? ",
						new String[] { schedule.getScheduleID() }, null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String fileSize = cursor.getString(cursor.getColumnIndex("file_size"));
					String downloadedSize = cursor
							.getString(cursor.getColumnIndex("download_size"));
					// Same completeness test as getState's state 3: both sizes present and equal
					// as strings.
					if (fileSize != null && downloadedSize != null && fileSize.equals(downloadedSize)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								assert false;
								// 已下载完毕，执行播放处理
								// 添加课程
								addCourse();
								// Only offline and voice lessons are played from here; an online
								// lesson with a finished cache row opens nothing.
								if (ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal() == schedule.getSupport()) {
									Intent intent = new Intent(CourseDetailActivity.this, CoursePlayActivity.class);
									intent.putExtra(CoursePlayActivity.INTENT_KEY_SCHEDULE, schedule);
									startActivity(intent);
								} else if (ScheduleType.SCHEDULE_TYPE_VOICE.ordinal() == schedule.getSupport()) {
									Intent intent = new Intent(CourseDetailActivity.this, AudioPlayerActivity.class);
									intent.putExtra(AudioPlayerActivity.INTENT_KEY_SCHEDULE, schedule);
									intent.putExtra(AudioPlayerActivity.INTENT_KEY_PROGRAM, program.getImage1().substring(program.getImage1().lastIndexOf("/") + 1));
									startActivity(intent);
								}
							}
						});
					} else {
						// 还未下载完成，交给后台下载服务处理
						Intent intentServer = new Intent("com.dorverix.geonlinelearning.download.services.IDownloadService");
						// Naming the app's own package makes the service intent explicit, which
						// startService requires on newer Android versions.
						intentServer.setPackage(getPackageName());
						Utils.logDebug("***downloading tast count=" + downloadManager.getDownloadingTaskCount());
						Utils.logDebug("***pausing tast count=" + downloadManager.getPausingTaskCount());
						// Type 3 goes to a download the manager reports as running, type 5 to a
						// paused one, and type 6 to anything else, together with the lesson's file
						// URL.
						if (downloadManager.hasDownloading(schedule.getFileUrl())) {
							// 有正在下载的，暂停
							intentServer.putExtra("type", 3);
							intentServer.putExtra("url", schedule.getFileUrl());
							startService(intentServer);
						} else if (downloadManager.hasPausing(schedule.getFileUrl())) {
							// 有暂停的，继续下载
							if (NetworkUtils.is3G(CourseDetailActivity.this)) {
								// Dialogs must be shown on the main thread, so the 3G confirmation
								// is posted there. The service starts only if the user confirms.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										new AlertDialog.Builder(CourseDetailActivity.this).setTitle("温馨提示")
												.setMessage("您正在使用3G网络，是否要继续下载？")
												.setPositiveButton("是", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														try {
															intentServer.putExtra("type", 5);
															intentServer.putExtra("url", schedule.getFileUrl());
															startService(intentServer);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).setNegativeButton("否", null).create().show();
									}
								});
							} else {
								intentServer.putExtra("type", 5);
								intentServer.putExtra("url", schedule.getFileUrl());
								startService(intentServer);
							}
						} else {
							// 新任务下载
							if (NetworkUtils.is3G(CourseDetailActivity.this)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										new AlertDialog.Builder(CourseDetailActivity.this).setTitle("温馨提示")
												.setMessage("您正在使用3G网络，是否要继续下载？")
												.setPositiveButton("是", new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														try {
															intentServer.putExtra("type", 6);
															intentServer.putExtra("url", schedule.getFileUrl());
															startService(intentServer);
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).setNegativeButton("否", null).create().show();
									}
								});
							} else {
								intentServer.putExtra("type", 6);
								intentServer.putExtra("url", schedule.getFileUrl());
								startService(intentServer);
							}
						}
					}
				} else {
					// 还未下载，进入后台下载
					if (NetworkUtils.is3G(CourseDetailActivity.this)) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								new AlertDialog.Builder(CourseDetailActivity.this).setTitle("温馨提示")
										.setMessage("您正在使用3G网络，是否要继续下载？")
										.setPositiveButton("是", new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												try {
													// Storing the course and lesson URL comes before the
													// service start, and the file size lookup runs on
													// another thread afterwards.
													ConfigUtils.storeURL(CourseDetailActivity.this, program, schedule);
													Intent intentServer = new Intent("com.dorverix.geonlinelearning.download.services.IDownloadService");
													intentServer.setPackage(getPackageName());
													intentServer.putExtra("type", 6);
													intentServer.putExtra("url", schedule.getFileUrl());
													startService(intentServer);
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showAddToDownloadListDialog();
														}
													});
													(new GetOfflineCourseSizeThread(program, schedule)).start();
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										}).setNegativeButton("否", null).create().show();
							}
						});
					} else {
						// Same order as the confirmed 3G path: store the URL, start a type 6
						// download, tell the user it is queued, then look up the file size.
						ConfigUtils.storeURL(CourseDetailActivity.this, program, schedule);
						Intent intentServer = new Intent("com.dorverix.geonlinelearning.download.services.IDownloadService");
						intentServer.setPackage(getPackageName());
						intentServer.putExtra("type", 6);
						intentServer.putExtra("url", schedule.getFileUrl());
						startService(intentServer);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showAddToDownloadListDialog();
							}
						});
						(new GetOfflineCourseSizeThread(program, schedule)).start();
					}
				}
				// Closed on the normal path only; if an exception is thrown first, the cursor
				// stays until the next use or onDestroy closes it.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				String message = "失败，请重试！";
				// Failures reach the user as a toast through the handler, because this runs on a
				// background thread.
				Message msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
			// Always sent, even after a failure, so the rows redraw with whatever state the list
			// now holds.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}
	}

	/**
	 * Finds the remote file's size with a GET request and writes it as file_size into the cache
	 * rows whose url matches. getState compares that value with download_size.
	 */
	private class GetOfflineCourseSizeThread extends Thread {

		private Program program;

		private Schedule schedule;

		public GetOfflineCourseSizeThread(Program program, Schedule schedule) {
			super();
			this.program = program;
			this.schedule = schedule;
		}

		@Override
		public void run() {
			super.run();
			try {
				// 获取服务器数据长度
				// 获取网上资源大小
				DefaultHttpClient httpClient = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(schedule.getFileUrl());
				HttpResponse response = httpClient.execute(httpGet);
				// The entity's content length is negative when the server does not say how long it
				// is, and that negative number is stored as it is.
				long totalSize = response.getEntity().getContentLength();
				//
				ContentValues values = new ContentValues();
				// Stored as a string because getState and the download thread compare the two
				// sizes with String.equals.
				values.put("file_size", totalSize + "");
				databaseHelper.update(DataType.COURSE_SCHEDULE_CACHE, values, "url = ? ",
						new String[] { schedule.getFileUrl() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Tells the user the lesson was queued and that progress is shown on the cached-courses page.
	 */
	private void showAddToDownloadListDialog() {
		new AlertDialog.Builder(CourseDetailActivity.this).setTitle("已加入下载队列").setMessage("请至\"缓存课程\"页面查看下载进度")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/**
	 * Receives the download list's state broadcasts and hands each one to a DealBroadcastThread,
	 * keeping list updates off onReceive.
	 */
	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				handleIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleIntent(Intent intent) {
			if (intent != null) {
				final String action = intent.getAction();
				// A broadcast without a "type" extra gets -1, which changes no state but still
				// triggers a redraw.
				if (action.equals("com.dorverix.geonlinelearning.download.activities.DownloadListActivity")) {
					int type = intent.getIntExtra("type", -1);
					String url = intent.getStringExtra("url");
					Utils.logDebug("****deal program changed broadcast receiver");
					(new DealBroadcastThread(type, url)).start();
				}
			}
		}

		private void showAlert(String title, String msg) {
			new AlertDialog.Builder(CourseDetailActivity.this).setTitle(title).setMessage(msg)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}

	}

	/**
	 * Applies one broadcast to every lesson whose file URL matches, then asks the handler to
	 * redraw.
	 */
	private class DealBroadcastThread extends Thread {

		private int intentType;

		private String url;

		public DealBroadcastThread(int intentType, String url) {
			super();
			this.intentType = intentType;
			this.url = url;
		}

		@Override
		public void run() {
			super.run();
			try {
				for (int i = 0; i < mListSchedule.size(); i++) {
					Schedule schedule = mListSchedule.get(i);
					// Type to state: 0, 5 and 6 give 1 (downloading), 1 gives 3 (finished), 3
					// gives 2 (paused) and 4 gives 0 (not downloaded). A null url throws here, the
					// catch ends the loop, and the redraw below still runs.
					if (url.equals(schedule.getFileUrl())) {
						// 课程状态改变
						if (6 == intentType) {
							schedule.setState(1);
						} else if (intentType == 0) {
							schedule.setState(1);
						} else if (1 == intentType) {
							schedule.setState(3);
						} else if (4 == intentType) {
							schedule.setState(0);
						} else if (3 == intentType) {
							schedule.setState(2);
						} else if (5 == intentType){
							schedule.setState(1);
						}
						mListSchedule.set(i, schedule);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Sent after the try, so the list redraws even when the update failed partway.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		}

	}

	/**
	 * Created while the activity is being built on the main thread, so every message is handled
	 * there, including those sent from the worker threads.
	 */
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The placeholder has support -1, which getView treats as unsupported, so it
					// shows only the title. It is added only once both requests have parsed and
					// produced nothing.
					if (mListSchedule.size() < 1 && mGetSoundScheduleDone && mGetWebScheduleDone) {
						Schedule schedule = new Schedule();
						schedule.setName("本课程暂无移动课程安排");
						schedule.setSupport(-1);
						mListSchedule.add(schedule);
					}
					// The first REFRESH_VIEW builds the adapter and attaches it to the list; later
					// ones only tell it to redraw.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new CourseScheduleAdapter(mListSchedule);
						mPullRefreshListView.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case REFRESH_VIEW_OTHER:
				try {
					if (program != null) {
						String info = program.getIntro();
						// A pending survey replaces the intro with a prompt to use the last
						// toolbar button; otherwise an empty or missing intro becomes the "details
						// unavailable" text.
						if (program.canDoSurvey()) {
							info = "需要完成调查问卷才能完成课程，点击工具栏最后一个按钮开始。";
						} else if (info == null || "".equals(info)) {
							info = "课程详情介绍暂缺";
						}
						mTextViewCourseInfo.setText(info);
						mTextViewCourseName.setText(program.getName());
						mTextViewPlayTimes.setText("" + program.getPlayTimes());
						mRatingBar.setRating(program.getGrade());
						// The banner loads asynchronously with a placeholder image, so the header
						// can be drawn again whenever the program is replaced.
						Picasso.with(CourseDetailActivity.this).load(program.getImage1())
								.placeholder(R.drawable.default_banner).into(mImageViewCourseBanner);
						updateToolbarFavourite();
						if (program.canDoSurvey()) {
							mToolbarSurvey.setImageResource(R.drawable.toolbar_questionair);
						} else {
							mToolbarSurvey.setImageResource(R.drawable.toolbar_questionair_disabled);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog already showing is dismissed and replaced, so only one progress
					// dialog is open at a time with the newest message.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(CourseDetailActivity.this);
					mProgressDialog.setIndeterminate(true);
					// Not cancelable, so the user waits until DISMISS_PROGRESS_DIALOG arrives from
					// the request's onFinish.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					// Safe to send when no dialog exists or it is already closed; both cases are
					// checked.
					if (mProgressDialog != null && mProgressDialog.isShowing())
						mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_DOWNLOAD_DIALOG:
				try {
					// Like the progress dialog, any download dialog already open is replaced by a
					// new one.
					if (dialogDownload != null) {
						if (dialogDownload.isShowing()) {
							dialogDownload.dismiss();
						}
						dialogDownload = null;
					}
					dialogDownload = new DownloadingDialog(CourseDetailActivity.this);
					dialogDownload.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_DOWNLOAD_DIALOG:
				try {
					if (dialogDownload != null && dialogDownload.isShowing())
						dialogDownload.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// The toast text is the message's obj, as set by the worker thread.
					Utils.showToast(CourseDetailActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};

	/**
	 * Fetches the course record by id and replaces the whole program field with the parsed result,
	 * then redraws the header. onFinish dismisses the loading dialog whether the request succeeded
	 * or failed.
	 */
	private void getServerData() {
		ServerRestClient.getOnlineCourse(program.getProgramId(), new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get program success=" + response);
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Every later use of program, such as toolbar clicks, lesson playback and
					// survey checks, sees this new object.
					program = Program.initWithDict(jsonObject);
					myHandler.sendEmptyMessage(REFRESH_VIEW_OTHER);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}

			@Override
			public void onFinish() {
				// Dismisses the "loading course" dialog that onCreate may have shown when the
				// intent's program had no name.
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				super.onFinish();
			}
		});
	}

}
