package com.telvavan.client.base.data;

import java.io.Serializable;

/**
 * A picture on the device: its file, its thumbnail's file (empty when the device has none) and
 * whether the user picked it.
 */
public class TFImageInfo implements Serializable {
	private static final long serialVersionUID = 3538452811302437318L;

	private String thumbnailPath;
	private String imagePath;
	/**
	 * Starts unpicked; only setSelected changes it.
	 */
	private boolean isSelected = false;

	/**
	 * Both paths are kept as given; neither is checked here.
	 */
	public TFImageInfo(String thumbnailPath, String imagePath) {
		this.thumbnailPath = thumbnailPath;
		this.imagePath = imagePath;
	}

	public String getThumbnailPath() {
		return thumbnailPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}
}
