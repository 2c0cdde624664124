/*
 * Shows HTML content in a WebView and sends special links to other apps. onCreate sets up the
 * WebView with two clients. PageWebViewClient tracks currentUrl and lastUrl, routes tel, sms,
 * mailto, geo, market, YouTube and app links to intents, and replaces a failed main page with a
 * blank page and a retry dialog. PermissionChromeClient answers geolocation prompts, sometimes
 * through the runtime-permission flow that ends in onRequestPermissionsResult. The lifecycle
 * methods pause and resume the WebView and cookie syncing, and destroy the WebView on teardown.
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

public class Html82389 extends AndromoActivity {
    /**
     * Last non-blank URL whose load started. Refresh and Retry reload it, and handleErrorPage
     * compares it with the failing URL so that only failures of the main page react.
     */
    private String currentUrl;
    WebView webView;
    MenuItem refreshItem;
    /**
     * True between onResume and onPause; the error dialog is shown only while this is set.
     */
    private boolean resumed;
    /**
     * -1 means not yet resolved; onCreate fills it once from ThemeResolver.
     */
    int adFormat = -1;

    private int pendingRequestCode = -1;
    /**
     * Fixed at false here, so handleUrlOverride takes the in-WebView branch and also dispatches
     * sms and smsto links itself.
     */
    private boolean openLinksExternally = false;
    /**
     * Set in onPageStarted and cleared in onPageFinished. If the menu is built while a page is
     * loading, onCreateOptionsMenu uses it to show the refresh item as busy.
     */
    private boolean pageLoading = false;
    /**
     * While false, WebView geolocation stays off and every geolocation prompt is denied at once.
     */
    private boolean geolocationEnabled = false;
    /**
     * One flag drives zoom support, built-in zoom gestures, overview mode and wide viewport
     * together.
     */
    private boolean zoomEnabled = true;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Both location permissions are requested together under request code 1, and both must be
     * granted before location is allowed.
     */
    private static String[] locationPermissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    /**
     * Holds the WebView's geolocation callback while the permission request or explanation dialog
     * is open. onRequestPermissionsResult answers the callback and then clears this field and the
     * origin below.
     */
    private GeolocationPermissions.Callback pendingLocationCallback = null;
    private String pendingLocationOrigin = null;

    @Override
    protected void setContentView() {
        setContentView(R.layout.webview_main);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (adFormat == -1)
            adFormat = ThemeResolver.resolve(this);


        setToolbarTitle(R.string.Html82389_activity_title);
        // Creates the CookieSyncManager instance that onPause, onResume and onPageFinished later
        // fetch with getInstance.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new PermissionChromeClient());
        if (geolocationEnabled)
            webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new PageWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The path is built from the package name; for a package a.b it is
        // /data/data/a.b/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookie settings exist only from API 21, so they are
        // applied only there.
        if (Build.VERSION.SDK_INT >= 21) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        // Pinch zoom follows zoomEnabled, but the on-screen zoom buttons are always hidden.
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads are not saved by the WebView. The URL and MIME type go to an ACTION_VIEW
        // intent, and if no activity accepts it the plain URL is opened through IntentHelper.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {

                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(i);

                } catch (ActivityNotFoundException e) {
                    // No app can view the download directly
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });

        String navigatedUrl = "";

        Intent intent = getIntent();
        if (intent != null) {
            navigatedUrl = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }

        if (navigatedUrl != null && !navigatedUrl.equals("")) {

            final String navUrl = "file:///android_asset/Html82389" + navigatedUrl;

            webView.loadUrl(navUrl);
        } else if (savedInstanceState != null) {
            // History is restored only when no navigation extra was given; an explicit page always
            // wins over saved state.
            webView.restoreState(savedInstanceState);
        } else {
            webView.loadUrl(getString(R.string.Html82389_webview_content));
        }

        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);


    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // webView can be null here after the render process has gone or after onDestroy, so saving
        // is skipped then.
        if (webView != null)
            webView.saveState(outState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's own history first and leaves the activity only when no earlier
        // page remains.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {

            webView.goBack();

            return true;
        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Stored so that page-load callbacks can expand and collapse its action view as a loading
        // indicator.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            updateRefreshItem();

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Expands the refresh item's action view to show loading. Before the menu exists it does
     * nothing, and onCreateOptionsMenu catches up through pageLoading.
     */
    protected final void updateRefreshItem() {
        if (refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshItem);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.refresh) {
            // currentUrl is reloaded in preference to reload(). After an error the WebView shows
            // about:blank, which currentUrl never holds, so reload() alone would only reload the
            // blank page.
            if (webView != null) {
                if (currentUrl != null)
                    webView.loadUrl(currentUrl);
                else
                    webView.reload();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Calls a no-argument WebView method by name through reflection. Missing methods and
     * invocation failures are swallowed, so the call quietly does nothing where the method can't
     * be reached.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null)
            try {
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {

            } catch (IllegalAccessException e) {

            } catch (InvocationTargetException e) {

            }
    }

    @Override
    public void onStart() {

        super.onStart();
    }

    @Override
    public void onPause() {

        super.onPause();
        // Pauses the WebView and stops cookie syncing. Clearing resumed keeps error dialogs from
        // opening while the activity is in the background.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    @Override
    public void onResume() {

        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;
    }

    final class PageWebViewClient extends WebViewClient {

        /**
         * Last URL that was dispatched or allowed to load. When about:blank is requested, it is
         * used to re-handle or reload the previous target.
         */
        String lastUrl = "";

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // A null or empty URL is consumed so that the WebView loads nothing.
            if (url == null || url.equals("")) {
                lastUrl = url;
                return true;
            }

            final Uri uri = Uri.parse(url);

            return handleUrlOverride(view, uri);
        }

        /**
         * API 24 overload; it reaches the same routing as the string version.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

            final Uri uri = request.getUrl();

            return handleUrlOverride(view, uri);
        }

        /**
         * Returns true when the WebView must not load the URI itself, and false to let it load.
         * Order matters: app links are checked first, then the fixed schemes, then the branch
         * chosen by openLinksExternally.
         */
        private boolean handleUrlOverride(WebView view, Uri uri) {

            String scheme = uri.getScheme();
            String url = uri.toString();

            if (UriChecks.isAppLink(uri)) {
                if (!IntentHelper.openUri(Html82389.this, uri)) {
                    String address = UriChecks.toDisplayString(uri);
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, address), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }

            if ("tel".equals(scheme)) {
                // tel URIs are normalized before conversion and opened with ACTION_DIAL, so the
                // dialer shows the number without placing the call.
                launchIntentWithFallback(Intent.ACTION_DIAL, UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!openLinksExternally && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                launchExternalIntent(UriIntentFactory.convert(uri, 5432), scheme);
                return true;
            } else if ("mailto".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(scheme)) {
                launchIntentWithFallback(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }

            if (openLinksExternally) {

                Uri browserUri = null;

                try {
                    // Web URIs stay in the WebView. Any other scheme is converted by
                    // UriIntentFactory.toExternalUri and handed to another app.
                    if (UriChecks.isWebUri(uri)) {
                        lastUrl = url;
                        return false;
                    } else {
                        browserUri = UriIntentFactory.toExternalUri(uri);
                        url = browserUri.toString();

                        try {
                            IntentHelper.openUrl(view.getContext(), url);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = url;
                        return true;
                    }
                } catch (Exception e) {

                    if (UriChecks.isWebUri(uri)) {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                    } else if (browserUri != null) {
                        String address = UriChecks.toDisplayString(browserUri);
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, address), Toast.LENGTH_SHORT).show();
                        lastUrl = url;
                        return true;
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                }
            } else {

                // The webkit asset URL is loaded directly and does not replace lastUrl.
                if ("file:///android_asset/webkit/".equals(url)) {
                    return false;
                } else if ("about:blank".equalsIgnoreCase(url)) {
                    Uri lastUri = Uri.parse(lastUrl);
                    boolean isHandledUri = false;
                    if (lastUri != null) {
                        String lastScheme = lastUri.getScheme();
                        isHandledUri = "andromo".equals(lastScheme) ||
                                "tel".equals(lastScheme) ||
                                "mailto".equals(lastScheme) ||
                                "geo".equals(lastScheme) ||
                                "market".equals(lastScheme) ||
                                "vnd.youtube".equals(lastScheme) ||
                                "sms".equals(lastScheme) ||
                                "smsto".equals(lastScheme);
                    }
                    if (isHandledUri) {
                        // Attempt to re-handle the previous URL
                        handleUrlOverride(view, lastUri);
                    } else {
                        // Reload the previous URL
                        view.loadUrl(lastUrl);
                    }
                    return true;
                } else {
                    lastUrl = url;
                    return false;
                }
            }
        }

        /**
         * Records lastUrl before launching, so a following about:blank can replay this target. Any
         * exception from the launch, not only a missing activity, shows the fallback toast; an id
         * of 0 suppresses the toast.
         */
        private boolean launchIntentWithFallback(String action, Uri uri, int fallbackMessageResourceId) {
            lastUrl = uri.toString();
            try {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                if (fallbackMessageResourceId != 0) {
                    Toast.makeText(getApplicationContext(), fallbackMessageResourceId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Builds the intent through IntentHelper with the scheme and shows a generic "no app"
         * toast if starting it throws.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);
                startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Both onReceivedError overloads pass only the failing URL on to handleErrorPage.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {

            error.getErrorCode();
            handleErrorPage(view, request.getUrl().toString());
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

            handleErrorPage(view, failingUrl);
        }

        private void handleErrorPage(final WebView webView, String failingUrl) {

            // Failures of sub-resources such as images or scripts are ignored. Only a failure of
            // the page currently being shown is handled.
            if (currentUrl == null || !currentUrl.equals(failingUrl))
                return;

            // Replaces the WebView's error page with a blank one. onPageStarted doesn't store
            // about:blank, so currentUrl still points at the failed page for Retry and refresh.
            // onPageFinished clears history so that Back doesn't return to the blank page.
            webView.loadUrl("about:blank");

            // The dialog is only shown for an activity that is in the foreground and not closing,
            // where showing a window would otherwise fail.
            if (resumed && !isFinishing()) {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(Html82389.this);
                builder.setTitle("No Internet connection");
                builder.setMessage("Please check your connection and try again.");
                builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (currentUrl != null)
                            webView.loadUrl(currentUrl);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                android.support.v7.app.AlertDialog dialog = builder.create();
                dialog.show();
            }
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // Returning true tells the system the render crash was handled, so the app process is
            // not killed. The dead WebView is destroyed and the field nulled, which is why other
            // methods check webView for null.
            if (webView != null) {
                webView.destroy();
                webView = null;
            }

            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Called for each resource on the page, including the page itself
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favIcon) {
            // about:blank is excluded so that the blank page shown after an error doesn't
            // overwrite the URL to retry.
            if (!url.equals("about:blank")) {
                currentUrl = url;
            }
            pageLoading = true;
            updateRefreshItem();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            pageLoading = false;
            if (refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshItem);
            }
            // Cookies are flushed to storage after each page finishes.
            CookieSyncManager.getInstance().sync();
            if (url.equals("about:blank"))
                view.clearHistory();
        }

    }

    final class PermissionChromeClient extends WebChromeClient {

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // With both permissions granted the origin is allowed. The third argument is
                // false, so the decision is not kept and the prompt can come again.
                if ((android.support.v4.content.ContextCompat.checkSelfPermission(Html82389.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                        (android.support.v4.content.ContextCompat.checkSelfPermission(Html82389.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
                    callback.invoke(origin, true, false);
                } else {
                    pendingLocationCallback = callback;
                    pendingLocationOrigin = origin;
                    // With no rationale needed, the permissions are requested at once. Otherwise
                    // an explanation dialog comes first: OK requests the permissions, while Cancel
                    // or dismissing the dialog denies the origin.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(Html82389.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html82389.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        ActivityCompat.requestPermissions(Html82389.this, locationPermissions, 1);
                    } else {
                        String message = getString(R.string.location_permission_request);
                        DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case android.content.DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html82389.this, locationPermissions, 1);
                                        break;
                                    case android.content.DialogInterface.BUTTON_NEGATIVE:
                                        pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                                        break;
                                }
                            }
                        };
                        DialogInterface.OnCancelListener cancelHandler = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                pendingLocationCallback.invoke(pendingLocationOrigin, false, false);
                            }
                        };
                        new android.support.v7.app.AlertDialog.Builder(Html82389.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, handler)
                                .setNegativeButton(android.R.string.cancel, handler)
                                .setOnCancelListener(cancelHandler)
                                .create()
                                .show();
                        }
                }
            } else {
                // Geolocation is turned off for this screen, so every request is denied and not
                // remembered.
                callback.invoke(origin, false, false);
            }
        }

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
                                            long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the estimated size; for an estimate of 5 MB the quota becomes 10 MB.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }

    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html82389_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    @Override
    protected boolean isParentReachable() {
        return activityHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    @Override
    public void onDestroy() {
        // The WebView is destroyed and nulled before the superclass teardown, so later callbacks
        // see null and skip their work.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private static ActivityHelper activityHelper = new ActivityHelper();

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // A delayed ad is loaded into the same content container that onCreate used.
        AdLoader.loadAd(this, (LinearLayout) this.findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only request code 1 with a pending callback is handled here; everything else goes to the
        // superclass.
        if (requestCode == 1 && pendingLocationCallback != null && pendingLocationOrigin != null) {
            boolean canUseLocation = false;
            // Location is allowed only if every result is granted. An empty result array, as
            // returned for an interrupted request, counts as denied.
            if (grantResults.length > 0) {
                canUseLocation = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        canUseLocation = false;
                        break;
                    }
                }
            }
            pendingLocationCallback.invoke(pendingLocationOrigin, canUseLocation, false);
            // The pending callback and origin are cleared so that a later stray result isn't
            // applied to an old prompt.
            pendingLocationCallback = null;
            pendingLocationOrigin = null;
        } else {
            // Other permissions can be handled here.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
