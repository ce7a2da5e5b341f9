package com.telvavan.client.base.io;

/**
 * requestID tells which request a callback answers, when several share one listener.
 */
public interface TFTaskCallback {

	/**
	 * 网络请求成功
	 * 
	 * @param requestID
	 * @param responseData
	 */
	public void onResult(TFRequestID requestID, String responseData);

	/**
	 * 网络请求失败
	 * 
	 * @param requestID
	 * @param errorCode
	 *            错误类型
	 * @param errorDesc
	 *            错误描述
	 */
	public void onError(TFRequestID requestID, String errorCode, String errorDesc);
}
