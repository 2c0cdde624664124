/*
 * Shows bundled HTML content in a WebView inside a toolbar activity with an ad slot, and routes
 * links with special schemes to other apps. onCreate configures the view with GeoChromeClient and
 * ContentWebViewClient and picks the start page from an intent extra, saved state or a string
 * resource. ContentWebViewClient passes each navigation through handleUrl and records the last
 * handled URL in lastUrl, so a later about:blank navigation can replay it. The fields pageUrl,
 * pageLoading, resumed and refreshItem link page events to the refresh menu item and the
 * connection error dialog. A location prompt is held in geoCallback and geoOrigin until a
 * permission request with code 1 returns in onRequestPermissionsResult.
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
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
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

public class Html82385 extends AndromoActivity {
	WebView webView;

	/**
	 * Both permissions are requested together under request code 1, and onRequestPermissionsResult
	 * allows location only if every result is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();

	/**
	 * When false, sms and smsto links go through launchIntentForUri and the external-handler
	 * branch of handleUrl is skipped; when true, those links fall into that branch instead.
	 */
	private boolean useExternalHandlers = false;
	/**
	 * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it so that a
	 * menu created mid-load still shows the refresh animation.
	 */
	private boolean pageLoading = false;
	/**
	 * True only between onResume and onPause; the no-connection dialog is shown only while this is
	 * true.
	 */
	private boolean resumed;
	/**
	 * Last page URL that started loading, excluding about:blank; refresh and the Retry button
	 * reload it, and errors are compared against it.
	 */
	private String pageUrl;
	/**
	 * While false, every geolocation prompt is denied at once and onCreate leaves the WebView
	 * geolocation setting off.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives built-in zoom, zoom support, overview mode and wide viewport together; the on-screen
	 * zoom buttons stay hidden either way.
	 */
	private boolean zoomEnabled = true;

	/**
	 * Pending prompt from GeoChromeClient, kept so the rationale dialog and
	 * onRequestPermissionsResult can answer it later; both fields are cleared after the answer.
	 */
	private GeolocationPermissions.Callback geoCallback = null;
	private String geoOrigin = null;

	/**
	 * -1 means not yet resolved; onCreate fills it from ThemeResolver only in that case.
	 */
	int themeId = -1;
	private int unusedId = -1;

	// Calls a WebView lifecycle method by name, ignoring failures
	private void invokeWebViewMethod(String methodName) {
		// webView is null after onDestroy or a render process crash, so nothing is invoked then;
		// the reflective lookup needs a public no-argument method.
		if (webView != null) {
			try {
				Method m = WebView.class.getMethod(methodName);
				m.invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

	/**
	 * Answers storage quota requests and geolocation prompts for the page.
	 */
	final class GeoChromeClient extends WebChromeClient {
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, final WebStorage.QuotaUpdater quotaUpdater) {
			// Grants twice the estimated size, whatever the current quota; for example an estimate
			// of 5 MB yields a 10 MB quota.
			quotaUpdater.updateQuota(estimatedSize * 2);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			if (geolocationEnabled) {
				if (ContextCompat.checkSelfPermission(Html82385.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
						ContextCompat.checkSelfPermission(Html82385.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
					// The origin is allowed without being remembered, so the next prompt checks
					// the permissions again.
					callback.invoke(origin, true, false);
				} else {
					geoCallback = callback;
					geoOrigin = origin;

					// When the system asks for a rationale, OK starts the permission request,
					// while Cancel or dismissing the dialog denies the stored origin.
					if (ActivityCompat.shouldShowRequestPermissionRationale(Html82385.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
							ActivityCompat.shouldShowRequestPermissionRationale(Html82385.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
						String message = getString(R.string.location_permission_request);

						DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								switch (which) {
									case DialogInterface.BUTTON_POSITIVE:
										ActivityCompat.requestPermissions(Html82385.this, LOCATION_PERMISSIONS, 1);
										break;

									case DialogInterface.BUTTON_NEGATIVE:
										geoCallback.invoke(geoOrigin, false, false);
										break;
								}
							}
						};

						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								geoCallback.invoke(geoOrigin, false, false);
							}
						};

						new AlertDialog.Builder(Html82385.this)
								.setMessage(message)
								.setPositiveButton(android.R.string.ok, listener)
								.setNegativeButton(android.R.string.cancel, listener)
								.setOnCancelListener(cancelListener)
								.create()
								.show();
					} else {
						// Without a rationale the request goes straight out; the answer arrives in
						// onRequestPermissionsResult.
						ActivityCompat.requestPermissions(Html82385.this, LOCATION_PERMISSIONS, 1);
					}
				}
			} else {
				// Geolocation is disabled for this screen, so the origin is refused.
				callback.invoke(origin, false, false);
			}
		}
	}

	/**
	 * Decides which navigations stay in the WebView, keeps lastUrl, and updates loading state and
	 * the refresh item.
	 */
	final class ContentWebViewClient extends WebViewClient {

		/**
		 * Set by most handleUrl branches and both launch helpers; the about:blank branch replays
		 * it.
		 */
		String lastUrl = "";

		private void showNoConnectionDialog(final WebView view, String failingUrl) {
			// Only a failure of the main page counts, so a failed subresource leaves the page
			// alone; loading about:blank hides the error page while pageUrl keeps the failed URL
			// for Retry.
			if (pageUrl != null && pageUrl.equals(failingUrl)) {
				view.loadUrl("about:blank");

				// The dialog is skipped while the activity is paused or finishing; the blank page
				// remains either way.
				if (resumed && !isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(Html82385.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");
					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							if (pageUrl != null) {
								view.loadUrl(pageUrl);
							}
						}
					});
					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});

					builder.create().show();
				}
			}
		}

		/**
		 * Records the URI as lastUrl before launching, catches any failure and shows a toast only
		 * when errorMessage is nonzero; returns whether the launch succeeded, though handleUrl
		 * ignores the result.
		 */
		private boolean startActivityForAction(String action, Uri uri, int errorMessage) {
			lastUrl = uri.toString();

			try {
				Intent intent = new Intent(action, uri);
				startActivity (intent);

				return true;
			} catch (Exception e) {
				if (errorMessage != 0) {
					Toast.makeText(
							getApplicationContext(),
							errorMessage,
							Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		}

		/**
		 * Like startActivityForAction, but the intent comes from IntentHelper.createIntent for the
		 * scheme and a failure always shows the same toast.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			lastUrl = uri.toString();

			try {
				Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);

				return true;
			}
			catch (Exception e) {
				Toast.makeText(
						getApplicationContext(),
						R.string.no_app_found_to_open_url,
						Toast.LENGTH_SHORT).show();

				return false;
			}
		}

		/**
		 * Returns true when the WebView must not load the URI itself and false to let it load.
		 * Checks run in order: app links, fixed schemes, external-handler mode, the asset root,
		 * then about:blank. For example, a mailto link starts a view intent and returns true,
		 * while an https link with external handlers off reaches the end, sets lastUrl and returns
		 * false.
		 */
		private boolean handleUrl(WebView view, Uri uri) {
			String scheme = uri.getScheme();
			String url = uri.toString();

			// A failure only shows a toast; the method still returns true, so the WebView never
			// loads an app link.
			if (UriChecks.isAppLink(uri)) {
				if (!IntentHelper.openUri(Html82385.this, uri)) {
					Toast.makeText(getApplicationContext(),
							getString(R.string.failed_to_open_url,
									UriChecks.toDisplayString(uri)),
							Toast.LENGTH_SHORT).show();
				}

				lastUrl = uri.toString();
				return true;
			}
			else if ("tel".equals(scheme)) {
				startActivityForAction(Intent.ACTION_DIAL, UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
				return true;
			}
			else if (!useExternalHandlers && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(UriIntentFactory.convert(uri, 5432), scheme);
				return true;
			}
			else if ("mailto".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
				return true;
			}
			else if ("geo".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			}
			else if ("market".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			}
			else if ("vnd.youtube".equals(scheme)) {
				startActivityForAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			}
			else if (useExternalHandlers) {
				Uri externalUri = null;

				try {
					if (UriChecks.isWebUri(uri)) {
						lastUrl = url;
						return false;
					}

					externalUri = UriIntentFactory.toExternalUri(uri);
					// url is replaced so that lastUrl records the converted form.
					url = externalUri.toString();
					IntentHelper.openUrl(view.getContext(), url);
					lastUrl = url;

					return true;
				}
				catch (ActivityNotFoundException e) {
					Toast.makeText(getApplicationContext(),
							R.string.no_app_found_to_open_url,
							Toast.LENGTH_SHORT).show();
					lastUrl = url;

					return true;
				}
				catch (Exception e) {
					if (UriChecks.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))),
								Toast.LENGTH_SHORT).show();
					} else if (externalUri != null) {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriChecks.toDisplayString(externalUri)),
								Toast.LENGTH_SHORT).show();
						lastUrl = url;

						return true;
					} else {
						Toast.makeText(getApplicationContext(),
								getString(R.string.failed_to_open_url,
										UriChecks.toDisplayString(uri)),
								Toast.LENGTH_SHORT).show();
					}

					lastUrl = url;
					return true;
				}
			}
			else if ("file:///android_asset/webkit/".equals(url)) {
				return false;
			}
			else if ("about:blank".equalsIgnoreCase(url)) {
				Uri lastUri = Uri.parse(lastUrl);

				if (lastUri != null) {
					String lastScheme = lastUri.getScheme();

					if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
						handleUrl(view, lastUri);
						return true;
					}
				}

				view.loadUrl(lastUrl);
				return true;
			}

			// Every other URI is recorded and loaded by the WebView.
			lastUrl = url;
			return false;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.N)
		public boolean shouldOverrideUrlLoading(final WebView view, WebResourceRequest request) {
			final Uri uri = request.getUrl();
			return handleUrl(view, uri);
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// A null or empty URL is blocked by returning true and is still stored in lastUrl.
			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				return handleUrl(view, uri);
			}

			lastUrl = url;
			return true;
		}

		@Override
		public void onPageFinished(WebView view, final String url) {
			pageLoading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}

			// Flushes cookies to storage; this needs the instance created in onCreate.
			CookieSyncManager.getInstance().sync();

			// hide URLs we use to hide webview
			if (url.equals("about:blank")) {
				// Clearing history on the blank page makes canGoBack false, so the back key leaves
				// the activity instead of stepping through the hidden error page.
				view.clearHistory();
			}
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void onPageStarted(WebView view, final String url, Bitmap favicon) {
			// Skipping about:blank keeps pageUrl on the real page for refresh and Retry.
			if (!url.equals("about:blank")) {
				pageUrl = url;
			}

			pageLoading = true;
			startRefreshAnimation();
		}

		@TargetApi(Build.VERSION_CODES.N)
		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			int code = error.getErrorCode();
			// The error code is not used; every main-page error shows the same dialog.
			showNoConnectionDialog(view, request.getUrl().toString());
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			showNoConnectionDialog(view, failingUrl);
		}

		@Override
		public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
			// Later uses of the field check for null, so the destroyed view is never touched
			// again; returning true tells the system the app handled the crash.
			if (webView != null) {
				webView.destroy();
				webView = null;
			}

			return true;
		}

		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (themeId == -1) {
			themeId = ThemeResolver.resolve(this);
		}

		setToolbarTitle(R.string.Html82385_activity_title);

		// Must run before CookieSyncManager.getInstance is used in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);

		webView = (WebView)findViewById(R.id.webView1);
		webView.setWebChromeClient(new GeoChromeClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new ContentWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Databases are stored under the app's own data directory.
		String databasePath = "/data/data/" + getPackageName() + "/databases/";
		webView.getSettings().setDatabasePath(databasePath);
		webView.getSettings().setDomStorageEnabled(true);

		CookieManager.getInstance().setAcceptCookie(true);

		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		// Mixed content mode and third-party cookies exist only from API 21.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}

		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// If no app handles the MIME type, the download URL is passed to IntentHelper instead.
		webView.setDownloadListener(new DownloadListener() {

			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Views the URL with the MIME type the server reported; only
				// ActivityNotFoundException falls back to IntentHelper.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String pageName = "";

		Intent intent = getIntent();
		if (intent != null) {
			pageName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
		}
		// A null or empty extra falls through to the saved state or the default page.
		if ((pageName != null) && (!pageName.equals(""))) {
			pageName = "file:///android_asset/Html82385" + pageName;
			webView.loadUrl(pageName);
		} else {
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);
			} else {
				String url = getString(R.string.Html82385_webview_content);
				webView.loadUrl(url);
			}
		}

		// onDelayedAdLoad repeats this load into the same layout.
		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html82385_activity_title);
	}

	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isParentReachable() {
		// Reachability is delegated to the shared static helper with the "material" key.
		return activityHelper.isReachable(this, "material");
	}

	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	protected void setContentView() {
		setContentView(R.layout.webview_main);
	}

	/**
	 * Null until the options menu is created; startRefreshAnimation and onPageFinished check it
	 * first.
	 */
	MenuItem refreshItem;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.webview_options_menu, menu);

		refreshItem = menu.findItem(R.id.refresh);
		// A load that started before the menu existed has its animation started here.
		if (pageLoading) {
			startRefreshAnimation();
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}

	@Override
	public void onDestroy() {
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)  {
		// The back key first walks the WebView history and leaves the activity only when none is
		// left.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.refresh) {
			if (webView != null) {
				// pageUrl is loaded rather than calling reload, because after an error the current
				// page is about:blank and reload would only repeat that.
				if (pageUrl != null) {
					webView.loadUrl(pageUrl);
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

		// The WebView is paused by name through reflection, and cookie syncing stops until
		// onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Only request code 1 with a pending prompt is handled. Every result must be granted, and
		// an empty result denies: for example [GRANTED, DENIED] gives false. The pending fields
		// are cleared afterwards so a later result cannot answer twice.
		if (requestCode == 1 && geoCallback != null && geoOrigin != null) {
			boolean allowed = true;

			if (grantResults.length > 0) {
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						allowed = false;
						break;
					}
				}
			} else {
				allowed = false;
			}

			geoCallback.invoke(geoOrigin, allowed, false);
			geoCallback = null;
			geoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The state goes into the same bundle that onCreate passes to restoreState when no
			// page extra is given.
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

	protected final void startRefreshAnimation() {
		if (refreshItem != null) {
			// Expanding the item shows the loading animation; onPageFinished collapses it.
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}


}
