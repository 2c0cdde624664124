/*
 * Shows a WebView screen that loads a bundled HTML page or a start URL, with cookies, DOM storage,
 * zoom and downloads set up in onCreate. Navigation passes through HtmlWebViewClient. It sends
 * schemes such as tel, sms, mailto, geo and market to other apps and lets other pages load in
 * place. It also tracks the current URL, so refresh, retry and the about:blank recovery path can
 * load it again. HtmlChromeClient raises storage quotas and turns web geolocation prompts into
 * runtime permission requests, answered in onRequestPermissionsResult through the shared
 * geolocationCallback and geolocationOrigin fields. Lifecycle methods pause, resume, save and
 * destroy the WebView.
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
import android.support.v4.view.MenuItemCompat;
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
import java.lang.reflect.Method;

/**
 * The layout set in setContentView must contain views with ids webView1 and contentAdLayout,
 * because onCreate looks up both by id.
 */
public class Html82377 extends AndromoActivity {
    /**
     * Set in onCreate and reset to null by onDestroy or onRenderProcessGone, so later code tests
     * it for null before use.
     */
    WebView webView;
    /**
     * Captured in onCreateOptionsMenu and null until the menu exists, which is why the page-load
     * callbacks check it first.
     */
    MenuItem refreshMenuItem;
    /**
     * -1 marks an unresolved value; onCreate fills it once from ThemeResolver.
     */
    int adConfigId = -1;
    /**
     * Both location permissions are requested together, and onRequestPermissionsResult requires
     * every one of them to be granted.
     */
    private static String[] locationPermissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    /**
     * Static, so one helper is shared by every instance of this screen.
     */
    private static AndromoActivity.ActivityHelper navigationHelper = new AndromoActivity.ActivityHelper();
    /**
     * True between onResume and onPause; showConnectionError builds its dialog only while this
     * holds, so no dialog is shown for a screen in the background.
     */
    private  boolean resumed;
    private int unusedRequestCode = -1;
    /**
     * When true, URLs that match no dedicated scheme branch in handleUrlOverride go through the
     * external-link branch, and sms links skip their own branch and end up there too.
     */
    private boolean externalLinks = false;
    /**
     * Last non-blank URL whose load started; refresh and error retry load it because the view
     * itself may be showing about:blank after an error.
     */
    private String currentUrl;
    /**
     * Tracks whether a page load is in progress, so a menu built during a load can still show the
     * loading state.
     */
    private boolean pageLoading = false;
    /**
     * Controls both the WebView geolocation setting in onCreate and the prompt handling in
     * HtmlChromeClient; while false, every site request for location is declined.
     */
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * The pending geolocation answer and its origin, parked here while a runtime permission
     * request is open and cleared once onRequestPermissionsResult answers it.
     */
    private GeolocationPermissions.Callback geolocationCallback = null;
    private String geolocationOrigin = null;

