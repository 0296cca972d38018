/*
 * Builds one notification entry from a server JSON object, copying its id, content, link and read
 * status and turning its logo path into an absolute icon URL.
 */
package com.dorverix.geonlinelearning.model;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class UserNotificationMessage {
	
	private String messageId;
	private String iconUrl;
	private String urlString;
	private String content;
	private boolean hasRead;
	
	/**
	 * Keys absent from the object leave their fields null, or false for hasRead. A JSONException,
	 * such as a value of the wrong type, makes the method return null, so callers must check the
	 * result.
	 */
	public static UserNotificationMessage initWithDict(JSONObject jsonObjectItem){
		UserNotificationMessage msg = new UserNotificationMessage();
		try {
			if(jsonObjectItem.has("id")){
				msg.setMessageId(jsonObjectItem.getString("id"));
			}
			
			if(jsonObjectItem.has("Messagelogo")){
				// The logo path is joined to SERVER_URL with a single slash, e.g. "img/a.png"
				// gives SERVER_URL + "/img/a.png", not the tk.File path used for avatars.
				msg.setIconUrl(new StringBuilder(String.valueOf(ServerRestClient.SERVER_URL)).append("/").append(jsonObjectItem.getString("Messagelogo")).toString());
			}
			if(jsonObjectItem.has("url")){
				msg.setUrlString(jsonObjectItem.getString("url"));
			}
			if(jsonObjectItem.has("content")){
				msg.setContent(jsonObjectItem.getString("content"));
			}
			if(jsonObjectItem.has("status")){
				// Only the status "No", in any case, marks the message unread; any other present
				// value marks it read.
				if(jsonObjectItem.getString("status").equalsIgnoreCase("No")){
					msg.setHasRead(false);
				}else{
					msg.setHasRead(true);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
			msg = null;
		}
		
		return msg;
	}

	public String getMessageId() {
		return messageId;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
	
	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}
	
	
	

}
