package com.wellaren.manager;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.URLUtil;

import java.io.File;

/** The app's download folder and the names of the files downloaded into it. */
public final class FileManager {
	private final File downloadFolder;

	public FileManager(Context context) {
		downloadFolder = new File(context.getExternalFilesDir(null), Environment.DIRECTORY_DOWNLOADS);
	}

	public void ensureDownloadFolder() {
		downloadFolder.mkdirs();
	}

	/** The file name that the platform gives the download of this URL and type. */
	public String getDownloadFileName(String contentDisposition, String url, String mimeType) {
		return URLUtil.guessFileName(url, contentDisposition, mimeType);
	}

	public Uri getDownloadUri(String fileName) {
		return Uri.fromFile(new File(downloadFolder, fileName));
	}
}
