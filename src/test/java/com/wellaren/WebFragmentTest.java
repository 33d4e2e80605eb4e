/*
 * Drives the two web modules, the stored lessons page at position 0 and the dictionary link at
 * position 1, through Robolectric's ShadowWebView, since no page really loads. Tests call the
 * WebViewClient and WebChromeClient callbacks by hand, then read back what the fragment did: the
 * action bar title, the progress bar, menu items, started intents, download requests, toasts and
 * log lines. openWeb starts the whole app again on each call and keeps the new WebView in a field
 * that tap and the later checks use.
 */
package com.wellaren;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.learn.chinese.daily.R;
import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.manager.Preferences;
import com.wellaren.web.WebFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;

public class WebFragmentTest extends AppTest {
	/**
	 * Positions of the two web modules in the start screen's list.
	 */
	private static final int LESSONS = 0, DICTIONARY = 1;
	private WebView webView;

	/**
	 * Each call builds a new activity, so a second call in one test replaces the screen and the
	 * WebView field.
	 */
	private ShadowWebView openWeb(int position) {
		start();
		open(position);
		webView = (WebView) activity.findViewById(R.id.web);
		return shadowOf(webView);
	}

	/** Taps a link on a page that has finished loading; returns the intent it started, if any. */
	private Intent tap(String url) {
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// Marking the stored page as finished first makes the link count as a tap rather than a
		// redirect during a load.
		client.onPageFinished(webView, "http://wellaren_base");
		// Every link passed here is expected to be taken over by the app, so true is asserted each
		// time.
		assertTrue(url, client.shouldOverrideUrlLoading(webView, url));
		// Null when the link was handled without starting an activity, as for downloads.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsStoredHtmlOrLinkWithTitleAndProgress() {
		ShadowWebView web = openWeb(LESSONS);
		// Stored HTML is loaded with loadDataWithBaseURL under the same fixed base that tap
		// reports as finished.
		assertEquals("http://wellaren_base", web.getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Lesson 1: Greetings"));
		// Until the page reports a title, the bar shows a default title, and onReceivedTitle then
		// replaces it.
		assertEquals("Learn Chinese Daily", activity.getSupportActionBar().getTitle());
		web.getWebChromeClient().onReceivedTitle(webView, "Lesson 1");
		assertEquals("Lesson 1", activity.getSupportActionBar().getTitle());
		ProgressBar progress = (ProgressBar) activity.findViewById(R.id.web_progress);
		// At 40 the bar shows with that value, and at 100 it hides.
		web.getWebChromeClient().onProgressChanged(webView, 40);
		assertEquals(40, progress.getProgress());
		assertTrue(progress.isShown());
		web.getWebChromeClient().onProgressChanged(webView, 100);
		assertFalse(progress.isShown());

		// The dictionary module loads its link instead, with an Accept-Language header that puts
		// US English first.
		web = openWeb(DICTIONARY);
		assertEquals("https://www.mdbg.net/chinese/dictionary", web.getLastLoadedUrl());
		assertEquals("en-US,en;q=0.9", web.getLastAdditionalHttpHeaders().get("Accept-Language"));
	}

	@Test
	public void menuFollowsHistoryLoadingTypeAndTheme() {
		ShadowWebView web = openWeb(DICTIONARY);
		// The theme is changed before the page event, so the menu rebuilt by menu() picks the dark
		// cancel icon.
		app.themeManager.theme.PrimaryBgColor = "DARK";
		// While a page loads, cancel shows in place of refresh, and back stays hidden because the
		// history is empty.
		web.getWebViewClient().onPageStarted(webView, "https://www.mdbg.net/a", null);
		Menu menu = menu();
		assertTrue(menu.findItem(R.id.menu_cancel).isVisible());
		assertFalse(menu.findItem(R.id.menu_backward).isVisible());
		assertEquals(R.drawable.holo_dark_navigation_cancel,
				shadowOf(menu.findItem(R.id.menu_cancel).getIcon()).getCreatedFromResId());
		web.pushEntryToHistory("https://www.mdbg.net/a");
		web.pushEntryToHistory("https://www.mdbg.net/b");
		// Two history entries and a finished page hide cancel and show refresh and back, and the
		// light theme picks the black refresh icon.
		web.getWebViewClient().onPageFinished(webView, "https://www.mdbg.net/b");
		app.themeManager.theme.PrimaryBgColor = "LIGHT";
		menu = menu();
		assertFalse(menu.findItem(R.id.menu_cancel).isVisible());
		assertTrue(menu.findItem(R.id.menu_refresh).isVisible());
		assertTrue(menu.findItem(R.id.menu_backward).isVisible());
		assertEquals(R.drawable.ic_refresh_black_24dp,
				shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
		// Going back leaves an entry ahead, so forward appears.
		menu.performIdentifierAction(R.id.menu_backward, 0);
		assertTrue(menu().findItem(R.id.menu_forward).isVisible());

		// The stored lessons page hides refresh altogether.
		openWeb(LESSONS);
		assertFalse(menu().findItem(R.id.menu_refresh).isVisible());
	}

	@Test
	public void linksReachTheirTargets() {
		openWeb(LESSONS);
		// The video scheme opens ExoMediaPlayerActivity, which is built here to check the URI it
		// plays.
		Intent intent = tap("wellaren.video:https://example.com/1.mp4");
		assertEquals(ExoMediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		VideoView video = (VideoView) ((ViewGroup) Robolectric.buildActivity(ExoMediaPlayerActivity.class, intent)
				.setup().get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/1.mp4", shadowOf(video).getVideoURIString());

		intent = tap("wellaren.audio:https://example.com/1.mp3");
		assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
		// Audio opens MediaPlayerActivity with the media manager's video flag off.
		assertFalse(app.mediaManager.video);
		video = (VideoView) ((ViewGroup) Robolectric.buildActivity(MediaPlayerActivity.class, intent).setup().get()
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://example.com/1.mp3", shadowOf(video).getVideoURIString());

		// A link under the stored page's base has that base replaced by plain http before it goes
		// to the in-app browser in the URL extra.
		intent = tap("http://wellaren_base/example.com/tones.html");
		assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("http://example.com/tones.html", intent.getStringExtra("URL"));
		WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(WebBrowserActivity.class, intent).setup()
				.get().findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://example.com/tones.html", shadowOf(page).getLastLoadedUrl());

		// Image, audio and video links, picked by extension, open WebActionActivity with the link
		// in URL.
		for (String media : new String[] { "https://example.com/1.png", "https://example.com/1.ogg",
				"https://example.com/1.webm", "https://example.com/clip.3gp" }) {
			intent = tap(media);
			assertEquals(WebActionActivity.class.getName(), intent.getComponent().getClassName());
			assertEquals(media, intent.getStringExtra("URL"));
		}
		// With storage permission an .epub link is downloaded rather than opened, and the request
		// is titled with the file name.
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		assertNull(tap("https://example.com/reader.epub"));
		assertEquals("reader.epub", shadowOf(shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE))
				.getRequest(0)).getTitle());
		// Other web links leave the page for the in-app browser.
		intent = tap("https://example.com/grammar");
		assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
		// A link handed on leaves the page finished: the next one is no redirect, and cancel stays hidden.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.com/words"));
		assertEquals(WebBrowserActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.supportInvalidateOptionsMenu();
		assertFalse(menu().findItem(R.id.menu_cancel).isVisible());

		String[][] external = { { "tel:123", Intent.ACTION_DIAL, "tel:123" },
				{ "wtai://wp/mc;456", Intent.ACTION_VIEW, "tel:456" },
				{ "mailto:a@example.com", Intent.ACTION_SENDTO, "mailto:a@example.com" },
				{ "market://details?id=x", Intent.ACTION_VIEW, "market://details?id=x" },
				{ "wellaren.youtube:abc", Intent.ACTION_VIEW, "vnd.youtube:abc" },
				{ "intent://scan/#Intent;scheme=zxing;package=com.example.scan;end", Intent.ACTION_VIEW,
						"market://search?q=pname:com.example.scan" },
				{ "https://example.com/latest.rss", Intent.ACTION_VIEW, "https://example.com/latest.rss" } };
		for (String[] link : external) {
			intent = tap(link[0]);
			// The link serves as the assertion message, so a failure names its row.
			assertEquals(link[0], link[1], intent.getAction());
			assertEquals(link[0], link[2], intent.getDataString());
			if (link[0].startsWith("wellaren.youtube:")) {
				assertEquals("abc", intent.getStringExtra("VIDEO_ID"));
			}
		}
	}

	@Test
	public void downloadsWithPermissionAndAsksWithout() {
		openWeb(LESSONS);
		// Without storage permission the tap asks for it, with request code 123.
		tap("https://example.com/1.pdf");
		assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);

		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the Wi-Fi-only preference set, the request's allowed network types are Wi-Fi alone.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(Preferences.DOWNLOAD_ON_WIFI_ONLY, true)
				.commit();
		// The query string is dropped from the saved name, so a link ending in 1.pdf?v=2 is saved
		// as Download/1.pdf under the app's external files directory.
		assertNull(tap("https://example.com/1.pdf?v=2"));
		ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, downloads.getRequestCount());
		DownloadManager.Request request = downloads.getRequest(0);
		assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(null), "Download/1.pdf")),
				shadowOf(request).getDestination());
		assertEquals(DownloadManager.Request.NETWORK_WIFI, shadowOf(request).getAllowedNetworkTypes());
		assertEquals("Downloading: 1.pdf", ShadowToast.getTextOfLatestToast());

