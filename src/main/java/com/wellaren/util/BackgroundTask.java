package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs doInBackground on a worker thread. onPreExecute runs on the calling (UI) thread before it,
 * onPostExecute on the UI thread after it, with its result.
 */
public abstract class BackgroundTask {
	public enum Status {
		PENDING, RUNNING, FINISHED
	}

	private static final ExecutorService WORKERS = Executors.newCachedThreadPool();

	public volatile Status status = Status.PENDING;

	public final void execute() {
		status = Status.RUNNING;
		onPreExecute();
		final Handler uiThread = new Handler(Looper.getMainLooper());
		WORKERS.execute(new Runnable() {
			@Override
			public void run() {
				final Object result = doInBackground();
				uiThread.post(new Runnable() {
					@Override
					public void run() {
						onPostExecute(result);
						status = Status.FINISHED;
					}
				});
			}
		});
	}

	protected abstract Object doInBackground();

	protected void onPreExecute() {
	}

	protected void onPostExecute(Object result) {
	}

	protected void onCancelled() {
	}
}
