/*
 * Shows one news notice, taken either as a Notice parcel from the intent or fetched from the
 * server by id when no parcel is present. Every screen update goes through myHandler. A
 * REFRESH_VIEW message renders the subject and content as HTML in the title view and records the
 * notice as read, both in the local NEWS_READ table and in NewsNoticesActivity.mListReadNews. Once
 * a notice is known, postReadState reports it as read to the server. On the intent path that
 * report is sent from onCreate, and on the fetch path it is sent from the response callback.
 */
package com.dravivo.carfactoryandroid;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.database.DataType;
import com.dorverix.geonlinelearning.database.DatabaseHelper;
import com.dorverix.geonlinelearning.model.Notice;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import org.apache.http.Header;
import org.json.JSONObject;

public class NewsNoticesDetailActivity extends BaseActivity  implements View.OnClickListener {
	
	/**
	 * Message codes for myHandler. SHOW_PROGRESS_DIALOG expects msg.obj to hold the String shown
	 * in the dialog.
	 */
	private static final int REFRESH_VIEW = 1;
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	
    /**
     * The parcel key takes priority. The id key is read only when no usable Notice parcel arrived.
     */
    public static String INTENT_KEY_NOTICE = "notice";  //传递过来的新闻bean对象
    public static String INTENT_KEY_NOTICE_ID = "notice_id";  //传递过来的新闻ID，用于获取新闻详情
    
    private View mTextViewBack;
    private TextView mTextViewNoticeTitle;
    private WebView mWebViewDetail;

    private ProgressDialog mProgressDialog;
    private DatabaseHelper databaseHelper;
    
    private Notice notice;
    private String noticeId;
    
	/**
	 * The handler is created during construction on the main thread, so every message, and with it
	 * every view and dialog change, runs on the UI thread.
	 */
	private Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case REFRESH_VIEW:
				try
				{
					// While a fetch by id is still pending, notice is null here and only a debug
					// line is written. The fetch callback later sends its own REFRESH_VIEW.
					if (notice != null)
					{
						// Subject and content are joined with a line break and parsed together as
						// HTML, so the title view shows both with their markup rendered.
						String contentString = notice.getSubject() + "<br/>" +
								               notice.getContent();
						Spanned spannedContent = Html.fromHtml(contentString);
						mTextViewNoticeTitle.setText(spannedContent, TextView.BufferType.SPANNABLE);
						
						mWebViewDetail.loadUrl("about:blank");
						// Math.min caps the log at 100 characters and keeps substring in range for
						// shorter content: 40 characters logs all 40, 300 logs the first 100.
						Utils.logDebug("****notice content="+notice.getContent().substring(0, Math.min(100, notice.getContent().length())));
						
						// Each refresh inserts a row with the current time. The contains check
						// keeps each id only once in the shared read list.
						ContentValues newContentValues = new ContentValues();
						newContentValues.put("news_id", notice.getNoticeId());
						newContentValues.put("create_time", System.currentTimeMillis());
						databaseHelper.insert(DataType.NEWS_READ, newContentValues);
						if (!NewsNoticesActivity.mListReadNews.contains(notice.getNoticeId())) {
							NewsNoticesActivity.mListReadNews.add(notice.getNoticeId());
						}
					} else {
						Utils.logDebug("*****notice is null");
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				break;
			case SHOW_PROGRESS_DIALOG:
				try
				{
					// Any earlier dialog is dismissed and dropped first, so at most one progress
					// dialog is ever on screen.
					if (mProgressDialog != null)
					{
						if (mProgressDialog.isShowing())
						{
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(NewsNoticesDetailActivity.this);
					mProgressDialog.setIndeterminate(true);
					// Not cancelable, so only a DISMISS_PROGRESS_DIALOG message hides it.
					mProgressDialog.setCancelable(false);
					mProgressDialog.setMessage((String)msg.obj);
					mProgressDialog.show();
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
				break;
			case DISMISS_PROGRESS_DIALOG:
				try
				{
					// Does nothing when no dialog exists or it is already hidden. The reference is
					// kept so a later SHOW can replace it.
					if (mProgressDialog != null && mProgressDialog.isShowing())
					{
						mProgressDialog.dismiss();
					}	
			    } catch (Exception e) {
			    	e.printStackTrace();
			    }
				break;

			}
		}
	};
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news_notices_detail_activity);
        
        // Opened for the activity's lifetime and closed in onDestroy.
        databaseHelper = new DatabaseHelper(this);
        
        try
        {
        	// The catch means an unreadable extra leaves notice null, which routes control to the
        	// fetch by id.
        	notice = (Notice)getIntent().getParcelableExtra(INTENT_KEY_NOTICE);
        } catch (Exception e)
        {
        	e.printStackTrace();
        }
        // If neither a parcel nor an id is present, nothing is loaded and the refresh below only
        // logs that notice is null.
        if (notice ==null)
        {
        	try
            {
            	noticeId = getIntent().getStringExtra(INTENT_KEY_NOTICE_ID);
            	if (noticeId != null)
            	{
            		ServerRestClient.getNewsNotice(noticeId, new AsyncHttpResponseHandler() {

        				@Override
        				public void onSuccess(int statusCode, Header[] headers,
        						byte[] responseBody) {
        					String response = Utils.getResponseString(responseBody);
        					Utils.logDebug("***get bullet success="+response);
        					
        					try
        					{
        						// Each field is optional: missing keys leave the Notice defaults.
        						// Expected shape: id and read at the top level, pubDate under
        						// "$displays", subject and content under "properties".
        						JSONObject jsonObject = new JSONObject(response);
        						
        						notice =  new Notice();
        						if (jsonObject.has("read"))
        						{
        							notice.setRead(jsonObject.getBoolean("read"));
        						}
        						if (jsonObject.has("id"))
        						{
        							notice.setNoticeId(jsonObject.getString("id"));
        						}
        						if (jsonObject.has("$displays"))
        						{
        							JSONObject jsonObjectDisplay = (JSONObject)jsonObject.get("$displays");
        							if (jsonObjectDisplay.has("pubDate"))
        							{
        								notice.setPubDateDisplay(jsonObjectDisplay.getString("pubDate"));
        							}
        						}
        						if (jsonObject.has("properties"))
        						{
        							JSONObject jsonObjectProperties = (JSONObject)jsonObject.get("properties");
        							if (jsonObjectProperties.has("subject"))
        							{
        								notice.setSubject(jsonObjectProperties.getString("subject"));
        							}
        							if (jsonObjectProperties.has("content"))
        							{
        								notice.setContent(jsonObjectProperties.getString("content"));
        							}
        						}
        						
        						// The render is queued before the server call, and postReadState
        						// relies on the id set just above.
        						myHandler.sendEmptyMessage(REFRESH_VIEW);
        						
        						postReadState();
        					} catch (Exception e) {
        						e.printStackTrace();
        						Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
        					}
        				}

        				// A failed fetch is ignored, and the screen stays without content.
        				@Override
        				public void onFailure(int statusCode, Header[] headers,
        						byte[] responseBody, Throwable error) {
        				}
            			
            		});
            	}
            } catch (Exception e) {
            	e.printStackTrace();
            }
        }
        
        // Views are bound here, before the queued REFRESH_VIEW is handled.
        initViews();
        
        // On the intent path this message renders the notice. On the fetch path it finds notice
        // still null.
        myHandler.sendEmptyMessage(REFRESH_VIEW);
        
        // Only the intent path reports here. The fetch path reports from onSuccess, so each load
        // reports once.
        if (notice != null)
        {
        	postReadState();
        }

    }
    
    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy. Nulling the helper after close makes
        // the check below skip a second close.
        mWebViewDetail.destroy();

