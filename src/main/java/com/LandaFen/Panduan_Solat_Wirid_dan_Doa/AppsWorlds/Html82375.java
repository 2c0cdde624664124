/*
 * Shows bundled or configured HTML content in a WebView inside a toolbar activity, and hands links
 * with non-web schemes to other apps. onCreate configures the WebView, installs HtmlWebViewClient
 * and HtmlChromeClient, and picks the first page from a navigation extra, saved state or a string
 * resource. The web client stores each started URL in reloadUrl, which the refresh menu item and
 * the error dialog's Retry button reuse, and it toggles pageLoading, which drives the refresh
 * item's animation. The chrome client holds a geolocation callback in pendingGeoCallback and
 * pendingGeoOrigin while location permission is requested, and onRequestPermissionsResult
 * completes and clears it. Lifecycle methods pass pause and resume on to the WebView and cookie
 * sync, and they set resumed so that error dialogs appear only while the activity is in the
 * foreground.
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
import android.support.v4.content.ContextCompat;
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

public class Html82375 extends AndromoActivity {
   /**
    * Both permissions are requested together under request code 1, and a geolocation prompt is
    * allowed only if every entry in the result is granted.
    */
   private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
   private static AndromoActivity.ActivityHelper compatHelper = new AndromoActivity.ActivityHelper();
   WebView webView;
   MenuItem refreshItem;
   /**
    * Last URL other than about:blank seen by onPageStarted; the refresh item loads it, and a load
    * error for exactly this URL raises the no-connection dialog.
    */
   private String reloadUrl;
   /**
    * True between onResume and onPause; handleLoadError checks it so that a dialog is only built
    * while the activity is in the foreground.
    */
   private boolean resumed;
   /**
    * -1 means the theme has not been resolved yet, so onCreate resolves it only once.
    */
   int themeResId = -1;
   private int pendingRequestCode = -1;
   /**
    * When false, sms and smsto links go straight to launchUriIntent and unrecognised links load in
    * the WebView; when true, they go through the generic conversion path in handleUrlOverride.
    */
   private boolean useFallbackIntents = false;
   /**
    * Set in onPageStarted and cleared in onPageFinished; onCreateOptionsMenu reads it because the
    * menu can be created after a load has already started.
    */
   private boolean pageLoading = false;
   private boolean geolocationEnabled = false;
   /**
    * A single switch that drives five zoom and viewport settings in onCreate.
    */
   private boolean zoomEnabled = true;
   /**
    * Held from the geolocation prompt until onRequestPermissionsResult answers it, together with
    * the origin it belongs to.
    */
   private GeolocationPermissions.Callback pendingGeoCallback = null;
   private String pendingGeoOrigin = null;

   // Calls a no-argument WebView method by reflection; failures are ignored.
   private void invokeWebViewMethod (String methodName) {
      if(this.webView != null) {
         try {
            // Reflection means a WebView without the method, or a method that throws, is skipped
            // instead of ending the lifecycle call with an exception.
            WebView.class.getMethod(methodName, new Class[0]).invoke(this.webView, new Object[0]);
         } catch (InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            ;
         }
      }

   }

   /**
    * Expanding the refresh item's action view shows the loading indicator; onPageFinished
    * collapses it. Before the menu exists refreshItem is null, and onCreateOptionsMenu catches up.
    */
   protected final void startRefreshAnimation() {
      if(this.refreshItem != null) {
         android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
      }

   }

   @Override
   protected String getActivityTitleForAnalytics() {
      return this.getString(R.string.Html82375_activity_title);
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
      return this.getResources().getStringArray(R.array.activity_000_classes);
   }

   @Override
   protected boolean isDetailActivity() {
      return false;
   }

   @Override
   protected boolean isParentReachable() {
      return compatHelper.isReachable(this, "material");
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
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if(this.themeResId == -1) {
         this.themeResId = ThemeResolver.resolve(this);
      }

      this.setToolbarTitle(R.string.Html82375_activity_title);
      // createInstance has to run before the CookieSyncManager.getInstance calls in onResume,
      // onPause and onPageFinished.
      CookieSyncManager.createInstance(this);
      this.webView = (WebView)this.findViewById(R.id.webView1);
      this.webView.setWebChromeClient(new Html82375.HtmlChromeClient());
      if(this.geolocationEnabled) {
         this.webView.getSettings().setGeolocationEnabled(true);
      }

      this.webView.setWebViewClient(new Html82375.HtmlWebViewClient());
      this.webView.getSettings().setJavaScriptEnabled(true);
      this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
      this.webView.getSettings().setLightTouchEnabled(true);
      this.webView.getSettings().setDatabaseEnabled(true);
      // Web SQL databases are stored under the app's own databases directory, built from the
      // package name.
      this.webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
      this.webView.getSettings().setDomStorageEnabled(true);
      CookieManager.getInstance().setAcceptCookie(true);
      CookieManager.getInstance();
      CookieManager.setAcceptFileSchemeCookies(true);
      if(Build.VERSION.SDK_INT >= 21) {
         // Mode 2 is MIXED_CONTENT_COMPATIBILITY_MODE; this call and third-party cookies need API
         // 21 or later, so they are guarded.
         this.webView.getSettings().setMixedContentMode(2);
         CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
      }

      if(Build.VERSION.SDK_INT > 7) {
         this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
      }

      this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
      // Zoom stays possible by gesture while the on-screen zoom buttons stay hidden.
      this.webView.getSettings().setDisplayZoomControls(false);
      this.webView.getSettings().setSupportZoom(this.zoomEnabled);
      this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
      this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
      // A download is handed to any app that can view the URL with its MIME type; if none exists,
      // IntentHelper.openUrl is tried with the bare URL.
      this.webView.setDownloadListener(new DownloadListener() {
         @Override
         public final void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
            Intent dl = new Intent("android.intent.action.VIEW");
            dl.setDataAndType(Uri.parse(url), mimeType);

            try {
               Html82375.this.startActivity(dl);
            } catch (ActivityNotFoundException e) {
               IntentHelper.openUrl(Html82375.this.webView.getContext(), url);
            }

         }
      });
      // Starting from an empty name means a missing intent or extra falls through to the
      // saved-state and default branches.
      String pageName = "";
      Intent intent = this.getIntent();
      if(intent != null) {
         pageName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
      }

      if(pageName != null && !pageName.equals("")) {
         String pageToOpen = "file:///android_asset/Html82375" + pageName;
         this.webView.loadUrl(pageToOpen);
      } else if(savedInstanceState != null) {
         // Restoring saved state only happens without a page extra, so a recreated activity that
         // was started with an extra reloads that page from its start.
         this.webView.restoreState(savedInstanceState);
      } else {
         this.webView.loadUrl(this.getString(R.string.Html82375_webview_content));
      }

      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      this.getMenuInflater().inflate(R.menu.webview_options_menu, menu);
      // If a load began before the menu was inflated, the animation starts here instead of in
      // onPageStarted.
      this.refreshItem = menu.findItem(R.id.refresh);
      if(this.pageLoading) {
         this.startRefreshAnimation();
      }

      return super.onCreateOptionsMenu(menu);
   }

   @Override
   public void onDelayedAdLoad() {
      super.onDelayedAdLoad();
      AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
   }

   @Override
   public void onDestroy() {
      // Nulling the field after destroy makes the null checks in onKeyDown, onOptionsItemSelected
      // and onSaveInstanceState skip the dead view.
      if (webView != null) {
         webView.destroy();
         webView = null;
      }
      super.onDestroy();
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // The back key walks WebView history before leaving the activity.
      if(keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
         this.webView.goBack();
         return true;
      } else {
         return super.onKeyDown(keyCode, event);
      }
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() != R.id.refresh) {
         return super.onOptionsItemSelected(item);
      } else {
         if(this.webView != null) {
            // reloadUrl is preferred because after a load error the WebView shows about:blank, and
            // reload() would just reload that blank page.
            if(this.reloadUrl != null) {
               this.webView.loadUrl(this.reloadUrl);
            } else {
               this.webView.reload();
            }
         }

         return true;
      }
   }

   @Override
   public void onPause() {
      super.onPause();
      this.invokeWebViewMethod("onPause");
      CookieSyncManager.getInstance().stopSync();
      this.resumed = false;
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      // Request code 1 is the location request made for a pending geolocation prompt.
      if(requestCode == 1 && this.pendingGeoCallback != null && this.pendingGeoOrigin != null) {
         // The result counts as allowed only if the array is non-empty and every entry is 0
         // (PERMISSION_GRANTED); e.g. {0, -1} stops at index 1 with false, and an empty array from
         // an interrupted request means false.
         boolean allowed = true;
         if(grantResults.length > 0) {
            int[] results = grantResults;
            int count = grantResults.length;
            int index = 0;

            while(true) {
               if(index >= count) {
                  allowed = true;
                  break;
               }

               int result = results[index];
               if(result != 0) {
                  allowed = false;
                  break;
               }

               ++index;
            }
         } else {
            allowed = false;
         }

         // Passing false for retain means WebView does not remember the answer, so the next prompt
         // from the same origin asks again; clearing both fields afterwards keeps a later result
         // from answering twice.
         this.pendingGeoCallback.invoke(this.pendingGeoOrigin, allowed, false);
         this.pendingGeoCallback = null;
         this.pendingGeoOrigin = null;
      } else {
         super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      this.invokeWebViewMethod("onResume");
      CookieSyncManager.getInstance().startSync();
      this.resumed = true;
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      if(this.webView != null) {
         // The WebView's back/forward list goes into the same bundle that onCreate hands to
         // restoreState.
         this.webView.saveState(outState);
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
    * Decides for each navigation whether the WebView loads it or another app gets it, keeps the
    * refresh indicator in step with page loads, and turns main-page failures into a retry dialog.
    */
   final class HtmlWebViewClient extends WebViewClient {
      /**
       * Last URL handled or handed to another app; when about:blank is intercepted, it decides
       * whether to reload that page or send that link out again.
       */
      String lastUrl = "";

      private void handleLoadError(final WebView wv, String failedUrl) {
         // Only a failure of the URL that last started as a page counts, so failing subresources
         // with other URLs are ignored. Loading about:blank hides the error page, and
         // onPageStarted skips about:blank, so reloadUrl still names the failed URL for Retry.
         if(Html82375.this.reloadUrl != null && Html82375.this.reloadUrl.equals(failedUrl)) {
            wv.loadUrl("about:blank");
            // Building a dialog for an activity that is paused or finishing is avoided, so in that
            // case only the blank page is shown.
            if(Html82375.this.resumed && !Html82375.this.isFinishing()) {
               AlertDialog.Builder dialog = new AlertDialog.Builder(Html82375.this);
               dialog.setTitle("No Internet connection");
               dialog.setMessage("Please check your connection and try again.");
               dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialogInterface, int i) {
                     if(Html82375.this.reloadUrl != null) {
                        wv.loadUrl(Html82375.this.reloadUrl);
                     }

                  }
               });
               dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialogInterface, int i) {
                     dialogInterface.dismiss();
                  }
               });
               dialog.create().show();
            }
         }

      }

      private boolean launchUriIntent(Uri dataUri, String fallbackScheme) {
         // Recorded before the launch, so lastUrl moves on even if no app accepts the intent.
         this.lastUrl = dataUri.toString();

         try {
            Intent myEx = IntentHelper.createIntent(dataUri, fallbackScheme);
            Html82375.this.startActivity(myEx);
            return true;
         } catch (Exception e) {
            Toast.makeText(Html82375.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
            return false;
         }
      }

      /**
       * Returning true stops the WebView from loading the URI and false lets it load. The checks
       * run in order: app links, tel, sms and smsto when fallback is off, mailto, geo, market and
       * vnd.youtube, then the fallback or default path.
       */
      private boolean handleUrlOverride(WebView view, Uri uri) {
         String scheme = uri.getScheme();
         // Holds the whole URI string, used for the about:blank and asset comparisons and for
         // lastUrl.
         String host = uri.toString();
         boolean ret;
         // App links are always consumed, even when opening fails and only a toast is shown.
         if(UriChecks.isAppLink(uri)) {
            ret = IntentHelper.openUri(Html82375.this, uri);
            if(!ret) {
               Toast.makeText(Html82375.this.getApplicationContext(), Html82375.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(uri)}), 0).show();
            }

            this.lastUrl = uri.toString();
            return true;
         } else if("tel".equals(scheme)) {
            // The number is normalised before conversion, and DIAL opens the dialer without
            // placing a call.
            this.launchIntent("android.intent.action.DIAL", UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
            return true;
         } else if(Html82375.this.useFallbackIntents || !"sms".equals(scheme) && !"smsto".equals(scheme)) {
            if("mailto".equals(scheme)) {
               this.launchIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
               return true;
            } else if("geo".equals(scheme)) {
               this.launchIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
               return true;
            } else if("market".equals(scheme)) {
               this.launchIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
               return true;
            } else if("vnd.youtube".equals(scheme)) {
               this.launchIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
               return true;
            } else if(Html82375.this.useFallbackIntents) {
               // In fallback mode, web URIs still load in the WebView; any other URI is converted
               // to an external URI and opened, and a conversion failure leaves converted false.
               String intentUrl = null;
               Uri intentUri = null;
               boolean converted = false;

               try {
                  if(UriChecks.isWebUri(uri)) {
                     this.lastUrl = host;
                     return false;
                  }

                  intentUri = UriIntentFactory.toExternalUri(uri);
                  intentUrl = intentUri.toString();
                  converted = true;
               } catch (Exception e) {
                  ;
               }

               if(converted) {
                  try {
                     try {
                        // A missing handler only shows a toast, and the link still counts as
                        // handled, with lastUrl set to the converted URL.
                        IntentHelper.openUrl(view.getContext(), intentUrl);
                     } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html82375.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
                     }

                     this.lastUrl = intentUrl;
                     return true;
                  } catch (Exception e) {
                     ;
                  }
               }

               // The link could not be opened: report it.
               if(UriChecks.isWebUri(uri)) {
                  Toast.makeText(Html82375.this.getApplicationContext(), Html82375.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))}), 0).show();
               } else {
                  if(intentUri != null) {
                     Toast.makeText(Html82375.this.getApplicationContext(), Html82375.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(intentUri)}), 0).show();
                     this.lastUrl = intentUrl;
                     return true;
                  }

                  Toast.makeText(Html82375.this.getApplicationContext(), Html82375.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(uri)}), 0).show();
               }

               this.lastUrl = host;
               return true;
            } else {
               // Outside fallback mode, the asset webkit URL is loaded without being recorded;
               // about:blank is intercepted, and any other URL is recorded and left to the
               // WebView.
               if(!"file:///android_asset/webkit/".equals(host)) {
                  if("about:blank".equalsIgnoreCase(host)) {
                     boolean appScheme = false;
                     Uri lastUri = Uri.parse(this.lastUrl);
                     if(lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        appScheme = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                     }

                     // E.g. a lastUrl of "tel:123" is sent through handleUrlOverride again to
                     // reopen the dialer, while an http or asset lastUrl is loaded back into the
                     // WebView.
                     if(appScheme) {
                        this.handleUrlOverride(view, lastUri);
                     } else {
                        view.loadUrl(this.lastUrl);
                     }

                     return true;
                  }

                  this.lastUrl = host;
                  return false;
               }

               return false;
            }
         } else {
            this.launchUriIntent(UriIntentFactory.convert(uri, 5432), scheme);
            return true;
         }
      }

      /**
       * An errorTextRes of 0 suppresses the toast; callers in this class ignore the returned flag.
       */
      private boolean launchIntent(String action, Uri dataUri, int errorTextRes) {
         this.lastUrl = dataUri.toString();

         try {
            Intent myEx = new Intent(action, dataUri);
            Html82375.this.startActivity(myEx);
            return true;
         } catch (Exception e) {
            if(errorTextRes != 0) {
               Toast.makeText(Html82375.this.getApplicationContext(), errorTextRes, 0).show();
            }

            return false;
         }
      }

      @Override
      public final void onLoadResource(WebView view, String url) {
      }

      @Override
      public final void onPageFinished(WebView view, String url) {
         Html82375.this.pageLoading = false;
         if(Html82375.this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.collapseActionView(Html82375.this.refreshItem);
         }

         // Flushes cookies set by the finished page to storage.
         CookieSyncManager.getInstance().sync();
         if(url.equals("about:blank")) {
            // Clearing history once the blank page is shown means canGoBack is false, so the back
            // key leaves the activity instead of stepping back through failed pages.
            view.clearHistory();
         }

      }

      @Override
      public final void onPageStarted(WebView view, String url, Bitmap favicon) {
         // Skipping about:blank keeps reloadUrl on the real page after handleLoadError swaps in
         // the blank page.
         if(!url.equals("about:blank")) {
            Html82375.this.reloadUrl = url;
         }

         Html82375.this.pageLoading = true;
         Html82375.this.startRefreshAnimation();
      }

      @Override
      public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
         this.handleLoadError(view, failingUrl);
      }

      @Override
      @TargetApi(24)
      public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
         error.getErrorCode();
         // Both onReceivedError overloads pass the failing URL to handleLoadError, which compares
         // it with reloadUrl.
         this.handleLoadError(view, request.getUrl().toString());
      }

      @Override
      public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
         // After the renderer dies the view can't be used, so it is destroyed and the field
         // nulled; returning true tells the system the crash is handled, so the app process is not
         // killed.
         if(Html82375.this.webView != null) {
            Html82375.this.webView.destroy();
            Html82375.this.webView = null;
         }

         return true;
      }

      @Override
      public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
         return super.shouldInterceptRequest(view, url);
      }

      @Override
      @TargetApi(24)
      public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
         return this.handleUrlOverride(view, request.getUrl());
      }

      @Override
      public final boolean shouldOverrideUrlLoading(WebView view, String url) {
         // A null or empty URL is consumed without loading, and lastUrl takes that value.
         if(url != null && !url.equals("")) {
            Uri theUri = Uri.parse(url);
            return this.handleUrlOverride(view, theUri);
         } else {
            this.lastUrl = url;
            return true;
         }
      }
   }

   final class HtmlChromeClient extends WebChromeClient {
      @Override
      public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
         // Grants twice the size the page estimates it needs, e.g. an estimate of 5 MB gives a 10
         // MB quota.
         quotaUpdater.updateQuota(estimatedSize * 2L);
      }

      @Override
      public final void onGeolocationPermissionsShowPrompt(final String origin, GeolocationPermissions.Callback callback) {
         // With both location permissions held, the origin is allowed at once; otherwise the
         // callback is stored, and either a rationale dialog is shown or the permissions are
         // requested directly with code 1.
         if(Html82375.this.geolocationEnabled) {
            if(ContextCompat.checkSelfPermission(Html82375.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && ContextCompat.checkSelfPermission(Html82375.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
               callback.invoke(origin, true, false);
            } else {
               Html82375.this.pendingGeoCallback = callback;
               Html82375.this.pendingGeoOrigin = origin;
               if(ActivityCompat.shouldShowRequestPermissionRationale(Html82375.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html82375.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                  String aMessage = Html82375.this.getString(R.string.location_permission_request);
                  DialogInterface.OnClickListener positiveClick = new DialogInterface.OnClickListener() {
                     @Override
                     public final void onClick(DialogInterface dialogInterface, int i) {
                        // -1 is BUTTON_POSITIVE and starts the permission request; -2 is
                        // BUTTON_NEGATIVE and denies the origin without retaining the answer.
                        switch(i) {
                        case -2:
                           Html82375.this.pendingGeoCallback.invoke(Html82375.this.pendingGeoOrigin, false, false);
                           break;
                        case -1:
                           ActivityCompat.requestPermissions(Html82375.this, Html82375.locationPermissions, 1);
                        }

                     }
                  };
                  DialogInterface.OnCancelListener canceledListener = new DialogInterface.OnCancelListener() {
                     @Override
                     public final void onCancel(DialogInterface dialogInterface) {
                        // Dismissing the dialog with back or an outside tap also denies the
                        // origin.
                        Html82375.this.pendingGeoCallback.invoke(Html82375.this.pendingGeoOrigin, false, false);
                     }
                  };
                  (new AlertDialog.Builder(Html82375.this)).setMessage(aMessage).setPositiveButton(android.R.string.ok, positiveClick).setNegativeButton(android.R.string.cancel, positiveClick).setOnCancelListener(canceledListener).create().show();
               } else {
                  ActivityCompat.requestPermissions(Html82375.this, Html82375.locationPermissions, 1);
               }
            }
         } else {
            // With geolocation off, every origin is denied and the answer is not retained.
            callback.invoke(origin, false, false);
         }

      }
   }
}
