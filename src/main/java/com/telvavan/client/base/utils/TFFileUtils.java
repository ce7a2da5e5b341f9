package com.telvavan.client.base.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the app's work folder.
 */
public class TFFileUtils {

	/**
	 * Makes the file's parent folders, so the file can be written.
	 */
	public static void checkFile(File file) {
		File parent = file.getParentFile();
		// When the folders cannot be made, the FileOutputStream that opens the file throws.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
	}

	public static void saveFile(String data, File file) throws IOException {
		// Always UTF-8, the charset readFile reads with.
		saveFile(data.getBytes("UTF-8"), file);
	}

	public static void saveFile(byte[] data, File file) throws IOException {
		checkFile(file);
		// Replaces any file already at that path.
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}

	public static String readFile(File file) throws IOException {
		return new String(readBytes(new FileInputStream(file)), "UTF-8");
	}

	public static byte[] readBytes(InputStream in) throws IOException {
		try {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} finally {
			// Closes the stream it was given, also when reading fails.
			in.close();
		}
	}

	/**
	 * Saves the picture as JPEG under the given path with ".JPEG" added, the name delFile takes.
	 */
	public static void saveBitmap(String path, Bitmap bitmap) throws IOException {
		File file = new File(path + ".JPEG");
		checkFile(file);
		OutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} finally {
			out.close();
		}
	}

	public static boolean deleteFile(File file) {
		return file.delete();
	}

	public static boolean delFile(String path) {
		return new File(path).delete();
	}

	/**
	 * Deletes the folder with everything in it.
	 */
	public static boolean deleteDir(String path) {
		return deleteDir(new File(path));
	}

	private static boolean deleteDir(File dir) {
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first, since File.delete only removes an empty folder. A child left
				// behind keeps the folder in place, and false is returned.
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}
