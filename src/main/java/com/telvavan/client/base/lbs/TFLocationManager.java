/*
 * Wraps the AMap location and map screenshot APIs in one shared instance that reports outcomes to
 * registered listeners. startLocating checks connectivity, requests updates and arms a timeout.
 * The location listener turns each fix into a TFLocation, stores it in TFDataEngine and posts a
 * result message. Result, timeout and configuration outcomes all pass through handleMessage, which
 * notifies copies of the callback lists and stops locating. Screenshots are cropped, written as
 * PNG to one fixed path and reported through the same handler.
 */
package com.telvavan.client.base.lbs;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.telvavan.client.base.data.TFDataEngine;
import com.telvavan.client.base.data.TFLocation;
import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFErrors;
import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TFLocationManager implements Handler.Callback {
	private static final int MSG_LOCATION_RESULT = 1;// 定位结果返回
	private static final int MSG_LOCATION_TIMEOUT = 2;// 定位超时
	private static final int MSG_LOCATION_CONFIG = 3;// 定位设置
	private static final int MSG_SHOTSCREEN_RESULT = 4;
	/**
	 * Built once when the class loads, so every screenshot in a process overwrites the same file
	 * and every success callback receives this same path.
	 */
	private static final String shotPath = TFAppConfig.SHOT_SCREEN_IMG_FOLDER + TFLocationManager.SCREEN_SHORT
			+ TFUtils.getCurrentTime("yyyyMMddHHmmss") + TFLocationManager.PNG_SUFFIX;

	public static final int BEARING = 0; // 设置地图面向的方向 0-360
	public static final int ZOOMIN = 18; // 设置地图放大的级别 0-20
	public static final int TILT = 30; // 设置当前地图的倾斜角度。0-90

	private static final String PNG_SUFFIX = ".png";
	private static final String SCREEN_SHORT = "ScreenShort_";
	private static TFLocationManager sInstance;
	/**
	 * Milliseconds: callbacks get a timeout error if no fix has arrived 10 seconds after
	 * startLocating.
	 */
	private static final int LOCATION_TIMEOUT = 10000;

	private LocationManagerProxy mLocManagerProxy = null;
	private Context mContext;
	/**
	 * Handler(Callback) binds to the Looper of the thread that first calls getInstance, so that
	 * thread must have one; all callbacks run on that thread.
	 */
	private Handler mHandler = new Handler(this);
	/**
	 * Blocks duplicate update requests; every handler branch and stopLocation set it back to
	 * false.
	 */
	private boolean isLocating = false;
	private ArrayList<LocatingCallback> mLocationCallbacks = new ArrayList<TFLocationManager.LocatingCallback>();
	private ArrayList<ScreenShotCallback> mScreenShotCallbacks = new ArrayList<TFLocationManager.ScreenShotCallback>();
	/**
	 * Fix received during the current request; a non-null value makes a pending timeout do
	 * nothing, and stopLocation clears it.
	 */
	private AMapLocation mAMapLocation;

	public interface LocatingCallback {
		/** 定位结果,不一定是定位成功的 **/
		public void onLocationResult(TFLocation loc);

		/** 定位错误，如果不位成功返回错误信息 **/
		public void onLocationError(String error);
	}

	public interface ScreenShotCallback {
		public void onScreenShotResult(String path);

		public void onScreenShotError(boolean isSave);
	}

	private TFLocationManager(Context context) {
		mContext = context;
	}

	@Override
	public synchronized boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_LOCATION_RESULT:
			isLocating = false;
			mHandler.removeMessages(MSG_LOCATION_TIMEOUT);
			// Iterates over a copy so a callback can remove itself without a
			// ConcurrentModificationException.
			for (LocatingCallback callback : new ArrayList<LocatingCallback>(mLocationCallbacks)) {
				// Reads the location back from TFDataEngine, where the listener stored it before
				// posting this message.
				callback.onLocationResult(TFDataEngine.getInstance(mContext).getLocation());
			}
			stopLocation();
			break;
		case MSG_LOCATION_TIMEOUT:
			if (mAMapLocation == null) {
				isLocating = false;
				mHandler.removeMessages(MSG_LOCATION_RESULT);
				for (LocatingCallback callback : new ArrayList<LocatingCallback>(mLocationCallbacks)) {
					callback.onLocationError(TFErrors.getLocalErrorMsg(mContext, TFErrors.ERROR_LOCATING_TIMEOUT));
				}
				stopLocation();
			}

			break;
		case MSG_LOCATION_CONFIG:
			isLocating = false;
			for (LocatingCallback callback : new ArrayList<LocatingCallback>(mLocationCallbacks)) {
				callback.onLocationError(TFErrors.getLocalErrorMsg(mContext, TFErrors.ERROR_LOCATING_CONFIG));
			}
			stopLocation();
			break;
		case MSG_SHOTSCREEN_RESULT:
			for (ScreenShotCallback callback : new ArrayList<ScreenShotCallback>(mScreenShotCallbacks)) {
				// The message carries whether the picture was saved.
				if (!Boolean.TRUE.equals(msg.obj)) {
					callback.onScreenShotError(false);
					continue;
				}
				// Reached only when compress reported success; the error callback is always given
				// false.
				callback.onScreenShotResult(shotPath);
			}
			break;
		}
		return true;
	}

	/**
	 * 获取本类的唯一实例。
	 */
	public final static synchronized TFLocationManager getInstance(Context context) {
		// Only the first call's context is kept; contexts passed to later calls are ignored.
		if (sInstance == null) {
			sInstance = new TFLocationManager(context);
		}
		return sInstance;
	}

	/**
	 * 清空唯一实例
	 */
	public final static synchronized void clear() {
		// Only drops the reference; it does not stop an active request or empty the callback
		// lists.
		sInstance = null;
	}

	private boolean isOpen() {
		// 网络、wifi、gps中任一开启 就可进行定位

		return TFUtils.isNetworkConnected(mContext) || TFUtils.isWifiEnable(mContext)
				|| TFUtils.isGpsEnable(mContext);
	}

	/**
	 * 开始定位；定位条件不满足时回调错误，正在定位时不重复请求，超时后回调定位失败
	 **/
	public synchronized void startLocating() {
		TFLog.e("beforeStartLocating, now isLocating is:" + isLocating);
		if (!isOpen()) {
			// The configuration error is posted rather than delivered directly, so callbacks run
			// after this method returns.
			mHandler.sendEmptyMessage(MSG_LOCATION_CONFIG);
		} else {
			// A call made while a request is running does nothing; registered callbacks get that
			// request's outcome.
			if (!isLocating) {
				mLocManagerProxy = LocationManagerProxy.getInstance(mContext);
				// 此方法为每隔5000毫秒更新一次定位信息
				mLocManagerProxy.requestLocationUpdates("lbs", 5000, 10,
						mLocationListener);
				isLocating = true;
				mHandler.sendEmptyMessageDelayed(MSG_LOCATION_TIMEOUT, LOCATION_TIMEOUT);
			}
		}
	}

	public synchronized void addLocationCallback(LocatingCallback callback) {
		mLocationCallbacks.add(callback);
	}

	public synchronized void removeLocationCallback(LocatingCallback callback) {
		mLocationCallbacks.remove(callback);
	}

	public synchronized void addScreenShotCallback(ScreenShotCallback callback) {
		mScreenShotCallbacks.add(callback);
	}

	public synchronized void removeScreenShotCallback(ScreenShotCallback callback) {
		mScreenShotCallbacks.remove(callback);
	}

	public synchronized void clearLocationCallback() {
		mLocationCallbacks.clear();
	}

	public synchronized void clearScreenShotCallback() {
		mScreenShotCallbacks.clear();
	}

	public synchronized void getMapScreenShot(AMap map) {
		map.getMapScreenShot(mScreenShotListener);
	}

	/**
	 * 停止定位
	 */
	public synchronized void stopLocation() {
		// 移除定位请求
		if (mLocManagerProxy != null) {
			mLocManagerProxy.removeUpdates(mLocationListener);
			// 销毁定位
			mLocManagerProxy.destory();
		}
		// Reset even when no proxy exists, so the next startLocating always obtains a fresh proxy.
		mLocManagerProxy = null;
		mAMapLocation = null;
		isLocating = false;
	}

	/**
	 * Of the overloads, only the AMapLocation one acts; the others are required by the interface.
	 */
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onLocationChanged(Location location) {
		}

		/**
		 * 定位回调函数
		 */
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// A null fix is ignored, so the timeout can still fire for this request.
			if (amapLocation != null) {
				mAMapLocation = amapLocation;
				TFLocation loc = new TFLocation();
				loc.setLatlng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
				Bundle locBundle = amapLocation.getExtras();
				if (locBundle != null) {
					loc.setCityCode(locBundle.getString("cityCode"));
					loc.setLocateDesc(locBundle.getString("desc"));
				}
				loc.setAccuracy(amapLocation.getAccuracy());
				loc.setProvider(amapLocation.getProvider());
				loc.setLocateTime(TFUtils.formatTime(amapLocation.getTime(), "yyyy-MM-dd HH:mm:ss"));
				loc.setProvince(amapLocation.getProvince());
				loc.setCity(amapLocation.getCity());
				loc.setDistrict(amapLocation.getDistrict());
				// This getCityCode value replaces the cityCode read from the extras bundle above.
				loc.setCityCode(amapLocation.getCityCode());
				loc.setAdCode(amapLocation.getAdCode());
				TFDataEngine.getInstance(mContext).setLocation(loc);
				TFLog.e("onLocationChanged->lat:" + amapLocation.getLatitude() + "lon:"
						+ amapLocation.getLongitude());
				// Posting moves callback delivery onto the handler's thread and into
				// handleMessage.
				Message msg = mHandler.obtainMessage(MSG_LOCATION_RESULT);
				mHandler.sendMessage(msg);
			}

		}
	};
	private AMap.OnMapScreenShotListener mScreenShotListener = new AMap.OnMapScreenShotListener() {

		@Override
		public void onMapScreenShot(Bitmap bitmap) {
			try {
				// 截取地图中间三分之一的区域
				Bitmap subBmp = Bitmap.createBitmap(bitmap, 0, bitmap.getHeight() / 3, bitmap.getWidth(),
						bitmap.getHeight() / 3);
				TFFileUtils.checkFile(new File(shotPath));
				FileOutputStream fos = new FileOutputStream(shotPath);
				// PNG is lossless, so the quality value 70 has no effect; a false result is
				// reported as an error.
				boolean save = subBmp.compress(Bitmap.CompressFormat.PNG, 70, fos);
				try {
					fos.flush();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The Boolean save flag decides whether callbacks get the path or an error.
				Message msg = mHandler.obtainMessage(MSG_SHOTSCREEN_RESULT);
				msg.obj = save;
				mHandler.sendMessage(msg);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				Message msg = mHandler.obtainMessage(MSG_SHOTSCREEN_RESULT);
				msg.obj = false;
				mHandler.sendMessage(msg);
			}
		}
	};

}
