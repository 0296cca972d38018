/*
 * Search variant of the program list, with an edit box in place of a fixed mode. It uses the base
 * class's two-argument onCreate, so there is no cache, no title and no initial load. Each
 * non-blank text change stores the query and starts a fresh page-0 load, and the inherited
 * last-item listener still pages through the overridden getServerData. Results are parsed into the
 * shared list but never cached, and onFinish only resets the flags.
 */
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

public class ProgramListSearchActivity extends ProgramListActivity {

	private EditText mSearchBar;
	private String mSearchString;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_program_list_search);
        // Pulling is disabled, so only typing or reaching the last row starts a load.
        mPullRefreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        mStatusImageView.setVisibility(View.GONE);

        // Set after the base setup so inherited code sees search mode.
        mCurrentMode = ProgramListMode.search;
        mSearchBar = (EditText)findViewById(R.id.search_bar);
        mSearchBar.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString().trim();
				// Empty or blank text is ignored, and the list keeps its last results.
				if(str.length() > 0 ){
					mSearchString = str;
					// If a load is running, the query is stored but getServerData returns at once,
					// so it is not sent until a later change.
					if(!mIsDownloadingContent){
						mCompleteRefreshing = true; //马上刷新列表		                
					}
					getServerData();
				}
			}
		});
        
	}

	@Override
	protected void getServerData() {
		if(!mIsDownloadingContent){
			mIsDownloadingContent = true;
            if(mCompleteRefreshing){ //刷新
            	mCurrentPage = 0;
            }
            
            // The search string goes as the fourth argument; the category and the other filters
            // stay null.
            ServerRestClient.getOnlineCourses(null, null,  null, mSearchString, mCurrentPage, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] buffer,
                        byte[] headers) {
                    String content = Utils.getResponseString(headers);
                    Utils.logDebug("***get program list success="+content);
                    setupDataWithString(content);
                    myHandler.sendEmptyMessage(REFRESH_VIEW);
                }
                
                @Override
                public void onFailure(int statusCode, Header[] buffer,
                        byte[] headers,Throwable error) {
                    Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
                }
                
                @Override
                public void onFinish(){
                    // Clearing both flags lets the next change or page load go ahead.
                    mIsDownloadingContent = false;
                    mCompleteRefreshing = false;
                    super.onFinish();               
                }
            });
		}
	}

}
