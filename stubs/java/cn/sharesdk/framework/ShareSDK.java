/*
 * Stand-in for the ShareSDK framework's ShareSDK entry class: only initSDK, which TFApplication
 * calls at start. Sharing goes through Android's share chooser (see OnekeyShare), so there is no
 * platform list or app key to load and initSDK does nothing.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
