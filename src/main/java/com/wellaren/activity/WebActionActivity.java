package com.wellaren.activity;

/** Shows the image, audio or video file at its "URL" extra, as the web view plays it. */
public final class WebActionActivity extends WebBrowserActivity {
}
