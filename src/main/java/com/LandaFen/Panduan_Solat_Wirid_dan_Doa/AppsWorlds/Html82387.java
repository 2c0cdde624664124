package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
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

/**
 * Shows HTML pages from the app's assets in a WebView, sends special URL schemes to other apps,
 * and handles runtime location permission for page script.
 */
public class Html82387 extends AndromoActivity
{
    /**
     * Helper used to check whether the parent activity is reachable.
     */
    private static AndromoActivity.ActivityHelper andromoHelper = new AndromoActivity.ActivityHelper();

    /**
     * The {@link WebView} used to render the main web content of this activity.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, so every use checks for null first.
     */
    MenuItem refreshMenuItem;

    /**
     * Value resolved in {@link #onCreate(Bundle)} while still unset.
     */
    int contentId = -1;

    /**
     * Theme level (initially unset).
     */
    private int themeLevel = -1;

    /**
     * Init value used to enable or disable {@code intent:} scheme handling. Default is {@code false}.
     */
    private boolean intentSchemesEnabled = false;

    /**
     * Boolean flag indicating whether the initial URL is currently loading, which is used as part of managing the activity progress indicator.
     */
    private boolean loading = false;

    /**
     * The URL that was last loaded in the {@code #webView}. This is used along with {@link #resumed}
     * to determine if an alert dialog displaying an error message should be shown on load error.
     *
     * @see UrlWebViewClient#handleLoadError(WebView, String)
     */
    private String currentUrl;

    /**
     * Boolean value indicating whether the activity has been resumed.
     */
    private boolean resumed;

    /**
     * Init value used to enable or disable the {@link WebView} geo-location API support. Default is {@code false}.
     */
    private boolean geolocationEnabled = false;

    /**
     * Location permissions requested for the geo-location API.
     */
    private static String[] locationPermissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Boolean flag indicating if zoom is supported and the built-in zoom controls are enabled. Default is {@code true}.
     */
    private boolean zoomEnabled = true;

    /**
     * Reference to the {@link android.webkit.GeolocationPermissions.Callback} callback object
     * that allows the geo-location request (triggered by the JS) to complete.
     */
    private GeolocationPermissions.Callback pendingGeoCallback = null;

    /**
     * Origin associated with the {@link #pendingGeoCallback}.
     */
    private String pendingGeoOrigin = null;

