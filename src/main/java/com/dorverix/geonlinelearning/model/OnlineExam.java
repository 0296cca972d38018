/*
 * Builds a serializable exam entry from a server record that wraps the exam itself in an
 * examination object and keeps attempt counts, an image id and a program name beside it.
 * initWithDict reads the counts, image and name from the outer object and all exam fields from the
 * inner one. The record must contain examination; without it, or when any JSON read fails, the
 * result is null.
 */
package com.dorverix.geonlinelearning.model;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class OnlineExam implements Serializable{

	/**
	 * Fixed version id used by Java serialization to check that a stored instance matches this
	 * class.
	 */
	private static final long serialVersionUID = 310817092673023888L;
	private String id;// 考试 id 当前用户 考试
	private String title;// 考试名称
	private String validStartTime;// 有效起始时间
	private String validEndTime;// 有效结束时间
	private int limitMinutes;// 限制分钟数
	/**
	 * Read from examination, while the used and remaining attempt counts come from the outer
	 * record.
	 */
	private int limitTimes;
	private int totalScore;// 总分
	private int passingScore;// 通过分数
	/**
	 * Placeholder address kept when the record has no image or an empty one.
	 */
	private String bannerUrl = "http://";// 图片地址
	/**
	 * Default program name, replaced only by a non-empty name from the record.
	 */
	private String programName = "无";
	private int alreadyCount;// 已经考试的次数
	private int residualCount;// 可以考试的次数

	public static OnlineExam initWithDict(JSONObject jsonObject) {
		OnlineExam onlineExam;
		try {

			// Read first and without a has check, so a record missing examination fails before any
			// field is set and yields null.
			JSONObject jsonObjectItem = jsonObject
					.getJSONObject("examination");
			onlineExam = new OnlineExam();
			// Both attempt counts stay 0 when their keys are absent.
			if (jsonObject.has("alreadyCount")) {
				int alreadyCount = jsonObject.getInt("alreadyCount");
				onlineExam.setAlreadyCount(alreadyCount);
			}
			if (jsonObject.has("residualCount")) {
				int residualCount = jsonObject.getInt("residualCount");
				onlineExam.setResidualCount(residualCount);
			}
			if (jsonObjectItem.has("startDate")) {

				onlineExam.setValidStartTime(jsonObjectItem
						.getString("startDate"));
			}
			if (jsonObjectItem.has("endDate")) {

				onlineExam
						.setValidEndTime(jsonObjectItem.getString("endDate"));
			}
			if (jsonObjectItem.has("title")) {

				onlineExam.setTitle(jsonObjectItem.getString("title"));
			}
			if (jsonObjectItem.has("limitMinutes")) {
				onlineExam.setLimitMinutes(jsonObjectItem
						.getInt("limitMinutes"));
			}
			if (jsonObjectItem.has("limitTimes")) {
				onlineExam.setLimitTimes(jsonObjectItem.getInt("limitTimes"));
			}
			if (jsonObjectItem.has("totalScore")) {

				onlineExam.setTotalScore(jsonObjectItem.getInt("totalScore"));
			}
			if (jsonObjectItem.has("passingScore")) {

				onlineExam
						.setPassingScore(jsonObjectItem.getInt("passingScore"));
			}
			if (jsonObjectItem.has("id")) {

				onlineExam.setId(jsonObjectItem.getString("id"));
			}
			// The image id comes from the outer record, not from examination, and is appended to
			// the server address and the file service path.
			if (jsonObject.has("image")) {
				String image = jsonObject.getString("image");
				if (image.length() > 0) {
					onlineExam.setBannerUrl(ServerRestClient.SERVER_URL
							+ "/service/rest/tk.File/" + image);
				}

			}

			if (jsonObject.has("name")) {
				String name = jsonObject.getString("name");
				if (name.length() > 0) {
					onlineExam.setProgramName(name);
				}

			}
		} catch (JSONException e) {
			onlineExam = null;
			e.printStackTrace();
		}

		return onlineExam;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getLimitMinutes() {
		return limitMinutes;
	}

	public void setLimitMinutes(int limitMinutes) {
		this.limitMinutes = limitMinutes;
	}

	public int getLimitTimes() {
		return limitTimes;
	}

	public void setLimitTimes(int limitTimes) {
		this.limitTimes = limitTimes;
	}

	public String getValidStartTime() {
		return validStartTime;
	}

	public void setValidStartTime(String validStartTime) {
		this.validStartTime = validStartTime;
	}

	public String getValidEndTime() {
		return validEndTime;
	}

	public void setValidEndTime(String validEndTime) {
		this.validEndTime = validEndTime;
	}

	public int getTotalScore() {
		return totalScore;
	}

	public void setTotalScore(int totalScore) {
		this.totalScore = totalScore;
	}

	public int getPassingScore() {
		return passingScore;
	}

	public void setPassingScore(int passingScore) {
		this.passingScore = passingScore;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}

	/**
	 * Exposes the serialization version id as a static value.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public int getAlreadyCount() {
		return alreadyCount;
	}

	public void setAlreadyCount(int alreadyCount) {
		this.alreadyCount = alreadyCount;
	}

	public int getResidualCount() {
		return residualCount;
	}

	public void setResidualCount(int residualCount) {
		this.residualCount = residualCount;
	}

}
