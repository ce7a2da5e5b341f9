/*
 * Static wrappers over android.util.Log; the one-argument overloads use a shared tag, and the
 * three-argument error form also logs the throwable's stack trace.
 */
package com.telvavan.client.base.utils;

import android.util.Log;

/**
 * App log: written to logcat while TFAppConfig.DEBUG is on.
 */
public class TFLog {

	/**
	 * Tag for messages logged without one.
	 */
	private static final String TAG = "telvavan";

	public static void d(String msg) {
		if (TFAppConfig.DEBUG) {
			Log.d(TAG, msg);
		}
	}

	public static void d(String tag, String msg) {
		if (TFAppConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}

	public static void e(String msg) {
		if (TFAppConfig.DEBUG) {
			Log.e(TAG, msg);
		}
	}

	public static void e(String tag, String msg) {
		if (TFAppConfig.DEBUG) {
			Log.e(tag, msg);
		}
	}

	public static void e(String tag, String msg, Throwable tr) {
		if (TFAppConfig.DEBUG) {
			Log.e(tag, msg, tr);
		}
	}
}
