/*
 * A ScrollView that calls one optional listener after each change of its scroll offset, so other
 * views can follow the scroll.
 */
package com.telvavan.client.base.ui.stickscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A scroll view that reports each scroll to its callbacks.
 */
public class SuperScrollView extends ScrollView {

	public interface Callbacks {
		void onScrollChanged();
	}

	private Callbacks mCallbacks;

	public SuperScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCallbacks(Callbacks callbacks) {
		mCallbacks = callbacks;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mCallbacks != null) {
			// The listener gets no offsets; it reads the scroll position from the view itself,
			// which already holds the new value.
			mCallbacks.onScrollChanged();
		}
	}
}
