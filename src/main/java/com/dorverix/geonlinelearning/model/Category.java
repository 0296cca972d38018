package com.dorverix.geonlinelearning.model;

import java.io.Serializable;

/**
 * One category of the filter grid; selected is public UI state. id, mode and classify start as
 * empty strings, since they are URL-encoded into the feed request even when unset.
 */
public class Category implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable when fields change compatibly.
	 */
	private static final long serialVersionUID = 1L;

	private String id = "";
	private String name = "";
	private String iconUrl = "";
	private String mode = "";
	private String classify = "";
	/**
	 * Not a bean property: the grid sets it directly. It is not transient, so it is serialized
	 * with the other fields.
	 */
	public boolean selected = false;

	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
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
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getClassify() {
		return classify;
	}
	public void setClassify(String classify) {
		this.classify = classify;
	}
}