        super.onDestroy();
        
        if (databaseHelper != null)
        {
        	databaseHelper.close();
        	databaseHelper = null;
        }
    }
    
    private void initViews() {
    	mTextViewBack = findViewById(R.id.textview_back);
        mTextViewNoticeTitle = (TextView) findViewById(R.id.textview_notice_title);
        mWebViewDetail = (WebView) findViewById(R.id.webview_news_notice_detail);

        mWebViewDetail.getSettings().setDefaultTextEncodingName("utf-8");
        // JavaScript is off. In this class the WebView only ever loads about:blank.
        mWebViewDetail.getSettings().setJavaScriptEnabled(false);

        mTextViewBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        try {
            // Only the back view has this listener, and a click simply finishes the activity.
            switch (v.getId()) {
    		case R.id.textview_back:
                finish();
    			break;

            }
            
        } catch (Exception e) {
        	e.printStackTrace();
        }
    }

    /**
     * Tells the server the notice was read. It requires notice to be non-null with its id set. The
     * response is only logged, a failure is ignored, and onStart and onFinish just defer to super.
     */
    public void postReadState() {
  		ServerRestClient.setNewsNoticeRead(notice.getNoticeId(), new AsyncHttpResponseHandler() {

  			@Override
  			public void onSuccess(int statusCode, Header[] headers,
  					byte[] responseBody) {
  				String response = Utils.getResponseString(responseBody);
  				Utils.logDebug("***news notice read success="+response);
  			}

  			@Override
  			public void onStart() {
  				super.onStart();
  			}

  			@Override
  			public void onFinish() {
  				super.onFinish();
  			}

  			@Override
  			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
  					Throwable error) {
  				
  			}
  			
  		});
  	}
    
}
