/*
 * Describes another user's public profile as the server returns it, together with the follow
 * relation between that user and the current one. initWithDict fills it from one JSON object. File
 * ids become absolute URLs under ServerRestClient.SERVER_URL, attentionState sets both follow
 * flags together, and yes/no strings become booleans. Fields keep their declared defaults when the
 * matching key is missing, and the whole object is discarded as null if a JSONException occurs.
 */
package com.dorverix.geonlinelearning.model;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiUser{
	
	private String WeiUserID;
	private String name;
	private String iconUrl;
	private String bannerUrl;
	/**
	 * Both follow flags stay false unless attentionState is present.
	 */
	private boolean meFollowHer = false;
	private boolean herFollowMe = false;
	/**
	 * True by default; only a closeRelation of "no" clears it.
	 */
	private boolean canUnfollow = true;
	
	private String majorDepartmentDisplay;
	/**
	 * Default organization, replaced only when the JSON carries a dealer key.
	 */
	private String organizationDisplay = "示例单位";
	private String realName;
	
	private int followingNumber;
	private int followerNumber;
	
	//是否是vip
	private boolean vip = false;
	
	public static WeiUser initWithDict(JSONObject jsonObjectItem){
		WeiUser weiUser = new WeiUser();
		try {
			if(jsonObjectItem.has("id")){
				weiUser.setWeiUserID(jsonObjectItem.getString("id"));
			}
			
			if(jsonObjectItem.has("nickName")){
				weiUser.setName(jsonObjectItem.getString("nickName"));
			}

			if(jsonObjectItem.has("avatar")){
				String avatarString = jsonObjectItem.getString("avatar");
				// An empty avatar id leaves iconUrl null instead of a URL ending in "tk.File/";
				// e.g. "a1" gives SERVER_URL + "/service/rest/tk.File/a1". The background image
				// below follows the same rule.
				if(avatarString.length() > 0)
					weiUser.setIconUrl(new StringBuilder(String.valueOf(ServerRestClient.SERVER_URL)).append("/service/rest/tk.File/").append(avatarString).toString());
			}
			if(jsonObjectItem.has("backGround")){
				String bannerUrl = jsonObjectItem.getString("backGround");
				if(bannerUrl.length() > 0)
					weiUser.setBannerUrl(new StringBuilder(String.valueOf(ServerRestClient.SERVER_URL)).append("/service/rest/tk.File/").append(bannerUrl).toString());
			}
			
			if(jsonObjectItem.has("attentionState")){
				String stateStr = jsonObjectItem.getString("attentionState");
				// relationEachOther sets both flags, justMeRelationHe sets only meFollowHer,
				// justHeRelationMe sets only herFollowMe, and any other string clears both.
				if(stateStr.equalsIgnoreCase("relationEachOther")){
					weiUser.setMeFollowHer(true);
					weiUser.setHerFollowMe(true);
				}else if(stateStr.equalsIgnoreCase("justMeRelationHe")){
					weiUser.setMeFollowHer(true);
					weiUser.setHerFollowMe(false);
				}else if(stateStr.equalsIgnoreCase("justHeRelationMe")){
					weiUser.setMeFollowHer(false);
					weiUser.setHerFollowMe(true);
				}else{
					weiUser.setMeFollowHer(false);
					weiUser.setHerFollowMe(false);
				}
			}
			
			// Values other than yes or no, in any case, leave canUnfollow at its current value,
			// which is true by default.
			if(jsonObjectItem.has("closeRelation")){
				if(jsonObjectItem.getString("closeRelation").equalsIgnoreCase("yes")){
					weiUser.setCanUnfollow(true);
				}else if(jsonObjectItem.getString("closeRelation").equalsIgnoreCase("no")){
					weiUser.setCanUnfollow(false);
				}
			}

			if(jsonObjectItem.has("name")){
				weiUser.setRealName(jsonObjectItem.getString("name"));
			}
			
			// position wins over department; department is read only when position is absent.
			if(jsonObjectItem.has("position")){
				weiUser.setMajorDepartmentDisplay(jsonObjectItem.getString("position"));
			}else{
				if(jsonObjectItem.has("department")){
					weiUser.setMajorDepartmentDisplay(jsonObjectItem.getString("department"));
				}
			}
			
			if(jsonObjectItem.has("dealer")){
				weiUser.setOrganizationDisplay(jsonObjectItem.getString("dealer"));
			}

			// relationByMy is stored as followingNumber and relationToMy as followerNumber.
			if(jsonObjectItem.has("relationByMy")){
				weiUser.setFollowingNumber(jsonObjectItem.getInt("relationByMy"));
			}

			if(jsonObjectItem.has("relationToMy")){
				weiUser.setFollowerNumber(jsonObjectItem.getInt("relationToMy"));
			}
			
			// As with closeRelation, only yes or no changes vip; any other value keeps it false.
			if(jsonObjectItem.has("yesOrNoV")){
				if(jsonObjectItem.getString("yesOrNoV").equalsIgnoreCase("yes")){
					weiUser.setVip(true);
				}else if(jsonObjectItem.getString("yesOrNoV").equalsIgnoreCase("no")){
					weiUser.setVip(false);
				}
			}
		} catch (JSONException e) {
			// A JSONException anywhere discards the partly filled object, so callers receive null.
			e.printStackTrace();
			weiUser = null;
		}
		return weiUser;
	}
	
	public String getWeiUserID() {
		return WeiUserID;
	}

	/**
	 * Writes the capitalised field WeiUserID, the one getWeiUserID reads.
	 */
	public void setWeiUserID(String weiUserID) {
		WeiUserID = weiUserID;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public boolean isMeFollowHer() {
		return meFollowHer;
	}

	public void setMeFollowHer(boolean meFollowHer) {
		this.meFollowHer = meFollowHer;
	}

	public boolean isHerFollowMe() {
		return herFollowMe;
	}

	public void setHerFollowMe(boolean herFollowMe) {
		this.herFollowMe = herFollowMe;
	}

	public boolean isCanUnfollow() {
		return canUnfollow;
	}

	public void setCanUnfollow(boolean canUnfollow) {
		this.canUnfollow = canUnfollow;
	}
	
	public String getMajorDepartmentDisplay() {
		return majorDepartmentDisplay;
	}

	public void setMajorDepartmentDisplay(String majorDepartmentDisplay) {
		this.majorDepartmentDisplay = majorDepartmentDisplay;
	}

	public String getOrganizationDisplay() {
		return organizationDisplay;
	}

	public void setOrganizationDisplay(String organizationDisplay) {
		this.organizationDisplay = organizationDisplay;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
	}

	public int getFollowingNumber() {
		return followingNumber;
	}

	public void setFollowingNumber(int followingNumber) {
		this.followingNumber = followingNumber;
	}

	public int getFollowerNumber() {
		return followerNumber;
	}

	public void setFollowerNumber(int followerNumber) {
		this.followerNumber = followerNumber;
	}

	public boolean isVip() {
		return vip;
	}

	public void setVip(boolean vip) {
		this.vip = vip;
	}

	
	

	
}
