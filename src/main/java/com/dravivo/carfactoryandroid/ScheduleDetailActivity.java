/*
 * Shows one program's detail page as a pull-to-refresh list with a header of stats and action
 * buttons. Each resume calls loadData, whose response arrives in dataCallBack under tag 6 and then
 * loads either SCORM chapters (tag 7) or web schedules followed by audio schedules into the shared
 * data list. The study and exam buttons first ask the server for permission (tags 89 and 97)
 * before starting a player or the exam flow. Download rows send intents to a download service.
 * State changes come back as broadcasts that MyReceiver hands to DealBroadcastThread, and worker
 * threads reach the UI only through myHandler or runOnUiThread. One cursor field is shared by
 * getState and DealOfflineScheduleThread, and each closes any cursor left before querying.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.adapter.ScromChapterAdapter;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.download.DownloadManager;
import com.dorverix.geonlinelearning.download.utils.ConfigUtils;
import com.dorverix.geonlinelearning.entity.EvalurateEntity;
import com.dorverix.geonlinelearning.entity.ExaminationExpressionsEntity;
import com.dorverix.geonlinelearning.entity.ExpressionsEntity;
import com.dorverix.geonlinelearning.entity.ScheduleDetailCallbackEntity;
import com.dorverix.geonlinelearning.entity.ScheduleDetailEntity;
import com.dorverix.geonlinelearning.entity.ScormChapterCallbackEntity;
import com.dorverix.geonlinelearning.entity.ScormChapterEntity;
import com.dorverix.geonlinelearning.model.ExamPaper;
import com.dorverix.geonlinelearning.model.Program;
import com.dorverix.geonlinelearning.model.RemarkEntity;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.model.ScheduleType;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.request.HttpAysnResultInterface;
import com.dorverix.geonlinelearning.services.CheckIsCanExamService;
import com.dorverix.geonlinelearning.services.CheckIsCanStudyService;
import com.dorverix.geonlinelearning.services.GetScheduleDetailService;
import com.dorverix.geonlinelearning.services.GetScormChapterService;
import com.dorverix.geonlinelearning.utils.NetworkUtils;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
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

/**
 * course schedule activity
 */
