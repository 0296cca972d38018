/*
 * Runs a timed exam or a survey screen. A ViewPager shows one question per page, and the pages are
 * built by ExamItemPagerAdapter from the paper's item list. Choice items are answered through a
 * list of options and text items through an EditText. Answers live on each ExamItem as a list of
 * strings: the page listener uploads one item when the user leaves its page, and constructAnswer
 * later gathers them all into the shared jsonObjectAnswer for the final submit. Final submission
 * starts from the confirm dialog or the countdown's timeout dialog through UploadExamPaperThread,
 * which posts to myHandler so that dialogs and the upload call run on the main thread. A database
 * row written in onCreate marks the paper as started and is deleted when final submission begins.
 */
package com.dravivo.carfactoryandroid;

import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.ExamItem;
import com.dorverix.geonlinelearning.model.ExamPaper;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.SharedPreferencesSettings;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OnlineExamDetailActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Message codes handled by myHandler; each what value selects one branch of handleMessage, and
	 * submitSurvey sends the raw value 2, which equals SHOW_PROGRESS_DIALOG.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_DOWNLOAD_DIALOG = 4;
	private static final int DISMISS_DOWNLOAD_DIALOG = 5;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int SUBMIT_PAPER = 7;
	/**
	 * Intent extra keys: INTENT_KEY_EXAM_PAPER carries a Parcelable ExamPaper,
	 * INTENT_KEY_IS_SURVEY a boolean that defaults to false when absent.
	 */
	public static String INTENT_KEY_EXAM_PAPER = "exam_paper";
	public static String INTENT_KEY_IS_SURVEY = "is_survey";
	private ViewPager viewPager;
	private TextView mTextViewSubmitAnswer, mTextViewTimeLeft;
	/**
	 * Title pattern filled with part title, item count, score per item and total score. initViews
	 * swaps in a two-argument pattern for surveys, and String.format ignores the extra arguments
	 * the page code still passes.
	 */
	private String titleFormat = "%1$s(共%2$s题, 每题%3$s分，共%4$s)";
	/**
	 * Question-number pattern; the page code appends a question-type label in parentheses after
	 * the formatted number.
	 */
	private String numberFormat = "第%1$s题";
	private CountDownTimer countDownTimer;
	private ExamItemPagerAdapter adapter;
	private ExamPaper examPaper;
	private ProgressDialog mProgressDialog;
	private DownloadingDialog dialogDownload;
	private SharedPreferencesSettings preferencesSettings;
	/**
	 * Set once in onCreate. When true, uploadExam does nothing, the time label shows a fixed
	 * caption, submit skips the confirm dialog, and constructAnswer encodes true/false items as 1
	 * and 0.
	 */
	private boolean isSurvey;
	private String newsNoticeCachePath = "";
	/**
	 * Items in page order, so an index here equals a ViewPager position. Each item's answer list
	 * is the only place answers are kept until constructAnswer copies them into jsonObjectAnswer.
	 */
	private List<ExamItem> mListExamItem = new ArrayList<ExamItem>();
	/**
	 * Position and item of the page on screen; both change together in onPageSelected, after the
	 * item being left has been uploaded.
	 */
	private int currentExamPosition = 0;
	private ExamItem currentExamItem;
	private DatabaseHelper databaseHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online_exam_detail_activity);
		preferencesSettings = new SharedPreferencesSettings(this);
		newsNoticeCachePath = Utils.getDiskCacheDir(this).toString()
				+ "/caches/notices";
		databaseHelper = new DatabaseHelper(this);
		// Read before initViews, which picks the title pattern and time caption from it.
		isSurvey = getIntent().getBooleanExtra(INTENT_KEY_IS_SURVEY, false);
		// All reads of the paper share one try, so a missing extra leaves mListExamItem as the
		// empty field list; initViews then reads item 0, so callers must pass a paper with at
		// least one item.
		try {
			examPaper = getIntent().getParcelableExtra(INTENT_KEY_EXAM_PAPER);
			mListExamItem = examPaper.getmListExamItem();
			Utils.logDebug("****exam item size=" + mListExamItem.size());
			// The timer starts only for a positive limit; 30 minutes gives 30 * 60 * 1000 =
			// 1,800,000 ms with a tick every 1000 ms. Without a limit the paper is submitted only
			// through the button.
			if(examPaper.getLimitMinutes()>0){
				countDownTimer = new MyCountDownTimer(
						examPaper.getLimitMinutes() * 60 * 1000, 1000);
				countDownTimer.start();
			}
			// Records that this paper was opened, with paper id, exam id and start time.
			// UploadExamPaperThread deletes the row with the same two ids when submission begins,
			// so a row that remains marks a paper left without submitting.
			ContentValues values = new ContentValues();
			values.put("paper_id", examPaper.getId());
			values.put("exam_id", examPaper.getExamId());
			values.put("create_time", System.currentTimeMillis());
			databaseHelper.insert(DataType.EXAM_INTERRUPT, values);
		} catch (Exception e) {
			e.printStackTrace();
		}
		initViews();
	}

	/**
	 * Dismisses the soft keyboard by injecting a BACK press and release.
	 * Instrumentation.sendKeyDownUpSync blocks until the event is handled and cannot be called
	 * from the main thread, hence the new thread; because onBackPressed is empty, the injected
	 * BACK never closes the activity when no keyboard is open.
	 */
	private void hideSoftKeyPad() {
		try {
			new Thread() {
				public void run() {
					try {
						Instrumentation inst = new Instrumentation();
						inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The back key does nothing, so the screen closes only through a submit path or the timeout
	 * dialog; this also keeps the synthetic BACK from hideSoftKeyPad harmless.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closing the database and cancelling the timer here stops onFinish from building its
		// dialog on a destroyed activity.
		if (databaseHelper != null) {
			databaseHelper.close();
			databaseHelper = null;
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	/**
	 * Wires the submit button, the pager and the first-use tutorial overlay. It must run after
	 * onCreate has set isSurvey and mListExamItem, because it chooses the title pattern and reads
	 * item 0.
	 */
	private void initViews() {
		mTextViewSubmitAnswer = (TextView) findViewById(R.id.textview_submit_paper);
		mTextViewTimeLeft = (TextView) findViewById(R.id.textview_time_left);
		// Surveys replace the countdown label with a fixed caption and use a title without score
		// fields.
		if (isSurvey) {
			mTextViewTimeLeft.setText("调查问卷");
			titleFormat = "%1$s(共%2$s题)";
		}
		mTextViewSubmitAnswer.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.viewpage_exam);
		adapter = new ExamItemPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new ExamItemPageChangeListener());
		viewPager.setCurrentItem(currentExamPosition);
		// currentExamItem is assigned directly because onPageSelected is the only other place that
		// sets it.
		currentExamItem = mListExamItem.get(currentExamPosition);

		mImageViewTutorial = (ImageView) findViewById(R.id.imageview_guide);
		mImageViewTutorial.setOnClickListener(this);
		// The preference defaults to true, so the overlay shows until the user touches or clicks
		// it once.
		boolean isFirst = preferencesSettings.getPreferenceValue(
				SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_ONLINE_TEST, true);
		if (isFirst) {
			mImageViewTutorial.setVisibility(View.VISIBLE);
		} else {
			mImageViewTutorial.setVisibility(View.GONE);
		}
		// Returning false leaves the touch unconsumed, so the click listener can still fire; both
		// paths hide the overlay and clear the first-use flag.
		mImageViewTutorial.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				mImageViewTutorial.setVisibility(View.GONE);
				preferencesSettings.setPreferenceValue(
						SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_ONLINE_TEST, false);
				return false;
			}
		});
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_submit_paper:
				if (isSurvey) {// 如果是调查问卷,不需要检测全部做完
					submitSurvey();
				} else {
					// Only one alertDialog is kept, so any earlier one, such as the timeout
					// dialog, is dismissed before the confirm dialog replaces it.
					if (alertDialog != null) {
						if (alertDialog.isShowing()) {
							alertDialog.dismiss();
						}
						alertDialog = null;
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					// Counts answered items and records the first unanswered index, where null or
					// empty answer lists count as unanswered. With 5 items and items 1 and 3
					// unanswered, answerCount is 3, the message reports 3 answered and 2 left, and
					// index is 1.
					int totalCount = mListExamItem.size();
					int answerCount = 0, unAnswerIndex = -1;
					for (int i = 0; i < mListExamItem.size(); i++) {
						if (mListExamItem.get(i).getmListAnswer() == null
								|| mListExamItem.get(i).getmListAnswer()
										.isEmpty()) {
							if (unAnswerIndex == -1)
								unAnswerIndex = i;
						} else {
							answerCount++;
						}
					}

					final int index = unAnswerIndex;
					builder.setTitle("确认操作")
							.setMessage(
									"您一共答了"
											+ answerCount
											+ "题，还有"
											+ (totalCount - answerCount)
											+ "题未答，试卷提交之后将不能修改答案，是否要确认提交？")
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Cancel jumps to the first unanswered page after 300
											// ms, which lets the dialog close first; -1 means
											// every item is answered, so no jump happens.
											if (index != -1) {
												Handler handler = new Handler();
												handler.postDelayed(
														new Runnable() {

															@Override
															public void run() {
																viewPager
																		.setCurrentItem(index);
															}
														}, 300);
											}
										}
									})
							.setPositiveButton("是的",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											try {

												// Final submission runs on a worker thread that
												// later hands the upload back to myHandler.
												new UploadExamPaperThread()
														.start();
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									});
					alertDialog = builder.create();
					alertDialog.show();

				}
				break;
			case R.id.imageview_guide:
				mImageViewTutorial.setVisibility(View.GONE);
				preferencesSettings.setPreferenceValue(
						SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_ONLINE_TEST, false);
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one item's answer right away; surveys and items with no answer are skipped.
	 * SingleChoice sends the 1-based option number, MultipleChoice an array in tap order,
	 * Determine a boolean, and Subjective or FillIn the text. The JSON key comes from
	 * currentExamItem, which in onPageSelected is the same object as examItem because that field
	 * changes only after this call.
	 */
	private void uploadExam(ExamItem examItem, final boolean isSubmit) {
		if (isSurvey) {
			return;
		}
		if (examPaper == null || examItem == null
				|| examItem.getmListAnswer() == null
				|| examItem.getmListAnswer().size() < 1) {
			return;
		}

		JSONObject jsonObjectAnswer = new JSONObject();
		try {
			// A stored "3" becomes id → 3; a non-numeric string throws NumberFormatException,
			// which the catch below absorbs, leaving that key out.
			if ("SingleChoice".equalsIgnoreCase(examItem.getForm())) {
				jsonObjectAnswer.put(currentExamItem.getId(),
						Integer.parseInt(examItem.getmListAnswer().get(0)));
			} else if ("MultipleChoice".equalsIgnoreCase(examItem.getForm())) {
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < examItem.getmListAnswer().size(); i++) {
					jsonArray.put(i,
							Integer.parseInt(examItem.getmListAnswer().get(i)));
				}
				jsonObjectAnswer.put(currentExamItem.getId(), jsonArray);
			} else if ("Determine".equalsIgnoreCase(examItem.getForm())) {
				jsonObjectAnswer.put(currentExamItem.getId(),
						Boolean.parseBoolean(examItem.getmListAnswer().get(0)));
			} else if ("Subjective".equalsIgnoreCase(examItem.getForm())
					|| "FillIn".equalsIgnoreCase(examItem.getForm())) {
				jsonObjectAnswer.put(currentExamItem.getId(), examItem
						.getmListAnswer().get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (jsonObjectAnswer == null || "".equals(jsonObjectAnswer.toString())) {
			return;
		}
		try {

			// With isSubmit true, onStart shows a progress dialog and success dismisses it, shows
			// a toast and closes the screen. With false, as from page changes, success only logs;
			// failure always shows a network-error toast.
			ServerRestClient.submitExamAnswer(examPaper.getId(),
					jsonObjectAnswer, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);
							Utils.logDebug("***submit exam success="
									+ response);
							if (isSubmit) {
								myHandler
										.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
								Toast.makeText(OnlineExamDetailActivity.this,
										"试卷已成功提交，考试成绩将在日后公布。",
										Toast.LENGTH_SHORT).show();
								OnlineExamDetailActivity.this.finish();
							}
						}

						@Override
						public void onStart() {
							if (isSubmit) {
								Message msg = new Message();
								msg.what = SHOW_PROGRESS_DIALOG;
								msg.obj = "试卷提交中...";
								myHandler.sendMessage(msg);
							}
							super.onStart();
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e) {
							Utils.showToast(getApplicationContext(),
									"网络错误，请稍后再试");
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
	}

	/**
	 * Sends the whole jsonObjectAnswer built by constructAnswer. It is reached through the
	 * SUBMIT_PAPER message, so it runs on the main thread after UploadExamPaperThread has built
	 * the answers.
	 */
	private void uploadExamPaper() {
		if (examPaper == null || jsonObjectAnswer == null
				|| "".equals(jsonObjectAnswer.toString())) {
			return;
		}
		try {
			ServerRestClient.submitExamPaper(examPaper.getId(),
					jsonObjectAnswer, new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							String response = Utils
									.getResponseString(responseBody);
							Utils.logDebug("***submit exam success="
									+ response);
							Toast.makeText(OnlineExamDetailActivity.this,
									"试卷已成功提交，考试成绩将在日后公布。", Toast.LENGTH_SHORT)
									.show();
							OnlineExamDetailActivity.this.finish();
						}

						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onFinish() {
							// The progress dialog posted by UploadExamPaperThread is dismissed
							// here on success and failure alike; failure leaves the screen open so
							// the user can submit again.
							myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							super.onFinish();
						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable e) {
							Utils.showToast(getApplicationContext(),
									"网络错误，请重新提交。");
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
	}

	/**
	 * Exam time limit: onTick refreshes the remaining-time label every interval, and onFinish ends
	 * the exam through a dialog that cannot be cancelled.
	 */
	class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onFinish() {
			// Any open confirm dialog is closed first so only the timeout dialog stays in the
			// single slot.
			if (alertDialog != null) {
				if (alertDialog.isShowing()) {
					alertDialog.dismiss();
				}
				alertDialog = null;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(
					OnlineExamDetailActivity.this);
			builder.setCancelable(false).setTitle("考试时间到").setMessage("试卷已成功提交，考试成绩将在日后公布。")
					.setPositiveButton("好的", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// The paper is uploaded only if at least one item has a non-empty
								// answer list. With nothing answered the activity just closes, and
								// the start row from onCreate stays in the database.
								boolean answered = false;
								for (ExamItem item : mListExamItem)
									answered |= item.getmListAnswer() != null && item.getmListAnswer().size() >= 1;
								if(examPaper!=null&&answered){
									new UploadExamPaperThread()
									.start();
								}else{
									OnlineExamDetailActivity.this.finish();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
			alertDialog = builder.create();
			alertDialog.show();
		}

		@Override
		public void onTick(long millisUntilFinished) {
			try {
				// Under five minutes (300,000 ms) the label turns red, and the colour is set again
				// on every later tick.
				if (millisUntilFinished < 5 * 60 * 1000) {
					mTextViewTimeLeft.setTextColor(getResources().getColor(
							R.color.red));
				}
				mTextViewTimeLeft.setText(Utils
						.getFormatTime(millisUntilFinished));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Maps a 0-based option row to its letter label. Rows 0 to 8 are spelled out; any other row
	 * uses position + 65, the character code of 'A', so 9 gives 74, which is 'J'.
	 */
	private String getOptionNumber(int position) {
		switch (position) {
		case 0:
			return "A";
		case 1:
			return "B";
		case 2:
			return "C";
		case 3:
			return "D";
		case 4:
			return "E";
		case 5:
			return "F";
		case 6:
			return "G";
		case 7:
			return "H";

		case 8:
			return "I";
		}
		return "" + (char) (position + 65);
	}

	/**
	 * Rows of one choice item. Each row shows a letter label and the option text, plus a mark when
	 * that option is in the item's stored answer. Answers are 1-based strings, so row 0 matches
	 * "1"; for Determine items row 0 stands for "true" and row 1 for "false".
	 */
	private class ExamItemBaseAdapter extends BaseAdapter {
		private List<String> mListOption;
		private ExamItem examItem;

		public ExamItemBaseAdapter(List<String> mListOption, ExamItem examItem) {
			this.mListOption = mListOption;
			this.examItem = examItem;
		}

		@Override
		public int getCount() {
			// A null option list shows as an empty list.
			return mListOption == null ? 0 : mListOption.size();
		}

		@Override
		public Object getItem(int arg0) {
			// The option click handler works from the row position, so these return placeholders.
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new holder is built on every call, and the row views are looked up again each
			// time. The marks are those of this page's item, not of the selected page.
			ExamItem currentExamItem = examItem;
			int mPosition = position;
			// A new row is inflated only when no recycled view is given. Each of the three form
			// branches below sets the mark's visibility, which a recycled row needs.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(
						R.layout.list_item_exam_detail_option, null);
			}
			try {
				HolderViewOption holderView = new HolderViewOption();
				holderView.mTextViewOption = (TextView) convertView
						.findViewById(R.id.textview_item_option);
				holderView.mTextViewState = (TextView) convertView
						.findViewById(R.id.textview_item_state);
				holderView.mTextViewOption.setText(getOptionNumber(mPosition)
						+ ". " + mListOption.get(mPosition));
				ArrayList<String> mListAnswer = currentExamItem
						.getmListAnswer();
				if ("SingleChoice".equalsIgnoreCase(currentExamItem.getForm())) {
					// With no answer the mark is hidden and the method returns early.
					if (mListAnswer == null || mListAnswer.size() < 1) {
						holderView.mTextViewState.setVisibility(View.INVISIBLE);
						return convertView;
					}
					// A stored "2" marks row 1 only.
					int choosePosition = Integer.parseInt(mListAnswer.get(0));
					if (mPosition + 1 == choosePosition) {
						holderView.mTextViewState.setVisibility(View.VISIBLE);
					} else {
						holderView.mTextViewState.setVisibility(View.INVISIBLE);
					}
				} else if ("MultipleChoice".equalsIgnoreCase(currentExamItem
						.getForm())) {
					if (mListAnswer == null || mListAnswer.size() < 1) {
						holderView.mTextViewState.setVisibility(View.INVISIBLE);
						return convertView;
					}
					// The row is marked if its 1-based number appears anywhere in the answer list;
					// answers ["1","3"] mark rows 0 and 2.
					boolean exit = false;
					for (int i = 0; i < mListAnswer.size(); i++) {
						if (mListAnswer.contains("" + (mPosition + 1))) {
							exit = true;
							break;
						}
					}
					if (exit) {
						holderView.mTextViewState.setVisibility(View.VISIBLE);
					} else {
						holderView.mTextViewState.setVisibility(View.INVISIBLE);
					}
				} else if ("Determine".equalsIgnoreCase(currentExamItem
						.getForm())) {
					if (mListAnswer == null || mListAnswer.size() < 1) {
						holderView.mTextViewState.setVisibility(View.INVISIBLE);
						return convertView;
					}
					// Row 0 is marked for a "true" answer and row 1 for anything else, since
					// Boolean.parseBoolean returns false for every string except "true" in any
					// case.
					boolean bAnswer = Boolean.parseBoolean(mListAnswer.get(0));
					if (mPosition == 0) {
						if (bAnswer) {
							holderView.mTextViewState
									.setVisibility(View.VISIBLE);
						} else {
							holderView.mTextViewState
									.setVisibility(View.INVISIBLE);
						}
					} else {
						if (bAnswer) {
							holderView.mTextViewState
									.setVisibility(View.INVISIBLE);
						} else {
							holderView.mTextViewState
									.setVisibility(View.VISIBLE);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	/**
	 * View references for one option row, filled anew in each getView call.
	 */
	private class HolderViewOption {
		private TextView mTextViewOption, mTextViewState;
	}

	/**
	 * Builds one page per item. getItemPosition returns POSITION_NONE, so each
	 * notifyDataSetChanged from onPageSelected destroys and rebuilds every live page; that is how
	 * the navigation buttons are recomputed for the new current page.
	 */
	private class ExamItemPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListExamItem == null ? 0 : mListExamItem.size();
		}

		/**
		 * Inflates a layout chosen by form: a choice layout with an option list for SingleChoice,
		 * MultipleChoice and Determine, and text-entry layouts for Subjective and FillIn. The view
		 * is added to the pager and returned as its own page key. The navigation buttons depend on
		 * currentExamPosition rather than this page's position, so neighbouring pages built
		 * alongside show buttons for the current page.
		 */
		@Override
		public Object instantiateItem(View arg0, final int position) {
			Utils.logDebug("*****pager adapter instantiateItem->" + position);
			View view = null;
			try {
				int totalSize = mListExamItem.size();
				// nearest unanswered item before and after the current one
				int lastUnAnswer = -1;
				int nextUnAnswer = -1;
				if (currentExamPosition != 0) {
					// The backward loop keeps overwriting lastUnAnswer, so it ends at the closest
					// unanswered index below the current one, while the forward loop stops at its
					// first hit. With 6 items, current 3, and items 0, 1 and 5 unanswered, the
					// results are 1 and 5.
					for (int i = 0; i < currentExamPosition; i++) {
						if (mListExamItem.get(i).getmListAnswer() == null
								|| mListExamItem.get(i).getmListAnswer()
										.isEmpty()) {
							lastUnAnswer = i;
						}
					}
				}

				if (currentExamPosition != mListExamItem.size() - 1) {
					for (int i = currentExamPosition + 1; i < mListExamItem
							.size(); i++) {
						if (mListExamItem.get(i).getmListAnswer() == null
								|| mListExamItem.get(i).getmListAnswer()
										.isEmpty()) {
							nextUnAnswer = i;
							break;
						}
					}
				}
				// These are copied into finals for the click listeners. They stay fixed until the
				// next page change rebuilds the page, so answering on the current page does not
				// refresh them.
				final int preUnAnswerIndex = lastUnAnswer;
				final int nextUnAnswerIndex = nextUnAnswer;
				// The item shown comes from this page's position, while the buttons around it use
				// currentExamPosition.
				final ExamItem currentExamItem = mListExamItem.get(position);
				if ("SingleChoice".equalsIgnoreCase(currentExamItem.getForm())
						|| "MultipleChoice".equalsIgnoreCase(currentExamItem
								.getForm())
						|| "Determine"
								.equalsIgnoreCase(currentExamItem.getForm())) {
					LayoutInflater inflater = (LayoutInflater) OnlineExamDetailActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.exam_detail_item_choice,
							null);
					HolderView holderView = new HolderView();
					holderView.mTextViewNumber = (TextView) view
							.findViewById(R.id.textview_item_exam_number);
					holderView.mTextViewTitle = (TextView) view
							.findViewById(R.id.textview_item_title);
					holderView.mTextViewContent = (TextView) view
							.findViewById(R.id.textview_item_exam_content);
					holderView.mListViewOption = (ListView) view
							.findViewById(R.id.listview_options);
					holderView.tvLast = view.findViewById(R.id.tvLast);
					holderView.tvNext = view.findViewById(R.id.tvNext);
					holderView.tvLastUnanswer = view
							.findViewById(R.id.tvLastUnanswer);
					holderView.tvNextUnAnswer = view
							.findViewById(R.id.tvNextUnAnswer);
					// On the first page the previous and previous-unanswered buttons are hidden.
					// Elsewhere the jump button shows only when an unanswered item exists before
					// the current one.
					if (currentExamPosition == 0) {
						holderView.tvLast.setVisibility(View.INVISIBLE);
						holderView.tvLastUnanswer
								.setVisibility(View.INVISIBLE);
					} else {
						if (preUnAnswerIndex != -1) {
							holderView.tvLastUnanswer
									.setVisibility(View.VISIBLE);
						} else {
							holderView.tvLastUnanswer
									.setVisibility(View.INVISIBLE);
						}
					}

					// The same rule applies on the last page to the next buttons.
					if (currentExamPosition == mListExamItem.size() - 1) {
						holderView.tvNext.setVisibility(View.INVISIBLE);
						holderView.tvNextUnAnswer
								.setVisibility(View.INVISIBLE);
					} else {
						if (nextUnAnswerIndex != -1) {
							holderView.tvNextUnAnswer
									.setVisibility(View.VISIBLE);
						} else {
							holderView.tvNextUnAnswer
									.setVisibility(View.INVISIBLE);
						}
					}

					holderView.tvLastUnanswer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									viewPager.setCurrentItem(preUnAnswerIndex);
								}
							});

					holderView.tvNextUnAnswer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									viewPager
											.setCurrentItem(nextUnAnswerIndex);
								}
							});

					// Previous and next read currentExamPosition at click time and stay between 0
					// and size - 1.
					holderView.tvLast.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentExamPosition > 0)
								viewPager.setCurrentItem(currentExamPosition - 1);
						}
					});

					holderView.tvNext.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentExamPosition < mListExamItem.size() - 1)
								viewPager.setCurrentItem(currentExamPosition + 1);
						}
					});

					try {
						// A part with 10 items and a total score of 20 shows 20 / 10 = 2 per item.
						// Any exception while filling the page is caught below, which leaves the
						// page partly filled.
						holderView.mTextViewTitle.setText(String.format(
								titleFormat, currentExamItem.getPartTitle(),
								currentExamItem.getCount() + "",
								(currentExamItem.getTotalScore() / currentExamItem
										.getCount()) + "",
								currentExamItem.getTotalScore() + ""));
						holderView.mTextViewContent.setText(currentExamItem
								.getContent());
						if ("Determine".equalsIgnoreCase(currentExamItem
								.getForm())) {
							holderView.mTextViewNumber
									.setText(String.format(numberFormat,
											currentExamItem.getNumber())
											+ "（判断题）");
						} else if ("SingleChoice"
								.equalsIgnoreCase(currentExamItem.getForm())) {
							holderView.mTextViewNumber
									.setText(String.format(numberFormat,
											currentExamItem.getNumber())
											+ "（单选题）");
						} else if ("MultipleChoice"
								.equalsIgnoreCase(currentExamItem.getForm())) {
							holderView.mTextViewNumber
									.setText(String.format(numberFormat,
											currentExamItem.getNumber())
											+ "（多选题）");
						}
						// Determine items with no options get the two labels "对" and "错". These
						// are written back onto the item, so later rebuilds reuse them and row 0
						// maps to true.
						if ("Determine".equalsIgnoreCase(currentExamItem
								.getForm())) {
							ArrayList<String> options = currentExamItem
									.getmListOptions();
							if (options == null) {
								options = new ArrayList<String>();
							}
							if (options.size() < 1) {
								options.add("对");
								options.add("错");
							}
							currentExamItem.setmListOptions(options);
						}
						// The option adapter and the click listener share one item object, so a
						// tap changes the same answer list that getView reads.
						final ExamItemBaseAdapter examItemBaseAdapter = new ExamItemBaseAdapter(
								currentExamItem.getmListOptions(), currentExamItem);
						holderView.mListViewOption
								.setAdapter(examItemBaseAdapter);
						holderView.mListViewOption
								.setOnItemClickListener(new OnItemClickListener() {

									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											int position, long id) {
										try {
											// The handler starts from the stored list, or a new
											// one when none exists, and writes it back with
											// setmListAnswer after the change.
											ArrayList<String> mListAnswer = currentExamItem
													.getmListAnswer();
											if (mListAnswer == null) {
												mListAnswer = new ArrayList<String>();
											}
											// Single choice toggles: tapping the selected option
											// clears the answer, and tapping another replaces it.
											// With ["2"] stored, tapping row 1 clears it, and
											// tapping row 0 leaves ["1"].
											if ("SingleChoice"
													.equalsIgnoreCase(currentExamItem
															.getForm())) {
												if (mListAnswer == null
														|| mListAnswer.size() < 1) {
													mListAnswer
															.add((position + 1)
																	+ "");
												} else {
													int choosePosition = Integer
															.parseInt(mListAnswer
																	.get(0));
													if (position + 1 == choosePosition) {
														mListAnswer.clear();
													} else {
														mListAnswer.clear();
														mListAnswer
																.add((position + 1)
																		+ "");
													}
												}
											} else if ("MultipleChoice"
													.equalsIgnoreCase(currentExamItem
															.getForm())) {
												// Multiple choice toggles the tapped option's
												// 1-based number, appending new numbers; tapping
												// rows 2 then 0 gives ["3","1"], and that order is
												// the order uploaded.
												if (mListAnswer == null
														|| mListAnswer.size() < 1) {
													mListAnswer
															.add((position + 1)
																	+ "");
												} else {
													boolean exit = false;
													for (int i = 0; i < mListAnswer
															.size(); i++) {
														if (mListAnswer
																.contains(""
																		+ (position + 1))) {
															exit = true;
															break;
														}
													}
													if (exit) {
														mListAnswer
																.remove(""
																		+ (position + 1));
													} else {
														mListAnswer
																.add((position + 1)
																		+ "");
													}
												}
											} else if ("Determine"
													.equalsIgnoreCase(currentExamItem
															.getForm())) {
												// For Determine, tapping the row that matches the
												// stored value clears it, and tapping the other row
												// sets that value. With no value stored, row 0
												// stores "true" and row 1 stores "false".
												if (mListAnswer == null
														|| mListAnswer.size() < 1) {
													if (position == 0) {
														mListAnswer
																.add("true");
													} else {
														mListAnswer
																.add("false");
													}
												} else {
													boolean bAnswer = Boolean
															.parseBoolean(mListAnswer
																	.get(0));
													if (position == 0) {
														if (bAnswer) {
															mListAnswer.clear();
														} else {
															mListAnswer.clear();
															mListAnswer
																	.add("true");
														}
													} else {
														if (bAnswer) {
															mListAnswer.clear();
															mListAnswer
																	.add("false");
														} else {
															mListAnswer.clear();
														}
													}
												}
											}
											currentExamItem
													.setmListAnswer(mListAnswer);
											// Only the marks are redrawn; the pager is not
											// rebuilt, so the unanswered-jump buttons change on
											// the next page switch.
											examItemBaseAdapter
													.notifyDataSetChanged();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("Subjective".equalsIgnoreCase(currentExamItem
						.getForm())) {
					// The subjective page has the same title, number and navigation as the choice
					// page, with an EditText whose text becomes the item's only answer.
					LayoutInflater inflater = (LayoutInflater) OnlineExamDetailActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(
							R.layout.exam_detail_item_subjective, null);
					HolderView holderView = new HolderView();
					holderView.mTextViewNumber = (TextView) view
							.findViewById(R.id.textview_item_exam_number);
					holderView.mTextViewTitle = (TextView) view
							.findViewById(R.id.textview_item_title);
					holderView.mTextViewContent = (TextView) view
							.findViewById(R.id.textview_item_exam_content);
					holderView.mEditTextAnswer = (EditText) view
							.findViewById(R.id.edittext_item_answer);
					holderView.tvLastUnanswer = view
							.findViewById(R.id.tvLastUnanswer);
					holderView.tvNextUnAnswer = view
							.findViewById(R.id.tvNextUnAnswer);
					holderView.tvLast = view.findViewById(R.id.tvLast);
					holderView.tvNext = view.findViewById(R.id.tvNext);
					if (currentExamPosition == 0) {
						holderView.tvLast.setVisibility(View.INVISIBLE);
						holderView.tvLastUnanswer
								.setVisibility(View.INVISIBLE);
					} else {
						if (preUnAnswerIndex != -1) {
							holderView.tvLastUnanswer
									.setVisibility(View.VISIBLE);
						} else {
							holderView.tvLastUnanswer
									.setVisibility(View.INVISIBLE);
						}
					}
					if (currentExamPosition == mListExamItem.size() - 1) {
						holderView.tvNext.setVisibility(View.INVISIBLE);
						holderView.tvNextUnAnswer
								.setVisibility(View.INVISIBLE);
					} else {
						if (nextUnAnswerIndex != -1) {
							holderView.tvNextUnAnswer
									.setVisibility(View.VISIBLE);
						} else {
							holderView.tvNextUnAnswer
									.setVisibility(View.INVISIBLE);
						}
					}

					holderView.tvLastUnanswer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									viewPager.setCurrentItem(preUnAnswerIndex);
								}
							});

					holderView.tvNextUnAnswer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									viewPager
											.setCurrentItem(nextUnAnswerIndex);
								}
							});
					holderView.tvLast.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentExamPosition > 0)
								viewPager.setCurrentItem(currentExamPosition - 1);
						}
					});

					holderView.tvNext.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentExamPosition < mListExamItem.size() - 1)
								viewPager.setCurrentItem(currentExamPosition + 1);
						}
					});

					try {
						holderView.mTextViewTitle.setText(String.format(
								titleFormat, currentExamItem.getPartTitle(),
								currentExamItem.getCount() + "",
								(currentExamItem.getTotalScore() / currentExamItem
										.getCount()) + "",
								currentExamItem.getTotalScore() + ""));
						holderView.mTextViewContent.setText(currentExamItem
								.getContent());
						holderView.mTextViewNumber.setText(String.format(
								numberFormat, currentExamItem.getNumber())
								+ "（主观题）");
						ArrayList<String> mListAnswer = currentExamItem
								.getmListAnswer();
						// The field is filled before the watcher is attached, so showing the
						// stored text does not rewrite the answer.
						if (mListAnswer == null || mListAnswer.size() < 1) {
							holderView.mEditTextAnswer.setText("");
						} else {
							holderView.mEditTextAnswer.setText(mListAnswer
									.get(0));
						}
						holderView.mEditTextAnswer
								.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence arg0,
											int arg1, int arg2, int arg3) {
									}

									@Override
									public void beforeTextChanged(
											CharSequence arg0, int arg1,
											int arg2, int arg3) {
									}

									@Override
									public void afterTextChanged(Editable arg0) {
										try {
											// Every edit replaces the answer with a fresh
											// one-element list. Clearing the field stores [""],
											// which the unanswered checks count as answered
											// because the list is neither null nor empty.
											ArrayList<String> mListAnswer = new ArrayList<String>();
											mListAnswer.add(arg0.toString());
											currentExamItem
													.setmListAnswer(mListAnswer);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});

					} catch (Exception e) {
						e.printStackTrace();
					}
				} else if ("FillIn".equalsIgnoreCase(currentExamItem.getForm())) {
					// The fill-in page differs from the subjective page only in layout and type
					// label; its answers are stored and uploaded the same way.
					LayoutInflater inflater = (LayoutInflater) OnlineExamDetailActivity.this
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.exam_detail_item_fill_in,
							null);
					HolderView holderView = new HolderView();
					holderView.mTextViewNumber = (TextView) view
							.findViewById(R.id.textview_item_exam_number);
					holderView.mTextViewTitle = (TextView) view
							.findViewById(R.id.textview_item_title);
					holderView.mTextViewContent = (TextView) view
							.findViewById(R.id.textview_item_exam_content);
					holderView.mEditTextAnswer = (EditText) view
							.findViewById(R.id.edittext_item_answer);
					holderView.tvLast = view.findViewById(R.id.tvLast);
					holderView.tvNext = view.findViewById(R.id.tvNext);
					holderView.tvLastUnanswer = view
							.findViewById(R.id.tvLastUnanswer);
					holderView.tvNextUnAnswer = view
							.findViewById(R.id.tvNextUnAnswer);
					if (currentExamPosition == 0) {
						holderView.tvLast.setVisibility(View.INVISIBLE);
						holderView.tvLastUnanswer
								.setVisibility(View.INVISIBLE);
					} else {
						if (preUnAnswerIndex != -1) {
							holderView.tvLastUnanswer
									.setVisibility(View.VISIBLE);
						} else {
							holderView.tvLastUnanswer
									.setVisibility(View.INVISIBLE);
						}
					}

					if (currentExamPosition == mListExamItem.size() - 1) {
						holderView.tvNext.setVisibility(View.INVISIBLE);
						holderView.tvNextUnAnswer
								.setVisibility(View.INVISIBLE);
					} else {
						if (nextUnAnswerIndex != -1) {
							holderView.tvNextUnAnswer
									.setVisibility(View.VISIBLE);
						} else {
							holderView.tvNextUnAnswer
									.setVisibility(View.INVISIBLE);
						}
					}

					holderView.tvLastUnanswer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									viewPager.setCurrentItem(preUnAnswerIndex);
								}
							});

					holderView.tvNextUnAnswer
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									viewPager
											.setCurrentItem(nextUnAnswerIndex);
								}
							});

					holderView.tvLast.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentExamPosition > 0)
								viewPager.setCurrentItem(currentExamPosition - 1);
						}
					});

					holderView.tvNext.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (currentExamPosition < mListExamItem.size() - 1)
								viewPager.setCurrentItem(currentExamPosition + 1);
						}
					});

					try {
						holderView.mTextViewTitle.setText(String.format(
								titleFormat, currentExamItem.getPartTitle(),
								currentExamItem.getCount() + "",
								(currentExamItem.getTotalScore() / currentExamItem
										.getCount()) + "",
								currentExamItem.getTotalScore() + ""));
						holderView.mTextViewNumber.setText(String.format(
								numberFormat, currentExamItem.getNumber())
								+ "（填空题）");
						holderView.mTextViewContent.setText(currentExamItem
								.getContent());
						ArrayList<String> mListAnswer = currentExamItem
								.getmListAnswer();
						if (mListAnswer == null || mListAnswer.size() < 1) {
							holderView.mEditTextAnswer.setText("");
						} else {
							holderView.mEditTextAnswer.setText(mListAnswer
									.get(0));
						}
						// As on the subjective page, the watcher is attached after the stored text
						// is set, and each edit stores a new one-element list.
						holderView.mEditTextAnswer
								.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence arg0,
											int arg1, int arg2, int arg3) {
									}

									@Override
									public void beforeTextChanged(
											CharSequence arg0, int arg1,
											int arg2, int arg3) {
									}

									@Override
									public void afterTextChanged(Editable arg0) {
										try {
											ArrayList<String> mListAnswer = new ArrayList<String>();
											mListAnswer.add(arg0.toString());
											currentExamItem
													.setmListAnswer(mListAnswer);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				((ViewPager)arg0).addView(view);
			} catch (Exception e) {
				// If building fails, null is returned as the page key.
				e.printStackTrace();
				view = null;
			}
			return view;
		}

		/**
		 * Removes the view that instantiateItem returned as the page key.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// A page's key is its own view, so identity is the match.
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * Nothing is saved, and restoreState ignores its input, so the adapter keeps no pager
		 * state across recreation.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE for every object makes the pager treat all pages as gone on
			// each change notice. Without it, pages already built would keep stale navigation
			// buttons.
			return POSITION_NONE;
		}
	}

	/**
	 * View references for one page, used only while instantiateItem builds it. mListViewOption is
	 * set only on choice pages, and mEditTextAnswer only on text pages.
	 */
	private class HolderView {
		private TextView mTextViewNumber, mTextViewTitle, mTextViewContent;
		private ListView mListViewOption;
		private EditText mEditTextAnswer;
		private View tvLast, tvNext, tvLastUnanswer, tvNextUnAnswer;
	}

	private class ExamItemPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			Utils.logDebug("&&&&&&&&&&&&onPageScrollStateChanged-->arg0="
					+ arg0);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * The order matters. The item being left is uploaded before currentExamItem changes, since
		 * uploadExam keys the answer by that field. Then position and item move to the new page,
		 * all pages are rebuilt to refresh navigation, and the keyboard is dismissed.
		 */
		@Override
		public void onPageSelected(int arg0) {
			try {
				Utils.logDebug("&&&&&&&&&&&&onPageSelected-->position=" + arg0);
				uploadExam(currentExamItem, false);
				currentExamPosition = arg0;
				currentExamItem = mListExamItem.get(arg0);
				adapter.notifyDataSetChanged();
				hideSoftKeyPad();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Builds answers into jsonObjectAnswer on the main thread and sends them at once, with no
	 * confirm dialog. A response body of "false", in any case, counts as failure and keeps the
	 * screen open; any other body returns RESULT_OK to the caller and closes the screen.
	 */
	private void submitSurvey() {
		constructAnswer();

		if (examPaper == null || jsonObjectAnswer == null
				|| "".equals(jsonObjectAnswer.toString())) {
			return;
		}
		ServerRestClient.submitProgramSurvey(examPaper.getId(),
				jsonObjectAnswer, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***submit exam success=" + response);
						if (response.equalsIgnoreCase("false"))
							Utils.showToast(getApplicationContext(),
									"上传问卷失败，请重试！");
						else {
							Toast.makeText(getApplicationContext(), "感谢您的反馈",
									Toast.LENGTH_SHORT).show();
							Intent returnIntent = new Intent();
							setResult(RESULT_OK, returnIntent);
							finish();
						}
					}

					@Override
					public void onStart() {
						// The value 2 equals SHOW_PROGRESS_DIALOG; onFinish dismisses the dialog
						// whatever the outcome.
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "上传问卷中...";
						myHandler.sendMessage(msg);
						super.onStart();
					}

					@Override
					public void onFinish() {
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						super.onFinish();
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable e) {
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}

				});
	}

	/**
	 * Created while the activity object is built on the main thread, so handleMessage runs there.
	 * UploadExamPaperThread uses it to show dialogs and to start uploadExamPaper, and the upload
	 * callbacks use it to dismiss dialogs.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				break;
			// Replaces any existing progress dialog with a new indeterminate one that cannot be
			// cancelled; msg.obj must be the message String.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(
							OnlineExamDetailActivity.this);
					// 设置ProgressDialog 的进度条是否不明确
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
					// Dismisses but keeps the reference, which the next SHOW_PROGRESS_DIALOG
					// discards.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_DOWNLOAD_DIALOG:
				try {
					// The download dialog uses the same replace-then-show pattern as the progress
					// dialog.
					if (dialogDownload != null) {
						if (dialogDownload.isShowing()) {
							dialogDownload.dismiss();
						}
						dialogDownload = null;

					}
					dialogDownload = new DownloadingDialog(
							OnlineExamDetailActivity.this);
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
					// msg.obj is turned into text with toString; a null object throws, and the
					// catch absorbs it.
					Utils.showToast(OnlineExamDetailActivity.this, msg.obj
							.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SUBMIT_PAPER:
				try {
					// The paper upload starts here on the main thread, once UploadExamPaperThread
					// has finished building the answers.
					uploadExamPaper();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		};
	};
	/**
	 * First-use tutorial overlay, hidden by touch or click.
	 */
	private ImageView mImageViewTutorial;
	/**
	 * Single slot for the open confirm or timeout dialog; whichever code shows a new one dismisses
	 * this first.
	 */
	private AlertDialog alertDialog;
	/**
	 * Answers for the final and survey submits, keyed by item id. It is created once and never
	 * cleared, so each constructAnswer call overwrites the keys of answered items and leaves
	 * earlier keys in place.
	 */
	private JSONObject jsonObjectAnswer = new JSONObject();

	/**
	 * Final-submit steps off the main thread: post the progress dialog, delete the start row for
	 * this exam and paper, build jsonObjectAnswer, then post SUBMIT_PAPER. myHandler handles
	 * messages in order, so the dialog is up before uploadExamPaper runs, and that upload starts
	 * only after constructAnswer returns.
	 */
	private class UploadExamPaperThread extends Thread {
		@Override
		public void run() {
			super.run();
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "试卷提交中...";
			myHandler
					.sendMessage(msg);
			try{
				// Each step has its own try, so a failed delete does not stop the submission.
				databaseHelper.delete(DataType.EXAM_INTERRUPT, "exam_id = ? AND paper_id = ? ", new String[]{examPaper.getExamId(),examPaper.getId()});
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				constructAnswer();
			} catch (Exception e) {
				e.printStackTrace();
			}
			myHandler.sendEmptyMessage(SUBMIT_PAPER);
		}
	}

	/**
	 * Copies every item's answer into jsonObjectAnswer with the same encoding as uploadExam,
	 * except that survey true/false items become 1 or 0. Each item has its own try, so an item
	 * whose answer list is null, or empty for a single-value form, throws on get(0) and is skipped
	 * while the rest still go in. An empty MultipleChoice list adds an empty array, and a
	 * SingleChoice answer ["4"] becomes id → 4.
	 */
	private void constructAnswer() {
		for (int i = 0; i < mListExamItem.size(); i++) {
			try {
				ExamItem examItem = mListExamItem.get(i);

				if ("SingleChoice".equalsIgnoreCase(examItem.getForm())) {
					jsonObjectAnswer
							.put(examItem.getId(),
									Integer.parseInt(examItem.getmListAnswer()
											.get(0)));
				} else if ("MultipleChoice"
						.equalsIgnoreCase(examItem.getForm())) {
					JSONArray jsonArray = new JSONArray();
					for (int j = 0; j < examItem.getmListAnswer().size(); j++) {
						jsonArray.put(j, Integer.parseInt(examItem
								.getmListAnswer().get(j)));
					}
					jsonObjectAnswer.put(examItem.getId(), jsonArray);
				} else if ("Determine".equalsIgnoreCase(examItem.getForm())) {
					if (isSurvey) {
						if (examItem.getmListAnswer().get(0)
								.equalsIgnoreCase("true")) {
							jsonObjectAnswer.put(examItem.getId(), 1);
						} else {
							jsonObjectAnswer.put(examItem.getId(), 0);
						}
					} else {
						jsonObjectAnswer.put(examItem.getId(), Boolean
								.parseBoolean(examItem.getmListAnswer().get(0)));
					}
				} else if ("Subjective".equalsIgnoreCase(examItem.getForm())
						|| "FillIn".equalsIgnoreCase(examItem.getForm())) {
					jsonObjectAnswer.put(examItem.getId(), examItem
							.getmListAnswer().get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
