/*
 * Stand-in for the AMap SDK's CameraUpdateFactory: only newCameraPosition, the one factory method
 * the app calls.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {

	public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
		return new CameraUpdate(cameraPosition);
	}
}
