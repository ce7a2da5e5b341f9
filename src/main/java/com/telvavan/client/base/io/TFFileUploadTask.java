/*
 * Builds the whole multipart body in memory from the field and file maps, then posts it with
 * TFHttpManager's shared client. The entity's writeTo sends the bytes in 8192-byte chunks and
 * publishes the share sent so far, which onProgressUpdate hands to the optional callback. The
 * reply text is the result only for status 200; any exception, including the one thrown for
 * another status, is logged and returned, so TFHttpTask.onPostExecute reports onError.
 */
package com.telvavan.client.base.io;

import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Uploads form fields and files as one multipart/form-data POST off the UI thread, reporting the
 * share of the body sent in percent; the result is the reply's text. Parameters: URL, fields,
 * files (part name to file).
 */
public class TFFileUploadTask extends TFHttpTask {

	private static final String BOUNDARY = "----TFUploadBoundary7d4a6d158c9";

	private final TFUploadProgressCallback mProgressCallback;

	public TFFileUploadTask(TFRequestID requestID, TFTaskCallback callback,
			TFUploadProgressCallback progressCallback) {
		super(requestID, callback);
		mProgressCallback = progressCallback;
	}

	@SuppressWarnings("unchecked")
	@Override
	protected Object doInBackground(Object... params) {
		String url = (String) params[0];
		try {
			final byte[] body = buildBody((Map<String, String>) params[1], (Map<String, File>) params[2]);
			// writeTo is overridden so progress follows the bytes actually written to the
			// connection, not the building of the body.
			ByteArrayEntity entity = new ByteArrayEntity(body) {
				@Override
				public void writeTo(OutputStream out) throws IOException {
					int sent = 0;
					while (sent < body.length) {
						int len = Math.min(8192, body.length - sent);
						out.write(body, sent, len);
						sent += len;
						// Multiplying as long keeps large bodies from overflowing int; e.g. 8192
						// of a 20480-byte body gives 40, and the last chunk yields 100 because
						// sent then equals the length.
						publishProgress((int) (sent * 100L / body.length));
					}
					out.flush();
				}
			};
			entity.setContentType("multipart/form-data; boundary=" + BOUNDARY);
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = TFHttpManager.mClient.execute(post);
			// The reply is read before the status check, so its body is consumed in both outcomes.
			String reply = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
			if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				throw new IOException("upload failed: " + url);
			}
			return reply;
		} catch (Exception e) {
			TFLog.e("TFFileUploadTask", "upload failed: " + url, e);
			return e;
		}
	}

	/**
	 * Fields come first, then files; each part opens with --BOUNDARY and ends with CRLF, and the
	 * body closes with --BOUNDARY--. A null map adds no parts, and a null field value is written
	 * as the text null by String.valueOf.
	 */
	private static byte[] buildBody(Map<String, String> fields, Map<String, File> files) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if (fields != null) {
			for (Map.Entry<String, String> field : fields.entrySet()) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ field.getKey() + "\"\r\n\r\n").getBytes("UTF-8"));
				body.write(String.valueOf(field.getValue()).getBytes("UTF-8"));
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		if (files != null) {
			for (Map.Entry<String, File> file : files.entrySet()) {
				body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\""
						+ file.getKey() + "\"; filename=\"" + file.getValue().getName()
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
				body.write(TFFileUtils.readBytes(new FileInputStream(file.getValue())));
				body.write("\r\n".getBytes("UTF-8"));
			}
		}
		body.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return body.toByteArray();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (mProgressCallback != null) {
			mProgressCallback.onUploadProgress(mRequestID, values[0]);
		}
	}

	public interface TFUploadProgressCallback {
		public void onUploadProgress(TFRequestID requestID, int progress);
	}
}
