/*
 * Holds one program type: a raw name, a display name, an icon URL and a public selected flag set
 * directly. It is Java-serializable, with a fixed serialVersionUID.
 */
package com.dorverix.geonlinelearning.model;

import java.io.Serializable;

public class ProgramType implements Serializable { // MARK: Seriazable 序列化

	private static final long serialVersionUID = 5308965213205687221L;

	private String iconUrl;
	private String nameDisplay;
	private String name;
	public boolean selected = false;
	
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getNameDisplay() {
		return nameDisplay;
	}
	public void setNameDisplay(String nameDisplay) {
		this.nameDisplay = nameDisplay;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
