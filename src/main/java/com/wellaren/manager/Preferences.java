/*
 * Reads the user's settings from the app's default shared preferences, under the keys named here.
 */
package com.wellaren.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/** The user's settings. */
public final class Preferences {
	public static final String DOWNLOAD_ON_WIFI_ONLY = "download_on_wifi_only";
	private final SharedPreferences preferences;

	public Preferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	/**
	 * Reads false until the user turns the setting on.
	 */
	public boolean isDownloadOnWifiOnly() {
		return preferences.getBoolean(DOWNLOAD_ON_WIFI_ONLY, false);
	}
}
