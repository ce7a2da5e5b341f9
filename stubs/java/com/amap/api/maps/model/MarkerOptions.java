/*
 * Stand-in for the AMap SDK's MarkerOptions: the builder setters the map screen calls (anchor,
 * period, icons); AMap.addMarker makes a Marker from it.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {

	private float mAnchorU = 0.5f;
	private float mAnchorV = 1.0f;
	private int mPeriod = 1;
	private ArrayList<BitmapDescriptor> mIcons = new ArrayList<BitmapDescriptor>();

	public MarkerOptions() {
	}

	/** Point of the icon placed on the marker's position, as fractions of its width and height. */
	public MarkerOptions anchor(float u, float v) {
		mAnchorU = u;
		mAnchorV = v;
		return this;
	}

	/** Frame interval when the icon list holds several frames. */
	public MarkerOptions period(int period) {
		mPeriod = period;
		return this;
	}

	/** Icon frames of the marker. */
	public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
		mIcons = icons;
		return this;
	}
}
