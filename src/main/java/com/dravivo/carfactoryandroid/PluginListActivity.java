/*
 * Lists the plugins the server returns from getNotMyPlugin, keeping only items whose entityName is
 * sgmels.Plug. One list object is shared with the adapter. setupDataWithString clears and refills
 * it, and a REFRESH_VIEW message makes the adapter redraw and toggles an empty-state image.
 * Tapping a row opens PluginDetailActivity for a result. When that screen returns RESULT_OK after
 * an install, this activity also returns RESULT_OK and finishes.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.Plugin;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plug列表的界面
 */
public class PluginListActivity extends BaseActivity {

	/**
	 * Created on the first REFRESH_VIEW and reused afterwards.
	 */
	private CustomAdatper mAdapter;
	/**
	 * The adapter holds this same object and it is never reassigned, so clearing or filling it and
	 * then calling notifyDataSetChanged updates the rows.
	 */
	private List<Plugin> mList = new ArrayList<Plugin>();
	private ListView mListView;
	
	private ImageView mStatusImageView;
	
	private static final int REFRESH_VIEW = 1;
	/**
	 * Handling this code re-runs getServerData.
	 */
	private static final int PULL_TO_REFRESH = 7;
	
	@SuppressLint("HandlerLeak") private Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_VIEW:
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				} else {
					mAdapter = new CustomAdatper(PluginListActivity.this, mList);
					mListView.setAdapter(mAdapter);
				}
				
				// An empty list shows the empty image. INVISIBLE hides it while keeping its space
				// in the layout.
				if (mList.size() == 0) {
					mStatusImageView.setImageResource(R.drawable.empty_list);
					mStatusImageView.setVisibility(View.VISIBLE);
				} else {
					mStatusImageView.setVisibility(View.INVISIBLE);
				}
				
				break;
			case PULL_TO_REFRESH:
				getServerData();
				break;
			}
		}
	};
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_plugin_list);
		
		TextView backButton = (TextView) findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PluginListActivity.this.finish();
			}
		});
		
		mStatusImageView = (ImageView) findViewById(R.id.status_image_view);
		
		mListView = (ListView) findViewById(R.id.listView1);
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> pParent,
					View pView, int pPosition, long pId) {
				
				
				// Rows map one-to-one onto mList, so the position indexes it directly.
				Plugin plugin = mList.get(pPosition);
				
				// Must match the 123 checked in onActivityResult.
				int REQUEST_CODE = 123;
				
				Intent intent = new Intent();
				intent.setClass(PluginListActivity.this, PluginDetailActivity.class);
				intent.putExtra(PluginDetailActivity.INTENT_KEY_PLUGIN, plugin);
				
				startActivityForResult(intent, REQUEST_CODE);
			}
			
		});
		
		getServerData();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, such as backing out of the detail screen, leave the list open.
		if (requestCode == 123 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			
			setResult(RESULT_OK, intent);
			
			finish();
		}
	}
	
	private void setupDataWithString(String bulletListString)
	{
		try {
			// The list is cleared first, so a failed parse leaves it empty. If the failure happens
			// mid-loop, the items added so far remain.
			mList.clear();
			JSONObject jsonObject = new JSONObject(bulletListString);
	        
	        JSONArray jsonArray = (JSONArray) jsonObject.get("items");
	        
	        for (int i = 0; i < jsonArray.length(); i++)
	        {
	        	JSONObject jsonObjectItem = (JSONObject) jsonArray.get(i);
	        	
	        	// The check ignores case, so an item with entityName "SGMELS.PLUG" is kept and any
	        	// other name is skipped. If entityName is missing, an exception stops the loop.
	        	if (jsonObjectItem.getString("entityName").equalsIgnoreCase("sgmels.Plug")) {
		        	Plugin bulletEntry = Plugin.initWithDict(jsonObjectItem);
		        	mList.add(bulletEntry);
	        	}
	        }
			
		} catch (Exception e)
		{
			Utils.showToast(getApplicationContext(), "错误:" + e.getMessage());
		}
		
		// Sent even after an error, so the empty-state image can appear.
		myHandler.sendEmptyMessage(REFRESH_VIEW);
	}
	
	private void getServerData()
  	{
  		// On success, REFRESH_VIEW is sent by setupDataWithString and again by onFinish. On
  		// failure the list is unchanged, and onFinish still refreshes.
  		ServerRestClient.getNotMyPlugin( new AsyncHttpResponseHandler() {

  			@Override
  			public void onSuccess(int statusCode, Header[] headers,
  					byte[] responseBody) {
  				String response = Utils.getResponseString(responseBody);
  				Utils.logDebug("***get not my plugin success="+response);

				setupDataWithString(response);	
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
  			}

  			@Override
  			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
  					Throwable error) {
  				Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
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
  			
  		});
  	}	
	
	/**
	 * Caches a row's views in its tag so recycled rows skip findViewById.
	 */
	private class ViewHolder
	{
		private TextView mTextViewTitle;
		private ImageView mImageViewIcon;		
	}
	
	private class CustomAdatper extends BaseAdapter {
		private List<Plugin> mList;
		private Context mContext = null;

		public CustomAdatper(Context ctx, List<Plugin> songs) {
			mList = songs;
			mContext = ctx;
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null. Neither getView nor the click listener uses it; both read the list
			// directly.
			return null;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A new row is inflated only when there is no recycled view. A recycled row reuses the
			// holder stored in its tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_plugin, parent, false);
				holder = new ViewHolder();
				holder.mTextViewTitle = ((TextView)convertView.findViewById(R.id.ItemText));
				holder.mImageViewIcon = ((ImageView)convertView.findViewById(R.id.ItemImage));
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			Plugin plugin = mList.get(position);
			holder.mTextViewTitle.setText(plugin.getTitle());
			
			// Picasso cancels any earlier request aimed at the same ImageView, so a recycled row
			// does not show the previous plugin's icon.
			Picasso.with(mContext)
	    	.load(plugin.getIconUrl())
	    	.placeholder(R.drawable.plugin_logo)
	        .into(holder.mImageViewIcon);
			
			
			return convertView;
		}
	}
}
