/*
 * Process-wide singleton that holds session state behind synchronized accessors: user info, update
 * info, location, shop cart, session id and URLs. saveTempData and loadTempData copy part of that
 * state into and out of a Bundle. saveData writes a string to a file under LOCAL_DATA_FOLDER and
 * keeps a signature of it in shared preferences under the same file name. getData returns the
 * file's contents only when TFMessageFactory.verifyLocalFile accepts them against that stored
 * signature. Data therefore has to be written through saveData to be readable through getData.
 */
package com.telvavan.client.base.data;

import android.content.Context;
import android.os.Bundle;

import com.telvavan.client.base.utils.TFAppConfig;
import com.telvavan.client.base.utils.TFFileUtils;
import com.telvavan.client.base.utils.TFLog;
import com.telvavan.client.base.utils.TFMessageFactory;
import com.telvavan.client.base.utils.TFSharePreferenceKeeper;

import java.io.File;
import java.io.IOException;

public class TFDataEngine {

	/**
	 * Reset to null by clear(). The next getInstance then builds a new engine with empty state.
	 */
	private static TFDataEngine sInstance = null;

	private Context mContext = null;

	private TFUserInfo mUserInfo = null;

	private TFUpdateInfo mUpdateInfo = null;
	
	private TFLocation mLocation = null;

	private TFShopCart mShopCart = null;

	private String mPromotionUrl = "http://www.baidu.com";

	private String mUploadUrl;

	private String mDownloadUrl;

	/**
	 * Starts true and is only stored and returned here.
	 */
	private boolean needRestore = true;

	private String sessionId = "-1";

	private static final String LOCAL_DATA_FOLDER = TFAppConfig.WORK_FOLDER + "data" + "/";

	private TFDataEngine(Context context) {
		super();
		TFLog.d("new DFDataEngine " + this);
		mContext = context;
	}

