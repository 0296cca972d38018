/*
 * Sets up process-wide state when the app starts: screen size, the server base URL, cache folders,
 * the image loader and a crash handler. It keeps static handles to the application and its context
 * for code that has no Context of its own. Activities can register themselves so that exit can
 * finish every registered one and then end the process. onCreate fixes the order, so cache folder
 * paths are settled in initAction before initImageLoader reads FileUtil.DEFAULT_CACHE_FOLDER.
 */
package com.dravivo.carfactoryandroid;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.WindowManager;

import com.baidu.frontia.FrontiaApplication;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.CrashHandler;
import com.dorverix.geonlinelearning.utils.DensityUtil;
import com.dorverix.geonlinelearning.utils.FileUtil;
import com.dorverix.geonlinelearning.utils.KVO;
import com.dorverix.geonlinelearning.utils.PhotoUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;
import java.util.ArrayList;

public class MyApplication extends FrontiaApplication{

	/**
	 * Activities registered through addActivity, which skips null; exit finishes them all
	 * together.
	 */
	private static ArrayList<Activity> activityList = new ArrayList<Activity>(); 
	public static Context mContext;
	/**
	 * Shared event hub, reached through getInstance().getKvo(); MyBrowserActivity both observes
	 * and fires events on it.
	 */
	private KVO kvo = new KVO();
	private static MyApplication instance;
	public static Point screenSize ; 

	/**
	 * add the activity when in other activity.
	 * @param activity
	 */
	public static void addActivity(Activity activity)  
    {  
        if (activity != null) {  
        	activityList.add(activity);  
        }  
    }  
	
	public static void exit()  
	{  
	   for (Activity activity : activityList)  
	   {  
	       activity.finish();    
	   }  
	   activityList.clear();
	   // make sure the list and its elements is null, then the gc will collect it .
	   activityList = null;

	   try  
	   {  
		   // Kills this process, with System.exit following in case execution continues; an
		   // exception from either call is only printed.
		   android.os.Process.killProcess(android.os.Process.myPid());  
		   System.exit(-1);  
	   }   
	   catch (Exception e)  
	   {  
		   e.printStackTrace();
	   } 

	}  
	
    public static synchronized MyApplication getInstance() {  
         return instance;  
    }
	
	
    @Override
	public void onCreate() {
		super.onCreate();
		
		// Computed first, so screenSize is set before the rest of startup runs.
		screenSize = getScreenWidthAndHeight();
		
		mContext = this; 
		
		// The server the app talks to is a setting.
		ServerRestClient.SERVER_URL = getString(R.string.app_base_url);
		
		instance = this;
		
		// Must run before initImageLoader, because it may point DEFAULT_CACHE_FOLDER at internal
		// storage.
		initAction();
		
		initImageLoader(this);
		
		// 未捕获异常机制
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
    
    public KVO getKvo() {
    	return kvo;
    }
    
    
    private Point getScreenWidthAndHeight() {
		WindowManager wm = (WindowManager) this.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);

		Display display = wm.getDefaultDisplay();
		Point outSize = DensityUtil.getDisplaySize(display);

		return outSize;
	}

    /**
	 * 初始化照片处理工具对象
	 */
	public static void initImageLoader(Context context) {

		ImageLoaderConfiguration config = PhotoUtils
				.getImageLoaderConfig(context, new File(
						FileUtil.DEFAULT_CACHE_FOLDER));
		ImageLoader.getInstance().init(config);

	}
	
	private void initAction(){
		
		// Without an SD card, all three paths move under the app's internal cache dir, for example
		// cacheDir plus getImageCachePath(), and the method then returns without creating any
		// folders.
		if (!FileUtil.isSdCardExists()){
			FileUtil.DEFAULT_CACHE_FOLDER = getApplicationContext().getCacheDir() + FileUtil.getImageCachePath();
			FileUtil.DEFAULT_CACHE_PRIVATE = getApplicationContext()
					.getCacheDir() + FileUtil.getDataPath();
			FileUtil.APK_DOWNLOAD = getApplicationContext().getCacheDir()
					+ FileUtil.getDownloadPath();
		}

		if (!FileUtil.isSdCardExists())
			return;

		// With an SD card, the FileUtil paths are kept as they are, and each missing folder is
		// created together with its parents.
		File imageCache = new File(FileUtil.DEFAULT_CACHE_FOLDER);
		if (!imageCache.exists()) {
			imageCache.mkdirs();
		}

		File dataCache = new File(FileUtil.DEFAULT_CACHE_PRIVATE);
		if (!dataCache.exists()) {
			dataCache.mkdirs();
		}
		
		File apk = new File(FileUtil.APK_DOWNLOAD);
		if (!apk.exists()) {
			apk.mkdirs();
		}		
	}	
}
