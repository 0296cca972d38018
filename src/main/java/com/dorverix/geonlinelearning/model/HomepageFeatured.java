/*
 * Turns one homepage featured entry from JSON into an object holding its id, name, link and a full
 * picture address. initWithDict returns null when a JSON read fails, and absent keys leave their
 * fields null.
 */
package com.dorverix.geonlinelearning.model;

import com.dorverix.geonlinelearning.net.ServerRestClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 首页推荐
 * 
 *
 */
public class HomepageFeatured {

	private String homepageFeaturedId;// 首页推荐 id
	private String bannerUrl;// 图片地址
	private String name;// 首页推荐名称
	private String urlString;// 首页推荐路径

	public static HomepageFeatured initWithDict(JSONObject jsonObjectItem) {
		HomepageFeatured homepageFeatured;
		try {
			homepageFeatured = new HomepageFeatured();
			if (jsonObjectItem.has("id")) {

				homepageFeatured.setHomepageFeaturedId(jsonObjectItem
						.getString("id"));
			}
			if (jsonObjectItem.has("picture")) {
				// The picture value is a file id, appended to the server address and the file
				// service path to form a loadable address; an empty id still yields the path
				// ending in a slash.
				homepageFeatured.setBannerUrl(ServerRestClient.SERVER_URL
						+ "/service/rest/tk.File/"
						+ jsonObjectItem.getString("picture"));
			}
			if (jsonObjectItem.has("url")) {
				// The url value is stored exactly as received, with nothing added in front of it,
				// unlike the picture id.
				homepageFeatured.setUrlString(jsonObjectItem.getString("url"));
			}
			if (jsonObjectItem.has("name")) {
				homepageFeatured.setName(jsonObjectItem.getString("name"));
			}
		} catch (JSONException e) {
			homepageFeatured = null;// 首页推荐列表记录格式转换
			e.printStackTrace();
		}

		return homepageFeatured;

	}

	public String getHomepageFeaturedId() {
		return homepageFeaturedId;
	}

	public void setHomepageFeaturedId(String homepageFeaturedId) {
		this.homepageFeaturedId = homepageFeaturedId;
	}

	public String getBannerUrl() {
		return bannerUrl;
	}

	public void setBannerUrl(String bannerUrl) {
		this.bannerUrl = bannerUrl;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrlString() {
		return urlString;
	}

	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}

}
