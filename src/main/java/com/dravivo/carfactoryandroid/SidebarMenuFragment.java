/*
 * Builds a side menu list whose first two rows show the current user's profile and level with
 * rankings, followed by plain text entries that open other screens or log out. Level data is read
 * from a cache file on a worker thread when that file exists, and otherwise fetched from the
 * server. A changeavatar broadcast also triggers a server fetch. Either source is parsed into the
 * shared User instance, and myHandler then refreshes the list. Worker threads and network
 * callbacks never touch views themselves: they post message codes to myHandler, which also shows
 * and dismisses the progress dialog around logout.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class SidebarMenuFragment extends ListFragment {

	/**
	 * Holds only the menu labels; the two header rows are not stored here but added on top by
	 * getCount.
	 */
	private MyCustomAdapter adapter;
	/**
	 * Registered in onActivityCreated and unregistered in onDestroy; on the changeavatar action it
	 * only posts PULL_TO_REFRESH, so the fetch starts from myHandler rather than inside onReceive.
	 */
	BroadcastReceiver myBroadcastReceiver;
	/**
	 * At most one dialog is kept: SHOW_PROGRESS_DIALOG dismisses and drops any previous dialog
	 * before creating a new one.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Message codes for myHandler; each only needs to differ from the others.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	private static final int PULL_TO_REFRESH = 7;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		View layout = inflater.inflate(R.layout.sidebar_menu, container, false);

		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		myBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				myHandler.sendEmptyMessage(PULL_TO_REFRESH);
			}

		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.dorverix.geonlinelearning.changeavatar");
		getActivity().registerReceiver(myBroadcastReceiver, filter);
		
		// Cache file for the level response; GetLocalDataThread reads it and getServerData
		// overwrites it after each successful fetch.
		dataCachePath = Utils.getDiskCacheDir(getActivity()).toString() + "/caches/user_level";
		adapter = new MyCustomAdapter(getActivity());
		adapter.addItem("所有公告");
		adapter.addItem("所有消息");
		
		// The mission entry is inserted between the messages entry and the help entry only when
		// this online config parameter is exactly "true"; showAllMission records the choice so
		// onListItemClick can map positions back to actions.
		String value = MobclickAgent.getConfigParams(getActivity(), "show_all_mission");
		if(value.equals("true"))
		{
			showAllMission = true;
			adapter.addItem("所有任务");
		}
		else
		{
			showAllMission = false;
		}
		adapter.addItem("操作指引");
		adapter.addItem("关于SGM移动课堂");
		adapter.addItem("注销");
		setListAdapter(adapter);
		
		try{
			File cacheData = new File(dataCachePath);
			// When the cache file exists it is read instead of asking the server, and
			// getServerData then runs only when a changeavatar broadcast arrives; with no cache
			// the level data is fetched at once.
			if(cacheData.exists())
			{
				GetLocalDataThread localDataThread = new GetLocalDataThread();
				localDataThread.start();
			}
			else
			{
				getServerData();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

	}
	
	public void onDestroy() {
		if(myBroadcastReceiver != null)
		{
			// Matches the registration in onActivityCreated; the null check covers a fragment
			// destroyed before that method ran.
			getActivity().unregisterReceiver(myBroadcastReceiver);
		}
		super.onDestroy();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// Row 0 is the profile header; row 1, the level header, has no action.
		if (position == 0) {
			Intent intent = new Intent();
			intent.setClass(getActivity(), UserInfoActivity.class);
			getActivity().startActivity(intent);
		} else if (position >= 2) {
			
			// Maps the row to an mData index and then to a fixed case number: with the mission
			// entry hidden, tapping the help row at position 4 gives index 2, which becomes 3, so
			// case 3 still opens help.
			int index = position - 2;
			
			// The mission entry is absent when hidden, so shift later entries
			if(!showAllMission)
			{
				if(index >= 2)
				{
					index += 1;
				}
			}
			
			// Case numbers follow the full entry order with the mission entry present: 0 notices,
			// 1 messages, 2 missions, 3 help, 4 about, 5 logout.
			switch (index) {
			case 0:
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), NewsNoticesActivity.class);
				getActivity().startActivity(intent);
				break;
			}
			case 1:
			{
				Intent intent = new Intent();
				intent.setClass(getActivity(), UserNotificationMessageListActivity.class);
				getActivity().startActivity(intent);
				break;
			}
			case 2:
			{
				Intent intent = new Intent(getActivity(), CordovaWebActivity.class);
				intent.putExtra(
						"title", "所有任务");
				intent.putExtra("url", ServerRestClient.SERVER_URL + "/app/api/blog/allTask.jsp");
				getActivity().startActivity(intent);
				break;
			}
			case 3:
			{
				Intent intent = new Intent(getActivity(), MyBrowserActivity.class);
				intent.putExtra(MyBrowserActivity.INTENT_KEY_URL,
						ServerRestClient.SERVER_URL + "/app/help.jsp?name=android_help");
				intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE,
						"操作指引");
				startActivity(intent);
				break;
			}
			case 4:
			{
				Intent intent = new Intent(getActivity(), MyBrowserActivity.class);
				intent.putExtra(MyBrowserActivity.INTENT_KEY_URL,
						ServerRestClient.SERVER_URL + "/app/about/android/index.html");
				intent.putExtra(MyBrowserActivity.INTENT_KEY_TITLE,
						"关于");
				startActivity(intent);
				break;
			}
			case 5:
			{
				// Logout navigates away by itself on success; nothing else happens here.
				Logout();
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Serves three row types: position 0 is the profile header, position 1 the level header, and
	 * each position from 2 on shows mData at position minus 2.
	 */
	private class MyCustomAdapter extends BaseAdapter {

		private ArrayList<String> mData = new ArrayList<String>();
		private Context mContext;

		public MyCustomAdapter(Context context) {
			mContext = context;
		}

		/**
		 * Each addition notifies the list, so labels added after setListAdapter would also appear.
		 */
		public void addItem(final String item) {
			mData.add(item);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Two extra rows for the headers; with six labels the list has eight rows.
			return mData.size() + 2;
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * The type equals the position for the two headers and is 2 for every menu row;
		 * getViewTypeCount must stay at 3 to cover these values, so recycled views are only handed
		 * back to rows of the same layout.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 2;
			switch (position) {
			case 0:
				type = 0;
				break;
			case 1:
				type = 1;
				break;
			default:
				type = 2;
				break;
			}
			return type;
		}

		@Override
		public int getViewTypeCount() {
			return 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled convertView comes from a row of the same type, so its tag already holds
			// the fields this type needs; inflation and lookups happen only when no view is
			// recycled.
			ViewHolder holder = null;
			int type = getItemViewType(position);
			if (convertView == null) {
				holder = new ViewHolder();
				switch (type) {
				case 0:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.sidebar_menu_avatar_row, null);
					holder.avatarIconImageView = (ImageView) convertView
							.findViewById(R.id.avatar_image_view_sidebar);
					holder.avatarNameTextView = (TextView) convertView
							.findViewById(R.id.user_name_text_view_sidebar);
					holder.positionValueTextView = (TextView) convertView
							.findViewById(R.id.position_value_text_view_sidebar);
					holder.dealerNameTextView = (TextView) convertView
							.findViewById(R.id.dealer_name_text_view_sidebar);
					holder.dealerValueTextView = (TextView) convertView
							.findViewById(R.id.dealer_value_text_view_sidebar);
					holder.certificateTextView = (TextView) convertView
							.findViewById(R.id.certificate_text_view_sidebar);
					holder.avatarCertificateImageView = (ImageView) convertView
							.findViewById(R.id.certificate_image_view_sidebar);
					break;
				case 1:
					convertView = LayoutInflater.from(mContext).inflate(
							R.layout.sidebar_menu_user_level_row, null);
					holder.userLevelProgressBar = (ProgressBar) convertView
							.findViewById(R.id.user_level_progress_bar_sidebar);
					holder.userLevelStageTextView = (TextView) convertView
							.findViewById(R.id.user_level_stage_text_view_sidebar);
					holder.userLevelNameTextView = (TextView) convertView
							.findViewById(R.id.user_level_name_text_view_sidebar);
					holder.userLevelPointsTextView = (TextView) convertView
							.findViewById(R.id.user_level_points_text_view_sidebar);
					holder.userLevelPersonalRankingImageView = (ImageView) convertView
							.findViewById(R.id.user_level_personal_ranking_image_view_sidebar);
					holder.userLevelPersonalRankingTextView = (TextView) convertView
							.findViewById(R.id.user_level_personal_ranking_text_view_sidebar);
					holder.userLevelAreaRankingImageView = (ImageView) convertView
							.findViewById(R.id.user_level_area_ranking_image_view_sidebar);
					holder.userLevelAreaRankingTextView = (TextView) convertView
							.findViewById(R.id.user_level_area_ranking_text_view_sidebar);
					break;
				case 2:
					convertView = LayoutInflater
							.from(mContext)
							.inflate(
									R.layout.name_indicator_list_fragment_row,
									null);
					holder.titleTextView = (TextView) convertView
							.findViewById(R.id.row_title);
					break;

				default:
					break;
				}
				// Storing the holder on the view lets later reuse skip the findViewById calls.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			switch (type) {
			case 0: {
				// The profile row reads the User singleton on every bind, so a refresh picks up
				// whatever setupDataWithString loaded.
				User u = User.getInstance();
				Picasso.with(getActivity()).load(u.getAvatar())
						.placeholder(R.drawable.community_avatar_icon)
						.transform(new CircleTransform())
						.into(holder.avatarIconImageView);
				holder.avatarNameTextView.setText(u.getName());
				holder.positionValueTextView.setText(u.getMajorDepartmentDisplay());
				if(u.isDealer())
				{
					holder.dealerNameTextView.setText("经销商");
				}
				else
				{
					holder.dealerNameTextView.setText("公司");
				}
				
				if(u.getCertificate() == null || u.getCertificate().length() == 0){
				    holder.certificateTextView.setText("暂无认证");
				}
				else{
				    holder.certificateTextView.setText(u.getCertificate());
				}
				// The certificate image is loaded only when a URL is set; otherwise the view keeps
				// what it showed before.
				if(u.getCertificateUrl() != null && u.getCertificateUrl().length() > 0){
					Picasso.with(getActivity()).load(u.getCertificateUrl()).into(holder.avatarCertificateImageView);
				}
				
				holder.dealerValueTextView.setText(u.getOrganizationDisplay());
			}
				break;
			case 1: {
				User u = User.getInstance();
				if(u != null)
				{
					// Progress is an integer percentage of the level: 30 experience of 120 needed
					// gives 100*30/120 = 25; a zero requirement is caught first to avoid dividing
					// by zero.
					if(u.getmLevelExp() == 0)
					{
						holder.userLevelProgressBar.setProgress(0);
					}
					else
					{
						holder.userLevelProgressBar.setProgress(100 * u.getmUserExp()
								/ u.getmLevelExp());
					}
					holder.userLevelStageTextView.setText("Lv" + u.getmLevelStage());
					holder.userLevelNameTextView.setText(u.getmLevelName());
					// Credit is cast to int before formatting, dropping any fraction.
					holder.userLevelPointsTextView.setText("积分："
							+ String.format("%d", (int) u.getmUserCredit()));
					// A smaller ranking number than the old one means the rank improved, so the up
					// arrow shows; a larger number shows the down arrow and an equal one the right
					// arrow.
					if (u.getmPersonalRanking() < u.getmOldPersonalRanking()) {
						holder.userLevelPersonalRankingImageView
								.setImageResource(R.drawable.ranking_blue_up_arrow);
					} else if (u.getmPersonalRanking() > u.getmOldPersonalRanking()) {
						holder.userLevelPersonalRankingImageView
								.setImageResource(R.drawable.ranking_blue_down_arrow);
					} else {
						holder.userLevelPersonalRankingImageView
								.setImageResource(R.drawable.ranking_blue_right_arrow);
					}
					holder.userLevelPersonalRankingTextView
							.setText("" + u.getmPersonalRanking());

					// Area ranking follows the same rule with the yellow arrow set.
					if (u.getmAreaRanking() < u.getmOldAreaRanking()) {
						holder.userLevelAreaRankingImageView
								.setImageResource(R.drawable.ranking_yellow_up_arrow);
					} else if (u.getmAreaRanking() > u.getmOldAreaRanking()) {
						holder.userLevelAreaRankingImageView
								.setImageResource(R.drawable.ranking_yellow_down_arrow);
					} else {
						holder.userLevelAreaRankingImageView
								.setImageResource(R.drawable.ranking_yellow_right_arrow);
					}
					holder.userLevelAreaRankingTextView.setText(""
							+ u.getmAreaRanking());
				}
			}
				break;
			default: {
				// Menu rows start at position 2, so row 2 shows mData[0].
				String title = mData.get(position - 2);
				holder.titleTextView.setText(title);
			}
				break;
			}

			return convertView;
		}

	}

	/**
	 * One holder class serves all three layouts; only the fields looked up for the row's own type
	 * are set, and the rest stay null.
	 */
	public static class ViewHolder {
		public ImageView avatarIconImageView;
		public ImageView userLevelPersonalRankingImageView;
		public ImageView userLevelAreaRankingImageView;
		public TextView avatarNameTextView;
		public TextView positionValueTextView;
		public TextView dealerNameTextView;
		public TextView dealerValueTextView;
		public TextView certificateTextView;
		public ImageView avatarCertificateImageView;
		public ProgressBar userLevelProgressBar;
		public TextView userLevelStageTextView;
		public TextView userLevelNameTextView;
		public TextView userLevelPointsTextView;
		public TextView userLevelPersonalRankingTextView;
		public TextView userLevelAreaRankingTextView;
		public TextView titleTextView;
	}

	/**
	 * Sends the logout request; the progress dialog is shown on start and dismissed on finish,
	 * both through myHandler.
	 */
	public void Logout() {
		ServerRestClient.logout(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String sucString = Utils.getResponseString(responseBody);
				Utils.logDebug("***login success=" + sucString);

				// A body of "false", in any letter case, is treated as refusal and keeps the user
				// here; any other body opens LoginActivity flagged as coming from logout and
				// finishes the host activity.
				if (sucString.equalsIgnoreCase("false")) {
					Utils.showToast(
							getActivity().getApplicationContext(), "登出失败，请重试");
				} else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), LoginActivity.class);
					intent.putExtra(LoginActivity.INTENT_KEY_IS_FROM_LOGOUT, true);
					startActivity(intent);
					getActivity().finish();
				}

			}

			@Override
			public void onStart() {
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "登出中...";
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
					byte[] responseBody, Throwable arg3) {
			}
		});
	}

	/**
	 * Runs every view change for this fragment; worker threads and HTTP callbacks only post
	 * message codes here.
	 */
	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				if (adapter != null)
					adapter.notifyDataSetChanged();
				break;
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					// msg.obj must be a String for the cast below; the dialog cannot be cancelled
					// by the user, so only DISMISS_PROGRESS_DIALOG closes it.
					mProgressDialog = new ProgressDialog(getActivity());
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
			// Posted by the changeavatar receiver to refetch level data.
			case PULL_TO_REFRESH:
				getServerData();
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Stays empty until onActivityCreated sets it; both the reading thread and the write after a
	 * fetch use it.
	 */
	private String dataCachePath = "";
	
	/**
	 * Reads the cache on a worker thread; setupDataWithString then posts REFRESH_VIEW so the list
	 * updates through the handler.
	 */
	private class GetLocalDataThread extends Thread
	{

		@Override
		public void run() {
			super.run();
			String localData = Utils.readFile(dataCachePath);
			setupDataWithString(localData);
		}
		
	}
	
	public void getServerData()
	{
		// On success the response is applied to User first and then handed to WriteFileThread, so
		// the display does not wait for the cache write.
		ServerRestClient.getUserLevel(new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String responseData = Utils.getResponseString(responseBody);
				Utils.logDebug("***get user level success=" + responseData);
				setupDataWithString(responseData);
				WriteFileThread th = new WriteFileThread(responseData, dataCachePath);
				th.start();
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFinish() {
				// onFinish follows both success and failure, so the list is refreshed even when
				// the request fails.
				myHandler.sendEmptyMessage(REFRESH_VIEW);
				super.onFinish();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable arg3) {
			}

		});
	}
	
	/**
	 * Parses a JSON array and loads it into the User singleton; on malformed input the exception
	 * is printed, User keeps its old data and no refresh is posted.
	 */
	private void setupDataWithString(String string)
	{
		try {
			JSONArray dict = new JSONArray(string);
			User u = User.getInstance();
			u.setupUserLevelWithDict(dict);
			myHandler.sendEmptyMessage(REFRESH_VIEW);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Set once in onActivityCreated; it must match whether the mission entry was added, or clicks
	 * on later rows open the wrong screen.
	 */
	private boolean showAllMission = false;
}
