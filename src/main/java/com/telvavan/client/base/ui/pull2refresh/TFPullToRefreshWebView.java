/*
 * Pull-to-refresh over a WebView: pull-down only at the page top, and pull-up once scrolled to the
 * end of the zoomed content.
 */
package com.telvavan.client.base.ui.pull2refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView with pull-down refresh; the page decides when the refresh is complete.
 */
public class TFPullToRefreshWebView extends TFPullToRefreshBase<WebView> {

	public TFPullToRefreshWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected WebView createRefreshableView(Context context, AttributeSet attrs) {
		return new WebView(context);
	}

	@Override
	protected boolean isReadyForPullDown() {
		return getRefreshableView().getScrollY() == 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected boolean isReadyForPullUp() {
		final WebView webView = getRefreshableView();
		// Page height times zoom gives view pixels: 1000 at scale 1.5 is 1500, so an
		// 800-pixel-high view is at its end from scrollY 700.
		final float contentHeight = webView.getContentHeight() * webView.getScale();
		return webView.getScrollY() >= Math.floor(contentHeight) - webView.getHeight();
	}
}
