package com.telvavan.client.base.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The pictures picked for a post, shared by the screens that pick, show and send them: paths holds
 * where they are, bitmaps the pictures decoded so far and decodedCount how many of paths are decoded.
 */
public class TFBimp {

	public static int decodedCount = 0;
	public static boolean act_bool = true;

	public static List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	public static List<String> paths = new ArrayList<String>();

	/**
	 * Decodes the picture at the path, halved as often as needed to be at most 1000 pixels either
	 * way. A picture that cannot be decoded gives null.
	 */
	public static Bitmap revitionImageSize(String path) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the picture's size and allocates no pixels.
		options.inJustDecodeBounds = true;
		InputStream in = new BufferedInputStream(new FileInputStream(path));
		try {
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
		// Doubles until both sides fit. For example, a 3000 x 2000 picture gives 4 and decodes at
		// 750 x 500. If the size cannot be read, outWidth and outHeight are -1 and the size stays
		// 1.
		int sampleSize = 1;
		while (options.outWidth / sampleSize > 1000 || options.outHeight / sampleSize > 1000) {
			sampleSize *= 2;
		}
		// Must be reset, or the second pass would also return no bitmap.
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		in = new BufferedInputStream(new FileInputStream(path));
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}
}
