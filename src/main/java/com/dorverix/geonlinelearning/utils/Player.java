package com.dorverix.geonlinelearning.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.SeekBar;

/**
 * Audio player for a URL or a local file: playback starts once prepared, and the SeekBar follows
 * the position every second (unless the user is dragging it).
 */
public class Player implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {

	private static final String TAG = "Player";
	private static final int PROGRESS_INTERVAL = 1000;

	public MediaPlayer mediaPlayer;
	// 是否处于暂停状态
	public boolean pause = false;

	private SeekBar skbProgress;
	private boolean prepared = false;
	private boolean stopped = false;
	// 来电时正在播放，挂机后继续
	private boolean pausedByCall = false;
	/**
	 * Bound to the main looper because progressTask updates the SeekBar.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			updateProgress();
			// Reposts itself, so it keeps running until stop removes it.
			handler.postDelayed(this, PROGRESS_INTERVAL);
		}
	};

	public Player(String urlOrPath, SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mediaPlayer.setOnPreparedListener(this);
		mediaPlayer.setOnCompletionListener(this);
		try {
			mediaPlayer.setDataSource(urlOrPath);
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "无法播放：" + urlOrPath, e);
		}
		handler.postDelayed(progressTask, PROGRESS_INTERVAL);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		prepared = true;
		// pause may already be set by playOrPause, called before preparing finished.
		if (!pause) {
			mp.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Marked paused. A later start on a completed MediaPlayer plays from the beginning.
		pause = true;
		if (skbProgress != null) {
			skbProgress.setProgress(skbProgress.getMax());
		}
	}

	/**
	 * Plays when paused and pauses when playing. Returns true when the player is now paused.
	 */
	public boolean playOrPause() {
		if (stopped) {
			// A stopped player cannot start again, so it reports paused.
			return true;
		}
		if (!prepared) {
			// Remembered until prepared: onPrepared starts only when not paused.
			pause = !pause;
			return pause;
		}
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pause = true;
		} else {
			mediaPlayer.start();
			pause = false;
		}
		return pause;
	}

	/**
	 * Stops playback for good. The MediaPlayer is not released, because the screen keeps asking
	 * it for its state (isPlaying, getDuration) after stopping.
	 */
	public void stop() {
		handler.removeCallbacks(progressTask);
		// The progress callbacks are removed even on a repeated call.
		if (stopped) {
			return;
		}
		stopped = true;
		pause = true;
		if (prepared) {
			mediaPlayer.stop();
		} else {
			// Still preparing (or never could): drop the pending preparation.
			mediaPlayer.reset();
		}
	}

	/**
	 * 来电：正在播放则暂停
	 */
	public void callIsComing() {
		// Only a call that interrupts actual playback sets pausedByCall, so a user's own pause
		// stays paused after hanging up.
		if (!stopped && prepared && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			pause = true;
			pausedByCall = true;
		}
	}

	/**
	 * 挂机：来电时暂停的继续播放
	 */
	public void callIsDown() {
		if (pausedByCall && !stopped) {
			pausedByCall = false;
			mediaPlayer.start();
			pause = false;
		}
	}

	/**
	 * Length in ms; 0 until prepared.
	 */
	public int getDuration() {
		if (!prepared) {
			return 0;
		}
		return mediaPlayer.getDuration();
	}

	/**
	 * Position in ms; 0 until prepared.
	 */
	public int getCurrentPosition() {
		if (!prepared) {
			return 0;
		}
		return mediaPlayer.getCurrentPosition();
	}

	private void updateProgress() {
		// Skipped while the user holds the bar, so a drag is not overwritten.
		if (skbProgress == null || skbProgress.isPressed() || !mediaPlayer.isPlaying()) {
			return;
		}
		int duration = mediaPlayer.getDuration();
		if (duration > 0) {
			// Widened to long: a max of 1000 times a position of 3,000,000 ms is 3e9, which
			// overflows int.
			skbProgress.setProgress((int) ((long) skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration));
		}
	}
}
