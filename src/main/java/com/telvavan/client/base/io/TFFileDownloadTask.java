/*
 * Fetches a URL with TFHttpManager's shared client and streams the body into the target file on
 * the background thread, publishing percentages that onProgressUpdate hands to the optional
 * callback on the UI thread. On success the result is the file's absolute path. On any exception
 * the partial file is deleted and the exception itself is returned, which the inherited
 * onPostExecute turns into onError because it is not a String.
 */
package com.telvavan.client.base.io;

import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a URL into a file off the UI thread, reporting progress in percent; the result is the
 * file's path. Parameters: URL, target path. The bytes are stored as served, text (isUTF8) or not.
 */
public class TFFileDownloadTask extends TFHttpTask {

	private final TFDownloadProgressCallback mProgressCallback;

	public TFFileDownloadTask(TFRequestID requestID, boolean isUTF8, TFTaskCallback callback,
			TFDownloadProgressCallback progressCallback) {
		super(requestID, callback);
		mProgressCallback = progressCallback;
	}

	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		File target = new File((String) params[1]);
		try {
			HttpResponse response = TFHttpManager.mClient.execute(new HttpGet(url));
			HttpEntity entity = response.getEntity();
			// Any status other than 200, or a reply without a body, counts as failure; consuming
			// the entity first releases the connection before the exception.
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK || entity == null) {
				if (entity != null) {
					entity.consumeContent();
				}
				throw new IOException("download failed: " + url);
			}
			TFFileUtils.checkFile(target);
			long total = entity.getContentLength();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					// Content length is -1 when the server sends none, so progress is published
					// only when the length is known; e.g. 4096 of 8192 bytes gives 50.
					if (total > 0) {
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The closing 100 also covers the unknown-length case, where the loop published
			// nothing.
			publishProgress(100);
			return target.getAbsolutePath();
		} catch (Exception e) {
			TFLog.e("TFFileDownloadTask", "download failed: " + url, e);
			target.delete();
			return e;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressCallback != null) {
			mProgressCallback.onDownloadProgress(mRequestID, values[0]);
		}
	}

	public interface TFDownloadProgressCallback {
		public void onDownloadProgress(TFRequestID requestID, int progress);
	}
}
