/*
 * An activity that shows bundled HTML content in a WebView, with a toolbar refresh button, ads,
 * and routing of special links to other apps. onCreate configures the WebView and then chooses the
 * first page: an asset path from the launching intent, the saved WebView state, or a string
 * resource. PageClient decides for each navigation whether the WebView loads it or an intent opens
 * it elsewhere. It also drives the refresh animation through the loading flag and replaces failed
 * main pages with an offline dialog. ChromeClient bridges web geolocation prompts to runtime
 * permissions, parking the pending callback in shared fields until onRequestPermissionsResult
 * answers it.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

public class Html82400 extends AndromoActivity {
    /**
     * Requested with request code 1, which is the only code onRequestPermissionsResult treats as a
     * geolocation answer.
     */
    private static String[] locationPermissions = {"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
    /**
     * Static, so every instance of this activity shares one helper for the parent reachability
     * check.
     */
    private static AndromoActivity.ActivityHelper reachabilityChecker = new AndromoActivity.ActivityHelper();
    WebView webView;
    int themeId = -1;
    MenuItem refreshItem;
    private int pendingId = -1;
    /**
     * When true, handleUrl loads only URIs that UriChecks.isWebUri accepts and sends everything
     * else to an outside app; it also turns off the in-app sms and smsto handling.
     */
    private boolean externalLinks = false;
    /**
     * Set true in onResume and false in onPause; the offline dialog is only shown while it is
     * true.
     */
    private boolean resumed;
    /**
     * Lets onCreateOptionsMenu start the refresh animation when a page began loading before the
     * menu existed.
     */
    private boolean loading = false;
    /**
     * The last non-blank URL the WebView started. Refresh and the offline dialog's Retry reload it
     * because the page itself is swapped for about:blank on failure.
     */
    private String pageUrl;
    private boolean geolocationEnabled = false;
    /**
     * The callback and origin of a geolocation prompt that is waiting for a runtime permission
     * answer; onRequestPermissionsResult consumes and clears them.
     */
    private GeolocationPermissions.Callback geoCallback = null;
    private String geoOrigin = null;
    /**
     * Drives all five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;

    /**
     * Looks up a public no-argument WebView method by name and calls it. Lookup, access and
     * invocation failures are all swallowed. It does nothing once webView is null, after onDestroy
     * or a renderer crash.
     */
    private void invokeWebViewMethod(String str) {
        if (this.webView != null) {
            try {
                WebView.class.getMethod(str, new Class[0]).invoke(this.webView, new Object[0]);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Expanding the refresh item's action view shows the animation; onPageFinished collapses it.
     * It does nothing until the menu has been created.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshItem);
        }
    }

    protected String getActivityTitleForAnalytics() {
        return getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Html82400_activity_title);
    }

    protected String getActivityTypeForAnalytics() {
        return "HTML Archive";
    }

    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.array.activity_000_classes);
    }

    protected boolean isDetailActivity() {
        return false;
    }

    protected boolean isParentReachable() {
        return reachabilityChecker.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled() {
        return true;
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Order matters here: the WebView and its clients must be set up before a page is loaded or
     * restored, and the ad loads last.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (this.themeId == -1) {
            this.themeId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Html82400_activity_title);
        // CookieSyncManager must be created before onResume, onPause and onPageFinished call
        // getInstance on it.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.webView1);
        this.webView.setWebChromeClient(new ChromeClient());
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        this.webView.setWebViewClient(new PageClient());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are only available from API 21 onward.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // With zoomEnabled true, pinch zoom and the wide viewport are on, but the on-screen zoom
        // buttons stay hidden.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // Downloads are not saved by the WebView. They become a VIEW intent carrying the URL and
        // MIME type, falling back to IntentHelper.openUrl when no activity accepts that intent.
        this.webView.setDownloadListener(new DownloadListener() {
            public final void onDownloadStart(String str, String str2, String str3, String str4, long j) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(str), str4);
                try {
                    Html82400.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(Html82400.this.webView.getContext(), str);
                }
            }
        });
        // getStringExtra returns null when the extra is missing, so the null check below covers
        // both a missing and an empty extra.
        String stringExtra = "";
        Intent intent = getIntent();
        if (intent != null) {
            stringExtra = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }
        if (stringExtra != null && !stringExtra.equals("")) {
            this.webView.loadUrl("file:///android_asset/Html82400".concat(String.valueOf(stringExtra)));
        } else if (bundle != null) {
            this.webView.restoreState(bundle);
        } else {
            this.webView.loadUrl(getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.Html82400_webview_content));
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Keeps the refresh item so later page callbacks can animate it.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.menu.webview_options_menu, menu);
        this.refreshItem = menu.findItem(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh);
        // A page started before the menu existed would otherwise show no animation until the next
        // load.
        if (this.loading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Loads the ad again into the same content layout used in onCreate.
     */
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * The field is nulled after destroy so that later callbacks and lifecycle methods, which all
     * check for null, skip the dead WebView.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Returning true consumes the key so the activity stays open.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView history first and only leaves the activity when there is nothing
        // to go back to.
        if (keyCode != KeyEvent.KEYCODE_BACK || this.webView == null || !this.webView.canGoBack()) {
            return super.onKeyDown(keyCode, event);
        }
        this.webView.goBack();
        return true;
    }

    /**
     * The refresh item is consumed even when webView is null; other items go to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.id.refresh:
                if (this.webView != null) {
                    // loadUrl of pageUrl is preferred over reload because after a failure the
                    // WebView shows about:blank, and reload would only reload that blank page.
                    if (this.pageUrl != null) {
                        this.webView.loadUrl(this.pageUrl);
                        break;
                    } else {
                        this.webView.reload();
                        break;
                    }
                }
                break;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
        return true;
    }

    /**
     * Pauses the WebView and stops cookie syncing; clearing resumed stops offline dialogs from
     * appearing while the activity is in the background.
     */
    public void onPause() {
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    /**
     * Only a code-1 result with a pending prompt is handled here. The prompt is allowed only when
     * the result array is non-empty and every entry is 0 (granted). For example, [0, 0] allows it,
     * [0, -1] stops at index 1 and denies it, and an empty array denies it.
     */
    public void onRequestPermissionsResult(int i, String[] strArr, int[] iArr) {
        boolean z = false;
        if (i != 1 || this.geoCallback == null || this.geoOrigin == null) {
            super.onRequestPermissionsResult(i, strArr, iArr);
            return;
        }
        if (iArr.length > 0) {
            int length = iArr.length;
            int i2 = 0;
            while (true) {
                if (i2 >= length) {
                    z = true;
                    break;
                } else if (iArr[i2] != 0) {
                    break;
                } else {
                    i2++;
                }
            }
        }
        // The answer is not retained, so the page will be asked again next time; the pending
        // fields are cleared so a later result with code 1 is passed to the superclass.
        this.geoCallback.invoke(this.geoOrigin, z, false);
        this.geoCallback = null;
        this.geoOrigin = null;
    }

    /**
     * Mirrors onPause: resumes the WebView, restarts cookie syncing and marks the activity visible
     * for the offline dialog.
     */
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    /**
     * The saved history is what onCreate restores when no navigation extra is present.
     */
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        if (this.webView != null) {
            this.webView.saveState(bundle);
        }
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The layout must contain webView1 and contentAdLayout, which onCreate and the ad loader look
     * up.
     */
    protected void setContentView() {
        setContentView(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.layout.webview_main);
    }

    /**
     * Answers WebView requests for database quota and geolocation access.
     */
    final class ChromeClient extends WebChromeClient {
        private ChromeClient() {
        }

        public final void onExceededDatabaseQuota(String str, String str2, long j, long j2, long j3, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the estimated database size, so a 3 MB estimate grants 6 MB.
            quotaUpdater.updateQuota(2 * j2);
        }

        /**
         * With geolocation off, the origin is denied at once. If both location permissions are
         * already granted, it is allowed without asking. Otherwise the callback is stored, and the
         * user either sees a rationale dialog first or is asked for the permissions directly.
         */
        public final void onGeolocationPermissionsShowPrompt(final String str, final GeolocationPermissions.Callback callback) {
            if (Html82400.this.geolocationEnabled) {
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html82400.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && android.support.v4.content.ContextCompat.checkSelfPermission(Html82400.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    callback.invoke(str, true, false);
                    return;
                }
                Html82400.this.geoCallback = callback;
                Html82400.this.geoOrigin = str;
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html82400.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html82400.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String string = Html82400.this.getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.location_permission_request);
                    // OK (-1) requests the permissions, and the result arrives in
                    // onRequestPermissionsResult; Cancel (-2) denies the origin at once; any other
                    // button value does nothing.
                    final DialogInterface.OnClickListener r2 = new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            switch (i) {
                                case -2:
                                    Html82400.this.geoCallback.invoke(Html82400.this.geoOrigin, false, false);
                                    return;
                                case -1:
                                    ActivityCompat.requestPermissions(Html82400.this, Html82400.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    // Dismissing the dialog with Back or a tap outside it also denies the origin.
                    new android.support.v7.app.AlertDialog.Builder(Html82400.this).setMessage(string).setPositiveButton(android.R.string.ok, r2).setNegativeButton(android.R.string.cancel, r2).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public final void onCancel(DialogInterface dialogInterface) {
                            Html82400.this.geoCallback.invoke(Html82400.this.geoOrigin, false, false);
                        }
                    }).create().show();
                    return;
                }
                ActivityCompat.requestPermissions(Html82400.this, Html82400.locationPermissions, 1);
                return;
            }
            callback.invoke(str, false, false);
        }
    }

    /**
     * Routes each navigation, tracks load state for the refresh animation, and handles page errors
     * and renderer crashes.
     */
    final class PageClient extends WebViewClient {
        /**
         * The URL most recently routed by handleUrl or an intent helper. When the WebView asks for
         * about:blank, this previous URL is dispatched again.
         */
        String lastUrl;

        private PageClient() {
            this.lastUrl = "";
        }

        /**
         * Acts only when the failed URL is the current main page, so failures of images or scripts
         * on that page are ignored. The page is replaced with about:blank, and the dialog is shown
         * only while the activity is resumed and not finishing.
         */
        private void showOfflineDialog(final WebView webView, String str) {
            if ((Html82400.this.pageUrl != null) && Html82400.this.pageUrl.equals(str)) {
                webView.loadUrl("about:blank");
                if (Html82400.this.resumed && !Html82400.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder aVar = new android.support.v7.app.AlertDialog.Builder(Html82400.this);
                    aVar.setTitle("No Internet connection");
                    aVar.setMessage("Please check your connection and try again.");
                    aVar.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            // Retry reads pageUrl when clicked, which still holds the failed page
                            // because onPageStarted skips about:blank.
                            if (Html82400.this.pageUrl != null) {
                                webView.loadUrl(Html82400.this.pageUrl);
                            }
                        }
                    });
                    aVar.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public final void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    aVar.create().show();
                }
            }
        }

        /**
         * lastUrl is recorded before the attempt, so it changes even when no app can open the URI;
         * any exception becomes a toast and a false result.
         */
        private boolean openIntentUri(Uri uri, String str) {
            this.lastUrl = uri.toString();
            try {
                Html82400.this.startActivity(IntentHelper.createIntent(uri, str));
                return true;
            } catch (Exception e) {
                Toast.makeText(Html82400.this.getApplicationContext(), com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_app_found_to_open_url, 0).show();
                return false;
            }
        }

        /**
         * Returning true means the URL was handled here and the WebView must not load it; false
         * lets the WebView load it. Schemes are checked in a fixed order, and the first match
         * wins.
         */
        private boolean handleUrl(WebView webView, Uri uri) {
            String scheme = uri.getScheme();
            String url = uri.toString();
            boolean externalScheme = UriChecks.isAppLink(uri);
            boolean reopenPrevious = false;
            // URIs that UriChecks.isAppLink accepts always go to IntentHelper.openUri, and a
            // failure shows a toast.
            if (externalScheme) {
                if (!IntentHelper.openUri(Html82400.this, uri)) {
                    Toast.makeText(Html82400.this.getApplicationContext(),
                            Html82400.this.getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.failed_to_open_url,
                                    UriChecks.toDisplayString(uri)), 0).show();
                }
                this.lastUrl = uri.toString();
                return true;
            }
            // Phone links open the dialer whatever externalLinks is set to.
            if ("tel".equals(scheme)) {
                startIntentWithAction("android.intent.action.DIAL", UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432),
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.dialer_not_available);
                return true;
            }
            // With externalLinks on, sms and smsto links skip this branch and reach the
            // externalLinks block below.
            if (!Html82400.this.externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                openIntentUri(UriIntentFactory.convert(uri, 5432), scheme);
                return true;
            }
            // mailto, geo, market and vnd.youtube links each get their own intent and their own
            // toast text for when no app can handle them.
            if ("mailto".equals(scheme)) {
                startIntentWithAction("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418),
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_email_clients_configured);
                return true;
            }
            if ("geo".equals(scheme)) {
                startIntentWithAction("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418),
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_app_found_to_open_map_location);
                return true;
            }
            if ("market".equals(scheme)) {
                startIntentWithAction("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5432),
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_app_found_to_open_market_link);
                return true;
            }
            if ("vnd.youtube".equals(scheme)) {
                startIntentWithAction("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5383),
                        com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_app_found_to_open_url);
                return true;
            }
            // With externalLinks on, only URIs that UriChecks.isWebUri accepts load inside the
            // WebView. Any other URI is normalized and sent to a browser. The method returns true
            // even when no browser is found, so the WebView never loads it.
            if (Html82400.this.externalLinks) {
                String targetUrl = null;
                Uri targetUri = null;
                // The labeled block lets a failure while checking or converting the URI jump
                // straight to the failure toasts below.
                openExternally: {
                    try {
                        // Web URIs stay inside the WebView even in this mode.
                        if (UriChecks.isWebUri(uri)) {
                            this.lastUrl = url;
                            return false;
                        }
                        targetUri = UriIntentFactory.toExternalUri(uri);
                        targetUrl = targetUri.toString();
                    } catch (Exception e) {
                        break openExternally;
                    }
                    try {
                        try {
                            // A missing browser only shows a toast, and the link still counts as
                            // handled.
                            IntentHelper.openUrl(webView.getContext(), targetUrl);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(Html82400.this.getApplicationContext(),
                                    com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.no_app_found_to_open_url,
                                    0).show();
                        }
                        this.lastUrl = targetUrl;
                        return true;
                    } catch (Exception e) {
                    }
                }
                // Opening the link outside the app failed: report it and stay on the current page
                Context applicationContext;
                Object[] formatArgs;
                // The toast shows the original URI, formatted for web URIs. For a non-web URI it
                // shows the converted target instead whenever conversion succeeded.
                if (UriChecks.isWebUri(uri)) {
                    applicationContext = Html82400.this.getApplicationContext();
                    formatArgs = new Object[]{UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))};
                } else {
                    if (targetUri != null) {
                        Toast.makeText(Html82400.this.getApplicationContext(),
                                Html82400.this.getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.failed_to_open_url,
                                        UriChecks.toDisplayString(targetUri)), 0).show();
                        this.lastUrl = targetUrl;
                        return true;
                    }
                    applicationContext = Html82400.this.getApplicationContext();
                    formatArgs = new Object[]{UriChecks.toDisplayString(uri)};
                }
                Toast.makeText(applicationContext,
                        Html82400.this.getString(com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.R.string.failed_to_open_url,
                                formatArgs), 0).show();
                this.lastUrl = url;
                return true;
            }
            // This asset URL is always left for the WebView to load.
            if ("file:///android_asset/webkit/".equals(url)) {
                return false;
            }
            if ("about:blank".equalsIgnoreCase(url)) {
                // Re-dispatch the previous URL if it used an app-handled scheme, otherwise load it again
                Uri previousUri = Uri.parse(this.lastUrl);
                if (previousUri != null) {
                    String previousScheme = previousUri.getScheme();
                    if ("andromo".equals(previousScheme) || "tel".equals(previousScheme) || "mailto".equals(previousScheme)
                            || "geo".equals(previousScheme) || "market".equals(previousScheme) || "vnd.youtube".equals(previousScheme)
                            || "sms".equals(previousScheme) || "smsto".equals(previousScheme)) {
                        reopenPrevious = true;
                    }
                }
                if (reopenPrevious) {
                    // The recursive call routes the earlier link through its scheme branch again;
                    // that link is never about:blank, so the recursion does not repeat.
                    handleUrl(webView, previousUri);
                } else {
                    webView.loadUrl(this.lastUrl);
                }
                return true;
            }
            // Any other URL, including ordinary http links with externalLinks off, loads in the
            // WebView and becomes the new lastUrl.
            this.lastUrl = url;
            return false;
        }

        /**
         * Starts an intent with the given action. On failure it shows the toast for resource id i
         * unless i is 0, and returns false.
         */
        private boolean startIntentWithAction(String str, Uri uri, int i) {
            this.lastUrl = uri.toString();
            try {
                Html82400.this.startActivity(new Intent(str, uri));
                return true;
            } catch (Exception e) {
                if (i != 0) {
                    Toast.makeText(Html82400.this.getApplicationContext(), i, 0).show();
                }
                return false;
            }
        }

        public final void onLoadResource(WebView webView, String str) {
        }

        /**
         * Ends the loading state, stops the animation and flushes cookies to storage.
         */
        public final void onPageFinished(WebView webView, String str) {
            Html82400.this.loading = false;
            if (Html82400.this.refreshItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Html82400.this.refreshItem);
            }
            CookieSyncManager.getInstance().sync();
            // After an offline failure the history is cleared, so onKeyDown's canGoBack check
            // finds no earlier page and Back leaves the activity.
            if (str.equals("about:blank")) {
                webView.clearHistory();
            }
        }

        /**
         * about:blank is not recorded so that pageUrl keeps the real page for refresh and Retry.
         */
        public final void onPageStarted(WebView webView, String str, Bitmap bitmap) {
            if (!str.equals("about:blank")) {
                Html82400.this.pageUrl = str;
            }
            Html82400.this.loading = true;
            Html82400.this.startRefreshAnimation();
        }

        /**
         * Older callback; the fourth argument is the failing URL that showOfflineDialog compares
         * with pageUrl.
         */
        public final void onReceivedError(WebView webView, int i, String str, String str2) {
            showOfflineDialog(webView, str2);
        }

        /**
         * The API 24 callback can report any resource; showOfflineDialog's pageUrl check keeps
         * this to the main page.
         */
        @TargetApi(24)
        public final void onReceivedError(WebView webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {
            webResourceError.getErrorCode();
            showOfflineDialog(webView, webResourceRequest.getUrl().toString());
        }

        /**
         * Returning true tells the system the crash was handled, so the app process is not killed;
         * the dead WebView is destroyed and nulled like in onDestroy.
         */
        public final boolean onRenderProcessGone(WebView webView, RenderProcessGoneDetail renderProcessGoneDetail) {
            if (Html82400.this.webView != null) {
                Html82400.this.webView.destroy();
                Html82400.this.webView = null;
            }
            return true;
        }

        public final WebResourceResponse shouldInterceptRequest(WebView webView, String str) {
            return super.shouldInterceptRequest(webView, str);
        }

        /**
         * From API 24 the request's URI goes straight to handleUrl.
         */
        @TargetApi(24)
        public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
            return handleUrl(webView, webResourceRequest.getUrl());
        }

        /**
         * A null or empty URL is consumed without loading and still overwrites lastUrl.
         */
        public final boolean shouldOverrideUrlLoading(WebView webView, String str) {
            if (str != null) {
                if (!str.equals("")) {
                    return handleUrl(webView, Uri.parse(str));
                }
            }
            this.lastUrl = str;
            return true;
        }
    }
}
