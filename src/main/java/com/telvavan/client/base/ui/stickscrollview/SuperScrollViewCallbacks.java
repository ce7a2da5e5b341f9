/*
 * On each scroll, lays the sticky view out over the placeholder's left, right and height,
 * following it down until it reaches the top edge, where it stays pinned.
 */
package com.telvavan.client.base.ui.stickscrollview;

import android.view.View;

public class SuperScrollViewCallbacks implements SuperScrollView.Callbacks {
    View mStickyView;
    View mPlaceholderView;
    SuperScrollView mObservableScrollView;
	public SuperScrollViewCallbacks(View stickyView, View placeholderView, SuperScrollView observableScrollView) {
		mStickyView = stickyView;
		mPlaceholderView = placeholderView;
		mObservableScrollView = observableScrollView;
	}
	
    @Override
    public void onScrollChanged() {
    	int scrollY = mObservableScrollView.getScrollY();
        // Clamped at 0: with placeholder top 300, scroll 120 gives 180 and scroll 400 gives 0.
        int translationY = Math.max(0, mPlaceholderView.getTop() - scrollY);

        mStickyView.layout(mPlaceholderView.getLeft(), translationY, mPlaceholderView.getRight(),
        		translationY + mPlaceholderView.getHeight());

    }
}
