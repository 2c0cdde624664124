/*
 * Hosts a WebView that shows bundled HTML pages or a configured content URL, with a refresh menu
 * item, back-key history navigation, saved-state restore and a content ad slot. onCreate
 * configures the view and installs two helper clients: UrlWebViewClient decides which links stay
 * in the WebView and which go to external intents, and ChromeEventClient answers storage-quota and
 * geolocation prompts. The clients share the activity's fields: lastUrl drives retry and refresh,
 * pageLoading drives the refresh animation, and the pending geolocation fields carry a prompt
 * across the permission request until onRequestPermissionsResult answers it. The WebView can be
 * destroyed and nulled while the activity lives, so later callers check it for null.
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

public class Html82376 extends AndromoActivity
{
   /**
    * Set in onCreate and nulled by onDestroy or onRenderProcessGone; every later use must tolerate
    * null.
    */
   WebView	 webView;
   MenuItem  refreshItem;

   /**
    * True between onResume and onPause; the load-error dialog is shown only while this is true.
    */
   private boolean   resumed;
   /**
    * Last non-blank URL whose load started; used to recognise a failed main page load, to retry it
    * and to refresh.
    */
   private String	  lastUrl;
   /**
    * -1 means no theme has been resolved yet; onCreate resolves it once.
    */
   int themeId	   = -1;


   private int pendingCode = -1;
   private boolean externalHandlingEnabled = false;
   /**
    * Lets onCreateOptionsMenu start the refresh animation if a page began loading before the menu
    * existed.
    */
   private boolean pageLoading = false;
   private boolean geolocationEnabled = false;
   private boolean zoomEnabled = true;
   /**
    * Held between a geolocation prompt and the permission result so the web page gets its answer
    * once the user decides.
    */
   private GeolocationPermissions.Callback pendingGeoCallback = null;
   private String pendingGeoOrigin = null;
   /**
    * Both location permissions are requested together under request code 1, the code
    * onRequestPermissionsResult matches.
    */
   private static String[] locationPermissions = new String[] { Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION };

   /**
    * Calls a public no-argument WebView method by name, so a missing method or a failed call is
    * silently ignored instead of crashing a lifecycle callback.
    */
   private void invokeWebViewMethod(String methodName) {
      if (webView != null) {
         try {
            // getMethod finds public methods only, including inherited ones; the lookup takes no
            // parameter types, so only no-argument overloads match.
            Method method = WebView.class.getMethod(methodName);
            method.invoke(webView);
         } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException ignored) {

         }
      }
   }

   //region Refresh Animation

   protected final void startRefreshAnimation() {
      // The item is null until onCreateOptionsMenu runs, so early page starts are recorded in
      // pageLoading instead.
      if (this.refreshItem != null)
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
   }

   //endregion

	//region Setup webview

   @Override
   protected void setContentView() {
      setContentView(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.webview_main);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {

      super.onCreate(savedInstanceState);

      // Resolve the theme only when no value is set, so a preset themeId is kept.
      if (themeId == -1) {
         themeId = ThemeResolver.resolve(this);
      }

      setToolbarTitle(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Html82376_activity_title);

      // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
      // onPageFinished.
      CookieSyncManager.createInstance(this);

      this.webView = (WebView) this.findViewById(R.id.webView1);

      this.webView.setWebChromeClient(new Html82376.ChromeEventClient());
      
		if (geolocationEnabled) {
			this.webView.getSettings().setGeolocationEnabled(true);

		}
		
      this.webView.setWebViewClient(new Html82376.UrlWebViewClient());

      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      // Web SQL databases are stored under the app's private data directory, built from the
      // package name.
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);

      // Enable cookies
      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.getInstance().setAcceptFileSchemeCookies(true);

		// Mixed-content mode and third-party cookies exist only from API 21, so older devices skip
		// both calls.
		if (Build.VERSION.SDK_INT >= 21) {
			this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}
		
		if (Build.VERSION.SDK_INT > 7)
      {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      // Zoom gestures and wide viewport follow zoomEnabled together; on-screen zoom buttons stay
      // hidden either way, so pinch zoom works without visible controls.
      this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(zoomEnabled);

      // Downloads are handed to another app instead of being saved by the WebView.
      webView.setDownloadListener(new DownloadListener()
      {
         @Override
         public void onDownloadStart(String url, String userAgent,
                                     String contentDisposition, String mimetype,
                                     long contentLength)
         {
            // The intent carries the server's MIME type so an app able to handle that type can be
            // chosen.
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setDataAndType(Uri.parse(url), mimetype);
            try {
               startActivity(i);
            } catch (android.content.ActivityNotFoundException ex){
               // When no app accepts the typed intent, the bare URL is opened instead without the
               // MIME type.
               IntentHelper.openUrl(webView.getContext(), url);
            }
         }
      });

      // A page can come from the intent extra, from the saved state or from the content URL
      // resource, checked in that order; a non-empty extra wins even over saved state, so the
      // named page is loaded fresh.
      String pageToLoad = "";
      Intent intent = getIntent();
      if (intent != null)
      {
         pageToLoad = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
      }

      if (pageToLoad != null && !pageToLoad.equals(""))
      {
         String url = "file:///android_asset/Html82376" + pageToLoad;
         this.webView.loadUrl(url);

      }
      else if (savedInstanceState != null)
      {
         // Load last saved state
         this.webView.restoreState(savedInstanceState);
      }
      else
      {
         // Load file path as content url
         String contentUrl = this.getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Html82376_webview_content);
         this.webView.loadUrl(contentUrl);
      }

      // Loads the content ad into the layout slot now; onDelayedAdLoad repeats the same call
      // later.
      LinearLayout layout = (LinearLayout) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.contentAdLayout);
      AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
   }

   //endregion

  //region Activity lifecycles

   @Override
   protected String getActivityTitleForAnalytics()
   {
      return getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Html82376_activity_title);
   }

   @Override
   protected String getActivityTypeForAnalytics()
   {
      return "HTML Archive";
   }

   @Override
   public void onStart()
   {
      super.onStart();
      
   }

   @Override
   public void onStop()
   {
      super.onStop();
      
   }

   @Override
   public void onDestroy()
   {
      // Destroy the WebView before the superclass teardown and drop the reference so no later
      // callback uses a dead view.
      if (webView != null)
      {
         webView.destroy();
         webView = null;
      }
      super.onDestroy();
      
   }

   @Override
   public void onBackPressed() {
      super.onBackPressed();
   }

   @Override
   public void onPause()
   {
      super.onPause();

      // Pausing the WebView and cookie syncing together stops page work while the activity is in
      // the background; onResume reverses both.
      invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
      resumed = false;
      
   }

   @Override
   public void onResume()
   {
      super.onResume();

      invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
      resumed = true;
      
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      return parentChecker.isReachable(this, "material");
   }

   @Override
   protected boolean isToolbarEnabled()
   {
      return true;
   }

   @Override
   protected boolean getHandleCustomWindowColor() {
      return false;
   }

   private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();

   //endregion

   final class UrlWebViewClient extends WebViewClient {
      /**
       * Remembers the last URL this client routed, so a navigation to about:blank can replay it;
       * it starts empty.
       */
      String currentUrl;

      UrlWebViewClient() {
         this.currentUrl = "";
      }

      /**
       * Only a failure of the page the user is on, matched against lastUrl, triggers handling;
       * errors for other resources are ignored.
       */
      private void handleLoadError(final WebView view, String url) {
         if (lastUrl != null && lastUrl.equals(url)) {
            // Replaces the error page with a blank page; onPageStarted does not record
            // about:blank, so lastUrl still names the failed page for retry.
            view.loadUrl("about:blank");

            // Showing a dialog on a paused or finishing activity is skipped; the blank page stays
            // until the user refreshes.
            if (resumed && !isFinishing()) {
               android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html82376.this);

               dialogBuilder.setTitle("No Internet connection"); //TODO: Localization
               dialogBuilder.setMessage("Please check your connection and try again."); //TODO: Localization
               dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() { //TODO: Localization
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     // Retry reloads the remembered page; a failure there returns here and shows
                     // the dialog again.
                     if (lastUrl != null)
                        view.loadUrl(lastUrl);
                  }
               });
               dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() { //TODO: Localization
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                     dialog.dismiss();
                  }
               });
               dialogBuilder.create().show();
            }
         }
      }

      @Override
      public void onReceivedError(final WebView view, int errorCode, String description, String url) {
         handleLoadError(view, url);
      }

      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
         int errorCode = error.getErrorCode();
         // The newer callback reports sub-resource failures too; handleLoadError filters them by
         // comparing the request URL with lastUrl.
         handleLoadError(view, request.getUrl().toString());
      }

      @Override
      public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
         // A WebView whose renderer has gone cannot be reused, so it is destroyed and the field
         // nulled; the null checks elsewhere then skip it.
         if (webView != null) {
            webView.destroy();
            webView = null;
         }

         // Returning true tells the system the app handled the crash, so the process is not
         // killed.
         return true;
      }

      @TargetApi(Build.VERSION_CODES.N)
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         return handleUrlOverride(view, request.getUrl());
      }

      @SuppressWarnings("deprecation")
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
         // A null or empty URL is swallowed: nothing loads, and currentUrl records it.
         if (url == null || url.equals("")) {
            currentUrl = url;
            return true;
         }

         return handleUrlOverride(view, Uri.parse(url));
      }

      private boolean handleUrlOverride(WebView view, Uri uri) {
         final String scheme = uri.getScheme();
         final String uriString = uri.toString();

         // Links are matched in a fixed order: app links first, then tel, sms, mailto, geo, market
         // and vnd.youtube schemes, then the external-handling rules, then the blank and asset
         // cases; the first match decides.
         if (UriChecks.isAppLink(uri)) {
            if (!IntentHelper.openUri(Html82376.this, uri)) {
               Toast.makeText(getApplicationContext(),
                     getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)),
                     Toast.LENGTH_SHORT).show();
            }

            // currentUrl is set even when opening fails, so a later about:blank navigation knows
            // what was last requested.
            currentUrl = uri.toString();
            return true;
         }

         // Telephone links are normalised, then converted, and opened in the dialer rather than
         // dialled directly.
         if ("tel".equals(scheme)) {
            launchIntent(Intent.ACTION_DIAL,
                  UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432),
                  R.string.dialer_not_available);
            return true;
         }

         // SMS links go to the external intent only when general external handling is off;
         // otherwise they fall through to the external-handling branch below.
         if (!externalHandlingEnabled && ("sms".equals(scheme) || "smsto".equals(scheme))) {
            Uri sendUri = UriIntentFactory.convert(uri, 5432);
            openExternalIntent(sendUri, scheme);
            return true;
         }

         if ("mailto".equals(scheme)) {
            launchIntent(Intent.ACTION_VIEW,
                  UriIntentFactory.convert(uri, 5418),
                  R.string.no_email_clients_configured);
            return true;
         }

         if ("geo".equals(scheme)) {
            launchIntent(Intent.ACTION_VIEW,
                  UriIntentFactory.convert(uri, 5418),
                  R.string.no_app_found_to_open_map_location);
            return true;
         }

         if ("market".equals(scheme)) {
            launchIntent(Intent.ACTION_VIEW,
                  UriIntentFactory.convert(uri, 5432),
                  R.string.no_app_found_to_open_market_link);
            return true;
         }

         if ("vnd.youtube".equals(scheme)) {
            launchIntent(Intent.ACTION_VIEW,
                  UriIntentFactory.convert(uri, 5383),
                  R.string.no_app_found_to_open_url);
            return true;
         }

         // In this mode web URLs stay in the WebView and every other URI is converted and sent to
         // another app.
         if (externalHandlingEnabled) {
            String uriToStart = null;
            Uri actionViewUri = null;

            try {
               // Returning false lets the WebView load http or https links itself.
               if (UriChecks.isWebUri(uri)) {
                  currentUrl = uriString;
                  return false;
               }
               // An exception from conversion or opening skips the rest of this block and falls
               // through to the failure toast below.
               actionViewUri = UriIntentFactory.toExternalUri(uri);
               uriToStart = actionViewUri.toString();
               try {
                  IntentHelper.openUrl(view.getContext(), uriToStart);
               } catch (ActivityNotFoundException e) {
                  Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
               }
               currentUrl = uriToStart;
               return true;
            } catch (Exception ignored) {
            }

            // The toast names the converted URI when conversion succeeded, otherwise the original
            // URI, formatted further when it is a web URI.
            String message = "";
            if (UriChecks.isWebUri(uri)) {
               message = getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(uri)));
            } else if (actionViewUri != null){
               message = getString(R.string.failed_to_open_url, UriChecks.toDisplayString(actionViewUri));
               Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
               currentUrl = uriToStart;
               return true;
            } else {
               message = getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri));
            }

            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            currentUrl = uriString;
            return true;

         } else if ("file:///android_asset/webkit/".equals(uriString)) {
            // The bundled WebKit asset path is always loaded by the WebView itself.
            return false;
         } else if ("about:blank".equalsIgnoreCase(uriString)) {
            // A navigation to about:blank replays the last routed URL instead of showing a blank
            // page; a tel link, for example, is routed to the dialer again rather than loaded.
            Uri currentUri = Uri.parse(currentUrl);
            boolean isSpecialUri = false;
            if (currentUri != null) {
               String currentScheme = currentUri.getScheme();
               isSpecialUri =
                     "andromo".equals(currentScheme) ||
                           "tel".equals(currentScheme) ||
                           "mailto".equals(currentScheme) ||
                           "geo".equals(currentScheme) ||
                           "market".equals(currentScheme) ||
                           "vnd.youtube".equals(currentScheme) ||
                           "sms".equals(currentScheme) ||
                           "smsto".equals(currentScheme);
            }

            // Special schemes are re-dispatched through this method; anything else is loaded in
            // the WebView.
            if (isSpecialUri) {
               handleUrlOverride(view, currentUri);
            } else {
               view.loadUrl(currentUrl);
            }
            return true;
         }

         // Any other URL is recorded and loaded by the WebView.
         currentUrl = uriString;
         return false;
      }

      private boolean openExternalIntent(Uri uri, String scheme) {
         // Recorded before the attempt, so a failed launch is still remembered for about:blank
         // replay.
         currentUrl = uri.toString();
         try {
            Intent intent = IntentHelper.createIntent(uri, scheme);
            startActivity(intent);
            return true;
         } catch (Exception e) {
            //TODO: SMS support message
            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            return false;
         }
      }

      private boolean launchIntent(String action, Uri uri, int noAppMessage) {
         // Recorded before starting so the about:blank branch can replay it; the callers here
         // return true whatever this returns.
         currentUrl = uri.toString();
         try
         {
            Intent intent = new Intent(action, uri);
            startActivity(intent);
            return true;
         }
         catch (Exception e)
         {
            // A message id of 0 suppresses the toast, so the failure passes silently.
            if (noAppMessage != 0)
               Toast.makeText(getApplicationContext(), noAppMessage, Toast.LENGTH_SHORT).show();

            return false;
         }
      }

      @Override
      public void onLoadResource (WebView view, String url) {
      }

      @Override
      public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      @Override
      public void onPageStarted(WebView wv, String url, Bitmap favicon) {

         // about:blank is loaded by the error handler, so it is excluded to keep the failed page
         // as the retry and refresh target.
         if (!url.equals("about:blank")) {
            lastUrl = url;
         }

         // The flag lets the options menu start the animation if it is built after loading began.
         pageLoading = true;
         startRefreshAnimation();
      }

      @Override
      public void onPageFinished(WebView wv, String url) {
         pageLoading = false;
         if (Html82376.this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(Html82376.this.refreshItem);
         }

         // Flushes cookies to storage after each finished page.
         CookieSyncManager.getInstance().sync();

         // Clearing history after the blank error page keeps Back from returning to it.
         if (url.equals("about:blank"))
         {
            wv.clearHistory();
         }
      }
   }

   final class ChromeEventClient extends WebChromeClient
	{

		@Override
		public void onExceededDatabaseQuota(String url,
                                             String databaseIdentifier,
                                             long currentQuota,
                                             long estimatedSize,
                                             long totalUsedQuota,
                                             WebStorage.QuotaUpdater quotaUpdater)
		{
			// The quota is set to twice the estimated need, so an estimate of 5 MB grants 10 MB
			// and leaves room before the next request.
			quotaUpdater.updateQuota(estimatedSize * 2);

		}

      @Override
      public void onGeolocationPermissionsShowPrompt (String origin, GeolocationPermissions.Callback callback) {
         // With geolocation disabled the page is refused at once; when enabled, both fine and
         // coarse permissions must be held before access is granted.
         if (geolocationEnabled) {
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html82376.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                  && android.support.v4.content.ContextCompat.checkSelfPermission(Html82376.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
               // The third argument false means the grant is not remembered, so each prompt is
               // checked again.
               callback.invoke(origin, true, false);
            } else {
               // Saved before asking so the permission result or the dialog buttons can answer the
               // page later.
               pendingGeoCallback = callback;
               pendingGeoOrigin = origin;

               // When no rationale is needed the system request is made directly; otherwise an
               // explanation dialog comes first, and OK makes the same request.
               if (!ActivityCompat.shouldShowRequestPermissionRationale(Html82376.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                     !ActivityCompat.shouldShowRequestPermissionRationale(Html82376.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                  ActivityCompat.requestPermissions(Html82376.this, locationPermissions, 1);
               } else {
                  String message = getString(R.string.location_permission_request);
                  DialogInterface.OnClickListener buttonListener = new DialogInterface.OnClickListener() {
                     @Override
                     public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                           case DialogInterface.BUTTON_POSITIVE: {
                              ActivityCompat.requestPermissions(Html82376.this, locationPermissions, 1);
                              break;
                           }
                           case DialogInterface.BUTTON_NEGATIVE: {
                              // Cancel refuses the page without making a system permission
                              // request.
                              pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                              break;
                           }
                        }
                     }
                  };
                  DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                     @Override
                     public void onCancel(DialogInterface dialog) {
                        // Dismissing the dialog some other way refuses the page just as Cancel
                        // does.
                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                     }
                  };

                  android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html82376.this);
                  dialogBuilder.setMessage(message);
                  dialogBuilder.setPositiveButton(android.R.string.ok, buttonListener);
                  dialogBuilder.setNegativeButton(android.R.string.cancel, buttonListener);
                  dialogBuilder.setOnCancelListener(cancelListener);
                  dialogBuilder.create().show();
               }
            }
         } else {
            // Not remembered, so the page will prompt again on its next request.
            callback.invoke(origin, false, false);
         }
      }
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu)
   {
      getMenuInflater().inflate(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.menu.webview_options_menu, menu);

      this.refreshItem = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh);

      // Catches up on a page load that began before this menu existed.
      if (this.pageLoading)
         this.startRefreshAnimation();

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event)
   {
      // Back walks the WebView's own history first; only when there is none does the activity
      // handle the key.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      }

      return super.onKeyDown(keyCode, event);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      switch (item.getItemId()) {
         case R.id.refresh: {
            if (this.webView != null) {
               // Loading lastUrl rather than reloading means a refresh after the blank error page
               // fetches the failed page again instead of the blank one.
               if (this.lastUrl != null)
                  this.webView.loadUrl(lastUrl);
               else
                  this.webView.reload();
            }

            return true;
         }

         default:
            return super.onOptionsItemSelected(item);
      }
   }

   @Override
   public void onDelayedAdLoad()
   {
      super.onDelayedAdLoad();

      LinearLayout layout = (LinearLayout)findViewById(R.id.contentAdLayout);
      AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
   }

   @Override
   public String[] getParentClassNamesArray() {
      return this.getResources().getStringArray(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.activity_000_classes);
   }

   @Override
   public void onSaveInstanceState(Bundle outState)
   {
      super.onSaveInstanceState(outState);
      // The WebView's history is stored in the same bundle that onCreate restores when no page
      // extra is given.
      if (this.webView != null)
         this.webView.saveState(outState);
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Handles only the location request code, and only while a prompt is pending; other results
      // go to the superclass.
      if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
         boolean allowed = false;
         // An empty result array leaves access refused; otherwise every entry must be granted, so
         // results of granted and denied give false.
         if (grantResults.length > 0) {
            allowed = true;

            for (int result : grantResults) {
               if (result != PackageManager.PERMISSION_GRANTED) {
                  allowed = false;
                  break;
               }
            }
         }

         pendingGeoCallback.invoke(pendingGeoOrigin, allowed, false);
         // Clearing the pending fields keeps a second result from answering the same prompt twice.
         pendingGeoCallback = null;
         pendingGeoOrigin = null;
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }
}
