/*
 * Stand-in for the AMap SDK's AMapLocation: an android.location.Location (latitude, longitude,
 * accuracy, provider, time and extras copied from the fix Android reported) plus the place names
 * the app reads. The names come from Android's Geocoder when it knows the place; otherwise they
 * are empty strings. Android has no city code or area code, so those stay empty.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String mProvince = "";
	private String mCity = "";
	private String mDistrict = "";
	private String mCityCode = "";
	private String mAdCode = "";

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return mProvince;
	}

	void setProvince(String province) {
		mProvince = province == null ? "" : province;
	}

	public String getCity() {
		return mCity;
	}

	void setCity(String city) {
		mCity = city == null ? "" : city;
	}

	public String getDistrict() {
		return mDistrict;
	}

	void setDistrict(String district) {
		mDistrict = district == null ? "" : district;
	}

	public String getCityCode() {
		return mCityCode;
	}

	public String getAdCode() {
		return mAdCode;
	}
}
