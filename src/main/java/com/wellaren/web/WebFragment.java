/*
 * Shows one module's web content in a WebView. onCreate reads the module and its Web record by the
 * "ModuleId" argument. onViewCreated then sets up the WebView and loads either the record's URL
 * with an Accept-Language header (type "Link") or its inline HTML against baseUrl. WebClient
 * decides each navigation: custom schemes, media, downloads and most http(s) links go to other
 * activities or the DownloadManager, and only a few URLs load in place. ChromeClient drives the
 * progress bar, the action bar title and the file chooser, and JsBridge gives page script a small
 * interface. The shared flags pageFinished and redirecting decide whether the menu shows Cancel or
 * Refresh, and file-chooser callbacks wait in fields until onActivityResult answers request code
 * 1.
 */
package com.wellaren.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.wellaren.activity.ExoMediaPlayerActivity;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.MediaPlayerActivity;
import com.wellaren.activity.WebActionActivity;
import com.wellaren.activity.WebBrowserActivity;
import com.wellaren.context.ApplicationContext;
import com.wellaren.data.Module;
import com.wellaren.data.Web;
import com.wellaren.helper.AdViewHelper;
import com.wellaren.helper.LanguageUtil;
import com.wellaren.helper.ErrorLogger;
import com.wellaren.manager.ThemeManager;
import com.wellaren.util.MimeUtil;
import com.wellaren.util.UriUtil;
import com.learn.chinese.daily.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

import pub.devrel.easypermissions.b_2;

