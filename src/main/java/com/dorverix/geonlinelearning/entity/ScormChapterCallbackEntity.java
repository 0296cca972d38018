/*
 * Wraps the chapter list of one SCORM reply; data stays null until setData runs, so check it
 * before use.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the SCORM chapter call.
 */
public class ScormChapterCallbackEntity {
	private ArrayList<ScormChapterEntity> data;

	public ArrayList<ScormChapterEntity> getData() {
		return data;
	}

	public void setData(ArrayList<ScormChapterEntity> data) {
		this.data = data;
	}
}
