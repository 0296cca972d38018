package com.dorverix.geonlinelearning.entity;

/**
 * The plan a trainee's sign-up is arranged on: plan id and name, and the program it belongs to.
 */
public class TraineePlanEntity {
	/**
	 * planName and programName are kept as sent.
	 */
	private String planId;
	private String planName;
	private String programName;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getProgramName() {
		return programName;
	}

	public void setProgramName(String programName) {
		this.programName = programName;
	}
}
