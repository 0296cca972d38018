/*
 * Holds one list of BannerADEntity items; the setter stores the given list reference as is, so it
 * stays null until set.
 */
package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

public class BannerDataEntity {
	private ArrayList<BannerADEntity>  items ;

	public ArrayList<BannerADEntity> getItems() {
		return items;
	}

	public void setItems(ArrayList<BannerADEntity> items) {
		this.items = items;
	}
	
}
