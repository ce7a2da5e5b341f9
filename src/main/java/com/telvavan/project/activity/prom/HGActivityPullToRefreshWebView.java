/*
 * Shows a web page inside a pull-to-refresh container. onCreate reads a title key and a URL part
 * from the intent extras. It resolves the title through TFStrings and appends the URL part to the
 * server base URL. The page loads once at creation and again on each pull-down. When any page
 * finishes loading, the pull-down indicator is closed and the last-updated label is refreshed.
 */
package com.telvavan.project.activity.prom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telvavan.R;
import com.telvavan.client.base.TFActivityBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshBase;
import com.telvavan.client.base.ui.pull2refresh.TFPullToRefreshWebView;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFStrings;
import com.telvavan.client.base.utils.TFUtils;

/**
 * 
 * 可下拉刷新的网页
 * 
 */
public class HGActivityPullToRefreshWebView extends TFActivityBase {

	private Context mContext;
	private Resources mResources;
	private TFPullToRefreshWebView mPullWebView;
	private WebView mWebView;
	private String mTitle = "";
	/**
	 * Starts as the server base URL, and onCreate appends the passed URL part to it.
	 */
	private String mSourceUrl = TFAppConfig.SERVER_URL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		mContext = this;
		mResources = mContext.getResources();

		// The extras are required: without them bundle is null and the next line throws. A missing
		// webview_url key appends the text "null", because string concatenation renders a null
		// reference that way.
		Bundle bundle = getIntent().getExtras();
		mTitle = (String) bundle.get("webview_title");
		mSourceUrl += (String) bundle.get("webview_url");

		initActionBar();
		initViews();
	}

	private void initActionBar() {
		setTitleText(TFStrings.get(mContext, mTitle));
		showLeftBtn(mResources.getDrawable(R.drawable.img_back));
	}

	@SuppressLint("NewApi")
	private void initViews() {
		mPullWebView = (TFPullToRefreshWebView) findViewById(R.id.pull_refresh_webview);
		mPullWebView.setOnRefreshListener(new TFPullToRefreshBase.OnRefreshListener<WebView>() {

			@Override
			public void onPullDownToRefresh(TFPullToRefreshBase<WebView> refreshView) {
				// Reloads the full composed URL each time, not the page currently shown.
				mWebView.loadUrl(mSourceUrl);
			}

			@Override
			public void onPullUpToRefresh(TFPullToRefreshBase<WebView> refreshView) {
			}
		});

		mWebView = mPullWebView.getRefreshableView();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning false lets this WebView follow links itself instead of handing them
				// elsewhere.
				return false;
			}

			// This also runs after the first load, when no pull-down is active, and then only the
			// label is refreshed.
			public void onPageFinished(WebView view, String url) {
				mPullWebView.onPullDownRefreshComplete();
				setLastUpdateTime();
			}
		});

		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(true);
		WebSettings settings = mWebView.getSettings();
		// Wide viewport together with overview mode makes pages open zoomed out to fit the screen
		// width.
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		mWebView.loadUrl(mSourceUrl);
		setLastUpdateTime();
	}

	private void setLastUpdateTime() {
		mPullWebView.setLastUpdatedLabel(TFUtils.getCurrentTime("MM-dd HH:mm"));
	}

	static class JSInterface {
		public void getClass2() {

		}
	}
}
