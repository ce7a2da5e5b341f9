/*
 * Looks up string resources by name through a cached application context, and maps a resource id
 * back to its entry name.
 */
package com.telvavan.client.base.utils;

import android.content.Context;

public class TFStrings {

	private static Context mContext = null;
	
	public static String get(Context context, String resName) {
		String strName = "";
		mContext = context == null ? null : context.getApplicationContext();
		try {
			final int identifier = mContext.getResources().getIdentifier(resName,
					"string", mContext.getPackageName());
			if (identifier != 0) {
				strName = mContext.getString(identifier);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strName;
	}
	
	/**
	 * 根据resId得到resName
	 */
	public static String get(int resId){
		// mContext must already be set by a get(Context, String) call with a non-null context, or
		// this throws NullPointerException. For example, "pkg:string/app_name" yields "app_name".
		String fullName= mContext.getResources().getResourceName(resId);
		return fullName.substring(fullName.lastIndexOf("/")+1);
	}
	
}
