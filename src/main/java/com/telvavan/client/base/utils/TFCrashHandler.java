package com.telvavan.client.base.utils;

import android.content.Context;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Catches uncaught exceptions, writes them to the crash log folder when crash logs go to files,
 * then hands them on to the handler that was there before.
 */
public class TFCrashHandler implements Thread.UncaughtExceptionHandler {

	private static TFCrashHandler sInstance;

	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized TFCrashHandler getInstance() {
		if (sInstance == null) {
			sInstance = new TFCrashHandler();
		}
		return sInstance;
	}

	public void init(Context context) {
		// Keeps a second init from making this handler its own previous handler, which would call
		// itself on every crash.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Any failure while writing the log is caught, so the previous handler is still called.
		try {
			if (TFAppConfig.CRASH_LOG_TO_FILE) {
				StringWriter trace = new StringWriter();
				ex.printStackTrace(new PrintWriter(trace));
				// One name per second; a second crash within the same second overwrites the
				// earlier file.
				TFFileUtils.saveFile(trace.toString(), new File(TFAppConfig.APP_CRASH_LOG_DIR,
						"crash_" + TFUtils.getCurrentTime("yyyyMMddHHmmss") + ".log"));
			}
		} catch (Throwable e) {
			TFLog.e("TFCrashHandler", "crash log not written", e);
		}
		// Without a previous handler, nothing more is done with the exception here.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
