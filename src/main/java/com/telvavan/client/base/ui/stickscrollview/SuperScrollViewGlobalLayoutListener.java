package com.telvavan.client.base.ui.stickscrollview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * After every layout of the scroll view's content: the placeholder takes the sticky view's height,
 * so the content below leaves room for it, and the sticky view is pinned again where the callbacks
 * put it for the scroll view's current scroll (the callbacks hold the scroll view).
 */
public class SuperScrollViewGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View mStickyView;
	private final View mPlaceholderView;
	private final SuperScrollViewCallbacks mCallbacks;

	public SuperScrollViewGlobalLayoutListener(View stickyView, View placeholderView,
			SuperScrollView observableScrollView, SuperScrollViewCallbacks callbacks) {
		mStickyView = stickyView;
		mPlaceholderView = placeholderView;
		mCallbacks = callbacks;
	}

	@Override
	public void onGlobalLayout() {
		int stickyHeight = mStickyView.getMeasuredHeight();
		ViewGroup.LayoutParams params = mPlaceholderView.getLayoutParams();
		if (params.height != stickyHeight) {
			params.height = stickyHeight;
			mPlaceholderView.setLayoutParams(params);
			// Returns after resizing the placeholder. The new size brings another layout, and this
			// listener runs again to pin the sticky view once the heights match.
			return;
		}
		mCallbacks.onScrollChanged();
	}
}
