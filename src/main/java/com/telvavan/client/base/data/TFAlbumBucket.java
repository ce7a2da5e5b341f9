/*
 * Holds a bucket name and a live, initially empty list of pictures that callers fill through
 * getImageList; getCount reports that list's current size.
 */
package com.telvavan.client.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures on the device.
 */
public class TFAlbumBucket {

	private String bucketName;
	private List<TFImageInfo> imageList = new ArrayList<TFImageInfo>();

	public TFAlbumBucket(String bucketName) {
		this.bucketName = bucketName;
	}

	public int getCount() {
		return imageList.size();
	}

	public String getBucketName() {
		return bucketName;
	}

	public List<TFImageInfo> getImageList() {
		return imageList;
	}
}
