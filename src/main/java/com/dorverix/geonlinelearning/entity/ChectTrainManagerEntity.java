/*
 * Holds one integer flag, ifTrainManager, which reads as 0 until the setter is called.
 */
package com.dorverix.geonlinelearning.entity;

public class ChectTrainManagerEntity {
	
	private int ifTrainManager;

	public int getIfTrainManager() {
		return ifTrainManager;
	}

	public void setIfTrainManager(int ifTrainManager) {
		this.ifTrainManager = ifTrainManager;
	}
	
}
