/*
 * Stand-in for the AMap SDK's CameraUpdate: a camera move made by CameraUpdateFactory and applied
 * by AMap.animateCamera. The only kind the app makes is "go to this camera position".
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdate {

	private final CameraPosition mCameraPosition;

	CameraUpdate(CameraPosition cameraPosition) {
		mCameraPosition = cameraPosition;
	}

	CameraPosition getCameraPosition() {
		return mCameraPosition;
	}
}
