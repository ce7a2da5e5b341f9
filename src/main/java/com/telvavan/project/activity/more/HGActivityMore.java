/*
 * Shows a menu screen with two rows, and each row opens the pull-to-refresh web view activity. A
 * tap builds an intent carrying a title key and a URL part from TFMessageFactory. The web view
 * activity resolves the key through TFStrings and appends the URL part to the server base URL.
 */
package com.telvavan.project.activity.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.project.activity.prom.HGActivityPullToRefreshWebView;

/**
 * 更多
 */
public class HGActivityMore extends TFActivityBase {
	
	private Context mContext;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		mContext = this;
		
		initActionBar();
		initViews();
	}
	
	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, "title_more_itembar"));
	}

	private void initViews() {
		//公司介绍
		View companyIntroView = findViewById(R.id.view_company_intro_container);
		//联系我们
		View contactUsView = findViewById(R.id.view_contant_us_container);
		
		companyIntroView.setOnClickListener(onClickListener);
		contactUsView.setOnClickListener(onClickListener);

	}
	
	/**
	 * One listener serves both rows and tells them apart by view id. Taps from any other view fall
	 * to the default case and do nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.view_company_intro_container:
				Intent aboutIntent = new Intent(mContext, HGActivityPullToRefreshWebView.class);
				String url = TFMessageFactory.requestAboutMsg();
				// A string key is passed rather than display text, because the receiving activity
				// looks it up through TFStrings.
				aboutIntent.putExtra("webview_title", "lable_company_intro");
				aboutIntent.putExtra("webview_url", url);
				startActivity(aboutIntent);
				break;

			case R.id.view_contant_us_container:
				Intent contactIntent = new Intent(mContext, HGActivityPullToRefreshWebView.class);
				String contactUrl = TFMessageFactory.requestContactMsg();
				contactIntent.putExtra("webview_title", "lable_contact_us");
				contactIntent.putExtra("webview_url", contactUrl);
				startActivity(contactIntent);
				break;
				
			default:
				break;
			}
		}
		
	};
}
