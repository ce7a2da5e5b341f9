/*
 * Stand-in for the AMap SDK's Marker: a point drawn on the map, made by AMap.addMarker from a
 * MarkerOptions. Keeps the position it is moved to so it can be read back.
 */
package com.amap.api.maps.model;

public class Marker {

	private final MarkerOptions mOptions;
	private LatLng mPosition;

	public Marker(MarkerOptions options) {
		mOptions = options;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	/**
	 * Null until setPosition is called. AMap's marker starts at the position given in its
	 * MarkerOptions, but this stub's options hold none.
	 */
	public LatLng getPosition() {
		return mPosition;
	}
}
