/*
 * Parses one chat message from JSON, turning picture and avatar file ids into full server
 * addresses, and orders messages by their creation time string. initWithDict requires the nickName
 * and tonickName keys; without either, or when any other JSON read fails, it returns null.
 * isSending tells the current user's messages from received ones by comparing the logged-in user's
 * nickname with the sender name.
 */
package com.dorverix.geonlinelearning.model;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IMMessage implements Comparable<IMMessage>{

	public static final String IMMESSAGE_KEY = "immessage.key";
	public static final String KEY_TIME = "immessage.time";
	private String messageID;// 消息ID
	/**
	 * Default text that also replaces any real content once a picture key is present, so picture
	 * messages always show this text.
	 */
	private String content = "图片消息";// 消息内容
	private String time;// 消息发送时间
	private String senderName;// 发送者用户名
	private String senderIconUrl;// 发送者头像URL
	private String receiverName;// 接收者用户名
	private String receiverIconUrl;// 接收者头像URL
	private String picUrl;
	private int noReadNum;// 未读消息数
	private boolean success = true;

	public static IMMessage initWithDict(JSONObject jsonObjectItem) {
		IMMessage iMMessage = null;
		try {
			iMMessage = new IMMessage();

			if (jsonObjectItem.has("id")) {
				iMMessage.setMessageID(jsonObjectItem.getString("id"));
			}
			if (jsonObjectItem.has("content")) {

				iMMessage.setContent(jsonObjectItem.getString("content"));
			}
			if (jsonObjectItem.has("createDate")) {

				iMMessage.setTime(jsonObjectItem.getString("createDate"));
			}
			// Only the first picture in the array is used, and an empty array makes getString(0)
			// throw, so the whole message becomes null. An empty first entry leaves picUrl null
			// but still marks the content as a picture message.
			if (jsonObjectItem.has("picture")) {
				JSONArray jsonArray = jsonObjectItem.getJSONArray("picture");
				String picUrl = jsonArray.getString(0);
				if(picUrl.length()>0){
					iMMessage.setPicUrl(ServerRestClient.SERVER_URL + "/service/rest/tk.File/"
							+ picUrl);
				}
				iMMessage.setContent("图片消息");
			}
			// These two keys are read without a has check, so if either is absent the read throws
			// and the message is discarded.
			String sendIdString = jsonObjectItem.getString("nickName");
			String reciverIdString = jsonObjectItem.getString("tonickName");
			iMMessage.setSenderName(sendIdString);
			iMMessage.setReceiverName(reciverIdString);
			if (jsonObjectItem.has("toavatar")) {

				String portrait = jsonObjectItem.getString("toavatar");
				// An empty avatar id leaves the icon URL null instead of pointing at the bare file
				// path.
				if(portrait.length()>0){
					iMMessage
							.setReceiverIconUrl(ServerRestClient.SERVER_URL
									+ "/service/rest/tk.File/" + portrait);
				}
			}

			if (jsonObjectItem.has("avatar")) {

				String portrait = jsonObjectItem.getString("avatar");
				if(portrait.length()>0){
					iMMessage
							.setSenderIconUrl(ServerRestClient.SERVER_URL
									+ "/service/rest/tk.File/" + portrait);
				}


			}
			if (jsonObjectItem.has("noRead")) {
				iMMessage.setNoReadNum(jsonObjectItem.getInt("noRead"));
			}

		} catch (JSONException e) {
			iMMessage = null;
			e.printStackTrace();
		}

		return iMMessage;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public String getSenderIconUrl() {
		return senderIconUrl;
	}

	public void setSenderIconUrl(String senderIconUrl) {
		this.senderIconUrl = senderIconUrl;
	}

	public String getReceiverName() {
		return receiverName;
	}

	public void setReceiverName(String receiverName) {
		this.receiverName = receiverName;
	}

	public String getReceiverIconUrl() {
		return receiverIconUrl;
	}

	public void setReceiverIconUrl(String receiverIconUrl) {
		this.receiverIconUrl = receiverIconUrl;
	}

	public int getNoReadNum() {
		return noReadNum;
	}

	public void setNoReadNum(int noReadNum) {
		this.noReadNum = noReadNum;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	
	/**
	 * True when the nickname of the user held by User.getInstance() equals the sender name,
	 * meaning the logged-in user sent this message.
	 */
	public boolean isSending() {
		
		return User.getInstance().getNickName().equals(senderName);
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getMessageID() {
		return messageID;
	}

	public void setMessageID(String messageID) {
		this.messageID = messageID;
	}

	

	/**
	 * Compares the time strings character by character, so the order is chronological only when
	 * they share a fixed-width format; if either time is null, the two compare as equal.
	 */
	@Override
	public int compareTo(IMMessage another) {
		if(this.getTime()!=null&&another.getTime()!=null){
			return this.getTime().compareTo(another.getTime());
		}
		
		return 0;
	}

	
	
}
