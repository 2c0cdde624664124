/*
 * Shows a bundled HTML archive or a configured page in a WebView, inside a toolbar activity that
 * also loads a content ad. onCreate sets up the WebView, cookies and a download handler, then
 * picks the first page from an intent extra, saved state or a string resource. AppWebViewClient
 * sends each navigation through handleUrl, which hands special schemes to other apps and records
 * lastUrl so a later about:blank load can be replayed. It also tracks currentUrl and the
 * pageLoading flag that drives the refresh action view. AppWebChromeClient answers geolocation
 * prompts, keeping the callback and origin in fields until onRequestPermissionsResult delivers the
 * answer for request code 1.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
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

public class Html82374 extends AndromoActivity {
    /**
     * Both location permissions are always requested together, with request code 1, by both
     * request paths in onGeolocationPermissionsShowPrompt.
     */
    private static String[] locationPermissions = {android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * -1 means not yet resolved; onCreate resolves it once per instance.
     */
    int styleId = -1;
    /**
     * Shared by all instances and read only by isParentReachable.
     */
    private static AndromoActivity.ActivityHelper themeChecker = new AndromoActivity.ActivityHelper();
    WebView webView;
    MenuItem refreshItem;
    private int lastId = -1;
    /**
     * While false, sms and smsto links go to launchIntentForUri and ordinary links stay in the
     * WebView. When true, handleUrl sends non-web links out through UriIntentFactory.toExternalUri
     * instead.
     */
    private boolean externalAppsOnly = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished. onCreateOptionsMenu reads it, so a menu
     * built during a load still shows the expanded refresh view.
     */
    private boolean pageLoading = false;
    /**
     * While false, setGeolocationEnabled is never called and every page prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch for the built-in zoom, zoom support, overview mode and wide viewport settings in
     * onCreate.
     */
    private boolean zoomEnabled = true;
    /**
     * Together with geoOrigin, holds a prompt waiting for the runtime permission answer.
     * onRequestPermissionsResult acts only when both are non-null, then clears them.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;

    /**
     * The last non-blank URL that started loading. Refresh and Retry load it, and
     * showNoConnectionDialog compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * True between onResume and onPause. The no-connection dialog is shown only while it is set.
     */
    private boolean resumed;

    /**
     * Looks up a public no-argument WebView method by name and invokes it on the current view. A
     * missing method or a failed call is swallowed, so the call becomes a no-op. Nothing happens
     * once onDestroy or a render-process loss has nulled webView.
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

    /**
     * refreshItem is null until the menu is inflated. A load that starts earlier is picked up
     * through pageLoading in onCreateOptionsMenu.
     */
    protected final void refreshMenuItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html82374_activity_title);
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
        Resources res = getResources();
        return res.getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return themeChecker.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Resolving only when still -1 keeps one resolved style for this instance.
        if (styleId == -1) {
            styleId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Html82374_activity_title);
        // The sync manager must exist before onResume, onPause and onPageFinished call
        // CookieSyncManager.getInstance().
        CookieSyncManager.createInstance(this);
        this.webView = (WebView)this.findViewById(R.id.webView1);
        this.webView.setWebChromeClient(new AppWebChromeClient());
        if (this.geolocationEnabled)
            this.webView.getSettings().setGeolocationEnabled(true);
        this.webView.setWebViewClient(new AppWebViewClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Keeps the WebView databases under this package's own data directory.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // These two calls are only made on API 21 and above.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Display controls are turned off, so the on-screen buttons stay hidden even while
        // built-in zoom is on.
        this.webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(zoomEnabled);
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Hands the download URL and its MIME type to any viewer app. If none matches, it
                // falls back to IntentHelper.openUrl with the URL alone.
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });
        String page = "";
        Intent intent = this.getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }
        if (page != null && !page.equals("")) {
            String url = "file:///android_asset/Html82374" + page;
            this.webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        } else {
            this.webView.loadUrl(getString(R.string.Html82374_webview_content));
        }
        // The same ad placement is loaded again by onDelayedAdLoad.
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        // Kept for refreshMenuItem and onPageFinished, which expand and collapse its action view.
        this.refreshItem = menu.findItem(R.id.refresh);
        if (this.pageLoading)
            this.refreshMenuItem();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout, AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Nulling the field turns every later null-checked use (refresh, back key, state save,
        // reflection calls) into a no-op.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is none does the key reach the
        // activity and close it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.refresh) {
            if (webView != null) {
                // currentUrl is preferred because after a failed load the view shows about:blank,
                // and reload would just repeat the blank page.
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
        // WebView.onPause is reached by reflection, and a failed lookup is ignored.
        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results that don't belong to a pending geolocation prompt are passed to the superclass
        // untouched.
        if (requestCode != 1 || geoCallback == null || geoOrigin == null) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // An empty result, as from an interrupted request, counts as denied. Any single denial
        // also denies: [GRANTED, DENIED] gives false.
        boolean allGranted = false;
        if (grantResults.length > 0) {
            allGranted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allGranted = false;
                    break;
                }
            }
        }
        // The answer is passed without retaining it. Clearing both fields stops a later result
        // from being delivered to the same callback twice.
        geoCallback.invoke(geoOrigin, allGranted, false);
        geoCallback = null;
        geoOrigin = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: WebView.onResume by reflection, cookie sync restarted, and resumed set
        // so error dialogs may show again.
        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the back/forward list that onCreate restores when no page extra is given.
            webView.saveState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The activity is about to become visible.
    }

    @Override
    public void onStop() {
        super.onStop();
        // The activity is no longer visible (it is now "stopped")
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    /* ################################################################# */
    /* ### Class AppWebChromeClient ###################################### */
    /* ################################################################# */

    final class AppWebChromeClient extends WebChromeClient {
        /**
         * Grants twice the estimated size: an estimate of 5 MB gives a 10 MB quota.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            // With geolocation switched off, the page is denied without touching runtime
            // permissions.
            if (!geolocationEnabled) {
                callback.invoke(origin, false, false);
                return;
            }
            // Grants at once only when both fine and coarse location are already held.
            if (android.support.v4.content.ContextCompat.checkSelfPermission(Html82374.this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    android.support.v4.content.ContextCompat.checkSelfPermission(Html82374.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            // Stored before asking, because the answer arrives later, in
            // onRequestPermissionsResult or in the dialog listeners.
            geoCallback = callback;
            geoOrigin = origin;
            // If either permission needs a rationale, a dialog comes first. OK starts the request;
            // Cancel or dismissing the dialog denies the page through the stored callback.
            if (ActivityCompat.shouldShowRequestPermissionRationale(Html82374.this, android.Manifest.permission.ACCESS_FINE_LOCATION) ||
                    ActivityCompat.shouldShowRequestPermissionRationale(Html82374.this, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                String message = getString(R.string.location_permission_request);
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82374.this);
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        switch (id) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Html82374.this, locationPermissions, 1);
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
                builder.setMessage(message).setPositiveButton(android.R.string.ok, okListener).setNegativeButton(android.R.string.cancel, okListener).setOnCancelListener(cancelListener).create().show();
                return;
            }
            // No rationale is needed, so the system request is shown directly and answered in
            // onRequestPermissionsResult.
            ActivityCompat.requestPermissions(Html82374.this, locationPermissions, 1);
        }
    }

    /* ################################################################# */
    /* ### Class AppWebViewClient ######################################## */
    /* ################################################################# */

    final class AppWebViewClient extends WebViewClient {
        // Last URL handled, used to recover when about:blank gets loaded.
        String lastUrl = "";

        @Override
        public void onLoadResource(WebView view, String url) {

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            // Ends the loading state, collapses the refresh view and flushes cookies. For
            // about:blank it clears the back/forward list, leaving the blank page as the only
            // entry.
            pageLoading = false;
            if (refreshItem != null) android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank")) view.clearHistory();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // about:blank is skipped, so currentUrl keeps the real page for Refresh and Retry
            // after an error.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            refreshMenuItem();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error overloads end in showNoConnectionDialog, which reacts only when the
            // failing URL is the current page.
            showNoConnectionDialog(view, failingUrl);
        }

        @Override
        @TargetApi(24)
        public void onReceivedError(WebView view, WebResourceRequest request, final WebResourceError error) {
            error.getErrorCode();
            // This overload also fires for sub-resources. Passing the request URL lets
            // showNoConnectionDialog ignore them, since they don't match currentUrl.
            showNoConnectionDialog(view, request.getUrl().toString());
        }

        @TargetApi(26)
        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the loss was handled, so the app keeps running. The
            // WebView is destroyed and nulled first, so later calls on it are skipped.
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

        @TargetApi(24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads route through handleUrl. true keeps the WebView from loading the URL;
            // false lets it load.
            return handleUrl(view, request.getUrl());
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty URL is blocked and never parsed.
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                return handleUrl(view, uri);
            }
            lastUrl = url;
            return true;
        }

        /**
         * Branch order decides the outcome. App links come first, then fixed schemes, then the
         * externalAppsOnly rule, then the webkit asset page and about:blank, and finally a normal
         * in-WebView load.
         */
        private boolean handleUrl(WebView view, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            // App links open in another app, and a toast shows when opening fails. The link is
            // still recorded in lastUrl for about:blank replay.
            if (UriChecks.isAppLink(uri)) {
                if (!IntentHelper.openUri(Html82374.this, uri)) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)),
                            Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(scheme)) {
                // The tel URI is normalized before conversion. ACTION_DIAL only fills in the
                // dialer and doesn't place the call.
                Uri number = UriChecks.normalizeTelUri(uri);
                Uri numberUri = UriIntentFactory.convert(number, 5432);
                launchIntent(Intent.ACTION_DIAL, numberUri, R.string.dialer_not_available);
                return true;
            } else if (!externalAppsOnly && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // The original scheme goes along as a fallback for IntentHelper.createIntent.
                Uri smsUri = UriIntentFactory.convert(uri, 5432);
                launchIntentForUri(smsUri, scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                Uri mailUri = UriIntentFactory.convert(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mailUri, R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                Uri mapUri = UriIntentFactory.convert(uri, 5418);
                launchIntent(Intent.ACTION_VIEW, mapUri, R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                Uri marketUri = UriIntentFactory.convert(uri, 5432);
                launchIntent(Intent.ACTION_VIEW, marketUri, R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                Uri videoUri = UriIntentFactory.convert(uri, 5383);
                launchIntent(Intent.ACTION_VIEW, videoUri, R.string.no_app_found_to_open_url);
                return true;
            } else if (externalAppsOnly) {
                // In external-only mode, web URIs still load in the WebView. Anything else is
                // converted and opened outside. A missing app only gives a toast, but any other
                // exception falls through to the failure messages below.
                String sanitizedUrl = null;
                Uri sanitizedUri = null;
                try {
                    if (UriChecks.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    }
                    sanitizedUri = UriIntentFactory.toExternalUri(uri);
                    sanitizedUrl = sanitizedUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), sanitizedUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = sanitizedUrl;
                    return true;
                } catch (Exception e) {
                    // Report the failure below
                }
                // The failure text depends on how far conversion got. Web URIs get a formatted
                // display string. A converted URI is shown and recorded in lastUrl. Otherwise the
                // original URI is shown.
                if (UriChecks.isWebUri(uri)) {
                    String safeUrl = UriChecks.toDisplayString(uri);
                    String sanitizedUrl1 = UriChecks.formatForDisplay(safeUrl);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, sanitizedUrl1), Toast.LENGTH_SHORT).show();
                } else if (sanitizedUri != null) {
                    String safeUrl = UriChecks.toDisplayString(sanitizedUri);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, safeUrl), Toast.LENGTH_SHORT).show();
                    lastUrl = sanitizedUrl;
                    return true;
                } else {
                    String safeUrl = UriChecks.toDisplayString(uri);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, safeUrl), Toast.LENGTH_SHORT).show();
                }
                lastUrl = url;
                return true;
            } else if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            } else if ("about:blank".equalsIgnoreCase(url)) {
                // Replay the last URL instead of staying on the blank page
                Uri lastUri = Uri.parse(lastUrl);
                // Replays lastUrl instead of staying on the blank page. If its scheme is one of
                // the externally handled ones, handleUrl runs again and relaunches the app;
                // otherwise lastUrl is loaded into the WebView. Returning true blocks about:blank
                // itself.
                boolean lastWasExternal;
                if (lastUri != null) {
                    String lastScheme = lastUri.getScheme();
                    lastWasExternal = "andromo".equals(lastScheme) || "tel".equals(lastScheme) || "mailto".equals(lastScheme) || "geo".equals(lastScheme) || "market".equals(lastScheme) || "vnd.youtube".equals(lastScheme) || "sms".equals(lastScheme) || "smsto".equals(lastScheme);
                } else {
                    lastWasExternal = false;
                }
                if (lastWasExternal) {
                    handleUrl(view, lastUri);
                } else {
                    view.loadUrl(lastUrl);
                }
                return true;
            }
            // Any other URL loads in the WebView and becomes the replay target.
            lastUrl = url;
            return false;
        }

        private boolean launchIntent(String action, Uri uri, int messageId) {
            // Recorded before trying, so a following about:blank can replay it. Any launch failure
            // gives the message toast unless messageId is 0, and false is returned.
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                if (messageId != 0) {
                    Toast.makeText(getApplicationContext(), messageId, Toast.LENGTH_SHORT).show();
                }
            }
            return false;
        }

        private boolean launchIntentForUri(Uri uri, String fallbackScheme) {
            // Same pattern as launchIntent, but the intent comes from IntentHelper.createIntent,
            // and failures always show the generic no-app toast.
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, fallbackScheme);
                startActivity(intent);
                return true;
            } catch (Exception ignored) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
            }
            return false;
        }

        private void showNoConnectionDialog(final WebView view, String url) {
            // Only a failure of the current page reacts. The view switches to about:blank, and
            // currentUrl is unchanged, so Retry reloads the page that failed.
            if (currentUrl != null && currentUrl.equals(url)) {
                view.loadUrl("about:blank");
                // The dialog is shown only while the activity is resumed and not finishing. A
                // failure while paused just leaves the blank page.
                if (resumed && !isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82374.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if (currentUrl != null) {
                                view.loadUrl(currentUrl);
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

    }
}
