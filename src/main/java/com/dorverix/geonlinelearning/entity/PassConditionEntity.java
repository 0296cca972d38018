/*
 * Holds a list of ExaminationExpressionsEntity groups, each holding its own list of
 * ExpressionsEntity items with examination ids.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class PassConditionEntity {
	private ArrayList<ExaminationExpressionsEntity> examinationExpressions;

	public ArrayList<ExaminationExpressionsEntity> getExaminationExpressions() {
		return examinationExpressions;
	}

	public void setExaminationExpressions(ArrayList<ExaminationExpressionsEntity> examinationExpressions) {
		this.examinationExpressions = examinationExpressions;
	}
}
