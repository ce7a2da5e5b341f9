/*
 * Stand-in for the AMap SDK's BitmapDescriptor: a marker icon, here just the drawable resource it
 * was made from.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {

	private final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
