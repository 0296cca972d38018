/*
 * Shows one plugin and installs it. The plugin arrives as a parcel from the list screen. If the
 * parcel has no title, the full record is fetched by id before the views are filled. Install is a
 * chain of steps: show a progress dialog, ask the server to install by id, then download the
 * binary from the plugin URL to its cache path. When the file is written, RESULT_OK is set and the
 * activity finishes, which the list screen handles.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dorverix.geonlinelearning.model.Plugin;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 插件详情界面
 */
public class PluginDetailActivity extends BaseActivity {

	/**
	 * PluginListActivity puts the tapped Plugin under this key.
	 */
	public static String INTENT_KEY_PLUGIN = "plugin";
	
	/**
	 * Codes for myHandler. SHOW_PROGRESS_DIALOG expects msg.obj to be the String shown in the
	 * dialog.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	
	private ProgressDialog mProgressDialog;
	
	@SuppressLint("HandlerLeak") private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					// Any dialog already shown is dismissed and dropped, so a second install tap
					// replaces it rather than stacking.
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(PluginDetailActivity.this);
					mProgressDialog.setIndeterminate(true);
					// Not cancelable. The dialog is hidden by the download's onFinish, or by the
					// install call's onFailure.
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
			}
		}
	};
	
	/**
	 * Set from the intent, then replaced by the parsed server record when a detail fetch succeeds.
	 */
	private Plugin mPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);				
		setContentView(R.layout.activity_plugin_detail);
		
		try
		{
			// Without this extra, mPlugin stays null and no data is shown.
			if (getIntent().hasExtra(INTENT_KEY_PLUGIN))
			{
				mPlugin = getIntent().getParcelableExtra(INTENT_KEY_PLUGIN);
				// A non-empty title counts as complete data. A null or empty title means only the
				// id is trusted, so the details are fetched.
				if (mPlugin.getTitle() != null && mPlugin.getTitle().length() != 0)
				{
					setupViewWithData();
				} else {
					getServerData();
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		
		View backButton = findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ImageView installButton = (ImageView) findViewById(R.id.install_button_plugin_detail);
		installButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "正在下载...";
				myHandler.sendMessage(msg);
				
				// The download starts only after the install request succeeds. If the install call
				// fails, the user sees a toast and the dialog is dismissed.
				ServerRestClient.installPlugin(mPlugin.getPluginId(), new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						AsyncHttpClient client = new AsyncHttpClient();
						
						// The regex ".*" accepts any Content-Type. BinaryHttpResponseHandler
						// otherwise rejects responses whose type is not in its allowed list.
						String[] allowedContentTypes = new String[] { ".*" };
						
						client.get(mPlugin.getUrlString(), new BinaryHttpResponseHandler(allowedContentTypes) {

							@Override
							public void onSuccess(int statusCode, Header[] headers,
									byte[] binaryData) {
								String dataCachePath = mPlugin.getCachePath(PluginDetailActivity.this);
								
								try
								{
									// The whole body is held in memory and written in one go,
									// overwriting any file at the plugin's cache path.
									BufferedOutputStream bos=new BufferedOutputStream(new FileOutputStream(dataCachePath));
									bos.write(binaryData);
								    bos.flush();
								    bos.close();
								    
								    
								    Intent intent = new Intent();
								    // The result is set on the parent activity when this one is
								    // embedded in a parent, otherwise on itself.
								    // PluginListActivity acts on RESULT_OK for request code 123.
								    if (getParent() == null) {
										setResult(RESULT_OK, intent);
									} else {
										getParent().setResult(RESULT_OK, intent);
									}
								    finish();  
								} catch (Exception e) {
									Toast.makeText(PluginDetailActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
									e.printStackTrace();
								}
							}
							
							@Override
							public void onFailure(int statusCode, Header[] headers,
									byte[] binaryData, Throwable error) {
								Toast.makeText(PluginDetailActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
							}
							
							// Runs after both success and failure of the download, so the dialog
							// is dismissed either way.
							@Override
							public void onFinish() {
								myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
								super.onFinish();
							}
						});
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						Toast.makeText(PluginDetailActivity.this, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
						myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
					}
				});		
			}
		});
	}
	
	private void setupViewWithData() {
		if (mPlugin != null) {
			ImageView iconView = (ImageView) findViewById(R.id.plugin_icon_plugin_detail);
			
			// The plugin_logo drawable shows while the icon loads.
			Picasso.with(this)
	    	.load(mPlugin.getIconUrl())
	    	.placeholder(R.drawable.plugin_logo)
	        .into(iconView);
			
			TextView titleView = (TextView) findViewById(R.id.plugin_title_plugin_detail);
			titleView.setText(mPlugin.getTitle());
			
			TextView descriptionView = (TextView) findViewById(R.id.plugin_description_plugin_detail);
			descriptionView.setText(mPlugin.getDescription());
		}
	}
	
	private void getServerData()
  	{
  		// Requires mPlugin to carry an id. On success the parsed record replaces mPlugin and fills
  		// the views. Parse errors and network errors both end in a toast.
  		ServerRestClient.getPluginDetail(mPlugin.getPluginId(), new AsyncHttpResponseHandler() {

  			@Override
  			public void onSuccess(int statusCode, Header[] headers,
  					byte[] responseBody) {
  				String response = Utils.getResponseString(responseBody);
  				Utils.logDebug("***get plugin detail success="+response);
  				
  				try
  				{
  					JSONObject jsonObject = new JSONObject(response);					

  					mPlugin = Plugin.initWithDict(jsonObject);
  					setupViewWithData();
  				}catch (Exception e) {
  					Utils.showToast(getApplicationContext(), "错误:"+e.getMessage());
  				}
  			}

  			@Override
  			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
  					Throwable error) {
  				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
  			}
  			
  		});
  	}	

}
