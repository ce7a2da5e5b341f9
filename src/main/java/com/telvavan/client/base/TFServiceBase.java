/*
 * Base service that sends HTTP messages and file downloads through TFTaskDelegate and routes
 * replies to the overridable onResult, onError and onDownloadProgress hooks. It works like the
 * fragment base but has no dialog or state views. onCreate fetches the shared TFDataEngine for
 * subclasses. Errors are silent by default because the three-argument onError is empty, so a
 * subclass must override it to see failures.
 */
package com.telvavan.client.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.io.TFFileDownloadTask;
import com.telvavan.client.base.io.TFHttpTask;
import com.telvavan.client.base.io.TFRequestID;
import com.telvavan.client.base.io.TFTaskCallback;
import com.telvavan.client.base.io.TFTaskDelegate;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFErrors;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * service的基类
 */
public abstract class TFServiceBase extends Service {
	/**
	 * Set in onCreate and null before it.
	 */
	protected TFDataEngine mDataEngine;
	private Toast mToast;

	@Override
	public void onCreate() {
		super.onCreate();
		mDataEngine = TFDataEngine.getInstance(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind to this service.
		return null;
	}

	/**
	 * 发送报文
	 * 
	 * @param requestID
	 * @param encryption
	 * @param msg
	 */
	public void postMessage(int requestID, String method, String encryption,
			String msg) {
		postMessage(requestID, TFAppConfig.SERVER_URL, method, encryption, msg);
	}

	/**
	 * 发送报文
	 * 
	 * @param requestID
	 * @param encryption
	 * @param msg
	 */
	public void postMessage(int requestID, String encryption, String msg) {
		postMessage(requestID, TFAppConfig.SERVER_URL, "POST", encryption, msg);
	}

	/**
	 * 发送报文
	 * 
	 * @param requestID
	 * @param msg
	 */
	public void postMessage(int requestID, String msg) {
		// Defaults to SERVER_URL, POST and encryption "0".
		postMessage(requestID, TFAppConfig.SERVER_URL, "POST",
				"0", msg);
	}

	/**
	 * 
	 * @param requestID
	 * @param serverURL
	 * @param encryption
	 * @param msg
	 */
	public void postMessage(int requestID, String serverURL, String method,
			String encryption, String msg) {
		postMessage(new TFRequestID(requestID), serverURL, method, encryption,
				msg);
	}

	/**
	 * 发送报文
	 * 
	 * @param requestID
	 * @param serverURL
	 * @param encryption
	 * @param msg
	 */
	public void postMessage(TFRequestID requestID, String serverURL,
			String method, String encryption, String msg) {
		// An IOException from execute is reported at once with ERROR_NETWORK; later outcomes
		// arrive through mTaskCallback.
		TFHttpTask task = new TFHttpTask(requestID, mTaskCallback);
		try {
			TFTaskDelegate.execute(task, serverURL, method, encryption, msg);
		} catch (IOException e) {
			onError(requestID, TFErrors.ERROR_NETWORK);
		}

	}

	/**
	 * 下载文件
	 * 
	 * @param isUTF8
	 * @param url
	 * @param target
	 */
	protected void downloadFile(int requestID, boolean isUTF8, String url,
			String target) {
		downloadFile(new TFRequestID(requestID), isUTF8, url, target);
	}

	/**
	 * 
	 * @param requestID
	 * @param isUTF8
	 * @param url
	 * @param target
	 */
	protected void downloadFile(TFRequestID requestID, boolean isUTF8,
			String url, String target) {
		TFFileDownloadTask task = new TFFileDownloadTask(requestID, isUTF8,
				mTaskCallback, mProgressCallback);
		try {
			TFTaskDelegate.execute(task, url, target);
		} catch (IOException e) {
			onError(requestID, TFErrors.ERROR_NETWORK);
		}
	}

	/**
	 * Forwards every reply with no check on service state; an empty description falls back to the
	 * local text for the code.
	 */
	protected TFTaskCallback mTaskCallback = new TFTaskCallback() {

		@Override
		public void onResult(TFRequestID requestID, String result) {
			TFServiceBase.this.onResult(requestID, result);
		}

		@Override
		public void onError(TFRequestID requestID, String errorCode, String errorDesc) {
			if (!TextUtils.isEmpty(errorDesc)) {
				TFServiceBase.this.onError(requestID, errorCode, errorDesc);
			} else {
				TFServiceBase.this.onError(requestID, errorCode);
			}
		}
	};
	
	protected TFFileDownloadTask.TFDownloadProgressCallback mProgressCallback = new TFFileDownloadTask.TFDownloadProgressCallback() {
		
		@Override
		public void onDownloadProgress(TFRequestID requestID, int progress) {
			TFServiceBase.this.onDownloadProgress(requestID, progress);
		}
	};
	/**
	 * 请求成功时获取回复报文中的内容
	 * 
	 * @param strResult
	 */
	protected void onResult(TFRequestID requestID, String strResult) {

	};

	protected void onError(TFRequestID requestID, String errorCode) {
        // Resolves the local error text with the service as context.
        String errorDesc = TFErrors.getLocalErrorMsg(this, errorCode);
		onError(requestID, errorCode, errorDesc);
	}

	;

	/**
	 * Empty by default, so both network and server errors go unseen unless a subclass overrides
	 * this.
	 */
	protected void onError(TFRequestID requestID, String errorCode, String errorDesc) {
        
	}

	protected void onDownloadProgress(TFRequestID requestID, int progress) {

	}

	/**
	 * Stricter than the fragment version: on success, params must be present or JSONException is
	 * thrown. No dialog is hidden, and a failure calls onError with resp and msg and returns null.
	 */
	protected JSONObject getParamsFromResp(TFRequestID requestID, String result)
			throws JSONException {
		JSONObject jsonResp = new JSONObject(result);
		String respCode = jsonResp.getString("resp");
		if ("0".equals(respCode)) {
			return jsonResp.getJSONObject("params");
		} else {
			String respDesc = jsonResp.getString("msg");
			onError(requestID, respCode, respDesc);
			return null;
		}
	}

	protected void showToast(String msg) {
		// Keeps only the latest toast, for cancelToast.
		mToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		mToast.show();
	}
	
	protected void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
		}
	}
	

}
