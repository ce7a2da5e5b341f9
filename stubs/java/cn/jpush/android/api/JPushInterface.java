/*
 * Stand-in for the JPush SDK's JPushInterface: only the calls the app makes (init, setDebugMode,
 * onPause/onResume, stopPush/resumePush) plus isPushStopped so the push state can be read back,
 * the extra keys HGActivityPushMessage reads, and the action of the broadcast sent when the user
 * opens a notification. No push service runs; the stopped/resumed state
 * is kept in the app's SharedPreferences, like a setting that outlives the process.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

public class JPushInterface {

	/** Action of the broadcast the SDK sends to the app's receiver when a notification is opened. */
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	/** Intent extra holding the title of a tapped notification. */
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	/** Intent extra holding the text of a tapped notification. */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	private static final String PREFS_NAME = "jpush_stand_in";
	private static final String KEY_PUSH_STOPPED = "push_stopped";

	/** Starts push for this app; there is no push service to connect to, so nothing is done. */
	public static void init(Context context) {
	}

	/** Switches the SDK's logging; the stand-in logs nothing, so there is nothing to switch. */
	public static void setDebugMode(boolean debug) {
	}

	/** Session statistics hook called from an activity's onPause; no statistics are kept. */
	public static void onPause(Context context) {
	}

	/** Session statistics hook called from an activity's onResume; no statistics are kept. */
	public static void onResume(Context context) {
	}

	/** Turns push off until resumePush is called. */
	public static void stopPush(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_STOPPED, true).apply();
	}

	/** Turns push back on after stopPush. */
	public static void resumePush(Context context) {
		prefs(context).edit().putBoolean(KEY_PUSH_STOPPED, false).apply();
	}

	/** True after stopPush until resumePush; push starts on. */
	public static boolean isPushStopped(Context context) {
		return prefs(context).getBoolean(KEY_PUSH_STOPPED, false);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
}
