/*
 * Keeps the user's server session alive while the app is in the foreground. onCreate starts a
 * Timer that runs HeartbeatTimerTask every UPLOAD_INTERVAL on the Timer's own background thread.
 * On each tick, a foreground app logs in again with the stored account through a blocking request
 * that shares ServerRestClient's cookie store; a backgrounded app only records that fact in a
 * static flag. onDestroy cancels the timer and clears both static flags.
 */
package com.dravivo.carfactoryandroid;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class HeartbeatService extends Service {
	
	/*心跳间隔时间,10分钟*/
	public static final int UPLOAD_INTERVAL  = 10*60*1000;
	
	/**
	 * Static, so they are shared across the process. This one is true from onCreate until
	 * onDestroy, while isApplicationInBackground is updated on every tick.
	 */
	public static boolean isStartUploadPositionService = false;
	public static boolean isApplicationInBackground = false;
	
	private HeartbeatTimerTask heartbeatTimerTask;
	private Timer heartbeatTimer;
	
	@Override
	public IBinder onBind(Intent intent) {		
		return null;
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
		
		Utils.logDebug("****heartbeat service --->onCreate");
		isStartUploadPositionService = true;		
		isApplicationInBackground = false;

		try {
			heartbeatTimerTask = new HeartbeatTimerTask(HeartbeatService.this);
			heartbeatTimer = new Timer();	
			// The first run comes one full interval after creation, not at once.
			heartbeatTimer.schedule(heartbeatTimerTask, UPLOAD_INTERVAL , UPLOAD_INTERVAL);		
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	@Override
	public void onDestroy() {	
		super.onDestroy();
		
		try {
			if (heartbeatTimer != null) {
				// cancel stops future runs; a beat already running is allowed to finish.
				heartbeatTimer.cancel();
				heartbeatTimer = null;
			}
			
			isStartUploadPositionService = false;		
			isApplicationInBackground = false;
			
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	
		Utils.logDebug("****heartbeat service --->onStartCommand");
		
		return super.onStartCommand(intent, flags, startId);
	}
	
	
	/**
	 * Blocks the calling thread until the response arrives, which suits the Timer thread it runs
	 * on. It returns without a request when no user, account or password is stored.
	 */
	public void Login() {
		User user = Utils.getMyUser(HeartbeatService.this);
		
		if (user == null || user.getAccount() == null || user.getPassword() == null) {
			return;
		}
		
		RequestParams params = new RequestParams();
		params.put("j_username", user.getAccount());
		params.put("j_password", user.getPassword());
		
		// SyncHttpClient runs the request on the calling thread and calls the handler there, so
		// the Timer thread needs no Looper.
		SyncHttpClient myClient = new SyncHttpClient();
		// Because the cookie store is shared, a session cookie set by this login is seen by any
		// request that uses the same store.
		myClient.setCookieStore(ServerRestClient.myCookieStore);
		myClient.setUserAgent("Android;sgmels1.0");		
		myClient.post(ServerRestClient.getAbsoluteUrl("/j_spring_security_check"), params, new AsyncHttpResponseHandler() {
			
			/**返回数据成功*/
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
				String sResponse = Utils.getResponseString(responseBody);				
				Utils.logDebug("***login success=" + sResponse);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

			/**如果请求失败*/
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {							
				e.printStackTrace();
			}			
		});
	}
	
	
	public class HeartbeatTimerTask extends TimerTask {

		private Context context;
		
		public HeartbeatTimerTask(Context context) {
			super();
			this.context = context;
		}


		@Override
		public void run() {
			
			try {
				// Checked on every tick; only a foreground app triggers the login.
				boolean isBackground = Utils.isApplicationBroughtToBackground(context);
				
				if (!isBackground) {
					Utils.logDebug("****heartbeat service --->beat");
					Login();
					isApplicationInBackground = false;
				} else {
					isApplicationInBackground = true;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
	}
}