		// A download that the WebView starts itself passes its MIME type through to the second
		// request.
		shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/2.zip", "", null,
				"application/zip", 10);
		assertEquals(2, downloads.getRequestCount());
		assertEquals("application/zip", shadowOf(downloads.getRequest(1)).getMimeType().toString());
	}

	@Test
	public void loadErrorShowsNotFoundPageAndRefreshRestores() {
		ShadowWebView web = openWeb(DICTIONARY);
		webView.loadUrl("https://www.mdbg.net/word");
		// Error -2 replaces the page with a not-found page and toasts the error's description.
		web.getWebViewClient().onReceivedError(webView, -2, "net::ERR_NAME_NOT_RESOLVED", "https://www.mdbg.net/");
		assertTrue(web.getLastLoadDataWithBaseURL().data.contains("Page not found"));
		assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
		// The first refresh after the error loads the module's link again without calling reload,
		// and the second refresh is a plain reload.
		menu().performIdentifierAction(R.id.menu_refresh, 0);
		assertEquals("https://www.mdbg.net/chinese/dictionary", web.getLastLoadedUrl());
		assertEquals(0, web.getReloadInvocations());
		menu().performIdentifierAction(R.id.menu_refresh, 0);
		assertEquals(1, web.getReloadInvocations());
	}

	@Test
	public void fileChooserHandsBackThePickedPathOrNull() {
		ShadowWebView web = openWeb(LESSONS);
		// A one-slot array lets the anonymous callback hand its value out.
		final Uri[][] picked = new Uri[1][];
		ValueCallback<Uri[]> callback = new ValueCallback<Uri[]>() {
			@Override
			public void onReceiveValue(Uri[] value) {
				picked[0] = value;
			}
		};
		assertTrue(web.getWebChromeClient().onShowFileChooser(webView, callback, null));
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("file:///sdcard/Download/homework.txt")));
		// A picked file Uri comes back as a one-element array.
		assertArrayEquals(new Uri[] { Uri.fromFile(new File("/sdcard/Download/homework.txt")) }, picked[0]);

		web.getWebChromeClient().onShowFileChooser(webView, callback, null);
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
				Activity.RESULT_CANCELED, null);
		// Cancelling the chooser hands the callback null.
		assertNull(picked[0]);
	}

	@Test
	public void pageScriptBridgeToastsAndTellsTheme() {
		ShadowWebView web = openWeb(LESSONS);
		// The page script reaches the fragment's bridge under the name WellaRen.
		WebFragment.JsBridge bridge = (WebFragment.JsBridge) web.getJavascriptInterface("WellaRen");
		bridge.showToast("加油");
		assertEquals("加油", ShadowToast.getTextOfLatestToast());
		// The bridge toasts text as given, Chinese included, and reports the current theme, LIGHT
		// here.
		assertEquals("LIGHT", bridge.getDisplayTheme());
	}

	@Test
	public void adShowsAndViewIsTrackedWhereConfigured() {
		openWeb(LESSONS);
		ViewGroup ad = (ViewGroup) activity.findViewById(R.id.admob_web_toolbar);
		assertEquals(1, ad.getChildCount());
		assertTrue(ad.isShown());
		// The lessons module shows one ad view and logs a Web view under the Tracker tag, while
		// the dictionary module adds no ad view.
		assertEquals("view Web", ShadowLog.getLogsForTag("Tracker").get(0).msg);

		openWeb(DICTIONARY);
		assertEquals(0, ((ViewGroup) activity.findViewById(R.id.admob_web_toolbar)).getChildCount());
	}

	@Test
	public void commentLogoutClearsCookiesAndLoginReloads() {
		ShadowWebView web = openWeb(DICTIONARY);
		CookieManager.getInstance().setCookie("http://disqus.com", "session=1");
		webView.loadUrl("http://disqus.com/logout");
		// A finished logout page on the comments host clears that host's cookies and reloads the
		// module's link, and the next finished page clears the history so Back cannot return to
		// the logout page.
		web.getWebViewClient().onPageFinished(webView, "http://disqus.com/logout");
		assertNull(CookieManager.getInstance().getCookie("http://disqus.com"));
		assertEquals("https://www.mdbg.net/chinese/dictionary", web.getLastLoadedUrl());
		web.getWebViewClient().onPageFinished(webView, "https://www.mdbg.net/chinese/dictionary");
		assertTrue(web.wasClearHistoryCalled());

		webView.loadUrl("http://disqus.com/next/login-success/");
		// A finished login-success page also reloads the module's link.
		web.getWebViewClient().onPageFinished(webView, "http://disqus.com/next/login-success/");
		assertEquals("https://www.mdbg.net/chinese/dictionary", web.getLastLoadedUrl());
	}

	@Test
	public void recreatedScreenRestoresHistoryInsteadOfReloading() {
		// History pushed on the first screen survives recreate: the new WebView can go back and
		// shows the last entry, and with no headers recorded it was never sent the module's link
		// again.
		openWeb(DICTIONARY).pushEntryToHistory("https://www.mdbg.net/chinese/dictionary");
		shadowOf(webView).pushEntryToHistory("https://www.mdbg.net/word");
		controller.recreate();
		activity = controller.get();
		idle();
		webView = (WebView) activity.findViewById(R.id.web);
		assertNull(shadowOf(webView).getLastAdditionalHttpHeaders());
		assertTrue(webView.canGoBack());
		assertEquals("https://www.mdbg.net/word", webView.getUrl());
	}
}
