package com.telvavan.client.base.ui.multipull2refresh.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.telvavan.client.base.io.TFHttpManager;
import com.telvavan.client.base.io.TFTaskDelegate;
import com.telvavan.client.base.utils.TFUtils;

import java.io.IOException;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads pictures from URLs into image views off the UI thread, scaled down to the fetcher's width
 * at most, showing the loading picture until they arrive. Pictures loaded once stay in memory.
 */
public class ImageFetcher {

	/** Shared by all fetchers; sized in kilobytes of pixels. */
	private static final LruCache<String, Bitmap> sMemoryCache = new LruCache<String, Bitmap>(8 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap bitmap) {
			// Weighs each picture by its pixel bytes in kilobytes, at least 1, against a budget of
			// 8 * 1024. For example, a 200x200 ARGB_8888 picture is 160000 bytes, which weighs
			// 156.
			return Math.max(1, bitmap.getByteCount() / 1024);
		}
	};

	private final Context mContext;
	private final int mImageSize;
	private int mLoadingImage;
	/** The URL each view waits for; a picture for a URL the view no longer waits for is dropped. */
	private final Map<ImageView, String> mWaiting = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context, int imageSize) {
		mContext = context;
		mImageSize = imageSize;
	}

	public void setLoadingImage(int resId) {
		mLoadingImage = resId;
	}

	public void loadImage(String url, ImageView imageView) {
		// The key includes the width, so fetchers of different widths cache separate copies of the
		// same URL.
		Bitmap cached = TextUtils.isEmpty(url) ? null : sMemoryCache.get(url + "@" + mImageSize);
		if (cached != null) {
			// Clears any earlier wait so that a late download for this view cannot replace the
			// cached picture.
			mWaiting.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(mLoadingImage == 0 ? null : mContext.getResources().getDrawable(mLoadingImage));
		if (TextUtils.isEmpty(url)) {
			mWaiting.remove(imageView);
			return;
		}
		// Must be set before the task starts. A later call for the same view replaces the entry,
		// so a reused view shows only its latest URL.
		mWaiting.put(imageView, url);
		try {
			TFTaskDelegate.execute(new LoadTask(imageView), true, url);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private class LoadTask extends AsyncTask<String, Void, Bitmap> {
		private final ImageView mImageView;
		private String mUrl;

		LoadTask(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			mUrl = params[0];
			try {
				Bitmap bitmap = (Bitmap) TFHttpManager.sendMessage(mUrl, "", "GET", null, true, false, true);
				if (bitmap != null && bitmap.getWidth() > mImageSize) {
					bitmap = TFUtils.getScaledBitmap(bitmap, mImageSize, -1);
				}
				return bitmap;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {
			if (bitmap == null) {
				return;
			}
			// Cached even if the view has moved on, so the next request for this URL is served
			// from memory.
			sMemoryCache.put(mUrl + "@" + mImageSize, bitmap);
			if (mUrl.equals(mWaiting.get(mImageView))) {
				mWaiting.remove(mImageView);
				mImageView.setImageBitmap(bitmap);
			}
		}
	}
}
