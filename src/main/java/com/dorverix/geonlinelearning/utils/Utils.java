/*
 * Static helpers shared across the app: debug logging, network probes, date and distance
 * formatting, file download, upload, storage and unzip, reading the stored user, MD5 hashing, and
 * routing of in-app links to screens. The network checks share the static NET_WORK_STATE flag:
 * pingNetwork and pingNetworkHttp write it from a real reachability probe, and isNetWorkConnect
 * reports connected only when the system says so and the last probe did not fail, so a probe
 * should run first for that result to reflect reachability. The cache-folder helpers all resolve
 * to STORE_CACHE_PATH under the external storage root and create folders on demand. openAppLink
 * sorts tapped text by its prefix and hands sgmels links to openUrlScheme, which maps each known
 * link to an activity intent or a tab-switch broadcast.
 */
package com.dorverix.geonlinelearning.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.model.Plugin;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.model.VCT;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dravivo.carfactoryandroid.Chating;
import com.dravivo.carfactoryandroid.CommunityDashboardActivity;
import com.dravivo.carfactoryandroid.CommunityMessageDetailActivity;
import com.dravivo.carfactoryandroid.CommunityMessageListActivity;
import com.dravivo.carfactoryandroid.CommunityMessageListMode;
import com.dravivo.carfactoryandroid.ComposeWeiboActivity;
import com.dravivo.carfactoryandroid.CordovaWebActivity;
import com.dravivo.carfactoryandroid.LiveCourseDetailActivity;
import com.dravivo.carfactoryandroid.MyPMListActivity;
import com.dravivo.carfactoryandroid.NewsNoticesActivity;
import com.dravivo.carfactoryandroid.NewsNoticesDetailActivity;
import com.dravivo.carfactoryandroid.PluginDetailActivity;
import com.dravivo.carfactoryandroid.ProgramListActivity;
import com.dravivo.carfactoryandroid.ProgramListMode;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.ScheduleDetailActivity;
import com.dravivo.carfactoryandroid.UserNotificationMessageListActivity;
import com.dravivo.carfactoryandroid.UserPluginActivity;
import com.dravivo.carfactoryandroid.WeiUserListActivity;
import com.dravivo.carfactoryandroid.WeiUserListMode;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Holds only static members; its public static fields are app-wide mutable state that many screens
 * read and write, so a change is seen everywhere at once.
 */
public class Utils {

	/**
	 * Appended directly to the external storage root path by getExternalCacheDir, so it must begin
	 * with a separator.
	 */
	public static String STORE_CACHE_PATH = "/chegongfang/";// 默认存放文件的路径

	/**
	 * Gates both logDebug overloads and relaxes the filter in showToast; while true, error toasts
	 * with null or Java exception text are shown too.
	 */
	public static boolean DEBUG = true;
	/**
	 * One shared slot for the currently open audio player; nothing in this class reads or writes
	 * it.
	 */
	public static Player currentAudioPlayer = null;//当前打开的音频播放器
	
	public static String DEBUG_TAG = "CGF";

	public static String myUid = "";//用户ID

	/**
	 * Startup routing state and its string parameters, defaulting to no option and empty strings;
	 * none of these are read in this class.
	 */
	public static LaunchOption launchOption = LaunchOption.LaunchOptionNone;
	public static String launchParam = "";
	public static String launchParamProgramType = "";
	public static String launchParamProgramMode = "";
	public static String launchParamProgramCategory = "";

	public static String baiduUserId = "";               // 百度用户ID
    public static String baiduChannelId = "";	   	     // 百度频道ID
	
	/**
	 * Logs at error priority behind a run of '=' characters; nothing is logged when DEBUG is
	 * false.
	 */
	public static void logDebug(String str) {
		if (DEBUG) {
			Log.e(DEBUG_TAG, "============" + str);
		}
	}

	/**
	 * Reads the stream to its end in the default charset, so it is consumed, and it is not closed
	 * here; readLine strips line breaks and none are re-added, so lines run together. If an
	 * IOException stops reading, whatever was read so far is still logged.
	 */
	public static void logDebug(InputStream is) {
		if (DEBUG) {
			StringBuffer sb = new StringBuffer();
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(is));
				String nextLine = "";
				while ((nextLine = in.readLine()) != null) {
					sb.append(nextLine);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

			Log.d(DEBUG_TAG, sb.toString());
		}
	}

	/**
	 * 获取当前APK程序的版本号
	 * 
	 * @param context
	 * @return
	 */
	public static String getApVersionName(Context context) {
		// Returns null when the package lookup fails; flags 0 are enough because only versionName
		// is read.
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionName = packInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}