	/**
	 * Only the context from the first call after creation or clear() is kept; later arguments are
	 * ignored.
	 */
	public static final synchronized TFDataEngine getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new TFDataEngine(context);
		}
		return sInstance;
	}

	public static final synchronized void clear() {
		sInstance = null;
	}

	public final synchronized void setUserInfo(TFUserInfo userInfo) {
		mUserInfo = userInfo;
	}

	public final synchronized TFUserInfo getUserInfo() {
		return mUserInfo;
	}

	public synchronized TFLocation getLocation() {
		return mLocation;
	}

	public synchronized void setLocation(TFLocation location) {
		mLocation = location;
	}

	/**
	 * Lazily creates an empty cart, so this never returns null, even after setShopCart(null).
	 */
	public final synchronized TFShopCart getShopCart() {
		if (mShopCart == null) {
			mShopCart = new TFShopCart();
		}
		return mShopCart;
	}

	public final synchronized void setShopCart(TFShopCart shopCart) {
		mShopCart = shopCart;
	}

	public synchronized String getSessionId() {
		return sessionId;
	}

	public synchronized void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public final synchronized TFUpdateInfo getUpdateInfo() {
		return mUpdateInfo;
	}

	public final synchronized void setUpdateInfo(TFUpdateInfo updateInfo) {
		mUpdateInfo = updateInfo;
	}

	public final synchronized String getPromotionUrl() {
		return mPromotionUrl;
	}

	public final synchronized void setPromotionUrl(String promotionUrl) {
		mPromotionUrl = promotionUrl;
	}

	public final synchronized void setNeedRestore(boolean need) {
		needRestore = need;
	}

	public final synchronized boolean needRestore() {
		return needRestore;
	}

	public final synchronized void setUploadUrl(String uploadUrl) {
		mUploadUrl = uploadUrl;
	}

	public final synchronized void setDownloadUrl(String downloadUrl) {
		mDownloadUrl = downloadUrl;
	}

	public final synchronized String getUploadUrl() {
		return mUploadUrl;
	}

	public final synchronized String getDownloadUrl() {
		return mDownloadUrl;
	}

	/**
	 * Only the user info, update info, cart and the two URLs are saved. Location, session id,
	 * promotion URL and needRestore are left out. The keys must match those read in loadTempData.
	 */
	public final synchronized Bundle saveTempData() {
		Bundle b = new Bundle();
		b.putSerializable("user_info", mUserInfo);
		b.putSerializable("update_info", mUpdateInfo);
		b.putSerializable("shop_cart", mShopCart);
		b.putString("dfj_uploadUrl", mUploadUrl);
		b.putString("dfj_downloadUrl", mDownloadUrl);
		return b;
	}

	/**
	 * All five fields are overwritten, and a key missing from the bundle sets its field to null. A
	 * null cart is then rebuilt empty by getShopCart.
	 */
	public final synchronized void loadTempData(Bundle bundle) {
		mUserInfo = (TFUserInfo) bundle.getSerializable("user_info");
		mUpdateInfo = (TFUpdateInfo) bundle.getSerializable("update_info");
		mShopCart = (TFShopCart) bundle.getSerializable("shop_cart");
		mUploadUrl = bundle.getString("dfj_uploadUrl");
		mDownloadUrl = bundle.getString("dfj_downloadUrl");
	}

	/**
	 * Returns true for every name, so every signature is kept with the personal flag set.
	 */
	private final boolean isPersonalData(final String fileName) {
		return true;
	}

	public final synchronized boolean saveData(final String fileName,
			final String data) {
		TFLog.e("saveData:" + fileName + " " + this);
		boolean ret = false;
		File file = new File(LOCAL_DATA_FOLDER, fileName);
		try {
			// The signature is stored before the file is written. Any exception, including a null
			// data string failing at data.length(), leads to deleteData and a false return.
			String sign = TFMessageFactory.getLocalFileSign(data);
			TFLog.e("saveData sign:" + sign + " dataLength:" + data.length() + " " + this);
			TFSharePreferenceKeeper.keepStringValue(mContext, fileName, sign,
					isPersonalData(fileName));
			TFFileUtils.saveFile(data, file);
			ret = true;
		} catch (Exception e) {
			TFLog.e("saveData", "exception:" + fileName + " " + this, e);
			e.printStackTrace();
			deleteData(fileName);
		}
		return ret;
	}

	public final synchronized String getData(final String fileName) {
		TFLog.e("getData:" + fileName + " " + this);
		try {
			// Returns null when the file is missing, unreadable, or fails verification. Only an
			// exception deletes the file; a failed check leaves it on disk.
			String data = getStringData(fileName);
			if (data != null) {
				// Falls back to "" when no signature was ever stored for this name.
				String sign = TFSharePreferenceKeeper
						.getStringValue(mContext, fileName, "",
								isPersonalData(fileName));
				TFLog.d("verifyLocalFile sign:" + sign + " dataLength:" + data.length() + " " + this);
				if (TFMessageFactory.verifyLocalFile(data, sign)) {
					TFLog.d("verifyLocalFile succeed:" + fileName + " " + this);
					return data;
				} else {
					TFLog.e("verifyLocalFile failed:" + fileName + " " + this);
				}
			}
		} catch (Exception e) {
			TFLog.e("getData", "exception:" + fileName + " " + this, e);
			e.printStackTrace();
			deleteData(fileName);
		}
		return null;
	}

	/**
	 * An IOException is logged and swallowed, so a read failure looks the same to getData as a
	 * missing file.
	 */
	private final synchronized String getStringData(final String fileName) {
		TFLog.e("getStringData:" + fileName + " " + this);
		File file = new File(LOCAL_DATA_FOLDER, fileName);
		String s = null;
		if (!file.exists()) {
			TFLog.e("file not exist:" + fileName + " " + this);
		} else {
			try {
				s = TFFileUtils.readFile(file);
			} catch (IOException e) {
				TFLog.e("getStringData", "ioexception:" + fileName + " " + this, e);
				e.printStackTrace();
			}
		}
		return s;
	}

	/**
	 * An absent file counts as deleted and returns true.
	 */
	public final synchronized boolean deleteData(final String fileName) {
		File file = new File(LOCAL_DATA_FOLDER, fileName);
		if (!file.exists())
			return true;
		return TFFileUtils.deleteFile(file);
	}

	public final synchronized boolean isDataExist(final String fileName) {
		File file = new File(LOCAL_DATA_FOLDER, fileName);
		return file.exists();
	}
}
