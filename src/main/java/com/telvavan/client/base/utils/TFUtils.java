/*
 * Static helpers for storage paths, time and number text, bitmap scaling and circle cropping, and
 * checks of network, Wi-Fi and GPS state.
 */
package com.telvavan.client.base.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TFUtils {

	/**
	 * The app's folder on the external storage, ending with "/".
	 */
	public static String getWorkFolder() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + "/telvavan/";
	}

	public static String getImageRootDir() {
		return getWorkFolder() + "image/";
	}

	public static String getCurrentTime(String pattern) {
		return formatTime(System.currentTimeMillis(), pattern);
	}

	public static String formatTime(long time, String pattern) {
		// A new formatter is made on each call, so no formatter instance is shared between
		// threads; Locale.CHINA keeps the text the same whatever the device locale.
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
	}

	/**
	 * Two decimals at most, e.g. 3.14159 gives "3.14" and 2.5 gives "2.5".
	 */
	public static String getDecimalFormat(double value) {
		return new DecimalFormat("0.##").format(value);
	}

	/**
	 * Scales to the given size; a size of -1 follows the other one by the picture's proportions.
	 */
	public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
		if (bitmap == null) {
			return null;
		}
		if (width < 0 && height < 0) {
			// When both sizes are negative, the same bitmap object is returned, not a copy.
			return bitmap;
		}
		if (width < 0) {
			// Integer maths: a 200x100 picture with height 50 gives a width of 200*50/100 = 100;
			// the floor of 1 keeps a tiny result from reaching zero.
			width = Math.max(1, bitmap.getWidth() * height / bitmap.getHeight());
		} else if (height < 0) {
			height = Math.max(1, bitmap.getHeight() * width / bitmap.getWidth());
		}
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * Cuts the largest centred circle out of the picture.
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps picture pixels only where the circle was painted, leaving the corners
		// transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Centres the square crop: a 300x200 picture gives size 200, left 50 and top 0.
		int left = (bitmap.getWidth() - size) / 2;
		int top = (bitmap.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
		return output;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return info != null && info.isConnected();
	}

	public static boolean isWifiEnable(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wm.isWifiEnabled();
	}

	public static boolean isGpsEnable(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Only the GPS provider is checked; network-based location is not considered.
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
