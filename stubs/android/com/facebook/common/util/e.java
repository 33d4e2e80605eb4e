package com.facebook.common.util;

import android.net.Uri;

/** Stand-in for Fresco's Uri helper (name as left by a shrinker). */
public final class e {
	private e() {
	}

	/** The Uri of a resource id, as res:///id. */
	public static Uri a(int resourceId) {
		return new Uri.Builder().scheme("res").path(String.valueOf(resourceId)).build();
	}
}
