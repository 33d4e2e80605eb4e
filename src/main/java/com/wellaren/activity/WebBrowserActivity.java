/*
 * Loads the URL extra into a full-screen WebView titled with that URL; the plain WebViewClient
 * keeps followed links inside this view instead of handing them to another app.
 */
package com.wellaren.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Shows the page at its "URL" extra. */
public class WebBrowserActivity extends AppCompatActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String url = getIntent().getStringExtra("URL");
		setTitle(url);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(url);
	}
}