public class ScheduleDetailActivity extends BaseActivity implements
		View.OnClickListener, HttpAysnResultInterface {
	private TextView tvTitle;
	private PullToRefreshListView pull_refresh_list;
	private ListView listView;
	private View headView;
	/**
	 * The same list instance is held by CourseScheduleAdapter, filled by getCourseSheduleWeb and
	 * getCourseSheduleSound, and edited by DealBroadcastThread, so changes show up after the next
	 * notifyDataSetChanged.
	 */
	private ArrayList<Schedule> data = new ArrayList<Schedule>();
	/**
	 * Read from the "programId" intent extra in onCreate and sent with every service and REST
	 * request; it stays null if the extra is absent.
	 */
	private String programId;
	private CourseScheduleAdapter mAdapter;
	private ImageView ivBig;
	private TextView tvCompletePercent;// 完成度
	private TextView tvValuerateNum;//评价的人数
	private TextView tvStudyStatus;//开始学习状态
	private TextView tvScheduleName;// 课程名称
	private TextView tvPlayNum;// 学习次数
	private RatingBar rating;// 评分

	private View ivCollect;// 收藏
	private View ivComment;//评论
	private DownloadingDialog dialogDownload;
	private ProgressDialog mProgressDialog;
	private DatabaseHelper databaseHelper;
	/**
	 * Shared by getState and DealOfflineScheduleThread; each closes any cursor still open before
	 * querying and closes its own afterwards, and onDestroy closes whatever remains.
	 */
	private Cursor cursor;
	private DownloadManager downloadManager;
	private MyReceiver mReceiver;

	private User user;
	/**
	 * Built from the detail response in dataCallBack case 6 and handed to ConfigUtils.storeURL and
	 * GetOfflineCourseSizeThread, so the download path needs a detail response to have arrived
	 * first.
	 */
	private Program oldProgram;

	// schedule
	private int type;// SCROM=1,ONLINE=2
	/**
	 * Starts false and is set true in case 6 when any supports entry equals "Android", "Offline"
	 * or "Mobile", ignoring case; while false, both study paths show a toast instead of starting a
	 * player.
	 */
	private boolean isSupport;
	private View examContainer;//考试控件
	private RatingBar dialogRatingBar; // 弹窗的评分按钮
	private View continueContainer;// 继续学习按钮
	private ScromChapterAdapter scromAdapter;
	/**
	 * Null until the first tag 6 response; setValue, the audio launch branches, the rating click
	 * and the exam check all read it.
	 */
	private ScheduleDetailEntity detailEntity;
	/**
	 * The same instance is passed to ScromChapterAdapter, so case 7 clears and refills it in place
	 * rather than replacing it.
	 */
	private ArrayList<ScormChapterEntity> scormChapterData = new ArrayList<ScormChapterEntity>();

	/**
	 * Message codes for myHandler. Worker threads and HTTP callbacks send these codes instead of
	 * touching views directly.
	 */
	private static final int REFRESH_VIEW = 0x1;
	private static final int SHOW_PROGRESS_DIALOG = 0x2;
	private static final int DISMISS_PROGRESS_DIALOG = 0x3;
	private static final int SHOW_DOWNLOAD_DIALOG = 0x4;
	private static final int DISMISS_DOWNLOAD_DIALOG = 0x5;
	private static final int SHOW_TOAST_MESSAGE = 0x6;
	private static final int REFRESH_VIEW_OTHER = 0x7;

	/**
	 * A Handler built with the no-argument constructor binds to the looper of the thread that
	 * creates it; the activity is created on the main thread, so handleMessage runs there.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case REFRESH_VIEW:
					// A SCORM course keeps its chapter list.
					if (type == 1) {
						break;
					}
					// add an empty schedule item if no schedule for the program
					if ((data.size() < 1) && mGetSoundScheduleDone
							&& mGetWebScheduleDone) {
						// The placeholder is added only when both loaders parsed their lists and
						// produced nothing. Its support of -1 matches no ScheduleType ordinal, so
						// getView hides both of its buttons. Deselecting continueContainer makes
						// the study button ignore taps.
						Schedule schedule = new Schedule();
						schedule.setName("本课程暂无移动课程安排");
						schedule.setSupport(-1);
						data.add(schedule);
						continueContainer.setSelected(false);
					} else {
						continueContainer.setSelected(true);
					}

					// When no adapter exists yet, one is created over the same data list; later
					// refreshes only notify it.
					if (mAdapter != null) {
						mAdapter.notifyDataSetChanged();
					} else {
						mAdapter = new CourseScheduleAdapter(data);
						listView.setAdapter(mAdapter);
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try {
						// Any earlier progress dialog is dismissed and dropped first, so at most
						// one is on screen; msg.obj must be a String because of the cast below.
						if (mProgressDialog != null) {
							if (mProgressDialog.isShowing()) {
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}

						mProgressDialog = new ProgressDialog(
								ScheduleDetailActivity.this);
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(true);
						mProgressDialog.setMessage((String) msg.obj);
						mProgressDialog.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DISMISS_PROGRESS_DIALOG:
					try {
						if (mProgressDialog != null
								&& mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SHOW_DOWNLOAD_DIALOG:
					try {
						// Mirrors the progress-dialog case: an old download dialog is dismissed
						// before a new one is shown.
						if (dialogDownload != null) {
							if (dialogDownload.isShowing()) {
								dialogDownload.dismiss();
							}

							dialogDownload = null;
						}

						dialogDownload = new DownloadingDialog(
								ScheduleDetailActivity.this);
						dialogDownload.show();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case DISMISS_DOWNLOAD_DIALOG:
					try {
						if (dialogDownload != null
								&& dialogDownload.isShowing()) {
							dialogDownload.dismiss();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case SHOW_TOAST_MESSAGE:
					try {
						// msg.obj must not be null, or toString throws and the inner catch only
						// prints it.
						Utils.showToast(ScheduleDetailActivity.this,
								msg.obj.toString());
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;

				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Copies detailEntity into the header views, so it must run after addHeader has bound them;
	 * dataCallBack case 6 calls it last for that reason.
	 */
	private void setValue() {
		if (detailEntity.isScorm()) {
			type = 1;
		} else {
			type = 2;
		}

		// 设置考试
		if (detailEntity.isHasExam()) {
			examContainer.setVisibility(View.VISIBLE);
		} else {
			examContainer.setVisibility(View.GONE);
		}

		// 设置收藏
		if (detailEntity.isCollect()) {
			ivCollect.setSelected(true);
		} else {
			ivCollect.setSelected(false);
		}

		// 设置完成度
		tvCompletePercent.setText(detailEntity.getTaskFinishRate() + "%");

		// 设置考试状态
		if ("Finish".equals(detailEntity.getTaskStatus())) {
			examContainer.setSelected(true);
		} else {
			examContainer.setSelected(false);
		}

		// 设置开始学习--开始学习/继续学习
		if (detailEntity.isStudy()) {
			tvStudyStatus.setText("继续学习");
		} else {
			tvStudyStatus.setText("开始学习");
		}

		// 设置评分者人数
		tvValuerateNum.setText("（共" + detailEntity.getGradeCount() + "人评分）");

		// 课程名
		tvScheduleName.setText(StringUtil.formatString(detailEntity
				.getProperties().getName()));
		// 总学习次数
		tvPlayNum.setText(detailEntity.getView() + "");
		// 评分
		rating.setRating(detailEntity.getGrade());
		// 图片
		ImageLoader.getInstance().displayImage(
				StringUtil.formatHorizonImageUrlString(detailEntity
						.getProperties().getImage1()), ivBig,
				PhotoUtils.horizonImageOptions);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.programId = this.getIntent().getStringExtra("programId");
		this.user = Utils.getMyUser(ScheduleDetailActivity.this);

		databaseHelper = new DatabaseHelper(ScheduleDetailActivity.this);
		downloadManager = DownloadManager
				.getInstance(ScheduleDetailActivity.this);

		setContentView(R.layout.class_detail_activity);
		initView();
	}

	/**
	 * The answer reaches this activity's dataCallBack under tag 89; with no logged-in user nothing
	 * is sent and the tap has no effect.
	 */
	private void checkIsCanStudy() {
		if (this.user != null) {
			new CheckIsCanStudyService(this, 89,
					this).check(this.user.getPersonId(), programId);
		}
	}

	/**
	 * The answer arrives in dataCallBack under tag 97, which looks up the exam id and continues to
	 * getExamPaperId.
	 */
	private void checkIsCanExam() {
		if (this.user != null) {
			new CheckIsCanExamService(this, 97,
					this).check(this.user.getPersonId(), programId);
		}
	}

	/**
	 * Binds the title bar and the pull-to-refresh list, then registers MyReceiver. The receiver is
	 * unregistered in onDestroy.
	 */
	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("课程明细");
		View ivBack = findViewById(R.id.ivBack);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);

		pull_refresh_list = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);
		// Only pulling down from the top triggers a refresh. Each pull stamps the current date and
		// time as the last-updated label and calls loadData again.
		pull_refresh_list.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		pull_refresh_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(
								getApplicationContext(),
								System.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);

						loadData();
					}
				});
		listView = pull_refresh_list.getRefreshableView();
		listView.setDividerHeight(1);

		mReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		// The action string must match the one MyReceiver.handleIntent compares, or broadcasts
		// reach onReceive but are dropped.
		filter.addAction("com.dorverix.geonlinelearning.download.activities.DownloadListActivity");
		registerReceiver(mReceiver, filter);
	}

	/**
	 * Goes through myHandler so it works from any thread; the message text becomes the dialog's
	 * body.
	 */
	public void showDialog() {
		Message msg = new Message();
		msg.what = SHOW_PROGRESS_DIALOG;
		msg.obj = "正在获取数据...";
		myHandler.sendMessage(msg);
	}

	/**
	 * dialog dismiss
	 */
	public void dialogDismiss() {
		myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	/**
	 * 加载课程
	 */
	private void loadData() {
		// The dialog opened here is closed by dataCallBack case 7 for SCORM courses or by the web
		// schedule onSuccess for other courses.
		showDialog();
		if (this.user != null) {
			new GetScheduleDetailService(this, 6,
					this).get(this.user.getPersonId(), programId);
		}
	}

	/**
	 * Runs on every tag 6 response, so the previous header is removed before a new one is
	 * inflated. All header fields are then rebound to the new views. Case 6 calls this before
	 * setAdapter, because older Android releases reject addHeaderView after an adapter is set.
	 */
	private void addHeader() {
		if (headView != null) {
			listView.removeHeaderView(headView);
		}
		headView = LayoutInflater.from(this).inflate(
				R.layout.schedule_detail_header, null);
		ivBig = (ImageView) headView.findViewById(R.id.ivBig);
		tvCompletePercent = (TextView) headView
				.findViewById(R.id.tvCompletePercent);
		tvValuerateNum=(TextView) headView
				.findViewById(R.id.tvValuerateNum);
		tvStudyStatus = (TextView) headView.findViewById(R.id.tvStudyStatus);
		continueContainer = headView.findViewById(R.id.continueContainer);
		// Both containers start selected; REFRESH_VIEW, case 7 and setValue adjust them once data
		// arrives.
		continueContainer.setSelected(true);
		continueContainer.setOnClickListener(this);
		examContainer = headView.findViewById(R.id.examContainer);
		examContainer.setOnClickListener(this);
		examContainer.setSelected(true);
		tvScheduleName = (TextView) headView.findViewById(R.id.tvScheduleName);
		tvPlayNum = (TextView) headView.findViewById(R.id.tvPlayNum);
		rating = (RatingBar) headView.findViewById(R.id.rating);
		TextView tvValuerate = (TextView) headView
				.findViewById(R.id.tvValuerate);
		tvValuerate.setOnClickListener(this);
		ivCollect = headView.findViewById(R.id.ivCollect);
		ivCollect.setOnClickListener(this);
		ivComment = headView.findViewById(R.id.ivComment);
		ivComment.setOnClickListener(this);
		headView.findViewById(R.id.ivShare).setOnClickListener(this);
		// Every header button shares this activity's onClick, which dispatches on the view id.
		listView.addHeaderView(headView);
	}

	/**
	 * scrom课程加载
	 */
	private void loadChapters() {
		if (this.user != null) {
			new GetScormChapterService(this, 7,
					this).get(this.user.getPersonId(), programId);
		}
	}

	/**
	 * Renders the web and audio schedule rows over the activity's data list, which it holds by
	 * reference rather than copying.
	 */
	private class CourseScheduleAdapter extends BaseAdapter {

		private List<Schedule> mListSchedule;

		public CourseScheduleAdapter(List<Schedule> listSchedule) {
			this.mListSchedule = listSchedule;
		}

		public int getCount() {
			// A null list counts as empty, giving zero rows.
			return mListSchedule == null ? 0 : mListSchedule.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Always plays the first row, index 0, in the list. An empty list throws at get(0), the
		 * catch prints it, and nothing launches. Case 89 calls this only while continueContainer
		 * is selected, and REFRESH_VIEW clears that selection for the placeholder row.
		 */
		public void continueStudy() {
			try {
				
					Schedule schedule = mListSchedule.get(0);
					
					// The program is registered with the server before the player starts,
					// including when the support value matches none of the branches below.
					addCourse();
					int support = schedule.getSupport();
					
					// Online rows open the browser player, voice rows open the audio player
					// together with the program image, and offline rows open CoursePlayActivity.
					if (ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal() == support) {
						Intent intent = new Intent(
								ScheduleDetailActivity.this,
								CourseDetailPlayBrowserActivity.class);
						intent.putExtra(
								CourseDetailPlayBrowserActivity.INTENT_KEY_SCHEDULE,
								schedule);
						startActivity(intent);
					} else if (ScheduleType.SCHEDULE_TYPE_VOICE.ordinal() == support) {// mp3
						Intent intent = new Intent(
								ScheduleDetailActivity.this,
								AudioPlayerActivity.class);
						intent.putExtra(
								AudioPlayerActivity.INTENT_KEY_SCHEDULE,
								schedule);
						//传入图片地址
						intent.putExtra(
								AudioPlayerActivity.INTENT_KEY_PROGRAM,
								detailEntity.getProperties().getImage1());
						startActivity(intent);
					} else if (ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal() == support) {// zip
						Intent intent = new Intent(
								ScheduleDetailActivity.this,
								CoursePlayActivity.class);
						intent.putExtra(
								CoursePlayActivity.INTENT_KEY_SCHEDULE,
								schedule);
						startActivity(intent);
					}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Recycles convertView but builds a fresh HolderView and new listeners on every call, so a
		 * reused row always acts on the schedule at this position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final int mPosition = position;

			View view = convertView;
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.schedule_class_item, null);
			}

			try {
				// add your content to view
				final Schedule schedule = mListSchedule.get(mPosition);
				HolderView holderView = new HolderView();
				holderView.mTextViewTitle = (TextView) view
						.findViewById(R.id.textview_item_name);
				holderView.mPlayButton = (View) view
						.findViewById(R.id.imageview_item_state);
				// Play taps go through ClickHandler's permission check. Download taps start a
				// DealOfflineScheduleThread for this row.
				holderView.mPlayButton.setClickable(true);
				holderView.mPlayButton
						.setOnClickListener(new ClickHandler(schedule));
				holderView.mDownloadButton = (ImageView) view
						.findViewById(R.id.button_download);
				holderView.mDownloadButton.setClickable(true);

				holderView.mDownloadButton
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								new DealOfflineScheduleThread(schedule).start();
							}
						});

				holderView.mTextViewTitle.setText(schedule.getName());
				// state comes from getState or DealBroadcastThread: 0 means no cache row, 1
				// downloading, 2 paused or incomplete, and 3 fully downloaded.
				int support = schedule.getSupport();
				int state = schedule.getState();

				// Voice rows always show play. States 0 and 2 share the download icon, 1 shows the
				// pause icon, and 3 hides the download button.
				if (ScheduleType.SCHEDULE_TYPE_VOICE.ordinal() == support) {
					holderView.mPlayButton.setVisibility(View.VISIBLE);
					if (state == 0) {
						holderView.mDownloadButton.setVisibility(View.VISIBLE);
						holderView
								.mDownloadButton
								.setImageResource(R.drawable.icon_download_no);
					} else if (1 == state) {
						holderView.mDownloadButton.setVisibility(View.VISIBLE);
						holderView
								.mDownloadButton
								.setImageResource(R.drawable.section_pause_download_button);
					} else if (2 == state) {
						holderView.mDownloadButton.setVisibility(View.VISIBLE);
						holderView
								.mDownloadButton
								.setImageResource(R.drawable.icon_download_no);
					} else if (3 == state) {
						holderView.mDownloadButton
								.setVisibility(View.INVISIBLE);
						holderView
								.mDownloadButton
								.setImageResource(R.drawable.icon_download_no);
					}
				} else if (ScheduleType.SCHEDULE_TYPE_OFFLINE.ordinal() == support
						|| ScheduleType.SCHEDULE_TYPE_ONLINE.ordinal() == support) {

					// Play shows only with a non-empty onlineUrl. A ".zip" androidUrl had its
					// onlineUrl cleared during parsing, so such a row shows play only once state
					// reaches 3.
					if (schedule.getOnlineUrl() != null
							&& schedule.getOnlineUrl().length() > 0) {
						holderView.mPlayButton.setVisibility(View.VISIBLE);
					} else {
						holderView.mPlayButton.setVisibility(View.INVISIBLE);
					}

					// The download button depends on fileUrl, which comes only from offlineUrl.
					// For example, an androidUrl ending ".zip" without an offlineUrl leaves both
					// buttons hidden.
					if (schedule.getFileUrl() != null
							&& schedule.getFileUrl().length() > 0) {
						if (state == 0) {
							holderView.mDownloadButton
									.setVisibility(View.VISIBLE);
							holderView
									.mDownloadButton
									.setImageResource(R.drawable.icon_download_no);
						} else if (1 == state) {
							holderView.mDownloadButton
									.setVisibility(View.VISIBLE);
							holderView
									.mDownloadButton
									.setImageResource(R.drawable.section_pause_download_button);
						} else if (2 == state) {
							holderView.mDownloadButton
									.setVisibility(View.VISIBLE);
							holderView
									.mDownloadButton
									.setImageResource(R.drawable.icon_download_no);
						} else if (3 == state) {
							holderView.mPlayButton
									.setVisibility(View.VISIBLE);
							holderView.mDownloadButton
									.setVisibility(View.INVISIBLE);
							holderView
									.mDownloadButton
									.setImageResource(R.drawable.icon_download_no);
						}
					} else {
						holderView.mDownloadButton
								.setVisibility(View.INVISIBLE);
					}
				} else {
					// Any other support value, including the placeholder's -1, hides both buttons.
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
	 * Holds only the lookups for one getView call; it is not stored on the view, so the lookups
	 * repeat each time.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private View mPlayButton;
		private ImageView mDownloadButton;
	}

	/**
	 * Captures the row's schedule and asks the server for study permission with its own callback.
	 * The tag 89 here therefore never reaches the activity's dataCallBack switch.
	 */
	class ClickHandler implements View.OnClickListener {
		private Schedule schedule;

		public ClickHandler(Schedule schedule) {
			this.schedule = schedule;
		}

		@Override
		public void onClick(View v) {
			checkChapterIsCanStudy();
		}

		private void checkChapterIsCanStudy() {
			if (user != null) {
				new CheckIsCanStudyService(ScheduleDetailActivity.this,
						89,
						new HttpAysnResultInterface() {

							@Override
							public void dataCallBack(Object tag, int statusCode,
									Object result) {
								if (result != null) {
									try {
										RemarkEntity entity = (RemarkEntity) result;
										if ("OK"
												.equalsIgnoreCase(entity
														.getRemark())) {
											// On an "OK" remark this mirrors continueStudy's
											// dispatch, but for the tapped row instead of the
											// first one.
											if (!isSupport) {
												Toast.makeText(
														ScheduleDetailActivity.this,
														"该课程是电脑端课程，请在电脑上学习！",
														Toast.LENGTH_SHORT)
														.show();
											} else {
												addCourse();
												int support = schedule
														.getSupport();
												if (ScheduleType.SCHEDULE_TYPE_ONLINE
														.ordinal() == support) {
													Intent intent = new Intent(
															ScheduleDetailActivity.this,
															CourseDetailPlayBrowserActivity.class);
													intent.putExtra(
															CourseDetailPlayBrowserActivity.INTENT_KEY_SCHEDULE,
															schedule);
													startActivity(intent);
												} else if (ScheduleType.SCHEDULE_TYPE_VOICE
														.ordinal() == support) {// mp3
													Intent intent = new Intent(
															ScheduleDetailActivity.this,
															AudioPlayerActivity.class);
													intent.putExtra(
															AudioPlayerActivity.INTENT_KEY_SCHEDULE,
															schedule);
													//传入图片地址
													intent.putExtra(
															AudioPlayerActivity.INTENT_KEY_PROGRAM,
															detailEntity.getProperties().getImage1());
													startActivity(intent);
												} else if (ScheduleType.SCHEDULE_TYPE_OFFLINE
														.ordinal() == support) {// zip
													Intent intent = new Intent(
															ScheduleDetailActivity.this,
															CoursePlayActivity.class);
													intent.putExtra(
															CoursePlayActivity.INTENT_KEY_SCHEDULE,
															schedule);
													startActivity(intent);
												}
											}
										} else {
											// A non-OK answer shows the remark as the message, and
											// the detail field is passed on as a link for
											// isShowStudyError.
											isShowStudyError(
													StringUtil.formatString(entity
															.getRemark()),
													StringUtil.formatString(entity
															.getDetail()));
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

						}).check(user.getPersonId(), programId);
			}
		}
	}

	/**
	 * With a blank url only a dismiss button is offered. Otherwise a second button opens
	 * MyBrowserActivity on that url with a fixed title.
	 */
	private void isShowStudyError(String content, final String url) {
		if (StringUtil.isBlank(url)) {
			AlertDialog alertDialog = new AlertDialog.Builder(
					ScheduleDetailActivity.this).setTitle("提示")
					.setMessage(content)
					.setNegativeButton("我知道了", null).create();
			alertDialog.show();
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(
					ScheduleDetailActivity.this).setTitle("提示")
					.setMessage(content)
					.setPositiveButton("查看", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent in = new Intent(ScheduleDetailActivity.this,
								MyBrowserActivity.class);
						in.putExtra(
								MyBrowserActivity.INTENT_KEY_URL, url);
						in.putExtra(MyBrowserActivity.INTENT_KEY_TITLE, "错误提示");
						startActivity(in);
						}
					})
					.setNegativeButton("取消", null).create();
			alertDialog.show();
		}
	}

	/**
	 * 点击离线课程的时候，先加入到缓存列表，然后提示用户到缓存课程页面查看下载进度
	 */
	private void showAddToDownloadListDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(
				ScheduleDetailActivity.this).setTitle("已加入下载队列")
				.setMessage("请至\"缓存课程\"页面查看下载进度")
				.setPositiveButton("好的", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 关闭对话框
						dialog.dismiss();
					}
				}).create();
		alertDialog.show();
	}

	/**
	 * 加入课程列表
	 */
	private void addCourse() {
		// Sends a POST body with only entityId. Success is only logged and failure only printed,
		// so the calling launch goes ahead whatever the outcome.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("entityId", programId);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			ServerRestClient.addCourse(jsonObject,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);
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
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e) {
							e.printStackTrace();
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void showShare() {
		// The shared text carries a custom-scheme link that embeds programId, followed by a
		// trailing space.
		Intent intent = new Intent(this, ComposeWeiboActivity.class);
		intent.putExtra(ComposeWeiboActivity.INTENT_KEY_CONTENT,
				"分享一门课程 sgmels://program?id=" + programId + " ");
		startActivity(intent);
	}

	/**
	 * 去评论
	 */
	private void gotoComment() {
		// Opens the comment screen for this program id only; no other detail data is passed.
		Intent intent = new Intent();
		intent.setClass(this, ProgramCommentActivity.class);
		intent.putExtra(ProgramCommentActivity.INTENT_KEY_PROGRAM_ID, programId);
		startActivity(intent);
	}

	/**
	 * 点击评分
	 * 
	 * @param programId
	 */
	private void evaluerate(final String programId) {
		View view = getLayoutInflater().inflate(R.layout.rating_bar_for_dialog,
				null);
		dialogRatingBar = (RatingBar) view.findViewById(R.id.rating);
		AlertDialog alertDialog = new AlertDialog.Builder(
				ScheduleDetailActivity.this).setTitle("请评分").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 确定评分
						ServerRestClient.submitProgramRating(
								dialogRatingBar.getRating(), programId,
								new AsyncHttpResponseHandler() {

									@Override
									public void onSuccess(int statusCode,
											Header[] headers, byte[] responseBody) {
										// The data is reloaded before the response is parsed, so
										// the header picks up the new grade even if parsing fails.
										// A null or unparsable result shows no message, after
										// the reload has already started.
										loadData();
										String response = Utils
												.getResponseString(responseBody);
										EvalurateEntity entity = null;
										try {
											entity = new Gson()
													.fromJson(response,
															EvalurateEntity.class);
										} catch (Exception e) {
											e.printStackTrace();
										}
										if (entity == null) {
											return;
										}
										// Error codes 1, 21 and 22 show the server's error text.
										// Any other code is then judged by grade, where -1 gets
										// the already-rated message and anything else gets the
										// success message.
										if (entity.getErrorCode() == 1
												|| entity.getErrorCode() == 21
												|| entity.getErrorCode() == 22) {
											Toast.makeText(
													ScheduleDetailActivity.this,
													StringUtil.formatString(entity
															.getError()),
													Toast.LENGTH_SHORT).show();
										} else {
											if (entity.getGrade() == -1) {
												Toast.makeText(
														ScheduleDetailActivity.this,
														"已经评分过的课程不能再次评分",
														Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(
														ScheduleDetailActivity.this,
														"评分成功",
														Toast.LENGTH_SHORT)
														.show();
											}
										}

										// The raw response is logged after the toast, whichever
										// branch ran.
										Log.e("", "==========评分结果返回:"
												+ response);
									}

									@Override
									public void onFailure(int statusCode,
											Header[] headers,
											byte[] responseBody, Throwable error) {
										// On an HTTP failure only a toast is shown; loadData is
										// not called on this path.
										Toast.makeText(
												ScheduleDetailActivity.this,
												"网络错误，请稍后再试",
												Toast.LENGTH_SHORT).show();
									}
								});
					}
				}).setNegativeButton("取消", null)
				.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivBack:
			finish();
			break;
		case R.id.ivShare:
			showShare();
			break;
		case R.id.ivComment:
			gotoComment();// 去评论
			break;
		case R.id.ivCollect:
			// The icon and toast change before collect sends the request, and collect ignores the
			// response, so the icon reflects the tap rather than a server answer.
			if (ivCollect.isSelected()) {
				ivCollect.setSelected(false);
				Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
			} else {
				ivCollect.setSelected(true);
				Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();
			}
			// 同步收藏状态到服务器
			collect();
			break;
		case R.id.tvValuerate:
			// A personGrade other than -1 shows the earlier score. A null detailEntity falls
			// through to the rating dialog.
			if (detailEntity != null && detailEntity.getPersonGrade()!=-1) {// 如果已评过分数了
				Toast.makeText(this, "您已评" + detailEntity.getPersonGrade() + "分",
						Toast.LENGTH_SHORT).show();
			} else {
				// 进行评分
				evaluerate(programId);
			}
			break;
		case R.id.continueContainer:
			// Deselection happens when there are no schedules or chapters, and then tapping does
			// nothing.
			if (continueContainer.isSelected()) {
				// 继续学习
				checkIsCanStudy();
			}
			break;
		// Unlike the study button, the exam button is not gated on its selected state.
		case R.id.examContainer:
			// 继续考试
			checkIsCanExam();
			break;

		default:
			break;
		}
	}

	/**
	 * 切换收藏状态
	 */
	private void collect() {
		// Both handlers are empty, so the server's answer neither confirms nor reverts the icon
		// set in onClick.
		ServerRestClient.toggleProgramFavourite(programId,
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
					}

					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		loadData();
	}

	/**
	 * Each flag is set only after its loader parses the full list; REFRESH_VIEW adds the
	 * placeholder row only when both are true.
	 */
	private boolean mGetWebScheduleDone = false;
	private boolean mGetSoundScheduleDone = false;
	@Override
	public void dataCallBack(Object tag, int statusCode, Object result) {
		try {
			switch ((Integer) tag) {
			case 6:// 获取课程实体
				if (result != null) {
					ScheduleDetailCallbackEntity entity = (ScheduleDetailCallbackEntity) result;
					this.detailEntity = entity.getData();
					if (this.detailEntity != null) {
						// The snapshot copies grade, name and image from the detail properties,
						// uses image1 for both image fields, and sets an empty intro.
						oldProgram = new Program();
						oldProgram.setGrade(this.detailEntity.getProperties().getGrade());
						oldProgram.setProgramId(programId);
						oldProgram.setName(this.detailEntity.getProperties().getName());
						oldProgram.setImage1(this.detailEntity.getProperties().getImage1());
						oldProgram.setIntro("");
						oldProgram.setImage2(this.detailEntity.getProperties().getImage1());
						//检查是否支持移动端学习
						if(this.detailEntity.getProperties()!=null&&this.detailEntity.getProperties().getSupports()!=null){
							// Stops at the first match, for example supports ["PC", "mobile"] sets
							// isSupport at index 1.
							for(int i=0;i<this.detailEntity.getProperties().getSupports().size();i++){
								if("Android".equalsIgnoreCase((String) this.detailEntity.getProperties().getSupports().get(i))||"Offline".equalsIgnoreCase((String) this.detailEntity.getProperties().getSupports().get(i))||"Mobile".equalsIgnoreCase((String) this.detailEntity.getProperties().getSupports().get(i))){
									isSupport=true;
									break;
								}
							}
						}
						// Both branches inflate the header before setting a fresh adapter, then
						// start the next load. The SCORM adapter receives isSupport and user as
						// they are at this moment.
						if (this.detailEntity.isScorm()) {
							addHeader();
							scromAdapter = new ScromChapterAdapter(this, programId,
									scormChapterData, isSupport, user);
							listView.setAdapter(scromAdapter);
							loadChapters();
						} else {
							addHeader();
							mAdapter = new CourseScheduleAdapter(data);
							listView.setAdapter(mAdapter);
							getCourseSheduleWeb();
						}
						// Runs after the adapter is set, while the next request is still in
						// flight.
						setValue();
					}
				}
				break;

			case 7:// 获取章节列表
				// The refresh spinner and progress dialog are closed before the null check, so
				// they close even when no result came back.
				pull_refresh_list.onRefreshComplete();
				dialogDismiss();
				if (result != null) {
					ScormChapterCallbackEntity entity = (ScormChapterCallbackEntity) result;

					scormChapterData.clear();
					scormChapterData.addAll(entity.getData());
					// continueContainer stays selected only when at least one chapter came back.
					if (entity.getData() == null || entity.getData().isEmpty()) {
						continueContainer.setSelected(false);
					} else {
						continueContainer.setSelected(true);
					}
					scromAdapter.notifyDataSetChanged();
				}
				break;

			case 89:// 验证开始学习
				if(result!=null){
					RemarkEntity entity=(RemarkEntity)result;
					if("OK".equalsIgnoreCase(entity.getRemark())){
						// A permitted but unsupported course only shows a toast. Otherwise type
						// decides which adapter's first-item continueStudy runs.
						if(!isSupport){
							Toast.makeText(this, "该课程是电脑端课程，请在帮助信息查看如何在线学习！", Toast.LENGTH_SHORT).show();
						}else{
							if(type==1){
								if (continueContainer.isSelected()) {
									scromAdapter.continueStudy();
								}							
							}else if(type==2){
								if (continueContainer.isSelected()) {
									mAdapter.continueStudy();
								}
							}
						}
					}else{
						// Non-OK remarks go to isShowStudyError, with the detail field used as the
						// optional link.
						isShowStudyError(StringUtil.formatString(entity.getRemark()), StringUtil.formatString(entity.getDetail()));
					}
				}
				break;
			case 97://验证继续考试
				if(result!=null){
					RemarkEntity entity=(RemarkEntity)result;
					if("OK".equalsIgnoreCase(entity.getRemark())){
						//检查是否有考试
						if (detailEntity != null
								&& detailEntity.getProperties() != null
								&& detailEntity.getProperties().getPassCondition() != null
								&& detailEntity.getProperties().getPassCondition()
										.getExaminationExpressions() != null
								&& detailEntity.getProperties().getPassCondition()
										.getExaminationExpressions().size() > 0
								&& ((ExaminationExpressionsEntity) detailEntity.getProperties().getPassCondition()
										.getExaminationExpressions().get(0))
										.getExpressions() != null
								&& ((ExaminationExpressionsEntity) detailEntity.getProperties().getPassCondition()
										.getExaminationExpressions().get(0))
										.getExpressions().size() > 0
								&& ((ExpressionsEntity) ((ExaminationExpressionsEntity) detailEntity.getProperties().getPassCondition()
										.getExaminationExpressions().get(0))
										.getExpressions().get(0)).getExaminationId() != null) {
							getExamPaperId(((ExpressionsEntity) ((ExaminationExpressionsEntity) detailEntity.getProperties().getPassCondition()
									.getExaminationExpressions().get(0))
									.getExpressions().get(0)).getExaminationId());
						} else {
							Toast.makeText(this, StringUtil.formatString(detailEntity.getRemark()),
									Toast.LENGTH_SHORT).show();
						}
					}else{
						isShowStudyError(StringUtil.formatString(entity.getRemark()), StringUtil.formatString(entity.getDetail()));
					}
					
				}
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得网络课程列表
	 */
	private void getCourseSheduleWeb() {
		ServerRestClient.getWebSchedule(programId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// Closes the dialog opened by loadData on a non-SCORM course; on failure
						// it stays open until another dismiss arrives.
						dialogDismiss();
						String response = Utils
								.getResponseString(responseBody);
						Log.e("response", "============课程列表response:"
								+ response);
						Utils.logDebug("***get schedule success=" + response);
						// A literal "false" body, ignoring case, is treated as a server failure
						// and leaves data as it was.
						if (response.equalsIgnoreCase("false")) {
							Utils.showToast(getApplicationContext(),
									"获取课程列表失败，请重试！");
						} else {
							try {
								data.clear();
								
								Log.e("", "=========老课程列表："+response);
								// Expects an object whose "items" array holds entries with id,
								// parentId and a properties object carrying name, orientation,
								// gamedSchedule, supports, androidUrl and offlineUrl.
								JSONArray jsonArray = (JSONArray) new JSONObject(
										response).get("items");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjectItem = (JSONObject) jsonArray
											.get(i);
									Schedule schedule = new Schedule();
									if (jsonObjectItem.has("id")) {
										schedule.setScheduleID(jsonObjectItem
												.getString("id"));
									}
									if (jsonObjectItem.has("parentId")) {
										schedule.setProgramID(jsonObjectItem
												.getString("parentId"));
									}

									// Stays at SCHEDULE_TYPE_NOT_SUPPORT unless a supports key is
									// present.
									int support = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT
											.ordinal();
									String fileUrl = "";
									String onlineUrl = "";

									if (jsonObjectItem.has("properties")) {
										JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem
												.get("properties");
										if (jsonObjectProperties.has("name")) {
											schedule.setName(jsonObjectProperties
													.getString("name"));
										}

										if (jsonObjectProperties
												.has("orientation")) {
											schedule.setLandscape(jsonObjectProperties
													.getString("orientation")
													.equals("Landscape"));
										}

										if (jsonObjectProperties
												.has("gamedSchedule")) {
											schedule.setGame(jsonObjectProperties
													.getBoolean("gamedSchedule"));
										}

										if (jsonObjectProperties
												.has("supports")) {
											// Lowercased so the contains checks match substrings
											// regardless of case, with "android" checked before
											// "offline" and "voice". For example, supports
											// "Android" with androidUrl "a.mp3" gives VOICE and
											// keeps onlineUrl, while "c.zip" gives OFFLINE and
											// clears onlineUrl. If "android" matches but
											// androidUrl is absent, support stays unchanged.
											String supports = jsonObjectProperties
													.getString("supports")
													.toLowerCase();
											Utils.logDebug("***supports ="
													+ supports);

											if (jsonObjectProperties
													.has("androidUrl")) {
												onlineUrl = jsonObjectProperties
														.getString("androidUrl");
											}

											if (jsonObjectProperties
													.has("offlineUrl")) {
												fileUrl = jsonObjectProperties
														.getString("offlineUrl");
											}

											if (supports.contains("android")) {
												if (jsonObjectProperties
														.has("androidUrl")) {
													// 如果URL是zip结尾的，则认为是离线文件
													if (onlineUrl != null) {
														if (onlineUrl
																.endsWith(".zip")) {
															support = ScheduleType.SCHEDULE_TYPE_OFFLINE
																	.ordinal();
															onlineUrl = "";
														} else if (onlineUrl
																.endsWith(".mp3")) {
															support = ScheduleType.SCHEDULE_TYPE_VOICE
																	.ordinal();
														} else if (onlineUrl
																.endsWith(".mp4")) {
															support = ScheduleType.SCHEDULE_TYPE_OFFLINE
																	.ordinal();
														} else {
															support = ScheduleType.SCHEDULE_TYPE_ONLINE
																	.ordinal();
														}
													}
												}
											} else if (supports
													.contains("offline")) {
												support = ScheduleType.SCHEDULE_TYPE_OFFLINE
														.ordinal();
											} else if (supports
													.contains("voice")) {
												support = ScheduleType.SCHEDULE_TYPE_VOICE
														.ordinal();
											} else {
												// Unsupported rows have both URLs cleared so getView
												// shows neither button.
												support = ScheduleType.SCHEDULE_TYPE_NOT_SUPPORT
														.ordinal();
												fileUrl = "";
												onlineUrl = "";
											}
										}
									}

									schedule.setSupport(support);
									schedule.setFileUrl(fileUrl);
									schedule.setOnlineUrl(onlineUrl);

									// Items whose support ordinal is 0 are dropped; only kept
									// items get a state from the cache table.
									if (support != 0) {
										int state = getState(schedule);
										schedule.setState(state);
										data.add(schedule);
									}
								}
								// Reached only if every item parsed. A mid-list exception leaves
								// the flag false while keeping the rows already added.
								mGetWebScheduleDone = true;
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showToast(getApplicationContext(), "错误:"
										+ e.getMessage());
							}
						}
						// Runs whether or not parsing succeeded, so a partial list is still shown.
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						// Chaining here, not in onSuccess, means the audio list loads even after a
						// network failure of the web request.
						getCourseSheduleSound();
						pull_refresh_list.onRefreshComplete();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(),
								"网络错误，请稍后再试");
					}
				});
	}

	/**
	 * Looks up the schedule's cache row and compares its sizes as strings. For example, "1024" and
	 * "1024" give 3. "1024" against "512" gives 1 if the download manager lists the file URL as
	 * downloading, and 2 otherwise. With no row the state stays 0, and any exception also returns
	 * the value reached so far.
	 */
	private int getState(Schedule schedule) {
		int state = 0;
		try {
			if (cursor != null) {
				cursor.close();
				cursor = null;
			}
			cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE, null,
					"schedule_id = ? ", new String[] { schedule.getScheduleID() },
					null);
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				String fileSize = cursor.getString(cursor
						.getColumnIndex("file_size"));
				String downloadedSize = cursor.getString(cursor
						.getColumnIndex("download_size"));
				if (fileSize != null && downloadedSize != null
						&& fileSize.equals(downloadedSize)) {// 已下载
					state = 3;
				} else if (downloadManager.hasDownloading(schedule.getFileUrl())) {// 下载中
					state = 1;
				} else if (downloadManager.hasPausing(schedule.getFileUrl())) {// 暂停中
					state = 2;
				} else {
					state = 2;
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
	 * 获得音频课程列表
	 */
	private void getCourseSheduleSound() {
		ServerRestClient.getSoundSchedule(programId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils
								.getResponseString(responseBody);
						Utils.logDebug("***get voice schedule success="
								+ response);
						if (response.equalsIgnoreCase("false")) {
							Utils.showToast(getApplicationContext(),
									"获取课程列表失败，请重试！");
						} else {
							try {

								JSONArray jsonArray = (JSONArray) new JSONObject(
										response).get("items");

								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject jsonObjectItem = (JSONObject) jsonArray
											.get(i);
									Schedule schedule = new Schedule();

									String file = "";
									if (jsonObjectItem.has("id")) {
										schedule.setScheduleID(jsonObjectItem
												.getString("id"));
									}
									if (jsonObjectItem.has("properties")) {
										JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem
												.get("properties");
										if (jsonObjectProperties.has("name")) {
											schedule.setName(jsonObjectProperties
													.getString("name"));
										}
										if (jsonObjectProperties.has("file")) {
											file = jsonObjectProperties
													.getString("file");
										}
									}
									if (jsonObjectItem.has("parentId")) {
										schedule.setProgramID(jsonObjectItem
												.getString("parentId"));
									}

									int support = ScheduleType.SCHEDULE_TYPE_VOICE
											.ordinal();
									// The default URL joins SERVER_URL, a fixed REST path and the
									// file property; a "url" property, when present, replaces it.
									String fileUrl = ServerRestClient.SERVER_URL + "/service/rest/tk.File/"
											+ file;

									if (jsonObjectItem.has("properties")) {
										JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem
												.get("properties");
										if (jsonObjectProperties.has("url")) {
											fileUrl = jsonObjectProperties
													.getString("url");
										}
									}

									schedule.setSupport(support);
									schedule.setOnlineUrl(fileUrl);
									schedule.setFileUrl(fileUrl);
									schedule.setState(getState(schedule));
									data.add(schedule);
								}
								// Set only after all items parse, which lets REFRESH_VIEW decide
								// on the placeholder row.
								mGetSoundScheduleDone = true;
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showToast(getApplicationContext(), "错误:"
										+ e.getMessage());
							}
						}
						if (mAdapter != null) {
							mAdapter.notifyDataSetChanged();
						}
					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onFinish() {
						// Runs after success or failure and posts through myHandler, so the final
						// row refresh and the placeholder check happen on the main thread.
						myHandler
								.sendEmptyMessage(ScheduleDetailActivity.DISMISS_DOWNLOAD_DIALOG);
						myHandler
								.sendEmptyMessage(ScheduleDetailActivity.REFRESH_VIEW);
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(),
								"网络错误，请稍后再试");
					}
				});
	}

	/**
	 * Receives download-state broadcasts from the download side and moves their handling off the
	 * main thread.
	 */
	public class MyReceiver extends BroadcastReceiver {
		public MyReceiver() {
		}

		public void onReceive(Context context, Intent intent) {
			try {
				handleIntent(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		private void handleIntent(Intent intent) {
			if (intent != null
					&& intent.getAction().equals("com.dorverix.geonlinelearning.download.activities.DownloadListActivity")) {
				// A missing type becomes -1, which matches none of DealBroadcastThread's cases and
				// leaves every row's state unchanged.
				int type = intent.getIntExtra("type", -1);
				String url = intent.getStringExtra("url");
				Utils.logDebug("****deal program changed broadcast receiver");
				(new DealBroadcastThread(type, url)).start();
			}
		}

		/**
		 * Builds a one-button alert on this activity with the given title and message.
		 */
		private void showAlert(String title, String msg) {
			new AlertDialog.Builder(ScheduleDetailActivity.this)
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).create().show();
		}
	}

	/**
	 * Maps a broadcast type to a row state for every row whose fileUrl equals the url. Types 6, 0
	 * and 5 give 1, type 1 gives 3, type 4 gives 0, type 3 gives 2, and other types leave the
	 * state as it was.
	 */
	private class DealBroadcastThread extends Thread {
		private int intentType;
		private String url;

		public DealBroadcastThread(int type, String url) {
			intentType = type;
			this.url = url;
		}

		public void run() {
			super.run();

			Schedule schedule;
			try {
				for (int i = 0; i < data.size(); i++) {
					schedule = data.get(i);
					if (url.equals(schedule.getFileUrl())) {
						// 根据广播类型更新下载状态
						if (6 == intentType) {
							schedule.setState(1);
						} else if (0 == intentType) {
							schedule.setState(1);
						} else if (1 == intentType) {
							schedule.setState(3);
						} else if (4 == intentType) {
							schedule.setState(0);
						} else if (3 == intentType) {
							schedule.setState(2);
						} else if (5 == intentType) {
							schedule.setState(1);
						}
						data.set(i, schedule);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A refresh is posted even when no row matched, so the list is redrawn after every
			// broadcast.
			myHandler
					.sendEmptyMessage(ScheduleDetailActivity.REFRESH_VIEW);
		}
	}

	/**
	 * Decides what a download tap means from the cache row. A complete row launches the matching
	 * player, and a partial row pauses or resumes the download. With no row, the schedule is
	 * queued as a new download. Mobile-network cases ask first through a dialog.
	 */
	public class DealOfflineScheduleThread extends Thread {
		private Schedule schedule;

		public DealOfflineScheduleThread(Schedule schedule) {
			this.schedule = schedule;
		}

		public void run() {
			super.run();

			try {
				// Closes any cursor getState or an earlier tap left open before reusing the shared
				// field.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
Log.e("", "=============scheduleId:"+schedule.getScheduleID());
				cursor = databaseHelper.query(DataType.COURSE_SCHEDULE_CACHE,
						null, "schedule_id = ? ",
						new String[] { schedule.getScheduleID()},
						null);
				if (cursor != null && cursor.getCount() > 0) {
					cursor.moveToFirst();
					String fileSize = cursor.getString(cursor
							.getColumnIndex("file_size"));
					String downloadedSize = cursor.getString(cursor
							.getColumnIndex("download_size"));
					if (fileSize != null && downloadedSize != null
							&& fileSize.equals(downloadedSize)) {// 已下载
						// The launch moves to the main thread, as the assert states. Only offline
						// and voice rows start a player here; other support values only register
						// the course.
						runOnUiThread(new Runnable() {
							public void run() {
								assert (Thread.currentThread() == Looper
										.getMainLooper().getThread());
								
								addCourse();
								
								if (ScheduleType.SCHEDULE_TYPE_OFFLINE
										.ordinal() == schedule.getSupport()) {
									Intent intent = new Intent(
											ScheduleDetailActivity.this,
											CoursePlayActivity.class);
									intent.putExtra(
											CoursePlayActivity.INTENT_KEY_SCHEDULE,
											schedule);
									startActivity(intent);
								} else if (ScheduleType.SCHEDULE_TYPE_VOICE
										.ordinal() == schedule.getSupport()) {
									Intent intent = new Intent(
											ScheduleDetailActivity.this,
											AudioPlayerActivity.class);
									intent.putExtra(
											AudioPlayerActivity.INTENT_KEY_SCHEDULE,
											schedule);
									//传入图片地址
									intent.putExtra(
											AudioPlayerActivity.INTENT_KEY_PROGRAM,
											detailEntity.getProperties().getImage1());
									startActivity(intent);
								}
							}
						});
					} else {
						// Declared final so the dialog callbacks can fill it in later. setPackage
						// keeps the service lookup inside this app.
						final Intent intent = new Intent(
								"com.dorverix.geonlinelearning.download.services.IDownloadService2");
						intent.setPackage(getPackageName());
						Log.e("",
								"=======下载："
										+ downloadManager
												.getDownloadingTaskCount());
						Log.e("", "=======下载：" + schedule.getFileUrl());
						Utils.logDebug("***downloading tast count="
								+ downloadManager.getDownloadingTaskCount());
						Utils.logDebug("***pausing tast count="
								+ downloadManager.getPausingTaskCount());
						// Type 3 is sent for a file that is downloading, and type 5 for a paused
						// one; DealBroadcastThread maps the matching broadcasts to states 2 and 1.
						if (downloadManager.hasDownloading(schedule.getFileUrl())) {// 下载中
							intent.putExtra("type", 3);
							intent.putExtra("url", schedule.getFileUrl());
							startService(intent);
						} else if (downloadManager.hasPausing(schedule
								.getFileUrl())) {
							// On 3G the resume waits for the positive button; the negative button
							// sends nothing, and the row state is left as it was.
							if (NetworkUtils.is3G(ScheduleDetailActivity.this)) {
								runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog alertDialog = new AlertDialog.Builder(
												ScheduleDetailActivity.this)
												.setTitle("温馨提示")
												.setMessage("您正在使用3G网络，是否要继续下载？")
												.setPositiveButton(
														"是",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																// 关闭对话框
																dialog.dismiss();

																try {
																	intent.putExtra(
																			"type",
																			5);
																	intent.putExtra(
																			"url",
																			schedule.getFileUrl());
																	startService(intent);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}).setNegativeButton("否", null)
												.create();
										alertDialog.show();
									}
								});
							} else {
								intent.putExtra("type", 5);
								intent.putExtra("url", schedule.getFileUrl());
								startService(intent);
							}
						} else {
							// A partial row that is neither downloading nor paused is restarted
							// with type 6, after the same 3G confirmation.
							if (NetworkUtils.is3G(ScheduleDetailActivity.this)) {
								runOnUiThread(new Runnable() {
									public void run() {
										AlertDialog alertDialog = new AlertDialog.Builder(
												ScheduleDetailActivity.this)
												.setTitle("温馨提示")
												.setMessage("您正在使用3G网络，是否要继续下载？")
												.setPositiveButton(
														"是",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																// 关闭对话框
																dialog.dismiss();

																try {
																	intent.putExtra(
																			"type",
																			6);
																	intent.putExtra(
																			"url",
																			schedule.getFileUrl());
																	startService(intent);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}).setNegativeButton("否", null)
												.create();
										alertDialog.show();
									}
								});
							} else {
								intent.putExtra("type", 6);
								intent.putExtra("url", schedule.getFileUrl());
								startService(intent);
							}
						}
					}
				} else {
					// With no cache row the schedule is new. storeURL records it with oldProgram
					// before the service is asked, with type 6, to fetch it.
					if (NetworkUtils.is3G(ScheduleDetailActivity.this) ) {
						runOnUiThread(new Runnable() {
							public void run() {
								AlertDialog alertDialog = new AlertDialog.Builder(
										ScheduleDetailActivity.this)
										.setTitle("温馨提示")
										.setMessage("您正在使用3G网络，是否要继续下载？")
										.setPositiveButton(
												"是",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {
														// 关闭对话框
														dialog.dismiss();

														// store into database
														try {
															ConfigUtils
																	.storeURL(
																			ScheduleDetailActivity.this,
																			oldProgram,
																			schedule);

															Intent intent = new Intent(
																	"com.dorverix.geonlinelearning.download.services.IDownloadService2");
															intent.setPackage(getPackageName());
															intent.putExtra(
																	"type",
																	6);
															intent.putExtra(
																	"url",
																	schedule.getFileUrl());

															Log.e("",
																	"======下载URL:"
																			+ schedule.getFileUrl());
															startService(intent);

															// This callback already runs on the main thread, so
															// runOnUiThread executes the dialog at once.
															runOnUiThread(new Runnable() {
																public void run() {
																	showAddToDownloadListDialog();
																}
															});

															(new GetOfflineCourseSizeThread(
																	oldProgram,
																	schedule))
																	.start();

														} catch (Exception e) {
															e.printStackTrace();
														}
													}
												}).setNegativeButton("否", null)
										.create();
								alertDialog.show();
							}
						});
					} else {
						ConfigUtils.storeURL(ScheduleDetailActivity.this,
								oldProgram, schedule);

						Intent intent = new Intent(
								"com.dorverix.geonlinelearning.download.services.IDownloadService2");
						intent.setPackage(getPackageName());
						intent.putExtra("type", 6);
						intent.putExtra("url", schedule.getFileUrl());
						startService(intent);

						runOnUiThread(new Runnable() {
							public void run() {
								showAddToDownloadListDialog();
							}
						});
						(new GetOfflineCourseSizeThread(oldProgram, schedule))
								.start();
					}

				}

				// Closed before the pending dialogs resolve; their callbacks do not use the
				// cursor.
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			} catch (Exception e) {
				e.printStackTrace();

				// The error toast goes through myHandler because this code runs on a worker
				// thread.
				String msg = "失败，请重试！";
				Message msg2 = new Message();
				msg2.what = ScheduleDetailActivity.SHOW_TOAST_MESSAGE;
				msg2.obj = msg;
				myHandler.sendMessage(msg2);
			}

			// Posted after success or failure so the row icons reflect any state change.
			myHandler
					.sendEmptyMessage(ScheduleDetailActivity.REFRESH_VIEW);
		}
	}

	/**
	 * get offline file size and store it in the schedule cache
	 */
	private class GetOfflineCourseSizeThread extends Thread {
		private Program program;
		private Schedule schedule;

		public GetOfflineCourseSizeThread(Program program, Schedule schedule) {
			this.program = program;
			this.schedule = schedule;
		}

		public void run() {
			super.run();

			try {
				DefaultHttpClient client = new DefaultHttpClient();
				HttpGet httpGet = new HttpGet(schedule.getFileUrl());
				HttpResponse response = client.execute(httpGet);
				long totalSize = response.getEntity().getContentLength();

				ContentValues values = new ContentValues();
				values.put("file_size", totalSize + "");
				databaseHelper.update(DataType.COURSE_SCHEDULE_CACHE, values,
						"url = ? ", new String[] { schedule.getFileUrl() });
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 根据考试ID，获得考试paperId
	 * 
	 * @param paperId
	 */
	private void getExamPaperId(final String paperId) {
		if (paperId == null || "".equals(paperId)) {
			Utils.showToast(this, "试卷为空");
			return;
		}

		ServerRestClient.getExamPaperId(paperId,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils
								.getResponseString(responseBody);
						Utils.logDebug("***get exam paper id success="
								+ response);
						if (response.equalsIgnoreCase("false")) {
							Utils.showToast(getApplicationContext(),
									"获取试卷失败，请重试！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								int code = jsonObject.getInt("code");
								final String description = jsonObject
										.getString("description");

								if (1 == code) {
									Cursor cursor = databaseHelper
											.query(DataType.EXAM_INTERRUPT,
													null, "exam_id = ? AND paper_id = ? ",
													new String[] { paperId, description },
													null);
									if (cursor != null && cursor.getCount() > 0) {
										AlertDialog alertDialog = new AlertDialog.Builder(
												ScheduleDetailActivity.this)
												.setTitle("温馨提示")
												.setMessage("本次考试中途因故推出，点击按钮继续考试。")
												.setNegativeButton("取消", null)
												.setPositiveButton(
														"继续考试",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																try {
																	getExamPaper(description);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}).show();
									} else {
										String message = "本次考试中途不能退出，请做好准备。";
										AlertDialog alertDialog = new AlertDialog.Builder(
												ScheduleDetailActivity.this)
												.setTitle("温馨提示")
												.setMessage(message)
												.setNegativeButton("取消", null)
												.setPositiveButton(
														"开始考试",
														new DialogInterface.OnClickListener() {
															public void onClick(
																	DialogInterface dialog,
																	int whichButton) {
																try {
																	getExamPaper(description);
																} catch (Exception e) {
																	e.printStackTrace();
																}
															}
														}).show();
									}
								} else {
									// 提示错误
									new AlertDialog.Builder(
											ScheduleDetailActivity.this)
											.setTitle("温馨提示")
											.setMessage(description)
											.setNegativeButton("确定", null)
											.show();
								}
							} catch (Exception e) {
								e.printStackTrace();
								Utils.showToast(getApplicationContext(), "错误:"
										+ e.getMessage());
							}
						}
					}

					@Override
					public void onStart() {
						// The progress dialog is shown through myHandler when the request starts
						// and dismissed in onFinish, which runs after success or failure.
						Message msg = new Message();
						msg.what = ScheduleDetailActivity.SHOW_PROGRESS_DIALOG;
						msg.obj = "数据获取中...";
						myHandler.sendMessage(msg);
						super.onStart();
					}

					@Override
					public void onFinish() {
						myHandler
								.sendEmptyMessage(ScheduleDetailActivity.DISMISS_PROGRESS_DIALOG);
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(),
								"网络错误，请稍后再试");
					}
				});
	}

	/**
	 * 获得考试信息
	 * 
	 * @param paperId
	 */
	private void getExamPaper(String paperId) {
		if (paperId == null || "".equals(paperId)) {
			Utils.showToast(ScheduleDetailActivity.this, "试卷ID为空");
			return;
		}

		ServerRestClient.getExamPaper(paperId,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils
								.getResponseString(responseBody);
						Utils.logDebug("***get exam paper success=" + response);

						if (response.equalsIgnoreCase("false")) {
							Utils.showToast(getApplicationContext(),
									"获取试卷内容失败，请重试！");
						} else {
							try {
								JSONObject jsonObject = new JSONObject(response);
								ExamPaper examPaper = ExamPaper.initWithDict(
										jsonObject);
								if (examPaper != null) {
									Intent intent = new Intent(
											ScheduleDetailActivity.this,
											OnlineExamDetailActivity.class);
									intent.putExtra(
											OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER,
											examPaper);
									startActivity(intent);
								}
							} catch (Exception e) {
								Utils.showToast(getApplicationContext(), "错误:"
										+ e.getMessage());
							}
						}
					}

					@Override
					public void onStart() {
						Message msg = new Message();
						msg.what = ScheduleDetailActivity.SHOW_PROGRESS_DIALOG;
						msg.obj = "数据获取中...";
						myHandler.sendMessage(msg);
						super.onStart();
					}

					@Override
					public void onFinish() {
						myHandler
								.sendEmptyMessage(ScheduleDetailActivity.DISMISS_PROGRESS_DIALOG);
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable e) {
						Utils.showToast(getApplicationContext(),
								"网络错误，请稍后再试");
					}

				});
	}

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

}
