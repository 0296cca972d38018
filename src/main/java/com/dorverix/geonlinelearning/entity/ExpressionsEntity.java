/*
 * Holds a single examinationId string, which is null until the setter is called.
 */
package com.dorverix.geonlinelearning.entity;

public class ExpressionsEntity {
	private String examinationId;

	public String getExaminationId() {
		return examinationId;
	}

	public void setExaminationId(String examinationId) {
		this.examinationId = examinationId;
	}
}
