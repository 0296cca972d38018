/*
 * Models one course program received from the server, and travels between Android components as a
 * Parcelable. initWithDict maps a JSON object, with nested $displays, properties and survey
 * objects, onto the fields. File size, downloaded size and download state are never set from JSON,
 * so callers must fill them through setters. surveyFinished and hasRead start true, so a program
 * counts as surveyed and read unless the server says otherwise. writeToParcel and CREATOR must
 * list fields in the same order and with the same types.
 */
package com.dorverix.geonlinelearning.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.json.JSONObject;

public class Program implements Parcelable {
	private String name;
	private String programId;
	private String status;
	private String statusDisplay;
	private String image1;
	private String image2;
	private String startDateDisplay;
	private String endDateDisplay;
	private int finishRate = 0; // 完成度（百分比）
	private int taskFinishRate; // 任务完成情况
	private String type;
	private String mode;
	private String modePicUrl;
	private String intro;
	/**
	 * fileSize, downloadedSize and downloadState are set only through their setters and the
	 * parcel, never by initWithDict.
	 */
	private long fileSize;
	private long downloadedSize;
	private int downloadState;
	private boolean selected;
	private boolean favourited = false;
	private String surveyId; // 问卷ID
	private boolean surveyFinished = true; // 是否做过问卷（默认=true）
	private float grade = 0; // 课程综合评分
	private float myGrade = 0; // 我的评分（0表示未评分）
	private int playTimes = 0; // 观看次数
	/**
	 * Defaults to true, like surveyFinished, so a program whose JSON lacks hasLook counts as
	 * already read.
	 */
	private boolean hasRead = true;

	/**
	 * Returns null when the id key is absent. Otherwise each field whose key is missing keeps its
	 * default, so finishRate, grade and myGrade stay 0.
	 */
	public static Program initWithDict(JSONObject jsonObjectItem) {
		Program program = new Program();
		try {
			if (!jsonObjectItem.has("id")) {
				return null;
			}
			program.setProgramId(jsonObjectItem.getString("id"));

			if (jsonObjectItem.has("$displays")) {
				// Values under $displays fill the *Display fields. The status value under
				// properties fills the separate status field.
				JSONObject $displays = (JSONObject) jsonObjectItem.get("$displays");
				if ($displays.has("startDate")) {
					program.setStartDateDisplay($displays.getString("startDate"));
				}
				if ($displays.has("endDate")) {
					program.setEndDateDisplay($displays.getString("endDate"));
				}
				if ($displays.has("status")) {
					program.setStatusDisplay($displays.getString("status"));
				}
			}
			if (jsonObjectItem.has("properties")) {
				JSONObject properties = (JSONObject) jsonObjectItem.get("properties");
				if (properties.has("name")) {
					program.setName(properties.getString("name"));
				}
				if (properties.has("status")) {
					program.setStatus(properties.getString("status"));
				}
				if (properties.has("intro")) {
					program.setIntro(properties.getString("intro"));
				}
				if (properties.has("type")) {
					program.setType(properties.getString("type"));
				}
				if (properties.has("mode")) {
					program.setMode(properties.getString("mode"));
				}
				if (properties.has("modeImage")) {
					// Unlike image1 and image2, modeImage is appended directly to SERVER_URL with
					// no file-service path, so the server value must already carry its own path.
					program.setModePicUrl(ServerRestClient.SERVER_URL + properties.getString("modeImage"));
				}
				if (properties.has("image1")) {
					// image1 and image2 hold file references, expanded as SERVER_URL +
					// "/service/rest/tk.File/" + value.
					program.setImage1(ServerRestClient.SERVER_URL + "/service/rest/tk.File/" + properties.getString("image1"));
				}
				if (properties.has("image2")) {
					program.setImage2(ServerRestClient.SERVER_URL + "/service/rest/tk.File/" + properties.getString("image2"));
				}
			}
			if (jsonObjectItem.has("selected")) {
				program.setSelected(jsonObjectItem.getBoolean("selected"));
			}
			
			// org.json getInt also accepts numeric strings and truncates decimals, so 42.7 is
			// stored as 42.
			if (jsonObjectItem.has("finishRate")) {
				program.setFinishRate(jsonObjectItem.getInt("finishRate"));
			}
			if (jsonObjectItem.has("evaluate_grade")) {
				// JSON numbers are read as double and narrowed to float, so values with many
				// decimal digits lose precision.
				program.setMyGrade((float) jsonObjectItem.getDouble("evaluate_grade"));
			}
			if (jsonObjectItem.has("grade")) {
				program.setGrade((float) jsonObjectItem.getDouble("grade"));
			}
			if (jsonObjectItem.has("view")) {
				program.setPlayTimes(jsonObjectItem.getInt("view"));
			}
			if (jsonObjectItem.has("taskFinishRate")) {
				program.setTaskFinishRate(jsonObjectItem.getInt("taskFinishRate"));
			}
			if (jsonObjectItem.has("collect")) {
				program.setFavourited(jsonObjectItem.getBoolean("collect"));
			}
			if (jsonObjectItem.has("survey")) {
				JSONObject survey = jsonObjectItem.getJSONObject("survey");
				// finish is read only when surveyId is present. A survey object without an id
				// leaves surveyFinished at true, and canDoSurvey then returns false.
				if (survey.has("surveyId")) {
					program.setSurveyId(survey.getString("surveyId"));
					if (survey.has("finish")) {
						program.setSurveyFinished(survey.getBoolean("finish"));
					}
				}
			}
			if (jsonObjectItem.has("hasLook")) {
				program.setHasRead(jsonObjectItem.getBoolean("hasLook"));
			}
		} catch (Exception e) {
			return null;
		}
		return program;
	}

