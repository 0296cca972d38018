package com.dorverix.geonlinelearning.entity;

/**
 * One SCORM chapter. status is "NOTSTART", "FINISHED" or another text for unfinished;
 * orientation is 1 portrait, 2 landscape or 3 by sensor; allow "NO" blocks the chapter.
 */
public class ScormChapterEntity {
	private String name;
	private String status;
	private String androidUrl;
	/**
	 * An absent orientation stays 0, which is none of 1, 2 or 3.
	 */
	private int orientation;
	/**
	 * Compared as text; any value other than "NO" leaves the chapter open.
	 */
	private String allow;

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

	public String getAndroidUrl() {
		return androidUrl;
	}

	public void setAndroidUrl(String androidUrl) {
		this.androidUrl = androidUrl;
	}

	public int getOrientation() {
		return orientation;
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}

	public String getAllow() {
		return allow;
	}

	public void setAllow(String allow) {
		this.allow = allow;
	}
}
