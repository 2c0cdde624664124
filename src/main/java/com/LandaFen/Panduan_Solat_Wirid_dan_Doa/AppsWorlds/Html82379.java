/*
 * Hosts a WebView that shows either a bundled HTML asset page or a default content URL, and sends
 * non-web links such as telephone, mail, map, store and video links to outside apps. onCreate sets
 * up the WebView settings, cookies, download handling and ads, then picks the first page to show.
 * PageLoadWebViewClient decides for each navigation whether the WebView loads it or another app
 * opens it, tracks whether a page is loading, and shows a retry dialog when the main page fails.
 * GeolocationChromeClient answers location prompts from pages; when a runtime permission is
 * needed, it stores the callback and origin in the activity, and onRequestPermissionsResult later
 * answers and clears them. The lifecycle methods pass pause and resume to the WebView and cookie
 * syncing, and the Back key walks WebView history first.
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
import java.lang.reflect.Method;

public class Html82379 extends AndromoActivity {
    /**
     * Shared by every instance of the activity; the shown code uses it only to decide whether the
     * parent screen is reachable.
     */
    private static AndromoActivity.ActivityHelper activityHelper = new AndromoActivity.ActivityHelper();
    /**
     * URL of the most recent page load other than about:blank, set in onPageStarted; the refresh
     * item reloads it, and the error dialog compares failing URLs against it.
     */
    private String currentUrl;
    /**
     * The callback and origin are held while a rationale dialog or runtime permission request is
     * outstanding; onRequestPermissionsResult answers the callback and then clears both fields.
     */
    private GeolocationPermissions.Callback pendingLocationCallback;
    private String pendingLocationOrigin;
    /**
     * True between onResume and onPause; the connection error dialog is only built while this
     * holds.
     */
    private boolean resumed;
    /**
     * Null until onCreateOptionsMenu runs; it is expanded as an action view while a page loads and
     * collapsed when loading finishes.
     */
    MenuItem refreshMenuItem;
    /**
     * -1 means unresolved; onCreate resolves it only when it still holds -1.
     */
    int themeResId;
    WebView webView;
    /**
     * While false, sms and smsto links go to an outside app; while true, they fall through to the
     * intent-scheme branch of handleUrlScheme.
     */
    private boolean intentSchemeMode = false;
    /**
     * Drives all five zoom and viewport settings in onCreate together.
     */
    private boolean zoomEnabled = true;
    /**
     * Set when a page starts and cleared when it finishes, so a menu created in the middle of a
     * load can still start the refresh animation.
     */
    private boolean pageLoading = false;
    private int unusedId = -1;
    /**
     * Gates both turning on geolocation in the WebView settings and granting prompts; while false,
     * every prompt is denied.
     */
    private boolean geolocationEnabled = false;
    /**
     * Both permissions are requested together with request code 1, which
     * onRequestPermissionsResult checks for.
     */
    private static String[] locationPermissions = new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};

    public Html82379() {
        this.themeResId = -1;
        this.pendingLocationCallback = null;
        this.pendingLocationOrigin = null;
    }

    // Calls a no-argument WebView method by reflection, ignoring failures.
    private void invokeWebViewMethod(String methodName) {
        // Does nothing while webView is null, which is the case before onCreate finds it and after
        // onDestroy or a renderer crash clears it.
        if (this.webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(this.webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e2) {
            } catch (InvocationTargetException e3) {
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the refresh item; that method starts the
     * animation itself if a load began earlier.
     */
    protected final void startRefreshAnimation() {
        if (this.refreshMenuItem != null) {
            android.support.v4.view.MenuItemCompat.expandActionView(this.refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html82379_activity_title);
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
        // Read from resources on each call rather than cached.
        String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        return classNames;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        boolean reachable = activityHelper.isReachable(this, "material");
        return reachable;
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
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Resolved only when nothing set a theme before onCreate, because the constructor seeds
        // -1.
        if (this.themeResId == -1) {
            this.themeResId = ThemeResolver.resolve(this);
        }
        setToolbarTitle(R.string.Html82379_activity_title);
        // The sync manager must be created before the getInstance calls in onPause, onResume and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        this.webView = (WebView) findViewById(R.id.webView1);
        // The byte argument only selects the package-visible constructor; this client handles
        // database quota growth and geolocation prompts.
        this.webView.setWebChromeClient(new GeolocationChromeClient((byte) 0));
        if (this.geolocationEnabled) {
            this.webView.getSettings().setGeolocationEnabled(true);
        }
        // This client owns URL routing, load-state tracking and the offline error dialog.
        this.webView.setWebViewClient(new PageLoadWebViewClient((byte) 0));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        this.webView.getSettings().setLightTouchEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        // Web databases are stored under the app's private data directory, built from the package
        // name.
        this.webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        this.webView.getSettings().setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance();
        CookieManager.setAcceptFileSchemeCookies(true);
        // On API 21 and later, mixed-content mode 2 is compatibility mode, and third-party cookies
        // have to be enabled for each WebView separately.
        if (Build.VERSION.SDK_INT >= 21) {
            this.webView.getSettings().setMixedContentMode(2);
            CookieManager.getInstance().setAcceptThirdPartyCookies(this.webView, true);
        }
        if (Build.VERSION.SDK_INT > 7) {
            this.webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        // Built-in zoom is on but its on-screen buttons are hidden, so only pinch zoom is left;
        // overview mode and wide viewport use the same flag, so pages open fitted to the screen
        // width.
        this.webView.getSettings().setBuiltInZoomControls(this.zoomEnabled);
        this.webView.getSettings().setDisplayZoomControls(false);
        this.webView.getSettings().setSupportZoom(this.zoomEnabled);
        this.webView.getSettings().setLoadWithOverviewMode(this.zoomEnabled);
        this.webView.getSettings().setUseWideViewPort(this.zoomEnabled);
        // The WebView does not fetch downloads itself; the URL and MIME type go to any app that
        // handles a VIEW intent, and if no app matches, the plain URL is opened instead.
        this.webView.setDownloadListener(new DownloadListener() {
            @Override
            public final void onDownloadStart(String url, String s1, String s2, String mimetype, long l) {
                Intent intent = new Intent("android.intent.action.VIEW");
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    Html82379.this.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(Html82379.this.webView.getContext(), url);
                }
            }
        });
        // The page is chosen in this order: a NAVIGATION_PAGE extra, then saved WebView state,
        // then the default content URL from resources.
        String pageName = "";
        Intent intent = getIntent();
        if (intent != null) {
            pageName = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }
        if (pageName != null && !pageName.equals("")) {
            String url = "file:///android_asset/Html82379" + String.valueOf(pageName);
            this.webView.loadUrl(url);
        } else if (bundle != null) {
            this.webView.restoreState(bundle);
        } else {
            this.webView.loadUrl(getString(R.string.Html82379_webview_content));
        }
        // The content ad is loaded here on creation and again in onDelayedAdLoad.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);
        // Stored for the animation helpers; it stays null if the menu resource has no refresh
        // item.
        refreshMenuItem = menu.findItem(R.id.refresh);
        // A load that started before the menu existed could not animate yet, so the animation is
        // started here.
        if (this.pageLoading) {
            startRefreshAnimation();
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Destroying and then nulling the view lets the null checks in the other methods skip any
        // later calls on the released WebView.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        // Key code 4 is Back: it steps back through WebView history first and only leaves the
        // activity when there is nothing to go back to.
        if (keyCode == 4) {
            if (this.webView != null && this.webView.canGoBack()) {
                this.webView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, keyEvent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId != R.id.refresh) {
            return super.onOptionsItemSelected(item);
        }
        if (this.webView != null) {
            // currentUrl is preferred over reload() because after a failed load the WebView shows
            // about:blank, and a plain reload would only reload that blank page.
            if (this.currentUrl != null) {
                this.webView.loadUrl(this.currentUrl);
            } else {
                this.webView.reload();
            }
        }
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView through the reflective helper, then stops cookie syncing until
        // onResume starts it again.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        this.resumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] strArr, int[] grantResults) {
        boolean allPermissionsAllowed;
        // Only request code 1 with a pending prompt is handled here; any other result, including
        // one that arrives after the pending fields were cleared, goes to the base class.
        if (requestCode == 1 && this.pendingLocationCallback != null && this.pendingLocationOrigin != null) {
            allPermissionsAllowed = true;
            // The prompt is granted only when the results are non-empty and every entry is 0
            // (granted). An empty array, which Android delivers when a request is interrupted,
            // counts as denied; for example, {0, -1} stops at index 1 and denies.
            if (grantResults.length > 0) {
                int length = grantResults.length;
                int i = 0;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    int whichResult = grantResults[i];
                    if (whichResult != 0) {
                        allPermissionsAllowed = false;
                        break;
                    }
                    i++;
                }
            } else {
                allPermissionsAllowed = false;
            }
            // Passing false as the third argument means the decision is not remembered, so the
            // page is asked again next time. Clearing both fields afterwards stops the same
            // callback from being answered twice.
            this.pendingLocationCallback.invoke(this.pendingLocationOrigin, allPermissionsAllowed, false);
            this.pendingLocationCallback = null;
            this.pendingLocationOrigin = null;
            return;
        }
        super.onRequestPermissionsResult(requestCode, strArr, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        this.resumed = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // WebView history goes into the same bundle that onCreate later passes to restoreState.
        super.onSaveInstanceState(outState);
        if (this.webView != null) {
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
        setContentView(R.layout.webview_main);
    }

    /**
     * Routes each navigation, tracks the loading state and shows the offline dialog. lastUrl
     * remembers the latest URL this client routed; the about:blank branch of handleUrlScheme uses
     * it to repeat that navigation.
     */
    final class PageLoadWebViewClient extends WebViewClient {
        /**
         * Starts empty; it is set by most branches of handleUrlScheme and by both launch helpers.
         */
        String lastUrl;

        private PageLoadWebViewClient() {
            this.lastUrl = "";
        }

        PageLoadWebViewClient(byte b) {
            this();
        }

        /**
         * Acts only when the failing URL is the current main page, so failed images or scripts do
         * not blank the page. The page is replaced with about:blank, whose history onPageFinished
         * then clears; the dialog appears only while the activity is resumed and not finishing.
         */
        private void showConnectionErrorDialog(final WebView view, String str) {
            if (Html82379.this.currentUrl != null && Html82379.this.currentUrl.equals(str)) {
                view.loadUrl("about:blank");
                if (Html82379.this.resumed && !Html82379.this.isFinishing()) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(Html82379.this);
                    dialogBuilder.setTitle("No Internet connection");
                    dialogBuilder.setMessage("Please check your connection and try again.");
                    dialogBuilder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // currentUrl still holds the failed URL, because onPageStarted ignores
                            // about:blank, so Retry loads the original page again.
                            if (Html82379.this.currentUrl != null) {
                                view.loadUrl(Html82379.this.currentUrl);
                            }
                        }
                    });
                    dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    android.support.v7.app.AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                }
            }
        }

        /**
         * Returns true when this client dealt with the URL itself (an outside app, a toast or a
         * redirected load) and false to let the WebView load it. Branches are tested in order, so
         * app links come before every scheme check, and tel, mailto, geo, market and vnd.youtube
         * are dispatched before the intent-scheme mode is looked at.
         */
        private boolean handleUrlScheme(WebView view, Uri uri) {
            String urlScheme = uri.getScheme();
            String urlString = uri.toString();
            // An app link is opened outside the WebView; if that fails, a toast shows a display
            // form of the URI, and the URL is consumed either way.
            if (UriChecks.isAppLink(uri)) {
                if (!IntentHelper.openUri(Html82379.this, uri)) {
                    Toast.makeText(Html82379.this.getApplicationContext(), Html82379.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(uri)}), 0).show();
                }
                this.lastUrl = uri.toString();
                return true;
            } else if ("tel".equals(urlScheme)) {
                // Telephone links open the dialer with the number filled in; they do not place the
                // call.
                launchActionIntent("android.intent.action.DIAL", UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            } else if (!Html82379.this.intentSchemeMode && ("sms".equals(urlScheme) || "smsto".equals(urlScheme))) {
                launchUriIntent(UriIntentFactory.convert(uri, 5432), urlScheme);
                return true;
            } else if ("mailto".equals(urlScheme)) {
                launchActionIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(urlScheme)) {
                launchActionIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            } else if ("market".equals(urlScheme)) {
                launchActionIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            } else if ("vnd.youtube".equals(urlScheme)) {
                launchActionIntent("android.intent.action.VIEW", UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            } else if (Html82379.this.intentSchemeMode) {
                Uri intentUri = null;
                String intentUrl = null;
                try {
                    if (UriChecks.isWebUri(uri)) {
                        this.lastUrl = urlString;
                        return false;
                    }
                    intentUri = UriIntentFactory.toExternalUri(uri);
                    intentUrl = intentUri.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), intentUrl);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(Html82379.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
                    }
                    this.lastUrl = intentUrl;
                    return true;
                } catch (Exception e) {
                    if (UriChecks.isWebUri(uri)) {
                        Toast.makeText(Html82379.this.getApplicationContext(), Html82379.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))}), 0).show();
                    } else if (intentUri != null) {
                        Toast.makeText(Html82379.this.getApplicationContext(), Html82379.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(intentUri)}), 0).show();
                        this.lastUrl = intentUrl;
                        return true;
                    } else {
                        Toast.makeText(Html82379.this.getApplicationContext(), Html82379.this.getString(R.string.failed_to_open_url, new Object[]{UriChecks.toDisplayString(uri)}), 0).show();
                    }
                    this.lastUrl = urlString;
                    return true;
                }
            } else {
                boolean isAndromoScheme;
                // This asset URL is always left to the WebView, and lastUrl is not updated.
                if ("file:///android_asset/webkit/".equals(urlString)) {
                    return false;
                }
                // about:blank is not loaded as it is; the last routed URL is repeated instead,
                // either by sending a listed scheme back through this method or by loading it in
                // the WebView. The recursive call cannot come back to this branch, because a URI
                // with a listed scheme is never about:blank.
                if ("about:blank".equalsIgnoreCase(urlString)) {
                    Uri lastUrlUri = Uri.parse(this.lastUrl);
                    if (lastUrlUri != null) {
                        String scheme = lastUrlUri.getScheme();
                        isAndromoScheme = "andromo".equals(scheme) || "tel".equals(scheme) || "mailto".equals(scheme) || "geo".equals(scheme) || "market".equals(scheme) || "vnd.youtube".equals(scheme) || "sms".equals(scheme) || "smsto".equals(scheme);
                    } else {
                        isAndromoScheme = false;
                    }
                    if (isAndromoScheme) {
                        handleUrlScheme(view, lastUrlUri);
                    } else {
                        view.loadUrl(this.lastUrl);
                    }
                    return true;
                }
                // Any other URL is recorded and then loaded by the WebView itself.
                this.lastUrl = urlString;
                return false;
            }
        }

        /**
         * The URI is recorded before the launch, so lastUrl reflects the attempt even when no app
         * accepts it. A failed start shows the given message unless the resource id is 0;
         * handleUrlScheme returns true whatever this returns, so a failed launch still keeps the
         * WebView from loading the URI.
         */
        private boolean launchActionIntent(String intentAction, Uri uri, int i) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = new Intent(intentAction, uri);
                Html82379.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                if (i != 0) {
                    Toast.makeText(Html82379.this.getApplicationContext(), i, 0).show();
                }
                return false;
            }
        }

        /**
         * Follows the same record-then-start pattern, but IntentHelper builds the intent from the
         * URI and scheme, and any failure shows the generic no-app message.
         */
        private boolean launchUriIntent(Uri uri, String str) {
            this.lastUrl = uri.toString();
            try {
                Intent intent = IntentHelper.createIntent(uri, str);
                Html82379.this.startActivity(intent);
                return true;
            } catch (Exception e) {
                Toast.makeText(Html82379.this.getApplicationContext(), R.string.no_app_found_to_open_url, 0).show();
                return false;
            }
        }

        @Override
        public final void onLoadResource(WebView view, String url) {
        }

        @Override
        public final void onPageFinished(WebView view, String url) {
            // The flag is cleared before the refresh item collapses, so a menu created later does
            // not restart the animation.
            Html82379.this.pageLoading = false;
            if (Html82379.this.refreshMenuItem != null) {
                android.support.v4.view.MenuItemCompat.collapseActionView(Html82379.this.refreshMenuItem);
            }
            // Writes cookies from memory to storage after each finished page.
            CookieSyncManager.getInstance().sync();
            // Clearing history here removes every back entry, including the blank page shown after
            // a load error, so Back then leaves the activity.
            if (url.equals("about:blank")) {
                view.clearHistory();
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favIcon) {
            // about:blank is skipped so that currentUrl keeps the failed page for Retry and
            // refresh.
            if (!url.equals("about:blank")) {
                Html82379.this.currentUrl = url;
            }
            Html82379.this.pageLoading = true;
            Html82379.this.startRefreshAnimation();
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Both error callbacks feed the same dialog logic, which ignores any failure whose URL
            // differs from currentUrl.
            showConnectionErrorDialog(view, failingUrl);
        }

        @Override
        @TargetApi(value = 24)
        public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            showConnectionErrorDialog(view, request.getUrl().toString());
        }

        @Override
        public final boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // After the renderer dies the view can no longer be used, so it is destroyed and
            // nulled. Returning true tells the system the app has handled the crash, so the app
            // process is not killed, and the later null checks skip the WebView.
            if (Html82379.this.webView != null) {
                Html82379.this.webView.destroy();
                Html82379.this.webView = null;
            }
            return true;
        }

        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(value = 24)
        public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // Both overloads send the URL through handleUrlScheme.
            return handleUrlScheme(view, request.getUrl());
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            // A null or empty URL is recorded as lastUrl and consumed without loading anything.
            if (urlString == null || urlString.equals("")) {
                this.lastUrl = urlString;
                return true;
            }
            return handleUrlScheme(view, Uri.parse(urlString));
        }
    }

    /**
     * Grows web database quota and answers geolocation prompts; when a permission request is
     * needed, it uses the activity's pending callback fields.
     */
    final class GeolocationChromeClient extends WebChromeClient {
        private GeolocationChromeClient() {
        }

        GeolocationChromeClient(byte b) {
            this();
        }

        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Each request is answered with twice the page's estimated size; for example, an
            // estimate of 5 MB gets a 10 MB quota. The current quota and the total used are not
            // taken into account.
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With geolocation turned off, the prompt goes straight to the denial at the end of
            // this method.
            if (Html82379.this.geolocationEnabled) {
                // 0 is PERMISSION_GRANTED; both permissions must already be held for the prompt to
                // be granted at once, without storing anything.
                if (android.support.v4.content.ContextCompat.checkSelfPermission(Html82379.this, "android.permission.ACCESS_FINE_LOCATION") == 0 && android.support.v4.content.ContextCompat.checkSelfPermission(Html82379.this, "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    callback.invoke(origin, true, false);
                    return;
                }
                // Stored before any dialog or request so the later handlers can answer this
                // prompt; a newer prompt overwrites an older one that was never answered.
                Html82379.this.pendingLocationCallback = callback;
                Html82379.this.pendingLocationOrigin = origin;
                // When Android reports that a rationale should be shown for either permission, an
                // explanation dialog comes first; otherwise the system request is made directly.
                if (ActivityCompat.shouldShowRequestPermissionRationale(Html82379.this, "android.permission.ACCESS_FINE_LOCATION") || ActivityCompat.shouldShowRequestPermissionRationale(Html82379.this, "android.permission.ACCESS_COARSE_LOCATION")) {
                    String message = Html82379.this.getString(R.string.location_permission_request);
                    DialogInterface.OnClickListener okCancelListener = new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // -2 is the negative button and denies the prompt; -1 is the positive
                            // button and starts the system request, whose result reaches
                            // onRequestPermissionsResult.
                            switch (which) {
                                case -2:
                                    Html82379.this.pendingLocationCallback.invoke(Html82379.this.pendingLocationOrigin, false, false);
                                    return;
                                case -1:
                                    ActivityCompat.requestPermissions(Html82379.this, Html82379.locationPermissions, 1);
                                    return;
                                default:
                                    return;
                            }
                        }
                    };
                    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                        @Override
                        public final void onCancel(DialogInterface dialog) {
                            // Dismissing the dialog without pressing a button also denies the
                            // prompt.
                            Html82379.this.pendingLocationCallback.invoke(Html82379.this.pendingLocationOrigin, false, false);
                        }
                    };
                    android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(Html82379.this).setMessage(message).setPositiveButton(android.R.string.ok, okCancelListener).setNegativeButton(android.R.string.cancel, okCancelListener).setOnCancelListener(cancelListener).create();
                    alertDialog.show();
                    return;
                }
                // No rationale is needed, so the system permission dialog is requested at once
                // with request code 1.
                ActivityCompat.requestPermissions(Html82379.this, Html82379.locationPermissions, 1);
                return;
            }
            // Denied, and the decision is not remembered.
            callback.invoke(origin, false, false);
        }
    }
}
