/*
 * Holds one program mode as a raw name plus a display name, with a public selected flag that
 * callers set directly; it is Java-serializable.
 */
package com.dorverix.geonlinelearning.model;

import java.io.Serializable;

public class ProgramMode implements Serializable { // MARK: Seriazable 序列化
	private static final long serialVersionUID = -7813185002872436744L;
	
	private String name;
	private String nameDisplay;
	public boolean selected = false;
	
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
