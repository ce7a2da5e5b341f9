package com.telvavan.client.base.utils;

import android.content.Context;

/**
 * Local messages for the error codes the client raises itself.
 */
public class TFErrors {

	/** The request could not be started or sent. */
	public static final String ERROR_NETWORK = "10001";
	/** The reply could not be read. */
	public static final String ERROR_SERVER = "10003";
	/** No location fix came in time. */
	public static final String ERROR_LOCATING_TIMEOUT = "10009";
	/** Locating is switched off on the device. */
	public static final String ERROR_LOCATING_CONFIG = "10010";

	public static String getLocalErrorMsg(Context context, String errorCode) {
		String name;
		// The codes are compared as strings, so "10001" matches and the number 10001 has to be
		// passed as that string.
		if (ERROR_NETWORK.equals(errorCode)) {
			name = "error_network";
		} else if (ERROR_SERVER.equals(errorCode)) {
			name = "error_server";
		} else if (ERROR_LOCATING_TIMEOUT.equals(errorCode)) {
			name = "error_locating_timeout";
		} else if (ERROR_LOCATING_CONFIG.equals(errorCode)) {
			name = "error_locating_config";
		} else {
			// Any other code, null included, gets the error_unrecognized message.
			name = "error_unrecognized";
		}
		return TFStrings.get(context, name);
	}
}