	/**
	 * Haversine great-circle distance on a sphere of radius 6378137 m, returned in kilometres; a
	 * null argument throws on unboxing inside the try and the result is -1.
	 */
	public static double computeDistance(Double lat1, Double lon1, Double lat2, Double lon2) {
		double distance;
		try {
			int r = 6378137;// radius of earth
			double radLat1 = (lat1 * Math.PI / 180.0);
			double radLat2 = (lat2 * Math.PI / 180.0);
			double a = radLat1 - radLat2;
			double b = (lon1 * Math.PI / 180.0) - (lon2 * Math.PI / 180.0);
			// 2·asin(sqrt(haversine term)) is the central angle in radians; multiplying by r below
			// turns it into metres.
			distance = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2) + Math.cos(radLat1) * Math.cos(radLat2) * Math.pow(Math.sin(b / 2), 2)));
			distance = distance * r;

			// Math.round returns a long, so dividing by 10000 is integer division that cancels the
			// ×10000 and drops the fraction of a metre; dividing by 1000.0 then converts to
			// kilometres. Example: 1234.5678 m → 12345678 → 1234 → 1.234 km.
			distance = Math.round(distance * 10000) / 10000 / (double) 1000;

		} catch (Exception e) {
			distance = -1;
			e.printStackTrace();
		}
		return distance;
	}

	/**
	 * 是否连接网络
	 * 
	 * @return
	 */
	public static boolean isNetWorkConnect(Context mContext) {
		// True only when the active network is both available and connected and the last probe in
		// NET_WORK_STATE did not fail; with no active network info it stays false, and an
		// exception also gives false.
		boolean netstate = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isAvailable() && info.isConnected()) {
					netstate = true;
				} else {
					netstate = false;
				}
			}
			Utils.logDebug("****net work is connect=" + netstate);
			// NET_WORK_STATE starts true and is lowered only by pingNetwork or pingNetworkHttp, so
			// before any probe this reduces to the system state.
			if (netstate && NET_WORK_STATE) {
				netstate = true;
			} else {
				netstate = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return netstate;
	}

	/**
	 * 是否有网络
	 * 
	 * @return
	 */
	public static boolean getNetWorkStatus(Context mContext) {
		// Same system check as isNetWorkConnect but ignores NET_WORK_STATE and has no try, so an
		// exception from the system service reaches the caller.
		boolean netstate = false;
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if (info != null) {
			if (info.isAvailable() && info.isConnected()) {
				netstate = true;
			} else {
				netstate = false;
			}
		}
		logDebug("***the net status is" + netstate);
		return netstate;
	}

	/**
	 * Treats the ping as a success only if its output contains the round-trip statistics line; the
	 * outcome is also stored in NET_WORK_STATE for isNetWorkConnect.
	 */
	public static boolean pingNetwork() {
		boolean reachable = true;
		try {
			logDebug("*****ping net work begin");
			// Blocks the calling thread until ping exits, one packet with a one-second deadline;
			// executeCmd returns an empty string on failure, which counts as unreachable.
			String result = executeCmd("ping -c 1 -w 1 baidu.com", false);
			logDebug("*******ping wifi result***********" + result);
			if (result.contains("rtt min/avg/max/mdev")) {
				NET_WORK_STATE = true;
				reachable = true;
			} else {
				NET_WORK_STATE = false;
				reachable = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			reachable = false;
		}
		return reachable;
	}
	
	/**
	 * Returns the command's standard output with every line ending in '\n', or an empty string on
	 * any exception; standard error is never read. With sudo true the whole command is passed as
	 * one argument to su -c.
	 */
	public static String executeCmd(String cmd,boolean sudo){
        try {
            Process p ;
            // Runtime.exec(String) splits on whitespace and starts the program directly, without a
            // shell, so pipes or redirects in cmd are not interpreted.
            if(!sudo)
                p= Runtime.getRuntime().exec(cmd);
            else{
                p= Runtime.getRuntime().exec(new String[]{"su","-c",cmd});
            }
 
            BufferedReader stdInput = new BufferedReader(new 
                 InputStreamReader(p.getInputStream()));
 
            String s ="";
            String ret = "";
            // Reading to end of stream waits until the process closes its output, which normally
            // means it has exited.
            while ((s = stdInput.readLine()) != null) {
                ret += s+"\n";
            }
            // Runs only after the output is drained; a process still alive at this point is
            // killed.
            p.destroy();
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

	/**
	 * HTTP reachability probe: only status 200 counts, so a redirect or error status reports
	 * false, as does any exception including a connect timeout. The result overwrites
	 * NET_WORK_STATE either way.
	 */
	public static boolean pingNetworkHttp() {
		boolean result = false;
		try {
			HttpGet request = new HttpGet("http://www.baidu.com");
			HttpParams httpParameters = new BasicHttpParams();
			// Only the connection timeout is bounded, 3000 ms; the socket read timeout keeps its
			// default.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
			HttpClient httpClient = new DefaultHttpClient(httpParameters);
			HttpResponse response = httpClient.execute(request);
			int status = response.getStatusLine().getStatusCode();
			logDebug("*****http status=" + status);
			if (status == 200) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}
		NET_WORK_STATE = result;
		return result;
	}

	/**
	 * 获取GPS是否开启
	 * 
	 * @param context
	 * @return
	 */
	public static boolean getGpsStatus(Context context) {
		boolean bRet = false;
		// Reports whether the GPS provider is enabled in settings, not whether a position fix is
		// available.
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		bRet = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		return bRet;
	}


	/**
	 * 得到的time是毫秒，的日期
	 * 
	 * @param time
	 * @return yyyy-MM-dd HH:mm
	 */
	public static String getDateFromStr(String time) {
		// time must be epoch milliseconds as decimal text; the format uses the device's default
		// time zone, and a null or non-numeric string is caught and null returned.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Date date = new Date();
		String dateString = null;
		try {
			date = new Date(Long.parseLong(time));
			dateString = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 得到的time是毫秒，的日期
	 * 
	 * @param time
	 * @return yyyyMMdd
	 */
	public static String getDateFromYMD(String time) {
		// Same parsing as getDateFromStr, formatted as eight digits year, month, day; null on
		// unparsable input.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Date date = new Date();
		String dateString = null;
		try {
			date = new Date(Long.parseLong(time));
			dateString = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 得到日期
	 * 
	 * @param timeMillsecondes
	 * @return
	 */
	public static String getDateFormat(long timeMillsecondes) {
		// Formats epoch milliseconds directly, in the device's default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String dateString = null;
		try {
			Date date = new Date(timeMillsecondes);
			dateString = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 获取时间，格式为yyyy-MM-dd HH:mm:ss
	 * 
	 * @param timeMillsecondes
	 * @return
	 */
	public static String getDateFormat2(long timeMillsecondes) {
		// Same as getDateFormat with seconds added.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = null;
		try {
			Date date = new Date(timeMillsecondes);
			dateString = sdf.format(date);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return dateString;
	}

	/**
	 * 取得显示距离 距离保留的小数点位数
	 * 
	 * @param distance
	 *            距离
	 * @param accuracy
	 *            精度，保留小数点的位数 0:保留整数 1：保留小数点后1位
	 * @return
	 */
	public static String getDistance(double distance, int accuracy) {
		// Builds a DecimalFormat pattern of '.' followed by accuracy '#' characters, so at most
		// accuracy fraction digits appear and trailing zeros are dropped; any error yields "0".
		String tempString = "";
		try {

			logDebug("****distance=" + distance);
			String formatnummber = "";
			if (accuracy >= 0) {
				formatnummber = formatnummber + ".";
			}

			for (int i = 0; i < accuracy; i++) {
				formatnummber = formatnummber + "#";
			}
			DecimalFormat df = new DecimalFormat(formatnummber);
			tempString = df.format(distance);
			// A pattern whose digits all follow the '.' keeps the separator even without a
			// fraction, e.g. accuracy 1 and 3.0 give "3.", accuracy 0 and 3.7 give "4."; the dot
			// is cut here to "3" and "4". Such a pattern also has no minimum integer digit, so
			// 0.46 with accuracy 1 gives ".5".
			if (tempString.endsWith(".")) {
				tempString = tempString.substring(0, tempString.lastIndexOf("."));
			}
		} catch (Exception e) {
			tempString = "0";
		}
		return tempString;

	}

	/**
	 * 显示message
	 * 
	 * @param mContext
	 * @param text
	 */
	public static void showToast(Context mContext, String text) {
		// When DEBUG is false, texts equal to the error prefix followed by null, with or without a
		// space, or starting with that prefix followed by Java, are dropped silently. A null text
		// throws here, outside the try.
		if (DEBUG || (!text.equalsIgnoreCase("错误:null") && !text.equalsIgnoreCase("错误: null") && !text.startsWith("错误:Java") && !text.startsWith("错误: Java"))) {
			try {
				LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent so the layout's own root becomes the toast view; the
				// message goes into its tvMessage TextView.
				View toastRoot = inflater.inflate(R.layout.toast_layout, null);
				LinearLayout linearLayout = (LinearLayout) toastRoot.findViewById(R.id.toast_layout);
				TextView mTextView = (TextView) toastRoot.findViewById(R.id.tvMessage);
				mTextView.setText(text);
				Toast toast = new Toast(mContext);
				// Centred on screen with no offset and shown for the short duration.
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.setView(toastRoot);
				toast.setDuration(Toast.LENGTH_SHORT);
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 生成序列号
	 * 
	 * @return
	 */
	public static String createSerialNumber(String phonenumber) {
		// Joins the given number and a millisecond timestamp with '-', as
		// number-yyyyMMddHHmmssSSS; two calls in the same millisecond give the same value, and a
		// null number is appended as the text "null".
		StringBuilder buff = new StringBuilder();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
			Date date = new Date();
			String time = sdf.format(date);
			buff.append(phonenumber).append("-").append(time);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return buff.toString();
	}
	
	/**
	 * Last reachability probe result, written by pingNetwork and pingNetworkHttp and combined into
	 * isNetWorkConnect; starts true so the app counts as online until a probe fails.
	 */
	public static boolean NET_WORK_STATE = true;
	
	/**
	 * Same lookup as getApVersionName but the exception is swallowed without a stack trace; null
	 * on failure.
	 */
	public static String getAPKVersionName(Context mContext) {
		String versionName = null;
		try {
			String pkName = mContext.getPackageName();
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(pkName, 0);
			versionName = pi.versionName;
		} catch (Exception e) {
		}
		return versionName;
	}
	
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public static int getAPKVersionCode(Context mContext) {
		int versionCode = -1;
		try {
			String pkName = mContext.getPackageName();
			PackageInfo pi = mContext.getPackageManager().getPackageInfo(pkName, 0);
			versionCode = pi.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	/**
	 * Downloads strurl into path/filename, creating the folder first and overwriting any existing
	 * file; a non-2xx status returns false before the file is opened, and true is returned only
	 * after the body is written and flushed.
	 */
	public static boolean downloadBIN(String strurl, String path, String filename, DownloadCallBackInterface downloadCallBackInterface) {
		boolean result = false;
		HttpClient httpclient = null;
		HttpGet get = null;
		HttpResponse httpResponse = null;
		HttpEntity httpEntity = null;
		InputStream in = null;
		FileOutputStream out = null;
		try {
			httpclient = new DefaultHttpClient();
			get = new HttpGet(strurl);
			httpResponse = httpclient.execute(get);
			int statusCode = httpResponse.getStatusLine().getStatusCode();
			if (statusCode < 200 || statusCode >= 300) {
				return false;
			}
			httpEntity = httpResponse.getEntity();
			// getContentLength is -1 when the server sends no length, and that value reaches the
			// callback unchanged as the total.
			long length = httpEntity.getContentLength();
			in = httpEntity.getContent();
			if (in != null) {
				File dir = new File(path);
				dir.mkdirs();
				File file = new File(path, filename);
				out = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int readed;
				int readedTotal = 0;
				// After each chunk of at most 1024 bytes the callback gets the running total on
				// the calling thread, e.g. a 2500-byte body read in full chunks reports 1024,
				// 2048, 2500.
				while ((readed = in.read(buffer)) != -1) {
					out.write(buffer, 0, readed);
					readedTotal += readed;
					if (downloadCallBackInterface != null) {
						downloadCallBackInterface.callBack(readedTotal, length);
					}
				}
			}
			out.flush();
			result = true;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return result;
	}
	
	/**
	 * Posts the raw bytes of the file at path as the request body and returns the response body
	 * with its line breaks removed; on failure it returns "" or whatever was read before the
	 * error.
	 */
	public static String uploadFile(String urlpath,String path,String filename,DownloadCallBackInterface downloadCallBackInterface){
		String result="";
		try{
			URL url = new URL(urlpath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true); // Allow Inputs
			conn.setDoOutput(true); // Allow Outputs
			conn.setUseCaches(false); // Don't use a Cached Copy
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Charset", "UTF-8");
			// Content-Length is taken from the file size before writing so it matches the bytes
			// streamed below; the form-urlencoded type is only a header and the file bytes are
			// sent as they are.
			conn.setRequestProperty("Content-Length", String.valueOf(new File(path).length()));
			conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
	        DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			//写文件
	        FileInputStream fis = new FileInputStream(path);
	        // Copies the file into the request in 8 KiB chunks.
	        byte[] buffer = new byte[8192]; // 8k
	        int count = 0;
	        while ((count = fis.read(buffer)) != -1)
	        {
	            dos.write(buffer, 0, count);
	        }
	        fis.close();
	        
	        // After the flush, getInputStream waits for the reply and throws for a 4xx or 5xx
	        // status, which lands in the catch.
	        dos.flush();
	        
			// 读取返回数据
			InputStream is = conn.getInputStream();
			InputStreamReader isr = new InputStreamReader(is, "utf-8");
			BufferedReader br = new BufferedReader(isr);
			String line;
			while ((line = br.readLine()) != null) {
				result+=line;
			}
			logDebug("***upload file result="+result);
			dos.close();
			is.close();
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
	}

	public static void installAPK(Context mContext, String appPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + appPath), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public static String SESSION_TIMEOUT_ERROR_CODE = "3";

	public static String PAGE_SIZE = "10";
	
	/**
	 * If the response is wrapped in that XML string element, returns the text between the opening
	 * tag and the first closing tag, otherwise returns data unchanged; 21 is the length of the
	 * opening tag, so the substring starts just after it. Null data throws inside the try and null
	 * is returned.
	 */
	public static String getJsonString(String data) {
		try {
			String str = data;
			if (data.contains("<string xmlns=\"Cudo\">")) {
				str = data.substring(data.indexOf("<string xmlns=\"Cudo\">") + 21, data.indexOf("</string>"));
			}
			return str;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads only the first row of the USER table into a User, or returns null when the table is
	 * empty or the query fails; the cursor and helper are closed after the try so both paths
	 * release them.
	 */
	public static User getMyUser(Context mContext) {
		User user = null;
		Cursor cursor = null;
		DatabaseHelper databaseHelper = null;
		try {
			databaseHelper = new DatabaseHelper(mContext);
			cursor = databaseHelper.query(DataType.USER, null, null, null, null);
			if (cursor != null && cursor.getCount() > 0) {
				user = new User();
				cursor.moveToFirst();
				// getColumnIndex gives -1 for a missing column and reading index -1 throws, so the
				// catch then returns a User filled only up to that column.
				user.setAccount(cursor.getString(cursor.getColumnIndex("account")));
				user.setPassword(cursor.getString(cursor.getColumnIndex("password")));
				user.setWeixin(cursor.getString(cursor.getColumnIndex("wei_xin")));
				user.setName(cursor.getString(cursor.getColumnIndex("name")));
				user.setPersonId(cursor.getString(cursor.getColumnIndex("person_id")));
				user.setAvatar(cursor.getString(cursor.getColumnIndex("avatar")));
				// Flags are stored as integers; is_dealer becomes a boolean by comparing with 0,
				// while these two are passed on as ints.
				user.setIsRememberPassword(cursor.getInt(cursor.getColumnIndex("is_remember_password")));
				user.setIsAutoLogin(cursor.getInt(cursor.getColumnIndex("is_auto_login")));
				user.setMajorDepartmentDisplay(cursor.getString(cursor.getColumnIndex("major_department_display")));
				user.setOrganizationDisplay(cursor.getString(cursor.getColumnIndex("organization_display")));
				user.setDealer(cursor.getInt(cursor.getColumnIndex("is_dealer")) != 0);
				user.setUserRole(cursor.getInt(cursor.getColumnIndex("user_role")));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (cursor != null) {
			cursor.close();
		}
		if (databaseHelper != null) {
			databaseHelper.close();
		}
		return user;
	}

	/**
	 * Hashes the UTF-8 bytes of str with MD5 and returns lowercase hex; each byte is masked with
	 * 0xFF to read it unsigned and padded to two digits, e.g. byte 0x0a becomes "0a" rather than
	 * "a", giving 32 characters in all.
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;
		try {
			messageDigest = MessageDigest.getInstance("MD5");
			messageDigest.reset();
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			byte[] byteArray = messageDigest.digest();
			StringBuffer md5StrBuff = new StringBuffer();
			for (int i = 0; i < byteArray.length; i++) {
				if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
					md5StrBuff.append("0").append(Integer.toHexString(0xFF & byteArray[i]));
				} else {
					md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
				}
			}
			return md5StrBuff.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 取得年、月、日
	 * 
	 * @param time
	 * @return
	 */
	public static String getSubTime(String time) {
		// Keeps the first 10 characters, the yyyy-MM-dd part of a yyyy-MM-ddTHH:mm:ss timestamp;
		// shorter strings come back as given and null comes back as null.
		String ntime = time;
		try {
			if (time.length() > 10) {
				ntime = time.substring(0, 10);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ntime;
	}

	/**
	 * 取得年、月、日、时，分
	 * 
	 * @param time
	 * @return
	 */
	public static String getSubTimeWithHM(String time) {
		// Keeps the first 16 characters and turns the 'T' separator into a space, so
		// yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm; the replacement runs only when the input
		// is longer than 16, so a string of exactly 16 keeps its 'T'.
		String ntime = time;
		try {
			if (time.length() > 16) {
				ntime = time.substring(0, 16);
				ntime = ntime.replace("T", " ");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ntime;
	}
	
	/**
	 * Appends count independent decimal digits from SecureRandom, so leading zeros can occur and
	 * the length is exactly count; count 0 or less gives an empty string.
	 */
	public static String getRadomValidCode(int count) {
		String code = "";
		SecureRandom secureRandom = new SecureRandom();
		for (int i = 0; i < count; i++) {
			int random = secureRandom.nextInt(10);
			code = code + random;
		}
		// Logs a fixed message only, not the code.
		logDebug("****valid code generated");
		return code;
	}

	/**
	 * 获取屏幕的高度和宽度
	 * 
	 * @param mContext
	 * @return 返回宽度和高度的列表[高度,宽度]
	 */
	public static int[] getWindowHeightAndWidth(Activity mContext) {

		// Returns {height, width}: dw is filled from getHeight and dh from getWidth, whatever the
		// local names suggest. Both entries stay 0 if the display lookup fails.
		int[] param = new int[2];
		try {
			Display currDisplay = mContext.getWindowManager().getDefaultDisplay();
			int dw = currDisplay.getHeight();
			int dh = currDisplay.getWidth();
			param[0] = dw;
			param[1] = dh;
			Utils.logDebug("****window height=" + dw + ",width=" + dh);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return param;
	}

	public static boolean isExternalStorageRemovable() {
		// API 9 added Environment.isExternalStorageRemovable; older versions are assumed
		// removable.
		if (Build.VERSION.SDK_INT >= 9) {
			return Environment.isExternalStorageRemovable();
		}
		return true;
	}

	public static File getExternalCacheDir(Context context) {
		// Both overloads build the same path: the external storage root followed by
		// STORE_CACHE_PATH, without creating it.
		String cacheDir = STORE_CACHE_PATH;
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	public static File getExternalCacheDir() {
		String cacheDir = STORE_CACHE_PATH;
		return new File(Environment.getExternalStorageDirectory().getPath() + cacheDir);
	}

	/**
	 * 获得缓存文件的路径
	 * 
	 * @param context
	 * @param uniqueName
	 * @return
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		// Both branches of the conditional yield the same path, so the result is the external
		// folder whatever the mount state; uniqueName becomes a subfolder.
		final String cachePath = Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED && isExternalStorageRemovable() ? getExternalCacheDir(context).getPath()
				: getExternalCacheDir(context).getPath();

		File dicPath = new File(cachePath + File.separator + uniqueName);
		if (!dicPath.exists()) {
			// A failed mkdirs, e.g. with storage not mounted, is not reported; the caller receives
			// the File either way and must check exists.
			dicPath.mkdirs();
		}
		return dicPath;
	}

	/**
	 * 获得缓存文件的路径
	 * 
	 * @param context
	 * @return
	 */
	public static File getDiskCacheDir(Context context) {
		final String cachePath = Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED && isExternalStorageRemovable() ? getExternalCacheDir(context).getPath()
				: getExternalCacheDir(context).getPath();

		// Uses the app's version name as the subfolder, so each installed version gets its own
		// cache folder; a null version name makes a folder named "null".
		File dicPath = new File(cachePath + File.separator + getAPKVersionName(context));
		if (!dicPath.exists()) {
			dicPath.mkdirs();
		}
		return dicPath;
	}

	/**
	 * 获得缓存文件的路径
	 * 
	 * @param context
	 * @return
	 */
	public static File getDiskOfflineCacheDir(Context context) {
		final String cachePath = Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED && isExternalStorageRemovable() ? getExternalCacheDir(context).getPath()
				: getExternalCacheDir(context).getPath();

		// Returns the base folder itself; File drops the trailing separator when it normalises the
		// path.
		File dicPath = new File(cachePath + File.separator);
		if (!dicPath.exists()) {
			dicPath.mkdirs();
		}
		return dicPath;
	}

	/**
	 * 创建存放文件的文件夹
	 * 
	 * @param context
	 * @param uniqueName
	 */
	public static void createFilePath(Context context, String uniqueName) {
		// getDiskCacheDir has already tried to create the folder, so this mkdirs only matters if
		// that attempt failed.
		File f = getDiskCacheDir(context, uniqueName);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * 创建存放文件的文件夹
	 * 
	 * @param context
	 */
	public static void createFilePath(Context context) {
		File f = getDiskCacheDir(context);
		if (!f.exists()) {
			f.mkdirs();
		}
	}

	/**
	 * 获得文件的存放的路径
	 * 
	 * @param context
	 * @return
	 */
	public static String getStorePath(Context context) {
		// Returns "" instead of a path when the versioned folder could not be created.
		File f = getDiskCacheDir(context);
		if (f.exists()) {
			return f.getAbsolutePath();
		}
		return "";
	}

	@SuppressWarnings("deprecation")
	public static long getUsableSpace(File path) {
		// From API 9 File.getUsableSpace is used; older versions multiply block size by free
		// blocks from StatFs.
		if (Build.VERSION.SDK_INT >= 9) {
			return path.getUsableSpace();
		}
		final StatFs stats = new StatFs(path.getPath());
		// Both factors are widened to long before multiplying so large volumes do not overflow
		// int, e.g. 4096-byte blocks × 1,000,000 free blocks = 4,096,000,000, above
		// Integer.MAX_VALUE.
		return (long) stats.getBlockSize() * (long) stats.getAvailableBlocks();
	}

	public static boolean hasExternalCacheDir() {
		// Checks only for API level 8 or above, where Context.getExternalCacheDir exists; mount
		// state is not checked.
		return Build.VERSION.SDK_INT >= 8;
	}

	/**
	 * 将数据写入到SD内存
	 * 
	 * @param source
	 *            数据来源
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 */
	public static void writeToSdcard(InputStream source, String filePath, String fileName) {
		// filePath and fileName are joined with no separator, so filePath must end with one; an
		// existing file is deleted first, a failure deletes the partly written file, and the
		// source stream is left open for the caller.
		FileOutputStream fos = null;
		try {
			if (source != null) {
				File dir = new File(filePath);
				dir.mkdirs();
				File photoFile = new File(filePath + fileName);
				if (photoFile.exists()) {
					photoFile.delete();
				}
				fos = new FileOutputStream(photoFile);
				byte[] data = new byte[1024];
				int count = 0;
				// Copies in 1 KiB chunks until the stream ends.
				while ((count = source.read(data)) != -1) {
					fos.write(data, 0, count);
				}
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			File photoFile = new File(filePath + fileName);
			if (photoFile.exists()) {
				photoFile.delete();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 将数据写入到SD内存
	 * 
	 * @param source
	 *            数据来源
	 * @param filePath
	 *            文件路径
	 * @param fileName
	 *            文件名称
	 */
	public static void writeToSdcard(byte[] source, String filePath, String fileName) {
		// Same contract as the stream overload, with the whole array written in one call.
		FileOutputStream fos = null;
		try {
			if (source != null && source.length > 0) {
				File dir = new File(filePath);
				dir.mkdirs();
				File photoFile = new File(filePath + fileName);
				if (photoFile.exists()) {
					photoFile.delete();
				}
				fos = new FileOutputStream(photoFile);
				fos.write(source);
			}
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			File photoFile = new File(filePath + fileName);
			if (photoFile.exists()) {
				photoFile.delete();
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 读取文件的内容
	 * 
	 * @param filePath
	 * @return
	 */
	public static String readFile(String filePath) {
		// Reads in the default charset and rejoins the lines with '\n', so CRLF endings become LF
		// and every line, the last included, ends with '\n'; returns "" if the file cannot be
		// read.
		File file = new File(filePath);
		String content = "";
		FileInputStream fin = null;
		try {
			fin = new FileInputStream(file);
			BufferedReader reader = new BufferedReader(new InputStreamReader(fin));
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line).append("\n");
			}
			content = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fin != null) {
				try {
					fin.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return content;
	}

	/**
	 * Copies the asset named srFile out of the APK's assets to the file path dtFile, overwriting
	 * it; errors are only printed.
	 */
	public static void copyfile(Context mContext, String srFile, String dtFile) {

		try {
			File f2 = new File(dtFile);

			InputStream in = mContext.getAssets().open(srFile);

			OutputStream out = new FileOutputStream(f2);

			byte[] buf = new byte[1024];

			int len;

			// read returns -1 at the end; testing for > 0 also stops on a zero-length read.
			while ((len = in.read(buf)) > 0) {

				out.write(buf, 0, len);

			}

			in.close();

			out.close();

			System.out.println("File copied.");

		}

		catch (FileNotFoundException ex) {

			ex.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}

	}

	/**
	 * 解压文件
	 * 
	 * @param zipfile
	 *            原文件
	 * @param destDir
	 *            目标文件夹
	 */
	public static int unZip(String zipfile, String destDir) {
		// Makes sure destDir ends with a separator before entry names are appended; a path ending
		// in a single '/' still gains "//", which the file system reads as one separator.
		if (!destDir.endsWith("//"))
			destDir = destDir + "//";
		byte b[] = new byte[1024 * 8];
		int length;
		try {
			// The canonical destination ends with File.separator so the prefix test below cannot
			// match a sibling folder whose name merely begins with the same text, e.g. /data/out
			// against /data/outside.
			String destPath = new File(destDir).getCanonicalPath() + File.separator;
			ZipFile zipFile = new ZipFile(new File(zipfile));
			Enumeration<?> enumeration = zipFile.entries();
			ZipEntry zipEntry = null;
			while (enumeration.hasMoreElements()) {
				zipEntry = (ZipEntry) enumeration.nextElement();

				// Entry names are appended as they stand; getCanonicalPath resolves any '..'
				// segments before the containment check.
				File loadFile = new File(destDir + zipEntry.getName());
				// 跳过会解压到目标文件夹之外的条目
				if (!loadFile.getCanonicalPath().startsWith(destPath)) {
					continue;
				}

				if (zipEntry.isDirectory()) {
					// 文件是文件夹
					loadFile.mkdirs();
				} else {
					// Parent folders are created for file entries because an archive need not list
					// its directories as entries.
					if (!loadFile.getParentFile().exists())
						loadFile.getParentFile().mkdirs();
					// An existing file at the entry's path is overwritten.
					OutputStream outputStream = new FileOutputStream(loadFile);
					InputStream inputStream = zipFile.getInputStream(zipEntry);
					while ((length = inputStream.read(b)) > 0)
						outputStream.write(b, 0, length);
					outputStream.close();
					inputStream.close();
				}
			}

			System.out.println(" 文件解压成功 ");
		} catch (IOException e) {
			e.printStackTrace();
			// Returns -1 on any I/O error, possibly after some entries were already written, and 1
			// on success; entries outside the destination are skipped, not counted as errors.
			return -1;
		}
		return 1;
	}

	/**
	 * 获取格式化的时间字符串
	 * 
	 * @param date
	 * @return
	 */
	public static String getFormatTime(long date) {
		// Converts milliseconds to hours, minutes and seconds with two-digit fields, e.g.
		// 3,725,000 ms → 3725 s → 1 h, 2 min, 5 s → "01:02:05"; hours are not capped at 24, and
		// 100 or more print three digits.
		String formatTime = "00:00:00";
		try {
			date = date / 1000;
			int h, m, s;
			h = (int) (date / 3600);
			m = (int) (date % 3600 / 60);
			s = (int) (date % 60);
			formatTime = formatInt(h) + ":" + formatInt(m) + ":" + (formatInt(s));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return formatTime;
	}

	public static String formatInt(int num) {
		// Pads 0 through 9 with one leading zero.
		return num < 10 ? "0" + num : "" + num;
	}

	public static Bitmap convertViewToBitmap(View view) {
		// Measuring with UNSPECIFIED lets the view take its natural size, and layout at 0,0 gives
		// it bounds so it can be drawn without being attached to a window; the bitmap returned is
		// the view's drawing cache, which stays enabled.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		logDebug("****measure width=" + view.getMeasuredWidth() + ",measure height=" + view.getMeasuredHeight());
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}

	/*** 设置动画效果 */
	public static void showAnimation(View mView, float x, float y) {
		// 设置平移动画
		TranslateAnimation transAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, -.5f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f);
		// Slides the view left by half its parent's width over 100 ms, and fillAfter keeps the end
		// position.
		transAnimation.setDuration(100);
		transAnimation.setFillAfter(true);
		mView.startAnimation(transAnimation);
		// Rotates 0 to 30 degrees about the pixel point (x, y) in the view's own coordinates;
		// startAnimation sets this as the view's animation in place of the translation started
		// above.
		RotateAnimation ra = new RotateAnimation(0.0f, +30.0f, x, y);
		ra.setDuration(100);
		ra.setFillAfter(true);
		mView.startAnimation(ra);
	}
	
	/**
	 * Nickname last confirmed in openChangeNickNamePrompt; it is stored before the server request
	 * is sent, so it holds the new value whatever the server answers.
	 */
	public static String mNickName;

	/**** 判断Application是否退到后台 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		// Looks only at the top task and returns true when its top activity belongs to another
		// package; an empty or null task list gives false.
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (tasks != null && !tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	public static String getRealPathFromUri(Activity activity, Uri contentUri) {
		// Resolves a media content URI to a file path from the DATA column of the first row;
		// managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		String[] proj = { MediaStore.Images.Media.DATA };
		@SuppressWarnings("deprecation")
		Cursor cursor = activity.managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public static int findCommunityMessageInList(ArrayList<CommunityMessage> messageList, String messageID) {
		int messageIndex = -1;
		// Linear search for the first message whose ID equals messageID, or -1; a message with a
		// null ID throws.
		for (int i = 0; i < messageList.size(); i++) {
			CommunityMessage nextMessage = messageList.get(i);
			if (nextMessage.getCommnityMessageID().equals(messageID)) {
				messageIndex = i;
				break;
			}
		}
		return messageIndex;
	}

	public static String wechat_time(String time) {
		String value_time = "";
		try {
			// The '+08:00' suffix is matched as literal text, not read as an offset, so the time
			// is taken in the device's default zone; input without that exact suffix fails to
			// parse and "" is returned.
			SimpleDateFormat oldDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
			SimpleDateFormat newDate = new SimpleDateFormat("MM-dd HH:mm:ss");
			Date date = oldDate.parse(time);
			value_time = newDate.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value_time;
	}

	public static String long_value_time(String time) {
		String value_time = "";
		try {
			SimpleDateFormat oldDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
			// Same parsing, output as ten digits: month, day, hour, minute, second.
			SimpleDateFormat newDate = new SimpleDateFormat("MMddHHmmss");
			Date date = oldDate.parse(time);
			value_time = newDate.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return value_time;
	}

	public static Pattern getTopicPattern() {
		// Matches a topic wrapped in '#' with at least one character inside and no '#' or
		// whitespace, e.g. "#news#" within "see #news# now".
		Pattern p = Pattern.compile("#[^#\\s]+#");
		return p;
	}

	public static Pattern getSGMPattern() {
		Pattern p = Pattern.compile("sgmels://[-\\w]+\\??[-&=\\w]+");
		return p;
	}

	public static Pattern getHttpPattern() {
		// Matches http or https URLs with an optional port and path; a query after '?' takes every
		// following non-whitespace character.
		Pattern p = Pattern.compile("https?://([-\\w\\.]+)+(:\\d+)?(/([\\w/_\\.]*(\\?\\S+)?)?)?");
		return p;
	}

	/**
	 * Decodes the bytes as UTF-8; null input gives null.
	 */
	public static String getResponseString(byte[] bytearray) {
		String ret = null;
		if (bytearray != null) {
			try {
				ret = new String(bytearray, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
		}
		return ret;
	}

	/**
	 * @Title: openAppLink
	 * @Description: 用对应的Activity打开@, # 或者 http开头的超链接文本
	 * */
	public static void openAppLink(Activity activity, String text) {
		// Dispatches on the leading characters: "@name" opens that user's dashboard, "#topic#"
		// opens the topic list, anything starting with "http" opens the in-app web view and
		// "sgmels" goes through openUrlScheme; other text does nothing. Prefix tests are
		// case-sensitive.
		if (text.startsWith("@")) {
			String nickName = text.substring(1);
			Intent intent = new Intent(activity, CommunityDashboardActivity.class);
			intent.putExtra("nickname", nickName);
			activity.startActivity(intent);
		} else if (text.startsWith("#")) {
			// Drops the first and last character, as text matched by getTopicPattern is closed by
			// '#', so "#news#" gives "news".
			String topic = text.substring(1, text.length() - 1);
			Intent intent = new Intent(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_TOPIC, topic);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.topic);
			activity.startActivity(intent);
		} else if (text.startsWith("http")) {
			Intent intent = new Intent(activity, CordovaWebActivity.class);
			intent.putExtra("title", "浏览网页");
			intent.putExtra("url", text);
			activity.startActivity(intent);
		} else if (text.startsWith("sgmels")) { // 不用http打开，就要用URL Scheme打开
			openUrlScheme(activity, text);
		}
	}

	public static String getParamValue(String url, String paramString) {
		Uri uri = Uri.parse(url);
		// Returns the decoded value of the named query parameter, or null if the URL has none.
		String result = uri.getQueryParameter(paramString);
		return result;
	}

	/**
	 * @Title: openUrlScheme
	 * @Description: 用URL Scheme打开超链接文本
	 * */
	public static void openUrlScheme(Activity activity, String url) {

		// Checks run top to bottom and the first match wins; each branch sets a target activity
		// and extras, and the single startActivity at the end launches it. equalsIgnoreCase
		// branches ignore case, startsWith branches do not.
		Intent intent = new Intent();
		if (url.equalsIgnoreCase("sgmels://bulletin")) {
			intent.setClass(activity, NewsNoticesActivity.class);
		} else if (url.startsWith("sgmels://bulletin?id=")) {
			intent.setClass(activity, NewsNoticesDetailActivity.class);
			intent.putExtra(NewsNoticesDetailActivity.INTENT_KEY_NOTICE_ID, getParamValue(url, "id"));
		} else if (url.startsWith("sgmels://vct?id=")) {
			intent.setClass(activity, LiveCourseDetailActivity.class);

			// A VCT is built only to derive the course URL from its id; just that URL is passed
			// on.
			VCT vct = new VCT();
			vct.setVctId(getParamValue(url, "id"));
			intent.putExtra(LiveCourseDetailActivity.INTENT_KEY_URL, vct.getCourseURL());
		} else if (url.startsWith("sgmels://program?path=favourites")) {
			intent.setClass(activity, ProgramListActivity.class);
			intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.favourite);
		} else if (url.startsWith("sgmels://program?path=recents")) {
			intent.setClass(activity, ProgramListActivity.class);
			intent.putExtra(ProgramListActivity.INTENT_KEY_MODE, ProgramListMode.recent);
		} else if (url.startsWith("sgmels://program?id=")) {
			intent.setClass(activity, ScheduleDetailActivity.class);
			intent.putExtra("programId", getParamValue(url, "id"));
		} else if (url.equalsIgnoreCase("sgmels://blog?path=alertMessages")) { // @我的
			intent.setClass(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.atList);
		} else if (url.equalsIgnoreCase("sgmels://blog?path=alertComments")) { // 评论@我的
			intent.setClass(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.commentAtList);
		} else if (url.equalsIgnoreCase("sgmels://blog?path=comments")) { // 评论我的
			intent.setClass(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.comment);
		} else if (url.equalsIgnoreCase("sgmels://blog?path=clickGoods")) { // 赞我的
			intent.setClass(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.thumbup);
		} else if (url.equalsIgnoreCase("sgmels://blog?path=favourites")) { // 收藏
			intent.setClass(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.favourite);
		} else if (url.startsWith("sgmels://blog?path=topics&name=")) { // 浏览话题
			intent.setClass(activity, CommunityMessageListActivity.class);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_MODE, CommunityMessageListMode.topic);
			intent.putExtra(CommunityMessageListActivity.INTENT_KEY_TOPIC, getParamValue(url, "name"));
		} else if (url.equalsIgnoreCase("sgmels://blog?path=pmlist")) { // 私信列表
			intent.setClass(activity, MyPMListActivity.class);
		} else if (url.startsWith("sgmels://blog?path=pm&nickName=")) { // 私信
			intent.setClass(activity, Chating.class);
			intent.putExtra(Chating.INTENT_KEY_NICKNAME, getParamValue(url, "nickName"));
		} else if (url.startsWith("sgmels://blog?path=dashboard&nickName=")) { // 打开微友仪表盘
			intent.setClass(activity, CommunityDashboardActivity.class);
			intent.putExtra("nickname", getParamValue(url, "nickName"));
		} else if (url.startsWith("sgmels://blog?path=friends")) { // 朋友列表
			intent.setClass(activity, WeiUserListActivity.class);
			intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.following);

			String nickname = getParamValue(url, "nickName");
			// The nickname extra is added only when the link carries a non-empty value.
			if (nickname != null && nickname.length() > 0)
				intent.putExtra(WeiUserListActivity.INTENT_KEY_NICKNAME, nickname);
		} else if (url.startsWith("sgmels://blog?path=followers")) { // 听众列表
			intent.setClass(activity, WeiUserListActivity.class);
			intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.follower);

			String nickname = getParamValue(url, "nickName");
			if (nickname != null && nickname.length() > 0)
				intent.putExtra(WeiUserListActivity.INTENT_KEY_NICKNAME, nickname);
		} else if (url.startsWith("sgmels://blog?id")) { // 微博详情页
			intent.setClass(activity, CommunityMessageDetailActivity.class);
			intent.putExtra("messageID", getParamValue(url, "id"));
		} else if (url.equalsIgnoreCase("sgmels://mission")) { // 打开所有任务
			intent.setClass(activity, CordovaWebActivity.class);
			intent.putExtra("title", "所有任务");
			intent.putExtra("url", ServerRestClient.SERVER_URL + "/app/api/blog/allTask.jsp");
		} else if (url.equalsIgnoreCase("sgmels://message")) { // 消息列表
			intent.setClass(activity, UserNotificationMessageListActivity.class);
		} else if (url.equalsIgnoreCase("sgmels://blog?path=compose")) { // 写微博
			intent.setClass(activity, ComposeWeiboActivity.class);
		} else if (url.equalsIgnoreCase("sgmels://blog?path=addFriends")) { // 添加朋友
			intent.setClass(activity, WeiUserListActivity.class);
			intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.newFriend);
		} else if (url.equalsIgnoreCase("sgmels://plugin")) { // 插件列表
			intent.setClass(activity, UserPluginActivity.class);
		} else if (url.startsWith("sgmels://plugin?id=")) { // 插件详情页
			intent.setClass(activity, PluginDetailActivity.class);

			// The Plugin carries only its id and is passed to PluginDetailActivity as an extra.
			Plugin plugin = new Plugin();
			plugin.setPluginId(getParamValue(url, "id"));
			intent.putExtra(PluginDetailActivity.INTENT_KEY_PLUGIN, plugin);

		} else if (url.startsWith("sgmels://cordova?id=")) { // 打开插件
			intent.setClass(activity, UserPluginActivity.class);
			intent.putExtra("pluginid_to_open", getParamValue(url, "id"));
			intent.putExtra("param_string", url.substring("sgmels://cordova?".length()));
		} else if (url.equalsIgnoreCase("sgmels://home") || url.equalsIgnoreCase("sgmels://blog") || url.equalsIgnoreCase("sgmels://program") || url.equalsIgnoreCase("sgmels://vct") || url.equalsIgnoreCase("sgmels://exam")) { // 切换tab
			Uri uri = Uri.parse(url);
			intent.setAction("com.dorverix.geonlinelearning.changetab");
			intent.putExtra("tab", uri.getHost());
			activity.sendBroadcast(intent);
			return;
		} else {
			// Links matching no branch are ignored without launching anything.
			return;
		}

		activity.startActivity(intent);

	}

	// 字符串过滤
	public static String stringFilter(String str) {
		// Removes every character that is not an ASCII letter, digit or CJK ideograph in
		// U+4E00–U+9FA5, e.g. "a b!中1" becomes "ab中1"; spaces are removed too, so trim has nothing
		// left to strip.
		String regEx = "[^a-zA-Z0-9\u4E00-\u9FA5]"; // 清除掉所有特殊字符
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	

	// 打开用户微友昵称的输入对话框，
	// newOrUpdate == true，新建微友
	// newOrUpdate == false，更改昵称
	public static void openChangeNickNamePrompt(final boolean newOrUpdate, final Context context, String title, final AsyncHttpResponseHandler responseHandler) {

		// The dialog's only content is this EditText, filtered by stringFilter as the user types.
		final EditText input = new EditText(context);// 昵称编辑框

		// 监听文本框内容变化，过滤特殊字符
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

				// Filters the whole text on every change; setText re-enters this listener, but the
				// second pass finds nothing to remove, so the re-entry stops after one level.
				String editable = input.getText().toString();
				String str = stringFilter(editable.toString());
				if (!editable.equals(str)) {
					input.setText(str);
					// 设置新的光标所在位置
					input.setSelection(str.length());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		
		input.setLayoutParams(lp);

		// The dialog can be cancelled only when renaming; in create mode it can be closed only
		// through the confirm button, which also dismisses it.
		new AlertDialog.Builder(context).setTitle(title).setCancelable(!newOrUpdate).setIcon(android.R.drawable.ic_dialog_info).setView(input).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {

				String nickName = input.getText().toString().trim();

				// An empty name opens a fresh dialog titled with the error text, because the
				// confirm button has already dismissed this one; mode and handler carry over.
				if (nickName.length() == 0) {
					openChangeNickNamePrompt(newOrUpdate, context, "昵称不能为空", responseHandler);
				} else {
					// newOrUpdate chooses between creating the user and renaming it;
					// responseHandler receives the server result in both cases.
					mNickName = nickName;
					if (newOrUpdate) { // 如果是第一次用微友，要先创建微友
						ServerRestClient.createWeiUser(nickName, responseHandler);
					} else {
						ServerRestClient.updateNickName(nickName, responseHandler);
					}
				}
			}
		}).show();

	}


}
