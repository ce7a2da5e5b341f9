/*
 * Stand-in for the AMap SDK's AMapUtils: calculateLineDistance, the distance in metres between two
 * points on the earth's surface (great-circle distance by the haversine formula, earth radius
 * 6371000 m), used for the shop distance labels.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public class AMapUtils {

	private static final double EARTH_RADIUS = 6371000;

	public static float calculateLineDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double sinLat = Math.sin(dLat / 2);
		double sinLng = Math.sin(dLng / 2);
		double a = sinLat * sinLat + Math.cos(lat1) * Math.cos(lat2) * sinLng * sinLng;
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
		return (float) (EARTH_RADIUS * c);
	}
}
