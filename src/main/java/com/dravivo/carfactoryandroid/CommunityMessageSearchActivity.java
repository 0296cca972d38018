package com.dravivo.carfactoryandroid;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import org.apache.http.Header;

/**
 * Searches community messages by content as the user types; reaching the end of the results
 * loads the next page.
 */
public class CommunityMessageSearchActivity extends CommunityMessageListActivity {

	private EditText mSearchBar;
	private String mSearchString;
	/**
	 * The text of the request in flight, to tell whether the box changed meanwhile.
	 */
	private String mRequestedString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Uses the layout-only onCreate, so there is no cache and nothing loads before a search.
		super.onCreate(savedInstanceState, R.layout.activity_community_message_search);
		// Pull-to-refresh is off; searches start only from typing.
		mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
		mStatusImageView.setVisibility(View.GONE);

		mCurrentMode = CommunityMessageListMode.search;
		mSearchBar = (EditText) findViewById(R.id.search_bar);
		mSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Clearing the box starts no search and keeps the last results.
				if (str.length() > 0) {
					mSearchString = str;
					// While a request runs, only mSearchString changes; onFinish picks up the new
					// text.
					if (!mIsDownloadingContent) {
						mCompleteRefreshing = true;
						getServerData();
					}
				}
			}
		});
	}

	@Override
	protected void getServerData() {
		if (!mIsDownloadingContent) {
			mIsDownloadingContent = true;
			// The offset is the next page after the rows held, or 0 when mCompleteRefreshing asks
			// for a fresh search.
			mStart = mList.size();
			if (mCompleteRefreshing) {
				mStart = 0;
			}
			mRequestedString = mSearchString;
			ServerRestClient.getCommunityMessages(mStart, null, mSearchString, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					String response = Utils.getResponseString(responseBody);
					Utils.logDebug("***search community messages success=" + response);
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

				@Override
				public void onFinish() {
					mIsDownloadingContent = false;
					// These flags are reset before the follow-up check, otherwise the guard at the
					// top would drop the new search.
					mCompleteRefreshing = false;
					mPullRefreshListView.onRefreshComplete();
					super.onFinish();
					// Text typed while the request ran starts a new search for it.
					if (mSearchString != null && !mSearchString.equals(mRequestedString)) {
						mCompleteRefreshing = true;
						getServerData();
					}
				}
			});
		}
	}
}
