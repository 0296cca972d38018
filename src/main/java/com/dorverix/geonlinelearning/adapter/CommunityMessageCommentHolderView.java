/*
 * Binds one comment row in a community message thread: a round avatar loaded with Picasso, the
 * sender name, a VIP badge, the time and rich-text content whose internal links come back through
 * onClick. linkView must run first to find the views. setupWithCommunityMessage then fills them
 * and wires taps, while showEmptyImage instead hides the content and shows a placeholder picture
 * for the given mode. In comment mode, tapping the content offers a comment action and, for the
 * user's own messages, a delete action. Delete calls the server, and on success it broadcasts the
 * deleted message.
 */
package com.dorverix.geonlinelearning.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.dorverix.geonlinelearning.model.CommunityMessage;
import com.dorverix.geonlinelearning.model.User;
import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.InternalURLSpan;
import com.dorverix.geonlinelearning.utils.Utils;
import com.dorverix.picasso.CircleTransform;
import com.squareup.picasso.Picasso;
import com.dravivo.carfactoryandroid.CommunityDashboardActivity;
import com.dravivo.carfactoryandroid.ComposeWeiboActivity;
import com.dravivo.carfactoryandroid.R;
import com.dravivo.carfactoryandroid.view.RichTextView;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMessageCommentHolderView implements InternalURLSpan.InternalOnClickListener{

	/**
	 * Set by both linkView and setupWithCommunityMessage; used to launch screens from the link
	 * handler and the comment action.
	 */
	private Context mContext;
	private ImageView avatar_icon;
	private TextView message_time;
	private TextView avatar_name;
	private RichTextView message_content;
	private ImageView vip_indicator;
	private ImageView status_image_view;
	private LinearLayout content_frame;
	
	public CommunityMessageCommentHolderView() {
		super();
	}
	
	public void linkView(Context context, View convertView){
		avatar_icon = (ImageView)convertView.findViewById(R.id.avatar_icon);
		avatar_name = (TextView)convertView.findViewById(R.id.avatar_name);
		vip_indicator = (ImageView)convertView.findViewById(R.id.vip_indicator);
		message_time = (TextView)convertView.findViewById(R.id.message_time);
		message_content = (RichTextView)convertView.findViewById(R.id.message_content);
		status_image_view = (ImageView) convertView.findViewById(R.id.status_image_view);
		content_frame = (LinearLayout) convertView.findViewById(R.id.content_frame);
		mContext = context;
	}
	
	public void setupWithCommunityMessage(final Context context, final CommunityMessage message, final String mode) {
		
		mContext = context;
		
		// Resets the row in case showEmptyImage switched this holder to the placeholder picture
		// earlier.
		content_frame.setVisibility(View.VISIBLE);
		status_image_view.setVisibility(View.GONE);
		
		// The placeholder shows until the avatar loads, and CircleTransform crops the loaded image
		// round.
		Picasso.with(context).load(message.getSenderIconUrl())
			.placeholder(R.drawable.community_avatar_icon)
			.transform(new CircleTransform())
			.into(avatar_icon);
		
		avatar_name.setText(message.getSenderName());
		
		// Both branches set visibility, so a reused row never keeps a badge from a previous
		// message.
		if( message.isVip() == true ) {
			vip_indicator.setVisibility(View.VISIBLE);
		} else {
			vip_indicator.setVisibility(View.GONE);
		}
		
		message_time.setText(message.getSendDateDisplay());
		// Passing this holder makes link taps inside the content arrive at onClick below.
		message_content.setText(message.getContent(),this);
		
		//点击打开用户首页
		avatar_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The context is cast to Activity, so callers must bind with an Activity context
				// or the tap throws ClassCastException.
				Intent intent = new Intent(context,CommunityDashboardActivity.class);
				intent.putExtra("nickname", message.getSenderName());
				((Activity)context).startActivity(intent);
			}
		});
		
		content_frame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only comment mode reacts to content taps; mode must not be null.
				if(mode.equals("comment")){
					final ArrayList<String> actionArray = new ArrayList<String>();
					actionArray.add("评论");
					
					// Delete is offered when the message is flagged as the user's own or the
					// sender name equals the logged-in user's nickname.
					if(message.isMyCommunityMessage() || message.getSenderName().equals(User.getInstance().getNickName())){
						actionArray.add("删除");
					}
					
					// The array fixes the dialog order: comment first, then delete when present;
					// which indexes into this array.
					final String[] selectItems = actionArray.toArray(new String[actionArray.size()]);
					new AlertDialog.Builder(context)
					.setTitle("请选择")
					.setItems(selectItems, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							String selectedString = selectItems[which];
							// Dispatch goes by the chosen label rather than the index, because
							// delete is not always present.
							if(selectedString.equals("删除")){
								ServerRestClient.deleteCommunityMessageComment(message.getCommnityMessageID(),new AsyncHttpResponseHandler() {
									
									@Override
									public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
										String response = Utils.getResponseString(responseBody);
										Utils.logDebug("***delete community message comment success=" + response);
										try {
											JSONObject jsonObject = new JSONObject(response);
											// The server can report failure inside a successful
											// HTTP response as an error field, shown as a toast; a
											// body without it counts as success.
											if(jsonObject.has("error")){
												//发生错误
												String errorDes = jsonObject.getString("error");
												Utils.showToast(context, errorDes);
											}else{
												//删除成功
												Intent intent = new Intent("com.dorverix.geonlinelearning.communitymessagecommentaction");
												// The broadcast carries action delete and the
												// message itself for any receiver registered for
												// this action string.
												intent.putExtra("action", "delete");
												intent.putExtra("message", message);
												((Activity)context).sendBroadcast(intent);
											}
										} catch (JSONException e) {
											// A response body that is not valid JSON is only
											// printed; no toast or broadcast follows.
											e.printStackTrace();
										}
									}
									
									@Override
									public void onFailure(int statusCode, Header[] headers, byte[] responseBody,Throwable error) {
										// Network or HTTP failures show a fixed try-again-later
										// toast.
										Utils.showToast(context, "删除失败，请稍后再试");
									}
								});
							}else if(selectedString.equals("评论")){
								// Opens the composer in commentOnComment mode with this comment
								// attached as the target.
								Intent intent = new Intent(mContext,ComposeWeiboActivity.class);
								intent.putExtra(ComposeWeiboActivity.INTENT_KEY_ACTION, "commentOnComment");
								intent.putExtra(ComposeWeiboActivity.INTENT_KEY_MESSAGE, message);
								((Activity)context).startActivity(intent);
							}
						}
					}).create().show();
				}
			}
		});
	
	}
	
	/**
	 * Hides the content and shows the empty picture for forward, comment or thumbup; any other
	 * mode leaves whatever image the view held before.
	 */
	public void showEmptyImage(String mode){
		content_frame.setVisibility(View.GONE);
		status_image_view.setVisibility(View.VISIBLE);
		
		if(mode.equals("forward")){
			status_image_view.setImageResource(R.drawable.empty_forward);
		}else if(mode.equals("comment")){
			status_image_view.setImageResource(R.drawable.empty_comment);
		}else if(mode.equals("thumbup")){
			status_image_view.setImageResource(R.drawable.empty_thumbup);
		}
	}

	@Override
	public void onClick(View widget, CharSequence charText) {
		// Handles internal link taps from the rich text by passing the tapped text to
		// Utils.openAppLink; mContext must be an Activity.
		String text = charText.toString();
		Utils.openAppLink((Activity) mContext, text);
    }
	
}
