/*
 * Stand-in for the AMap SDK's LatLng: a point given as latitude then longitude in degrees, read
 * through the public fields.
 */
package com.amap.api.maps.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
