/*
 * Shows bundled HTML pages from the app's assets, or a default page from a string resource, inside
 * a WebView set up for JavaScript, storage, cookies and zoom. onCreate wires in a ChromeClient,
 * which handles database quotas and geolocation prompts, and a WebClient, which decides for each
 * link whether the WebView loads it or another app opens it through an intent. The WebClient
 * writes currentUrl and pageLoading as pages start and finish, and the activity reads them for the
 * refresh menu item and the retry dialog. Lifecycle callbacks forward pause and resume to the
 * WebView, start and stop cookie syncing, and save or restore its history across recreation.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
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

public class Html82386 extends AndromoActivity {
   /**
    * One helper instance shared by every instance of this activity; here it is only used to check
    * whether the parent screen is reachable.
    */
   private static AndromoActivity.ActivityHelper sharedHelper = new AndromoActivity.ActivityHelper();
   MenuItem refreshItem;
   /**
    * Last non-blank URL that began loading; refresh reloads it, and the retry dialog compares
    * failing URLs against it.
    */
   private String currentUrl;
   /**
    * True between onResume and onPause; the retry dialog is only shown while this holds.
    */
   private boolean resumed;
   int themeId = -1;
   private int pendingCode = -1;
   /**
    * When true, web links load in place and other schemes are converted and opened externally; it
    * also keeps sms and smsto links from taking their direct branch.
    */
   private boolean externalSchemesOnly = false;
   /**
    * Set when a page starts loading and cleared when it finishes, so a menu created mid-load can
    * show the refresh item expanded.
    */
   private boolean pageLoading = false;
   private boolean geolocationEnabled = false;
   private boolean zoomEnabled = true;
   /**
    * Pending geolocation callback and origin, held while a runtime permission request is in flight
    * and cleared once onRequestPermissionsResult answers.
    */
   private GeolocationPermissions.Callback geoCallback = null;
   private String geoOrigin = null;
   /**
    * Both location permissions are requested together under request code 1.
    */
   private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
   WebView webView;

   /**
    * Calls a no-argument public WebView method by name through reflection; a missing method, or
    * one that throws, is silently ignored, and nothing happens once the WebView has been destroyed
    * and nulled.
    */
   private void callWebViewMethod(String methodName) {
      if(this.webView != null) {
         try {
            WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
         } catch (NoSuchMethodException e) {
            ;
         } catch (IllegalAccessException e) {
            ;
         } catch (InvocationTargetException e) {
            ;
         }
      }

   }

   /**
    * Expands the refresh action view, which acts as the loading indicator; before the menu exists
    * refreshItem is null and this does nothing, and onCreateOptionsMenu catches up later using
    * pageLoading.
    */
   final protected void refreshMenuItem() {
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      }

   }

   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Html82386_activity_title);
   }

   protected String getActivityTypeForAnalytics() {
      return "HTML Archive";
   }

   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   protected boolean isDetailActivity() {
      return false;
   }

   protected boolean isParentReachable() {
      return sharedHelper.isReachable(this, "material");
   }

   protected boolean isToolbarEnabled() {
      return true;
   }

   public void onBackPressed() {
      super.onBackPressed();
   }

   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // themeId starts at -1, so the theme is resolved once per instance.
      if(this.themeId == -1) {
         this.themeId = ThemeResolver.resolve(this);
      }

      this.setToolbarTitle(R.string.Html82386_activity_title);
      // The sync manager must exist before onPause and onResume call getInstance on it.
      android.webkit.CookieSyncManager.createInstance(this);
      this.webView = (WebView)this.findViewById(R.id.webView1);
      // The byte argument only selects the package-visible constructor; its value is ignored.
      this.webView.setWebChromeClient(new Html82386.ChromeClient((byte)0));
      if(this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }

      this.webView.setWebViewClient(new Html82386.WebClient((byte)0));
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);
      android.webkit.CookieManager.getInstance().setAcceptCookie(true);
      android.webkit.CookieManager.getInstance();
      android.webkit.CookieManager.setAcceptFileSchemeCookies(true);
      // Mixed content mode and third-party cookies are only available from API 21, so they are set
      // behind the version check.
      if(Build.VERSION.SDK_INT >= 21) {
         this.webView.getSettings().setMixedContentMode(2);
         android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }

      if(Build.VERSION.SDK_INT > 7) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      // One flag drives built-in zoom, pinch support, overview mode and wide viewport together,
      // while the on-screen zoom buttons stay hidden.
      this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(this.zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
      // Downloads go to any app that can view the URL with the given MIME type; when none exists,
      // the URL is passed to IntentHelper.openUrl instead.
      this.webView.setDownloadListener(new DownloadListener() {
         public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setDataAndType(Uri.parse(url), mimetype);

            try {
               Html82386.this.startActivity(intent);
            } catch (ActivityNotFoundException e) {
               IntentHelper.openUrl(Html82386.this.webView.getContext(), url);
            }

         }
      });
      String navigationPage = "";
      Intent intent = this.getIntent();
      if(intent != null) {
         navigationPage = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
      }

      if(navigationPage != null && !navigationPage.equals("")) {
         String url = "file:///android_asset/Html82386".concat(String.valueOf(navigationPage));
         this.webView.loadUrl(url);
      } else if(savedInstanceState != null) {
         this.webView.restoreState(savedInstanceState);
      } else {
         this.webView.loadUrl(this.getString(R.string.Html82386_webview_content));
      }

      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
   }

   /**
    * Keeps a reference to the refresh item and expands it at once if a page is already loading,
    * since onPageStarted may have run before the menu existed.
    */
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
      this.refreshItem = menu.findItem(R.id.refresh);
      if(this.pageLoading) {
         this.refreshMenuItem();
      }

      return super.onCreateOptionsMenu(menu);
   }

   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
   }

   /**
    * Destroys the WebView before the superclass teardown and nulls the field, so later callbacks
    * such as onKeyDown and onSaveInstanceState skip it.
    */
   public void onDestroy() {
      if (webView != null) {
         webView.destroy();
         webView = null;
      }
      super.onDestroy();
   }

   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back steps back through WebView history before leaving the activity.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   /**
    * Refresh reloads currentUrl when one is known, which requests the real page again even while
    * the view shows about:blank after an error; otherwise it reloads whatever is loaded.
    */
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() != R.id.refresh) {
         return super.onOptionsItemSelected(item);
      } else {
         if(this.webView != null) {
            if(this.currentUrl != null) {
               this.webView.loadUrl(this.currentUrl);
            } else {
               this.webView.reload();
            }
         }

         return true;
      }
   }

   /**
    * Pauses the WebView through reflection, stops cookie syncing and marks the activity as not
    * resumed, so no retry dialog is shown while it is in the background.
    */
   public void onPause() {
      super.onPause();
      this.callWebViewMethod("onPause");
      android.webkit.CookieSyncManager.getInstance().stopSync();
      this.resumed = false;
   }

   /**
    * Answers a geolocation prompt deferred by ChromeClient. Access is granted only when
    * grantResults is non-empty and every entry is 0 (granted); an empty array, as when the request
    * is interrupted, counts as denied. Example: results {0, -1} stop the loop at index 1 and deny.
    */
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(requestCode == 1 && this.geoCallback != null && this.geoOrigin != null) {
         boolean message = false;
         if(grantResults.length > 0) {
            int count = grantResults.length;
            int permission = 0;

            while(true) {
               if(permission >= count) {
                  message = true;
                  break;
               }

               int result = grantResults[permission];
               if(result != 0) {
                  break;
               }

               ++permission;
            }
         }

         // The final false means the WebView does not remember the decision; the pending state is
         // then cleared so a later result cannot reuse it.
         this.geoCallback.invoke(this.geoOrigin, message, false);
         this.geoCallback = null;
         this.geoOrigin = null;
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }

   }

   /**
    * Mirrors onPause: resumes the WebView, restarts cookie syncing and marks the activity as
    * resumed.
    */
   public void onResume() {
      super.onResume();
      this.callWebViewMethod("onResume");
      android.webkit.CookieSyncManager.getInstance().startSync();
      this.resumed = true;
   }

   /**
    * Saves the WebView's back and forward history so that onCreate can restore it when no
    * navigation extra is given.
    */
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(this.webView != null) {
         this.webView.saveState(outState);
      }

   }

   public void onStart() {
      super.onStart();
   }

   public void onStop() {
      super.onStop();
   }

   protected void setContentView() {
      this.setContentView(R.layout.webview_main);
   }

   /**
    * Handles browser-level WebView events: it grows database quotas and links geolocation prompts
    * to runtime permissions.
    */
   final class ChromeClient extends WebChromeClient {
      private ChromeClient() {
      }

      ChromeClient(byte ignored) {
         this();
      }

      /**
       * Grants twice the estimated size each time a database hits its quota; for example, an
       * estimate of 5 MB yields a 10 MB quota.
       */
      public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         quotaUpdater.updateQuota(estimatedSize * 2L);
      }

      /**
       * Denies at once when geolocation is off, and grants when both permissions are already held.
       * Otherwise it stores the callback and origin for onRequestPermissionsResult, then either
       * requests permissions directly or first shows an explanation dialog.
       */
      public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
         if(!Html82386.this.geolocationEnabled) {
            callback.invoke(origin, false, false);
         } else if(android.support.v4.content.ContextCompat.checkSelfPermission(Html82386.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && android.support.v4.content.ContextCompat.checkSelfPermission(Html82386.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
            callback.invoke(origin, true, false);
         } else {
            Html82386.this.geoCallback = callback;
            Html82386.this.geoOrigin = origin;
            // The explanation dialog is only shown when the system reports that a rationale is due
            // for either permission.
            if(!ActivityCompat.shouldShowRequestPermissionRationale(Html82386.this, "android.permission.ACCESS_FINE_LOCATION") && !ActivityCompat.shouldShowRequestPermissionRationale(Html82386.this, "android.permission.ACCESS_COARSE_LOCATION")) {
               ActivityCompat.requestPermissions(Html82386.this, Html82386.locationPermissions, 1);
            } else {
               String message = Html82386.this.getString(R.string.location_permission_request);
               DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
                  public final void onClick(DialogInterface dialog, int which) {
                     // -2 is the negative button and denies the prompt; -1 is the positive button
                     // and requests permissions, whose result arrives in
                     // onRequestPermissionsResult.
                     switch(which) {
                     case -2:
                        Html82386.this.geoCallback.invoke(Html82386.this.geoOrigin, false, false);
                        return;
                     case -1:
                        ActivityCompat.requestPermissions(Html82386.this, Html82386.locationPermissions, 1);
                     default:
                     }
                  }
               };
               // Dismissing the dialog without pressing a button counts as a refusal.
               DialogInterface.OnCancelListener cancelClickListener = new DialogInterface.OnCancelListener() {
                  public final void onCancel(DialogInterface dialog) {
                     Html82386.this.geoCallback.invoke(Html82386.this.geoOrigin, false, false);
                  }
               };
               (new android.support.v7.app.AlertDialog.Builder(Html82386.this)).setMessage(message).setPositiveButton(17039370, okClickListener).setNegativeButton(17039360, okClickListener).setOnCancelListener(cancelClickListener).create().show();
            }
         }

      }
   }

   /**
    * Routes every navigation: ordinary pages load in the WebView and other schemes open as
    * intents, while lastUrl remembers the most recent target so an about:blank navigation can
    * replay it.
    */
   final class WebClient extends WebViewClient {
      String lastUrl;

      private WebClient() {
         this.lastUrl = "";
      }

      WebClient(byte ignored) {
         this();
      }

      /**
       * Acts only when the failed URL is the page currently shown, so failures for any other URL
       * do nothing; the view is blanked and, if the activity is in the foreground, a dialog offers
       * to reload currentUrl.
       */
      private void showRetryDialog(final WebView view, String failingUrl) {
        if(Html82386.this.currentUrl != null && Html82386.this.currentUrl.equals(failingUrl)) {
            // onPageStarted does not store about:blank as currentUrl, so Retry still targets the
            // failed page, and onPageFinished clears history after the blank page.
            view.loadUrl("about:blank");
            if(Html82386.this.resumed && !Html82386.this.isFinishing()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82386.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        if(Html82386.this.currentUrl != null) {
                            view.loadUrl(Html82386.this.currentUrl);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        }
      }

      /**
       * Records the URI as lastUrl before launching, and reports failure with a toast and false
       * when the intent cannot be built or started.
       */
      private boolean launchUriIntent(Uri uri, String scheme) {
         this.lastUrl = uri.toString();

         try {
            Intent e = IntentHelper.createIntent(uri, scheme);
            Html82386.this.startActivity(e);
            return true;
         } catch (Exception ex) {
            Toast.makeText(Html82386.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
         }
      }

      /**
       * Returns true when the navigation was handled here and the WebView must not load it, or
       * false to let the WebView load it. Branches are tried in order: app links, tel, sms and
       * smsto unless externalSchemesOnly, mailto, geo, market, vnd.youtube, then the
       * externalSchemesOnly rules, the asset webkit folder, about:blank replay, and finally normal
       * loading.
       */
      private boolean handleUrl(WebView view, Uri uri) {
         String scheme = uri.getScheme();
         String url = uri.toString();
         if(UriChecks.isAppLink(uri)) {
            if(!IntentHelper.openUri(Html82386.this, uri)) {
               Toast.makeText(Html82386.this.getApplicationContext(), Html82386.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(uri)}), Toast.LENGTH_SHORT).show();
            }

            this.lastUrl = uri.toString();
            return true;
         } else if("tel".equals(scheme)) {
            // tel links open the dialer with the normalized number instead of placing a call.
            this.startIntentWithFallback("android.intent.action.DIAL", UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
            return true;
         } else if(!Html82386.this.externalSchemesOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            this.launchUriIntent(UriIntentFactory.convert(uri, 5432), scheme);
            return true;
         } else if("mailto".equals(scheme)) {
            this.startIntentWithFallback("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
            return true;
         } else if("geo".equals(scheme)) {
            this.startIntentWithFallback("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
            return true;
         } else if("market".equals(scheme)) {
            this.startIntentWithFallback("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
            return true;
         } else if("vnd.youtube".equals(scheme)) {
            this.startIntentWithFallback("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
            return true;
         } else if(Html82386.this.externalSchemesOnly) {
            Uri intentUri = null;
            String errorContext = null;

            Html82386 applicationContext;
            Object[] result;
            try {
               if(UriChecks.isWebUri(uri)) {
                  this.lastUrl = url;
                  return false;
               }

               intentUri = UriIntentFactory.toExternalUri(uri);
               errorContext = intentUri.toString();

               // A missing handler is reported here, which leaves the outer catch for other
               // exceptions, such as a failing conversion.
               try {
                  IntentHelper.openUrl(view.getContext(), errorContext);
               } catch (ActivityNotFoundException e) {
                  Toast.makeText(Html82386.this.getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
               }

               this.lastUrl = errorContext;
               return true;
            } catch (Exception e) {
               if(UriChecks.isWebUri(uri)) {
                  applicationContext = Html82386.this;
                  result = new Object[]{UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))};
                  Toast.makeText(Html82386.this.getApplicationContext(), applicationContext.getString(R.string.failed_to_open_url, result), Toast.LENGTH_SHORT).show();
                  this.lastUrl = url;
                  return true;
               } else {
                  if(intentUri != null) {
                     Toast.makeText(Html82386.this.getApplicationContext(), Html82386.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(intentUri)}), Toast.LENGTH_SHORT).show();
                     this.lastUrl = errorContext;
                     return true;
                  } else {
                     applicationContext = Html82386.this;
                     result = new Object[]{UriChecks.toDisplayString(uri)};
                     Toast.makeText(Html82386.this.getApplicationContext(), applicationContext.getString(R.string.failed_to_open_url, result), Toast.LENGTH_SHORT).show();
                     this.lastUrl = url;
                     return true;
                  }
               }
            }
         } else if("file:///android_asset/webkit/".equals(url)) {
            return false;
         } else if("about:blank".equalsIgnoreCase(url)) {
            Uri prevUri = Uri.parse(this.lastUrl);
            boolean override = false;
            if(prevUri != null) {
               String prevScheme = prevUri.getScheme();
               if("andromo".equals(prevScheme) || "tel".equals(prevScheme) || "mailto".equals(prevScheme) || "geo".equals(prevScheme) || "market".equals(prevScheme) || "vnd.youtube".equals(prevScheme) || "sms".equals(prevScheme) || "smsto".equals(prevScheme)) {
                  override = true;
               }
            }

            if(override) {
               this.handleUrl(view, prevUri);
            } else {
               view.loadUrl(this.lastUrl);
            }

            return true;
         } else {
            this.lastUrl = url;
            return false;
         }
      }

      /**
       * Like launchUriIntent, but with an explicit action and a message chosen by the caller; a
       * message of 0 suppresses the toast.
       */
      private boolean startIntentWithFallback(String action, Uri uri, int errorMessage) {
         this.lastUrl = uri.toString();

         try {
            Intent e = new Intent(action, uri);
            Html82386.this.startActivity(e);
            return true;
         } catch (Exception ex) {
            if(errorMessage != 0) {
               Toast.makeText(Html82386.this.getApplicationContext(), errorMessage, Toast.LENGTH_SHORT).show();
            }

            return false;
         }
      }

      public final void onLoadResource(WebView view, String url) {
      }

      /**
       * Clears the loading flag, collapses the refresh indicator and flushes cookies; after
       * about:blank it also wipes history so Back cannot return to the blank error page.
       */
      public final void onPageFinished(WebView view, String url) {
         Html82386.this.pageLoading = false;
         if(Html82386.this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(Html82386.this.refreshItem);
         }

         android.webkit.CookieSyncManager.getInstance().sync();
         if(url.equals("about:blank")) {
            view.clearHistory();
         }

      }

      /**
       * about:blank is not recorded as currentUrl, so refresh and retry keep targeting the page
       * that failed.
       */
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         if(!url.equals("about:blank")) {
            Html82386.this.currentUrl = url;
         }

         Html82386.this.pageLoading = true;
         Html82386.this.refreshMenuItem();
      }

      /**
       * Older error callback, which takes only the failing URL; both overloads pass that URL to
       * showRetryDialog.
       */
      public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         this.showRetryDialog(view, failingUrl);
      }

      @TargetApi(24)
      public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
         int errorCode = error.getErrorCode();
         this.showRetryDialog(view, request.getUrl().toString());
      }

      /**
       * Destroys the dead WebView and returns true to report the crash as handled, which keeps the
       * app process alive; the field is nulled so later calls skip it.
       */
      public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
         if(Html82386.this.webView != null) {
            Html82386.this.webView.destroy();
            Html82386.this.webView = null;
         }

         return true;
      }

      public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      /**
       * Request-based overload; both overloads delegate to handleUrl.
       */
      @TargetApi(24)
      public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         return this.handleUrl(view, request.getUrl());
      }

      /**
       * A null or empty URL is swallowed: it is recorded as lastUrl and not loaded.
       */
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
         if(url != null && !url.equals("")) {
            Uri uri = Uri.parse(url);
            return this.handleUrl(view, uri);
         } else {
            this.lastUrl = url;
            return true;
         }
      }
   }
}
