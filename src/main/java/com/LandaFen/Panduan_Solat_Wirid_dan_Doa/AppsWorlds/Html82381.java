/*
 * Shows one WebView screen with a toolbar, a content ad and a refresh action, displaying either a
 * bundled HTML asset page or a configured start page. onCreate configures the WebView (JavaScript,
 * storage, cookies, zoom, downloads) and then loads, in order of preference, a page named in the
 * launching intent, saved state, or a default resource string. PageWebViewClient decides for each
 * link whether the WebView loads it or another app handles it, tracking lastUrl and reloadUrl, and
 * replaces a failed page with about:blank plus a retry dialog. ChromeWebClient answers page
 * geolocation prompts, parking the callback in pendingGeoCallback and pendingGeoOrigin until
 * onRequestPermissionsResult answers it. The lifecycle methods pause and resume the WebView and
 * cookie syncing, and keep the resumed flag that gates the error dialog.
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

public class Html82381 extends AndromoActivity {
	/**
	 * Request code that onRequestPermissionsResult matches in order to route a result to the
	 * pending geolocation callback.
	 */
	private static final int LOCATION_PERMISSION_CODE = 1;
	/**
	 * Both location permissions are requested together, and the result counts as granted only if
	 * every entry is granted.
	 */
	private static String[] LOCATION_PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
	
	/**
	 * Static and shared by all instances; used here only to test whether the "material" parent is
	 * reachable.
	 */
	private static AndromoActivity.ActivityHelper materialChecker = new AndromoActivity.ActivityHelper();
	
	WebView webView;
	MenuItem refreshItem;
	/**
	 * Last non-blank URL whose load started. Refresh and Retry reload it, and handleLoadError acts
	 * only on a failure of exactly this URL.
	 */
	private String reloadUrl;
	/**
	 * True between onResume and onPause; the no-connection dialog is shown only while it is true.
	 */
	private boolean resumed;

	/**
	 * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
	 */
	int configId = -1;
	private int savedStateId = -1;
	/**
	 * When true, sms links skip their own branch, and non-web links go to other apps while web
	 * links still load in place.
	 */
	private boolean openExternally = false;
	/**
	 * Set by onPageStarted and onPageFinished so that a menu built mid-load can still expand the
	 * refresh item.
	 */
	private boolean loading = false;
	/**
	 * While false, every geolocation prompt is denied at once and the WebView setting is left off.
	 */
	private boolean geolocationEnabled = false;
	/**
	 * Drives every zoom and viewport setting in onCreate.
	 */
	private boolean zoomEnabled = true;
	/**
	 * Held while a permission request or rationale dialog is open; cleared after
	 * onRequestPermissionsResult delivers the answer.
	 */
	private GeolocationPermissions.Callback pendingGeoCallback = null;
	private String pendingGeoOrigin = null;
	
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return materialChecker.isReachable(this, "material");
	}
	
	protected boolean isDetailActivity() {
		return false;
	}
	
	protected boolean isToolbarEnabled() {
		return true;
	}
	
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

    protected void setContentView() {
    	setContentView(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.webview_main);
    }

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Html82381_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "HTML Archive";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		if (configId == -1) {
			configId = ThemeResolver.resolve(this);
		}
		
		setToolbarTitle(R.string.Html82381_activity_title);

		// CookieSyncManager.getInstance, used in onPause, onResume and onPageFinished, needs
		// createInstance to have been called first.
		CookieSyncManager.createInstance(this);
		webView = (WebView) findViewById(R.id.webView1);
		webView.setWebChromeClient(new ChromeWebClient());
		if (geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}
		webView.setWebViewClient(new PageWebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		// Web SQL databases go under the app's private data directory.
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		CookieManager.getInstance().setAcceptCookie(true);
		
		
		CookieManager.getInstance();
		CookieManager.setAcceptFileSchemeCookies(true);
		// These APIs exist from API 21; compatibility mode lets secure pages load some insecure
		// content.
		if (Build.VERSION.SDK_INT >= 21) {
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		if (Build.VERSION.SDK_INT > 7) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		// With zoom enabled, pinch zoom works but the on-screen buttons stay hidden, and overview
		// mode with a wide viewport fits the page to the screen width.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);

		// A download is offered to other apps as an ACTION_VIEW intent typed with the server's
		// MIME type; if no app takes it, IntentHelper.openUrl gets the URL instead.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(final String url, String userAgent, final String contentDisposition, final String mimeType, long contentLength) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);					
				intent.setDataAndType(Uri.parse(url), mimeType);

				try {
					startActivity(intent);
				} catch (ActivityNotFoundException e) {
					IntentHelper.openUrl(webView.getContext(), url);
				}
			}
		});

		String url = "";
		Intent intent = getIntent();
		if (intent != null) {
			url = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
		}

		// An empty extra counts as missing.
		if (url != null && !url.equals("")) {
			url = "file:///android_asset/" + "Html82381" + url;
			webView.loadUrl(url);
		} else if (savedInstanceState != null) {
			// Because the intent stays the same when the activity is recreated, a screen started
			// with a page extra reloads that page instead of restoring its state.
			webView.restoreState(savedInstanceState);
		} else {
			webView.loadUrl(getString(R.string.Html82381_webview_content));
		}
		
		// onDelayedAdLoad repeats this same call into the same layout.
		AdLoader.loadAd(this, (LinearLayout)Html82381.this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
}

     @Override
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout)Html82381.this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
	}
     
    public void onBackPressed() {

		super.onBackPressed();
    }

    /**
     * Calls a no-argument WebView method by name through reflection, skipping it when the WebView
     * is gone and ignoring any reflection failure; onPause and onResume use it.
     */
    private void invokeWebViewMethod(String methodName) {
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
				// expected with older API levels
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}

    /**
     * Expands the refresh item's action view while a page loads; onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshItem() {
		if (refreshItem != null) {
			android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
		}
	}

	final class PageWebViewClient extends WebViewClient {
		/**
		 * Last URL passed through the override logic, replayed when an about:blank request
		 * arrives.
		 */
		String lastUrl = "";
	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
	        // about:blank is skipped so that refresh and Retry target the real page, not the
	        // placeholder that handleLoadError loads.
	        if (!url.equals("about:blank")) {
				reloadUrl = url;
			}
			loading = true;
			updateRefreshItem();
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
			loading = false;
			if (refreshItem != null) {
				android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
			}
			CookieSyncManager.getInstance().sync();
			// Clears the whole back list once the blank placeholder has finished loading.
			if (url.equals("about:blank")) {
				view.clearHistory();
			}
	    }

		/**
		 * Records the URI before trying; returns true if an activity started, otherwise shows a
		 * toast and returns false.
		 */
		private boolean launchIntentForUri(Uri uri, String scheme) {
			try {
				lastUrl = uri.toString();
				final Intent intent = IntentHelper.createIntent(uri, scheme);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
				return false;
			}
		}

		/**
		 * A messageResource of 0 makes a failure silent.
		 */
		private boolean launchIntentWithAction(String action, Uri uri, int messageResource) {
			try {
				lastUrl = uri.toString();
				final Intent intent = new Intent(action, uri);
				startActivity(intent);
				return true;
			} catch (Exception e) {
				if (messageResource != 0) {
					Toast.makeText(getApplicationContext(), messageResource, Toast.LENGTH_SHORT).show();
				}
				return false;
			}
		}

		private boolean handleUrlOverride(WebView view, Uri uri) {
			final String scheme = uri.getScheme();
			final String urlString = uri.toString();

			if (UriChecks.isAppLink(uri)) {
				if (!IntentHelper.openUri(Html82381.this, uri)) {
					Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
				}
				lastUrl = uri.toString();
				return true;
			} else if ("tel".equals(scheme)) {			
				// Opens the dialer with the normalized number rather than placing a call.
				launchIntentWithAction(Intent.ACTION_DIAL, UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
				return true;
			} else if (!openExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
				launchIntentForUri(UriIntentFactory.convert(uri, 5432), scheme);
				return true;
			} else if ("mailto".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
				return true;
			} else if ("geo".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
				return true;
			} else if ("market".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
				return true;
			} else if ("vnd.youtube".equals(scheme)) {
				launchIntentWithAction(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
				return true;
			} else if (openExternally) {
				Uri openUri = null;
				try {
					if (UriChecks.isWebUri(uri)) {
						lastUrl = urlString;
						return false;
					}

					openUri = UriIntentFactory.toExternalUri(uri);
					final String processedUrl = openUri.toString();
					
					try {
						IntentHelper.openUrl(view.getContext(), processedUrl);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
					}
					lastUrl = processedUrl;
					return true;
				} catch (Exception ex) {	
					if (UriChecks.isWebUri(uri)) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))), Toast.LENGTH_SHORT).show(); 
					} else if (openUri != null) {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(openUri)), Toast.LENGTH_SHORT).show();
						lastUrl = openUri.toString();
						return true;
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();						
					}					
				}

				lastUrl = urlString;
				return true;
			} else {
				// This internal asset URL is always loaded normally.
				if ("file:///android_asset/webkit/".equals(urlString)) {
					return false;
				} else if ("about:blank".equalsIgnoreCase(urlString)) {
					boolean overrideUrl = false;
					final Uri parsedLastUri = Uri.parse(lastUrl);
					if (parsedLastUri != null) {
						final String lastScheme = parsedLastUri.getScheme();
						if ("andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme)
								|| "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme)
								|| "sms".equals(lastScheme) || "smsto".equals(lastScheme)) {
							overrideUrl = true;
						}
					}

					if (overrideUrl) {
						handleUrlOverride(view, parsedLastUri);
					} else {
						view.loadUrl(lastUrl);
					}
					return true;
				} else {
					lastUrl = urlString;
					return false;
				}
			}
		}

	    /**
	     * API 24+ entry point; shares the logic with the String overload.
	     */
	    @TargetApi(24)
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
	        return  handleUrlOverride(view, request.getUrl());
	    }

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A null or empty URL is consumed and nothing is loaded.
			if (url == null || url.equals("")) {
				lastUrl = url;
				return true;
			} else {
				return handleUrlOverride(view, Uri.parse(url));
			}
		}

	    @Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	        return super.shouldInterceptRequest(view, url);
	    }

	    @Override
	    public void onLoadResource(WebView view, String url) {
	    }

	    /**
	     * After a renderer crash the WebView is destroyed and the field nulled so later null
	     * checks skip it; returning true tells the system the app handled the crash.
	     */
	    @Override
	    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
	        if(webView != null) {
	            webView.destroy();
	            webView = null;
	        }
	        return true;
	    }

        @Override
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	        handleLoadError(view, failingUrl);
	    }

        @TargetApi(24)
	    @Override
	    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
	        final int code = error.getErrorCode();

	        handleLoadError(view, request.getUrl().toString());
	    }

	    /**
	     * Only a failure of the current reloadUrl swaps in about:blank, and the dialog appears
	     * only while resumed and not finishing. Retry loads reloadUrl again.
	     */
	    private void handleLoadError(WebView view, String url) {
			if (reloadUrl != null && reloadUrl.equals(url)) {
				view.loadUrl("about:blank");

				if (Html82381.this.resumed) {
					if (Html82381.this.isFinishing()) {
						return;
					}

					android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82381.this);
					builder.setTitle("No Internet connection");
					builder.setMessage("Please check your connection and try again.");

					builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							if (reloadUrl != null) {
								view.loadUrl(reloadUrl);
							}
						}
					});

					builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							arg0.dismiss();
						}
					});
					builder.create().show();
				}
			}
		}
	  }
	
	final class ChromeWebClient extends WebChromeClient {
	    @Override
	    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
	        // Grants twice the estimated size; a 5 MB estimate yields a 10 MB quota.
	        quotaUpdater.updateQuota(estimatedSize * 2);
	    }
	    @Override
	    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
	    	if (geolocationEnabled) {
		    	// With both permissions already held the origin is allowed at once; the final
		    	// false means the choice is not remembered.
		    	if (android.support.v4.content.ContextCompat.checkSelfPermission(Html82381.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
		    			&& android.support.v4.content.ContextCompat.checkSelfPermission(Html82381.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
		    		callback.invoke(origin, true, false);
		    	} else {
					pendingGeoCallback = callback;
					pendingGeoOrigin = origin;
					
					// Without a rationale to show, permissions are requested directly. Otherwise
					// an explanation dialog comes first, where OK requests them and Cancel or back
					// denies.
					if (!ActivityCompat.shouldShowRequestPermissionRationale(Html82381.this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html82381.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {			
						ActivityCompat.requestPermissions(Html82381.this, LOCATION_PERMISSIONS, LOCATION_PERMISSION_CODE);
					} else {
						String message = getString(R.string.location_permission_request);
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Html82381.this, LOCATION_PERMISSIONS, LOCATION_PERMISSION_CODE);
						            break;

						        case DialogInterface.BUTTON_NEGATIVE:
									pendingGeoCallback.invoke(pendingGeoOrigin, false, false);						        	
						            break;
						        }
						    }
						};
			
						DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
							}
						};

						android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82381.this);
						builder.setMessage(message)
							.setPositiveButton(android.R.string.ok, dialogClickListener)
						    .setNegativeButton(android.R.string.cancel, dialogClickListener)
							.setOnCancelListener(cancelListener)
						    .create().show();		
					}
		    	}
	    	} else {
	    		// Geolocation turned off: deny.
	    		callback.invoke(origin, false, false);
	    	}
	    }
	}
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView through reflection and stops cookie syncing until onResume.
		invokeWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only location requests that have a pending callback; everything else goes to the
		// superclass.
		if (requestCode == LOCATION_PERMISSION_CODE && pendingGeoCallback != null && pendingGeoOrigin != null) {
			boolean permissionsGranted = true;
			// Empty results, as from an interrupted request, count as denied; {GRANTED, DENIED}
			// also gives false.
			if (grantResults.length > 0) {
				for (final int grantResult: grantResults) {
					if (grantResult != PackageManager.PERMISSION_GRANTED) {
						permissionsGranted = false;
						break;
					}
				}
			} else {
				permissionsGranted = false;
			}

			pendingGeoCallback.invoke(pendingGeoOrigin, permissionsGranted, false);
			// Cleared so a later result cannot reuse the answered callback.
			pendingGeoCallback = null;
			pendingGeoOrigin = null;
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

    @SuppressWarnings("deprecation")
	@Override
	public void onResume() {
		super.onResume();
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		resumed = true;
	}

	@Override
	public void onDestroy() {
		// The WebView is destroyed before super.onDestroy and nulled so any late callbacks skip
		// it.
		if (webView != null) {
			webView.destroy();
			webView = null;
		}
		super.onDestroy();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (webView != null) {
			// The WebView's back/forward list goes into the same bundle, which onCreate restores
			// when no page extra is present.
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

	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		// Back steps through WebView history first and leaves the screen only when none remains.
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.menu.webview_options_menu, menu);
		// onPageStarted may have run before this item existed, so an ongoing load expands it here.
		refreshItem = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh);
		if (loading) {
			updateRefreshItem();
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection

		final boolean result;
		if (item.getItemId() == R.id.refresh) {
	    	if (webView != null) {
				// Preferring reloadUrl means that after an error the failed page reloads, not the
				// about:blank placeholder.
				if (reloadUrl != null) {
					webView.loadUrl(reloadUrl);
				} else {
					webView.reload();
				}
	    	}
	    	result = true;
		} else {
	    	result = super.onOptionsItemSelected(item);
		}

		return result;
	}
}
