/*
 * Data holder for one training plan, filled through setters. The counts mix types: allDealerNumber
 * is kept as text and the other three counts as ints.
 */
package com.dorverix.geonlinelearning.entity;

/**
 * One training plan: its id, names, address and start date, with the dealer counts and the
 * enrolled and total numbers of people.
 */
public class TrainPlanEntity {
	private String planId;
	private String name;
	private String planName;
	private String planAddress;
	private String startDate;
	/**
	 * Unlike entryDealerNumber this count is a String, so comparing the two needs
	 * Integer.parseInt, which throws NumberFormatException on non-digit text.
	 */
	private String allDealerNumber;
	private int entryDealerNumber;
	/**
	 * The int counts read 0 when never set, so an absent value cannot be told apart from a real
	 * zero. For example, entryNumber 12 with allNumber 30 means 12 of 30 places taken.
	 */
	private int entryNumber;
	private int allNumber;

	public String getPlanId() {
		return planId;
	}

	public void setPlanId(String planId) {
		this.planId = planId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getPlanAddress() {
		return planAddress;
	}

	public void setPlanAddress(String planAddress) {
		this.planAddress = planAddress;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getAllDealerNumber() {
		return allDealerNumber;
	}

	public void setAllDealerNumber(String allDealerNumber) {
		this.allDealerNumber = allDealerNumber;
	}

	public int getEntryDealerNumber() {
		return entryDealerNumber;
	}

	public void setEntryDealerNumber(int entryDealerNumber) {
		this.entryDealerNumber = entryDealerNumber;
	}

	public int getEntryNumber() {
		return entryNumber;
	}

	public void setEntryNumber(int entryNumber) {
		this.entryNumber = entryNumber;
	}

	public int getAllNumber() {
		return allNumber;
	}

	public void setAllNumber(int allNumber) {
		this.allNumber = allNumber;
	}
}
