/*
 * Plain holder for one location fix: setters fill each field, but only the coordinates and the
 * city can be read back through getters.
 */
package com.telvavan.client.base.data;

import com.amap.api.maps.model.LatLng;

/**
 * The user's last location fix, as TFLocationManager stores it in TFDataEngine.
 */
public class TFLocation {

	/**
	 * Coordinates as the AMap library's LatLng; null until setLatlng is called.
	 */
	private LatLng mLatlng;
	private String mCityCode;
	private String mLocateDesc;
	/**
	 * Stays 0 until setAccuracy is called, since a float field defaults to zero.
	 */
	private float mAccuracy;
	private String mProvider;
	private String mLocateTime;
	private String mProvince;
	private String mCity;
	private String mDistrict;
	private String mAdCode;

	public LatLng getLatLng() {
		return mLatlng;
	}

	public void setLatlng(LatLng latlng) {
		mLatlng = latlng;
	}

	public void setCityCode(String cityCode) {
		mCityCode = cityCode;
	}

	public void setLocateDesc(String locateDesc) {
		mLocateDesc = locateDesc;
	}

	public void setAccuracy(float accuracy) {
		mAccuracy = accuracy;
	}

	public void setProvider(String provider) {
		mProvider = provider;
	}

	public void setLocateTime(String locateTime) {
		mLocateTime = locateTime;
	}

	public void setProvince(String province) {
		mProvince = province;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String city) {
		mCity = city;
	}

	public void setDistrict(String district) {
		mDistrict = district;
	}

	public void setAdCode(String adCode) {
		mAdCode = adCode;
	}
}
