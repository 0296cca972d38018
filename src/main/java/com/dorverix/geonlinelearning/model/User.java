/*
 * Holds the signed-in user's profile as one shared instance reached through getInstance. Callers
 * fill it through setters and through setupUserLevelWithDict, which reads level, points, rankings
 * and avatar from a server JSON array. Level and point data come from array entries 0 and 1, each
 * applied only when its entityName matches, and the avatar file id comes from an optional entry 2.
 * File ids are turned into absolute URLs under ServerRestClient.SERVER_URL. Parcelable support
 * moves the account, identity, flag, department, organization, dealer and role fields between
 * components, but not the level, points, ranking or certificate fields, which come back at their
 * defaults.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class User implements Parcelable{
	
	/**
	 * Created lazily by getInstance; instances built by CREATOR are separate objects and never
	 * replace it.
	 */
	private static User _instance = null;
	
	private String account;
	private String password;
	private String weixin;
	private String name;
	private String personId;
	private String avatar;
	private String nickName;
	private String certificate;
	private String certificateUrl;
	
	//用户等级
	private int mLevelExp;
	private int mLevelStage;
	private String mLevelName;
	private String mLevelIconUrl;
	
	//用户积分
	private int mUserExp;
	private double mUserCredit;
	
	//用户排名
	private int mPersonalRanking;
	private int mOldPersonalRanking;
	private int mAreaRanking;
	private int mOldAreaRanking;

	
	
	private int isRememberPassword;
	private int isAutoLogin;
	
	private boolean isDealer;
	private String majorDepartmentDisplay;
	
	/**
	 * Default shown until a setter or an unparcelled value replaces it, so unlike the other
	 * strings it is not null on a fresh instance.
	 */
	private String organizationDisplay = "示例单位";
	
	private int userRole;
	
	/**
	 * Creates the instance on the first call and returns that same object on every later call, so
	 * state set anywhere is seen everywhere.
	 */
	public static User getInstance(){
		if(_instance == null){
			_instance = new User();
		}
		return _instance;
	}
		
	/**
	 * Expects entry 0 to be a sgmels.UserLevel object and entry 1 a sgmels.WeiUser object; a key
	 * missing from either leaves that field at its prior value. A JSONException, such as an array
	 * with fewer than two entries or a non-object at 0 or 1, is printed and ends parsing, keeping
	 * whatever was already set.
	 */
	public void setupUserLevelWithDict(JSONArray jsonObjectArray){
		try {
			//用户等级 
			JSONObject jsonItem = jsonObjectArray.getJSONObject(0);
			// A mismatched or missing entityName skips the whole level block silently, and parsing
			// still moves on to entry 1.
			if(jsonItem.has("entityName") && jsonItem.getString("entityName").equalsIgnoreCase("sgmels.UserLevel")){
				if(jsonItem.has("endExp")){
					setmLevelExp(jsonItem.getInt("endExp"));
				}
				if(jsonItem.has("stage")){
					setmLevelStage(jsonItem.getInt("stage"));
				}
				if(jsonItem.has("medal")){
					// The medal file id becomes an absolute URL, e.g. medal "m1" gives SERVER_URL
					// + "/service/rest/tk.File/m1".
					setmLevelIconUrl(new StringBuilder(String.valueOf(ServerRestClient.SERVER_URL)).append("/service/rest/tk.File/").append(jsonItem.getString("medal")).toString());
				}
				if(jsonItem.has("name")){
					setmLevelName(jsonItem.getString("name"));
				}

			}
			
			//用户积分
			jsonItem = jsonObjectArray.getJSONObject(1);
			// Entry 1 carries experience, credit and both current and previous personal and area
			// rankings; it is read even when entry 0 did not match.
			if(jsonItem.has("entityName") && jsonItem.getString("entityName").equalsIgnoreCase("sgmels.WeiUser")){
				if(jsonItem.has("exp")){
					setmUserExp(jsonItem.getInt("exp"));
				}
				if(jsonItem.has("integral")){
					setmUserCredit(jsonItem.getDouble("integral"));
				}
				if(jsonItem.has("pMranking")){
					setmPersonalRanking(jsonItem.getInt("pMranking"));
				}
				if(jsonItem.has("oldpMranking")){
					setmOldPersonalRanking(jsonItem.getInt("oldpMranking"));
				}
				if(jsonItem.has("aMranking")){
					setmAreaRanking(jsonItem.getInt("aMranking"));
				}
				if(jsonItem.has("oldaMranking")){
					setmOldAreaRanking(jsonItem.getInt("oldaMranking"));
				}

			}
			
			//用户头像
			if(jsonObjectArray.length() >= 3){
				String avatarString = jsonObjectArray.getString(2);
				setAvatar(new StringBuilder(String.valueOf(ServerRestClient.SERVER_URL)).append("/service/rest/tk.File/").append(avatarString).toString());
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	public int getIsRememberPassword() {
		return 1;
	}

	public void setIsRememberPassword(int isRememberPassword) {
		this.isRememberPassword = isRememberPassword;
	}

	public int getIsAutoLogin() {
		return 1;
	}

	public void setIsAutoLogin(int isAutoLogin) {
		this.isAutoLogin = isAutoLogin;
	}

	
	public String getAvatar() {
		// An empty string is reported as null, so callers need to test only for null.
		if(avatar == null || avatar.length() == 0) return null;
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	
	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getWeixin() {
		return weixin;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public String getPersonId() {
		return personId;
	}

	public void setPersonId(String personId) {
		this.personId = personId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isDealer() {
		return isDealer;
	}

	public void setDealer(boolean isDealer) {
		this.isDealer = isDealer;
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

	public int getUserRole() {
		return userRole;
	}

	public void setUserRole(int userRole) {
		this.userRole = userRole;
	}
	
	public int getmLevelExp() {
		return mLevelExp;
	}

	public void setmLevelExp(int mLevelExp) {
		this.mLevelExp = mLevelExp;
	}

	public int getmLevelStage() {
		return mLevelStage;
	}

	public void setmLevelStage(int mLevelStage) {
		this.mLevelStage = mLevelStage;
	}

	public String getmLevelName() {
		return mLevelName;
	}

	public void setmLevelName(String mLevelName) {
		this.mLevelName = mLevelName;
	}

	public String getmLevelIconUrl() {
		return mLevelIconUrl;
	}

	public void setmLevelIconUrl(String mLevelIconUrl) {
		this.mLevelIconUrl = mLevelIconUrl;
	}

	public int getmUserExp() {
		return mUserExp;
	}

	public void setmUserExp(int mUserExp) {
		this.mUserExp = mUserExp;
	}

	public double getmUserCredit() {
		return mUserCredit;
	}

	public void setmUserCredit(double mUserCredit) {
		this.mUserCredit = mUserCredit;
	}

	public int getmPersonalRanking() {
		return mPersonalRanking;
	}

	public void setmPersonalRanking(int mPersonalRanking) {
		this.mPersonalRanking = mPersonalRanking;
	}

	public int getmOldPersonalRanking() {
		return mOldPersonalRanking;
	}

	public void setmOldPersonalRanking(int mOldPersonalRanking) {
		this.mOldPersonalRanking = mOldPersonalRanking;
	}

	public int getmAreaRanking() {
		return mAreaRanking;
	}

	public void setmAreaRanking(int mAreaRanking) {
		this.mAreaRanking = mAreaRanking;
	}

	public int getmOldAreaRanking() {
		return mOldAreaRanking;
	}

	public void setmOldAreaRanking(int mOldAreaRanking) {
		this.mOldAreaRanking = mOldAreaRanking;
	}
	

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	
	
	public String getCertificate() {
		return certificate;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}


	public String getCertificateUrl() {
		return certificateUrl;
	}

	public void setCertificateUrl(String certificateUrl) {
		this.certificateUrl = certificateUrl;
	}


	/**
	 * Reads fields in exactly the order writeToParcel writes them; adding, removing or reordering
	 * a field in one without the other shifts every later read.
	 */
	public static final Parcelable.Creator<User> CREATOR = new Parcelable.Creator<User>() {  
		public User createFromParcel(Parcel source) {
            User student = new User();
            student.account = source.readString();
            student.password = source.readString();
            student.weixin = source.readString();
            student.name = source.readString();
            student.personId = source.readString();
            student.avatar = source.readString();
            student.nickName = source.readString();
            student.isRememberPassword = source.readInt();
            student.isAutoLogin = source.readInt();
            student.majorDepartmentDisplay = source.readString();
            student.organizationDisplay = source.readString();
            // isDealer travels as an int: it is written as 1 or 0, and any non-zero value reads
            // back as true.
            student.isDealer = source.readInt() != 0;
            student.userRole = source.readInt();
            
            return student;
        }  
  
        public User[] newArray(int size) {  
            return new User[size];  
        }  
    };
    
    
    @Override
    public int describeContents() {
        return 0;
    }
  
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the layout that CREATOR.createFromParcel consumes.
        dest.writeString(account);
        dest.writeString(password);
        dest.writeString(weixin);
        dest.writeString(name);
        dest.writeString(personId);
        dest.writeString(avatar);
        dest.writeString(nickName);
        dest.writeInt(isRememberPassword);
        dest.writeInt(isAutoLogin);
        dest.writeString(majorDepartmentDisplay);
        dest.writeString(organizationDisplay);
        dest.writeInt(isDealer?1:0);
        dest.writeInt(userRole);
    }
	
}
