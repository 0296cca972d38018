/*
 * Shows the user's installed plugins in a grid whose last cell is a placeholder that opens the
 * plugin list for adding more. The list is read first from a cached JSON file if one exists, or
 * else fetched from the server; each server response is parsed into mList and written back to that
 * cache. Tapping a plugin runs UnzipAndOpenTask, which downloads the zip if it is not cached,
 * unzips it into a shared directory and opens its index.html in CordovaWebActivity. A long press
 * enters delete mode and a double tap leaves it. UI work from background threads goes through
 * myHandler, whose REFRESH_VIEW step also opens, once, a plugin named in the launching intent.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;
import com.dorverix.geonlinelearning.model.Plugin;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.readystatesoftware.viewbadger.BadgeView;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserPluginActivity extends BaseActivity {

	public static final String INTENT_KEY_PLUGIN_ID_TO_OPEN = "pluginid_to_open";//用于打开插件的插件ID的Key
	public static final String INTENT_KEY_PARAM_STRING = "param_string";//用于传给插件的参数
	private GridView mGridView;
	/**
	 * Parsed plugins followed by one placeholder entry; the adapter is given this same list
	 * object, so changes here show up in the grid after a notify.
	 */
	private List<Plugin> mList = new ArrayList<Plugin>();
	private UserPluginAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Read by getView to shake cells and show delete icons, and by the click listener to choose
	 * uninstall over open.
	 */
	protected boolean mInDeleteMode = false;
	/**
	 * Set when checkOpenParams starts opening the requested plugin, so later refreshes do not open
	 * it again; cleared only when the detail request fails.
	 */
	private boolean mUrlSchemePluginOpened = false;//是否已经通过URL Scheme打开了某个插件
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int MAKE_TOAST = 4;
	private static final int PULL_TO_REFRESH = 7;
	/**
	 * Path of the cached JSON plugin-list response, assigned in onCreate.
	 */
	private String dataCachePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_plugin);
		
		// Whether this file exists decides below between reading locally first and going straight
		// to the network.
		dataCachePath = Utils.getDiskCacheDir(this).toString()+"/caches/user_plugins";

		TextView backButton = (TextView) findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		mGridView = (GridView) this.findViewById(R.id.gridView1);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, final View view,
					final int position, long arg3) {
				final Plugin plugin = mList.get(position);
				// The last position is the add placeholder, so it is excluded from deletion even
				// in delete mode; with 3 plugins the list holds 4 entries and a tap on position 3
				// falls through to the add branch.
				if (mInDeleteMode && position!= mList.size()-1) {//删除插件
					ServerRestClient.uninstallPlugin(plugin.getPluginId(),
							new AsyncHttpResponseHandler() {

								@Override
								public void onSuccess(int statusCode,
										Header[] headers, byte[] responseBody) {
									// Stops the wobble on the tapped cell before its entry is
									// removed.
									view.clearAnimation();//首先清除动画
									Plugin p = mList.get(position);
									// Deleting the cached zip means a later reinstall downloads
									// the package again.
									File zipFile = new File(p.getCachePath(UserPluginActivity.this));
									if (zipFile.exists()) {
										zipFile.delete();
									}
									// The adapter holds the same list, so this removal plus
									// leaving delete mode redraws every cell without shaking.
									mList.remove(position);
									mInDeleteMode = false;
									mAdapter.notifyDataSetChanged();
								}

								@Override
								public void onFailure(int statusCode,
										Header[] headers, byte[] responseBody,
										Throwable error) {
									Toast.makeText(UserPluginActivity.this,
											"删除失败，请稍后重试", Toast.LENGTH_SHORT).show();
								}
							});
				} else if (position == mList.size() - 1) {//添加插件
					Intent intent = new Intent();
					intent.setClass(UserPluginActivity.this,
							PluginListActivity.class);
					// Request code 123 is matched in onActivityResult to reload the list after a
					// plugin was added.
					startActivityForResult(intent, 123);
				} else {//点击打开插件
					new UnzipAndOpenTask(plugin, false).execute();//利用AsyncTask在后台下载插件并解压和缓存
				}
			}
		});

		mGridView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> arg0,
							View view, int position, long arg3) {
						// Returning true consumes the long press so no item click follows it.
						mInDeleteMode = true;
						mAdapter.notifyDataSetChanged();
						return true;
					}
				});

		GestureDetector.SimpleOnGestureListener simpleOnGestureListener = new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				mInDeleteMode = false;
				mAdapter.notifyDataSetChanged();
				// Returning false lets the touch continue to the grid's normal click handling.
				return false;
			}

		};
		// 获得GestureDetector对象
		final GestureDetector detector = new GestureDetector(
				simpleOnGestureListener);
		// 设置监听
		detector.setOnDoubleTapListener(simpleOnGestureListener);

		// 设置长按可用
		detector.setIsLongpressEnabled(true);
		// Feeding grid touches into the detector is what makes the double tap that leaves delete
		// mode work.
		mGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}

		});
		try {
			File file = new File(dataCachePath);
			if (file.exists()) {
				new GetLocalDataThread().start();//如果数据缓存存在，就先在后台线程读取出来显示，然后再刷新
			} else {
				getMyPlugin();//缓存不存在，就先通过网络从服务器端获取
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Runs after every REFRESH_VIEW. It looks for the intent's plugin id among installed plugins,
	 * with the loop stopping before the placeholder, and if none matches it fetches that plugin's
	 * details from the server and opens it. Passing true makes the task append the intent's
	 * parameter string to the page URL.
	 */
	protected void checkOpenParams() {
		if (!mUrlSchemePluginOpened
				&& getIntent().getStringExtra(INTENT_KEY_PLUGIN_ID_TO_OPEN) != null) {
			String idToOpen = getIntent().getStringExtra(
					INTENT_KEY_PLUGIN_ID_TO_OPEN);
			boolean pluginFound = false;
			for (int i = 0; i < mList.size() - 1; i++) {
				final Plugin p = mList.get(i);
				if (p.getPluginId().equals(idToOpen)) {
					mUrlSchemePluginOpened = true;
					pluginFound = true;
					new UnzipAndOpenTask(p, true).execute();
					break;
				}
			}
			if (!pluginFound) {
				// Set before the asynchronous request so refreshes arriving meanwhile do not start
				// a second request.
				mUrlSchemePluginOpened = true;
				ServerRestClient.getPluginDetail(idToOpen, new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String response = Utils.getResponseString(responseBody);
						Utils.logDebug("***get plugin success=" + response);
						try {
							JSONObject jsonObjectItem = new JSONObject(response);
							Plugin plugin = Plugin.initWithDict(jsonObjectItem);
							mUrlSchemePluginOpened = true;
							new UnzipAndOpenTask(plugin, true).execute();
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Cleared on failure so the next refresh tries again.
						mUrlSchemePluginOpened = false;
						Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
					}});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 123 && resultCode == RESULT_OK) {// 如果是在插件列表加了插件
			myHandler.sendEmptyMessage(PULL_TO_REFRESH);
		}
	}

	/**
	 * Fetches the user's plugin list; on success the response is parsed into mList and the raw
	 * text is written to the cache file on a separate thread. REFRESH_VIEW is posted from
	 * onFinish, so it is sent whether the request succeeds or fails.
	 */
	private void getMyPlugin() {
		ServerRestClient.getMyPlugin(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get my plugin success=" + response);
				setupDataWithString(response);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				WriteFileThread fileThread = new WriteFileThread(response, dataCachePath);//写入缓存文件
				fileThread.start();
			}

			@Override
			public void onStart() {

				super.onStart();
			}

			@Override
			public void onFinish() {
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				super.onFinish();
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
			}
		});
	}

	/**
	 * Rebuilds mList from the "items" array of a JSON object; only items whose entityName equals
	 * "sgmels.Plug", ignoring case, become plugins, and the placeholder is appended afterwards. On
	 * a parse error the list keeps whatever was added so far and the message is shown in a toast.
	 * Called both on the main thread and from GetLocalDataThread.
	 */
	private void setupDataWithString(String response) {
		try {
			mList.clear();
			JSONObject jons = new JSONObject(response);
			JSONArray jsonArray = (JSONArray) jons.get("items");
			for (int j = 0; j < jsonArray.length(); j++) {
				JSONObject jsonObjectItem = (JSONObject) jsonArray.get(j);
				String entityName = jsonObjectItem.getString("entityName");
				if (entityName.equalsIgnoreCase("sgmels.Plug")) {
					Plugin plugin = Plugin.initWithDict(jsonObjectItem);
					mList.add(plugin);
				}
			}
			// getView and the click listener recognise this entry by its position as the last
			// item, not by its contents.
			Plugin addPluginButton = new Plugin();//占位用插件，作为最后一格的“添加”按钮
			mList.add(addPluginButton);
		} catch (Exception e) {
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
		// Posting a message rather than touching the adapter directly lets this method also run
		// from the background reader thread.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// The first refresh creates the adapter over mList and attaches it to the grid;
				// later refreshes only notify it.
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new UserPluginAdapter(UserPluginActivity.this,
							mList);
					mGridView.setAdapter(mAdapter);
				}
				checkOpenParams();//检查是否有需要打开的插件
				break;
			case PULL_TO_REFRESH:
				getMyPlugin();
				break;						
			case SHOW_PROGRESS_DIALOG:
				// Any dialog still showing is dismissed before a new one takes its place, so
				// mProgressDialog tracks at most one dialog.
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(UserPluginActivity.this);
					mProgressDialog.setIndeterminate(true);
					// Not cancelable, so it stays until a DISMISS_PROGRESS_DIALOG message arrives.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String)msg.obj);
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
			case MAKE_TOAST:
				Toast.makeText(UserPluginActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	//读取本地缓存数据的线程
	private class GetLocalDataThread extends Thread{

		@Override
		public void run() {
			// Reads the cached JSON off the main thread; after parsing, a PULL_TO_REFRESH posted
			// 100 ms later fetches a fresh list from the server.
			super.run();	
			String result = Utils.readFile(dataCachePath);
			setupDataWithString(result);
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}
	
	/**
	 * 解压后打开插件。先判断本地缓存里是否有该插件，没有的话就在线下载
	 *
	 */
	class UnzipAndOpenTask extends AsyncTask<Void, Void, Void>{

		Plugin mPlugin;
		/**
		 * True when opened from checkOpenParams, so the intent's parameter string is appended to
		 * the page URL.
		 */
		boolean mOpenWithParam;
		
		public UnzipAndOpenTask(Plugin plugin, boolean openWithParam){
			mPlugin = plugin;
			mOpenWithParam = openWithParam;
		}
		@Override
		protected void onPreExecute() {
			// The dialog is requested through the handler like every other UI change in this task.
			Message msg = new Message();
			msg.what = SHOW_PROGRESS_DIALOG;
			msg.obj ="加载中...";
			myHandler.sendMessage(msg);
			super.onPreExecute();
		}
		
		private void unzipAndOpen(){
			File file = new File(Plugin.getUnzipDir(UserPluginActivity.this));
			if (file.exists()) {
				try {
					FileUtils.deleteDirectory(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String unzipPath = Plugin.getUnzipDir(UserPluginActivity.this);
			int retVal = Utils.unZip(mPlugin.getCachePath(UserPluginActivity.this), unzipPath);// 不管之前有没有读缓存，都要重新解压一次
			if (retVal != -1) {
				String paramString = "";
				if (mOpenWithParam && getIntent().getStringExtra(INTENT_KEY_PARAM_STRING) != null) {
					paramString = "?" + getIntent().getStringExtra(INTENT_KEY_PARAM_STRING);
				}								
				// Copies cordova.js out of the app into the extracted folder so the plugin page
				// can load it beside index.html.
				Utils.copyfile(UserPluginActivity.this,"cordova.js",unzipPath+"/cordova.js");//从app中拷贝cordova.js到插件目录
				Intent intent = new Intent();
				intent.setClass(UserPluginActivity.this,
						CordovaWebActivity.class);
				// Extras read by CordovaWebActivity to choose its mode and the page to load.
				intent.putExtra("simple_mode", true);
				intent.putExtra("url", "file://"
						+ Plugin.getUnzipDir(UserPluginActivity.this)
						+ "/index.html" + paramString);
				startActivity(intent);
			}
		}
		@Override
		protected Void doInBackground(Void... params) {
			// The presence of the cached zip decides between opening directly and downloading
			// first.
			File file = new File(mPlugin.getCachePath(UserPluginActivity.this));// zip包缓存路径
			if (file.exists()) {
				unzipAndOpen();
			} else {
				// A synchronous client is used because doInBackground already runs off the main
				// thread; the response callbacks run inside client.get, so onPostExecute follows
				// the download and unzip.
				SyncHttpClient client = new SyncHttpClient();
				// The pattern ".*" lets the binary handler accept any content type.
				String[] allowedContentTypes = new String[] { ".*" };
				client.get(mPlugin.getUrlString(),
						new BinaryHttpResponseHandler(allowedContentTypes) {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] binaryData) {
								// This local shadows the activity field of the same name and holds
								// the plugin's zip path.
								String dataCachePath = mPlugin.getCachePath(UserPluginActivity.this); // 数据缓存路径
								try {
									BufferedOutputStream bos = new BufferedOutputStream(
											new FileOutputStream(dataCachePath));
									bos.write(binaryData);
									bos.flush();
									bos.close();
									// Once the zip is saved, it is opened from the same cache path
									// that the cached branch uses.
									unzipAndOpen();
								} catch (Exception e) {
									Message msg = new Message();
									msg.what = MAKE_TOAST;
									msg.obj = "插件下载失败，请稍后重试.";
									myHandler.sendMessage(msg);
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] binaryData, Throwable error) {
								// The dialog is dismissed here as well as in onPostExecute.
								myHandler
										.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
								Message msg = new Message();
								msg.what = MAKE_TOAST;
								msg.obj = "插件下载失败，请稍后重试.";
								myHandler.sendMessage(msg);
							}

							@Override
							public void onFinish() {

								super.onFinish();
							}
						});

			}
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			// Runs after either branch of doInBackground, closing the loading dialog.
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);		
			super.onPostExecute(result);
		}
		
	}

	/**
	 * Draws cells from the activity's list and delete-mode flag; getItem returns null, so callers
	 * index mList by position.
	 */
	private class UserPluginAdapter extends BaseAdapter {
		private List<Plugin> mList;
		private Context mContext = null;

		public UserPluginAdapter(Context ctx, List<Plugin> list) {
			mList = list;
			mContext = ctx;
		}

		@Override
		public int getCount() {
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Each cell is inflated once and its child views kept in a ViewHolder tag, reused when
			// the grid recycles the cell.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.grid_item_user_plugin, parent, false);
				holder = new ViewHolder();

				holder.mTextViewTitle = ((TextView) convertView
						.findViewById(R.id.ItemText));
				holder.mImageViewIcon = ((ImageView) convertView
						.findViewById(R.id.ItemImage));
				holder.mDeleteImageView = (ImageView) convertView
						.findViewById(R.id.delete_button_user_plugin);
				holder.mBadgeView = convertView
						.findViewById(R.id.invisible_for_badge_view);
				// The badge is attached to an invisible anchor view in the item layout.
				holder.badge = new BadgeView(mContext, holder.mBadgeView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Plugin plugin = mList.get(position);
			// The placeholder cell shows the add label and icon instead of plugin data.
			if (position == mList.size() - 1) {
				holder.mTextViewTitle.setText("添加插件");
				holder.mImageViewIcon.setImageResource(R.drawable.add_plugin_button);
			} else {
				holder.mTextViewTitle.setText(plugin.getTitle());

				// Picasso loads the icon asynchronously, showing the placeholder drawable until it
				// arrives.
				Picasso.with(mContext).load(plugin.getIconUrl())
						.placeholder(R.drawable.plugin_logo)
						.into(holder.mImageViewIcon);

			}

			// A recycled view may still be carrying a wobble, so the else branch clears it.
			if (mInDeleteMode && position != mList.size() - 1) {
				Animation shake = AnimationUtils.loadAnimation(mContext,
						R.anim.wobble);
				convertView.startAnimation(shake);
				holder.mDeleteImageView.setVisibility(View.VISIBLE);
			} else {
				convertView.clearAnimation();
				holder.mDeleteImageView.setVisibility(View.INVISIBLE);
			}

			// Checking the position first means getBadge is never called on the placeholder; any
			// other plugin whose badge is not "0" shows a badge reading "1".
			if (position == mList.size() - 1
					|| plugin.getBadge().equalsIgnoreCase("0")) {
				holder.badge.hide();
			} else {// 有badge
				holder.badge.setText("1");
				holder.badge.show();
			}
			return convertView;
		}

	}

	/**
	 * Caches one cell's child views and its badge so getView skips repeated lookups.
	 */
	private class ViewHolder {
		private ImageView mImageViewIcon;

		private TextView mTextViewTitle;

		private View mBadgeView;

		private ImageView mDeleteImageView;

		BadgeView badge;
	}


}
