package com.facebook.drawee.interfaces;

import com.facebook.imagepipeline.request.ImageRequest;

/** Stand-in for Fresco's drawee controller: the request whose image a view shows. */
public class DraweeController {
	public final ImageRequest request;

	public DraweeController(ImageRequest request) {
		this.request = request;
	}
}
