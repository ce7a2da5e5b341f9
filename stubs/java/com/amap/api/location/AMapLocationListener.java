/*
 * Stand-in for the AMap SDK's AMapLocationListener: an Android LocationListener that is also given
 * each fix as an AMapLocation (what TFLocationManager reads). LocationManagerProxy calls
 * onLocationChanged(AMapLocation) for every location Android reports.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	public void onLocationChanged(AMapLocation location);
}
