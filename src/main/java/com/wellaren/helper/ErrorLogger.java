package com.wellaren.helper;

import android.util.Log;

/** Logs what the app caught and went on from. */
public final class ErrorLogger {
	private ErrorLogger() {
	}

	public static void log(Throwable ex) {
		Log.e("ErrorLogger", String.valueOf(ex.getMessage()), ex);
	}
}
