package com.dorverix.geonlinelearning.model;

/**
 * Reply of the "may study" and "may take the exam" checks: remark "OK" allows it, any other
 * remark is the reason shown to the user, and detail is an optional help page URL.
 */
public class RemarkEntity {
	private String remark;
	private String detail;

	public String getRemark() {
		return remark;
	}

	/**
	 * Stored as given, with no trimming. " OK" with spaces is a different value from "OK".
	 */
	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
