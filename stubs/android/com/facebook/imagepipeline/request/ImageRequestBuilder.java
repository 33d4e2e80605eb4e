package com.facebook.imagepipeline.request;

import android.net.Uri;

/** Stand-in for Fresco's image request builder (shrunk and kept names both). */
public class ImageRequestBuilder {
	private final Uri sourceUri;

	private ImageRequestBuilder(Uri sourceUri) {
		this.sourceUri = sourceUri;
	}

	public static ImageRequestBuilder a(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return a(uri);
	}

	public ImageRequest a() {
		return new ImageRequest(sourceUri);
	}

	public ImageRequest build() {
		return a();
	}
}
