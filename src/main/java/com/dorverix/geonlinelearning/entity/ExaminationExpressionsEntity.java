/*
 * Wraps a list of ExpressionsEntity objects; the list is null until setExpressions stores the
 * reference it is given.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class ExaminationExpressionsEntity {
	private ArrayList<ExpressionsEntity> expressions;

	public ArrayList<ExpressionsEntity> getExpressions() {
		return expressions;
	}

	public void setExpressions(ArrayList<ExpressionsEntity> expressions) {
		this.expressions = expressions;
	}
	
}
