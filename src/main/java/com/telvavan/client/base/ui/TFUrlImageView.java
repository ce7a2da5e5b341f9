/*
 * Shows an image fetched from a URL in an ImageView, using a cached copy or a default drawable
 * while a background download runs. setImageFromUrl picks what to show from TFHttpResourceCache
 * and the cache type, records the URL in mUrl and starts an ImageLoadTask through TFTaskDelegate.
 * The task downloads and scales the bitmap off the UI thread, and onPostExecute shows it only if
 * its URL is still mUrl. isImageLoaded, set by the setImage* overrides, decides whether a repeat
 * request for the same URL is skipped.
 */
package com.telvavan.client.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.io.TFTaskDelegate;
import com.telvavan.client.base.utils.TFHttpResourceCache;
import com.telvavan.client.base.utils.TFUtils;

import java.io.IOException;

public class TFUrlImageView extends ImageView {
	public static final int CACHE_TYPE_NONE = 0;
	public static final int CACHE_TYPE_URL = 1;
	public static final int CACHE_TYPE_URL_AND_TIME = 2;

	/**
	 * SIZE_SRC (-1) in both fields keeps the downloaded size; setting either one scales every
	 * cached and downloaded bitmap.
	 */
	private static final int SIZE_SRC = -1;
	private int mImageWidth = SIZE_SRC;
	private int mImageHeight = SIZE_SRC;
	private String mUrl;
	/**
	 * Set by every setImage* override, so setImageFromUrl must clear it after showing its
	 * placeholder.
	 */
	private boolean isImageLoaded = false;
	private int mCacheType = CACHE_TYPE_URL_AND_TIME;
	private Drawable mDefaultDrawable;

	private UPUrlImageViewCallback mCallback;

	public TFUrlImageView(Context context) {
		this(context, null);
	}

	public TFUrlImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TFUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageResource(int resId) {
		super.setImageResource(resId);
		isImageLoaded = true;
	}

	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		isImageLoaded = true;
	}

	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		isImageLoaded = true;
	}

	public void setCacheType(int cacheType) {
		mCacheType = cacheType;
	}

	public void setCallback(UPUrlImageViewCallback callback) {
		mCallback = callback;
	}

	/**
	 * The call is skipped only when url matches mUrl ignoring case, the previous load finished and
	 * caching is on; with CACHE_TYPE_NONE every call downloads. A null url throws in trim, and the
	 * exception is caught and printed.
	 */
	public void setImageFromUrl(String url) {
		try {
			String trimmedUrl = url.trim();
			if (!url.equalsIgnoreCase(mUrl) || !isImageLoaded
					|| mCacheType == CACHE_TYPE_NONE) {
				Drawable drawable = null;
				if (mCacheType != CACHE_TYPE_NONE) {
					// check if cached
					Bitmap bmp = TFHttpResourceCache.getBitmap(trimmedUrl);
					// Scaled before use so the cached copy matches the size of the download that
					// may replace it.
					if (bmp != null && (SIZE_SRC != mImageWidth || SIZE_SRC != mImageHeight)) {
						bmp = TFUtils.getScaledBitmap(bmp, mImageWidth, mImageHeight);
					}
					if (bmp == null) {
						drawable = mDefaultDrawable;
					} else {
						drawable = new BitmapDrawable(getResources(), bmp);
						// Under CACHE_TYPE_URL a cache hit ends the request with no download;
						// under CACHE_TYPE_URL_AND_TIME the cached copy is only a placeholder.
						if (CACHE_TYPE_URL == mCacheType) {
							// Set so a download still running for an earlier URL is dropped.
							mUrl = trimmedUrl;
							setImageDrawable(drawable);
							return;
						}
					}
				} else {
					drawable = mDefaultDrawable;
				}
				setImageDrawable(drawable);
				mUrl = trimmedUrl;
				// Cleared after setImageDrawable, which set it, so the view counts as still
				// loading until the task delivers.
				isImageLoaded = false;
				try {
					// On IOException no task runs, so the caller gets onLoadFail without
					// onLoadStart.
					TFTaskDelegate.execute(new ImageLoadTask(trimmedUrl), true, null);
				} catch (IOException e) {
					if (mCallback != null) {
						mCallback.onLoadFail();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setImageWidth(int width) {
		mImageWidth = width;
	}

	public int getImageWidth() {
		return mImageWidth;
	}

	public void setImageHeight(int height) {
		mImageHeight = height;
	}

	public int getImageHeight() {
		return mImageHeight;
	}

	public void setDefaultDrawable(Drawable drawable) {
		mDefaultDrawable = drawable;
		if (!isImageLoaded) {
			setImageDrawable(mDefaultDrawable);
		}
	}

	private class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {

		private String mLoadingUrl;

		public ImageLoadTask(String url) {
			mLoadingUrl = url;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			if (mCallback != null) {
				mCallback.onLoadStart();
			}
			Bitmap bmp = null;
			// A URL that trimmed to "" returns null, which onPostExecute reports as a failure.
			if (TextUtils.isEmpty(mLoadingUrl)) {
				return null;
			}
			try {
				// Locking the class object makes downloads from all instances of this class run
				// one at a time.
				synchronized (TFUrlImageView.class) {
					bmp = (Bitmap) TFHttpManager.sendMessage(mLoadingUrl, "",
							"GET", null,
							CACHE_TYPE_URL_AND_TIME == mCacheType, false,
							mCacheType != CACHE_TYPE_NONE);
				}
				// Runs after the lock is released, so scaling does not hold up other instances'
				// downloads.
				if (SIZE_SRC != mImageWidth || SIZE_SRC != mImageHeight) {
					bmp = TFUtils.getScaledBitmap(bmp, mImageWidth, mImageHeight);
				}

			} catch (Exception e) {
				e.printStackTrace();
				bmp = null;
			}
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			if (result == null && mCallback != null) {
				mCallback.onLoadFail();
			}
			// A late result for a URL that is no longer current is dropped, so an older image
			// never replaces a newer one; null results report onLoadFail regardless.
			if (result != null && mLoadingUrl.equalsIgnoreCase(mUrl)) {
				isImageLoaded = true;
				setImageBitmap(result);
				if (mCallback != null) {
					mCallback.onLoadSuccess();
				}
			}
		}
	}

	/**
	 * onLoadStart runs on the background task's thread; the other two come from onPostExecute or
	 * setImageFromUrl.
	 */
	public interface UPUrlImageViewCallback {
		public void onLoadStart();

		public void onLoadSuccess();

		public void onLoadFail();
	}
}
