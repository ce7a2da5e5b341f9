package com.telvavan.client.base.data;

import java.io.Serializable;

/**
 * What TFDownloadService is to download: the app's name for the notification, the URL, and the
 * kind of download (0 the app's own update package).
 */
public class TFDownloadAppInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Also names the saved file: TFDownloadService stores the package as this name plus ".apk", so
	 * it must be usable as a file name.
	 */
	private String mName;
	private String mDownloadUrl;
	private int mType;

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getDownloadUrl() {
		return mDownloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public int getType() {
		return mType;
	}

	public void setType(int type) {
		mType = type;
	}
}