    /**
     * Called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Resolve the value once
        if(contentId == -1)
        {
            contentId = ThemeResolver.resolve(this);
        }

        setToolbarTitle(R.string.Html82387_activity_title);

        // Create the WebView
        CookieSyncManager.createInstance(this);
        // createInstance above must run before the CookieSyncManager.getInstance calls in
        // onResume, onPause and onPageFinished.
        webView = (WebView)findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());

        // Setup geolocation support
        if(geolocationEnabled)
        {
            webView.getSettings().setGeolocationEnabled(true);
        }

        // Use a subclass of WebViewClient that handles URL loads and interprets URLs that should be loaded in native apps on the device
        webView.setWebViewClient(new UrlWebViewClient());

        // Common configuration settings
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);

        // Enable cookies, including file scheme cookies
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptFileSchemeCookies(true);
        // Mixed-content mode and third-party cookies are set only on Lollipop and later.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }

        // Enable plug-in support for API 8+
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
        {
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }

        // Zoom settings
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Add download listener
        webView.setDownloadListener(new DownloadListener()
        {
            /**
             * Opens the URL to be downloaded using {@link Intent#ACTION_VIEW}, so that external apps
             * can handle the download.
             *
             * @param url the URL to be downloaded
             * @param userAgent user agent of the download request
             */
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength)
            {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimeType);
                // Downloads are handed to another app as a VIEW of the URL with its MIME type. If
                // no app accepts it, the URL alone is opened through IntentHelper.
                try
                {
                    startActivity(i);
                }
                catch(ActivityNotFoundException e)
                {
                    // Failed to open by default Intent action view, try with the custom helper
                    IntentHelper.openUrl(webView.getContext(), url);
                }
            }
        });


        // Get info about the requested page
        String requestedPage = "";
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is absent. That case is handled together with
        // the empty string below.
        if(intent != null)
        {
            requestedPage = intent.getStringExtra("com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE");
        }

        // Pages are loaded from the activity's asset folder
        String uri;
        if(requestedPage != null && !requestedPage.equals(""))
        {
            // Navigate to the requested page
            uri = "file:///android_asset/" + "Html82387" + requestedPage;
            webView.loadUrl(uri);
        }
        else
        {
            // Load the webpage for the home page (first activity in section) or the last URL (if restoring state)
            if(savedInstanceState != null)
            {
                webView.restoreState(savedInstanceState);
            }
            else
            {
                webView.loadUrl(getString(R.string.Html82387_webview_content));
            }
        }

        // Request ad
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Html82387_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "HTML Archive";
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        return andromoHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void setContentView()
    {
        setContentView(R.layout.webview_main);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Instantiate URL menu from XML
        getMenuInflater().inflate(R.menu.webview_options_menu, menu);

        // Store reference for future use
        refreshMenuItem = menu.findItem(R.id.refresh);

        // The menu may be created after a page has already started loading. The flag lets the
        // refresh animation start late.
        if(loading)
        {
            startRefreshAnimation();
        }

        // Pass method call on to the super implementation
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();

        // Request ad
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), AdConfig.AdPlacement.CONTENT);
    }

    /**
     * Called when an options item is selected.
     *
     * @param item The menu item that was selected.
     *
     * @return boolean Return false to allow normal menu processing to proceed, true to consume it here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
            case R.id.refresh:
            {
                // Reload current page
                if(webView != null)
                {
                    // currentUrl is preferred over reload() because, after a load error, the
                    // WebView is showing about:blank while currentUrl still holds the failed page.
                    if(currentUrl != null)
                    {
                        webView.loadUrl(currentUrl);
                    }
                    else
                    {
                        webView.reload();
                    }
                }
                return true;
            }
            default: {
                // Pass method handling onto super implementation
                return super.onOptionsItemSelected(item);
            }
        }
    }

    /**
     * Does nothing until onCreateOptionsMenu has stored the refresh item.
     */
    protected final void startRefreshAnimation()
    {
        if(refreshMenuItem != null)
        {
            android.support.v4.view.MenuItemCompat.expandActionView(refreshMenuItem);
        }
    }

    /**
     * Called when the Activity becomes visible to the user.
     */
    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Called when the Activity is no longer visible to the user,
     * because another Activity has been resumed and is covering this one.
     */
    @Override
    public void onStop()
    {
        super.onStop();
    }

    /**
     * Calls a public no-argument WebView method by name, and only while the WebView still exists.
     */
    private void invokeWebViewMethod(String m)
    {
        if(webView != null)
        {
            // Invoke the WebView method by name using reflection
            try
            {
                // getMethod finds only public methods that take no arguments. A missing method or
                // a failed call is ignored, so pause and resume simply do nothing in that case.
                Method method = WebView.class.getMethod(m);
                method.invoke(webView);
            }
            catch(NoSuchMethodException e)
            {
                // Do nothing if method not found
            }
            catch(IllegalAccessException e)
            {
                // Do nothing if invocation fails
            }
            catch(InvocationTargetException e)
            {
                // Do nothing if invocation fails
            }
        }
    }

    /**
     * Called when the Activity is about to lose focus.
     */
    @Override
    public void onPause()
    {
        // Provide base class implementation
        super.onPause();

        // Pause the WebView
        invokeWebViewMethod("onPause");

        // Stop cookie sync
        CookieSyncManager.getInstance().stopSync();

        // Keep track of paused status
        resumed = false;
    }

    /**
     * Called when the Activity is resumed.
     */
    @Override
    public void onResume()
    {
        // Provide base class implementation
        super.onResume();

        // Resume the WebView
        invokeWebViewMethod("onResume");

        // Start cookie sync again
        CookieSyncManager.getInstance().startSync();

        // Keep track of resumed status
        resumed = true;
    }

    /**
     * Called to retrieve per-instance state from an activity before being killed
     * so that the state can be restored in {@link #onCreate(Bundle)}.
     *
     * @param outState bundle which the WebView will put its state into.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(webView != null)
        {
            webView.saveState(outState);
        }
    }

    /**
     * Called when the Activity is about to close (on user request or system initiated).
     */
    @Override
    public void onDestroy()
    {
        if (webView != null)
        {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    /**
     * Called when a key was pressed down and not handled by any of the views
     * inside of the activity. So, for example, key presses while the cursor
     * is inside a TextView will not trigger the event (unless it is a navigation
     * to another object) because TextView handles its own key presses.
     *
     * @param keyCode   The value in event.getKeyCode().
     * @param event     Description of the key event.
     * @return boolean  If you handled the event, return true. If you want to allow
     *                  the event to be handled by the next receiver, return false.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key first walks the WebView history. The activity handles it only when no
        // earlier page remains.
        if((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides which URLs stay in the WebView and which open in other apps. It also drives the
     * loading indicator, error recovery and renderer-crash cleanup.
     */
    final class UrlWebViewClient extends WebViewClient
    {
        /**
         * Last URL handled by this client.
         */
        String lastUrl = "";

        /**
         * Starts an activity for a new intent with the given action and URI.
         *
         * @param action the intent action
         * @param uri the URL to be loaded
         * @param errorMsgResourceId error message to display in case activity is not found (0 to disable message feedback)
         * @return boolean flag indicating if the activity was started
         */
        private boolean startActionIntent(String action, Uri uri, int errorMsgResourceId)
        {
            // lastUrl is recorded before launching, so the about:blank handling in handleUrl can
            // replay this URL even when the launch fails.
            lastUrl = uri.toString();
            try
            {
                Intent intent = new Intent(action, uri);
                startActivity(intent);
                return true;
            }
            catch(Exception e)
            {
                // Check if invalid intent error is needed
                if(errorMsgResourceId != 0)
                {
                    // Display invalid URI error message
                    Toast.makeText(getApplicationContext(), errorMsgResourceId, Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        }

        /**
         * Generates a new intent associated with the URL and starts it.
         *
         * A toast is displayed if no activity is found to handle the intent.
         *
         * @param uri the URL to be loaded
         * @param failedIntentScheme value of URI scheme used to construct the intent
         * @return boolean flag indicating if intent action completed successfully
         */
        private boolean launchUriIntent(Uri uri, String failedIntentScheme)
        {
            lastUrl = uri.toString();
            try
            {
                Intent i = IntentHelper.createIntent(uri, failedIntentScheme);
                startActivity(i);
                return true;
            }
            catch(Exception e)
            {
                // Display invalid URI error message
                Toast.makeText(getApplicationContext(), R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        /**
         * Replaces a failed main-page load with about:blank and offers a retry dialog.
         */
        private void handleLoadError(final WebView webView, final String failingUrl)
        {
            // Only a failure of the URL tracked as the current page counts. Errors for images,
            // scripts or other subresources carry a different URL and are ignored. The check works
            // because onPageStarted never stores about:blank, so currentUrl still holds the
            // failing page after the blank page replaces it.
            if(currentUrl != null && currentUrl.equals(failingUrl))
            {
                // Prevent further errors by loading a blank page
                webView.loadUrl("about:blank");

                // Only display dialog while the activity is resumed and not finishing
                if(resumed && !isFinishing())
                {
                    // The dialog is shown only while the activity is resumed and not finishing. A
                    // failure while paused just leaves the blank page.
                    AlertDialog.Builder builder = new AlertDialog.Builder(Html82387.this);
                    builder.setTitle("No Internet connection");
                    builder.setMessage("Please check your connection and try again.");
                    builder.setPositiveButton("Retry", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Retry
                            if(currentUrl != null)
                            {
                                // currentUrl is read when Retry is clicked, not when the dialog
                                // was built, so a newer page load started in between is retried
                                // instead.
                                webView.loadUrl(currentUrl);
                            }
                        }
                    });
                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Cancel
                            dialog.dismiss();
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                }
            }
        }

        /**
         * Report an error while loading a page.
         *
         * @param view The WebView that is initiating the callback.
         * @param errorCode The error code
         * @param description A String description of the error
         * @param failingUrl The url that failed to load
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // This older error callback is routed to the same handling as the request-based
            // overload.
            handleLoadError(view, failingUrl);
        }

        /**
         * Handles a URL that is about to be loaded, opening special schemes in other apps.
         *
         * @param view The WebView attempting to load the {@code uri}.
         * @param uri The URI to be loaded.
         * @return boolean Returns {@code true} if the URL was handled here.
         */
        private boolean handleUrl(WebView view, Uri uri)
        {
            // Get URL details
            String scheme = uri.getScheme();
            String urlString = uri.toString();

            // Check for special operating system URLs
            if(UriChecks.isAppLink(uri))
            {
                // Load this URL from within phone (not from within app)
                if(!IntentHelper.openUri(Html82387.this, uri))
                {
                    // Update the UI
                    Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                }
                lastUrl = uri.toString();
                return true;
            }
            else if("tel".equals(scheme))
            {
                startActionIntent(Intent.ACTION_DIAL, UriIntentFactory.convert(UriChecks.normalizeTelUri(uri), 5432), R.string.dialer_not_available);
                return true;
            }
            else if(!intentSchemesEnabled && ("sms".equals(scheme) || "smsto".equals(scheme)))
            {
                launchUriIntent(UriIntentFactory.convert(uri, 5432), scheme);
                return true;
            }
            else if("mailto".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_email_clients_configured);
                return true;
            }
            else if("geo".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5418), R.string.no_app_found_to_open_map_location);
                return true;
            }
            else if("market".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5432), R.string.no_app_found_to_open_market_link);
                return true;
            }
            else if("vnd.youtube".equals(scheme))
            {
                startActionIntent(Intent.ACTION_VIEW, UriIntentFactory.convert(uri, 5383), R.string.no_app_found_to_open_url);
                return true;
            }
            // With intent schemes enabled, web URIs load in the WebView. Any other URI is
            // converted and opened outside, and the method returns true even when opening fails.
            if(intentSchemesEnabled)
            {
                // Launch intent action if specified
                String alternateLoadUri = null;
                Uri intentUri = null;
                try
                {
                    // Check if built-in browser is allowed
                    if(UriChecks.isWebUri(uri))
                    {
                        // Allow normal loading of url
                        lastUrl = urlString;
                        return false;
                    }
                    else
                    {
                        intentUri = UriIntentFactory.toExternalUri(uri);
                        alternateLoadUri = intentUri.toString();
                        try
                        {
                            // A missing handler is caught here, so only a toast is shown and true
                            // is still returned. Other exceptions reach the outer catch.
                            IntentHelper.openUrl(view.getContext(), alternateLoadUri);
                        }
                        catch(ActivityNotFoundException e)
                        {
                            // Display invalid URI error message
                            Context ctx = getApplicationContext();
                            Toast.makeText(ctx, R.string.no_app_found_to_open_url, Toast.LENGTH_SHORT).show();
                        }
                        lastUrl = alternateLoadUri;
                        return true;
                    }
                }
                catch(Exception e)
                {
                    // Could not decode URL or failed to launch intent - report the error
                    if(UriChecks.isWebUri(uri))
                    {
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.formatForDisplay(UriChecks.toDisplayString(uri))), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    }
                    else if(intentUri != null)
                    {
                        // Report the generated URI instead of the original one
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(intentUri)), Toast.LENGTH_SHORT).show();
                        lastUrl = alternateLoadUri;
                        return true;
                    }
                    else
                    {
                        // Report the original URI
                        Toast.makeText(getApplicationContext(), getString(R.string.failed_to_open_url, UriChecks.toDisplayString(uri)), Toast.LENGTH_SHORT).show();
                        lastUrl = urlString;
                        return true;
                    }
                }
            }
            else
            {
                // Check for default content from target blank URI scheme
                if("file:///android_asset/webkit/".equals(urlString))
                {
                    // Return false to trigger default content page to be shown
                    return false;
                }
                else if("about:blank".equalsIgnoreCase(urlString))
                {
                    // Stop redirecting to default web page
                    Uri lastUri = Uri.parse(lastUrl);
                    // The scheme list below mirrors the ones handleUrl sends to other apps. A
                    // blank page that follows one of those is replaced by handing the same URL out
                    // again, and any other page is reloaded in the WebView. A scheme added to
                    // handleUrl must also be added here for it to be replayed.
                    boolean lastUrlIsSpecial = false;
                    if(lastUri != null)
                    {
                        String s = lastUri.getScheme();
                        lastUrlIsSpecial = "andromo".equals(s) ||
                                "tel".equals(s) || "mailto".equals(s) || "geo".equals(s) ||
                                "market".equals(s) || "vnd.youtube".equals(s) ||
                                "sms".equals(s) || "smsto".equals(s);
                    }
                    if(lastUrlIsSpecial)
                    {
                        // Handle the last special URL again
                        handleUrl(view, lastUri);
                    }
                    else
                    {
                        // Reload the last URL
                        view.loadUrl(lastUrl);
                    }
                    return true;
                }
            }

            // Provide default behavior - let the WebView load the URL
            lastUrl = urlString;
            return false;
        }

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
         *
         * @param view WebView The WebView that is initiating the callback.
         * @param url String The url to be loaded.
         *
         * @return boolean True if this WebViewClient has handled the url or false if the host application should load the url.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // A null or empty URL is consumed, so the WebView loads nothing. lastUrl takes that
            // value as given.
            if(url != null && !url.equals(""))
            {
                return handleUrl(view, Uri.parse(url));
            }
            else
            {
                // Let this attempt fail silently
                lastUrl = url;
                return true;
            }
        }

        /**
         * Give the host application a chance to take over the control when a new url is about to be loaded in the current WebView.
         *
         * @param view WebView The WebView that is initiating the callback.
         * @param request WebResourceRequest The resource request
         *
         * @return boolean True if this WebViewClient has handled the url or false if the host application should load the url.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
        {
            // This is the API 24 overload. Only the null or empty check of the string overload is
            // skipped; the routing is the same.
            return handleUrl(view, request.getUrl());
        }


        /**
         * Notify the host application that a page has started loading.
         *
         * @param view The WebView that is initiating the callback.
         * @param url The url to be loaded.
         * @param favicon The favicon for this page if it already exists in the database.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Track the current URL (unless we are loading the handle blank error page)
            if(!url.equals("about:blank"))
            {
                // about:blank is excluded so that the blank page loaded after an error does not
                // overwrite currentUrl. Retry and the refresh item then reload the page that
                // failed rather than the blank one.
                currentUrl = url;
            }

            // Enable loading indicator
            loading = true;
            startRefreshAnimation();
        }

        /**
         * Notify the host application that a page has finished loading.
         *
         * @param view The WebView that is initiating the callback.
         * @param url The url to be loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Disable loading indicator
            loading = false;
            // The indicator is stopped on every finished page, including about:blank.
            if(refreshMenuItem != null)
            {
                android.support.v4.view.MenuItemCompat.collapseActionView(refreshMenuItem);
            }

            // Flush the cookies to make sure new cookies are saved
            CookieSyncManager.getInstance().sync();
            // After the error page the history is cleared, so the back key in onKeyDown cannot
            // step back to the blank page or the failed one and falls through to the activity.
            if(url.equals("about:blank"))
            {
                view.clearHistory();
            }
        }

        /**
         * Notify the host application that a load of the specified URL is about to occur.
         *
         * @param view The WebView that is initiating the callback.
         * @param url The url that is about to be loaded.
         */
        @Override
        public void onLoadResource(WebView view, String url)
        {
            // Do nothing
        }

        /**
         * Notify the host application of a resource request and allow the application to return the data.
         *
         * If the return value is null, the WebView will continue to load the resource as usual.
         *
         * @param view The WebView that is requesting the resource.
         * @param url The raw url of the resource.
         *
         * @return A WebResourceResponse containing the response information or null if the WebView should load the resource itself.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * Report web resource loading error to the host application.
         *
         * @param view The WebView from which the error originated.
         * @param request The request that resulted in error.
         * @param error The details about the error
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error)
        {
            // Error code is read but not used
            int errorCode = error.getErrorCode();

            // Treat all errors the same
            handleLoadError(view, request.getUrl().toString());
        }

        /**
         * Notify the host application that the renderer process for this WebView has exited.
         *
         * @param view view The WebView that crashed.
         * @param detail detail The reason why the renderer process crashed.
         *
         * @return boolean True if the host application handled the situation that process has exited without crashing.
         */
        @Override
        public boolean onRenderProcessGone(final WebView view, final RenderProcessGoneDetail detail)
        {
            // Destroy the WebView and drop the reference
            if(webView != null)
            {
                // After the renderer is gone, this WebView cannot be used again. Nulling the field
                // makes the null-guarded paths skip it, such as refresh, saveState and the
                // reflective pause and resume calls. Returning true keeps the app process running.
                webView.destroy();
                webView = null;
            }

            // Report crash as handled
            return true;
        }
    }

    /**
     * Handles database quota requests and geolocation prompts from page script.
     */
    final class ChromeClient extends WebChromeClient
    {
        /**
         * Invoked when the database quota for an origin is about to be exceeded.
         *
         * @param url the URL of the page that triggered the notification
         * @param databaseIdentifier the identifier of the database associated with the origin
         * @param currentQuota the current quota for the origin.
         * @param estimatedSize the estimated size of the database
         * @param totalUsedQuota is the sum of all origins' quota
         * @param quotaUpdater an instance of WebStorage.QuotaUpdater which must be used to provide a new quota for the origin.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        {
            // Set the quota to double the estimated database size
            quotaUpdater.updateQuota(2 * estimatedSize);
        }

        /**
         * Notify the host application that web content from the specified origin is attempting to use the Geolocation API, but no permission state is currently set for that origin.
         *
         * @param origin The origin of the web content attempting to use the Geolocation API.
         * @param callback The callback to use to set the permission state for the origin.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback)
        {
            // Check if geolocation is enabled
            if(geolocationEnabled)
            {
                // Check for location permissions
                int fineLocationPermission = ContextCompat.checkSelfPermission(Html82387.this, android.Manifest.permission.ACCESS_FINE_LOCATION);
                // Both fine and coarse location must already be granted for the page to get
                // immediate access. If either is missing, both are requested together.
                int coarseLocationPermission = ContextCompat.checkSelfPermission(Html82387.this, android.Manifest.permission.ACCESS_COARSE_LOCATION);

                // Check if both location permissions are granted
                if(fineLocationPermission == PackageManager.PERMISSION_GRANTED && coarseLocationPermission == PackageManager.PERMISSION_GRANTED)
                {
                    // Complete callback
                    callback.invoke(origin, true, false);
                }
                else
                {
                    // Track request
                    pendingGeoCallback = callback;
                    // Only one request is held at a time. A second prompt arriving before the
                    // permission result replaces this pair, and the earlier callback is not
                    // invoked from here.
                    pendingGeoOrigin = origin;

                    // Check if should display rationale for requesting runtime permission
                    if(!ActivityCompat.shouldShowRequestPermissionRationale(Html82387.this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                            !ActivityCompat.shouldShowRequestPermissionRationale(Html82387.this, Manifest.permission.ACCESS_COARSE_LOCATION))
                    {
                        // Request permissions immediately
                        ActivityCompat.requestPermissions(Html82387.this, locationPermissions, 1);
                    }
                    else
                    {
                        // Get the displayed message
                        String msg = getString(R.string.location_permission_request);

                        // Display basic dialog with yes/no option
                        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener()
                        {
                            // OK only starts the system request; the page gets its answer later in
                            // onRequestPermissionsResult. Cancel answers the page immediately with
                            // a denial.
                            public void onClick(DialogInterface dlg, int which)
                            {
                                switch(which)
                                {
                                    case DialogInterface.BUTTON_POSITIVE:
                                    {
                                        // Request location permission
                                        ActivityCompat.requestPermissions(Html82387.this, locationPermissions, 1);
                                        break;
                                    }
                                    case DialogInterface.BUTTON_NEGATIVE:
                                    {
                                        // User cancelled location permission request
                                        pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                                        break;
                                    }
                                }
                            }
                        };

                        // Display dialog requesting location permission
                        AlertDialog.Builder dlg = new AlertDialog.Builder(Html82387.this);
                        dlg.setMessage(msg);
                        dlg.setPositiveButton(android.R.string.ok, clickListener);
                        dlg.setNegativeButton(android.R.string.cancel, clickListener);
                        // Dismissing the dialog without pressing a button, for example with the
                        // back key, also completes the pending callback with a denial, so the page
                        // is not left waiting.
                        dlg.setOnCancelListener(new DialogInterface.OnCancelListener()
                        {
                            public void onCancel(DialogInterface dialog) {
                                // User cancelled location permission request
                                pendingGeoCallback.invoke(pendingGeoOrigin, false, false);
                            }
                        });
                        dlg.create().show();
                    }
                }
            }
            else
            {
                // Reject request
                callback.invoke(origin, false, false);
            }
        }
    }

    /**
     * Notify the activity of the completion of the runtime permission flow.
     *
     * @param requestCode the request code passed into requestPermissions
     * @param permissions the requested permissions
     * @param grantResults the results of the permissions request
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Switch based on the supplied request code
        boolean handled = false;
        // Request code 1 must match the code passed to requestPermissions in ChromeClient. Any
        // other code, or a result arriving with no pending geolocation request, is passed to the
        // base class.
        if(requestCode == 1)
        {
            // Check if the callback reference exists
            if(pendingGeoCallback != null && pendingGeoOrigin != null)
            {
                // Check whether the requested permissions were granted
                boolean allow = false;
                // An empty grantResults array, which occurs when the request is interrupted,
                // leaves allow false. Otherwise every entry must be granted, so granting only
                // coarse location still denies the page.
                if(grantResults.length > 0)
                {
                    allow = true;
                    for(int result : grantResults)
                    {
                        if(result != PackageManager.PERMISSION_GRANTED)
                        {
                            allow = false;
                            break;
                        }
                    }
                }

                // Complete callback
                pendingGeoCallback.invoke(pendingGeoOrigin, allow, false);

                // Clear pending request
                pendingGeoCallback = null;
                // Clearing the pair marks the request as answered, so a later result with code 1
                // goes to the base class.
                pendingGeoOrigin = null;

                // Mark request as handled
                handled = true;
            }
        }

        // Check if request was handled
        if(!handled)
        {
            // Pass this on the base class implementation
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