    /**
     * Looks up a public no-argument WebView method by name and calls it by reflection; a missing
     * method or a throwing call is swallowed, so lifecycle callers carry on either way. Does
     * nothing once webView is null.
     */
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                Method method = WebView.class.getMethod(methodName);
                method.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
        }
    }

    /**
     * Expands the refresh item's action view to show loading; onPageFinished collapses it again.
     */
    protected final void invalidateRefreshItem() {
        if (refreshMenuItem != null) {
            MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Html82377_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to analytics next to the title from the string resource.
        return "HTML Archive";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * Returns the list of parent class names.
     *
     * @return Parent class names
     */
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
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * When back button pressed, let the system handle it.
     *
     */
    @Override
    public void onBackPressed() {
        // If back button pressed, just allow the system to handle it
        super.onBackPressed();
    }

    /**
     * When the activity is created, loads the required webpage.
     *
     * @param savedInstanceState State saved within app
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(adConfigId == -1) {
            adConfigId = ThemeResolver.resolve(this);
        }

        // Set activity title
        this.setToolbarTitle(R.string.Html82377_activity_title);

        // CookieSyncManager.createInstance must run before getInstance is used in onResume,
        // onPause and onPageFinished; calling getInstance first throws an IllegalStateException.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);


        // Both clients are attached before any loadUrl call below, so the callbacks for the first
        // page, including onPageStarted, reach them.
        webView.setWebChromeClient(new HtmlChromeClient());
        if(geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new HtmlWebViewClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);

        webView.getSettings().setDatabaseEnabled(true);
        // Database files go under this app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        if (Build.VERSION.SDK_INT >= 21) {
            // From API 21 on, compatibility mode lets an HTTPS page load some HTTP content, and
            // third-party cookies are enabled per WebView.
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Plugin support is switched on for every API level above 7.
        if (android.os.Build.VERSION.SDK_INT > 7) {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // zoomEnabled drives pinch zoom, overview mode and the wide viewport together, while
        // setDisplayZoomControls(false) keeps the on-screen zoom buttons hidden.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // A download is handed to any app that can view the URL with its MIME type; if no
                // such activity exists, IntentHelper.openUrl is tried instead.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }});

        // Check to see if there is a parameter for the page to open
        String page = "";
        final Intent intent = this.getIntent();
        if (intent != null) {
            // Page path supplied by the caller that started this screen; null when the extra is
            // absent.
            page = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }

        // If a page has been supplied, load it, otherwise load the default page
        if ((page != null) && (!page.equals(""))) {
            String url = "file:///android_asset/Html82377" + page;
            webView.loadUrl(url);
        } else if (savedInstanceState != null) {
            // A supplied page wins over saved state; restoreState runs only when the activity is
            // re-created without the extra, and it brings back the history stored by
            // onSaveInstanceState.
            webView.restoreState(savedInstanceState);
        } else {
            // A fresh start with no extra loads the start URL from a string resource.
            webView.loadUrl(getString(R.string.Html82377_webview_content));
        }

        // Load advert
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * When the menu being created, load menu items from menu resource.
     *
     * @param menu Menu to populate menu items
     * @return Return value from superclass
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Load the menu items
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);

        // Grab a reference to the refresh menu item
        refreshMenuItem = menu.findItem(R.id.refresh);

        // Invalidate refresh item in case page is still loading
        if (this.pageLoading) {
            // If a load started before the menu existed, onPageStarted found refreshMenuItem null,
            // so the loading state is applied here instead.
            invalidateRefreshItem();
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        // Retries the content advert in the same container that onCreate uses.
        super.onDelayedAdLoad();

        // Load advert
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    public void onDestroy() {
        // Destroying frees the WebView's resources; nulling the field makes the null checks in
        // onKeyDown, refresh, onSaveInstanceState and invokeWebViewMethod skip it.
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //If webview can go back a page, do that instead of closing the activity
        if (keyCode == KeyEvent.KEYCODE_BACK && this.webView != null && this.webView.canGoBack()) {
            // The key is consumed here, so the activity stays open while the page history has
            // earlier entries. Once onPageFinished clears history on about:blank, canGoBack is
            // false and back closes the screen.
            this.webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {

            // Refresh web view
            case R.id.refresh: {
                if (webView != null) {
                    if (this.currentUrl != null) {
                        // Loads currentUrl rather than calling reload, because after a connection
                        // error the view shows about:blank and reload would only load that again;
                        // reload() is the fallback before any page has started.
                        webView.loadUrl(this.currentUrl);
                    } else {
                        webView.reload();
                    }
                }
                // The item counts as handled even when webView is already null.
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses the WebView by reflection and stops cookie syncing. Clearing resumed stops
        // connection-error dialogs from appearing while the screen is paused.
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
        resumed = false;
    }

    /**
     * Called when the permissions are granted (or not) by the user.
     *
     * @param requestCode Identifier for locationPermissions request
     * @param permissions Permissions granted to the application
     * @param grantResults Grant results for corresponding permissions
     *                     PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 matches the requestPermissions calls in HtmlChromeClient. Any other code,
        // or a result with no pending callback, goes to the superclass.
        if (requestCode == 1 && geolocationCallback != null && geolocationOrigin != null) {
            // |requestCode| matches what is sent in |requestPermissions| inside
            // |onGeolocationPermissionsShowPrompt|. This function needs to explicitly
            // call the callback function, then unset it.
            if (grantResults.length > 0) {
                // A single denial declines the site: results [GRANTED, DENIED] pass the first
                // check, fail the second and answer false. The last invoke argument, false, keeps
                // the answer from being retained.
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        geolocationCallback.invoke(geolocationOrigin, false, false);
                        geolocationCallback = null;
                        geolocationOrigin = null;
                        return;
                    }
                }

                // Every result was granted, so the origin is allowed, and the pending pair is
                // cleared so a stale callback can't be answered twice.
                geolocationCallback.invoke(geolocationOrigin, true, false);
                geolocationCallback = null;
                geolocationOrigin = null;
            } else {
                // An empty result array, as when the request is interrupted, counts as a denial.
                geolocationCallback.invoke(geolocationOrigin, false, false);
                geolocationCallback = null;
                geolocationOrigin = null;
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: resumes the WebView and cookie syncing and allows error dialogs again.
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        resumed = true;

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            // Stores the WebView's back and forward history in the same bundle that onCreate later
            // passes to restoreState.
            webView.saveState(outState);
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

    final class HtmlChromeClient extends WebChromeClient {

        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier,
                                            long currentQuota, long estimatedSize, long totalUsedQuota,
                                            WebStorage.QuotaUpdater quotaUpdater) {
            // Grants twice the size the page estimated: an estimate of 5,000,000 bytes sets the
            // quota to 10,000,000.
            quotaUpdater.updateQuota(estimatedSize*2);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if(Html82377.this.geolocationEnabled) {
                // Fine and coarse location must both be granted already for an immediate yes.
                // Otherwise the callback and origin are parked in the activity fields for
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(Html82377.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(Html82377.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    // If all approved, allow the request
                    callback.invoke(origin, true, false);
                } else {
                    // If not all approved, prompt the user
                    Html82377.this.geolocationCallback = callback;
                    Html82377.this.geolocationOrigin = origin;

                    // If the system asks for a rationale for either permission, a dialog explains
                    // first. OK sends the request with code 1, while Cancel or dismissing the
                    // dialog declines the site at once.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(Html82377.this, Manifest.permission.ACCESS_FINE_LOCATION) ||
                            ActivityCompat.shouldShowRequestPermissionRationale(Html82377.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        final String message = getString(R.string.location_permission_request);
                        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Html82377.this, locationPermissions, 1);
                                        break;

                                    case DialogInterface.BUTTON_NEGATIVE:
                                        // Denied, decline this request
                                        geolocationCallback.invoke(geolocationOrigin, false, false);
                                        break;

                                    default:
                                        break;
                                }
                            }
                        };

                        final DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                // Denied, decline this request
                                geolocationCallback.invoke(geolocationOrigin, false, false);
                            }
                        };

                        new AlertDialog.Builder(Html82377.this)
                                .setMessage(message)
                                .setPositiveButton(android.R.string.ok, listener)
                                .setNegativeButton(android.R.string.cancel, listener)
                                .setOnCancelListener(cancelListener)
                                .create().show();
                    } else {
                        // No rationale is needed, so the request goes out at once; the answer
                        // arrives in onRequestPermissionsResult with code 1.
                        ActivityCompat.requestPermissions(Html82377.this, locationPermissions, 1);
                    }
                }
            } else {
                // Not enabled in configuration -> decline permission
                callback.invoke(origin, false, false);
            }
        }
    }

    final class HtmlWebViewClient extends WebViewClient {
        /**
         * Last URL this client loaded or handed to another app; the about:blank branch of
         * handleUrlOverride uses it to reopen that target. Starts empty.
         */
        String lastUrl = "";

        /**
         * Acts only when the main page fails: a failing URL that differs from currentUrl, such as
         * an image, is ignored. The page is replaced by about:blank, and the dialog is built only
         * while the activity is resumed and not finishing.
         */
        private void showConnectionError(final WebView view,final String failingUrl) {
            // If it's the current URL which failed, report the error by clearing the page
            // and showing an option to retry
            if (Html82377.this.currentUrl != null && Html82377.this.currentUrl.equals(failingUrl)) {
                // Block the page
                view.loadUrl("about:blank");
                if(resumed && !isFinishing()) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Html82377.this);
                    dialog.setTitle("No Internet connection");
                    dialog.setMessage("Please check your connection and try again.");
                    dialog.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (Html82377.this.currentUrl != null) {
                                // Retry loads currentUrl, which the blank load did not overwrite
                                // because onPageStarted skips about:blank.
                                view.loadUrl(Html82377.this.currentUrl);
                            }
                        }
                    });
                    dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialog.create().show();
                }
            }
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Do default behaviour
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Set the current page loading flag so the view can accommodate
            pageLoading = false;

            // Reset the "Refresh" menu item
            if (refreshMenuItem!=null) {
                // Collapses the action view that invalidateRefreshItem expanded when the load
                // began.
                MenuItemCompat.collapseActionView(refreshMenuItem);
            }
            // Writes the cookies the page set to storage after each finished load.
            CookieSyncManager.getInstance().sync();
            // Make sure about blank is truly blank
            if (url.equals("about:blank")) {
                // Clears the back list while the blank error page is current, so the failed page
                // can't be reached again through the back key.
                view.clearHistory();
                return;
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Collect some information about the page
            if (!url.equals("about:blank")) {
                // about:blank is skipped so that blanking the page after an error leaves
                // currentUrl pointing at the page to retry.
                Html82377.this.currentUrl = url;
            }

            // Set the current page loading flag so the view can accommodate
            pageLoading = true;
            invalidateRefreshItem();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
            // Both error callbacks pass the failing URL to showConnectionError; this form takes
            // the URL as a string, the next one takes it from a request object.
            this.showConnectionError(view, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            error.getErrorCode();
            this.showConnectionError(view, request.getUrl().toString());
        }

        @Override
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            // The render process has crashed
            // Need to destroy the webview so we can create a new one in its place
            if (Html82377.this.webView != null) {
                // The crashed renderer's WebView cannot be reused. It is destroyed and the field
                // is nulled; the later callers shown here test for null first.
                Html82377.this.webView.destroy();
                Html82377.this.webView = null;
            }

            // Returning true reports the renderer crash as handled, so the system does not kill
            // the app process.
            return true;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return super.shouldInterceptRequest(view, url);
        }

        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            // Both overrides end in handleUrlOverride. A true result means the WebView must not
            // load the URL itself; false lets it load.
            return this.handleUrlOverride(view, uri);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if ((url != null) && (!url.equals(""))) {
                return this.handleUrlOverride(view, Uri.parse(url));
            }

            // A null or empty URL is stored in lastUrl and its load is cancelled.
            lastUrl = url;
            return true;
        }

        private boolean handleUrlOverride(WebView view, Uri parsedUri) {

            // Save a reference to the scheme
            final String scheme = parsedUri.getScheme();
            // Branch order matters: app links are checked first, then the dedicated schemes. sms
            // is taken only while externalLinks is off; otherwise it reaches the external-link
            // branch.
            final String strUrl = parsedUri.toString();

            // Check to see if this is an app link
            if (UriChecks.isAppLink(parsedUri)) {
                // Try to open the app link through the AppLink helper
                if(!IntentHelper.openUri(Html82377.this, parsedUri)) {
                    // If the app link can't be opened, a toast shows it in display form; lastUrl
                    // is updated and the load is cancelled in both cases.
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = parsedUri.toString();
                return true;
            }

            // Check for tel:
            else if ("tel".equals(scheme)) {
                // tel numbers are normalised before conversion and opened with ACTION_DIAL, which
                // shows the dialer without placing a call. startIntentWithFallback stores the
                // converted URI in lastUrl and shows the given message if no app handles it.
                this.startIntentWithFallback(
                        Intent.ACTION_DIAL,
                        UriIntentFactory.convert(UriChecks.normalizeTelUri(parsedUri), 5432),
                        R.string.dialer_not_available);
                return true;
            }

            // Check for sms:
            else if (!externalLinks && ("sms".equals(scheme) || "smsto".equals(scheme))) {
                // sms and smsto build their intent through IntentHelper.createIntent instead of a
                // plain ACTION_VIEW intent, and any failure gives a generic toast.
                final Uri uri = UriIntentFactory.convert(parsedUri, 5432);
                launchExternalIntent(uri, scheme);
                return true;

                // Check for mailto:
            } else if ("mailto".equals(scheme)) {
                // mailto, geo, market and vnd.youtube all use ACTION_VIEW. They differ only in the
                // conversion argument and the failure message.
                this.startIntentWithFallback(
                        Intent.ACTION_VIEW,
                        UriIntentFactory.convert(parsedUri, 5418),
                        R.string.no_email_clients_configured);
                return true;
            } else if ("geo".equals(scheme)) {
                this.startIntentWithFallback(
                        Intent.ACTION_VIEW,
                        UriIntentFactory.convert(parsedUri, 5418),
                        R.string.no_app_found_to_open_map_location);
                return true;

                // Check for market:
            } else if ("market".equals(scheme)) {
                this.startIntentWithFallback(
                        Intent.ACTION_VIEW,
                        UriIntentFactory.convert(parsedUri, 5432),
                        R.string.no_app_found_to_open_market_link);
                return true;
                // Check for youtube:
            } else if ("vnd.youtube".equals(scheme)) {
                this.startIntentWithFallback(
                        Intent.ACTION_VIEW,
                        UriIntentFactory.convert(parsedUri, 5383),
                        R.string.no_app_found_to_open_url);
                return true;

            } else if (externalLinks) {
                String url = null;
                Uri mapped = null;
                try {
                    // In external mode, web URIs still load in the view (false). Any other URI is
                    // mapped with toExternalUri and opened through IntentHelper.openUrl, and a
                    // missing handler is reported by toast.
                    if(UriChecks.isWebUri(parsedUri)) {
                        lastUrl = strUrl;
                        return false;
                    }

                    mapped = UriIntentFactory.toExternalUri(parsedUri);
                    url = mapped.toString();
                    try {
                        IntentHelper.openUrl(view.getContext(), url);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                    }
                    lastUrl = url;
                    return true;
                } catch (Exception e) {
                    // Fall through and report the failure
                }

                // Reached only if something in the try block threw. A web URI is shown in
                // formatted display form; a mapped URI is reported and its load cancelled;
                // otherwise the original URI is shown. Every path from here returns true.
                if(UriChecks.isWebUri(parsedUri)) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(parsedUri))), Toast.LENGTH_SHORT).show();
                } else if (mapped != null) {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(mapped)), Toast.LENGTH_SHORT).show();
                    lastUrl = url;
                    return true;
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(parsedUri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = strUrl;
                return true;

            } else if ("file:///android_asset/webkit/".equals(strUrl)) {
                // This exact asset URL is passed to the WebView unchanged.
                return false;

            } else if ("about:blank".equalsIgnoreCase(strUrl)) {
                // Check to see if the previous URL was a custom url, and if so reopen it
                final Uri lastParsed = Uri.parse(lastUrl);
                // about:blank after a custom-scheme lastUrl means a hand-off left the page blank.
                // For example, lastUrl "tel:555" sends the call back through handleUrlOverride,
                // reopening the dialer, while a web lastUrl is loaded back into the view.
                boolean reopen = false;

                if (lastParsed != null) {
                    final String lastScheme = lastParsed.getScheme();

                    if ("andromo".equals(lastScheme)) {
                        reopen = true;
                    } else if ("tel".equals(lastScheme)) {
                        reopen = true;
                    } else if ("mailto".equals(lastScheme)) {
                        reopen = true;
                    } else if ("geo".equals(lastScheme)) {
                        reopen = true;
                    } else if ("market".equals(lastScheme)) {
                        reopen = true;
                    } else if ("vnd.youtube".equals(lastScheme)) {
                        reopen = true;
                    } else if ("sms".equals(lastScheme)) {
                        reopen = true;
                    } else if ("smsto".equals(lastScheme)) {
                        reopen = true;
                    }
                }

                // If it is a custom url, reopen it
                if (reopen) {
                    // The result of the re-dispatch is ignored; the blank load is cancelled either
                    // way.
                    handleUrlOverride(view, lastParsed);
                } else {
                    view.loadUrl(lastUrl);
                }

                // Either way, return true to indicate the load has been handled
                return true;
            } else {
                // Any other URL loads in the view and becomes lastUrl.
                lastUrl = strUrl;
                return false;
            }
        }

        /**
         * Stores the URI in lastUrl before trying, so a later about:blank can reopen it even if
         * the launch fails. Any exception, not only a missing activity, leads to the toast and
         * false.
         */
        private boolean launchExternalIntent(Uri uri, String scheme) {
            this.lastUrl = uri.toString();

            try {
                Intent intent = IntentHelper.createIntent(uri, scheme);

                Html82377.this.startActivity(intent);
                return true;

            } catch (Exception e) {
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Same pattern with a plain Intent(action, uri); an errorResId of 0 suppresses the toast.
         * The shown callers ignore the returned value.
         */
        private boolean startIntentWithFallback(String action, Uri uri, int errorResId) {
            this.lastUrl = uri.toString();

            try {
                Intent intent = new Intent(action, uri);
                Html82377.this.startActivity(intent);
                return true;

            } catch (Exception e) {
                if (errorResId != 0) {
                    Toast.makeText(getApplicationContext(), errorResId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }
    }
}
