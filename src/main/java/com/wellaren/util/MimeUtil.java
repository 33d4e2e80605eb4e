package com.wellaren.util;

import android.webkit.MimeTypeMap;

public final class MimeUtil {
	private MimeUtil() {
	}

	/** The MIME type of the file that a URL names, from the platform's table of extensions; null if unknown. */
	public static String getMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return extension.isEmpty() ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase());
	}
}
