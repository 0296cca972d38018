/*
 * Shows the signed-in user's profile as an eight-row list filled from the User singleton, where
 * the last three rows start actions: change avatar, change nickname, change password. The nickname
 * change runs through a prompt whose HTTP callbacks post messages to a Handler that shows and
 * hides a progress dialog; on success the new nickname goes into the singleton and into list row
 * 1. The avatar change comes back through onActivityResult: a camera or gallery result is sent to
 * cropping, and the crop result carries a file id that is sent to the server, after which the
 * avatar URL is stored and a broadcast is sent. Row positions are shared by the list builder, the
 * click listener and the nickname update, so all three must change together.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.TakePhotoUtil;
import com.dorverix.geonlinelearning.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends Activity {

	/**
	 * Message codes for myHandler; the show message carries the dialog text in msg.obj.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;
	/**
	 * Holds at most one dialog: each show request replaces the previous one.
	 */
	private ProgressDialog mProgressDialog;
	private SimpleAdapter mAdapter;
	
	/**
	 * Backing rows for mAdapter; the index of each row is fixed, since row 1 is edited in place
	 * after a nickname change.
	 */
	ArrayList<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_info);
		
		TextView backButton = (TextView)findViewById(R.id.textview_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		ListView listView1 = (ListView) findViewById(R.id.listView1);
		String[] from={"title","detail"};
		int[] to={R.id.title,R.id.detail};
		
		User user = User.getInstance();
		
		// The loop index is both the switch case and the list position, so cases 5 to 7 match the
		// positions checked in the click listener.
		for (int i = 0; i < 8; ++i) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			
			switch (i) {
			case 0:
				map.put("title", "名字");
				map.put("detail", user.getName());
				break;
			case 1:
				map.put("title", "社区昵称");
				map.put("detail", user.getNickName());
				break;
			case 2:
				map.put("title", "岗位");
				map.put("detail", user.getMajorDepartmentDisplay());
				break;
			case 3:
				// Only the title of this row depends on the dealer flag; the detail is the
				// organization either way.
				if (user.isDealer()) {
					map.put("title", "经销商");
				} else {
					map.put("title", "公司");
				}
				map.put("detail", user.getOrganizationDisplay());
				break;
			case 4:
				map.put("title", "认证等级");
				// A null or empty certificate both show the placeholder text instead.
				if (user.getCertificate() == null || user.getCertificate().length() == 0) {
					map.put("detail", "暂无认证");
				} else {
					map.put("detail", user.getCertificate());
				}
				break;
			case 5:
				map.put("title", "换头像");
				// The ">" detail marks the action rows, which show no profile value.
				map.put("detail", ">");					
				break;
			case 6:
				map.put("title", "修改社区昵称");
				map.put("detail", ">");							
				break;
			case 7:
				map.put("title", "修改密码");
				map.put("detail", ">");							
				break;
			}
			mList.add(map);
		}
		
		mAdapter = new SimpleAdapter(this, mList,R.layout.list_item_user_info, from, to);
		listView1.setAdapter(mAdapter);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Clicks on positions 0 to 4 do nothing.
				if (position == 5) {
					TakePhotoUtil.PhotoChooseOption(UserInfoActivity.this, "请选择");
				} else if (position == 6) {
					changeNickName();
				} else if (position == 7) {
					Intent intent = new Intent(UserInfoActivity.this, ChangePasswordActivity.class);
					startActivity(intent);
				}
			}

		});
	}

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Any dialog still showing is dismissed and dropped first, so a repeated show request
			// never stacks dialogs; msg.obj must be a String or the cast throws and is only
			// logged.
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(UserInfoActivity.this);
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
			}
		}
	};	
	
	private void changeNickName() {
		Utils.openChangeNickNamePrompt(false, UserInfoActivity.this, "请输入社区昵称", new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				Message msg = new Message();
				msg.what = SHOW_PROGRESS_DIALOG;
				msg.obj = "修改社区昵称...";
				myHandler.sendMessage(msg);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String response =  Utils.getResponseString(responseBody);
				Utils.logDebug("***update wei user success=" + response);
				
				try {
					JSONObject jsonObject = new JSONObject(response);
					// Only the presence of the "success" key is checked, not its value; the new
					// nickname is read from Utils.mNickName rather than from the response.
					if (jsonObject.has("success")) {
						User.getInstance().setNickName(Utils.mNickName);
						
						// Row 1 is the nickname row built in onCreate; the map is changed in
						// place, so the adapter must be told to redraw.
						HashMap<String, Object> map = mList.get(1);
						map.put("detail", User.getInstance().getNickName());	
						
						mAdapter.notifyDataSetChanged();
					} else {
						// If "error" is missing, getString throws and the catch below only logs
						// it; otherwise the prompt reopens, so the user retries until the server
						// accepts a nickname.
						Toast.makeText(UserInfoActivity.this, jsonObject.getString("error"), Toast.LENGTH_SHORT).show();
						changeNickName();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A network or HTTP failure only shows a toast and does not reopen the prompt.
				Utils.showToast(UserInfoActivity.this, "提交失败，请稍后再试");
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the dialog shown in onStart is
				// always dismissed here.
				myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
				super.onFinish();
			}
		});
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Results other than OK, such as a cancelled pick, are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// photo taken with the camera
			case 0:
				// Cropping to 100 by 100 starts from the temporary camera image path.
				TakePhotoUtil.startCrop(this, TakePhotoUtil.tempImagePath, 100,100);
				break;

			// cropped image uploaded, returns its file id
			case 2: 
				final String fileId = data.getStringExtra("fileId");
				ServerRestClient.updateUserAvatar(fileId, new AsyncHttpResponseHandler() {
					
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						// The avatar URL is built from the server base URL, a fixed file path and
						// the returned file id.
						User.getInstance().setAvatar(ServerRestClient.SERVER_URL + "/service/rest/tk.File/" + fileId);

			        	Intent intent = new Intent();    
			        	// Other parts of the app can listen for this action to refresh the avatar
			        	// they show.
			        	intent.setAction("com.dorverix.geonlinelearning.changeavatar");    
			        	sendBroadcast(intent);    						
						
						Toast.makeText(UserInfoActivity.this, "修改头像成功", Toast.LENGTH_SHORT).show();						
					}
					
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						Toast.makeText(UserInfoActivity.this, "修改头像失败，请稍后再试", Toast.LENGTH_SHORT).show();						
					}
				});
				break;	

			// image picked from the gallery
			case 1:
				Uri uri = data.getData();
				String currentFilePath = "";

				// Content URIs are turned into a file path by a helper and file URIs give their
				// path directly; any other scheme leaves the path empty, so the check below skips
				// cropping.
				if (uri.getScheme().equals("content")) {
					currentFilePath = Utils.getRealPathFromUri(this, uri);
				} else if (uri.getScheme().equals("file")) {
					currentFilePath = uri.getPath();
				}

				if (currentFilePath.length() > 0) {
					TakePhotoUtil.startCrop(this, currentFilePath, 100,100);
				}
				break;
			}
		}
	}
}
