/*
 * Shows a splash screen, then opens LoginActivity and finishes once the configured time has passed
 * or the user touches the screen. onCreate also starts the push service, online config and
 * ShareSDK. It copies the launching data URI into static fields: the full URL into
 * MyPushMessageReceiver.pushUrl, and a launch option with its parameters into Utils. A daemon
 * Timer checks the elapsed time and posts to timerHandler, which does the navigation on the thread
 * that created it.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.baidu.push.MyPushMessageReceiver;
import com.dorverix.geonlinelearning.utils.LaunchOption;
import com.dorverix.geonlinelearning.utils.SharedPreferencesSettings;
import com.dorverix.geonlinelearning.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreenAcitvity extends Activity {
	private SharedPreferencesSettings preferencesSettings;
	private boolean active = true;
	private long startTime = 0;

	@Override
	@SuppressLint("HandlerLeak")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Utils.currentAudioPlayer != null)
			Utils.currentAudioPlayer.stop();

		try {
			// With no data URI, getData returns null and the equals call throws
			// NullPointerException, which the catch absorbs, so no URL is stored.
			Uri uri = this.getIntent().getData();
			if (!uri.equals(null)) {
				String url = uri.toString();
				MyPushMessageReceiver.pushUrl = url;
			}
		} catch (NullPointerException e) {

		}

		setContentView(R.layout.activity_splash_screen_acitvity);

		preferencesSettings = new SharedPreferencesSettings(this);

		try {
			PushManager.startWork(getApplicationContext(),
					0,
					com.baidu.push.Utils.getMetaValue(this, "api_key"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		MobclickAgent.updateOnlineConfig(this);

		ShareSDK.initSDK(this, "YOUR_SHARESDK_APP_KEY");

		// A daemon timer, so it does not keep the process alive.
		final Timer timer = new Timer(true);

		@SuppressLint("HandlerLeak")
		final Handler timerHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 0: {
					boolean isFirst = false;
					if (isFirst) {
						finish();
						preferencesSettings
								.setPreferenceValue(
										SharedPreferencesSettings.PREFERENCE_KEY_IS_FIRST_USER,
										false);
					} else {
							Intent intent = new Intent(SplashScreenAcitvity.this,
									LoginActivity.class);
							startActivity(intent);
							finish();
					}
				}
					break;
				default:
					break;
				}

				super.handleMessage(msg);
			};
		};

		// Runs on the timer thread, so it posts to timerHandler instead of starting the activity
		// itself; cancelling both the task and the timer stops further checks after the first
		// message.
		TimerTask finishSplashScreenTask = new TimerTask() {
			@Override
			public void run() {
				if (((scheduledExecutionTime() - startTime) >= ConfigureSetting.SPLASH_SCREEN_TIME)
						|| !active) {

					Message message = new Message();
					message.what = 0;
					timerHandler.sendMessage(message);
					timer.cancel();
					this.cancel();
				}
			}
		};

		// Set before scheduling because the first run happens at once; measured against 0 it would
		// end the splash immediately.
		startTime = System.currentTimeMillis();
		// The check runs every millisecond from now on.
		timer.schedule(finishSplashScreenTask, 0, 1);
		
		try
		{
			Uri uri = this.getIntent().getData();
			if(!uri.equals(null))
			{
				if (Utils.currentAudioPlayer != null)
					Utils.currentAudioPlayer.stop();
				
				// The parameters are checked in the order vct, program, bulletin, exam, and only
				// the first one found sets the launch option; for example ?program=12&mode=a sets
				// the online course option with param 12 and mode a, and returns before bulletin
				// is looked at.
				String vctCode = uri.getQueryParameter("vct");
				if (vctCode != null) {
					Utils.launchOption = LaunchOption.LaunchOptionVCT;
					Utils.launchParam = vctCode;
					return;
				}
				String program = uri.getQueryParameter("program");
				if (program != null) {
					Utils.launchOption = LaunchOption.LaunchOptionOnlineCourse;
					Utils.launchParam = program;
					String mode = uri.getQueryParameter("mode");
					String type = uri.getQueryParameter("type");
					String category = uri.getQueryParameter("category");
					if(mode != null)
					{
						Utils.launchParamProgramMode = mode;
					}
					if(type != null)
					{
						Utils.launchParamProgramType = type;
					}
					if(category != null)
					{
						Utils.launchParamProgramCategory = category;
					}
					return;
				}
				String notice = uri.getQueryParameter("bulletin");
				if (notice != null) {
					Utils.launchOption = LaunchOption.LaunchOptionNotice;
					Utils.launchParam = notice;
					return;
				}
				// exam sets only the option, with no launchParam.
				String test = uri.getQueryParameter("exam");
				if (test != null) {
					Utils.launchOption = LaunchOption.LaunchOptionOnlineTest;
				}
			}
		}
		catch(NullPointerException e)
		{
			
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			// A touch ends the splash at the timer's next check.
			active = false;
		}
		return true;
	}

	/**
	 * Empty, so the back key does nothing while the splash shows.
	 */
	@Override
	public void onBackPressed() {
	}
	
	@Override
	protected void onDestroy() {
		// Stops the ShareSDK started in onCreate.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
