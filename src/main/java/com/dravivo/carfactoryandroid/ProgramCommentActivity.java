/*
 * Lists a program's comments and posts new ones. getServerData fetches the whole list each time,
 * and setupDataWithString replaces mList with the items. A REFRESH_VIEW message through myHandler
 * then redraws the list and shows the empty-state picture when there are no comments. sendComment
 * posts the trimmed text one post at a time, and on success clears the box and fetches the list
 * again.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Comments on a program: the list from the server and a box to post one. Each comment item is
 * read from {items: [{nickName, avatar (file id), content, createDate}]}.
 */
public class ProgramCommentActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Key of the string extra with the program id, which is sent in both the list request and the
	 * post request.
	 */
	public static String INTENT_KEY_PROGRAM_ID = "programId";

	private static final int REFRESH_VIEW = 1;

	private String programId;
	private ListView mListView;
	private ImageView mStatusImageView;
	private EditText mCommentEditText;
	private CommentAdapter mAdapter;
	/**
	 * Raw comment objects from the server; fields are read with optString when a row is drawn, so
	 * a missing field shows as empty text.
	 */
	private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
	/**
	 * True while a post is in flight; reset in onFinish after either success or failure.
	 */
	private boolean mIsSending = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_comment);
		programId = getIntent().getStringExtra(INTENT_KEY_PROGRAM_ID);

		findViewById(R.id.textview_back).setOnClickListener(this);
		findViewById(R.id.comment_button).setOnClickListener(this);
		mCommentEditText = (EditText) findViewById(R.id.commentEditText);
		mStatusImageView = (ImageView) findViewById(R.id.status_image_view);
		mListView = (ListView) findViewById(R.id.listView);
		mAdapter = new CommentAdapter();
		mListView.setAdapter(mAdapter);
		getServerData();
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				mAdapter.notifyDataSetChanged();
				// An empty list shows the empty-comment picture; otherwise the picture is made
				// INVISIBLE rather than GONE, so it keeps its space in the layout.
				if (mList.size() == 0) {
					mStatusImageView.setImageResource(R.drawable.empty_comment);
					mStatusImageView.setVisibility(View.VISIBLE);
				} else {
					mStatusImageView.setVisibility(View.INVISIBLE);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * No busy flag here, so every call sends a request. On failure no REFRESH_VIEW is sent, and
	 * the list and status picture stay as they were.
	 */
	private void getServerData() {
		ServerRestClient.getProgramComments(programId, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***get program comments success=" + response);
				setupDataWithString(response);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				myHandler.sendEmptyMessage(REFRESH_VIEW);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
			}
		});
	}

	/**
	 * On text that is not JSON, the constructor throws before mList.clear(), so the old list
	 * stays; a bad item partway through the array leaves only the items before it.
	 */
	private void setupDataWithString(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			mList.clear();
			if (jsonObject.has("items")) {
				JSONArray jsonArray = jsonObject.getJSONArray("items");
				for (int i = 0; i < jsonArray.length(); i++) {
					mList.add(jsonArray.getJSONObject(i));
				}
			}
		} catch (Exception e) {
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
	}

	private void sendComment() {
		String content = mCommentEditText.getText().toString().trim();
		if (content.length() == 0) {
			Utils.showToast(getApplicationContext(), "请输入评论内容");
			return;
		}
		// A second tap while a post runs is ignored, so the same comment is not posted twice.
		if (mIsSending) {
			return;
		}
		mIsSending = true;
		ServerRestClient.sendProgramComment(content, programId, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				String response = Utils.getResponseString(responseBody);
				Utils.logDebug("***send program comment success=" + response);
				// The box is cleared only after the server accepts the comment, so text that
				// failed to post stays for another try.
				mCommentEditText.setText("");
				Utils.showToast(getApplicationContext(), "评论成功");
				// Fetches the full list again so the new comment appears with the server's fields.
				getServerData();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
				Utils.showToast(getApplicationContext(), "评论失败，请稍后再试");
			}

			@Override
			public void onFinish() {
				mIsSending = false;
				super.onFinish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_back:
			finish();
			break;
		case R.id.comment_button:
			sendComment();
			break;
		default:
			break;
		}
	}

	private class HolderView {
		private ImageView icon;
		private TextView name;
		private TextView time;
		private TextView content;
	}

	private class CommentAdapter extends BaseAdapter {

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
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView == null) {
				convertView = LayoutInflater.from(ProgramCommentActivity.this).inflate(R.layout.list_item_program_comment, parent, false);
				holderView = new HolderView();
				holderView.icon = (ImageView) convertView.findViewById(R.id.avatar_icon);
				holderView.name = (TextView) convertView.findViewById(R.id.avatar_name);
				holderView.time = (TextView) convertView.findViewById(R.id.message_time);
				holderView.content = (TextView) convertView.findViewById(R.id.content);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			JSONObject comment = mList.get(position);
			String avatar = comment.optString("avatar");
			// Worked: an avatar value of abc gives SERVER_URL + /service/rest/tk.File/abc; a
			// missing or empty avatar gives null, and Picasso then shows only the placeholder.
			String avatarUrl = avatar.length() > 0 ? ServerRestClient.SERVER_URL + "/service/rest/tk.File/" + avatar : null;
			Picasso.with(ProgramCommentActivity.this).load(avatarUrl).placeholder(R.drawable.community_avatar_icon).transform(new CircleTransform()).into(holderView.icon);
			holderView.name.setText(comment.optString("nickName"));
			// createDate is passed as text to Utils.wechat_time; a missing date is passed as an
			// empty string.
			holderView.time.setText(Utils.wechat_time(comment.optString("createDate")));
			holderView.content.setText(comment.optString("content"));
			return convertView;
		}
	}
}
