/*
 * Screen for writing a community post, forward, comment or reply to a comment, with the mode
 * chosen by the action extra. onCreate wires the text field, nine image preview slots, and buttons
 * that launch camera, gallery, mention and topic pickers. Their results return through
 * onActivityResult, which appends paths to mImageList or inserts text at the cursor. Sending first
 * uploads any chosen images, stores the returned file ids in mImageIDList, then calls
 * sendCommunityMessage; on success it broadcasts the resulting message and finishes. A Handler
 * shows and dismisses one progress dialog across these asynchronous steps, and validateSendButton
 * recolors the send button after each change.
 */
package com.dravivo.carfactoryandroid;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;
import com.rockerhieu.emojicon.EmojiconEditText;
import com.rockerhieu.emojicon.EmojiconGridFragment;
import com.rockerhieu.emojicon.EmojiconsFragment;
import com.rockerhieu.emojicon.emoji.Emojicon;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import net.dev123.commons.util.DateTimeUtil;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ComposeWeiboActivity extends FragmentActivity implements EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {

	/**
	 * Camera captures are saved as this prefix plus the current time in FILE_SUBFIX_FORMAT plus
	 * ".jpg".
	 */
	public final static String FILE_PREX = "sgmels_";
	public final static String FILE_SUBFIX_FORMAT = "yyyy-MM-dd-HHmmss";
	public final static String IMG_TYPE = "image/*";

	/**
	 * Message codes for myHandler; a SHOW message carries the dialog text in msg.obj.
	 */
	private static final int SHOW_PROGRESS_DIALOG = 2;
	private static final int DISMISS_PROGRESS_DIALOG = 3;

	/**
	 * Extra keys read in onCreate; the action is one of compose, forward, comment or
	 * commentOnComment, and a missing or empty value falls back to compose.
	 */
	public static String INTENT_KEY_ACTION = "action";
	public static String INTENT_KEY_MESSAGE = "message";
	public static String INTENT_KEY_CONTENT = "content";

	public static String DEFAULT_IMAGE_STORE_DIR = "";
	static {
		// Computed once when the class loads; the folder is created if absent so the camera has a
		// place to write.
		DEFAULT_IMAGE_STORE_DIR = Environment.getExternalStorageDirectory().getPath() + "/DCIM/100MEDIA/";
		File temp = new File(DEFAULT_IMAGE_STORE_DIR);
		if (!temp.exists()) {
			temp.mkdirs();
		}
	}

	private EmojiconEditText mEditTextView;
	private ImageView mEmotionButton;
	private ProgressDialog mProgressDialog;
	private TextView mPictureCountTextView;
	private LinearLayout mPreviewImageLayout;
	private String mAction;
	/**
	 * Message being forwarded or commented on; the forward and comment paths read its id and
	 * sender name.
	 */
	private CommunityMessage targetMessage;
	/**
	 * Preview views and their frames are parallel lists, so slot i of each shows entry i of
	 * mImageList.
	 */
	private ArrayList<ImageView> mPreviewImageList = new ArrayList<ImageView>();
	private ArrayList<RelativeLayout> mPreviewImageFrameList = new ArrayList<RelativeLayout>();
	/**
	 * Local file paths of chosen images; the camera and gallery buttons only launch while it holds
	 * fewer than nine.
	 */
	private ArrayList<String> mImageList = new ArrayList<String>();
	/**
	 * Server file ids from the last upload; cleared before each successful upload response is
	 * read.
	 */
	private ArrayList<String> mImageIDList = new ArrayList<String>();

	private TextView mSendButton;
	/**
	 * Path the camera was told to write to; read back when request 0 returns and then cleared.
	 */
	private String tempImagePath;
	/**
	 * Request codes used here are 0 for camera, 2 for mention, 3 for topic and this one for the
	 * album pick.
	 */
	private final int ALBUM_REQUEST_CODE = 88;

	@SuppressLint("HandlerLeak")
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; SHOW dismisses any existing dialog before creating a new
			// one, so at most one is live, and since it is not cancelable only DISMISS closes it.
			switch (msg.what) {
			case SHOW_PROGRESS_DIALOG:
				try {
					if (mProgressDialog != null) {
						if (mProgressDialog.isShowing()) {
							mProgressDialog.dismiss();
						}
						mProgressDialog = null;
					}
					mProgressDialog = new ProgressDialog(ComposeWeiboActivity.this);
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_compose_weibo);

		mAction = getIntent().getStringExtra(INTENT_KEY_ACTION);
		if (mAction == null || mAction.length() == 0) {
			mAction = "compose";
		}
		targetMessage = (CommunityMessage) getIntent().getParcelableExtra(INTENT_KEY_MESSAGE);

		TextView backButton = (TextView) findViewById(R.id.textview_back);
		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ComposeWeiboActivity.this.finish();
			}
		});

		mEditTextView = (EmojiconEditText) findViewById(R.id.etText);
		if (getIntent().getStringExtra(INTENT_KEY_CONTENT) != null) {
			mEditTextView.setText(getIntent().getStringExtra(INTENT_KEY_CONTENT));
		}

		// Prefill only when the target is itself a forward: the text becomes "//@name:content" and
		// the cursor goes to 0 so new text is typed ahead of the quoted chain.
		if (mAction.equals("forward") && targetMessage != null && targetMessage.getForwardMessage() != null) {
			mEditTextView.setText("//@" + targetMessage.getSenderName() + ":" + targetMessage.getContent());
			mEditTextView.setSelection(0);
		}

		if (mAction.equals("comment") || mAction.equals("commentOnComment")) {
			TextView titleView = (TextView) findViewById(R.id.textview_title);
			titleView.setText("我要评论");
			mEditTextView.setHint("说说评论心得...");
		}

		mPictureCountTextView = (TextView) findViewById(R.id.picture_count_textView);
		mPictureCountTextView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Tapping the count label drops every chosen image at once.
				mImageList.clear();
				checkPicutreCountView();
			}
		});

		mPreviewImageLayout = (LinearLayout) findViewById(R.id.choose_community_message_image_list);
		mPreviewImageLayout.setVisibility(View.GONE);
		for (int i = 0; i < 9; i++) {
			final int imageViewIndex = i;
			// Slot views are found by composed resource names, compose_message_imageView0 to 8 and
			// their _frame variants; frames stay hidden until checkPicutreCountView shows them.
			int rid = getResources().getIdentifier("compose_message_imageView" + i, "id", getPackageName());
			ImageView iv = (ImageView) mPreviewImageLayout.findViewById(rid);
			mPreviewImageList.add(iv);

			RelativeLayout rl = (RelativeLayout) mPreviewImageLayout.findViewById(getResources().getIdentifier("compose_message_imageView" + i + "_frame", "id", getPackageName()));
			rl.setVisibility(View.GONE);
			mPreviewImageFrameList.add(rl);

			iv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Removing entry i shifts later images down one slot; the redraw then moves
					// their previews to match.
					mImageList.remove(imageViewIndex);
					checkPicutreCountView();
				}
			});
		}

		mSendButton = (TextView) findViewById(R.id.textview_send);
		mSendButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The dialog is shown before any network call; the failure branches below or
				// downloadOnFinish dismiss it.
				if (validateSendButton()) {
					Message msg = new Message();
					msg.what = SHOW_PROGRESS_DIALOG;
					msg.obj = "正在发送...";
					myHandler.sendMessage(msg);

					if (mImageList.size() > 0) {
						ServerRestClient.uploadImages(mImageList, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
								String response = Utils.getResponseString(responseBody);
								Utils.logDebug("***upload image success=" + response);
								// Cleared first so ids from an earlier attempt are not sent again.
								mImageIDList.clear();
								try {
									JSONObject jsonObject = new JSONObject(response);
									// The server answers with either a single fileId or a fileIds
									// array; any other shape, or unparsable JSON, shows a toast
									// and closes the dialog without sending.
									if (jsonObject.has("fileId")) {
										mImageIDList.add(jsonObject.getString("fileId"));
										sendCommunityMessage();
									} else if (jsonObject.has("fileIds")) {
										JSONArray jsonArray = jsonObject.getJSONArray("fileIds");
										for (int i = 0; i < jsonArray.length(); i++) {
											mImageIDList.add(jsonArray.getString(i));
										}
										sendCommunityMessage();
									} else {
										Utils.showToast(getApplicationContext(), "上传失败，请稍后再试");
										myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									Utils.showToast(getApplicationContext(), "上传失败，请稍后再试");
									myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
								}
							}

							@Override
							public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
								Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
								myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
							}
						});
					} else {
						sendCommunityMessage();
					}
				}
			}
		});

		ImageView takePictureButton = (ImageView) findViewById(R.id.btnCamera);
		// Camera and gallery are offered only in compose mode, the only mode that sends image ids.
		if (mAction.equals("compose")) {
			takePictureButton.setVisibility(View.VISIBLE);
		} else {
			takePictureButton.setVisibility(View.GONE);
		}
		takePictureButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mImageList.size() < 9) {
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The path is kept in a field so the result can be read from tempImagePath
					// instead of the returned intent.
					tempImagePath = DEFAULT_IMAGE_STORE_DIR + FILE_PREX + DateTimeUtil.getFormatString(new Date(), FILE_SUBFIX_FORMAT) + ".jpg";
					File out = new File(tempImagePath);
					Uri uri = Uri.fromFile(out);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 0);
				}
			}
		});

		ImageView gallaryButton = (ImageView) findViewById(R.id.btnPicture);
		if (mAction.equals("compose")) {
			gallaryButton.setVisibility(View.VISIBLE);
		} else {
			gallaryButton.setVisibility(View.GONE);
		}
		gallaryButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (mImageList.size() < 9) {
					goToAlbum();
				}
			}
		});

		ImageView atButton = (ImageView) findViewById(R.id.btnAt);
		atButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ComposeWeiboActivity.this, WeiUserListActivity.class);
				intent.putExtra(WeiUserListActivity.INTENT_KEY_MODE, WeiUserListMode.atList);
				User user = User.getInstance();
				intent.putExtra(WeiUserListActivity.INTENT_KEY_NICKNAME, user.getNickName());
				// The current user's nickname is passed to the picker; the chosen name returns
				// under request code 2.
				startActivityForResult(intent, 2);
			}
		});

		ImageView topicButton = (ImageView) findViewById(R.id.btnTopic);
		topicButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ComposeWeiboActivity.this, TopicListActivity.class);
				startActivityForResult(intent, 3);
			}
		});

		// Emoticons layout
		final Fragment emojicons = getSupportFragmentManager().findFragmentById(R.id.emojicons);
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The emoji panel starts hidden and is toggled with the emotion button.
		transaction.hide(emojicons);
		transaction.commit();

		mEmotionButton = (ImageView) findViewById(R.id.btnEmotion);
		mEmotionButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// Switches between the emoji panel and the soft keyboard, swapping the button icon
				// to show what the next tap will bring up.
				if (emojicons.isHidden()) {
					mEmotionButton.setImageResource(R.drawable.compose_weibo_keyboard_button);
					transaction.show(emojicons);
					imm.hideSoftInputFromWindow(mEditTextView.getWindowToken(), 0);
				} else {
					mEmotionButton.setImageResource(R.drawable.compose_weibo_emotion_button);
					transaction.hide(emojicons);
					imm.showSoftInput(mEditTextView, 0);
				}
				transaction.commit();
			}
		});

		mEditTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Tapping the text field closes the emoji panel and resets the icon, leaving the
				// keyboard to take over.
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				mEmotionButton.setImageResource(R.drawable.compose_weibo_emotion_button);
				transaction.hide(emojicons);
				transaction.commit();
			}
		});
		mEditTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recolors the send button after every edit.
				validateSendButton();
			}
		});

		validateSendButton();
	}

	public void goToAlbum() {
		Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(picture, ALBUM_REQUEST_CODE);
	}

	/**
	 * Sendable when the trimmed text is non-empty or at least one image is chosen; forward is
	 * always sendable because empty forward text gets a default in sendCommunityMessage. Returns
	 * the flag and paints the button white or grey to match.
	 */
	protected boolean validateSendButton() {
		String cleanStr = mEditTextView.getText().toString().trim();
		boolean canSend = true;
		if (cleanStr.length() > 0 || mImageList.size() > 0) {
			canSend = true;
		} else {
			canSend = false;
		}

		if (mAction.equals("forward")) {
			canSend = true;
		}

		if (canSend) {
			mSendButton.setTextColor(Color.WHITE);
		} else {
			mSendButton.setTextColor(Color.parseColor("#a9a9a9"));
		}
		return canSend;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0:
			if (resultCode == RESULT_OK) {
				// Camera result: adds the path set when the capture was launched.
				mImageList.add(tempImagePath);
				checkPicutreCountView();
				tempImagePath = null;
			}
			break;
		case 1:
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				String filePath = "";
				// A content URI is resolved to a file path through Utils; a file URI gives its
				// path directly; any other scheme leaves the path empty and nothing is added.
				if (uri.getScheme().equals("content")) {
					filePath = Utils.getRealPathFromUri(this, uri);
				} else if (uri.getScheme().equals("file")) {
					filePath = uri.getPath();
				}
				if (filePath != null && filePath.length() > 0) {
					mImageList.add(filePath);
					checkPicutreCountView();
				}
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Replaces the current selection with "@nickname ". For example, selection start 5
				// and end 2 becomes the range 2 to 5; a selection of -1 is clamped to 0, so the
				// text goes at the start.
				String textToInsert = "@" + data.getStringExtra("nickname") + " ";
				int start = Math.max(mEditTextView.getSelectionStart(), 0);
				int end = Math.max(mEditTextView.getSelectionEnd(), 0);
				mEditTextView.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
			}
			break;
		case 3:
			if (resultCode == RESULT_OK) {
				// Same insertion as the mention case, using the topic text returned by the picker.
				String textToInsert = data.getStringExtra("topic");
				int start = Math.max(mEditTextView.getSelectionStart(), 0);
				int end = Math.max(mEditTextView.getSelectionEnd(), 0);
				mEditTextView.getText().replace(Math.min(start, end), Math.max(start, end), textToInsert, 0, textToInsert.length());
			}
			break;
		case ALBUM_REQUEST_CODE:
			try {
				// Reads the file path from the MediaStore DATA column of the picked row; any
				// exception from this lookup is printed and the pick is ignored.
				Uri selectedImage = data.getData();
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = this.getContentResolver().query(selectedImage, filePathColumns, null, null, null);
				c.moveToFirst();
				int columnIndex = c.getColumnIndex(filePathColumns[0]);
				String picturePath = c.getString(columnIndex);
				if (picturePath != null && picturePath.length() > 0) {
					mImageList.add(picturePath);
					checkPicutreCountView();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		}
		// Run after every result because images or text may have changed.
		validateSendButton();
	}

	@Override
	public void onEmojiconClicked(Emojicon emojicon) {
		EmojiconsFragment.input(mEditTextView, emojicon);
	}

	@Override
	public void onEmojiconBackspaceClicked(View v) {
		EmojiconsFragment.backspace(mEditTextView);
	}

	/**
	 * Redraws the previews: with no images, both the label and the preview row are hidden;
	 * otherwise the label shows the count out of nine and slots past the list size are hidden.
	 */
	private void checkPicutreCountView() {
		if (mImageList.size() == 0) {
			mPictureCountTextView.setVisibility(View.GONE);
			mPreviewImageLayout.setVisibility(View.GONE);
		} else {
			mPictureCountTextView.setVisibility(View.VISIBLE);
			mPictureCountTextView.setText("已选" + mImageList.size() + "/9张图 取消");
			mPreviewImageLayout.setVisibility(View.VISIBLE);

			for (int i = 0; i < 9; i++) {
				ImageView iv = mPreviewImageList.get(i);
				RelativeLayout rl = mPreviewImageFrameList.get(i);
				if (i < mImageList.size()) {
					rl.setVisibility(View.VISIBLE);

					File imgFile = new File(mImageList.get(i));
					if (imgFile.exists()) {

						final BitmapFactory.Options options = new BitmapFactory.Options();
						// The first decode reads only the image size, without allocating pixels.
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
						int outWidth = options.outWidth;
						int outHeight = options.outHeight;
						// Calculate inSampleSize
						int inSampleSize = 1;
						int REQ_HEIGHT = 50, REQ_WIDTH = 50;
						// For example, a 400x300 image gives halves 200 and 150; the loop doubles
						// to 2 (200 and 150 are above 50), then to 4 (100 and 75 are above 50),
						// then stops at 50, so the image decodes at about 100x75.
						if (outHeight > REQ_HEIGHT || outWidth > REQ_WIDTH) {
							final int halfHeight = outHeight / 2;
							final int halfWidth = outWidth / 2;

							// Calculate the largest inSampleSize value that is a power of 2 and keeps both
							// height and width larger than the requested height and width.
							while ((halfHeight / inSampleSize) > REQ_HEIGHT && (halfWidth / inSampleSize) > REQ_WIDTH) {
								inSampleSize *= 2;
							}
						}

						options.inSampleSize = inSampleSize;
						// Decode bitmap with inSampleSize set
						options.inJustDecodeBounds = false;
						// RGB_565 uses two bytes per pixel instead of four and drops alpha, which
						// is enough for small thumbnails.
						options.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
						iv.setImageBitmap(myBitmap);
					}

				} else {
					rl.setVisibility(View.GONE);
				}
			}
		}
	}

	/**
	 * Builds the text and calls the endpoint for the current action. Empty compose text becomes a
	 * fixed image-sharing text and empty forward text a fixed forwarding text. cleanStr stays free
	 * of the reply prefix, while content may carry it; both go to the server.
	 */
	private void sendCommunityMessage() {
		String cleanStr = mEditTextView.getText().toString().trim();
		if (cleanStr.length() == 0) {
			if (mAction.equals("compose")) {
				assert (mImageIDList.size() > 0);
				cleanStr = "分享图片";
			} else if (mAction.equals("forward")) {
				cleanStr = "转发消息";
			}
		}
		String content = cleanStr;
		if (mAction.equals("commentOnComment")) {
			// For example, a reply "ok" to sender Ann becomes the fixed reply prefix followed by
			// "@Ann:ok".
			content = "回复@" + targetMessage.getSenderName() + ":" + content;
		}

		if (mAction.equals("compose")) {
			// Only compose sends the uploaded image ids; forward and comment send the target
			// message id instead.
			ServerRestClient.sendCommunityMessage(content, cleanStr, this.mImageIDList, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					String response = Utils.getResponseString(responseBody);

					Utils.logDebug("***send community message success=" + response);

					downloadOnSucess(response);
				}

				// onFinish runs after either outcome, so the dialog closes whether the send
				// succeeds or fails.
				@Override
				public void onFinish() {
					downloadOnFinish();
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					downloadOnFailure();
				}
			});
		} else if (mAction.equals("forward")) {
			ServerRestClient.forwardCommunityMessage(content, cleanStr, targetMessage.getCommnityMessageID(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					String response = Utils.getResponseString(responseBody);

					Utils.logDebug("***forward community message success=" + response);

					downloadOnSucess(response);
				}

				@Override
				public void onFinish() {
					downloadOnFinish();
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					downloadOnFailure();
				}
			});
		} else if (mAction.equals("comment") || mAction.equals("commentOnComment")) {
			ServerRestClient.commentCommunityMessage(content, cleanStr, targetMessage.getCommnityMessageID(), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					String response = Utils.getResponseString(responseBody);

					Utils.logDebug("***comment community message success=" + response);

					downloadOnSucess(response);
				}

				@Override
				public void onFinish() {
					downloadOnFinish();
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					downloadOnFailure();
				}
			});
		}

	}

	/**
	 * Parses the reply into a CommunityMessage and broadcasts it. Compose and forward send the new
	 * message marked as the user's own. Forward also copies the target id onto the embedded
	 * forwarded message. Comment sends the target message itself, and commentOnComment sends the
	 * target on a separate action string.
	 */
	private void downloadOnSucess(String response) {
		try {
			JSONObject jsonObject = new JSONObject(response);
			CommunityMessage message = CommunityMessage.initWithDict(jsonObject);
			if (mAction.equals("compose")) {
				message.setMyCommunityMessage(true);
				Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
				intent.putExtra("action", mAction);
				intent.putExtra("message", message);
				sendBroadcast(intent);
			} else if (mAction.equals("forward")) {
				message.setMyCommunityMessage(true);
				message.getForwardMessage().setCommnityMessageID(this.targetMessage.getCommnityMessageID());
				Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
				intent.putExtra("action", mAction);
				intent.putExtra("message", message);
				sendBroadcast(intent);
			} else if (mAction.equals("comment")) {
				message = this.targetMessage;
				Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessageaction");
				intent.putExtra("action", mAction);
				intent.putExtra("message", message);
				sendBroadcast(intent);
			} else if (mAction.equals("commentOnComment")) {
				message = this.targetMessage;
				Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessagecommentaction");
				intent.putExtra("action", mAction);
				intent.putExtra("message", message);
				sendBroadcast(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs even when parsing fails, so every successful send closes the screen.
		finish();
	}

	private void downloadOnFinish() {
		// Posted through the handler so the dialog is always touched on the main thread.
		this.myHandler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
	}

	private void downloadOnFailure() {
		// Shows only the toast; the dialog is closed by onFinish, which runs after this.
		Utils.showToast(getApplicationContext(), "网络错误，请稍后再试");
	}

}
