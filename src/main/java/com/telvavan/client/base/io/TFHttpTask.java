package com.telvavan.client.base.io;

import android.os.AsyncTask;

import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFLog;

/**
 * Sends one request through TFHttpManager off the UI thread and answers the callback on it:
 * a String result with onResult, anything else with onError. Parameters: server URL, method,
 * encryption flag, message.
 */
public class TFHttpTask extends AsyncTask<Object, Integer, Object> {

	protected final TFRequestID mRequestID;
	private final TFTaskCallback mCallback;

	public TFHttpTask(TFRequestID requestID, TFTaskCallback callback) {
		mRequestID = requestID;
		mCallback = callback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		String method = (String) params[1];
		String msg = (String) params[3];
		try {
			return TFHttpManager.sendMessage(url, msg, method, null);
		} catch (Exception e) {
			TFLog.e("TFHttpTask", "request failed: " + url, e);
			// The exception is returned rather than thrown, so onPostExecute can report it on the
			// UI thread.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Without a callback the result is dropped.
		if (mCallback == null) {
			return;
		}
		// Only a String counts as success. An exception or a null result becomes ERROR_NETWORK
		// with an empty description, which is why the subclasses return a path or reply text on
		// success.
		if (result instanceof String) {
			mCallback.onResult(mRequestID, (String) result);
		} else {
			mCallback.onError(mRequestID, TFErrors.ERROR_NETWORK, "");
		}
	}
}