public final class WebFragment extends Fragment {
	private ApplicationContext app;
	private WebView webView;
	private ProgressBar progressBar;
	private Web web = null;
	private Module module = null;
	private Long moduleId;
	/**
	 * Must stay equal to WebClient.LINK_WELLAREN_BASE. Relative links in inline HTML resolve against
	 * this base, and shouldOverrideUrlLoading recognises them by that prefix.
	 */
	private String baseUrl = "http://wellaren_base";
	/**
	 * Set by onReceivedError and cleared after a fresh load in onViewCreated or from the refresh
	 * item. While it is true, Refresh reloads the module's own content, because webView.reload()
	 * would only reload the error page now shown.
	 */
	private boolean loadFailed;
	/**
	 * Starts true so the first menu shows Refresh. onPageStarted clears it, and so does each path
	 * of shouldOverrideUrlLoading that lets the WebView load. onPageFinished sets it again unless
	 * a redirect is in progress.
	 */
	boolean pageFinished = true;
	/**
	 * Set by shouldOverrideUrlLoading when a navigation arrives before the current page has
	 * finished. Cleared by the next onPageFinished.
	 */
	boolean redirecting = false;
	private ViewGroup adContainer;
	private AdViewHelper adViewHelper;
	/**
	 * Single-Uri callback stored by the openFileChooser overloads. onActivityResult answers it and
	 * then resets it to null.
	 */
	private ValueCallback<Uri> filePathCallback;
	/**
	 * Array callback stored by onShowFileChooser. onActivityResult answers it together with
	 * filePathCallback.
	 */
	private ValueCallback<Uri[]> filePathCallbacks;
	/**
	 * Last URL that reached the de-duplication step of shouldOverrideUrlLoading. onResume clears
	 * it, so a link that opened another activity works again when tapped after returning.
	 */
	private String lastUrl;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ApplicationContext) this.getActivity().getApplicationContext();
		// Bundle.getLong returns 0 when the key is absent. Both lookups below use this same id.
		moduleId = this.getArguments().getLong("ModuleId");
		web = app.dbManager.getWebByModuleId(moduleId);
		module = app.dbManager.getModule(moduleId);
		AppCompatActivity activity = (AppCompatActivity) this.getActivity();
		activity.getSupportActionBar().setTitle(R.string.app_name);
		// Without this call the fragment's onCreateOptionsMenu and onPrepareOptionsMenu are never
		// invoked.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		// Inflated with no parent; the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.web_toolbar, null);

		return view;
	}

	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		// The whole setup runs in one try block. An exception at any step is logged and every step
		// after it is skipped.
		try {
			progressBar = (ProgressBar) view.findViewById(R.id.web_progress);
			progressBar.setMax(100);

			webView = (WebView) view.findViewById(R.id.web);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1) {
				// Enable DomStorage to support modern HTML5 APIs
				webView.getSettings().setDomStorageEnabled(true);
			}
			webView.getSettings().setSaveFormData(false);
			webView.getSettings().setSavePassword(false);
			// Script must be on for page code and for the WellaRen bridge added below. Pages still
			// cannot open windows on their own.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);

			webView.getSettings().setUserAgentString(app.userAgent);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
			webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
			webView.getSettings().setSupportMultipleWindows(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setGeolocationEnabled(false);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.getSettings().setDisplayZoomControls(false);
			}
			webView.getSettings().setUseWideViewPort(false);

			webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

			// Both clients are installed before any load starts, so the first navigation already
			// goes through WebClient's routing and ChromeClient's progress handling.
			webView.setWebChromeClient(new ChromeClient((AppCompatActivity) this.getActivity()));
			webView.setWebViewClient(new WebClient());

			webView.setFocusableInTouchMode(true);
			webView.setFocusable(true);

			webView.setHorizontalScrollBarEnabled(false);

			// Taps request focus for the WebView so that inputs inside the page can take text.
			// Returning false leaves the event to the WebView's own handling.
			webView.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus()) {
							v.requestFocus();
						}
						break;
					}
					return false;
				}
			});

			webView.setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
						long contentLength) {
					// Below API 9 the URL is handed to whatever app views it. On later versions
					// the file is queued with the DownloadManager.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						WebFragment.this.startActivity(i);
					} else {
						String perms[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
						// Only when b_2.a returns true for the storage permission is the file
						// queued. Otherwise b_2.a is called with request code 123, nothing is
						// queued, and the download must be started again.
						if (b_2.a(WebFragment.this.getActivity(), perms)) {
							app.fileManager.ensureDownloadFolder();
							DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
							Request request = new Request(Uri.parse(url));
							// The file name from fileManager is used for the destination, the
							// notification title and the toast.
							String fileName = app.fileManager.getDownloadFileName(null, url, mimetype);
							request.setDestinationUri(app.fileManager.getDownloadUri(fileName));
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								request.setNotificationVisibility(
										DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
							} else {
								request.setShowRunningNotification(true);
							}
							// Example: with the Wi-Fi-only preference on, the request may use
							// NETWORK_WIFI only; with it off, it may use Wi-Fi or mobile data.
							// Roaming is refused in both cases.
							if (app.preferences.isDownloadOnWifiOnly()) {
								request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
							} else {
								request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
							}
							request.setAllowedOverRoaming(false);
							request.setTitle(fileName);
							request.setDescription(url);
							request.setMimeType(mimetype);

							dm.enqueue(request);
							Toast.makeText(app, getString(R.string.downloading) + ": " + fileName, Toast.LENGTH_LONG)
									.show();
						} else {
							b_2.a(WebFragment.this.getActivity(), 123, perms);
						}
					}
				}
			});

			// Page script reaches this bridge as window.WellaRen. It is added from API 17 only, where
			// just the @JavascriptInterface methods are visible to it.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
				webView.addJavascriptInterface(new JsBridge(getActivity()), "WellaRen");
			}

			try {
				// The sync manager instance is created before getInstance().sync() is used. A
				// failure here is only logged, and loading goes on.
				CookieSyncManager.createInstance(getActivity());
				CookieManager cookieManager = CookieManager.getInstance();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					// Third-party cookie acceptance is set per WebView, and only from API 21.
					cookieManager.setAcceptThirdPartyCookies(webView, true);
				}
				CookieSyncManager.getInstance().sync();
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}

			// After recreation the saved back/forward list is restored instead of reloading the
			// module content. loadFailed keeps its default false.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language", LanguageUtil.getAcceptLanguage(app));
					webView.loadUrl(web.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
				loadFailed = false;
			}

			// Show Advertisement
			if (app.moduleConfigManager.getModuleConfig(module.getGuid()).IsShowAd) {
				adContainer = (ViewGroup) getView().findViewById(R.id.admob_web_toolbar);
				if (adViewHelper == null) {
					adViewHelper = new AdViewHelper(getActivity());
				}
				adViewHelper.showAd(adContainer);
				app.tracker.trackView("Web");
			}

		} catch (Exception ex) {
			ErrorLogger.log(ex);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (webView != null) {
			// From API 11 onPause is called directly. Earlier versions call the same method by
			// reflection, and a failure is only printed.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onPause();
			} else {
				try {
					Class.forName("android.webkit.WebView").getMethod("onPause", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onResume() {
		// Cleared on every resume so the duplicate-URL check cannot swallow a link the user taps
		// again after coming back.
		lastUrl = null;
		if (webView != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				webView.onResume();
			} else {
				try {
					Class.forName("android.webkit.WebView").getMethod("onResume", (Class[]) null)
							.invoke(webView, (Object[]) null);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		// The host must be a MainActivity; the cast throws for any other activity.
		MainActivity mainActivity = (MainActivity) getActivity();
		ActionBar ab = mainActivity.getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);

		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_backward:
			webView.goBack();
			// Each action invalidates the menu so that onPrepareOptionsMenu re-checks Back,
			// Forward and Cancel/Refresh against the new WebView state.
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_forward:
			webView.goForward();
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_cancel:
			webView.stopLoading();
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		case R.id.menu_refresh:
			// After a failed load, Refresh restores the module's own content with the
			// Accept-Language header. Otherwise a Link module reloads whatever page is current,
			// and inline HTML is loaded again from web's data.
			if (loadFailed) {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language", LanguageUtil.getAcceptLanguage(app));
					webView.loadUrl(web.getData(), extraHeaders);
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
				loadFailed = false;
			} else {
				if (web.getType().equals("Link")) {
					webView.reload();
				} else {
					webView.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
			}
			this.getActivity().supportInvalidateOptionsMenu();
			break;
		}

		// The result of the superclass is returned for every item, including the ones handled
		// above.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.web_fragment_option_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPrepareOptionsMenu(final Menu menu) {
		if (webView != null && webView.canGoBack()) {
			menu.findItem(R.id.menu_backward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_backward).setVisible(false);
		}

		if (webView != null && webView.canGoForward()) {
			menu.findItem(R.id.menu_forward).setVisible(true);
		} else {
			menu.findItem(R.id.menu_forward).setVisible(false);
		}

		// Cancel is shown while a page loads or a redirect is pending, and Refresh otherwise.
		// Example: after onPageStarted pageFinished is false, so Cancel shows.
		if (pageFinished && !redirecting) {
			menu.findItem(R.id.menu_cancel).setVisible(false);
			menu.findItem(R.id.menu_refresh).setVisible(true);
		} else {
			menu.findItem(R.id.menu_cancel).setVisible(true);
			menu.findItem(R.id.menu_refresh).setVisible(false);
		}
		final MenuItem refreshItem = menu.findItem(R.id.menu_refresh);
		final MenuItem cancelItem = menu.findItem(R.id.menu_cancel);
		final MenuItem forwardItem = menu.findItem(R.id.menu_forward);
		final MenuItem backwardItem = menu.findItem(R.id.menu_backward);
		final ThemeManager.ColorTheme colorTheme = app.themeManager.getColorTheme();
		if (colorTheme == ThemeManager.ColorTheme.DARK) {
			refreshItem.setIcon(R.drawable.ic_refresh_white_24dp);
			cancelItem.setIcon(R.drawable.holo_dark_navigation_cancel);
			forwardItem.setIcon(R.drawable.holo_dark_navigation_forward);
			backwardItem.setIcon(R.drawable.holo_dark_navigation_back);
		} else {
			refreshItem.setIcon(R.drawable.ic_refresh_black_24dp);
			cancelItem.setIcon(R.drawable.holo_light_navigation_cancel);
			forwardItem.setIcon(R.drawable.holo_light_navigation_forward);
			backwardItem.setIcon(R.drawable.holo_light_navigation_back);
		}

		// Toggle refresh
		if (web.getType().equals("Link")) {
			refreshItem.setVisible(true);
		} else {
			refreshItem.setVisible(false);
		}

		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		// The saved state is what onViewCreated restores instead of loading afresh.
		webView.saveState(outState);
		super.onSaveInstanceState(outState);
	}

	final class WebClient extends WebViewClient {
		/**
		 * Set when a logout or login-success page finishes and the module content is reloaded. The
		 * next onPageFinished consumes it and clears the WebView history.
		 */
		private boolean clearHistory;

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description,
				final String failingUrl) {
			// The error description is toasted, then the failing page is replaced by a local page
			// built from string resources and loaded against baseUrl.
			Toast.makeText(app, description, Toast.LENGTH_SHORT).show();
			loadFailed = true;
			final String HTML404 = "<html><head><meta charset=\"utf-8\"> <meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\"> <meta name=\"viewport\" content=\"width=device-width, initial-scale=1\"> <title>"
					+ getString(R.string.page_not_found)
					+ "</title> <style type=\"text/css\"> body{padding-top:40px;background-color:#F7F7F7;-webkit-font-smoothing:antialiased;font-style:normal;font-family:sans-serif} .material404{background-color:#757575;box-shadow:0px 4px 6px rgba(187, 187, 187, 1);padding:25px;} .container{width:95%;vertical-align:middle;} div.material404 h1{color:#FFFFFF;font-size:1.75em;} div.material404 p{color:#FFFFFF;font-size:1.4em;} @media only screen and (min-width : 990px) { .container{width:80%;}div.material404 h1{color:#FFFFFF;font-size:3em;}div.material404 p{color:#FFFFFF;font-size:2.0em;} } </style> </head> <body> <center> <div class=\"container\"> <center><div class=\"material404\"><h1>"
					+ getString(R.string.page_not_found) + "</h1> <br /> <p>"
					+ getString(R.string.page_not_found_desc)
					+ "<br></p></div></center> <br /> </div> </center> </body> </html>";
			webView.loadDataWithBaseURL(baseUrl, HTML404, "text/html", "UTF-8", "");
		}

		/**
		 * Loads the module's original content, not the page now shown, with the same Link/HTML
		 * split used in onViewCreated. Any failure is only logged.
		 */
		private void reloadCurrentPage(final WebView view) {
			// Reload current page
			try {
				if (web.getType().equals("Link")) {
					Map<String, String> extraHeaders = new HashMap<String, String>();
					extraHeaders.put("Accept-Language", LanguageUtil.getAcceptLanguage(app));
					view.loadUrl(web.getData(), extraHeaders);
				} else {
					view.loadDataWithBaseURL(baseUrl, web.getData(), "text/html", "UTF-8", "");
				}
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
		}

		/**
		 * Equal to the fragment's baseUrl, so links resolved from inline HTML start with this
		 * prefix.
		 */
		private static final String LINK_WELLAREN_BASE = "http://wellaren_base";
		private static final String LINK_COMMENT = "http://comment";
		private static final String LINK_DISQUS_HOME = "http://disqus.com/";
		private static final String LINK_DISQUS_ACCOUNT_ROOT = "http://disqus.com/account/";
		private static final String LINK_DISQUS_LOGOUT = "http://disqus.com/logout";
		private static final String LINK_DISQUS_LOGIN_SUCCESS = "http://disqus.com/next/login-success/";
		private static final String LINK_GOOGLE_COMPLETE = "http://disqus.com/_ax/google/complete/";
		private static final String LINK_FACEBOOK_COMPLETE = "http://disqus.com/_ax/facebook/complete/";
		private static final String LINK_TWITTER_COMPLETE = "http://disqus.com/_ax/twitter/complete/";
		private static final String LINK_DISQUS_GUIDELINE = "http://docs.disqus.com/kb";

		/**
		 * Returning true keeps this WebView from loading the URL, and false lets it load. The
		 * checks run top to bottom and the first match wins, so the custom "wellaren." schemes are
		 * handled before the generic non-http branch, where Intent.parseUri would otherwise see
		 * them.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// A new navigation before onPageFinished marks a redirect. onPageFinished clears the
			// flag without marking the page finished. Only a link that this WebView loads clears
			// pageFinished; a link handed on leaves it as it was.
			if (!pageFinished) {
				redirecting = true;
			}

			// Do not load the loading placeholder page
			if (url.endsWith("simple-loading.html")) {
				return true;
			}

			// Open RSS url in external activity
			if (url.endsWith("/latest.rss")) {
				Intent newIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(newIntent);
				return true;
			}

			// Disqus Redirect
			if (url.contains("//redirect.disqus.com") || url.startsWith("https://www.facebook.com/sharer.php")
					|| url.startsWith("https://twitter.com/intent/tweet?url=")) {
				// Open in external activity
				if (url.startsWith("//")) {
					// Protocol-relative link gets an http scheme
					url = "http:" + url;
				}
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			// Disqus navigation
			if (url.equals(LINK_DISQUS_HOME) || url.equals(LINK_DISQUS_ACCOUNT_ROOT)
					|| url.startsWith(LINK_DISQUS_GUIDELINE)) {
				// Open in external activity
				if (url.startsWith("//")) {
					// Protocol-relative link gets an http scheme
					url = "http:" + url;
				}
				final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				startActivity(intent);
				return true;
			}

			if (url == null) {
				return false;
			}

			// Ignore repeated calls for the same URL
			if (lastUrl != null && lastUrl.equals(url)) {
				return true;
			}
			lastUrl = url;

			try {
				if (url != null && url.startsWith("market://")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);

					return true;
				}

				try {
					if (url.startsWith("wellaren.youtube:")) {
						// The length check makes sure there is a video id. "wellaren.youtube:abc"
						// becomes "vnd.youtube:abc" with VIDEO_ID "abc".
						if (url.startsWith("wellaren.youtube:") && url.length() > "wellaren.youtube:".length()) {
							String videoId = url.substring("wellaren.youtube:".length());

							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("vnd.youtube:" + videoId));
							intent.putExtra("VIDEO_ID", videoId);
							startActivity(intent);

							return true;
						}
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Video Player
				try {
					if (url.startsWith("wellaren.video:")) {
						url = url.replace("wellaren.video:", "");
						try {
							Intent intent = new Intent(app, ExoMediaPlayerActivity.class);
							intent.putExtra("URL", url);
							startActivity(intent);
						} catch (Exception e) {
							ErrorLogger.log(e);
						}

						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Audio Player
				try {
					if (url.startsWith("wellaren.audio:")) {
						url = url.replace("wellaren.audio:", "");
						try {
							// The same URL is passed as both arguments, and audio mode is set
							// before the player activity opens.
							app.mediaManager.setMediaSource(url, url);
							app.mediaManager.setVideo(false);
							Intent intent = new Intent(WebFragment.this.getActivity(), MediaPlayerActivity.class);
							startActivity(intent);
						} catch (Exception e) {
							ErrorLogger.log(e);
						}

						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				// Open base-relative links in the web browser activity
				try {
					if (url.startsWith(LINK_WELLAREN_BASE)) {
						Intent intent = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url.replace(LINK_WELLAREN_BASE + "/", "http://"));
						WebFragment.this.getActivity().startActivity(intent);
						return true;
					}
				} catch (Exception e) {
					ErrorLogger.log(e);
				}

				try {
					if (url.startsWith("wtai://wp/")) {
						if (url.startsWith("wtai://wp/mc;")) {
							Intent intent = new Intent(Intent.ACTION_VIEW,
									Uri.parse("tel:" + url.substring(("wtai://wp/mc;").length())));
							startActivity(intent);

							return true;
						}
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					// When the handoff throws, the WebView is left to load the URL itself, so
					// pageFinished is cleared to show Cancel.
					pageFinished = false;
					return false;
				}

				try {
					if (url.startsWith("tel:")) {
						// ACTION_DIAL only fills in the dialer; the user still places the call.
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
						startActivity(intent);
						return true;
					}
				} catch (Exception ex) {
					ErrorLogger.log(ex);
					pageFinished = false;
					return false;
				}

				// Let the WebView handle about: URLs
				if (url.startsWith("about:")) {
					pageFinished = false;
					return false;
				}

				if (url.startsWith("mailto:")) {
					// ACTION_SENDTO with the mailto URI opens a mail composer.
					Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
					startActivity(intent);
					return true;
				}

				// Reload redirects with the Accept-Language header
				if (redirecting) {
					try {
						Map<String, String> extraHeaders = new HashMap<String, String>();
						extraHeaders.put("Accept-Language", LanguageUtil.getAcceptLanguage(app));
						// A redirect that reaches this point is loaded in this WebView with the
						// language header, so it does not go through the routing below. A failure
						// falls through to that routing.
						view.loadUrl(url, extraHeaders);
						return true;
					} catch (Exception e) {
						ErrorLogger.log(e);
					}
				}

				if (!url.startsWith("http://") && !url.startsWith("https://")) {
					Intent intent;
					try {
						// URI_INTENT_SCHEME parses "intent:" URIs as well as plain schemes. An
						// unparsable URI is left to the WebView.
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					} catch (URISyntaxException ex) {
						Log.w("Browser", "Bad URI " + url + ": " + ex.getMessage());
						pageFinished = false;
						return false;
					}
					try {
						// When no activity resolves and the intent names a package, the user is
						// sent to a market search for that package name instead.
						if (app.getPackageManager().resolveActivity(intent, 0) == null) {
							String packagename = intent.getPackage();
							if (packagename != null) {
								intent = new Intent(Intent.ACTION_VIEW,
										Uri.parse("market://search?q=pname:" + packagename));
								intent.addCategory(Intent.CATEGORY_BROWSABLE);
								startActivity(intent);
								return true;
							}
						}
					} catch (Exception ex) {
						ErrorLogger.log(ex);
						pageFinished = false;
						return false;
					}
					if (intent != null) {
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						// Category, component and selector are reset so that the intent resolves
						// only through its action, data and categories, and never to a component
						// the page named.
						intent.setComponent(null);
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
							intent.setSelector(null);
						}
					}
					try {
						// Request code -1 returns no result. On false, or on
						// ActivityNotFoundException, control reaches the plain ACTION_VIEW attempt
						// at the end.
						if (getActivity().startActivityIfNeeded(intent, -1)) {
							return true;
						}
					} catch (ActivityNotFoundException ex) {
						// Fall back to a plain view intent below
						ErrorLogger.log(ex);
					}
				} else {
					// http(s) links are routed by the type MimeUtil gives the URL. Example:
					// "video/mp4" goes to WebActionActivity, "application/pdf" is downloaded,
					// "application/xhtml+xml" or no type goes to WebBrowserActivity. Each of these
					// returns true.
					String mime = MimeUtil.getMimeType(url);
					if (mime != null
							&& (mime.contains("video") || mime.contains("audio") || mime.contains("image"))) {
						Intent intent = new Intent(WebFragment.this.getActivity(), WebActionActivity.class);
						intent.putExtra("URL", url);
						WebFragment.this.getActivity().startActivity(intent);
					} else if (mime != null && mime.contains("application") && !mime.contains("xhtml")) {
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
							Intent intent = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
							intent.putExtra("URL", url);
							WebFragment.this.getActivity().startActivity(intent);
						} else {
							String perms[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE };
							// This queues the download exactly as the DownloadListener in
							// onViewCreated does, but with the type from MimeUtil.
							if (b_2.a(WebFragment.this.getActivity(),
									perms)) {
								app.fileManager.ensureDownloadFolder();
								DownloadManager dm = (DownloadManager) getActivity().getSystemService(
										Context.DOWNLOAD_SERVICE);
								Request request = new Request(Uri.parse(url));
								String fileName = app.fileManager.getDownloadFileName(null, url, mime);
								request.setDestinationUri(app.fileManager.getDownloadUri(fileName));
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
									request.setNotificationVisibility(
											DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								} else {
									request.setShowRunningNotification(true);
								}
								if (app.preferences.isDownloadOnWifiOnly()) {
									request.setAllowedNetworkTypes(Request.NETWORK_WIFI);
								} else {
									request.setAllowedNetworkTypes(Request.NETWORK_WIFI | Request.NETWORK_MOBILE);
								}
								request.setAllowedOverRoaming(false);
								request.setTitle(fileName);
								request.setDescription(url);
								request.setMimeType(mime);

								dm.enqueue(request);
								Toast.makeText(app,
										getString(R.string.downloading) + ": " + fileName,
										Toast.LENGTH_LONG).show();
							} else {
								b_2.a(WebFragment.this.getActivity(), 123, perms);
							}
						}
					} else {
						Intent intent = new Intent(WebFragment.this.getActivity(), WebBrowserActivity.class);
						intent.putExtra("URL", url);
						WebFragment.this.getActivity().startActivity(intent);
					}

					return true;
				}
			} catch (Exception e) {
				ErrorLogger.log(e);
			}

			try {
				// Last resort: any app that views the URI. If this fails too, the WebView loads
				// the URL and Cancel shows.
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				WebFragment.this.getActivity().startActivity(intent);
				return true;
			} catch (Exception ex) {
				ErrorLogger.log(ex);
			}
			pageFinished = false;
			return false;
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// Trace: a normal load sets pageFinished to true and refreshes the menu. During a
			// redirect pageFinished stays false and redirecting is only cleared, so the next
			// finish without a new redirect completes the page.
			if (!redirecting) {
				pageFinished = true;
			}
			if (!pageFinished || redirecting) {
				redirecting = false;
			} else {
				if (WebFragment.this.getActivity() != null) {
					WebFragment.this.getActivity().supportInvalidateOptionsMenu();
				}
			}

			// Logging out clears every cookie in the app's WebViews. The original content is then
			// reloaded, and history is cleared once it has loaded so Back cannot return to the login
			// pages.
			if (url.startsWith(LINK_DISQUS_LOGOUT)) {
				// Disqus logout
				CookieManager.getInstance().removeAllCookie();
				// The module content starts loading before clearHistory is set. The flag is
				// consumed when a later page finishes.
				reloadCurrentPage(view);
				clearHistory = true;
			} else if (url.startsWith(LINK_DISQUS_LOGIN_SUCCESS) || url.startsWith(LINK_TWITTER_COMPLETE)) {
				// Disqus login successful
				reloadCurrentPage(view);
				clearHistory = true;
			} else if (clearHistory) {
				clearHistory = false;
				// Clears history only once the reloaded content has finished, so the login or
				// logout pages drop out of the back list.
				webView.clearHistory();
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			// Marks loading and refreshes the menu so that Cancel replaces Refresh.
			pageFinished = false;
			if (WebFragment.this.getActivity() != null) {
				WebFragment.this.getActivity().supportInvalidateOptionsMenu();
			}

			if (url.equals(LINK_WELLAREN_BASE)) {
				// Just ignore this fake address
			} else if (url.startsWith(LINK_COMMENT)) {
				// Reload the page to show the comments
				reloadCurrentPage(view);
			} else if (url.startsWith(LINK_GOOGLE_COMPLETE) || url.startsWith(LINK_FACEBOOK_COMPLETE)) {
				// Google/Facebook login
				super.onPageStarted(view, url, favicon);
			}
		}
	}

	final class ChromeClient extends WebChromeClient {
		/**
		 * Full-size centred layout parameters held by ChromeClient.
		 */
		private final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				Gravity.CENTER);
		private ProgressBar loadingView;
		private AppCompatActivity activity;
		private ApplicationContext app;

		public ChromeClient(AppCompatActivity activity) {
			this.activity = activity;
			// The application context comes from the activity passed in, and
			// getVideoLoadingProgressView uses it to build its view.
			this.app = (ApplicationContext) this.activity.getApplicationContext();
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			WebFragment.this.filePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
			WebFragment.this.filePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
			WebFragment.this.filePathCallback = uploadMsg;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			startActivityForResult(Intent.createChooser(i, "File Chooser"), 1);
		}

		@SuppressLint("NewApi")
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                         FileChooserParams fileChooserParams) {
			// Returning true tells the WebView that filePathCallback will be answered.
			// onActivityResult does that, with null on cancel. fileChooserParams are ignored.
			WebFragment.this.filePathCallbacks = filePathCallback;
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
	        i.addCategory(Intent.CATEGORY_OPENABLE);
	        i.setType("*/*");
	        startActivityForResult(Intent.createChooser(i,"File Chooser"), 1);
			return true;
        }

		@Override
		public View getVideoLoadingProgressView() {
			// One ProgressBar is created on first use and returned again on later calls.
			if (loadingView == null) {
				loadingView = new ProgressBar(app);
			}
			return loadingView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public void onProgressChanged(final WebView view, final int newProgress) {
			// The bar's maximum is 100, set in onViewCreated. Example: 40 shows the bar at 40, and
			// 100 hides it and resets it to 0 so the next load starts empty.
			if (newProgress < 100) {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			} else {
				progressBar.setVisibility(View.GONE);
				progressBar.setProgress(0);
			}
		}

		@Override
		public void onReceivedTitle(final WebView view, final String title) {
			super.onReceivedTitle(view, title);
			try {
				// Empty titles are ignored, so the action bar keeps the last title, or the app
				// name set in onCreate. Failures such as a detached fragment are only logged.
				if (!TextUtils.isEmpty(title)) {
					AppCompatActivity activity = (AppCompatActivity) WebFragment.this.getActivity();
					ActionBar ab = activity.getSupportActionBar();
					ab.setTitle(title);
				}
			} catch (final Exception ex) {
				ErrorLogger.log(ex);
			}
		}
	}

	public final class JsBridge {
		/**
		 * The activity given at construction in onViewCreated; showToast uses it.
		 */
		Context context;

		JsBridge(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void showToast(String toast) {
			// Shows whatever text page script passes in, for a short time.
			Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
		}

		@JavascriptInterface
		public String getDisplayTheme() {
			// Returns the current theme's PrimaryBgColor string to page script.
			return app.themeManager.theme.PrimaryBgColor;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1, used by every file-chooser path, is handled here. Both callbacks
		// are checked because either kind may be waiting.
		if (requestCode == 1) {
			if (filePathCallback != null) {
				// The result is null when the user cancels or no data comes back. Passing null
				// still completes the WebView's pending chooser.
				Uri result = data == null || resultCode != AppCompatActivity.RESULT_OK
						? null : data.getData();
				if (result != null) {
					String path = UriUtil.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(path));
					filePathCallback.onReceiveValue(uri);
				} else {
					filePathCallback.onReceiveValue(null);
				}
			}

			if (filePathCallbacks != null) {
				Uri result = data == null || resultCode != AppCompatActivity.RESULT_OK
						? null : data.getData();
				if (result != null) {
					String path = UriUtil.getPath(getActivity(), result);
					Uri uri = Uri.fromFile(new File(path));
					filePathCallbacks.onReceiveValue(new Uri[] {uri});
				} else {
					filePathCallbacks.onReceiveValue(null);
				}
			}

			// Both callbacks are dropped after answering, so a later result cannot reach a chooser
			// that has already completed.
			filePathCallback = null;
			filePathCallbacks = null;
		}
	}
}
