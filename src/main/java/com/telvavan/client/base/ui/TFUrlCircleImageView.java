/*
 * Shows an image fetched from a URL, cut into a round bitmap, inside an ImageView. setImageFromUrl
 * checks TFHttpResourceCache according to the cache type and shows a cached, default or empty
 * image. It then starts an ImageLoadTask through TFTaskDelegate. The task downloads on a
 * background thread and, back in onPostExecute, shows its bitmap only if its URL still equals the
 * view's current mUrl. The setters and the task share isImageLoaded, which decides whether a
 * repeat call for the same URL is skipped.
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

public class TFUrlCircleImageView extends ImageView {
	public static final int CACHE_TYPE_NONE = 0;
	public static final int CACHE_TYPE_URL = 1;
	public static final int CACHE_TYPE_URL_AND_TIME = 2;

	/**
	 * SIZE_SRC (-1) in both fields keeps the downloaded size; setting either one sends every
	 * cached or downloaded bitmap through TFUtils.getScaledBitmap.
	 */
	private static final int SIZE_SRC = -1;
	private int mImageWidth = SIZE_SRC;
	private int mImageHeight = SIZE_SRC;
	private String mUrl;
	/**
	 * Set by every setImage* override, including when a placeholder is shown, which is why
	 * setImageFromUrl clears it right after its own placeholder.
	 */
	private boolean isImageLoaded = false;
	private int mCacheType = CACHE_TYPE_URL_AND_TIME;
	private Drawable mDefaultDrawable;

	private UPUrlImageViewCallback mCallback;

	public TFUrlCircleImageView(Context context) {
		this(context, null);
	}

	public TFUrlCircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TFUrlCircleImageView(Context context, AttributeSet attrs, int defStyle) {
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

	/**
	 * Every bitmap shown through here is rounded first, downloaded results included; drawables
	 * passed to setImageDrawable are shown as given.
	 */
	public void setImageBitmap(Bitmap bm) {
		Bitmap bmp = TFUtils.toRoundBitmap(bm);
		super.setImageBitmap(bmp);
		isImageLoaded = true;
	}

	/**
	 * Unlike setImageDrawable this leaves isImageLoaded untouched, so a placeholder set here does
	 * not stop a later setImageFromUrl for the same URL.
	 */
	public void setDefaultImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
	}

	public void setCacheType(int cacheType) {
		mCacheType = cacheType;
	}

	public void setCallback(UPUrlImageViewCallback callback) {
		mCallback = callback;
	}

	/**
	 * A repeat call is skipped only when url matches mUrl ignoring case, the last load finished
	 * and caching is on; under CACHE_TYPE_NONE each call downloads again. A null url makes trim
	 * throw, and the exception is caught and printed with the view unchanged.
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
					// Scaled before use so a cached image has the same size as the downloaded one
					// that may replace it.
					if (bmp != null && (SIZE_SRC != mImageWidth || SIZE_SRC != mImageHeight)) {
						bmp = TFUtils.getScaledBitmap(bmp, mImageWidth, mImageHeight);
					}
					if (bmp == null) {
						drawable = mDefaultDrawable;
					} else {
						// Only CACHE_TYPE_URL treats a cache hit as final. Under
						// CACHE_TYPE_URL_AND_TIME the cached copy is shown while the network load
						// still runs.
						if (CACHE_TYPE_URL == mCacheType) {
							// Set so a download still running for an earlier URL is dropped.
							mUrl = trimmedUrl;
							setImageBitmap(bmp);
							return;
						}
						// setImageDrawable does no rounding, so the cached bitmap is rounded here
						// to match what the download will show.
						drawable = new BitmapDrawable(getResources(), TFUtils.toRoundBitmap(bmp));
					}
				} else {
					drawable = mDefaultDrawable;
				}
				setImageDrawable(drawable);
				mUrl = trimmedUrl;
				// Must follow setImageDrawable, which sets the flag to true; clearing it
				// afterwards marks the view as still waiting for its download.
				isImageLoaded = false;
				try {
					// If this throws, no task runs, so onLoadFail is the only event the caller
					// gets and onLoadStart never fires.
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
			// Runs on the background thread, so a callback that touches views has to pass the work
			// to the UI thread.
			if (mCallback != null) {
				mCallback.onLoadStart();
			}
			Bitmap bmp = null;
			// A blank URL such as "  ", trimmed to "", returns null here, which onPostExecute
			// reports as a failure.
			if (TextUtils.isEmpty(mLoadingUrl)) {
				return null;
			}
			try {
				// Locking the class object makes downloads from all instances of this class run
				// one at a time.
				synchronized (TFUrlCircleImageView.class) {
					// The fifth argument is true only under CACHE_TYPE_URL_AND_TIME, and the last
					// is true unless caching is off.
					bmp = (Bitmap) TFHttpManager.sendMessage(mLoadingUrl, "",
							"GET", null,
							CACHE_TYPE_URL_AND_TIME == mCacheType, false,
							mCacheType != CACHE_TYPE_NONE);
				}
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
			// Only the most recently requested URL is applied: after requests for A then B, a late
			// result for A is dropped without onLoadSuccess. A null result still reports
			// onLoadFail even for an old URL.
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
	 * onLoadStart is called from the background task; onLoadSuccess and onLoadFail come from
	 * onPostExecute or from setImageFromUrl.
	 */
	public interface UPUrlImageViewCallback {
		public void onLoadStart();

		public void onLoadSuccess();

		public void onLoadFail();
	}
}
