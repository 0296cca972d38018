/*
 * Shows a pull-to-refresh list of courses fetched as JSON from the server, keeping the last good
 * response on disk so later launches can show it first. On startup, if that cache file exists, a
 * worker thread parses it and then posts a message that starts a network refresh 100 ms later;
 * otherwise a download dialog is shown and the network request starts at once. Both paths fill the
 * one shared mListVCT, which the adapter reads by reference. View updates, dialogs and toasts go
 * through myHandler messages. Row banners are downloaded lazily by getView into an image cache
 * directory and picked up on the next REFRESH_VIEW.
 */
package com.dravivo.carfactoryandroid;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.VCT;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.SharedPreferencesSettings;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dravivo.carfactoryandroid.view.DownloadingDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class VCTFragment extends Fragment implements AdapterView.OnItemClickListener
{

	/**
	 * Message codes handled by myHandler's switch; the cache-reading thread posts these instead of
	 * touching views itself.
	 */
	private static final int REFRESH_VIEW = 1;

	private static final int SHOW_PROGRESS_DIALOG = 2;

	private static final int DISMISS_PROGRESS_DIALOG = 3;

	private static final int SHOW_DOWNLOAD_DIALOG = 4;

	private static final int DISMISS_DOWNLOAD_DIALOG = 5;

	private static final int SHOW_TOAST_MESSAGE = 6;

	/**
	 * Sent with a 100 ms delay after a cache load, so a network refresh always follows the cached
	 * list.
	 */
	private static final int PULL_TO_REFRESH = 7;

	private ImageView mStatusImageView;

	private SharedPreferencesSettings preferencesSettings;

	public PullToRefreshListView mPullRefreshListView;

	private ProgressDialog mProgressDialog;

	private DownloadingDialog dialogDownload;

	private LiveCoursesAdapter adapter;

	private DatabaseHelper databaseHelper;

	/**
	 * Holds the raw JSON of the last fully parsed response; whether the file exists decides
	 * between cache and network at startup.
	 */
	private String vctCachePath = "";

	/**
	 * Ids whose banner download was requested; entries are never removed, so each banner is
	 * requested at most once per fragment instance, even when that download fails.
	 */
	private List<String> mListDownloadingId = new ArrayList<String>();

	/**
	 * The adapter holds this same list object, so it is only cleared and refilled in place, never
	 * replaced.
	 */
	private List<VCT> mListVCT = new ArrayList<VCT>();

	/**
	 * Ends with a slash so getView and downloadImage can append "s" plus the id directly.
	 */
	public static String IMAGE_CACHE_PATH;
	
	/**
	 * True while a course request is in flight; getLiveCourses ignores calls until onFinish resets
	 * it.
	 */
	private boolean mIsDownloadingContent = false;

	/**
	 * When set, the next successful response clears the list before adding items; otherwise items
	 * are appended to what the list already holds.
	 */
	private boolean mCompleteRefreshing = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.vct_layout, container, false);
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		vctCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/vctss";
		IMAGE_CACHE_PATH = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/images/";
		databaseHelper = new DatabaseHelper(getActivity());
		preferencesSettings = new SharedPreferencesSettings(getActivity());
		// initViews finds views through getActivity().findViewById, so it needs this fragment's
		// inflated layout to be in the activity, which it is by onActivityCreated.
		initViews();

		try
		{
			File file = new File(vctCachePath);
			if(file.exists())
			{
				// A cached response is parsed off the main thread; that thread then schedules the
				// network refresh.
				new GetLiveCourseLoaclThread().start();
			}
			else
			{
				// First run with no cache: the download dialog stays up until the request's
				// onFinish dismisses it.
				myHandler.sendEmptyMessage(SHOW_DOWNLOAD_DIALOG);
				getLiveCourses();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(databaseHelper != null)
		{
			databaseHelper.close();
			databaseHelper = null;
		}
	}

	@Override
	public void onStop()
	{
		// Stops the pull spinner so it isn't left running when the fragment comes back.
		if(mPullRefreshListView.isRefreshing())
		{
			mPullRefreshListView.onRefreshComplete();
		}
		super.onStop();
	}

	private void initViews()
	{
		mStatusImageView = (ImageView) getActivity().findViewById(R.id.status_image_view_vct);
		mPullRefreshListView = (PullToRefreshListView) getActivity().findViewById(R.id.pull_refresh_list_vct);
		mPullRefreshListView.setOnItemClickListener(this);
		// Only pulling down from the top refreshes; the last-item listener below does nothing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>()
		{
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView)
			{
				// Do work to refresh the list here.
				String label = DateUtils.formatDateTime(getActivity().getApplicationContext(), System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
				// Update the LastUpdatedLabel
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(label);
				// Read when the response arrives, so if a request is already running,
				// getLiveCourses returns at once and that running request's response clears the
				// list.
				mCompleteRefreshing = true;
				getLiveCourses();

			}
		});
		mPullRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener()
		{
			@Override
			public void onLastItemVisible()
			{
			}
		});

		TextView toggleButton = (TextView) getActivity().findViewById(R.id.sidemenu_toggle_button_vct);
		toggleButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).toggleSidebar();
			}
		});
	}

	/**
	 * Get Live Courses
	 */
	private void getLiveCourses()
	{
		if(!mIsDownloadingContent)
		{
			mIsDownloadingContent = true;
			ServerRestClient.getLiveCourses(new AsyncHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
				{
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***get vct success=" + response);
					// Stored for every successful HTTP response, including one whose body is
					// "false".
					preferencesSettings.setPreferenceValue(SharedPreferencesSettings.PREFERENCE_KEY_HOME_REFREASH_TIME_LIVECOURSE, Utils.getDateFormat(System.currentTimeMillis()));
					// A literal "false" body, in any case, means the server refused; a toast is
					// shown and the list is left as it was.
					if(response.equalsIgnoreCase("false"))
					{
						Utils.showToast(getActivity().getApplicationContext(), "获取视动课堂失败，请重试！");
					}
					else
					{
						try
						{
							if(mCompleteRefreshing)
							{
								mListVCT.clear();
							}
							JSONObject jsonObjectTmp = new JSONObject(response);
							// A missing "items" key or a non-array value throws, which the catch
							// below reports in a toast.
							JSONArray jsonArray = (JSONArray) jsonObjectTmp.get("items");
							for(int i = 0; i < jsonArray.length(); i++)
							{
								JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);

								VCT vct = new VCT();

								if(jsonObjectItem.has("id"))
								{
									String id = jsonObjectItem.getString("id");
									vct.setVctId(id);
									// A server-relative path built from the id, which
									// downloadImage later fetches; items without an id get no
									// banner and getView skips their image.
									vct.setBanner("/service/rest/dm.Action/lms.Schedule@image/invoke?entityId=" + id + "&scale=large");
								}

								// Every field is optional; an absent key leaves that VCT property
								// unset.
								if(jsonObjectItem.has("$displays"))
								{
									JSONObject jsonObjectDisplay = (JSONObject) jsonObjectItem.get("$displays");
									if(jsonObjectDisplay.has("status"))
									{
										vct.setStatusDisplay(jsonObjectDisplay.getString("status"));
									}
									if(jsonObjectDisplay.has("endDate"))
									{
										vct.setEndDateDisplay(jsonObjectDisplay.getString("endDate"));
									}
									if(jsonObjectDisplay.has("startDate"))
									{
										vct.setStartDateDisplay(jsonObjectDisplay.getString("startDate"));
									}
								}

								if(jsonObjectItem.has("properties"))
								{
									JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
									if(jsonObjectProperties.has("name"))
									{
										vct.setName(jsonObjectProperties.getString("name"));
									}
									if(jsonObjectProperties.has("status"))
									{
										vct.setStatus(jsonObjectProperties.getString("status"));
									}
								}
								mListVCT.add(vct);
							}

							// The raw response, not the parsed list, is cached, so the cache
							// thread re-parses the same JSON through VCT.initWithDict; it is
							// written only after every item parsed.
							new WriteFileThread(response, vctCachePath).start();

						}
						catch(Exception e)
						{
							e.printStackTrace();
							Utils.showToast(getActivity().getApplicationContext(), "错误:" + e.getMessage());
						}
					}
					// Before the first REFRESH_VIEW there is no adapter; onFinish's REFRESH_VIEW
					// then creates it.
					if(adapter != null)
					{
						adapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onStart()
				{
					super.onStart();
				}

				@Override
				public void onFinish()
				{
					// Runs after success and after failure: it resets both flags, dismisses both
					// dialogs and sends REFRESH_VIEW, which creates or updates the adapter and
					// shows the empty-list image.
					mIsDownloadingContent = false;
					mCompleteRefreshing = false;
					myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					myHandler.sendEmptyMessage(DISMISS_DOWNLOAD_DIALOG);
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					mPullRefreshListView.onRefreshComplete();
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
				{
					// The fragment may be detached by the time the response arrives, leaving
					// getActivity null.
					if(getActivity() != null)
					{
						Utils.showToast(getActivity().getApplicationContext(), "网络错误，请稍后再试");
					}
				}
			});
		}
	}

	private void downloadImage(final VCT vct)
	{
		// download banner
		if(!mListDownloadingId.contains(vct.getVctId()))
		{
			// Marked before the request starts, so the repeated getView calls made while scrolling
			// do not start duplicate downloads for the same id.
			mListDownloadingId.add(vct.getVctId());
			ServerRestClient.downloadFile(vct.getBanner(), new BinaryHttpResponseHandler()
			{

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] binaryData)
				{
					try
					{
						// The file name "s" plus id must match the path getView checks before
						// decoding.
						Utils.writeToSdcard(binaryData, IMAGE_CACHE_PATH, "s" + vct.getVctId());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}

				@Override
				public void onStart()
				{
					super.onStart();
				}

				@Override
				public void onFinish()
				{
					// Rebinding the rows lets getView find the new file and decode it; after a
					// failure the file is still absent, and since the id stays in
					// mListDownloadingId no retry is made.
					myHandler.sendEmptyMessage(REFRESH_VIEW);
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e)
				{
					e.printStackTrace();
				}
			});
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		try
		{
			// Click positions run one ahead of list indices, so position 1 maps to index 0; an
			// index out of range throws and is swallowed below.
			VCT vct = mListVCT.get(position-1);
			Intent intent = new Intent();
			intent.setClass(getActivity(), LiveCourseDetailActivity.class);
			intent.putExtra(LiveCourseDetailActivity.INTENT_KEY_URL, vct.getCourseURL());
			getActivity().startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private class LiveCoursesAdapter extends BaseAdapter
	{
		/**
		 * The same object as the fragment's mListVCT, so its clears and adds show up on the next
		 * notifyDataSetChanged.
		 */
		private List<VCT> mListVCT;

		public LiveCoursesAdapter(List<VCT> listVCT)
		{
			mListVCT = listVCT;
		}

		@Override
		public int getCount()
		{
			return mListVCT == null ? 0 : mListVCT.size();
		}

		@Override
		public Object getItem(int position)
		{
			// No item or id is exposed; onItemClick reads mListVCT by position instead.
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			HolderView holderView;
			// A new row inflates once and caches its child views in a HolderView tag; recycled
			// rows reuse that holder.
			if(convertView == null)
			{
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_vct, parent, false);
				holderView = new HolderView();
				holderView.mTextViewTitle = (TextView) convertView.findViewById(R.id.textview_item_title);
				holderView.mTextViewState = (TextView) convertView.findViewById(R.id.textview_item_state);
				holderView.mTextViewStartDate = (TextView) convertView.findViewById(R.id.textview_item_start_date);
				holderView.mTextViewEndDate = (TextView) convertView.findViewById(R.id.textview_item_end_date);
				holderView.mImageViewBanner = (ImageView) convertView.findViewById(R.id.imageview_item_banner);
				convertView.setTag(holderView);
			}
			else
			{
				holderView = (HolderView) convertView.getTag();
			}

			final VCT vct = mListVCT.get(position);
			holderView.mTextViewTitle.setText(vct.getName());
			holderView.mTextViewState.setText(vct.getStatusDisplay());
			holderView.mTextViewStartDate.setText(subTime(vct.getStartDateDisplay()));
			holderView.mTextViewEndDate.setText(subTime(vct.getEndDateDisplay()));

			// A null or blank id skips the banner entirely, neither decoding nor downloading.
			if(vct.getVctId() != null && !"".equals(vct.getVctId().trim()))
			{
				File file = new File(IMAGE_CACHE_PATH + "s" + vct.getVctId());
				// The cached banner is decoded from disk on every bind of this row.
				if(file.exists())
					holderView.mImageViewBanner.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
				else
					downloadImage(vct);
			}
			// An item without a "properties.status" field has a null status and is drawn as not
			// open.
			if("Open".equalsIgnoreCase(vct.getStatus()))
			{
				holderView.mTextViewState.setTextColor(getResources().getColor(R.color.red));
			}
			else
			{
				holderView.mTextViewState.setTextColor(getResources().getColor(R.color.dark_gray_color));
			}
			return convertView;
		}

	}

	/**
	 * Child views of one list row, kept as the row view's tag so getView skips findViewById on
	 * recycled rows.
	 */
	private class HolderView
	{
		private TextView mTextViewTitle;

		private TextView mTextViewState;

		private TextView mTextViewStartDate;

		private TextView mTextViewEndDate;

		private ImageView mImageViewBanner;
	}

	private class GetLiveCourseLoaclThread extends Thread
	{

		@Override
		public void run()
		{
			super.run();
			try
			{
				// The list is emptied first, so the cache replaces whatever was shown rather than
				// adding to it.
				mListVCT.clear();
				String result = Utils.readFile(vctCachePath);
				JSONObject jsonObjectTmp = new JSONObject(result);
				JSONArray jsonArray = (JSONArray) jsonObjectTmp.get("items");
				for(int i = 0; i < jsonArray.length(); i++)
				{
					JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);
					// Cached items go through VCT.initWithDict, not the field-by-field parsing
					// used for network responses.
					VCT vct = VCT.initWithDict(jsonObjectItem);
					mListVCT.add(vct);
				}
			}
			catch(Exception e)
			{
				// A missing or unreadable file or bad JSON ends here; the failure toast is posted
				// through myHandler rather than shown from this worker thread.
				e.printStackTrace();
				String text = "数据获取失败，请重试！";
				Message msg2 = new Message();
				msg2.what = SHOW_TOAST_MESSAGE;
				msg2.obj = text;
				myHandler.sendMessage(msg2);
			}
			// Sent whether or not parsing succeeded, so the network refresh runs after a failed
			// cache load as well.
			myHandler.sendEmptyMessage(REFRESH_VIEW);
			myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
			myHandler.sendEmptyMessageDelayed(PULL_TO_REFRESH, 100);
		}
	}

	/**
	 * Returns the text after the first "/", the whole string when there is none, and "" for null;
	 * for example "abc/de/f" gives "de/f".
	 */
	private String subTime(String startDateDisplay)
	{
		String str = "";
		if(startDateDisplay != null)
		{
			if(startDateDisplay.contains("/"))
			{
				str = startDateDisplay.substring(startDateDisplay.indexOf("/") + 1);
			}
			else
			{
				str = startDateDisplay;
			}
		}
		return str;
	}

	/**
	 * Every view change, dialog and toast in this fragment goes through this handler's switch.
	 */
	private Handler myHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{

			switch(msg.what)
			{
				case REFRESH_VIEW:
					try
					{
						if(adapter != null)
						{
							adapter.notifyDataSetChanged();
						}
						else
						{
							// The first REFRESH_VIEW builds the adapter on the shared list; later
							// ones only notify it.
							adapter = new LiveCoursesAdapter(mListVCT);
							mPullRefreshListView.setAdapter(adapter);
						}
						// An empty list, after a failed or empty load for example, shows the
						// empty-list image in place of rows.
						if(mListVCT.size() == 0)
						{
							mStatusImageView.setImageResource(R.drawable.empty_list);
							mStatusImageView.setVisibility(View.VISIBLE);
						}
						else
						{
							mStatusImageView.setVisibility(View.INVISIBLE);
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case SHOW_PROGRESS_DIALOG:
					try
					{
						// Any earlier dialog is dismissed and dropped, so at most one progress
						// dialog is shown; msg.obj must be the message String.
						if(mProgressDialog != null)
						{
							if(mProgressDialog.isShowing())
							{
								mProgressDialog.dismiss();
							}
							mProgressDialog = null;
						}
						mProgressDialog = new ProgressDialog(getActivity());
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(false);
						mProgressDialog.setMessage((String) msg.obj);
						mProgressDialog.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case DISMISS_PROGRESS_DIALOG:
					try
					{
						if(mProgressDialog != null && mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;

				case SHOW_DOWNLOAD_DIALOG:
					try
					{
						// As with the progress dialog, an earlier download dialog is dismissed
						// before a new one is shown.
						if(dialogDownload != null)
						{
							if(dialogDownload.isShowing())
							{
								dialogDownload.dismiss();
							}
							dialogDownload = null;
						}
						dialogDownload = new DownloadingDialog(getActivity());
						dialogDownload.show();
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case DISMISS_DOWNLOAD_DIALOG:
					try
					{
						if(dialogDownload != null && dialogDownload.isShowing())
						{
							dialogDownload.dismiss();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case SHOW_TOAST_MESSAGE:
					try
					{
						// msg.obj must be non-null; the cache thread sets it to the failure text.
						Utils.showToast(getActivity(), msg.obj.toString());
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
					break;
				case PULL_TO_REFRESH: {
					mPullRefreshListView.setRefreshing();
					// setRefreshing only shows the spinner in this PullToRefresh version; load as a pull does.
					mCompleteRefreshing = true;
					// If a request is already in flight this call does nothing, and that request's
					// onFinish stops the spinner.
					getLiveCourses();
				}
					break;
			}
		}
	};

}
