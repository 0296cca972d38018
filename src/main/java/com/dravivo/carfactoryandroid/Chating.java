/*
 * Runs a one-to-one chat screen. The conversation is loaded from the server by offset, kept sorted
 * in mList, and shown by ChatAdapter through four row layouts. Loads started by opening the
 * screen, by scrolling to the top and by a finished send all share mIsDownloadingContent, so only
 * one load runs at a time. mTotalCount, taken from each response, tells when nothing older is
 * left. A sent message is added to mList at once with a pending mark; it is then either marked
 * done and followed by a full reload, or removed on failure.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.IMMessage;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One-to-one private chat with the user named by the nickname extra: the conversation in time
 * order, oldest at the top, and a box to send text.
 */
public class Chating extends BaseActivity implements View.OnClickListener {

	/**
	 * Key of the string extra with the other party's nickname, which is both the screen title and
	 * the peer in every request.
	 */
	public static String INTENT_KEY_NICKNAME = "nickname";

	private static final int REFRESH_VIEW = 1;

	private String mNickName;
	private ListView mListView;
	private EditText mContentEditText;
	private ChatAdapter mAdapter;
	/**
	 * Messages on screen, kept in sorted order after each load; a pending sent message sits at the
	 * end until a reload clears and refills the list.
	 */
	private ArrayList<IMMessage> mList = new ArrayList<IMMessage>();
	/**
	 * True from the start of a load until its onFinish, whether it succeeded or failed; while it
	 * is set, getServerData returns without a request and the scroll listener does nothing.
	 */
	private boolean mIsDownloadingContent = false;
	/**
	 * Server-reported total of messages in the conversation; it stays 0 until a response carries
	 * totalCount, so paging stays off until then.
	 */
	private int mTotalCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chating);
		mNickName = getIntent().getStringExtra(INTENT_KEY_NICKNAME);

		TextView title = (TextView) findViewById(R.id.textview_title);
		title.setText(mNickName);
		findViewById(R.id.textview_back).setOnClickListener(this);
		findViewById(R.id.textview_send).setOnClickListener(this);
		mContentEditText = (EditText) findViewById(R.id.chat_content);
		mListView = (ListView) findViewById(R.id.chat_list);
		mAdapter = new ChatAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scrolling up to the first row loads the older messages the server still holds.
				if (scrollState == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0
						&& !mIsDownloadingContent && mList.size() < mTotalCount) {
					// The current size is the offset of the next request: with 50 rows loaded and
					// a totalCount of 120, this asks for start 50.
					getServerData(mList.size());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		// Start 0 clears and fills the list; the handler then selects the last, newest row.
		getServerData(0);
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				// Runs in a later message-loop turn than the load or send that posted it, so the
				// adapter already knows of the new rows when the selection moves.
				mAdapter.notifyDataSetChanged();
				// arg1 is the row to show: the newest after a reload, the old top row after an
				// older page was put above it.
				mListView.setSelection(msg.arg1);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Start 0 reloads the conversation; a larger start adds an older page of 50.
	 */
	private void getServerData(final int start) {
		// A load asked for while another runs is dropped, not queued; this includes the reload
		// that follows a successful send.
		if (mIsDownloadingContent) {
			return;
		}
		mIsDownloadingContent = true;
		ServerRestClient.getPMListWithNickname(mNickName, start, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get pm list with " + mNickName + " success=" + response);
				// Size before the new page is merged, needed to find where the old top row ends
				// up.
				int oldSize = mList.size();
				setupDataWithString(response, start == 0);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				Message msg = myHandler.obtainMessage(REFRESH_VIEW);
				// Worked: a reload that yields 20 rows gives 19; an older page that takes the list
				// from 50 to 100 rows gives 50.
				msg.arg1 = start == 0 ? mList.size() - 1 : mList.size() - oldSize;
				myHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
			}

			@Override
			public void onFinish() {
				// Runs after both onSuccess and onFailure, so a failed load still lets scrolling
				// or a send try again.
				mIsDownloadingContent = false;
				super.onFinish();
			}
		});
	}

	/**
	 * Parses {items, totalCount}. A reload clears mList first, items that IMMessage.initWithDict
	 * returns as null are skipped, and a missing totalCount keeps the previous value. On text that
	 * is not JSON the constructor throws before the clear, so the list is left as it was and a
	 * toast shows the error.
	 */
	void setupDataWithString(String response, boolean refresh) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			if (refresh) {
				mList.clear();
			}
			if (jsonObject.has("items")) {
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					IMMessage message = IMMessage.initWithDict(jsonArray.getJSONObject(i));
					if (message != null) {
						mList.add(message);
					}
				}
			}
			if (jsonObject.has("totalCount")) {
				mTotalCount = jsonObject.getInt("totalCount");
			}
			// The server's page order does not matter: rows are shown oldest first.
			Collections.sort(mList);
		} catch (Exception e) {
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
	}

	private void sendMessage() {
		// Trimmed, so text made only of spaces counts as empty and is not sent.
		String content = mContentEditText.getText().toString().trim();
		if (content.length() == 0) {
			Utils.showToast(getApplicationContext(), "请输入内容");
			return;
		}
		// Shown at once with a progress mark until the server has it.
		final IMMessage message = new IMMessage();
		message.setContent(content);
		message.setSenderName(User.getInstance().getNickName());
		message.setReceiverName(mNickName);
		// Local clock time, with a fixed offset suffix written into the pattern, so the new row
		// has a time to show before the server's copy arrives.
		message.setTime(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'").format(new Date()));
		// false keeps the row's progress view visible in getView until onSuccess sets it to true.
		message.setSuccess(false);
		mList.add(message);
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
		mContentEditText.setText("");
		Message msg = myHandler.obtainMessage(REFRESH_VIEW);
		// Selects the new last row so the sent message comes into view.
		msg.arg1 = mList.size() - 1;
		myHandler.sendMessage(msg);

		ServerRestClient.sendPM(mNickName, content, null, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Utils.logDebug("***send pm success=" + Utils.getResponseString(responseBody));
				message.setSuccess(true);
				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				// The unsent row is removed; its text was already cleared from the input box.
				mList.remove(message);
				mAdapter.notifyDataSetChanged();
				Utils.showToast(getApplicationContext(), "发送失败，请稍后再试");
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Reloads so the list holds the server's copy of what was sent.
				if (message.isSuccess()) {
					getServerData(0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			finish();
			break;
		case R.id.textview_send:
			sendMessage();
			break;
		default:
			break;
		}
	}

	/**
	 * Views of one row, stored as the row view's tag so that a recycled view skips findViewById.
	 */
	private class HolderView {
		private TextView time;
		private ImageView icon;
		private TextView content;
		private ImageView photo;
		private View progress;
	}

	private class ChatAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover every value getItemViewType returns, 0 through 3, so that ListView only
			// hands getView a recycled view with the same layout.
			return 4;
		}

		/**
		 * 1 for the user's own messages (right bubbles), 0 for the other party's (left bubbles); 2 more
		 * for a picture message.
		 */
		@Override
		public int getItemViewType(int position) {
			IMMessage message = mList.get(position);
			// Worked: the user's own picture message gives 1 + 2 = 3; the other party's text
			// message gives 0.
			return (message.isSending() ? 1 : 0) + (message.getPicUrl() != null ? 2 : 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			IMMessage message = mList.get(position);
			boolean sending = message.isSending();
			boolean picture = message.getPicUrl() != null;
			HolderView holderView;
			// Inflation happens only for a new view; because the view type encodes the sending and
			// picture flags, a recycled view already has the layout these flags pick.
			if (convertView == null) {
				holderView = new HolderView();
				if (sending) {
					convertView = LayoutInflater.from(Chating.this).inflate(picture ? R.layout.chat_right_image : R.layout.chat_right_text, parent, false);
					holderView.icon = (ImageView) convertView.findViewById(R.id.image_portrait_r);
					holderView.content = (TextView) convertView.findViewById(R.id.textview_content_r);
					holderView.photo = (ImageView) convertView.findViewById(R.id.photo_content_r);
					// The pending mark has a different id in the picture and text layouts; only
					// the user's own rows look one up.
					holderView.progress = convertView.findViewById(picture ? R.id.photo_content_progress : R.id.view_progress_r);
				} else {
					convertView = LayoutInflater.from(Chating.this).inflate(picture ? R.layout.chat_left_image : R.layout.chat_left_text, parent, false);
					holderView.icon = (ImageView) convertView.findViewById(R.id.image_portrait_l);
					holderView.content = (TextView) convertView.findViewById(R.id.textview_content_l);
					holderView.photo = (ImageView) convertView.findViewById(R.id.photo_content_l);
				}
				holderView.time = (TextView) convertView.findViewById(R.id.textview_time);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			// A null time becomes an empty string, which hides the time view.
			String time = message.getTime() == null ? "" : Utils.wechat_time(message.getTime());
			holderView.time.setText(time);
			holderView.time.setVisibility(time.length() > 0 ? View.VISIBLE : View.GONE);
			if (picture) {
				Picasso.with(Chating.this).load(message.getPicUrl()).into(holderView.photo);
			} else {
				holderView.content.setText(message.getContent());
			}
			// Every row, own or not, loads the sender's avatar cropped round, with a placeholder
			// shown while it loads.
			Picasso.with(Chating.this).load(message.getSenderIconUrl()).placeholder(R.drawable.community_avatar_icon).transform(new CircleTransform()).into(holderView.icon);
			// Null in the other party's rows, so only the user's own rows show or hide the pending
			// mark.
			if (holderView.progress != null) {
				holderView.progress.setVisibility(message.isSuccess() ? View.GONE : View.VISIBLE);
			}
			return convertView;
		}
	}
}
