package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

import java.io.InputStream;
import java.net.URL;

/**
 * Stand-in for Fresco's image view: shows the image of its controller, resources and files at
 * once, http(s) images loaded off the main thread.
 */
public class SimpleDraweeView extends ImageView {
	private DraweeController controller;

	public SimpleDraweeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DraweeController getController() {
		return controller;
	}

	public void setController(DraweeController controller) {
		this.controller = controller;
		final Uri uri = controller.request.getSourceUri();
		if ("res".equals(uri.getScheme())) {
			setImageResource(Integer.parseInt(uri.getLastPathSegment()));
		} else if (uri.getScheme() != null && uri.getScheme().startsWith("http")) {
			new Thread() {
				@Override
				public void run() {
					try (InputStream in = new URL(uri.toString()).openStream()) {
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						post(new Runnable() {
							@Override
							public void run() {
								setImageBitmap(bitmap);
							}
						});
					} catch (Exception ex) {
						android.util.Log.w("SimpleDraweeView", ex);
					}
				}
			}.start();
		} else {
			setImageURI(uri);
		}
	}
}
