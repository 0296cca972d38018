package com.dorverix.geonlinelearning.entity;

/**
 * One tab of the study path strip, built on the client: path name, percent and whether it is the
 * selected tab.
 */
public class ScheduleNameEntity {
	private String name;
	private String percent;
	/**
	 * False until the client sets it. The reply does not carry it.
	 */
	private boolean selected;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPercent() {
		return percent;
	}

	public void setPercent(String percent) {
		this.percent = percent;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
