package com.telvavan.project.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.telvavan.client.base.data.TFAlbumBucket;
import com.telvavan.client.base.data.TFImageInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The device's pictures by folder, read from MediaStore, newest first, each with its thumbnail
 * when the device has one.
 */
public class HGAlbumHelper {

	private static HGAlbumHelper sHelper;

	private Context mContext;
	private List<TFAlbumBucket> mBucketList;

	private HGAlbumHelper() {
	}

	public static HGAlbumHelper getHelper() {
		if (sHelper == null) {
			sHelper = new HGAlbumHelper();
		}
		return sHelper;
	}

	/**
	 * The folders read for another context are forgotten.
	 */
	public void init(Context context) {
		// Compared by identity: only the same context object keeps the folders read.
		if (mContext != context) {
			mContext = context;
			mBucketList = null;
		}
	}

	/**
	 * The folders read last time, unless refresh is asked for or none were read yet.
	 */
	public List<TFAlbumBucket> getImagesBucketList(boolean refresh) {
		if (refresh || mBucketList == null) {
			mBucketList = buildImagesBucketList();
		}
		return mBucketList;
	}

	private List<TFAlbumBucket> buildImagesBucketList() {
		// Keyed by image id as a string, to match the _ID read as a string below.
		Map<String, String> thumbnails = new HashMap<String, String>();
		Cursor cursor = mContext.getContentResolver().query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA },
				null, null, null);
		if (cursor != null) {
			// When one picture has several thumbnails, the last row read wins.
			while (cursor.moveToNext()) {
				thumbnails.put(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID)),
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA)));
			}
			cursor.close();
		}

		// Keeps folders in the order first seen, so the folder with the newest picture comes
		// first.
		Map<String, TFAlbumBucket> buckets = new LinkedHashMap<String, TFAlbumBucket>();
		cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
						MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA },
				null, null, MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		// A null cursor yields no folders, not an error.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID));
				String bucketId = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_ID));
				TFAlbumBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new TFAlbumBucket(cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
					buckets.put(bucketId, bucket);
				}
				String thumbnail = thumbnails.get(id);
				// A picture with no thumbnail gets an empty path, which HGBitmapCache.displayBmp
				// passes over for the photo itself.
				bucket.getImageList().add(new TFImageInfo(thumbnail == null ? "" : thumbnail,
						cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA))));
			}
			cursor.close();
		}
		return new ArrayList<TFAlbumBucket>(buckets.values());
	}
}
