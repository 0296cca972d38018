/*
 * Holds one menu entry as three strings, ifHtml, pathValue and pathName; each starts null and is
 * read and replaced through plain accessors with no checks.
 */
package com.dorverix.geonlinelearning.entity;

public class TrainMenuEntity {

	private String ifHtml;

	private String pathValue;

	private String pathName;

	public String getIfHtml() {
		return ifHtml;
	}

	public void setIfHtml(String ifHtml) {
		this.ifHtml = ifHtml;
	}

	public String getPathValue() {
		return pathValue;
	}

	public void setPathValue(String pathValue) {
		this.pathValue = pathValue;
	}

	public String getPathName() {
		return pathName;
	}

	public void setPathName(String pathName) {
		this.pathName = pathName;
	}

}
