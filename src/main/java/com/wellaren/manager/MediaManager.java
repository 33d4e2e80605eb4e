/*
 * Holds the source and title that MediaPlayerActivity plays when it is started without a URL
 * extra.
 */
package com.wellaren.manager;

/** What the media player plays next. */
public final class MediaManager {
	public String mediaSource;
	public String mediaTitle;
	public boolean video;

	public void setMediaSource(String source, String title) {
		mediaSource = source;
		mediaTitle = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
