/*
 * Stores cached text and pictures as files named from the URL in one cache folder, and the
 * Last-Modified strings in a private preferences file keyed by the full URL. init must run first,
 * since every method reads the two static fields it sets.
 */
package com.telvavan.client.base.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Cache of HTTP replies and pictures by URL, in the app's cache folder, with the Last-Modified
 * value each copy was served with.
 */
public class TFHttpResourceCache {

	private static File sCacheDir;
	private static SharedPreferences sLastModified;

	public static void init(Context context) {
		sCacheDir = new File(context.getCacheDir(), "http");
		sCacheDir.mkdirs();
		sLastModified = context.getSharedPreferences("http_last_modified", Context.MODE_PRIVATE);
	}

	private static File getCacheFile(String url) {
		// The name is the URL's hash in hex plus its length, so a 25-character URL maps to a name
		// ending in "_25", and the same URL always maps to the same file.
		return new File(sCacheDir, Integer.toHexString(url.hashCode()) + "_" + url.length());
	}

	public static String getFormatLastModified(String url) {
		// Gives an empty string when nothing was stored for the URL.
		return sLastModified.getString(url, "");
	}

	public static void setFormatLastModified(String url, String lastModified) {
		sLastModified.edit().putString(url, lastModified).commit();
	}

	public static boolean saveResourceUTF8(String url, String content) {
		try {
			TFFileUtils.saveFile(content, getCacheFile(url));
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static String getResourceUTF8(String url) throws IOException {
		return TFFileUtils.readFile(getCacheFile(url));
	}

	public static boolean cacheBitmap(String url, Bitmap bitmap) {
		try {
			OutputStream out = new FileOutputStream(getCacheFile(url));
			try {
				// PNG is lossless, so the quality of 100 has no effect; the result is false when
				// encoding fails, and any IOException also gives false.
				return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Returns null when the picture is not cached.
	 */
	public static Bitmap getBitmap(String url) {
		File file = getCacheFile(url);
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}
}
