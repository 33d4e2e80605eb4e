package com.facebook.drawee.a.a;

import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.request.ImageRequest;

/** Stand-in for Fresco's controller builder (name as left by a shrinker). */
public class c {
	private ImageRequest request;
	/** Whether a failed load may be tapped to retry; kept as set. */
	public boolean d = true;

	public c a(ImageRequest request) {
		this.request = request;
		return this;
	}

	/** The controller to reuse; a new one is built in any case. */
	public c a(DraweeController oldController) {
		return this;
	}

	public DraweeController c() {
		return new DraweeController(request);
	}
}
