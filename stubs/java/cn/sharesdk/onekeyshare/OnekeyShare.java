/*
 * Stand-in for ShareSDK's OnekeyShare (the one-tap share panel): the setters TFActivityBase's
 * showShare calls, and show(Context), which hands the title, text and link to Android's share
 * chooser (ACTION_SEND) instead of ShareSDK's own platform panel.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {

	private int mNotificationIcon;
	private String mNotificationTitle;
	private String mTitle;
	private String mTitleUrl;
	private String mText;
	private String mImageUrl;
	private String mUrl;
	private String mComment;
	private String mSite;
	private String mSiteUrl;
	private boolean mDisableSSO = false;

	public OnekeyShare() {
	}

	/** Turns off single-sign-on through installed client apps; the chooser never signs in. */
	public void disableSSOWhenAuthorize() {
		mDisableSSO = true;
	}

	/** Icon and text of the notification shown while sharing. */
	public void setNotification(int icon, String title) {
		mNotificationIcon = icon;
		mNotificationTitle = title;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTitleUrl(String titleUrl) {
		mTitleUrl = titleUrl;
	}

	public void setText(String text) {
		mText = text;
	}

	/** Local path or web url of the picture to share. */
	public void setImageUrl(String imageUrl) {
		mImageUrl = imageUrl;
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	public void setComment(String comment) {
		mComment = comment;
	}

	public void setSite(String site) {
		mSite = site;
	}

	public void setSiteUrl(String siteUrl) {
		mSiteUrl = siteUrl;
	}

	/**
	 * Opens Android's share chooser with the text followed by the link as EXTRA_TEXT and the title
	 * as EXTRA_SUBJECT.
	 */
	public void show(Context context) {
		StringBuilder text = new StringBuilder();
		if (mText != null) {
			text.append(mText);
		}
		if (mUrl != null) {
			text.append(mUrl);
		}
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text.toString());
		if (mTitle != null) {
			send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
		}
		Intent chooser = Intent.createChooser(send, mTitle);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(chooser);
	}
}
