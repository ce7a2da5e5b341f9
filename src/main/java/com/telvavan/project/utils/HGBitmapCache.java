package com.telvavan.project.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Small pictures of the device's photos, decoded off the UI thread from the thumbnail, or from
 * the photo itself when it has none, and kept while memory allows.
 */
public class HGBitmapCache {

	/** Thumbnails are decoded to about this many pixels on their longer side. */
	private static final int THUMB_SIZE = 256;

	public interface ImageCallback {
		/** On the UI thread; params[0] is the photo's path. */
		void imageLoad(ImageView imageView, Bitmap bitmap, Object... params);
	}

	private final Map<String, SoftReference<Bitmap>> mCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Hands the photo's small picture to the callback, at once when kept, otherwise once decoded;
	 * the view shows nothing meanwhile.
	 */
	public void displayBmp(Context context, final ImageView imageView, final String thumbPath,
			final String sourcePath, final ImageCallback callback) {
		// Kept by the path decoded, so a photo and its thumbnail are separate entries.
		final String path = !TextUtils.isEmpty(thumbPath) ? thumbPath : sourcePath;
		if (TextUtils.isEmpty(path)) {
			return;
		}
		// Worker threads put while the UI thread reads, so every access holds the lock.
		synchronized (mCache) {
			SoftReference<Bitmap> kept = mCache.get(path);
			if (kept != null && kept.get() != null) {
				callback.imageLoad(imageView, kept.get(), sourcePath);
				return;
			}
		}
		// Cleared so a reused view does not show its previous picture while this one decodes.
		imageView.setImageBitmap(null);
		final Handler handler = new Handler(context.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Null when the file cannot be decoded; the callback still gets it, and nothing is
				// kept.
				final Bitmap bitmap = decode(path);
				if (bitmap != null) {
					synchronized (mCache) {
						mCache.put(path, new SoftReference<Bitmap>(bitmap));
					}
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.imageLoad(imageView, bitmap, sourcePath);
					}
				});
			}
		}).start();
	}

	private static Bitmap decode(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Halves while the halved size stays at 256 or more: 4000x3000 gives 8, decoding to
		// 500x375. When the bounds cannot be read the size stays 1.
		while (options.outWidth / (sampleSize * 2) >= THUMB_SIZE || options.outHeight / (sampleSize * 2) >= THUMB_SIZE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
