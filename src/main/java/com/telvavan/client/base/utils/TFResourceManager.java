package com.telvavan.client.base.utils;

import android.content.Context;

/**
 * Finds resource ids by name, for code that names its views and drawables as strings.
 */
public class TFResourceManager {

	private static Context sContext;

	public static void init(Context context) {
		// Keeps the application context, so no activity is held by this static field. Must run
		// before getResourceID.
		sContext = context.getApplicationContext();
	}

	/**
	 * Returns 0 when no resource of that name and type exists.
	 */
	public static int getResourceID(String name, String type) {
		return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
	}
}
