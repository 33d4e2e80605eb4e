package com.wellaren.manager;

import android.util.Log;

/** Stand-in for the analytics service: a tracked view is written to the log under "Tracker". */
public final class Tracker {
	public void trackView(String name) {
		Log.i("Tracker", "view " + name);
	}
}
