/*
 * Holds one plugin entry parsed from a server JSON object and carries it between Android
 * components as a Parcelable. initWithDict fills only the fields whose keys are present, turning
 * the picture value into a full file URL, and returns null when a read throws. getCachePath and
 * getUnzipDir derive on-disk locations under the app's disk cache directory. writeToParcel and
 * CREATOR must keep the same field order.
 */
package com.dorverix.geonlinelearning.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorverix.geonlinelearning.net.ServerRestClient;
import com.dorverix.geonlinelearning.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class Plugin implements Parcelable {
	private String iconUrl; 
	private String title;
	private String urlString;
	private String versionString;
	private String pluginId;
	private String description;
	private String badge; // 角标 
	
	/**
	 * A missing key leaves the matching field null rather than failing. A JSONException during any
	 * read discards the partly filled object, so callers must handle a null result.
	 */
	public static Plugin initWithDict(JSONObject jsonObjectItem) {
		Plugin plugin = new Plugin();
		try {
			if (jsonObjectItem.has("id")) {
				plugin.setPluginId(jsonObjectItem.getString("id"));
			}
			if (jsonObjectItem.has("picture")) {
				// The server sends only a file reference, and the icon URL is built as SERVER_URL
				// + "/service/rest/tk.File/" + that value. For example, picture "abc" gives
				// SERVER_URL/service/rest/tk.File/abc.
				plugin.setIconUrl(ServerRestClient.SERVER_URL + "/service/rest/tk.File/" + jsonObjectItem.getString("picture"));
			}
			if (jsonObjectItem.has("url")) {
				plugin.setUrlString(jsonObjectItem.getString("url"));
			}
			if (jsonObjectItem.has("name")) {
				plugin.setTitle(jsonObjectItem.getString("name"));
			}
			if (jsonObjectItem.has("versions")) {
				plugin.setVersionString(jsonObjectItem.getString("versions"));
			}
			if (jsonObjectItem.has("remark")) {
				plugin.setDescription(jsonObjectItem.getString("remark"));
			}
			if (jsonObjectItem.has("badge")) {
				plugin.setBadge(jsonObjectItem.getString("badge"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			plugin = null;
		}
		return plugin;
	}
	
	/**
	 * Static and independent of any plugin instance, so every caller gets the same cache
	 * subdirectory as a string path.
	 */
	public static String getUnzipDir(Context context) {
		return Utils.getDiskCacheDir(context, "/caches/plugin_www").toString();
	}
	
	/**
	 * Names the archive after id and version, so a different version gets a different file name:
	 * id p1 and version 2 end in /p1_v2.zip. StringBuilder appends a null id or version as the
	 * text null.
	 */
	public String getCachePath(Context context) {
		return new StringBuilder(Utils.getDiskCacheDir(context, "/caches/plugins/").toString())
								.append("/")
								.append(getPluginId())
								.append("_v")
								.append(getVersionString())
								.append(".zip")
								.toString();
	}
	
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String iconUrl) {
		this.iconUrl = iconUrl;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getUrlString() {
		return urlString;
	}
	public void setUrlString(String urlString) {
		this.urlString = urlString;
	}
	public String getVersionString() {
		return versionString;
	}
	public void setVersionString(String versionString) {
		this.versionString = versionString;
	}
	
	public String getPluginId() {
		return pluginId;
	}
	public void setPluginId(String pluginId) {
		this.pluginId = pluginId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getBadge() {
		return badge;
	}
	public void setBadge(String badge) {
		this.badge = badge;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(iconUrl);
		dest.writeString(title);
		dest.writeString(urlString);
		dest.writeString(versionString);
		dest.writeString(pluginId);
		dest.writeString(description);
		dest.writeString(badge);
	}
	
	/**
	 * Rebuilds a Plugin by reading the strings in exactly the order writeToParcel wrote them. Any
	 * reordering would shift values into the wrong fields.
	 */
	public static final Parcelable.Creator<Plugin> CREATOR = new Creator<Plugin>() {

		@Override
		public Plugin createFromParcel(Parcel source) {
			Plugin plugin = new Plugin();
			plugin.setIconUrl(source.readString());
			plugin.setTitle(source.readString());
			plugin.setUrlString(source.readString());
			plugin.setVersionString(source.readString());
			plugin.setPluginId(source.readString());
			plugin.setDescription(source.readString());
			plugin.setBadge(source.readString());
			return plugin;
		}

		@Override
		public Plugin[] newArray(int size) {
			return new Plugin[size];
		}
	};
}
