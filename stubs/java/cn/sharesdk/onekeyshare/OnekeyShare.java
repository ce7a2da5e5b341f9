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

	private String mTitle;
	private String mText;
	private String mUrl;

	public OnekeyShare() {
	}

	/** The chooser never signs in, so there is nothing to turn off. */
	public void disableSSOWhenAuthorize() {
	}

	/** The chooser shows no notification while sharing. */
	public void setNotification(int icon, String title) {
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	/** The chooser shares one link, the one setUrl gives. */
	public void setTitleUrl(String titleUrl) {
	}

	public void setText(String text) {
		mText = text;
	}

	/** The chooser shares text only, not the picture. */
	public void setImageUrl(String imageUrl) {
	}

	public void setUrl(String url) {
		mUrl = url;
	}

	/** Comment and site belong to ShareSDK's own panel, which the chooser has not. */
	public void setComment(String comment) {
	}

	public void setSite(String site) {
	}

	public void setSiteUrl(String siteUrl) {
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
