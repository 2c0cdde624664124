/*
 * Hosts a WebView that shows bundled HTML pages from the app's assets or a configured start URL,
 * with JavaScript, DOM storage, databases and cookies enabled. onCreate configures the view and
 * picks the first page: an asset path from the launching intent first, then the saved WebView
 * state, then a string resource. NavigationClient records the current and last URLs as pages
 * start, and routes tel, sms, mailto, geo, market, vnd.youtube and app-link URIs to other apps.
 * ChromeClient grows storage quotas and handles geolocation permission. Lifecycle callbacks pause
 * and resume the WebView and cookie syncing, and the view is destroyed on exit or when its
 * renderer dies.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Html82388 extends AndromoActivity {

	/**
	 * -1 means no theme has been resolved yet; onCreate fills it from ThemeResolver only while it
	 * still holds -1.
	 */
	int styleId = -1;

	private int lastIndex = -1;
	/**
	 * When true, handleUrlOverride skips the sms/smsto branch and sends non-web schemes out
	 * through toExternalUri. While false, ordinary URLs load inside the WebView.
	 */
	private boolean openExternally = false;

	/**
	 * Holds the last URL whose load started, other than about:blank. Refresh reloads it, and load
	 * errors are compared against it to decide whether to blank the page and offer a retry.
	 */
	private String currentUrl;
	/**
	 * Set while a page loads, so that a menu created mid-load can expand the refresh item straight
	 * away.
	 */
	private boolean loading = false;
	/**
	 * True between onResume and onPause; the connection-error dialog is only shown while this
	 * holds.
	 */
	private boolean resumed;
	/**
	 * Gates both the WebView geolocation setting and ChromeClient's permission flow; while false,
	 * every geolocation prompt is denied.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together; the on-screen
	 * zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Static, so it is shared by every instance of this activity; used only to answer
	 * isParentReachable.
	 */
	private static AndromoActivity.ActivityHelper appHelper = new AndromoActivity.ActivityHelper();

	WebView webView;
	MenuItem refreshItem;

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html82388_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	@Override
	protected boolean isParentReachable() {
		return appHelper.isReachable(this, "material");
	}

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (styleId == -1) {
			styleId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Html82388_activity_title);

		// The sync manager must exist before onResume, onPause and onPageFinished call
		// CookieSyncManager.getInstance().
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1);
		// Both clients are attached before any load, so the first page's start, finish and error
		// callbacks reach them.
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new NavigationClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);
		CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookie settings exist only from Lollipop on, so older
		// devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// Offers each download URL with its MIME type to any app that can view it. When no app
		// matches that pair, it falls back to IntentHelper.openUrl with the URL alone.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimeType);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		// An empty default means no asset page was requested. getStringExtra returns null when the
		// extra is absent, so the test below checks both null and empty.
		String pageToNavigate = "";
		final Intent intent = getIntent();
		if (intent != null) {
			pageToNavigate = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
		}

		if (pageToNavigate != null && !pageToNavigate.equals("")) {
			String pageURL = "file:///android_asset/Html82388" + pageToNavigate;
			webView.loadUrl(pageURL);
		} else {
			// A page named in the intent wins over restored state. Otherwise the history saved in
			// onSaveInstanceState is restored, and only a fresh start loads the configured
			// content.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				webView.loadUrl(getString(R.string.Html82388_webview_content));
			}
		}

		com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AdLoader.loadAd(Html82388.this, (LinearLayout) findViewById(R.id.contentAdLayout), com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AdConfig.AdPlacement.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
		// The refresh item is kept so that load callbacks can expand and collapse it. If loading
		// began before the menu existed, it is expanded here to catch up.
		refreshItem = menu.findItem(R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {

		super.onDelayedAdLoad();

		com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AdLoader.loadAd(Html82388.this, (LinearLayout) findViewById(R.id.contentAdLayout), com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.AdConfig.AdPlacement.CONTENT);

	}

	@Override
	public void onDestroy() {

		// The null check matters because onRenderProcessGone may already have destroyed and
		// cleared the view.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// The back key walks the WebView's history first and only leaves the activity once there
		// is no page to go back to.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
			case R.id.refresh:
				if (webView != null) {
					// currentUrl is null until the first page starts loading; in that case the
					// WebView's own reload is used.
					if (currentUrl != null) {
						webView.loadUrl(currentUrl);
					} else {
						webView.reload();
					}
				}
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Invoked by name through reflection. If the method is missing or throws, the failure is
		// swallowed and pausing carries on.
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	/**
	 * Both location permissions are requested together under request code 1, which
	 * onRequestPermissionsResult matches on.
	 */
	private static String[] locationPermissions = { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };
	/**
	 * Holds the WebView's callback and origin while a permission request or rationale dialog is
	 * outstanding, so the answer can be delivered later.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean granted = false;
			// Access counts as granted only if the results are non-empty and every entry is
			// granted. For example, [GRANTED, DENIED] gives false, and an empty array from a
			// cancelled request also gives false.
			if (grantResults.length > 0) {
				granted = true;
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						granted = false;
					}
				}
			}
			// retain is false, so the WebView asks again on the next request. The pending pair is
			// then cleared so a later result cannot reuse it.
			pendingGeoCallback.invoke(pendingGeoOrigin, granted, false);
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		callWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	/**
	 * Calls a no-argument public WebView method by name. It does nothing when the view has been
	 * destroyed, and any reflection failure is ignored.
	 */
	private void callWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				Method method = WebView.class.getMethod(methodName);
				method.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	@Override
	public void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// Pairs with restoreState in onCreate, which uses this bundle when no asset page is
			// requested.
			webView.saveState(outState);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	protected void setContentView() {
		this.setContentView(R.layout.webview_main);
	}

	/**
	 * Expands the refresh item's action view while a load runs; onPageFinished collapses it again.
	 */
	protected final void updateRefreshItem() {
		if (refreshItem != null) {
			MenuItemCompat.expandActionView(refreshItem);
		}
	}

	final class ChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the size the page estimates it needs. For example, an estimate of 5 MB
			// yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				// When both permissions are already held, access is granted at once and nothing is
				// left pending.
				if (ContextCompat.checkSelfPermission(Html82388.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
						&& ContextCompat.checkSelfPermission(Html82388.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					callback.invoke(origin, true, false);
				} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					// If neither permission needs a rationale, the system request is made
					// directly. Otherwise a dialog explains first and its OK button makes the same
					// request.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html82388.this, Manifest.permission.ACCESS_FINE_LOCATION)
							&& !ActivityCompat.shouldShowRequestPermissionRationale(Html82388.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						ActivityCompat.requestPermissions(Html82388.this, locationPermissions, 1);
					} else {
						String str = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html82388.this, locationPermissions, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										// Cancel and dismissal deny the pending origin; the
										// permission result handler is never reached in these
										// paths.
										pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
										break;

									default:
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Html82388.this)
								.setMessage(str)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create().show();
					}
				}
			} else {
				// With geolocation disabled, every origin is refused without remembering the
				// choice.
				callback.invoke(origin, false, false);
			}
		}
	}

	final class NavigationClient extends WebViewClient {
		/**
		 * Starts empty and is updated on nearly every override. When a page navigates to
		 * about:blank, this URL is reloaded or handed off again.
		 */
		String lastUrl = "";

		private void handleLoadError(final WebView view, final String failingUrl) {
			// Only failures of the main page, as tracked in currentUrl, are handled; errors for
			// other resources with different URLs are ignored.
			if (currentUrl != null && currentUrl.equals(failingUrl)) {
				// The blank page replaces the error page. onPageStarted skips about:blank, so
				// currentUrl still holds the failed URL for Retry, and onPageFinished clears the
				// history behind it.
				view.loadUrl("about:blank");
				// Shown only while the activity is resumed and not finishing, so a paused or
				// closing screen gets no dialog.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Html82388.this);
					dialogBuilder.setTitle("No Internet connection");
					dialogBuilder.setMessage("Please check your connection and try again.");
					dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							if (currentUrl != null) {
								view.loadUrl(currentUrl);
							}
						}
					});
					dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, final int which) {
							dialog.dismiss();
						}
					});
					dialogBuilder.create().show();
				}
			}
		}

		private boolean launchExternalUri(final Uri uri, final String uriScheme) {
			// Recorded before launching, so an about:blank that follows can re-dispatch this URI.
			lastUrl = uri.toString();
			try {
				Intent intent = IntentHelper.createIntent(uri, uriScheme);
				startActivity(intent);
				return true;
			} catch (final Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		// Starts the given action on the URI; shows the message (if non-zero) when no app can handle it.
		private boolean launchIntent(final String action, final Uri uri, final int errorMessageId) {
			lastUrl = uri.toString();
			try {
				final Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (final Exception e) {
				if (errorMessageId != 0) {
					Toast.makeText(getApplicationContext(), errorMessageId, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		@Override
		public void onLoadResource(final WebView view, final String url_) {
		}

		@Override
		public void onPageFinished(final WebView view, final String url) {
			// Collapsing the refresh item ends the load indicator started in onPageStarted, and
			// sync flushes cookies set by the page.
			loading = false;
			if (refreshItem != null) {
				MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clearing history after the blank page prevents back navigation into the failed or
			// replaced page.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
		}

		@Override
		public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
			if (!url.equals("about:blank")) {
				currentUrl = url;
			}
			loading = true;
			updateRefreshItem();
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			error.getErrorCode();
			// Both error overloads forward only the failing URL to handleLoadError.
			handleLoadError(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
			handleLoadError(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(final WebView view, RenderProcessGoneDetail detail) {
			// Returning true tells the framework the crash was handled, so the app process is not
			// killed. Later callbacks guard against the now-null view.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}
			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
			return super.shouldInterceptRequest(view, url);
		}

		/**
		 * Returns true when the URI was handled here, by launching another app or substituting a
		 * load, and false to let the WebView load it. The branches are tried in order, so app
		 * links win over every scheme check.
		 */
		private boolean handleUrlOverride(final WebView view, final Uri uri) {
			final String uriScheme = uri.getScheme();
			final String uriUrl = uri.toString();

			if (UriChecks.isAppLink(uri)) {
				if (!IntentHelper.openUri(Html82388.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;

			} else if ("tel".equals(uriScheme)) {
				// The tel URI is normalized before conversion and opened in the dialer; a missing
				// dialer shows a message instead.
				launchIntent(Intent.ACTION_DIAL, UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
				return true;

			} else if (((!openExternally) && ("sms".equals(uriScheme) || ("smsto".equals(uriScheme))))) {
				// The sms/smsto branch runs only while openExternally is false; the success result
				// of the launch is ignored and the URL counts as handled.
				launchExternalUri(UriIntentFactory.convert(uri, 5432), uriScheme);
				return true;

			} else if ("mailto".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
				return true;

			} else if ("geo".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;

			} else if ("market".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;

			} else if ("vnd.youtube".equals(uriScheme)) {
				launchIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
				return true;

			} else if (openExternally) {
				String url = null;
				Uri convertedUri = null;

				try {
					// Even in external mode, web URIs stay inside the WebView and only update
					// lastUrl.
					if (UriChecks.isWebUri(uri)) {
						this.lastUrl = uriUrl;
						return false;
					}
					convertedUri = UriIntentFactory.toExternalUri(uri);
					url = convertedUri.toString();
					try {
						IntentHelper.openUrl(view.getContext(), url);
					} catch (final android.content.ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = url;
					return true;
				} catch (final Exception e) {
					// Launch failures show the URI in a toast. Web URIs are formatted for display,
					// and a converted URI is reported in place of the original when one was
					// produced.
					if (UriChecks.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
					} else {
						if (convertedUri != null) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.failed_to_open_url, UriChecks.toDisplayString(convertedUri)),
									Toast.LENGTH_SHORT).show();
							lastUrl = url;
							return true;
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)),
									Toast.LENGTH_SHORT).show();
						}
					}
					lastUrl = uriUrl;
					return true;
				}

			} else {
				// about:blank (e.g. from window.open) reloads the most recent URL instead

				if ("file:///android_asset/webkit/".equals(uriUrl)) {
					// The bundled webkit asset folder URL is let through to load normally, without
					// updating lastUrl.
					return false;
				} else if ("about:blank".equalsIgnoreCase(uriUrl)) {
					// about:blank is never loaded itself. Instead the last URL is opened again,
					// either re-sent through this method if its scheme belongs to an external app,
					// or loaded in the WebView.
					final Uri lastUri = Uri.parse(lastUrl);
					// If the last URL uses an external scheme, hand it off again instead of loading it in the WebView
					boolean anOpenExternallyScheme = false;
					if (lastUri != null) {
						final String lastScheme = lastUri.getScheme();
						anOpenExternallyScheme = ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme));
					}
					if (anOpenExternallyScheme) {
						// Recursion is bounded because lastUri has one of the listed schemes, none
						// of which is about:blank.
						handleUrlOverride(view, lastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true; // Don't really load about:blank
				}

				// Any other URL is recorded and loaded by the WebView itself.
				lastUrl = uriUrl;
				return false;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
			// Null or empty URLs are swallowed by returning true, so the WebView does not attempt
			// to load them.
			if (url != null && !url.equals("")) {
				return handleUrlOverride(view, Uri.parse(url));
			} else {
				lastUrl = url;
			}
			return true;
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
			// The request-based overload forwards the parsed URI to the same handler as the string
			// version.
			return handleUrlOverride(view, request.getUrl());
		}
	}

}
