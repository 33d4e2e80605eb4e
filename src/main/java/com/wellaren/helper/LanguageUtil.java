package com.wellaren.helper;

import android.content.Context;

import java.util.Locale;

public final class LanguageUtil {
	private LanguageUtil() {
	}

	/** The Accept-Language value for the device's language, e.g. "zh-CN,zh;q=0.9". */
	public static String getAcceptLanguage(Context context) {
		Locale locale = context.getResources().getConfiguration().locale;
		return locale.toLanguageTag() + "," + locale.getLanguage() + ";q=0.9";
	}
}
