/*
 * Displays a single push notification, with a back button on the left. onCreate reads the title
 * and alert text from the launching intent's extras before the views are set up, then puts the
 * title in the action bar and the alert text in the body.
 */
package com.telvavan.project.activity.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;

public class HGActivityPushMessage extends TFActivityBase {

	private Context mContext;
	private Resources mResources;
	private String mTitle = "";
	private String mContent = "";

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_push_message);
		mContext = this;
		mResources = mContext.getResources();
		Intent intent = getIntent();
		if (intent != null && intent.getExtras() != null) {
			// The fields start as empty strings for the case of no intent or no extras.
			Bundle bundle = getIntent().getExtras();
			// Bundle.getString returns null for an absent key, so a notification without a title
			// or alert replaces the empty default with null.
			mTitle = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			mContent = bundle.getString(JPushInterface.EXTRA_ALERT);
		}
		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(mTitle);
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	@SuppressLint("NewApi")
	private void initViews() {
		((TextView) findViewById(R.id.text_content)).setText(mContent);
	}
}
