/*
 * Reads and writes strings and booleans in one of two private preference files, picked by the
 * isPersonal flag; the overloads without the flag use the personal file.
 */
package com.telvavan.client.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps small values in shared preferences. Personal values (the user's account and settings)
 * are kept in a file of their own, apart from the app's state.
 */
public class TFSharePreferenceKeeper {

	private static final String PREF_APP = "telvavan_app";
	private static final String PREF_PERSONAL = "telvavan_personal";

	private static SharedPreferences getPreferences(Context context, boolean isPersonal) {
		return context.getSharedPreferences(isPersonal ? PREF_PERSONAL : PREF_APP, Context.MODE_PRIVATE);
	}

	public static void keepStringValue(Context context, String key, String value) {
		// Defaults to the personal file, so a value kept with isPersonal false must be read with
		// false as well.
		keepStringValue(context, key, value, true);
	}

	public static void keepStringValue(Context context, String key, String value, boolean isPersonal) {
		// commit writes to disk before returning; its success flag is dropped.
		getPreferences(context, isPersonal).edit().putString(key, value).commit();
	}

	public static String getStringValue(Context context, String key, String defValue) {
		return getStringValue(context, key, defValue, true);
	}

	public static String getStringValue(Context context, String key, String defValue, boolean isPersonal) {
		// defValue comes back when the key is absent from the chosen file.
		return getPreferences(context, isPersonal).getString(key, defValue);
	}

	public static void keepBooleanValue(Context context, String key, boolean value, boolean isPersonal) {
		getPreferences(context, isPersonal).edit().putBoolean(key, value).commit();
	}

	public static boolean getBooleanValue(Context context, String key, boolean defValue, boolean isPersonal) {
		return getPreferences(context, isPersonal).getBoolean(key, defValue);
	}
}
