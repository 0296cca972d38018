/*
 * Shows a pull-to-refresh list of online exams and lets the user start or resume one. On first
 * display, onActivityCreated reads exams from a JSON cache file if it exists, then triggers a
 * server refresh; otherwise it fetches from the server straight away, and each successful fetch
 * rewrites the cache. Background threads and network callbacks fill the shared mListOnlineExam,
 * which the adapter reads directly. They drive dialogs and list refreshes by posting message codes
 * to myHandler. Choosing an exam runs getExamPaperId and then getExamPaper, which ends by opening
 * OnlineExamDetailActivity with the parsed paper.
 */
package com.dravivo.carfactoryandroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.ExamPaper;
import com.dorverix.geonlinelearning.model.OnlineExam;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * $desc 在线考试
 */
public class ExamFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	/**
	 * Public and assigned in initViews; the handler, the refresh callbacks and onStop all use it,
	 * so none of them may run before initViews.
	 */
	public PullToRefreshListView mPullRefreshListView;
	private ImageView mStatusImageView;
	private ProgressDialog mProgressDialog;
	private NewsNoticesAdapter adapter;
	private DatabaseHelper databaseHelper;
	/**
	 * Empty until onActivityCreated builds the path under the disk cache directory; the cache read
	 * and write threads both use this value.
	 */
	private String onlineTestCachePath = "";
	private DownloadingDialog dialogDownload;
	// 数据源
	private List<OnlineExam> mListOnlineExam = new ArrayList<OnlineExam>();
	/**
	 * Set while a getOnlineExam request is in flight and cleared in onFinish, so a pull, the
	 * delayed PULL_TO_REFRESH and the first load cannot start overlapping requests.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * When true, the next successful fetch clears the list before adding the server's items; when
	 * false, they are appended. Pulls and PULL_TO_REFRESH set it, and onFinish resets it.
	 */
	private boolean mCompleteRefreshing = false;
	/**
	 * Message codes understood by myHandler.handleMessage; each case below handles one code.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_DOWNLOAD_DIALOG = 4;
	private static final int DISMISS_DOWNLOAD_DIALOG = 5;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int PULL_TO_REFRESH = 7;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the fragment.
	 * Messages posted from GetOnlineTestLoaclThread or from HTTP callbacks therefore touch views
	 * and dialogs on that thread.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// The adapter is created lazily on the first refresh and bound to the same
					// list object, so later refreshes only need notifyDataSetChanged.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new NewsNoticesAdapter(mListOnlineExam);
						mPullRefreshListView.setAdapter(adapter);
					}
					// An empty list shows the empty_list image in place of rows; any items hide it
					// again.
					if (mListOnlineExam.size() == 0) {
						mStatusImageView.setImageResource(R.drawable.empty_list);
						mStatusImageView.setVisibility(View.VISIBLE);
					} else {
						mStatusImageView.setVisibility(View.INVISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier progress dialog is dismissed and dropped first, so at most one
					// is ever shown. msg.obj must be a String, because it is cast and used as the
					// message.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing())
							mProgressDialog.dismiss();
						mProgressDialog = null;
					}
					// Indeterminate and not cancelable, so it stays until a
					// DISMISS_PROGRESS_DIALOG message arrives.
					mProgressDialog = new ProgressDialog(getActivity());
					mProgressDialog.setIndeterminate(true);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String) msg.obj);
					mProgressDialog.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_DOWNLOAD_DIALOG:
				try {
					// As with the progress dialog, an existing download dialog is replaced rather
					// than stacked.
					if (dialogDownload != null) {
						if (dialogDownload.isShowing())
							dialogDownload.dismiss();
						dialogDownload = null;
					}
					dialogDownload = new DownloadingDialog(getActivity());
					dialogDownload.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case DISMISS_DOWNLOAD_DIALOG:
				try {
					if (dialogDownload != null) {
						if (dialogDownload.isShowing()) {
							dialogDownload.dismiss();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					// msg.obj is converted with toString, so a null obj throws and is caught
					// below.
					Utils.showToast(getActivity(), msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case PULL_TO_REFRESH:
				mPullRefreshListView.setRefreshing();
				// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
				mCompleteRefreshing = true;
				getOnlineExam();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Only inflates the layout; views are looked up later in initViews, once the layout is
		// attached to the activity.
		View layout = inflater.inflate(R.layout.exam_layout, container, false);

		layout.findViewById(R.id.ivBack).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		//在线考试记录
		onlineTestCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/onlineTests";
		// Opened here and closed in onDestroy; getExamPaperId queries it for interrupted exams.
		databaseHelper = new DatabaseHelper(getActivity());
		initViews();
		try {
			File file = new File(onlineTestCachePath);
			// With a cache file present, cached exams appear at once and the thread schedules a
			// network refresh. Without one, the download dialog covers the first fetch until
			// onFinish dismisses it.
			if (file.exists()) {
				new GetOnlineTestLoaclThread().start();
			} else {
				myHandler.sendEmptyMessage(SHOW_DOWNLOAD_DIALOG);
				getOnlineExam();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closed and nulled so a later destroy does not close it twice.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	public void onStop() {
		// Ends the refresh animation if the fragment stops while a pull is still showing.
		if (mPullRefreshListView.isRefreshing())
			mPullRefreshListView.onRefreshComplete();
		super.onStop();
	}

	// 初始化
	private void initViews() {
		// Views are found through the activity, not the fragment's own layout, which works only
		// because this runs from onActivityCreated after the layout is attached.
		mStatusImageView = (ImageView) getActivity().findViewById(
				R.id.status_image_view_exam);
		mPullRefreshListView = (PullToRefreshListView) getActivity()
				.findViewById(R.id.pull_refresh_list_exam);
		mPullRefreshListView.setOnItemClickListener(this);
		// Only pulling down from the top triggers a refresh.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// Set a listener to be invoked when the list should be refreshed.
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						Utils.logDebug("****OnRefreshListener");

						String label = DateUtils.formatDateTime(getActivity()
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);

						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A pull asks for a full replacement of the list, not an append.
						mCompleteRefreshing = true;
						getOnlineExam();

					}

				});

		mPullRefreshListView
				.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
					@Override
					public void onLastItemVisible() {
					}
				});

		TextView toggleButton = (TextView) getActivity().findViewById(
				R.id.sidemenu_toggle_button_exam);
		toggleButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// Opens the exam result screen; it passes no extras.
		View examResultButton = (View) getActivity().findViewById(
				R.id.exam_result_button);
		examResultButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						ExamResultActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 启用线程读取本地在线考试缓存文件
	 */
	private class GetOnlineTestLoaclThread extends Thread {
		@Override
		public void run() {
			// Thread.run without a Runnable does nothing, so this call has no effect.
			super.run();
			try {
				// The list is cleared before parsing. A corrupt or unreadable file leaves it empty
				// or partly filled, and the exception is only printed.
				mListOnlineExam.clear();
				String result = Utils.readFile(onlineTestCachePath);
				JSONArray jsonArray = new JSONArray(result);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);
					OnlineExam onlineExam = OnlineExam
							.initWithDict(jsonObjectItem);
					mListOnlineExam.add(onlineExam);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// These messages run in order on the handler's thread: show what was read, close any
			// progress dialog, then 100 ms later start a server refresh that replaces the cached
			// items.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}

	/**
	 * 获取在线考试
	 */
	private void getOnlineExam() {
		// A call made while a request is already running is ignored without error.
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;
			// 获取所有的考试
			ServerRestClient.getOnlineExam(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***get online exam success=" + response);
					// The server reports failure with the literal body "false" (any case), not
					// with an HTTP error status.
					if (response.equalsIgnoreCase("false")) {
						Utils.showToast(getActivity().getApplicationContext(),
								"获取考试失败，请重试！");
					} else {
						try {
							// 自己定义的解析响应结果
							if (mCompleteRefreshing)
								mListOnlineExam.clear();

							JSONArray jsonArray = new JSONArray(response);
							for (int i = 0; i < jsonArray.length(); i++) {
								JSONObject jsonObjectItem = (JSONObject) jsonArray
										.get(i);
								OnlineExam onlineExam = OnlineExam
										.initWithDict(jsonObjectItem);
								mListOnlineExam.add(onlineExam);
							}
							// The raw response text, not the parsed list, is written to the cache
							// path, so the next start parses it again the same way.
							new WriteFileThread(response, onlineTestCachePath)
									.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					// The adapter is null until the first REFRESH_VIEW, in which case onFinish's
					// REFRESH_VIEW creates it.
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}

				}

				@Override
				public void onStart() {
					Message msg = new Message();
					msg.what = SHOW_PROGRESS_DIALOG;
					msg.obj = "数据获取中...";
					myHandler.sendMessage(msg);
					super.onStart();
				}

				@Override
				public void onFinish() {
					// Both flags are reset here because onFinish follows either success or
					// failure. Without this, a failed request would leave mIsDownloadingContent
					// set and block every later fetch.
					mIsDownloadingContent = false;
					mCompleteRefreshing = false;
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					myHandler.sendEmptyMessage(DISMISS_DOWNLOAD_DIALOG);

					myHandler.sendEmptyMessage(REFRESH_VIEW);
					mPullRefreshListView.onRefreshComplete();
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// getActivity is null once the fragment is detached, so the toast is skipped
					// then.
					if (getActivity() != null) Utils.showToast(getActivity().getApplicationContext(),
							"网络错误，请稍后再试");
				}
			});
		}
	}

	/**
	 * Caches the row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private class HolderView {
		private TextView mTextViewTitle;
		private ImageView mImageViewBanner;
		private TextView mTextViewProgramName;
		private TextView mTextViewScore;
		private TextView mTextViewLimitTime;
		private TextView mTextViewLimitNumber;
		private TextView mTextViewEndTime;
		private TextView tvExamTime;
		private TextView tvHasExamTime;
		private TextView tvLeaveTime;
		private View tvStartExam;
	}

	// 内部类NewsNoticesAdapter
	private class NewsNoticesAdapter extends BaseAdapter {

		/**
		 * Shares the fragment's list object rather than holding a copy, so the fragment's clear
		 * and add calls show up on the next notifyDataSetChanged.
		 */
		private List<OnlineExam> mListOnlineExam;

		public NewsNoticesAdapter(List<OnlineExam> list) {
			mListOnlineExam = list;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows instead of throwing.
			return mListOnlineExam == null ? 0 : mListOnlineExam.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null and 0 for every position; the click handlers read mListOnlineExam
			// directly instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HolderView holderView;
			// A new row is inflated and its views are cached only when there is no recycled view
			// to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.list_item_online_exam, parent, false);

				holderView = new HolderView();
				holderView.tvExamTime = (TextView) convertView
						.findViewById(R.id.tvExamTime);
				holderView.tvHasExamTime = (TextView) convertView
						.findViewById(R.id.tvHasExamTime);
				holderView.tvLeaveTime = (TextView) convertView
						.findViewById(R.id.tvLeaveTime);
				holderView.tvStartExam = convertView
						.findViewById(R.id.tvStartExam);

				holderView.mTextViewTitle = (TextView) convertView
						.findViewById(R.id.textview_item_title_online_exam);
				holderView.mImageViewBanner = (ImageView) convertView
						.findViewById(R.id.imageview_item_banner_online_exam);
				holderView.mTextViewProgramName = (TextView) convertView
						.findViewById(R.id.textview_item_program_name_online_exam);
				holderView.mTextViewScore = (TextView) convertView
						.findViewById(R.id.textview_item_score_online_exam);
				holderView.mTextViewLimitTime = (TextView) convertView
						.findViewById(R.id.textview_item_limit_minutes_online_exam);
				holderView.mTextViewLimitNumber = (TextView) convertView
						.findViewById(R.id.textview_item_limit_times_online_exam);
				holderView.mTextViewEndTime = (TextView) convertView
						.findViewById(R.id.textview_item_end_date_online_exam);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// final so the start button's listener captures this row's exam. The listener is set
			// again on every bind, so a recycled row never keeps the previous exam.
			final OnlineExam onlineExam = mListOnlineExam.get(position);
			holderView.mTextViewTitle.setText(onlineExam.getTitle());
			holderView.mTextViewProgramName.setText(onlineExam
					.getProgramName());
			Picasso.with(getActivity()).load(onlineExam.getBannerUrl())
					.placeholder(R.drawable.default_banner)
					.into(holderView.mImageViewBanner);
			// Shown as passing score over total, e.g. 60 and 100 give "60/100".
			holderView.mTextViewScore.setText(onlineExam.getPassingScore() + "/"
					+ onlineExam.getTotalScore());

			int limitMinute = onlineExam.getLimitMinutes();
			// A limit of 0 means no time limit and shows "不限"; otherwise, e.g. 90 shows "90分钟".
			if (limitMinute == 0) {
				holderView.mTextViewLimitTime.setText("不限");
			} else {
				holderView.mTextViewLimitTime.setText(limitMinute + "分钟");
			}
			int times = onlineExam.getLimitTimes();
			// With no attempt limit (0), both the limit and the remaining count show "不限"; with a
			// limit of, e.g., 3 and 1 left, they show "3次" and "1次".
			if (times == 0) {
				holderView.mTextViewLimitNumber.setText("不限");
				holderView.tvLeaveTime.setText("不限");
			} else {
				holderView.mTextViewLimitNumber.setText(times + "次");
				holderView.tvLeaveTime.setText(onlineExam.getResidualCount()
						+ "次");
			}
			holderView.mTextViewEndTime.setText(Utils.getSubTimeWithHM(onlineExam
					.getValidEndTime()));
			holderView.tvExamTime.setText(Utils.getSubTimeWithHM(onlineExam
					.getValidStartTime()));
			holderView.tvHasExamTime.setText(onlineExam.getAlreadyCount() + "次");
			holderView.tvStartExam.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						getExamPaperId(onlineExam);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Left-pads values below 10 with a zero, e.g. 7 becomes "07", while 12 stays "12".
	 */
	private String getNumber(int number) {
		String sNumber = number + "";
		if (number < 10) {
			sNumber = "0" + number;
		}
		return sNumber;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A tap on the refresh header gives position 0, so the index is -1; the
		// IndexOutOfBoundsException is caught and the tap does nothing.
		try {
			// 列表带有下拉刷新头部，位置需减一
			OnlineExam onlineExam = mListOnlineExam.get(position - 1);
			getExamPaperId(onlineExam);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取在线考试试卷ID
	 * 
	 * @param onlineExam
	 */
	private void getExamPaperId(final OnlineExam onlineExam) {
		// A null exam, or one with a null or empty id, shows a toast and sends no request.
		if (onlineExam != null && onlineExam.getId() != null
				&& !"".equals(onlineExam.getId())) {
			ServerRestClient.getExamPaperId(onlineExam.getId(),
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);
							Utils.logDebug("***get exam paper id success="
									+ response);
							if (response.equalsIgnoreCase("false")) {
								Utils.showToast(getActivity()
										.getApplicationContext(),
										"获取试卷失败，请重试！");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									// A code of 1 means the description field holds the paper id;
									// any other code means the description is a message to show
									// the user.
									final int code = jsonObject.getInt("code");
									final String description = jsonObject
											.getString("description");
									if (1 == code) {
										// The two placeholders are bound in order to the exam id
										// and the paper id, to find a record of this exam being
										// interrupted.
										String selection = "exam_id = ? AND paper_id = ? ";
										String[] selectionArgs = new String[] {
												onlineExam.getId(),
												description };
										Cursor cursor = databaseHelper.query(
												DataType.EXAM_INTERRUPT, null,
												selection, selectionArgs, null);
										// A matching row leads to a resume prompt; otherwise the
										// user gets the normal start prompt. Either way,
										// confirming calls getExamPaper with the same paper id.
										if (cursor != null
												&& cursor.getCount() > 0) {
											new AlertDialog.Builder(
													getActivity())
													.setTitle("温馨提示")
													.setMessage(
															"本次考试中途因故推出，点击按钮继续考试。")
													.setNegativeButton("取消",
															null)
													.setPositiveButton(
															"继续考试",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	try {
																		getExamPaper(description);
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}).show();
										} else {
											int limitMinutes = onlineExam
													.getLimitMinutes();
											String message = "";
											// With no time limit the warning omits a duration;
											// with 45, for example, it states that the exam takes
											// 45 minutes.
											if (limitMinutes == 0) {
												message = "本次考试中途不能退出，请做好准备。";
											} else {
												message = "本次考试需要" + limitMinutes
														+ "分钟，中途不能退出，请做好准备。";
											}
											new AlertDialog.Builder(
													getActivity())
													.setTitle("温馨提示")
													.setMessage(message)
													.setNegativeButton("取消",
															null)
													.setPositiveButton(
															"开始考试",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	try {
																		getExamPaper(description);// 获取试卷内容
																	} catch (Exception e) {
																		e.printStackTrace();
																	}
																}
															}).show();
										}
									} else {
										// Shows the server's description as-is, with a single OK
										// button.
										new AlertDialog.Builder(getActivity())
												.setTitle("温馨提示")
												.setMessage(description)
												.setNegativeButton("确定", null)
												.show();
									}
								} catch (Exception e) {
									// A missing code or description key, or a body that is not a
									// JSON object, ends up here and is shown as an error toast.
									e.printStackTrace();
									Utils.showToast(getActivity()
											.getApplicationContext(),
											"错误:" + e.getMessage());
								}
							}
						}

						@Override
						public void onStart() {
							Message msg = new Message();
							msg.what = SHOW_PROGRESS_DIALOG;
							msg.obj = "数据获取中...";
							myHandler.sendMessage(msg);
							super.onStart();
						}

						@Override
						public void onFinish() {
							// Closes the progress dialog after success or failure alike.
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							if (getActivity() != null) Utils.showToast(getActivity()
									.getApplicationContext(), "网络错误，请稍后再试");
						}
					});
		} else {
			Utils.showToast(getActivity(), "试卷为空");
		}
	}

	/**
	 * 获取在线考试内容
	 * 
	 * @param paperId
	 */
	private void getExamPaper(final String paperId) {
		// A null or empty paper id shows a toast and sends no request.
		if (paperId != null && !"".equals(paperId)) {
			ServerRestClient.getExamPaper(paperId,
					new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);
							Utils.logDebug("***get exam paper success="
									+ response);
							if (response.equalsIgnoreCase("false")) {
								Utils.showToast(getActivity()
										.getApplicationContext(),
										"获取试卷内容失败，请重试！");
							} else {
								try {
									JSONObject jsonObject = new JSONObject(
											response);
									ExamPaper examPaper = ExamPaper
											.initWithDict(jsonObject);
									// Navigation happens only when the paper parses to a non-null
									// object; putExtra needs ExamPaper to be Serializable or
									// Parcelable.
									if (examPaper != null) {
										Intent intent = new Intent(
												getActivity(),
												OnlineExamDetailActivity.class);
										intent.putExtra(
												OnlineExamDetailActivity.INTENT_KEY_EXAM_PAPER,
												examPaper);
										startActivity(intent);
									}
								} catch (Exception e) {
									Utils.showToast(getActivity()
											.getApplicationContext(),
											"错误:" + e.getMessage());
								}
							}
						}

						@Override
						public void onStart() {
							Message msg = new Message();
							msg.what = SHOW_PROGRESS_DIALOG;
							msg.obj = "数据获取中...";
							myHandler.sendMessage(msg);
							super.onStart();
						}

						@Override
						public void onFinish() {
							// Runs after both success and failure, so the progress dialog from
							// onStart is always closed.
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							if (getActivity() != null) Utils.showToast(getActivity()
									.getApplicationContext(), "网络错误，请稍后再试");
						}
					});
		} else {
			Utils.showToast(getActivity(), "试卷ID为空");
		}
	}
}
