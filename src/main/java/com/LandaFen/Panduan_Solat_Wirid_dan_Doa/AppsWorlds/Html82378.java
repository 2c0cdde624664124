/*
 * Shows HTML content in a WebView inside a toolbar activity. onCreate sets up the WebView with
 * PageWebViewClient and ChromeWebClient, sets scripting, storage, cookie, zoom and download
 * handling, and then loads a page. That page comes from an intent extra under the asset path, from
 * saved state, or from a default content string. PageWebViewClient sends each navigation through
 * handleUrlOverride, which hands non-web schemes to external intents and keeps lastUrl so an
 * "about:blank" navigation can be sent back to the last good target. Load errors on the current
 * page blank the view and offer a retry dialog. Geolocation prompts are parked in
 * pendingGeoCallback and pendingGeoOrigin until a permission result with request code 1 answers
 * them; lifecycle callbacks pause and resume the WebView, start and stop cookie sync, and keep the
 * resumed flag that gates the error dialog.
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

public class Html82378 extends AndromoActivity {
    // WebView instance
    WebView webView;
    /**
     * Refresh menu item, set in onCreateOptionsMenu and null until the menu is inflated, so
     * showRefreshSpinner and onPageFinished check it before expanding or collapsing its action
     * view.
     */
    MenuItem refreshItem;

    /**
     * Last URL whose load started, never "about:blank". It is the target for Retry and refresh,
     * and showErrorDialog compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause; showErrorDialog only builds its dialog while this is set
     * and the activity is not finishing.
     */
    private boolean resumed;
    private int unusedId = -1;
     /**
      * Chooses the fallback path in handleUrlOverride. While false, sms/smsto go through
      * launchExternalIntent and other URLs get the "about:blank" handling; while true, non-web
      * URIs are converted and opened outside the WebView.
      */
     private boolean handleExternalSchemes = false;
    private boolean pageLoading = false;
    /**
     * While false, onCreate leaves WebView geolocation off and ChromeWebClient denies every
     * prompt.
     */
    private boolean geolocationEnabled = false;
    /**
     * Fine and coarse location are always requested together with request code 1, the code
     * onRequestPermissionsResult matches.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Drives the five zoom and viewport settings applied in onCreate.
     */
    private boolean zoomAllowed = true;
    /**
     * Held across the asynchronous permission request so the answer can reach the page later; a
     * newer prompt overwrites one that has not been answered yet.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;
    private String pendingGeoOrigin = null;

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * A single static helper shared by every instance of this activity.
     */
    private static AndromoActivity.ActivityHelper reachabilityHelper = new AndromoActivity.ActivityHelper();

    @Override
    protected boolean isParentReachable() {
        return reachabilityHelper.isReachable(this, "material");
    }

    /**
     * Looks up a public no-argument WebView method by name and calls it on webView; called with
     * "onResume" and "onPause". Nothing happens when webView is null, as after render process loss
     * or onDestroy, and the lookup, access and invocation exceptions are swallowed, so a missing
     * method is skipped.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            }
            catch (NoSuchMethodException unused) {}
            catch (IllegalAccessException unused) {}
            catch (InvocationTargetException unused) {}
        }
    }

    /*
     * Handles URL overriding, load errors and page loading progress
     */
    final class PageWebViewClient extends WebViewClient {
        // Opens a URI with an intent built for the given scheme
        private boolean launchExternalIntent(Uri uri, String refroutingUri) {
                // --- Record successful handling of URL in case of "about:blank" redirection
                lastUrl = uri.toString();


                // Any exception, including no matching activity, ends in a toast and a false
                // result; the single caller ignores the result, and lastUrl is already updated
                // either way.
                try {
                    Intent intent = IntentHelper.createIntent(uri, refroutingUri);
                    // if successful, then lets go
                    startActivity(intent);
                    return true;
                }
                catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    return false;
                }
        }

        // Starts an intent for an external non-web scheme, showing a message if nothing can handle it
        private boolean startIntentWithFallback(String intentAction, Uri intentUri, int errMsgRes) {
            // --- Record successful handling of URL in case of "about:blank" redirection
            lastUrl = intentUri.toString();

            // lastUrl is recorded before the launch is tried, so a failed launch still becomes the
            // target of a later "about:blank" redirect.
            try {
                Intent intent = new Intent(intentAction, intentUri);
                startActivity(intent);
                return true;
            }
            catch (Exception ex) {
                // A resource id of 0 would suppress the toast; every caller here passes a message
                // id.
                if (errMsgRes != 0) {
                    Toast.makeText(getApplicationContext(), errMsgRes, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Returns true when the URL was dealt with here and the WebView must not load it, and
         * false to let the WebView load it. App links are tested first, then the fixed scheme
         * list, then a fallback chosen by handleExternalSchemes. For example a "tel:" link opens
         * the dialer and returns true even when no dialer exists, because only a toast reports
         * that failure.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String uriStr = uri.toString();

            // Checked before any scheme test. A failed open shows a toast with the URI's display
            // form, and lastUrl is updated whether or not the open succeeded.
            if (UriChecks.isAppLink(uri)) {
                if (!IntentHelper.openUri(Html82378.this, uri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }

                // --- Record successful handling of URL in case of "about:blank" redirection
                lastUrl = uri.toString();
                return true;
            }
            else if ("tel".equals(scheme)) {
                // The tel URI is normalized and converted first; ACTION_DIAL only opens the dialer
                // with the number and does not place a call.
                Uri telUri = UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432);
                startIntentWithFallback(Intent.ACTION_DIAL, telUri, R.string.dialer_not_available);
                return true;
            }
            else if (!handleExternalSchemes && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                Uri smsUri = UriIntentFactory.convert(uri, 5432);
                launchExternalIntent(smsUri, scheme);
                return true;
            }
            else if ("mailto".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if ("geo".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if ("market".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if ("vnd.youtube".equals(scheme)) {
                startIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            else if (!handleExternalSchemes) {
                // This exact asset URL is passed to the WebView without changing lastUrl.
                if ("file:///android_asset/webkit/".equals(uriStr)) {
                     return false;
                }
                else if ("about:blank".equalsIgnoreCase(uriStr)) {
                    // --- In case of loading issues, redirect to last known good URL
                    Uri lastUri = Uri.parse(lastUrl);

                    // When the last handled URL used one of the listed schemes, it is sent through
                    // handleUrlOverride again so an external app is relaunched instead of the
                    // WebView loading it; otherwise the WebView reloads lastUrl. The recursive
                    // call gets a non-blank URI, so it cannot reach this branch again, and its
                    // result is ignored because true is returned either way.
                    boolean handledLastUri = false;
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        if ("andromo".equals(lastScheme) ||   // custom "andromo://" scheme
                                "tel".equals(lastScheme) ||   // phone numbers
                                "mailto".equals(lastScheme) || // email addresses
                                "geo".equals(lastScheme) ||    // geo-coded addresses and locations
                                "market".equals(lastScheme) || // market place link
                                "vnd.youtube".equals(lastScheme) || // youtube video
                                "sms".equals(lastScheme) ||    // SMS
                                "smsto".equals(lastScheme)     // SMS
                                ) {
                            handledLastUri = true;
                        }
                    }

                    if (handledLastUri) {
                        handleUrlOverride(view, lastUri);
                    } else {
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    // Any other URL is remembered as the last good one and left to the WebView.
                    lastUrl = uriStr;
                    return false;
                }
            }
            else {
                // Kept outside the try so the catch can tell whether conversion had already
                // produced a URL when the failure happened.
                String attemptedUrlStr = null;
                Uri urlAttempt = null;
                try {
                    // --- Let the WebView load its own URLs
                    if (UriChecks.isWebUri(uri)) {
                        lastUrl = uriStr;
                        return false;
                    }

                    // A non-web URI is converted and opened through IntentHelper. A missing
                    // handler only shows a toast; the navigation still counts as handled and
                    // lastUrl becomes the converted string.
                    urlAttempt = UriIntentFactory.toExternalUri(uri);
                    attemptedUrlStr = urlAttempt.toString();

                    try {
                        // --- Try launching modified URL in web browser
                        IntentHelper.openUrl(view.getContext(), attemptedUrlStr);
                    }
                    catch (ActivityNotFoundException ex) {
                        // No applications can perform this action.
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }

                    // --- Success so remember
                    lastUrl = attemptedUrlStr;
                    return true;
                }
                catch (Exception ex) {
                    // The failure message uses the most specific form available: the web URI
                    // itself, the converted attempt, or the original URI. lastUrl follows the same
                    // choice.
                    String failMsg;
                    if (UriChecks.isWebUri(uri)) {
                        failMsg = getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(uri)));
                        lastUrl = uriStr;
                    } else if (urlAttempt != null) {
                        failMsg = getString(R.string.failed_to_open_url, UriChecks.toDisplayString(urlAttempt));
                        lastUrl = attemptedUrlStr;
                    } else {
                        failMsg = getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri));
                        lastUrl = uriStr;
                    }
                    Toast.makeText(getApplicationContext(), failMsg, Toast.LENGTH_SHORT).show();

                    return true;
                }
            }
        }

        /**
         * One per client instance, and onCreate creates one client. Launches and loads update it,
         * and "about:blank" navigations are redirected to it.
         */
        String lastUrl = ""; // track the previous URL in the WebView for the "about:blank" hack

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlStr) {
            // A null or empty URL is blocked and stored as lastUrl; only this string-based variant
            // performs that check.
            if ((urlStr == null) || urlStr.equals("")) {
                lastUrl = urlStr;
                return true;
            }
            else {
                Uri uri = Uri.parse(urlStr);
                return handleUrlOverride(view, uri);
            }
        }

        /**
         * API 24+ form of the override; it sends the request URL straight to handleUrlOverride.
         */
        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            return handleUrlOverride(view, uri);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        /*
         * Save the URL on page loading
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // "about:blank" is skipped so that after showErrorDialog blanks the view, currentUrl
            // still names the failed page for Retry and refresh.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }

            // --- Handle page loading indicator
            pageLoading = true;
            // onPageFinished collapses the spinner again. If the menu does not exist yet,
            // onCreateOptionsMenu expands it later because pageLoading is set.
            showRefreshSpinner();
        }

        /**
         * Only an error whose URL equals currentUrl counts. For example a failing main page
         * replaces the error page with "about:blank" and offers Retry, while a failing image with
         * a different URL is ignored.
         */
        private void showErrorDialog(final WebView view, String failingUrl) {
            // --- If the failing URL matches the current one, then report error
            if (Html82378.this.currentUrl != null && Html82378.this.currentUrl.equals(failingUrl)) {
                view.loadUrl("about:blank");

                // The dialog is only built while the activity is resumed and not finishing; the
                // page is blanked in either case.
                if (Html82378.this.resumed && !Html82378.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder b = new android.support.v7.app.AlertDialog.Builder(Html82378.this);
                    b.setTitle("No Internet connection");
                    b.setMessage("Please check your connection and try again.");
                    b.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // currentUrl is read when the button is clicked, so Retry reloads
                            // whatever page last started loading.
                            if (Html82378.this.currentUrl != null) {
                                view.loadUrl(Html82378.this.currentUrl);
                            }
                        }
                    });
                    b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    b.create().show();
                }
            }
        }

        /*
         * On page finished, stop the loading indicator and sync cookies
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            // --- Handle page loading indicator turning off
            pageLoading = false;
            // Ends the loading indicator that onPageStarted expanded.
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }

            // --- Make sure to save any cookies on page finished
            CookieSyncManager.getInstance().sync();

            // Clearing history at the blank page makes canGoBack false, so onKeyDown lets back
            // leave the activity instead of returning to the failed page.
            if (url.equals("about:blank")) {
                // --- Prevent any errors from showing on back button if we are at "about:blank"
                view.clearHistory();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            // The older callback passes the failing URL directly to the same currentUrl check.
            showErrorDialog(view, failingUrl);
        }

        @SuppressWarnings("deprecation")
        @TargetApi(24)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            // The request URL is matched against currentUrl, so errors on subresources with other
            // URLs produce no dialog.
            Uri uri = request.getUrl();
            String url = uri.toString();

            showErrorDialog(view, url);
        }

        @TargetApi(26)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After destroying the dead WebView, webView is set to null so the null checks in
            // invokeWebViewMethod, refresh, onKeyDown, onSaveInstanceState and onDestroy skip it;
            // returning true tells the system the loss was handled, so the app process keeps
            // running.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true; // --- Handled
        }
    }

    /*
     * Handles database quota requests and geolocation permission prompts
     */
    final class ChromeWebClient extends WebChromeClient {

        /**
         * Requests twice the page's estimate, for example 10 MB for an estimated 5 MB.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {

            // --- Ask for twice the estimated size
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {

            if (geolocationEnabled) {
                // --- Do we have permissions to allow location use within the app?
                boolean hasPermissions = true;
                // Both fine and coarse location must already be granted; if either one is missing,
                // the request path is taken.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html82378.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) ||
                        (android.support.v4.content.ContextCompat.checkSelfPermission(Html82378.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
                    hasPermissions = false;
                }

                if (hasPermissions) {
                    // Allows this origin without asking the WebView to remember the decision
                    // (retain is false).
                    callback.invoke(origin, true, false);
                }
                else {
                    // --- Record the callback and origin in case we need it later
                    pendingGeoCallback = callback;
                    // The stored pair is answered later by onRequestPermissionsResult or by the
                    // rationale dialog's Cancel.
                    pendingGeoOrigin = origin;

                    // When the system needs no rationale for either permission, the request goes
                    // out at once; otherwise an explanation dialog comes first.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html82378.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html82378.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        // --- Request permission
                        ActivityCompat.requestPermissions(Html82378.this, locationPermissions, 1);
                    }
                    else {
                        // --- Request permission + display a rationale

                        String msg = getString(R.string.location_permission_request);
                        // OK starts the system permission request; Cancel denies the origin at
                        // once.
                        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {

                                    case DialogInterface.BUTTON_POSITIVE:
                                        // --- Request permission
                                        ActivityCompat.requestPermissions(Html82378.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // --- Deny permission with GeoLocation API
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        // Dismissing the dialog also denies, so the page gets an answer on every
                        // exit path except OK, where the permission result answers it.
                        DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // --- Deny permission with GeoLocation API
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        };
                        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82378.this);
                        builder.setMessage(msg)
                                .setPositiveButton(android.R.string.ok, dialogClickListener)
                                .setNegativeButton(android.R.string.cancel, dialogClickListener)
                                .setOnCancelListener(onCancelListener);
                        builder.create().show();
                    }
                }
            }
            else {
                // --- Deny permission
                callback.invoke(origin, false, false);
            }
        }

    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html82378_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    /**
     * Set once in onCreate from ThemeResolver, with -1 meaning not yet set; the String declared
     * later in onCreate with the same name is a separate local variable.
     */
    int contentId = -1;

    @Override
    protected void setContentView() {
        // The layout must provide webView1 and contentAdLayout, which onCreate and onDelayedAdLoad
        // look up.
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onBackPressed() {
        // A back press inside WebView history never gets here, because onKeyDown consumes it
        // first.
        super.onBackPressed();
    }

    /*
    * Initialise the WebView into the app
    */
    @SuppressWarnings("deprecation") // --- Suppressing warnings for setLightTouchEnabled, setPluginState, CookieSyncManager
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (contentId == -1) {
            contentId = ThemeResolver.resolve(Html82378.this);
        }

        // Set the Toolbar
        setToolbarTitle(R.string.Html82378_activity_title);

        // Created before any use, because onResume, onPause and onPageFinished only call
        // getInstance.
        CookieSyncManager.createInstance(Html82378.this);

        // Set the Web engine
        webView = (WebView) this.findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeWebClient());

        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageWebViewClient());

        // --- Web settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database storage goes to the app's private data folder, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // --- Cookies
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);

        // Mixed-content mode and third-party cookies are set only on API 21 and above, which
        // provides those calls.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // --- Zoom
        webView.getSettings().setBuiltInZoomControls(zoomAllowed);
        // Pinch zoom stays available while the on-screen zoom buttons are hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomAllowed);
        webView.getSettings().setLoadWithOverviewMode(zoomAllowed);
        webView.getSettings().setUseWideViewPort(zoomAllowed);

        // --- Hand downloads to another app, or fall back to opening the URL
        webView.setDownloadListener(new DownloadListener() {
            // Tries to open the download with an app that can view its URL and MIME type; if there
            // is none, the URL is opened through IntentHelper.
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                }
                catch (ActivityNotFoundException ex) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        String contentId = "";

        // Get the page url to load from intent
        Intent curIntent = getIntent();

        if (curIntent != null) {
            // An empty or missing extra falls through to saved state or the default content below.
            contentId = curIntent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }
        String myurl;

        if (contentId == null || contentId.equals("")) {
            if (savedInstanceState != null) {
                // --- Restore from saved state if one exists
                webView.restoreState(savedInstanceState);
            }
            else {
                // No page passed in, so load the default content
                String url = getString(R.string.Html82378_webview_content);
                webView.loadUrl(url)     ;
            }
        }
        else {
            // Page passed in through the intent
            myurl = "file:///android_asset/Html82378" + contentId;

            // Load the web view with the final url
            webView.loadUrl(myurl);
        }

        // --- Load the new layout module
        LinearLayout modContentView = (LinearLayout) this.findViewById(R.id.contentAdLayout);

        // --- Load the ad.  Ad will load according to preset rules.
        AdLoader.loadAd(this, modContentView, AdConfig.AdPlacement.CONTENT);
    }

    /*
     * Request resumed
     */
    @SuppressWarnings("deprecation") // WebView.onPause/onResume
    @Override
    public void onResume() {

        // Restore the Web View status
        super.onResume();
        // Resumes the WebView itself as well as the activity.
        invokeWebViewMethod("onResume");

        // Restore the Web View cookies
        CookieSyncManager.getInstance().startSync();

        // From here showErrorDialog may show its dialog.
        resumed = true;
    }

    /*
     * Pause activity
     */
    @SuppressWarnings("deprecation") // WebView.onPause/onResume
    @Override
    public void onPause() {
        super.onPause();

        // Pause the web view
        invokeWebViewMethod("onPause");

        // Save the Web View cookies
        CookieSyncManager.getInstance().stopSync();

        // Errors reported while paused only blank the page and show no dialog.
        resumed = false;
    }

    /*
     * Start activity
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    /*
     * Stop activity
     */
    @Override
    public void onStop() {
        super.onStop();
    }

    /*
     * Activity destroyed
     */
    @Override
    public void onDestroy() {
        // The WebView is destroyed and dropped before super.onDestroy.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /*
     * Save the web view state on state changes
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the instance state of the webview
        if (webView != null) {
            // This state is only restored in onCreate when no page extra arrives with the intent.
            webView.saveState(outState);
        }
    }

    /*
     * Populate the menu items
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Kept so page callbacks can toggle its spinner.
        refreshItem = menu.findItem(R.id.refresh);
        // Covers a load that started before the menu existed.
        if (pageLoading) {
            showRefreshSpinner();
        }

        return super.onCreateOptionsMenu(menu);
    }

    protected final void showRefreshSpinner() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    /*
     * Option item clicked
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // Reloads currentUrl rather than the shown page, so after an error has blanked the
            // view refresh returns to the failed page; reload() is only used before any page has
            // started.
            case R.id.refresh:
                if (webView != null) {
                    if (currentUrl != null) {
                        webView.loadUrl(currentUrl);
                    }
                    else {
                        webView.reload();
                    }
                }

                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
    * Back button handler
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through WebView history first and only falls to the activity once no history
        // is left or the WebView is gone.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDelayedAdLoad() {
        // The ad is loaded again into the same container that onCreate used.
        super.onDelayedAdLoad();

        // --- Load the new layout module
        LinearLayout modContentView = (LinearLayout) this.findViewById(R.id.contentAdLayout);

        // --- Load the ad.  Ad will load according to preset rules.
        AdLoader.loadAd(this, modContentView, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only a result for request code 1 with a pending prompt is consumed here; everything else
        // goes to the superclass.
        if ((requestCode == 1) && (pendingGeoCallback != null) && (pendingGeoOrigin != null)) {
            boolean allGranted = false;
            // An empty result array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0) {
                allGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                        break;
                    }
                }
            }

            // --- Tell GeoLocation API if we've been allowed permission
            pendingGeoCallback.invoke(pendingGeoOrigin, allGranted, false);

            // Cleared so a later result cannot answer an origin twice.
            pendingGeoCallback = null;
            pendingGeoOrigin = null;
        }
        else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
