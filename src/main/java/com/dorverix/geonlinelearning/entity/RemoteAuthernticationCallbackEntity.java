package com.dorverix.geonlinelearning.entity;

import java.util.ArrayList;

/**
 * Reply of the remote authentication calls (current and history).
 */
public class RemoteAuthernticationCallbackEntity {
	/**
	 * The current and history calls share this shape. It stays null unless the reply carries data.
	 */
	private ArrayList<RemoteAuthenticationEntity> data;

	public ArrayList<RemoteAuthenticationEntity> getData() {
		return data;
	}

	public void setData(ArrayList<RemoteAuthenticationEntity> data) {
		this.data = data;
	}
}
