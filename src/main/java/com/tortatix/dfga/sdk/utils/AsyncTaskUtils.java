/*
 * Starts and cancels AsyncTask instances. executeTask runs a task that is not currently running,
 * on AsyncTask's shared thread pool when OsVersionUtils.hasHoneycomb() is true and through plain
 * execute otherwise. cancelTask requests cancellation of any unfinished task.
 */
package com.tortatix.dfga.sdk.utils;

import android.annotation.SuppressLint;
import android.os.AsyncTask;

/**
 * android版本兼容性处理辅助类
 */
public class AsyncTaskUtils {

	@SuppressLint("NewApi")
	public static void cancelTask(AsyncTask task) {
		// Only tasks not yet FINISHED are cancelled. Passing false lets a task already in
		// doInBackground keep running uninterrupted; it is merely flagged as cancelled.
		if (task != null && task.getStatus() != AsyncTask.Status.FINISHED)
			task.cancel(false);
	}

	@SuppressLint("NewApi")
	public static void executeTask(@SuppressWarnings("rawtypes") AsyncTask task) {
		if (task != null && task.getStatus() != AsyncTask.Status.RUNNING) {
			if (OsVersionUtils.hasHoneycomb()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) null);
			} else {
				task.execute((Object[]) null);
			}
		}
	}

	@SuppressLint("NewApi")
	public static <T> void executeTask(@SuppressWarnings("rawtypes") AsyncTask task, T... params) {
		if (task != null && task.getStatus() != AsyncTask.Status.RUNNING
		) {
			if (OsVersionUtils.hasHoneycomb()) {
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
			} else {
				task.execute(params);
			}
		}
	}

}
