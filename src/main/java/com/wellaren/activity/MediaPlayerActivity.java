/*
 * Builds a full-screen VideoView with playback controls and starts it on the URL extra when
 * present, else on the source the media manager holds. The screen is titled with that URL or with
 * the manager's title.
 */
package com.wellaren.activity;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

import com.wellaren.context.ApplicationContext;
import com.wellaren.manager.MediaManager;

/** Plays the media manager's source with the platform's player. */
public class MediaPlayerActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MediaManager mediaManager = ((ApplicationContext) getApplicationContext()).mediaManager;
		// The extra wins even when the manager also holds a source.
		String url = getIntent().hasExtra("URL") ? getIntent().getStringExtra("URL") : mediaManager.mediaSource;
		setTitle(getIntent().hasExtra("URL") ? url : mediaManager.mediaTitle);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		videoView.start();
	}
}
