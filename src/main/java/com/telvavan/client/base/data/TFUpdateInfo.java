/*
 * Parses an update notice from JSON into a code, a description and a download URL; the code is a
 * string to compare against the three UPDATE_ constants.
 */
package com.telvavan.client.base.data;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class TFUpdateInfo implements Serializable {
	private static final long serialVersionUID = -8432255474138548764L;

	public static final String UPDATE_NONE = "0";
	public static final String UPDATE_NOT_FORCED = "1";
	public static final String UPDATE_FORCED = "2";
	
	private String mUpdateCode;
	private String mUpdateDesc;
	private String mUpdateUrl;

	public String getUpdateCode() {
		return mUpdateCode;
	}

	public String getUpdateDesc() {
		return mUpdateDesc;
	}

	public String getUpdateUrl() {
		return mUpdateUrl;
	}
	
	/**
	 * getString throws JSONException for any missing key, so no partly filled object is returned.
	 * The text backslash-r and backslash-n in the description becomes a real carriage return and
	 * line feed.
	 */
	public static TFUpdateInfo initFromJson(JSONObject json) throws JSONException {
		TFUpdateInfo updateInfo = new TFUpdateInfo();
		updateInfo.mUpdateCode = json.getString("need_update");
		updateInfo.mUpdateDesc = json.getString("desc").replace("\\r", "\r").replace("\\n", "\n");
		updateInfo.mUpdateUrl = json.getString("update_url");
		return updateInfo;
	}
}
