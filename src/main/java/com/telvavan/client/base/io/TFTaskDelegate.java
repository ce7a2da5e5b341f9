package com.telvavan.client.base.io;

import android.os.AsyncTask;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * Starts the app's background tasks; a task that cannot be started ends in IOException.
 */
public class TFTaskDelegate {

	public static void execute(AsyncTask<Object, ?, ?> task, Object... params) throws IOException {
		try {
			// Always runs in parallel. A full pool rejects the task, which surfaces as
			// IOException; a task already started throws IllegalStateException, which passes
			// through.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} catch (RejectedExecutionException e) {
			throw new IOException(e);
		}
	}

	/**
	 * parallel runs the task beside the others; otherwise it waits for the serial queue.
	 */
	public static void execute(AsyncTask<String, ?, ?> task, boolean parallel, String... params) throws IOException {
		try {
			// The serial executor runs its tasks one at a time, in the order they were started.
			task.executeOnExecutor(parallel ? AsyncTask.THREAD_POOL_EXECUTOR : AsyncTask.SERIAL_EXECUTOR, params);
		} catch (RejectedExecutionException e) {
			throw new IOException(e);
		}
	}
}
