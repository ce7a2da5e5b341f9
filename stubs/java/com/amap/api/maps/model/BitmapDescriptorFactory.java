/*
 * Stand-in for the AMap SDK's BitmapDescriptorFactory: only fromResource, which the map screen
 * uses for its marker icon.
 */
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId);
	}
}
