package com.dorverix.geonlinelearning.entity;

/**
 * One home banner item. mode is "Vct" (url opens a live course) or "Program" (entityId opens a
 * course detail).
 */
public class BannerADEntity {
	private String name;
	private String picture;
	private String mode;
	/**
	 * This field is read for mode "Vct".
	 */
	private String url;
	/**
	 * This field is read for mode "Program", as the course id to open.
	 */
	private String entityId;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getEntityId() {
		return entityId;
	}

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
}
