/*
 * Plays a course video beside a pager of slide images and keeps the two in step. On creation it
 * checks external storage, builds the views and starts a worker thread that loads the slide list.
 * In state 3 that list comes from unzipping a local archive and reading its description.json;
 * otherwise the thread asks the main-thread handler to download that JSON from the schedule's
 * online base URL. View work goes through myHandler messages: REFRESH_VIEW starts the video and a
 * 2-second tracker that moves the pager to the slide for the current time, while selecting a slide
 * in slide mode seeks the video. Missing slide images are requested for download into the archive
 * folder, the pager is rebuilt after each download ends, and each resume-to-pause span is posted
 * as study progress.
 */
package com.dravivo.carfactoryandroid;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dorverix.geonlinelearning.download.utils.StorageUtils;
import com.dorverix.geonlinelearning.model.PPT;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoursePlayActivity extends Activity implements View.OnClickListener {

	/**
	 * Key under which callers put the Schedule parcelable; onCreate reads it with
	 * getParcelableExtra.
	 */
	public static String INTENT_KEY_SCHEDULE = "schedule";

	/**
	 * Message codes for myHandler, whose cases run on the main thread; the worker thread and the
	 * HTTP callbacks post these codes to reach the views.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int SHOW_TOAST_MESSAGE = 6;
	private static final int LISTENER_POSITION_CHANGE = 7;
	private static final int LISTENER_MEDIACONTROL_VISIBILITY = 8;
	private static final int REFRESH_PPT_VIEW = 9;
	private static final int GET_JSON_DATA = 10;

	/** Scheduled Data */
	private Schedule schedule;

	/**
	 * Pager adapter backed by mListPPT; created in initViews, so it stays null when the storage
	 * check fails, which REFRESH_PPT_VIEW guards against.
	 */
	private PPTAdapter adapter;
	
	/** PPT data */
	private List<PPT> mListPPT = new ArrayList<PPT>();

	/**
	 * Names of slide images already requested by downloadImage; entries are added before any check
	 * and never removed, so each name is requested at most once per activity instance, even after
	 * a failed download.
	 */
	private List<String> mListDownloadingId = new ArrayList<String>();

	private ProgressDialog mProgressDialog;

	/** View pager to show the powerpoint image */
	private ViewPager viewPager;
	/** Play video */
	private VideoView videoView;
	/**
	 * Controller attached to videoView; its isShowing state drives the title-bar poll.
	 */
	private MediaController mediaController;

	/** Back text view */
	private TextView mTextViewBack;
	/** Switch text view */
	private TextView mTextViewSwitchPPT;
	private TextView mTextViewSwitchVideo;

	/**
	 * Container of the slide pager, shown only in slide mode.
	 */
	private LinearLayout mLinearLayoutPPT;
	/**
	 * Title bar with the back and switch buttons; taps toggle it and the poll hides it in video
	 * mode.
	 */
	private RelativeLayout mRelativeLayoutTitle;

	/**
	 * Passes touches on the slide pager to TapGestureListener so single taps can be told apart
	 * from swipes.
	 */
	private GestureDetector gestureDetector;

	/** The path of the extracted course archives */
	private String IMAGE_ARCHIVE_PATH;
	/** The path of the downloaded offline course resources */
	private String IMAGE_RESOURCE_PATH;

	// Start time of the current study session
	private long startTime = System.currentTimeMillis();
	// End time of the current study session
	private long endTime = System.currentTimeMillis();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.course_play_activity);

		// Both paths share the offline cache root: Archive holds unzipped course folders and
		// downloaded slide images, and offline/medias holds course zips named after the last
		// segment of the schedule's file URL.
		IMAGE_ARCHIVE_PATH = Utils.getDiskOfflineCacheDir(this).toString() + "/Archive/";
		IMAGE_RESOURCE_PATH = Utils.getDiskOfflineCacheDir(this).toString() + "/offline/medias/";

		// A failure here is only logged and leaves schedule null.
		try {
			schedule = (Schedule) getIntent().getParcelableExtra(INTENT_KEY_SCHEDULE);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without usable external storage only a toast is shown, so no views are wired, no thread
		// starts and no handler messages are posted.
		if (!StorageUtils.isSDCardPresent()) {
			Toast.makeText(this, "未发现SD卡", Toast.LENGTH_LONG).show();
		} else if (!StorageUtils.isSdCardWrittenable()) {
			Toast.makeText(this, "SD卡不能读写", Toast.LENGTH_LONG).show();
		} else {
			gestureDetector = new GestureDetector(this, new TapGestureListener());
			// Views and adapter must exist before the worker's messages reach REFRESH_VIEW or
			// REFRESH_PPT_VIEW, which use them.
			initViews();
			new GetResourceThread().start();
			// Starts a polling loop that runs every 500 ms until onDestroy, and hides the title bar
			// while the video is shown and its media controller is hidden.
			myHandler.sendEmptyMessageDelayed(LISTENER_MEDIACONTROL_VISIBILITY, 2000);
		}

	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewpage_ppt);
		videoView = (VideoView) findViewById(R.id.videoview);
		mTextViewBack = (TextView) findViewById(R.id.textview_back);
		mTextViewSwitchPPT = (TextView) findViewById(R.id.textview_switch_to_ppt);
		mTextViewSwitchVideo = (TextView) findViewById(R.id.textview_switch_to_video);
		mLinearLayoutPPT = (LinearLayout) findViewById(R.id.linearlayout_ppt);
		mRelativeLayoutTitle = (RelativeLayout) findViewById(R.id.relativelayout_title);

		mTextViewBack.setOnClickListener(this);
		mTextViewSwitchPPT.setOnClickListener(this);
		mTextViewSwitchVideo.setOnClickListener(this);
		mediaController = new MediaController(this);
		videoView.setMediaController(mediaController);

		adapter = new PPTAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(new PPTPageChangeListener());
		// Returning false hands the event on to the pager, so swiping still works while the
		// detector only watches for taps.
		viewPager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return false;
			}
		});

		// Toggles the title bar on each touch event delivered; returning false lets VideoView's
		// own touch handling show or hide the media controller.
		videoView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utils.logDebug("***meidacontrol is showing=" + mediaController.isShowing());
				if (mRelativeLayoutTitle.getVisibility() == View.VISIBLE) {
					mRelativeLayoutTitle.setVisibility(View.GONE);
				} else {
					mRelativeLayoutTitle.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

		videoView.getCurrentPosition();
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Starts a new study span; uploadStudyProgress zeroes startTime after sending, and
			// this reset is what re-enables the next upload.
			startTime = System.currentTimeMillis();
			// Resumes only a video that had advanced past one second and is not already playing.
			if (videoView.getCurrentPosition() > 1000 && !videoView.isPlaying()) {
				videoView.resume();
			}
			if (HeartbeatService.isApplicationInBackground) {
				// App from background to Activity recovery
				Login();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			// Sends the span from startTime to now before pausing, so leaving the screen or the
			// app records the time studied.
			uploadStudyProgress();
			if (videoView.isPlaying()) {
				videoView.pause();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Ends the title-bar poll and the slide tracker, which re-arm themselves.
		myHandler.removeCallbacksAndMessages(null);
		try {
			// videoView is null when onCreate stopped at the storage check, since initViews never
			// ran.
			if (videoView != null) {
				if (videoView.isPlaying()) {
					videoView.pause();
				}
				videoView.stopPlayback();
				videoView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
			case R.id.textview_back:

				// onPause follows finish and calls uploadStudyProgress again, but startTime is
				// then 0, so only this upload is sent.
				uploadStudyProgress();

				finish();
				break;
			// Slide mode shows the pager and hides the title bar; notifyDataSetChanged rebuilds
			// every page, since getItemPosition returns POSITION_NONE, so images that finished
			// downloading while hidden get loaded.
			case R.id.textview_switch_to_ppt:
				mTextViewSwitchPPT.setVisibility(View.GONE);
				mTextViewSwitchVideo.setVisibility(View.VISIBLE);
				viewPager.setVisibility(View.VISIBLE);
				mLinearLayoutPPT.setVisibility(View.VISIBLE);
				mRelativeLayoutTitle.setVisibility(View.GONE);
				adapter.notifyDataSetChanged();
				break;
			// Video mode hides the pager; the tracker keeps moving it, but onPageSelected seeks
			// only while it is visible.
			case R.id.textview_switch_to_video:
				mTextViewSwitchPPT.setVisibility(View.VISIBLE);
				mTextViewSwitchVideo.setVisibility(View.GONE);
				viewPager.setVisibility(View.GONE);
				mLinearLayoutPPT.setVisibility(View.GONE);
				mRelativeLayoutTitle.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles one-shot UI requests and two loops that re-post themselves, the slide tracker and
	 * the title-bar poll.
	 */
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				try {
					// Streams from the online URL unless the schedule is in state 3, where the
					// video is content.mp4 in the unzipped folder, e.g. a file URL ending in
					// c12.zip gives IMAGE_ARCHIVE_PATH + "c12.zip/content.mp4".
					String videoPath = schedule.getOnlineUrl();
					if (schedule.getState() == 3) {
						File mFile = new File(new URL(schedule.getFileUrl()).getFile());
						String schemaduleName = mFile.getName();
						videoPath = IMAGE_ARCHIVE_PATH + schemaduleName + "/content.mp4";
					}
					videoView.setVideoPath(videoPath);
					videoView.start();
					// Clearing pending tracker messages first keeps a single tracker chain even if
					// REFRESH_VIEW arrives more than once.
					this.removeMessages(LISTENER_POSITION_CHANGE);
					this.sendEmptyMessageDelayed(LISTENER_POSITION_CHANGE, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any earlier dialog is dismissed and replaced; the new one cannot be
					// cancelled by the user, so only DISMISS_PROGRESS_DIALOG closes it.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(CoursePlayActivity.this);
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
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case SHOW_TOAST_MESSAGE:
				try {
					Utils.showToast(CoursePlayActivity.this, msg.obj.toString());
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LISTENER_POSITION_CHANGE:
				try {
					// Converts milliseconds to whole seconds, the unit of video_position. The
					// pager index is the entry before the first slide starting after the current
					// second, or the last slide if none does; e.g. starts 0, 30, 90 at second 45
					// stop the loop at i=2 and give index 1, which relies on ppts being listed by
					// ascending video_position.
					int position = videoView.getCurrentPosition() / 1000;
					int drration = videoView.getDuration();
					Utils.logDebug("***position=" + position + ",duration=" + drration);
					int pptPosition = mListPPT.size() - 1;
					for (int i = 0; i < mListPPT.size(); i++) {
						PPT ppt = mListPPT.get(i);
						Utils.logDebug("***i=" + i + ",video position=" + ppt.getVideoPosition());
						if (position < ppt.getVideoPosition()) {
							pptPosition = i - 1;
							break;
						}
					}
					Utils.logDebug("****ppt position=" + pptPosition + "total ppt:" + mListPPT.size());
					viewPager.setCurrentItem(pptPosition);
					// Re-arms every 2 seconds; an exception before this line ends the chain until
					// REFRESH_VIEW starts it again.
					this.sendEmptyMessageDelayed(LISTENER_POSITION_CHANGE, 2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case LISTENER_MEDIACONTROL_VISIBILITY:
				try {
					// Only ever hides the bar, and only while the media controller is gone and the
					// pager is not displayed.
					if (!mediaController.isShowing() && viewPager.getVisibility() == View.GONE) {
						mRelativeLayoutTitle.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed outside the try, so the 500 ms poll keeps running even if the check
				// throws.
				this.sendEmptyMessageDelayed(LISTENER_MEDIACONTROL_VISIBILITY, 500);
				break;
			case REFRESH_PPT_VIEW:
				// Rebuilds all pages, since getItemPosition returns POSITION_NONE, so
				// instantiateItem reloads any slide image now on disk.
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case GET_JSON_DATA:
				// Parses the downloaded description.json like the offline path: each non-null
				// entry of course_description.ppts becomes a PPT with optional ppt_filename and
				// video_position, appended in array order.
				String fileUrl = schedule.getOnlineBaseUrl();
				// down load json data
				ServerRestClient.downloadFileWithRawUrl(fileUrl + "/description.json", new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String juiceJsonString = Utils.getResponseString(responseBody);
						Utils.logDebug("***downloadJsonFile success=" + juiceJsonString);
						try {
							JSONObject juiceJsonObject = new JSONObject(juiceJsonString);
							JSONObject juiceDefination = (JSONObject) juiceJsonObject.get("course_description");
							JSONArray mJSONArrayMedia = (JSONArray) juiceDefination.get("ppts");
							for (int i = 0; i < mJSONArrayMedia.length(); i++) {
								if (!mJSONArrayMedia.isNull(i)) {
									JSONObject juice = (JSONObject) mJSONArrayMedia.get(i);
									PPT ppt = new PPT();
									if (juice.has("ppt_filename")) {
										ppt.setFileName(juice.getString("ppt_filename"));
									}
									if (juice.has("video_position")) {
										ppt.setVideoPosition(juice.getInt("video_position"));
									}
									mListPPT.add(ppt);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onFinish() {
						// Runs after success or failure alike, so the video starts and the dialog
						// closes even when the slide list stays empty.
						myHandler.sendEmptyMessage(REFRESH_VIEW);
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
						super.onFinish();
					}

				});
				break;
			}
		}
	};

	private class PPTPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			try {
				Utils.logDebug("****page selected-->position=" + position);
				// position indexes mListPPT directly, one page per entry.
				PPT ppt = mListPPT.get(position);
				// Seeks only in slide mode; video_position is in seconds, so 30 becomes
				// seekTo(30000).
				if (viewPager.getVisibility() == View.VISIBLE) {
					videoView.seekTo(ppt.getVideoPosition() * 1000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Loads slide data off the main thread and reports back only through myHandler messages.
	 */
	private class GetResourceThread extends Thread {
		public void run() {
			super.run();
			String message;
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj = "数据获取中...";
			myHandler.sendMessage(msg);
			try {
				// In state 3 the course zip under IMAGE_RESOURCE_PATH, named after the file URL's
				// last path segment, is unpacked into a folder of the same name under
				// IMAGE_ARCHIVE_PATH.
				if (schedule.getState() == 3) {
					File mFile = new File(new URL(schedule.getFileUrl()).getFile());
					String schemaduleName = mFile.getName();
					int totalCount = Utils.unZip(IMAGE_RESOURCE_PATH + schemaduleName, IMAGE_ARCHIVE_PATH + schemaduleName + "/");
					// A count of -1 triggers the extraction toast; the slide list then stays
					// empty, and REFRESH_VIEW and the dismissal below still run.
					if (totalCount == -1) {
						message = "解压缩失败，请重试！";
						msg = new Message();
						msg.what = SHOW_TOAST_MESSAGE;
						msg.obj = message;
						myHandler.sendMessage(msg);
					} else {
						String result = Utils.readFile(IMAGE_ARCHIVE_PATH + schemaduleName + "/description.json");
						JSONObject juiceJsonObject = new JSONObject(result);
						JSONObject juiceDefination = (JSONObject) juiceJsonObject.get("course_description");
						JSONArray mJSONArrayMedia = (JSONArray) juiceDefination.get("ppts");
						for (int i = 0; i < mJSONArrayMedia.length(); i++) {
							if (!mJSONArrayMedia.isNull(i)) {
								JSONObject juice = (JSONObject) mJSONArrayMedia.get(i);
								PPT ppt = new PPT();
								if (juice.has("ppt_filename")) {
									ppt.setFileName(juice.getString("ppt_filename"));
								}
								if (juice.has("video_position")) {
									ppt.setVideoPosition(juice.getInt("video_position"));
								}
								mListPPT.add(ppt);
							}
						}
					}
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				} else {
					// Other states defer to GET_JSON_DATA, whose download callback later sends
					// REFRESH_VIEW and the dismissal.
					myHandler.sendEmptyMessage(GET_JSON_DATA);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message = "数据获取失败，请重试！";
				msg = new Message();
				msg.what = SHOW_TOAST_MESSAGE;
				msg.obj = message;
				myHandler.sendMessage(msg);
			}
		}
	}

	private class PPTAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mListPPT == null ? 0 : mListPPT.size();
		}

		@Override
		public Object instantiateItem(View arg0, int arg1) {
			Utils.logDebug("*****pager adapter instantiateItem->" + arg1);
			ImageView view = null;
			try {
				view = new ImageView(CoursePlayActivity.this);
				// The image folder depends on state: state 3 uses the zip name from the file URL,
				// others the last segment of the online base URL, e.g. a base URL ending in /c12
				// gives c12, the folder downloadImage writes into.
				String imageName = mListPPT.get(arg1).getFileName();
				String scheduleName;
				if (schedule.getState() == 3) {
					File mFile = new File(new URL(schedule.getFileUrl()).getFile());
					scheduleName = mFile.getName();
				} else {
					String fileUrl = schedule.getOnlineBaseUrl();
					scheduleName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
				}
				File mFile = new File(IMAGE_ARCHIVE_PATH + scheduleName + "/" + imageName);
				// The file is decoded only if its name resolves inside the course folder and it
				// exists; otherwise a placeholder is shown and a download requested, and the page
				// is replaced once REFRESH_PPT_VIEW rebuilds the pager.
				if (isInsideFolder(IMAGE_ARCHIVE_PATH + scheduleName, imageName) && mFile.exists()) {
					view.setImageDrawable(new BitmapDrawable(BitmapFactory.decodeFile(IMAGE_ARCHIVE_PATH + scheduleName + "/" + imageName)));
				} else {
					downloadImage(imageName);
					view.setImageResource(R.drawable.downloading_whole_screen);
				}
				((ViewPager) arg0).addView(view);
				return view;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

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
			// POSITION_NONE makes every notifyDataSetChanged destroy and recreate all pages, which
			// is how downloaded images replace placeholders.
			return POSITION_NONE;
		}

	}

	private void downloadImage(String imageName) {
		// instantiateItem calls this for every page built without its image, so repeat calls for
		// the same name stop here.
		if (!mListDownloadingId.contains(imageName)) {
			mListDownloadingId.add(imageName);
		} else {
			return;
		}
		String fileUrl = schedule.getOnlineBaseUrl();
		String scheduleName;
		try {
			// The target folder is the last segment of the online base URL, matching
			// instantiateItem's branch for states other than 3; the image is fetched from the base
			// URL plus its name.
			scheduleName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
			// Names that resolve outside that folder are neither downloaded nor written.
			if (!isInsideFolder(IMAGE_ARCHIVE_PATH + scheduleName, imageName)) {
				return;
			}
			ServerRestClient.downloadFileWithRawUrl(fileUrl + "/" + imageName, new BinaryHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
					try {
						Utils.writeToSdcard(binaryData, IMAGE_ARCHIVE_PATH + scheduleName + "/", imageName);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
				}

				@Override
				public void onFinish() {
					// Sent after success or failure, so the pager rebuilds and shows either the
					// new image or the placeholder again.
					myHandler.sendEmptyMessage(REFRESH_PPT_VIEW);
					super.onFinish();
				}

			});
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Resolves both paths canonically, so ".." segments are applied before comparing and the
	 * target must lie strictly below the folder; e.g. folder /x/Archive/c12 with "../c13/a.png"
	 * resolves to /x/Archive/c13/a.png and fails, and an IOException also yields false.
	 */
	private static boolean isInsideFolder(String folder, String name) {
		try {
			File base = new File(folder).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// The trailing separator stops a sibling such as c123 from matching folder c12, and
			// rejects the folder itself.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Receives events from the pager's touch listener; onSingleTapConfirmed fires only once a tap
	 * is known not to start a double tap.
	 */
	class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mRelativeLayoutTitle.getVisibility() == View.VISIBLE) {
				mRelativeLayoutTitle.setVisibility(View.GONE);
			} else {
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
			}
			return true;
		}

	}

	/** Upload the study progress */
	private void uploadStudyProgress() {
		// A startTime of 0 marks a span already sent; it is zeroed before the request, so a second
		// call before onResume sends nothing.
		if (startTime != 0) {
			endTime = System.currentTimeMillis();
			JSONObject mJsonObject = new JSONObject();
			try {
				// The span runs from the last onResume, or from field initialisation on first
				// start, to now.
				mJsonObject.put("startDate", Utils.getDateFormat2(startTime));
				mJsonObject.put("endDate", Utils.getDateFormat2(endTime));
				mJsonObject.put("scheduleId", schedule.getScheduleID());
				mJsonObject.put("personId", Utils.getMyUser(this).getPersonId());
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				startTime = 0;
				ServerRestClient.uploadStudyProgress(mJsonObject, new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***upload study progress success=" + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Re-authenticates with the stored account and password when the app returns from the
	 * background; the server response is only logged.
	 */
	public void Login() {
		User user = Utils.getMyUser(this);
		// Without a stored user or complete credentials nothing is sent.
		if (user == null || user.getAccount() == null || user.getPassword() == null) {
			return;
		}
		ServerRestClient.login(user.getAccount(), user.getPassword(), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***login success=" + response);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				e.printStackTrace();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}
}
