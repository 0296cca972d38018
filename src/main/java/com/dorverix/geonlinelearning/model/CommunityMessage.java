/*
 * Turns a server JSON post into a feed-item model, with an optional nested forwarded post, and
 * carries it between Android components as a Parcelable. initWithDict reads only the keys that are
 * present. It maps "yes"/"no" strings to boolean flags, prefixes relative file ids with the server
 * file path, and reformats timestamps for display. Last, it may pull a program link out of the
 * text into programIDInCard. writeToParcel and CREATOR must read and write the same fields in the
 * same order, and imageUrlInCard and titleInCard are not among them.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommunityMessage implements Parcelable {
	private String commnityMessageID;
	private String content;
	/**
	 * Defaults to an empty string, so a message with a missing or unparseable date shows nothing
	 * instead of null.
	 */
	private String sendDateDisplay = "";
	private String senderIconUrl;
	private String senderName;
	private boolean isMyCommunityMessage = false;
	/**
	 * canUnfollow and isfollowing start true and the other flags start false; initWithDict changes
	 * a flag only when its key holds "yes" or "no" (case ignored), so any other value keeps the
	 * default.
	 */
	private boolean canUnfollow = true;
	private boolean isfollowing = true;
	private boolean hasFavourited = false;
	private boolean vip = false;
	/**
	 * Holds full image URLs and starts non-null, because initWithDict appends to it directly and
	 * createFromParcel reads into this same list.
	 */
	private ArrayList<String> imageUrlList = new ArrayList<String>();
	private int forwardTimes;
	private int commentTimes;
	private int thumbupTimes;
	private boolean hasThumbedUp = false;
	/**
	 * Stays null unless the JSON had originalInvitation; initWithDict never gives the nested
	 * message a forwardMessage of its own.
	 */
	private CommunityMessage forwardMessage;
	public int listIndex;
	
	/**
	 * programIDInCard is filled by initWithDict from a program link; imageUrlInCard and
	 * titleInCard are set only through their setters.
	 */
	private String programIDInCard;
	private String imageUrlInCard;
	private String titleInCard;

	public CommunityMessage() {
		;
	}

	/**
	 * Builds a message from one post object and returns null if any JSONException occurs, for
	 * example a required key that is missing or a count that is not numeric; a date that fails to
	 * parse does not null the message.
	 */
	public static CommunityMessage initWithDict(JSONObject jsonObjectItem) {
		CommunityMessage message = new CommunityMessage();
		// The offset is quoted, so it is matched as literal text rather than read as a zone; parse
		// and format both use the device zone, so the wall-clock digits carry over unchanged, and
		// "yyyy-MM-ddTHH:mm:ss+08:00" text becomes "MM-dd HH:mm:ss" with the year and offset
		// dropped.
		SimpleDateFormat fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
		SimpleDateFormat toFormat = new SimpleDateFormat("MM-dd HH:mm:ss");
		
		try {
			if (jsonObjectItem.has("id")) {
				message.setCommnityMessageID(jsonObjectItem.getString("id"));
			}
			if (jsonObjectItem.has("content")) {
				message.setContent(jsonObjectItem.getString("content"));
			}
			if (jsonObjectItem.has("haveClickGood")) {
				String haveClickGoodString = jsonObjectItem.getString("haveClickGood");
				if (haveClickGoodString.equalsIgnoreCase("yes")) {
					message.setHasThumbedUp(true);
				} else if (haveClickGoodString.equalsIgnoreCase("no")) {
					message.setHasThumbedUp(false);
				}
			}
			if (jsonObjectItem.has("yesOrNoMyInvitation")) {
				String yesOrNoMyInvitation = jsonObjectItem.getString("yesOrNoMyInvitation");
				if (yesOrNoMyInvitation.equalsIgnoreCase("yes")) {
					message.setMyCommunityMessage(true);
				} else if (yesOrNoMyInvitation.equalsIgnoreCase("no")) {
					message.setMyCommunityMessage(false);
				}
			}
			if (jsonObjectItem.has("haveUserCollect")) {
				String haveUserCollect = jsonObjectItem.getString("haveUserCollect");
				if (haveUserCollect.equalsIgnoreCase("yes")) {
					message.setHasFavourited(true);
				} else if (haveUserCollect.equalsIgnoreCase("no")) {
					message.setHasFavourited(false);
				}
			}
			if (jsonObjectItem.has("yesOrNoRelation")) {
				String isFollowString = jsonObjectItem.getString("yesOrNoRelation");
				if (isFollowString.equalsIgnoreCase("yes")) {
					message.setIsfollowing(true);
				} else if (isFollowString.equalsIgnoreCase("no")) {
					message.setIsfollowing(false);
				}
			}
			if (jsonObjectItem.has("closeRelation")) {
				String isCloseToString = jsonObjectItem.getString("closeRelation");
				if (isCloseToString.equalsIgnoreCase("yes")) {
					message.setCanUnfollow(true);
				} else if (isCloseToString.equalsIgnoreCase("no")) {
					message.setCanUnfollow(false);
				}
			}
			
			// avatar takes precedence over userIcon even when it is empty; an empty id leaves
			// senderIconUrl null, and an id "abc" becomes SERVER_URL +
			// "/service/rest/tk.File/abc".
			if (jsonObjectItem.has("avatar")) {
				String avatarString = jsonObjectItem.getString("avatar");
				if (avatarString.length() > 0) {
					message.setSenderIconUrl(ServerRestClient.SERVER_URL+"/service/rest/tk.File/"+avatarString);
				}				
			} else if (jsonObjectItem.has("userIcon")) {
				String avatarString = jsonObjectItem.getString("userIcon");
				if (avatarString.length() > 0) {
					message.setSenderIconUrl(ServerRestClient.SERVER_URL+"/service/rest/tk.File/"+avatarString);
				}
			}
			
			if (jsonObjectItem.has("nickName")) {
				message.setSenderName(jsonObjectItem.getString("nickName"));
			}
			// Empty entries are skipped, so the list can be shorter than the JSON array.
			if (jsonObjectItem.has("pictures")) {
				JSONArray pictureArray = jsonObjectItem.getJSONArray("pictures");
				for (int j = 0; j < pictureArray.length(); j++) {
					String imageUrlString = pictureArray.getString(j);
					if (imageUrlString.length() > 0) {
						message.imageUrlList.add(ServerRestClient.SERVER_URL+"/service/rest/tk.File/"+imageUrlString);
					}
				}
			}
			
			// createDate wins over replyDate; a parse failure only prints the stack trace and
			// leaves sendDateDisplay as "".
			String sendDate = "";
			if (jsonObjectItem.has("createDate")) {
				sendDate = jsonObjectItem.getString("createDate");
			} else if (jsonObjectItem.has("replyDate")) {
				sendDate = jsonObjectItem.getString("replyDate");
			}
			if (sendDate.length() > 0) {
				try {
					Date date = fromFormat.parse(sendDate);
					sendDate = toFormat.format(date);
					message.setSendDateDisplay(sendDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			// getInt throws JSONException on a non-numeric value, which makes the whole method
			// return null.
			if (jsonObjectItem.has("goodNumber")) {
				message.setThumbupTimes(jsonObjectItem.getInt("goodNumber"));
			}
			if (jsonObjectItem.has("senderNumber")) {
				message.setCommentTimes(jsonObjectItem.getInt("senderNumber"));
			}
			if (jsonObjectItem.has("reprintNumber")) {
				message.setForwardTimes(jsonObjectItem.getInt("reprintNumber"));
			}
			if (jsonObjectItem.has("yesOrNoV")) {
				String vipString = jsonObjectItem.getString("yesOrNoV");
				if (vipString.equalsIgnoreCase("yes")) {
					message.setVip(true);
				} else if (vipString.equalsIgnoreCase("no")) {
					message.setVip(false);
				}
			}
			
			// A string value sets only the forwarded content and leaves every other field at its
			// default. An object value takes id, name and avatar from the outer object's tId,
			// originalNickName and originalAvatar, but content, date, counts and pictures from the
			// inner object. tId, originalNickName and the inner content are required, or the whole
			// message becomes null.
			if (jsonObjectItem.has("originalInvitation")) {
				CommunityMessage forwardMessage = new CommunityMessage();
				Object originalInvitationObject = jsonObjectItem.get("originalInvitation");
				if (originalInvitationObject instanceof String) {
					String originalInvitationString = (String) originalInvitationObject;
					forwardMessage.setContent(originalInvitationString);
				} else if (originalInvitationObject instanceof JSONObject) {
					JSONObject forwardMessageDict = (JSONObject) originalInvitationObject;
					forwardMessage.setCommnityMessageID(jsonObjectItem.getString("tId"));
					forwardMessage.setSenderName(jsonObjectItem.getString("originalNickName"));
					if (jsonObjectItem.has("originalAvatar")) {
						String avatarString = jsonObjectItem.getString("originalAvatar");
						if (avatarString.length() > 0) {
							forwardMessage.setSenderIconUrl(ServerRestClient.SERVER_URL+"/service/rest/tk.File/"+avatarString);
						}
					}					
					forwardMessage.setContent(forwardMessageDict.getString("content"));
					if (forwardMessageDict.has("createDate")) {
						String forwardMessageDateString = forwardMessageDict.getString("createDate");
						if (forwardMessageDateString.length() > 0) {
							try {
								Date date = fromFormat.parse(forwardMessageDateString);
								forwardMessageDateString = toFormat.format(date);
								forwardMessage.setSendDateDisplay(forwardMessageDateString);
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
					if (forwardMessageDict.has("goodNumber")) {
						forwardMessage.setThumbupTimes(forwardMessageDict.getInt("goodNumber"));
					}
					if (forwardMessageDict.has("senderNumber")) {
						forwardMessage.setCommentTimes(forwardMessageDict.getInt("senderNumber"));
					}
					if (forwardMessageDict.has("reprintNumber")) {
						forwardMessage.setForwardTimes(forwardMessageDict.getInt("reprintNumber"));
					}
					
					if (forwardMessageDict.has("pictures")) {
						JSONArray forwardMessageImagesArray = forwardMessageDict.getJSONArray("pictures");
						for (int j = 0; j < forwardMessageImagesArray.length(); j++) {
							String imageUrlString = forwardMessageImagesArray.getString(j);
							if (imageUrlString.length() > 0) {
								forwardMessage.imageUrlList.add(ServerRestClient.SERVER_URL+"/service/rest/tk.File/"+imageUrlString);
							}
						}
					}
				}
				
				// Set whenever the key exists, so a value that is neither string nor object still
				// yields a forwarded message with null content.
				message.setForwardMessage(forwardMessage);
			}	
			
			// The program link is looked for either in the message's own content or in the forwarded message's content
			Pattern p = Pattern.compile("sgmels://program\\?id=(\\w+)");
			// Own content is checked only when there is no forwarded message and no own image.
			// Forwarded content is checked only when the forwarded message has no image. The
			// literal contains test runs first, and the regex then requires at least one word
			// character after "id=".
			if (message.forwardMessage == null && message.imageUrlList.isEmpty() && message.content != null 
					&& message.content.contains("sgmels://program?id=")) {
				Matcher m = p.matcher(message.content);
				if (m.find()) {
					String programId = m.group(1);
					String newContent = m.replaceFirst("");
					message.setContent(newContent);
					message.programIDInCard = programId;
				}
			} else if (message.forwardMessage != null && message.forwardMessage.imageUrlList.isEmpty()
					&& message.forwardMessage.content != null 
					&& message.forwardMessage.content.contains("sgmels://program?id=")) {
				Matcher m = p.matcher(message.forwardMessage.content);
				if (m.find()) {
					String programId = m.group(1);
					String newContent = m.replaceFirst("");
					message.forwardMessage.setContent(newContent);
					message.forwardMessage.programIDInCard = programId;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			message = null;
		}
		
		return message;		
	}
	
	/**
	 * Returns a new list in the same order with "?thumb=300x300" appended to each URL, so
	 * "…/tk.File/abc" becomes "…/tk.File/abc?thumb=300x300"; imageUrlList itself is unchanged and
	 * an empty list gives an empty result.
	 */
	public ArrayList<String> thumbnailImageUrl() {
		ArrayList<String> thumbnailImageUrlList = new ArrayList<String>();
		for (String urlString: imageUrlList) {
			String thumbnailUrlSring = urlString + "?thumb=300x300";
			thumbnailImageUrlList.add(thumbnailUrlSring);
		}
		return thumbnailImageUrlList;
	}

	public String getCommnityMessageID() {
		return commnityMessageID;
	}

	public void setCommnityMessageID(String commnityMessageID) {
		this.commnityMessageID = commnityMessageID;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendDateDisplay() {
		return sendDateDisplay;
	}

	public void setSendDateDisplay(String sendDateDisplay) {
		this.sendDateDisplay = sendDateDisplay;
	}

	public String getSenderIconUrl() {
		return senderIconUrl;
	}

	public void setSenderIconUrl(String senderIconUrl) {
		this.senderIconUrl = senderIconUrl;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}
	
	public boolean isMyCommunityMessage() {
		return isMyCommunityMessage;
	}

	public void setMyCommunityMessage(boolean isMyCommunityMessage) {
		this.isMyCommunityMessage = isMyCommunityMessage;
	}

	public boolean isCanUnfollow() {
		return canUnfollow;
	}

	public void setCanUnfollow(boolean canUnfollow) {
		this.canUnfollow = canUnfollow;
	}

	public boolean isIsfollowing() {
		return isfollowing;
	}

	public void setIsfollowing(boolean isfollowing) {
		this.isfollowing = isfollowing;
	}
	
	public boolean isHasFavourited() {
		return hasFavourited;
	}

	public void setHasFavourited(boolean hasFavourited) {
		this.hasFavourited = hasFavourited;
	}

	public ArrayList<String> getImageUrlList() {
		return imageUrlList;
	}

	public void setImageUrlList(ArrayList<String> imageUrlList) {
		this.imageUrlList = imageUrlList;
	}

	public int getForwardTimes() {
		return forwardTimes;
	}

	public void setForwardTimes(int forwardTimes) {
		this.forwardTimes = forwardTimes;
	}

	public int getCommentTimes() {
		return commentTimes;
	}

	public void setCommentTimes(int commentTimes) {
		this.commentTimes = commentTimes;
	}

	public int getThumbupTimes() {
		return thumbupTimes;
	}

	public void setThumbupTimes(int thumbupTimes) {
		this.thumbupTimes = thumbupTimes;
	}

	public boolean isHasThumbedUp() {
		return hasThumbedUp;
	}

	public void setHasThumbedUp(boolean hasThumbedUp) {
		this.hasThumbedUp = hasThumbedUp;
	}

	public CommunityMessage getForwardMessage() {
		return forwardMessage;
	}

	public void setForwardMessage(CommunityMessage forwardMessage) {
		this.forwardMessage = forwardMessage;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	public String getProgramIDInCard() {
		return programIDInCard;
	}

	public void setProgramIDInCard(String programIDInCard) {
		this.programIDInCard = programIDInCard;
	}

	public String getImageUrlInCard() {
		return imageUrlInCard;
	}

	public void setImageUrlInCard(String imageUrlInCard) {
		this.imageUrlInCard = imageUrlInCard;
	}

	public String getTitleInCard() {
		return titleInCard;
	}

	public void setTitleInCard(String titleInCard) {
		this.titleInCard = titleInCard;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(this.commnityMessageID);
		dest.writeString(this.content);
		dest.writeString(this.sendDateDisplay);
		dest.writeString(this.senderIconUrl);
		dest.writeString(this.senderName);
		dest.writeByte((byte) (this.isMyCommunityMessage ? 1 : 0));
		dest.writeByte((byte) (this.canUnfollow ? 1 : 0));
		dest.writeByte((byte) (this.isfollowing ? 1 : 0));
		dest.writeByte((byte) (this.hasFavourited ? 1 : 0));
		dest.writeByte((byte) (this.hasThumbedUp ? 1 : 0));
		dest.writeByte((byte) (this.vip ? 1 : 0));
		dest.writeStringList(this.imageUrlList);
		dest.writeInt(this.forwardTimes);
		dest.writeInt(this.commentTimes);
		dest.writeInt(this.thumbupTimes);
		dest.writeInt(this.listIndex);
		
		dest.writeString(this.programIDInCard);
		dest.writeParcelable(this.forwardMessage, flags);
	}
	
	public static final Parcelable.Creator<CommunityMessage> CREATOR = new Parcelable.Creator<CommunityMessage>() {
		// Reads fields in exactly the order writeToParcel wrote them; moving or adding a field on
		// one side only would shift every later value.
		public CommunityMessage createFromParcel(Parcel in) {
			CommunityMessage message = new CommunityMessage();
			message.commnityMessageID = in.readString();
			message.content = in.readString();
			message.sendDateDisplay = in.readString();
			message.senderIconUrl = in.readString();
			message.senderName = in.readString();
			// Only a byte equal to 1 reads as true, matching the 1/0 encoding on the write side.
			message.isMyCommunityMessage = (in.readByte() == 1);
			message.canUnfollow = (in.readByte() == 1);
			message.isfollowing = (in.readByte() == 1);
			message.hasFavourited = (in.readByte() == 1);
			message.hasThumbedUp = (in.readByte() == 1);
			message.vip = (in.readByte() == 1);
			// Appends into the list the new instance already created, which is why imageUrlList is
			// initialized at its declaration.
			in.readStringList(message.imageUrlList);
			message.forwardTimes = in.readInt();
			message.commentTimes = in.readInt();
			message.thumbupTimes = in.readInt();
			message.listIndex = in.readInt();
			
			message.programIDInCard = in.readString();
			// Passes this class's loader so the nested parcel can locate CREATOR again for the
			// forwarded message.
			message.forwardMessage = in.readParcelable(CommunityMessage.class.getClassLoader());
			
			return message;
		}

		// Lets Parcel build typed arrays of this class; the slots start null and are filled by the
		// caller.
		public CommunityMessage[] newArray(int size) {
			return new CommunityMessage[size];
		}
	};

}
