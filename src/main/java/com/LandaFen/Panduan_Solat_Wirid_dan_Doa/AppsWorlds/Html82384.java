/*
 * Shows a bundled HTML page, or an asset page named by the launching intent, in a WebView with
 * JavaScript, DOM storage, cookies and zoom turned on. onCreate sets up the view and picks the
 * start page. The inner WebViewClient sends link clicks through handleUrl, which hands tel, sms,
 * mailto, geo, market and vnd.youtube links and app links to other activities and lets web pages
 * load in place. Page start and finish events keep currentUrl and pageLoading up to date, and the
 * refresh item and the retry dialog read them. Location requests from pages go through the chrome
 * client, which stores the pending callback until onRequestPermissionsResult answers it.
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

public class Html82384 extends AndromoActivity {

  // ------------- Properties -----------------------------------------------

  WebView webView;
  /**
   * -1 means the theme has not been resolved yet; onCreate fills it through ThemeResolver only in
   * that case.
   */
  int themeId = -1;
  /**
   * Stays null until onCreateOptionsMenu runs, so every use of it checks for null first.
   */
  MenuItem refreshItem;
  /**
   * Address of the last page that started loading other than about:blank; refresh reloads it, and
   * the retry dialog uses it to decide whether an error concerns the main page.
   */
  private String currentUrl;
  private int pendingRequestCode = -1;
  /**
   * When true, handleUrl skips in-app sms handling and opens non-web URIs through toExternalUri;
   * when false, those fall through to the later branches.
   */
  private boolean externalHandling = false;
  /**
   * True from onPageStarted until onPageFinished, so a menu created during a load can still show
   * the spinner.
   */
  private boolean pageLoading = false;
  /**
   * True between onResume and onPause; the retry dialog is only shown while this is true.
   */
  private boolean resumed;
  /**
   * Controls both the WebView geolocation setting and the chrome client; while it is false, every
   * location request from a page is denied.
   */
  private boolean geolocationEnabled = false;
  private boolean zoomEnabled = true;

  /**
   * Both permissions are requested together under request code 1, which onRequestPermissionsResult
   * matches.
   */
  private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
  private static AndromoActivity.ActivityHelper parentChecker = new AndromoActivity.ActivityHelper();
  /**
   * Together with geoOrigin, holds a page's location request while the permission flow is running.
   */
  private GeolocationPermissions.Callback geoCallback = null;
  private String geoOrigin = null;


  // ------------- Utility methods ------------------------------------------

  // Calls a no-argument WebView method by reflection, ignoring any failure.
  private void invokeWebViewMethod(String methodName) {
    // onPause and onResume call this through the lifecycle; it does nothing after onDestroy or a
    // render crash has set webView to null.
    if ( webView != null ) {
      try {
        Method pauseMethod = WebView.class.getMethod(methodName);
        pauseMethod.invoke(webView);
      } catch (NoSuchMethodException e) {

      } catch (IllegalAccessException e) {

      } catch (InvocationTargetException e) {

      }
    }
  }

  /**
   * Does nothing before the menu exists; onCreateOptionsMenu catches up by checking pageLoading.
   */
  protected final void showRefreshSpinner() {
    if ( refreshItem != null ) {
      android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
    }
  }

  // ------------- Overrides ------------------------------------------------

  @Override
  protected String getActivityTitleForAnalytics() {
    return getString(R.string.Html82384_activity_title);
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
    // parentChecker is static, so every instance shares one helper.
    return parentChecker.isReachable(this, "material");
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

    if ( themeId == -1 )
      themeId = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.ThemeResolver.resolve(this);

    setToolbarTitle(R.string.Html82384_activity_title);

    // Must run before the CookieSyncManager.getInstance calls in onPause, onResume and
    // onPageFinished.
    CookieSyncManager.createInstance(this);

    webView = (WebView) findViewById(R.id.webView1);

    webView.setWebChromeClient(new HtmlChromeClient());

    if ( geolocationEnabled ) {
      webView.getSettings().setGeolocationEnabled(true);
    }

    webView.setWebViewClient(new HtmlWebViewClient());
    webView.getSettings().setJavaScriptEnabled(true);
    webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
    webView.getSettings().setLightTouchEnabled(true);
    webView.getSettings().setDatabaseEnabled(true);
    // Built from the package name, for example "/data/data/<package>/databases/".
    webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
    webView.getSettings().setDomStorageEnabled(true);

    CookieManager.getInstance().setAcceptCookie(true);
    CookieManager.getInstance().setAcceptFileSchemeCookies(true);

    // Mixed content mode and the per-view third-party cookie setting are only called on API 21 and
    // above.
    if ( Build.VERSION.SDK_INT >= 21 ) {
      webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
      CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
    }

    if ( Build.VERSION.SDK_INT > 7 ) {
      webView.getSettings().setPluginState(WebSettings.PluginState.ON);
    }

    // zoomEnabled drives all four zoom and viewport settings; setDisplayZoomControls(false) hides
    // the on-screen buttons while pinch zoom still works.
    webView.getSettings().setBuiltInZoomControls(zoomEnabled);
    webView.getSettings().setDisplayZoomControls(false);
    webView.getSettings().setSupportZoom(zoomEnabled);
    webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
    webView.getSettings().setUseWideViewPort(zoomEnabled);

    // Downloads go to another app as ACTION_VIEW with the server's MIME type; if no activity
    // accepts that pair, IntentHelper.openUrl is tried with the URL alone.
    webView.setDownloadListener(new DownloadListener() {
      @Override
      public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse(url), mimetype);

        try {
          startActivity(i);
        } catch (ActivityNotFoundException ex) {
          com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.IntentHelper.openUrl(webView.getContext(), url);
        }
      }
    });

    // getStringExtra returns null when the extra is absent, so the test below covers both null and
    // empty.
    String navPage = "";
    Intent intent = getIntent();
    if ( intent != null ) {
      navPage = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
    }

    // With no page requested, a recreated activity restores the WebView's saved state and history
    // instead of reloading; a fresh start loads the default content string.
    if (navPage == null || navPage.equals("") == true) {
      if ( savedInstanceState != null )
        webView.restoreState(savedInstanceState);
      else
        webView.loadUrl(getString(R.string.Html82384_webview_content));
    }
    else {
      String base = "file:///android_asset/Html82384";
      String url = base + navPage;
      webView.loadUrl(url);
    }

    LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.webview_options_menu, menu);

    // Stored so showRefreshSpinner and onPageFinished can expand and collapse it.
    refreshItem = menu.findItem(R.id.refresh);

    if ( pageLoading == true )
      showRefreshSpinner();

    return super.onCreateOptionsMenu(menu);
  }

  @Override
  public void onDelayedAdLoad() {
    super.onDelayedAdLoad();

    LinearLayout layout = (LinearLayout) findViewById(R.id.contentAdLayout);
    AdLoader.loadAd(this, layout, AdConfig.AdPlacement.CONTENT);
  }

  @Override
  public void onDestroy() {
    // Nulling after destroy makes onKeyDown, refresh, saveState and invokeWebViewMethod skip the
    // dead view.
    if (webView != null) {
      webView.destroy();
      webView = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back first walks the WebView's history; the activity only handles it when there is nothing
    // left to go back to.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }

    return super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if ( item.getItemId() == R.id.refresh ) {
      if ( webView != null ) {
        // After an error the view shows about:blank, so reload() would only reload the blank page;
        // loading currentUrl retries the address that failed.
        if ( currentUrl != null )
          webView.loadUrl(currentUrl);
        else
          webView.reload();
      }
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPause() {
    super.onPause();

    invokeWebViewMethod("onPause");

    // Cookie syncing stops while paused and starts again in onResume.
    CookieSyncManager.getInstance().stopSync();
    resumed = false;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Only request code 1 with a pending callback is handled here; every other result goes to the
    // superclass.
    if ( requestCode == 1 && geoCallback != null && geoOrigin != null ) {
      // An empty result array counts as denied, and any entry that is not granted clears the flag:
      // [GRANTED, DENIED] gives false.
      boolean granted = grantResults.length > 0;

      if ( grantResults.length > 0 ) {
        for ( int i: grantResults ) {
          if ( i != PackageManager.PERMISSION_GRANTED )
            granted = false;
        }
      }

      // The final false tells WebView not to keep the decision, so the page will ask again next
      // time.
      geoCallback.invoke(geoOrigin, granted, false);
      // Clearing both fields stops a later result from answering a callback that has already been
      // used.
      geoCallback = null;
      geoOrigin = null;
    }
    else {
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
    // Filled here and read back by restoreState in onCreate.
    if ( webView != null )
      webView.saveState(outState);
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
    setContentView(R.layout.webview_main);
  }


  // ------------- Listeners ------------------------------------------------

  final class HtmlChromeClient extends WebChromeClient {

    /**
     * For example, an estimatedSize of 5 MB leads to a quota of 10 MB.
     */
    @Override
    public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
      // Grant twice the estimated size.
      quotaUpdater.updateQuota(estimatedSize * 2);
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
      if ( geolocationEnabled ) {
        // If both permissions are already granted, the page is answered at once without any
        // dialog.
        if ( ContextCompat.checkSelfPermission(Html82384.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
             && ContextCompat.checkSelfPermission(Html82384.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED ) {
          callback.invoke(origin, true, false);
        }
        else {
          // Stored so that onRequestPermissionsResult, or the dialog listeners below, can answer
          // after the user decides.
          geoCallback = callback;
          geoOrigin = origin;

          // When the system reports that an explanation should be shown, a dialog appears first:
          // OK starts the system request, while Cancel or dismissing the dialog denies the page.
          if ( ActivityCompat.shouldShowRequestPermissionRationale(Html82384.this, Manifest.permission.ACCESS_FINE_LOCATION)
               || ActivityCompat.shouldShowRequestPermissionRationale(Html82384.this, Manifest.permission.ACCESS_COARSE_LOCATION) ) {
            String message = getString(R.string.location_permission_request);

            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                  case DialogInterface.BUTTON_POSITIVE:
                    ActivityCompat.requestPermissions(Html82384.this, locationPermissions, 1);
                    break;
                  case DialogInterface.BUTTON_NEGATIVE:
                    geoCallback.invoke(geoOrigin, false, false);
                    break;
                }
              }
            };

            DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
              @Override
              public void onCancel(DialogInterface dialogInterface) {
                geoCallback.invoke(geoOrigin, false, false);
              }
            };

            new AlertDialog.Builder(Html82384.this)
              .setMessage(message)
              .setPositiveButton(android.R.string.ok, dialogListener)
              .setNegativeButton(android.R.string.cancel, dialogListener)
              .setOnCancelListener(cancelListener)
              .create()
              .show();
          }
          else {
            // No explanation is needed, so the system request is made directly and answered in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(Html82384.this, locationPermissions, 1);
          }
        }
      }
      else {
        // Location is off for this screen, so the page is denied without asking the user.
        callback.invoke(origin, false, false);
      }
    }

  }

  final class HtmlWebViewClient extends WebViewClient {

    /**
     * Last URL that handleUrl processed or passed on; the about:blank branch replays it.
     */
    String lastUrl = "";

    /**
     * The API 24 form passes the request's Uri to the same handleUrl as the String form.
     */
    @Override
    @TargetApi(24)
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(view, request.getUrl());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      boolean value = false;

      // A null or empty URL is consumed by returning true, so the WebView loads nothing.
      if ( url != null && url.equals("") == false ) {
        value = handleUrl(view, Uri.parse(url));
      }
      else {
        lastUrl = url;
        value = true;
      }

      return value;
    }

    /**
     * Both error callbacks pass the failing URL to showRetryDialog.
     */
    @Override
    @TargetApi(24)
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      int statusCode = error.getErrorCode();
      showRetryDialog(view, request.getUrl().toString());
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      showRetryDialog(view, failingUrl);
    }

    private void showRetryDialog(final WebView view, String url) {
      // Errors whose URL differs from currentUrl, such as a failing image or script, are ignored.
      if ( currentUrl == null || currentUrl.equals(url) == false )
        return;

      // Replaces the error page. onPageStarted skips about:blank, so currentUrl keeps the failed
      // address, and onPageFinished clears history so back does not land on the blank page.
      view.loadUrl("about:blank");

      // In the background the page stays blank with no dialog; the refresh item can still reload
      // currentUrl later.
      if ( resumed == false )
        return;

      // No dialog is built for an activity that is already finishing.
      if ( isFinishing() == false ) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Html82384.this);

        dialogBuilder.setTitle("No Internet connection");
        dialogBuilder.setMessage("Please check your connection and try again.");

        dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            if ( currentUrl != null )
              view.loadUrl(currentUrl);
          }
        });

        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
          }
        });

        dialogBuilder.create().show();
      }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
      return super.shouldInterceptRequest(view, url);
    }

    @Override
    public void onPageStarted (WebView view, String url, Bitmap favicon) {
      // about:blank is excluded so refresh and retry still target the real page.
      if ( !url.equals("about:blank") )
        currentUrl = url;

      pageLoading = true;
      showRefreshSpinner();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
      pageLoading = false;

      if ( refreshItem != null )
        android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);

      // Cookies are written out after every finished page.
      CookieSyncManager.getInstance().sync();

      if ( url.equals("about:blank") )
        view.clearHistory();
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
      // The view cannot be used once its renderer has gone, so it is destroyed and nulled.
      // Returning true tells the system the app has dealt with it.
      if ( webView != null ) {
        webView.destroy();
        webView = null;
      }

      return true;
    }

    /**
     * Returns true when the link was dealt with here and the WebView must not load it, false to
     * let it load in place. Checks run in this order: app links, fixed schemes, external handling,
     * the webkit asset, the about:blank replay, and finally ordinary loading.
     */
    private boolean handleUrl(WebView view, Uri uri) {
      boolean handled = false;

      String scheme = uri.getScheme();
      String url = uri.toString();

      // A link that cannot be opened still counts as handled; the user sees a toast instead.
      if ( com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.isAppLink(uri) ) {
        if ( com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.IntentHelper.openUri(Html82384.this, uri) == false ) {
          Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
        }
        lastUrl = uri.toString();
        return true;
      }

      if ( "tel".equals(scheme) ) {
        // The phone URI is normalized before being converted and sent to the dialer with
        // ACTION_DIAL.
        startIntentWithFallback(Intent.ACTION_DIAL, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.convert(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
        handled = true;
      }
      else if ( externalHandling == false && ("sms".equals(scheme) || "smsto".equals(scheme)) ) {
        // Reached only when externalHandling is false; otherwise sms links fall into the external
        // branch below.
        launchIntent(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.convert(uri, 5432), scheme);
        handled = true;
      }
      else if ( "mailto".equals(scheme) ) {
        startIntentWithFallback(Intent.ACTION_VIEW, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
        handled = true;
      }
      else if ( "geo".equals(scheme) ) {
        startIntentWithFallback(Intent.ACTION_VIEW, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
        handled = true;
      }
      else if ( "market".equals(scheme) ) {
        startIntentWithFallback(Intent.ACTION_VIEW, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
        handled = true;
      }
      else if ( "vnd.youtube".equals(scheme) ) {
        startIntentWithFallback(Intent.ACTION_VIEW, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
        handled = true;
      }
      else if ( externalHandling == true ) {
        Uri externalUri = null;
        String externalUrl = null;

        try {
          if ( com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.isWebUri(uri) ) {
            lastUrl = url;
            handled = false;
          }
          else {
            externalUri = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriIntentFactory.toExternalUri(uri);
            externalUrl = externalUri.toString();

            try {
              com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.IntentHelper.openUrl(view.getContext(), externalUrl);
            }
            catch (ActivityNotFoundException ex) {
              Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }

            lastUrl = externalUrl;
            handled = true;
          }
        }
        catch (Exception e) {
          if ( com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.isWebUri(uri) ) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.formatForDisplay(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
            lastUrl = url;
            handled = true;
          }
          else if ( externalUri != null ) {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.toDisplayString(externalUri)), Toast.LENGTH_SHORT).show();
            lastUrl = externalUrl;
            handled = true;
          }
          else {
            Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
            lastUrl = url;
            handled = true;
          }
        }
      }
      else if ( "file:///android_asset/webkit/".equals(url) ) {
        // This asset address is left for the WebView to load.
        handled = false;
      }
      else if ( "about:blank".equalsIgnoreCase(url) ) {
        // On reaching about:blank, lastUrl is replayed: if its scheme is one of the listed
        // external schemes, handleUrl runs again to fire the intent again; otherwise lastUrl is
        // loaded into the view. Example: lastUrl "mailto:a@b" is sent to the mail branch again.
        Uri luri = Uri.parse(lastUrl);
        if ( luri != null ) {
          scheme = luri.getScheme();
          if ( "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme) )
            handleUrl(view, luri);
          else
            view.loadUrl(lastUrl);
        }
        else {
          view.loadUrl(lastUrl);
        }
        handled = true;
      }
      else {
        // Ordinary links are recorded and loaded by the WebView itself.
        lastUrl = url;
        handled = false;
      }

      return handled;
    }

    /**
     * Used for sms links. lastUrl is set before the attempt so the about:blank replay can repeat
     * it, and any exception shows a toast and returns false.
     */
    private boolean launchIntent(Uri uri, String intentText) {
      lastUrl = uri.toString();

      try {
        Intent emailIntent = com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.IntentHelper.createIntent(uri, intentText);
        startActivity(emailIntent);
        return true;
      }
      catch (Exception e) {
        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
        return false;
      }
    }

    /**
     * Builds an intent from the action and URI. An errorMsg of 0 makes a failure silent. handleUrl
     * ignores the result and treats the link as handled either way.
     */
    private boolean startIntentWithFallback(String action, Uri uri, int errorMsg) {
      lastUrl = uri.toString();

      try {
        Intent intent = new Intent(action, uri);
        startActivity(intent);
        return true;
      }
      catch (Exception e) {
        if ( errorMsg != 0 )
          Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
        return false;
      }
    }

  }

}
