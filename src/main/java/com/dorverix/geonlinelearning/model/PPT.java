/*
 * Serializable pair of a file name and an integer video position; it has only getters and setters
 * and does no parsing of its own.
 */
package com.dorverix.geonlinelearning.model;

import java.io.Serializable;

public class PPT implements Serializable{
	
	
	private String fileName;
	private int videoPosition;
	
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public int getVideoPosition() {
		return videoPosition;
	}
	public void setVideoPosition(int videoPosition) {
		this.videoPosition = videoPosition;
	}

}
