/*
 * Hosts a WebView that shows either a bundled page named by a navigation extra or a default page
 * from resources, and decides for each link whether the WebView loads it or an outside app opens
 * it. PageWebViewClient keeps the shared load state in currentUrl, loadingInProgress and its own
 * lastLoadedUrl. It uses that state to drive the refresh item's action view and to swap a failed
 * main page for a blank page with a retry dialog. ChromeWebClient grows storage quota and handles
 * geolocation prompts, parking the WebView callback in pendingGeoCallback and pendingGeoOrigin
 * until onRequestPermissionsResult answers it. onCreate must run first because it assigns webView;
 * later paths check it for null since destroy and renderer loss clear it.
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

public class Html82382 extends AndromoActivity {
    /**
     * Null until onCreateOptionsMenu finds it, so every use checks for null; its action view is
     * expanded while a page loads and collapsed when loading finishes.
     */
    MenuItem refreshItem;
    /**
     * Set true in onPageStarted and false in onPageFinished; lets onCreateOptionsMenu show the
     * loading state when the menu is built after a load has already begun.
     */
    private boolean loadingInProgress = false;
    /**
     * Last URL whose load started, with about:blank excluded; refresh and the retry button reload
     * it, and the error dialog appears only for a failure of this exact URL.
     */
    private String currentUrl;
    /**
     * True only between onResume and onPause; the error dialog is shown only while this is true.
     */
    private boolean resumed;
    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int adStyle = -1;
    private int pendingCode = -1;
    /**
     * Selects the branch at the end of handleUrl; with false, sms links go through launchUri and
     * other unlisted URLs load in the WebView.
     */
    private boolean useNativeIntents = false;

    WebView webView;
    /**
     * With false, onCreate leaves WebView geolocation off and the prompt handler denies every
     * origin at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for built-in zoom, zoom support, overview mode and wide viewport together.
     */
    private boolean zoomEnabled = true;
    /**
     * Requested as a pair under request code 1, the code onRequestPermissionsResult matches to
     * answer a parked geolocation prompt.
     */
    private static String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static helper shared by all instances; isParentReachable delegates to it.
     */
    private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();
    /**
     * WebView geolocation callback and its origin held while a runtime permission request or
     * rationale dialog is pending; both are cleared once the result arrives.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    /**
     * Calls a public no-argument WebView method by name through reflection; a missing method,
     * access failure or exception inside the call is swallowed, so lifecycle forwarding does
     * nothing instead of crashing, and a null webView is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                //noinspection JavaReflectionMemberAccess
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            }
        }
    }

    /**
     * Expands the refresh item's action view as a loading indicator; onPageFinished collapses it
     * again.
     */
    protected final void updateRefreshMenu() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html82382_activity_title);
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
        return reachabilityChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Resolved only when still at its -1 default, so a value already set is kept.
        if (adStyle == -1) {
            adStyle = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Html82382_activity_title);

        // CookieSyncManager.getInstance, used in onResume, onPause and onPageFinished, needs this
        // instance to exist, so it is created before any of them can run.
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
        // Database path built from the package name; for package com.x it becomes
        // /data/data/com.x/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed content mode and per-WebView third-party cookies exist only from Lollipop, so
        // older devices skip both calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        //noinspection deprecation
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // All zoom settings follow zoomEnabled, while the on-screen zoom buttons stay hidden so
        // only pinch zoom remains when zoom is on.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads become a view intent carrying the URL and its MIME type; when no app accepts
        // it, the URL goes to IntentHelper.openUrl instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        String targetUrl = "";
        //noinspection ConstantConditions
        if (getIntent() != null) {
            targetUrl = getIntent().getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }
        if (targetUrl != null && !targetUrl.equals("")) {
            targetUrl = "file:///android_asset/Html82382" + targetUrl;
            webView.loadUrl(targetUrl);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html82382_webview_content));
        }

        // Content ad requested into the layout slot here; onDelayedAdLoad repeats the same
        // request.
        LinearLayout contentAdView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdView, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        refreshItem = menu.findItem(R.id.refresh);
        // A page that began loading before the menu existed gets its loading indicator as soon as
        // the item is found.
        if (loadingInProgress) updateRefreshMenu();

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdView = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdView, AdConfig.AdPlacement.CONTENT);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onDestroy() {
        // Destroyed and nulled so later reflective calls, key handling and refresh see null and
        // skip the WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first; the activity handles the key only when no
        // earlier page remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Reloads currentUrl rather than calling reload, because after an error the WebView
            // shows about:blank while currentUrl still names the page that failed; reload is used
            // only when no page has started yet.
            case R.id.refresh: {
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    } else {
                        webView.reload();
                    }
                }

                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        // Cookie syncing stops while paused and restarts in onResume; clearing resumed keeps error
        // dialogs from opening in the background.
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 with a parked callback and origin is answered here; any other result
        // goes to the base class.
        if (requestCode == 1 && pendingGeoCallback != null && pendingGeoOrigin != null) {
            boolean granted = false;

            // Granted only when every requested permission was granted
            if (grantResults.length > 0) {
                granted = true;
                for (int r : grantResults) {
                    if (r != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                        break;
                    }
                }
            }

            // The final false tells the WebView not to retain the decision, so the origin is asked
            // again next time; the pending pair is then cleared.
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
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // The WebView history and state are also written to the bundle. They are read back in
            // onCreate when no navigation extra is present.
            webView.saveState(outState);
        }
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onStart() {
        super.onStart();
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /**
     * Decides per URL whether the WebView or another app handles it, and tracks load progress and
     * errors for the activity. lastLoadedUrl records the last URL handled or launched so a later
     * about:blank navigation can repeat it.
     */
    final class PageWebViewClient extends WebViewClient {
        String lastLoadedUrl = "";

        private void showNetworkErrorDialog(final WebView view, String url) {
            // Reacts only when the failing URL is the current main page, so failed sub-resources
            // with other URLs are ignored. The failed page is swapped for about:blank, which
            // onPageStarted does not record, so currentUrl still holds the failed URL for Retry.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is skipped when the activity is paused or finishing, but the blank
                // page is still loaded.
                if (resumed && !isFinishing()) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(Html82382.this);

                    alert.setTitle("No Internet connection");
                    alert.setMessage("Please check your connection and try again.");

                    alert.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
                            }
                        }
                    });

                    alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                        }
                    });

                    alert.create().show();
                }
            }
        }

        /**
         * Records the URI before trying, then starts the intent built by IntentHelper; any
         * exception becomes a short toast and a false result.
         */
        private boolean launchUri(Uri uri, String scheme) {
            lastLoadedUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                Html82382.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Returns true when the URL was dealt with outside the WebView, which then stops loading
         * it, and false to let the WebView load it. App links are checked first, then the fixed
         * schemes in order, then the branch chosen by useNativeIntents.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriString = uri.toString();

            // App links are always consumed, even when opening fails and only a toast is shown.
            if (UriChecks.isAppLink(uri)) {
                if (!IntentHelper.openUri(Html82382.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url,
                            UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                lastLoadedUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // Tel links are normalized and converted before going to the dialer; ACTION_DIAL
                // opens the dialer with the number but does not place the call.
                Uri finalUri = UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432);
                startIntentSafely(Intent.ACTION_DIAL, finalUri, R.string.dialer_not_available);
                return true;
            }
            // Sms links take this path only when useNativeIntents is false; with true they fall to
            // the native branch below.
            if (!useNativeIntents && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri finalUri = UriIntentFactory.convert(uri, 5432);
                launchUri(finalUri, scheme);
                return true;
            }
            if ("mailto".equals(scheme)) {
                Uri finalUri = UriIntentFactory.convert(uri, 5418);
                startIntentSafely(Intent.ACTION_VIEW, finalUri, R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                Uri finalUri = UriIntentFactory.convert(uri, 5418);
                startIntentSafely(Intent.ACTION_VIEW, finalUri, R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                Uri finalUri = UriIntentFactory.convert(uri, 5432);
                startIntentSafely(Intent.ACTION_VIEW, finalUri, R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                Uri finalUri = UriIntentFactory.convert(uri, 5383);
                startIntentSafely(Intent.ACTION_VIEW, finalUri, R.string.no_app_found_to_open_url);
                return true;
            }

            // Web URIs stay in the WebView; any other URI is converted to an external form and
            // handed to IntentHelper.openUrl, with failures reported as toasts and the URL still
            // consumed.
            if (useNativeIntents) {
                Uri launchUri = null;
                String realUri = null;
                try {
                    if (UriChecks.isWebUri(uri)) {
                        lastLoadedUrl = uriString;
                        return false;
                    }

                    launchUri = UriIntentFactory.toExternalUri(uri);
                    realUri = launchUri.toString();

                    try {
                        IntentHelper.openUrl(view.getContext(), realUri);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url,
                                Toast.LENGTH_SHORT).show();
                    }

                    lastLoadedUrl = realUri;
                    return true;
                } catch (Exception e) {
                    String message;
                    if (UriChecks.isWebUri(uri)) {
                        message = getString(R.string.failed_to_open_url,
                                UriChecks.formatForDisplay(UriChecks.toDisplayString(uri)));
                    } else {
                        // When conversion succeeded but a later step threw, the converted URI is
                        // named in the toast and recorded instead of the original.
                        if (launchUri != null) {
                            message = getString(R.string.failed_to_open_url,
                                    UriChecks.toDisplayString(launchUri));
                            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            lastLoadedUrl = realUri;
                            return true;
                        }

                        message = getString(R.string.failed_to_open_url,
                                UriChecks.toDisplayString(uri));
                    }

                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                    lastLoadedUrl = uriString;
                    return true;
                }
            } else {
                // This exact asset URL is always left to the WebView.
                if ("file:///android_asset/webkit/".equals(uriString)) {
                    return false;
                }

                // Navigation to about:blank repeats the previous URL: a recorded URI with one of
                // the listed schemes goes back through handleUrl, and anything else is reloaded in
                // the WebView; for example, a recorded https page is simply loaded again.
                if ("about:blank".equalsIgnoreCase(uriString)) {
                    Uri uriToHandle = Uri.parse(lastLoadedUrl);
                    if (uriToHandle != null) {
                        String prevUriString = uriToHandle.getScheme();
                        boolean specialUri = "andromo".equals(prevUriString) || "tel".equals(prevUriString) ||
                                "mailto".equals(prevUriString) || "geo".equals(prevUriString) ||
                                "market".equals(prevUriString) || "vnd.youtube".equals(prevUriString) ||
                                "sms".equals(prevUriString) || "smsto".equals(prevUriString);

                        if (specialUri) {
                            handleUrl(view, uriToHandle);
                            return true;
                        }
                    }
                    view.loadUrl(lastLoadedUrl);
                    return true;
                }

                // Every other URL is recorded and loaded by the WebView itself.
                lastLoadedUrl = uriString;
                return false;
            }
        }

        /**
         * Records the URI before starting the intent so the about:blank branch can repeat it; on
         * any exception a toast appears when the message id is non-zero, and false is returned.
         */
        private boolean startIntentSafely(String action, Uri uri, int failureMessageResourceId) {
            lastLoadedUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (failureMessageResourceId != 0) {
                    Toast.makeText(getApplicationContext(), failureMessageResourceId, Toast.LENGTH_SHORT).show();
                }
            }

            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Clears the loading state and indicator, then syncs cookies so they persist beyond
            // this page.
            loadingInProgress = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // Clearing history on the blank page that replaced a failed load leaves the back key
            // no history entries to step through.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped so currentUrl keeps pointing at the real page, which refresh
            // and Retry use.
            if (!url.equals("about:blank")) currentUrl = url;
            loadingInProgress = true;
            updateRefreshMenu();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Callback form used by older platform levels; both forms go to the same dialog, which
            // filters by URL.
            showNetworkErrorDialog(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request-based form also reports sub-resource failures; those reach the dialog
            // but are ignored unless their URL equals currentUrl.
            showNetworkErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The web renderer process is gone; destroy the WebView and drop the reference.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            // Returning true tells the platform the loss was handled, so the app process is not
            // killed along with the renderer.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(view, request.getUrl());
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Null or empty URLs are consumed without loading anything.
            if (url == null || url.equals("")) {
                lastLoadedUrl = url;
                return true;
            }

            Uri uri = Uri.parse(url);
            return handleUrl(view, uri);
        }
    }

    /**
     * Browser-side callbacks: storage quota growth and geolocation permission prompts, tied to the
     * activity's runtime permissions.
     */
    final class ChromeWebClient extends WebChromeClient {
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota,
                                            long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimate; an estimatedSize of 5 MB yields a 10 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // Both location permissions granted means immediate approval; otherwise the callback
            // is parked and either requested directly or, when the system says a rationale should
            // be shown, explained in a dialog first.
            if (geolocationEnabled) {
                if (ContextCompat.checkSelfPermission(Html82382.this, Manifest.permission.ACCESS_FINE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(Html82382.this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
                    callback.invoke(origin, true, false);
                } else {
                    pendingGeoCallback = callback;
                    pendingGeoOrigin = origin;

                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html82382.this,
                            Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(Html82382.this,
                            Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html82382.this, LOCATION_PERMISSIONS, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);

                        DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    // OK leads to the same permission request; Cancel or
                                    // dismissing the dialog denies the origin without retaining
                                    // the choice.
                                    case DialogInterface.BUTTON_POSITIVE: {
                                        ActivityCompat.requestPermissions(Html82382.this, LOCATION_PERMISSIONS, 1);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE: {
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    }
                                }
                            }
                        };

                        DialogInterface.OnCancelListener ocl2 = new DialogInterface.OnCancelListener() {
                            public void onCancel(DialogInterface dialogInterface) {
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };

                        AlertDialog.Builder b = new AlertDialog.Builder(Html82382.this);
                        b.setMessage(message)
                                .setPositiveButton(android.R.string.ok, ocl)
                                .setNegativeButton(android.R.string.cancel, ocl)
                                .setOnCancelListener(ocl2)
                                .create().show();
                    }
                }
            } else {
                callback.invoke(origin, false, false);
            }
        }
    }
}
