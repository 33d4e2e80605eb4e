package com.wellaren.activity;

/** Plays the video at its "URL" extra. */
public final class ExoMediaPlayerActivity extends MediaPlayerActivity {
}
