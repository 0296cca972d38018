package com.dorverix.geonlinelearning.entity;

/**
 * Reply of the banner call: data holds the banner items.
 */
public class HomeBannerCallbackEntity {
	/**
	 * This stays null unless the reply carries data.
	 */
	private BannerDataEntity data;

	public BannerDataEntity getData() {
		return data;
	}

	public void setData(BannerDataEntity data) {
		this.data = data;
	}
}
