/*
 * Parses a task from JSON into its id, its title, and its start and end times reformatted for
 * display. The title and dates come from a nested properties object. A failing JSON read returns
 * null, while a date that will not parse only leaves that display date unset.
 */
package com.dorverix.geonlinelearning.model;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Mission {

	private String missionId;// 任务id
	private String startDateDisplay;// 任务开始时间
	private String endDateDisplay;// 任务结束时间
	private String content;// 任务标题

	public static Mission initWithDict(JSONObject jsonObjectItem) {

		Mission mission = null;
		try {
			mission = new Mission();

			if (jsonObjectItem.has("id")) {

				mission.setMissionId(jsonObjectItem.getString("id"));
			}
			if (jsonObjectItem.has("properties")) {
				JSONObject propertyJsonObject = jsonObjectItem
						.getJSONObject("properties");
				// 标题
				if (propertyJsonObject.has("subject")) {
					mission.setContent(propertyJsonObject
							.getString("subject"));
				}
				SimpleDateFormat fromFormat;
				SimpleDateFormat toFormat;
				// The +08:00 offset is matched as literal text rather than read as a zone, so the
				// time is interpreted in the device's default zone, and a date with any other
				// offset fails to parse. The output keeps the date and the minute, drops seconds,
				// and uses slashes.
				fromFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+08:00'");
				toFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");
				// One try covers both dates: if the start fails to parse, the end is not
				// attempted; if only the end fails, the start display is kept.
				try {
					if (propertyJsonObject.has("startDate")) {
						String startDateString = propertyJsonObject
								.getString("startDate");
						Date date = fromFormat.parse(startDateString);
						String data = toFormat.format(date);
						mission.setStartDateDisplay(data);

					}
					if (propertyJsonObject.has("endDate")) {
						String endDateString = propertyJsonObject
								.getString("endDate");
						Date date = fromFormat.parse(endDateString);
						String data = toFormat.format(date);
						mission.setEndDateDisplay(data);

					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

		} catch (JSONException e) {
			mission = null;
			e.printStackTrace();
		}
		return mission;
	}

	public String getMissionId() {
		return missionId;
	}

	public void setMissionId(String missionId) {
		this.missionId = missionId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

}