	public boolean getSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public int getTaskFinishRate() {
		return taskFinishRate;
	}

	public void setTaskFinishRate(int taskFinishRate) {
		this.taskFinishRate = taskFinishRate;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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

	public String getProgramId() {
		return programId;
	}

	public void setProgramId(String programId) {
		this.programId = programId;
	}

	public String getImage1() {
		return image1;
	}

	public void setImage1(String image1) {
		this.image1 = image1;
	}

	public String getImage2() {
		return image2;
	}

	public void setImage2(String image2) {
		this.image2 = image2;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public long getDownloadedSize() {
		return downloadedSize;
	}

	public void setDownloadedSize(long downloadedSize) {
		this.downloadedSize = downloadedSize;
	}

	public int getDownloadState() {
		return downloadState;
	}

	public void setDownloadState(int downloadState) {
		this.downloadState = downloadState;
	}

	public int getFinishRate() {
		return finishRate;
	}

	public void setFinishRate(int finishRate) {
		this.finishRate = finishRate;
	}

	public boolean isFavourited() {
		return favourited;
	}

	public void setFavourited(boolean favourited) {
		this.favourited = favourited;
	}

	public float getMyGrade() {
		return myGrade;
	}

	public void setMyGrade(float myGrade) {
		this.myGrade = myGrade;
	}

	public int getPlayTimes() {
		return playTimes;
	}

	public void setPlayTimes(int playTimes) {
		this.playTimes = playTimes;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public void setSurveyId(String surveyId) {
		this.surveyId = surveyId;
	}

	public boolean isSurveyFinished() {
		return surveyFinished;
	}

	public void setSurveyFinished(boolean surveyFinished) {
		this.surveyFinished = surveyFinished;
	}

	public float getGrade() {
		return grade;
	}

	public void setGrade(float grade) {
		this.grade = grade;
	}

	/**
	 * True only when a non-empty survey id exists and the survey is not finished. For example,
	 * surveyId "s1" with finish false gives true, while a null or empty id always gives false.
	 */
	public boolean canDoSurvey() {
		return (surveyId != null) && (surveyId.length() > 0) && !surveyFinished;
	}

	public boolean isHasRead() {
		return hasRead;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public String getModePicUrl() {
		return modePicUrl;
	}

	public void setModePicUrl(String modePicUrl) {
		this.modePicUrl = modePicUrl;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(name);
		dest.writeString(programId);
		dest.writeString(status);
		dest.writeString(statusDisplay);
		dest.writeString(image1);
		dest.writeString(image2);
		dest.writeString(startDateDisplay);
		dest.writeString(endDateDisplay);
		dest.writeString(mode);
		dest.writeString(intro);
		dest.writeString(type);
		dest.writeLong(fileSize);
		dest.writeLong(downloadedSize);
		dest.writeInt(downloadState);
		dest.writeByte((byte) (selected ? 1 : 0));
		dest.writeInt(finishRate);
		dest.writeByte((byte) (favourited ? 1 : 0));
		dest.writeFloat(myGrade);
		dest.writeInt(playTimes);
		dest.writeString(surveyId);
		dest.writeByte((byte) (surveyFinished ? 1 : 0));
		dest.writeByte((byte) (hasRead ? 1 : 0));
		dest.writeFloat(grade);
		dest.writeInt(taskFinishRate);
		dest.writeString(modePicUrl);
	}

	public static final Parcelable.Creator<Program> CREATOR = new Creator<Program>() {

		@Override
		public Program createFromParcel(Parcel source) {
			Program program = new Program();
			program.setName(source.readString());
			program.setProgramId(source.readString());
			program.setStatus(source.readString());
			program.setStatusDisplay(source.readString());
			program.setImage1(source.readString());
			program.setImage2(source.readString());
			program.setStartDateDisplay(source.readString());
			program.setEndDateDisplay(source.readString());
			program.setMode(source.readString());
			program.setIntro(source.readString());
			program.setType(source.readString());
			program.setFileSize(source.readLong());
			program.setDownloadedSize(source.readLong());
			program.setDownloadState(source.readInt());
			// A byte equal to 1 means true, and writeToParcel writes only 0 or 1.
			boolean selected = (source.readByte() == 1);
			program.setSelected(selected);
			int finishRate = source.readInt();
			program.setFinishRate(finishRate);
			boolean isFavourited = (source.readByte() == 1);
			program.setFavourited(isFavourited);
			float myGrade = source.readFloat();
			program.setMyGrade(myGrade);
			int playTimes = source.readInt();
			program.setPlayTimes(playTimes);
			String surveyId = source.readString();
			program.setSurveyId(surveyId);
			boolean surveyFinished = (source.readByte() == 1);
			program.setSurveyFinished(surveyFinished);
			boolean hasRead = (source.readByte() == 1);
			program.setHasRead(hasRead);
			// grade, taskFinishRate and modePicUrl come last, matching the tail of writeToParcel.
			program.setGrade(source.readFloat());
			program.setTaskFinishRate(source.readInt());
			program.setModePicUrl(source.readString());
			return program;
		}

		@Override
		public Program[] newArray(int size) {
			return new Program[size];
		}

	};
}
