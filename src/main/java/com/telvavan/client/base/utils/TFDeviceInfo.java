/*
 * Gives static access to device and app facts (OS, model, device ID, version code and name, screen
 * size) through a Context stored by init, caching the device ID and versions after their first
 * successful lookup.
 */
package com.telvavan.client.base.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

public class TFDeviceInfo {
	
	private static Context sContext;
	private static String sDeviceID;
	private static String sVersion;
	private static String sVersionName;
	
	/**
	 * Must run before any getter that reads sContext; until then those getters throw
	 * NullPointerException.
	 */
	public static void init(Context context) {
		sContext = context;
		
		// The returned string is discarded; the call only logs the screen size.
		getResolution();
	}
	
	public static String getOSName() {
		return "android";
	}
	
	public static String getOSVersion() {
		return Build.VERSION.SDK;
	}
	
	public static String getDeviceName() {
		return Build.MANUFACTURER + "_" + Build.PRODUCT;
	}
	
	public static String getDeviceID() {
		// A null result is not cached, so the lookup runs again on the next call, and callers get
		// an empty string meanwhile.
		if (sDeviceID == null) {
			TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
			sDeviceID = tm.getDeviceId();
		}
		
		return sDeviceID == null ? "" : sDeviceID;
	}
	
	public static String getClientVersion() {
		if (sVersion == null) {
			try {
				sVersion = String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return sVersion == null ? "" : sVersion;
	}
	
	public static String getClientVersionName() {
		if (sVersionName == null) {
			try {
				sVersionName = String.valueOf(sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		return sVersionName == null ? "" : sVersionName;
	}
	
	public static String getResolution() {
	    DisplayMetrics dm = sContext.getResources().getDisplayMetrics(); 
	    
	    int xPixels = dm.widthPixels;
	    int yPixels = dm.heightPixels;
	    
		TFLog.d("getResolution", xPixels + "*" + yPixels);
		
		return xPixels + "*" + yPixels;
	}
	
	public static int getDeviceHeight() {
		return sContext.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static int getDeviceWidth() {
		return sContext.getResources().getDisplayMetrics().widthPixels;
	}
	
	/**
	 * Stays 0 until setActionBarHeight is called.
	 */
	private static int sActionBarHeight;
	
	public static void setActionBarHeight(int height) {
		sActionBarHeight = height;
	}
	
	public static int getActionBarHeight() {
		return sActionBarHeight;
	}
}
