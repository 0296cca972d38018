/*
 * Plays one course audio file, either a downloaded file read from offline storage or an online
 * stream, with a play/pause button, a seek bar and a position/duration label, and reports
 * listening time to the server. onCreate reads the Schedule and image1 extras, initView wires the
 * controls and starts a 250 ms timer, and each onResume builds a new Player. The timer posts to a
 * main-thread Handler that refreshes the time label once playback has first started. startTime and
 * endTime bracket one listening span. uploadStudyProgress sends that span and resets startTime to
 * 0. Pausing, leaving the screen, the back key and reaching the end all call it.
 */
package com.dravivo.carfactoryandroid;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.download.utils.StorageUtils;
import com.dorverix.geonlinelearning.model.Schedule;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Player;
import com.dorverix.geonlinelearning.utils.StringUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 音频播放（在线和离线公用）
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra keys read in onCreate: the first holds a Parcelable Schedule, the second a file name
	 * looked up under IMAGE_CACHE_PATH with an "s" prefix.
	 */
	public static String INTENT_KEY_SCHEDULE = "schedule";
	public static String INTENT_KEY_PROGRAM = "image1";

	private Schedule schedule;
	private String image1;
	private Player player;
	private SeekBar skbProgress;
	private Button btnPlayUrl;
	/**
	 * Set by the timer the first time the media player reports playing; from then on the label
	 * refreshes on every tick, even while paused.
	 */
	private Boolean mediaPlayerInited = false;

	private TextView mTextViewCourseInfo;
	private TextView mTextViewPlayTime;
	private ImageView mImageViewCourseBanner;
	private View mTextViewBack;

	private Timer mTimer = new Timer();
	private MyPhoneListener mPhoneListener;
	// 学习时长统计
	private long startTime = System.currentTimeMillis();
	/**
	 * endTime is only set just before an upload; startTime is 0 while no span is open, and the
	 * play button opens a new span when playback resumes.
	 */
	private long endTime = System.currentTimeMillis();

	/**
	 * 顶部缩略图缓存路径
	 */
	private String IMAGE_CACHE_PATH;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_player_activity);
		IMAGE_CACHE_PATH = Utils.getDiskCacheDir(AudioPlayerActivity.this).toString() + "/caches/images/";

		// If reading the extras throws, onCreate returns before initView, so no control is wired
		// and the timer never starts.
		try {
			Intent i = getIntent();
			schedule = (Schedule) i.getParcelableExtra(INTENT_KEY_SCHEDULE);
			image1 = i.getStringExtra(INTENT_KEY_PROGRAM);
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		initView();
	}

	private void initView() {
		btnPlayUrl = (Button) findViewById(R.id.btnPlayUrl);
		btnPlayUrl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// playOrPause returns true when the call left playback paused; pausing closes the
				// span and uploads it, and resuming opens a new span.
				boolean pause = player.playOrPause();
				if (pause) {
					btnPlayUrl.setBackgroundResource(R.drawable.audio_play);
					// 暂停之后上传一下观看进度
					uploadStudyProgress();
				} else {
					btnPlayUrl.setBackgroundResource(R.drawable.audio_pause);
					startTime = System.currentTimeMillis();
				}
			}
		});
		skbProgress = (SeekBar) findViewById(R.id.skbProgress);
		skbProgress.setOnSeekBarChangeListener(new SeekBarChangeEvent());
		// Call-state events let MyPhoneListener react to ringing and hang-up; the listener is
		// unregistered in onDestroy.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);// 取得电话服务
		mPhoneListener = new MyPhoneListener();
		telephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);

		mTextViewBack = findViewById(R.id.textview_back);
		mTextViewCourseInfo = (TextView) findViewById(R.id.textview_courseinfo);
		mTextViewPlayTime = (TextView) findViewById(R.id.textview_time);
		mImageViewCourseBanner = (ImageView) findViewById(R.id.imageview_course_banner);

		mTextViewBack.setOnClickListener(this);

		if (schedule != null) {
			mTextViewCourseInfo.setText("课程安排：" + StringUtil.formatString(schedule.getName()));
		}
		// The banner is shown only for a non-blank image1 whose cached file already exists, e.g.
		// image1 "a.jpg" reads IMAGE_CACHE_PATH + "sa.jpg".
		if(image1 != null && !"".equals(image1.trim())) {
			File file = new File(IMAGE_CACHE_PATH + "s" + image1);
			if(file.exists()) {
				Bitmap bm = BitmapFactory.decodeFile(file.getAbsolutePath());
				mImageViewCourseBanner.setImageBitmap(bm);
			}
		}

		// Ticks every 250 ms on the Timer's own thread; the task returns at once until onResume
		// has made a player.
		mTimer.schedule(mTimerTask,0,250);
	}


	/**
	 * 开始播放
	 */
	private void startPlay() {
		// State 3 marks a downloaded schedule. The local name is the last path segment of the file
		// URL, so a URL ending in /x/lesson1.mp3 plays offline/medias/lesson1.mp3. Only this
		// offline player is published in Utils.currentAudioPlayer.
		if (schedule.getState() == 3) {
			if (!StorageUtils.isSDCardPresent()) {
				Toast.makeText(this, "未发现SD卡", Toast.LENGTH_LONG).show();
			} else {
				// 是离线文件，播放sd卡中的文件
				try {
					String resource_path = Utils.getDiskOfflineCacheDir(
							AudioPlayerActivity.this).toString()
							+ "/offline/medias/";
					String schemaduleName = new File(new URL(schedule.getFileUrl())
							.getFile()).getName();
					player = new Player(resource_path + schemaduleName,
							skbProgress);
					Utils.currentAudioPlayer = player;
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
			}
		} else {
			// 不是离线文件
			player = new Player(schedule.getOnlineUrl(), skbProgress);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A new Player is built on every resume, because onPause stops the previous one.
		startPlay();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Playback is stopped before the upload so the reported span ends here; the back key and
		// the back view do the same two steps.
		if (player != null) player.stop();
		
		// 学习时长统计
		uploadStudyProgress();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (player != null) player.stop();
			// 学习时长统计
			uploadStudyProgress();
			// onPause then runs and calls uploadStudyProgress again, but startTime is already 0,
			// so nothing more is sent.
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Progress updates stop with the timer; the phone listener is switched to LISTEN_NONE,
		// otherwise it would stay registered with the telephony service.
		mTimer.cancel();
		if (mPhoneListener != null) {
			((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		}
		Utils.currentAudioPlayer = null;
	}

	/**
	 * 电话状态监听
	 */
	private final class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Only idle and ringing are handled; the off-hook state is ignored.
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				// 空闲:电话挂机 (listen() reports the current state at once, before onResume makes the player)
				if (player != null) player.callIsDown();
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// 响铃:来电
				if (player != null) player.callIsComing();
				break;
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.textview_back:
					player.stop();
					// 学习时长统计
					uploadStudyProgress();
					this.finish();
					break;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	/* 音频播放监听 */
	class SeekBarChangeEvent implements SeekBar.OnSeekBarChangeListener {
		/**
		 * Seek target in milliseconds, computed on each progress change and applied only when the
		 * user releases the bar.
		 */
		int progress;

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			// Maps bar position to milliseconds: with max 100 and a duration of 200000 ms,
			// position 25 gives 50000 ms.
			this.progress = progress * player.mediaPlayer.getDuration()
					/ seekBar.getMax();
			// Progress 100 counts as the end of playback: the button goes back to play and the
			// span is uploaded.
			if (progress == 100) {
				btnPlayUrl.setBackgroundResource(R.drawable.audio_play);
				// 结束播放的时候上传一下观看进度
				uploadStudyProgress();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			player.mediaPlayer.seekTo(progress);
			// After the seek, Player's pause flag is set to whether playback is actually running.
			player.pause = !player.mediaPlayer.isPlaying();
		}
	}

	/**
	 * Runs playOrPause off the main thread behind a non-cancelable dialog, then updates the button
	 * and the span the same way the button listener does.
	 */
	class AudioTask extends AsyncTask<String, Integer, String> {
		public AudioTask(Context context) {
			pdialog = new ProgressDialog(context);
			pdialog.setIndeterminate(true);
			pdialog.setCancelable(false);
			pdialog.setMessage("数据加载中...");
		}

		ProgressDialog pdialog;
		boolean pause;

		@Override
		protected String doInBackground(String... params) {
			pause = player.playOrPause();
			return null;
		}

		@Override
		protected void onPreExecute() {
			pdialog.show();
		}

		@Override
		protected void onPostExecute(String result) {
			pdialog.dismiss();
			if (pause) {
				btnPlayUrl.setBackgroundResource(R.drawable.audio_play);
				// 暂停之后上传一下观看进度
				uploadStudyProgress();
			} else {
				btnPlayUrl.setBackgroundResource(R.drawable.audio_pause);
				startTime = System.currentTimeMillis();
			}
		}
	}
	
	/**
	 * 上传学习进度
	 */
	private void uploadStudyProgress() {
		// A start of 0 means the span was already uploaded or never opened, so repeated exit paths
		// send only one report.
		if(startTime == 0l) {
			return;
		}
		endTime = System.currentTimeMillis();
		
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("startDate", Utils.getDateFormat2(startTime));
			jsonObject.put("endDate", Utils.getDateFormat2(endTime));
			// A failure while filling the object is only logged; the request still goes out with
			// whatever fields were set.
			jsonObject.put("scheduleId", schedule.getScheduleID());
			jsonObject.put("personId", Utils.getMyUser(AudioPlayerActivity.this).getPersonId());
		}catch(Exception e) {
			e.printStackTrace();
		}
		try {
			// startTime is cleared before sending, so each span is reported at most once, whatever
			// the response.
			startTime = 0l;
			ServerRestClient.uploadStudyProgress(jsonObject, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					// called before request is started
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***upload study progress success=" + response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
									  Throwable e) {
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
	 * 计时器
	 */
	TimerTask mTimerTask = new TimerTask() {

		@Override
		public void run() {
			// run executes off the main thread, so all view work goes through handleProgress.
			if (player == null) {
				return;
			}
			// Nothing is posted before the first play, so the label stays unchanged until playback
			// starts.
			if (mediaPlayerInited) {
				handleProgress.sendEmptyMessage(0);
			}else if (player.mediaPlayer.isPlaying()) {
				mediaPlayerInited = true;
				handleProgress.sendEmptyMessage(0);
			}
		}
	};
	
	/**
	 * 计时器
	 */
	Handler handleProgress = new Handler() {
		public void handleMessage(Message msg) {
			// While the bar is pressed, the label previews the dragged position instead of the
			// playing one: progress 30 of 100 over 200000 ms shows 01:00/03:20.
			if (skbProgress.isPressed()) {
				int position = (int) (player.getDuration() * ((float) skbProgress
						.getProgress() / skbProgress.getMax()));
				setTimerText(position, player.getDuration());
			} else {
				setTimerText(player.getCurrentPosition(), player.getDuration());
			}
		};
	};
	
	/** 设置进度计时器的时间
	 * @param positionMS   当前进度
	 * @param durationMS   总时长
	 */
	private void setTimerText(int positionMS, int durationMS) {
		mTextViewPlayTime.setText(getFormatedTime(positionMS) + "/"
				+ getFormatedTime(durationMS));
	}

	/**
	 * 用来设置播放器时间的格式 <br>
	 *         11:22
	 */
	private String getFormatedTime(int milliseconds) {
		// Splits milliseconds into clock fields, and hours appear only when nonzero: 3725000 ms
		// gives 01:02:05 and 65000 ms gives 01:05. Hours wrap at 24.
		int seconds = milliseconds / 1000 % 60;
		int minutes = milliseconds / 60000 % 60;
		int hours = milliseconds / 3600000 % 24;

		return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes,
				seconds) : String.format("%02d:%02d", minutes, seconds);
	}

}
