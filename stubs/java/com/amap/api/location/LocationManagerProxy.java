/*
 * Stand-in for the AMap SDK's LocationManagerProxy: the location source of TFLocationManager.
 * Location is a device, so this reports what Android's LocationManager gives: a request registers
 * with the GPS and network providers the device has (the app asks for "lbs", the SDK's mixed
 * positioning, so both are used) and each android Location they report is passed on to the
 * AMapLocationListener as an AMapLocation, with place names from Android's Geocoder. The freshest
 * last known fix of those providers, if any, is passed on first, as soon as the request is made.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {

	private static LocationManagerProxy sInstance;

	private final Context mContext;
	private final LocationManager mLocationManager;
	private final Map<AMapLocationListener, Forwarder> mForwarders = new HashMap<AMapLocationListener, Forwarder>();

	private LocationManagerProxy(Context context) {
		mContext = context;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(context.getApplicationContext());
		}
		return sInstance;
	}

	/**
	 * Starts passing the device's locations to the listener, on the calling thread's looper (the
	 * main looper if it has none). The provider name is the SDK's; the device's GPS and network
	 * providers are used for it.
	 */
	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		removeUpdates(listener);
		Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
		Forwarder forwarder = new Forwarder(listener, new Handler(looper));
		List<String> deviceProviders = mLocationManager.getAllProviders();
		Location last = null;
		for (String deviceProvider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (!deviceProviders.contains(deviceProvider)) {
				continue;
			}
			mLocationManager.requestLocationUpdates(deviceProvider, minTime, minDistance, forwarder, looper);
			Location known = mLocationManager.getLastKnownLocation(deviceProvider);
			if (known != null && (last == null || known.getTime() > last.getTime())) {
				last = known;
			}
		}
		mForwarders.put(listener, forwarder);
		if (last != null) {
			forwarder.postLastFix(last);
		}
	}

	/** Stops passing locations to the listener. */
	public synchronized void removeUpdates(AMapLocationListener listener) {
		Forwarder forwarder = mForwarders.remove(listener);
		if (forwarder != null) {
			forwarder.stop();
		}
	}

	/** Stops every request and drops this instance; the next getInstance makes a new one. */
	public void destory() {
		synchronized (this) {
			for (Forwarder forwarder : mForwarders.values()) {
				forwarder.stop();
			}
			mForwarders.clear();
		}
		synchronized (LocationManagerProxy.class) {
			if (sInstance == this) {
				sInstance = null;
			}
		}
	}

	private AMapLocation toAMapLocation(Location location) {
		AMapLocation amapLocation = new AMapLocation(location);
		if (Geocoder.isPresent()) {
			try {
				List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					amapLocation.setProvince(address.getAdminArea());
					amapLocation.setCity(address.getLocality());
					amapLocation.setDistrict(address.getSubLocality());
				}
			} catch (IOException e) {
				// No place names for this fix; the position is still reported.
			}
		}
		return amapLocation;
	}

	/** Registered with Android's LocationManager for one AMapLocationListener. */
	private class Forwarder implements LocationListener {
		private final AMapLocationListener mListener;
		private final Handler mHandler;
		private Runnable mLastFix;
		private boolean mStopped = false;

		Forwarder(AMapLocationListener listener, Handler handler) {
			mListener = listener;
			mHandler = handler;
		}

		void postLastFix(final Location location) {
			mLastFix = new Runnable() {
				@Override
				public void run() {
					onLocationChanged(location);
				}
			};
			mHandler.post(mLastFix);
		}

		void stop() {
			mStopped = true;
			if (mLastFix != null) {
				mHandler.removeCallbacks(mLastFix);
			}
			mLocationManager.removeUpdates(this);
		}

		@Override
		public void onLocationChanged(Location location) {
			if (mStopped) {
				return;
			}
			mListener.onLocationChanged(toAMapLocation(location));
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (!mStopped) {
				mListener.onProviderEnabled(provider);
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (!mStopped) {
				mListener.onProviderDisabled(provider);
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (!mStopped) {
				mListener.onStatusChanged(provider, status, extras);
			}
		}
	}
}
