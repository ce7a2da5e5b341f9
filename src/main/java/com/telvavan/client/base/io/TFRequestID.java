package com.telvavan.client.base.io;

/**
 * Tells which request a reply answers.
 */
public class TFRequestID {

	/**
	 * TFRequestID does not override equals, so callers compare getRequestID() rather than the
	 * objects.
	 */
	private final int mRequestID;

	public TFRequestID(int requestID) {
		mRequestID = requestID;
	}

	public int getRequestID() {
		return mRequestID;
	}
}
