/*
 * Stand-in for the AMap SDK's MapView: a plain FrameLayout (inflatable from XML) that draws a solid
 * background instead of map tiles, and hands out its AMap through getMap. The screen forwards its
 * lifecycle (onCreate, onResume, onPause, onSaveInstanceState, onDestroy); there is no map engine to
 * start, pause or save, so these do nothing.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	/** Light land colour drawn where a real map would show tiles. */
	private static final int MAP_BACKGROUND = 0xFFEAE6DC;

	private AMap mMap;

	public MapView(Context context) {
		super(context);
		init();
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// A background given in the layout is kept.
		if (getBackground() == null) {
			setBackgroundColor(MAP_BACKGROUND);
		}
		mMap = new AMap(this);
	}

	public void onCreate(Bundle savedInstanceState) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onSaveInstanceState(Bundle outState) {
	}

	public void onDestroy() {
	}

	public AMap getMap() {
		return mMap;
	}
}
