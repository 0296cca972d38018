/*
 * Represents one schedule item parsed from a server JSON object, holding its id, name, raw and
 * display status, display start and end dates, and a relative banner path derived from the id.
 * initWithDict reads the id, then the "$displays" block for human-readable values and the
 * "properties" block for raw values. getCourseURL builds the portal path from the id on each call.
 * Parcelable support writes and reads all eight string fields in one fixed order so the object can
 * pass between components.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class VCT implements Parcelable{
	   private String name;
	   private String vctId;
	   private String status;
	   private String statusDisplay;
	   /**
	    * Only carried through the parcel; getCourseURL does not read it.
	    */
	   private String courseURL;
	   private String banner;
	   private String startDateDisplay;
	   private String endDateDisplay;
	   
	   /**
	    * Any key left out keeps its field null. A JSONException from a mistyped value is printed,
	    * and the method returns null instead of a partly filled object.
	    */
	   public static VCT initWithDict(JSONObject jsonObjectItem){
		   VCT t = new VCT();
		   try {
			if(jsonObjectItem.has("id")){
				String vctID = jsonObjectItem.getString("id");
				t.setVctId(vctID);
				// The banner is a server-relative path, not prefixed with SERVER_URL: id "42"
				// gives
				// "/service/rest/dm.Action/lms.Schedule@image/invoke?entityId=42&scale=large".
				t.setBanner("/service/rest/dm.Action/lms.Schedule@image/invoke?entityId="+vctID+"&scale=large");
			}
			
			if(jsonObjectItem.has("$displays")){
				// $displays carries formatted values for showing to the user, while properties
				// carries the raw name and status.
				JSONObject jsonObjectDisplay = (JSONObject) jsonObjectItem.get("$displays");
				if(jsonObjectDisplay.has("status")){
					t.setStatusDisplay(jsonObjectDisplay.getString("status"));
				}
				if(jsonObjectDisplay.has("endDate")){
					t.setEndDateDisplay(jsonObjectDisplay.getString("endDate"));
				}
				if(jsonObjectDisplay.has("startDate")){
					t.setStartDateDisplay(jsonObjectDisplay.getString("startDate"));
				}
			}

			if(jsonObjectItem.has("properties")){
				JSONObject jsonObjectProperties = (JSONObject) jsonObjectItem.get("properties");
				if(jsonObjectProperties.has("name")){
					t.setName(jsonObjectProperties.getString("name"));
				}
				if(jsonObjectProperties.has("status")){
					t.setStatus(jsonObjectProperties.getString("status"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			t = null;
		}
		   
		   return t;
	   }
	   
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getVctId() {
		return vctId;
	}
	public void setVctId(String vctId) {
		this.vctId = vctId;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	
	public String getStatusDisplay() {
		return statusDisplay;
	}
	public void setStatusDisplay(String statusDisplay) {
		this.statusDisplay = statusDisplay;
	}
	/**
	 * Built from vctId on every call rather than from the courseURL field, e.g. id "42" gives
	 * "/live/portal.jsp?id=42"; a null id yields "id=null".
	 */
	public String getCourseURL() {
		return new StringBuilder("/live/portal.jsp?id=").append(this.vctId).toString();
	}

	public String getBanner() {
		return banner;
	}
	public void setBanner(String banner) {
		this.banner = banner;
	}

	public String getStartDateDisplay() {
		return startDateDisplay;
	}

	public void setStartDateDisplay(String startDateDisplay) {
		this.startDateDisplay = startDateDisplay;
	}

	public String getEndDateDisplay() {
		return endDateDisplay;
	}

	public void setEndDateDisplay(String endDateDisplay) {
		this.endDateDisplay = endDateDisplay;
	}

	/**
	 * Field read order must match writeToParcel exactly, since the parcel holds only the values in
	 * sequence and no names.
	 */
	public static final Parcelable.Creator<VCT> CREATOR = new Parcelable.Creator<VCT>() {  
		public VCT createFromParcel(Parcel source) {
			VCT s = new VCT();
            s.name = source.readString();
            s.vctId = source.readString();
            s.status = source.readString();
            s.statusDisplay = source.readString();
            s.courseURL = source.readString();
            s.banner = source.readString();
            s.startDateDisplay = source.readString();
            s.endDateDisplay = source.readString();
            return s;
        }  
  
        public VCT[] newArray(int size) {  
            return new VCT[size];  
        }  
    };
	
    @Override
    public int describeContents() {
        return 0;
    }
  
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(vctId);
        dest.writeString(status);
        dest.writeString(statusDisplay);
        dest.writeString(courseURL);
        dest.writeString(banner);
        dest.writeString(startDateDisplay);
        dest.writeString(endDateDisplay);
    }
}
