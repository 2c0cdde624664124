/*
 * Drives the Html82374 page screen and the home MainActivity under Robolectric. Each test builds
 * the activity and then calls, directly, the WebViewClient, download listener, menu and key
 * handlers that the activity installed. It checks the loaded URLs, started intents, toasts and
 * dialogs through Robolectric shadows. noAppsButOurs switches on intent resolution checks, which
 * is how the not-found toasts and the browser fallback are reached. backLeavesAfterTheRendererDied
 * is static and package-private so that HtmlScreensTest can run the same sequence on the other
 * screens.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class Html82374Test {
    /**
     * This is the asset URL the screen loads when no navigation page is given. Other pages of the
     * screen are this folder plus a page path.
     */
    private static final String INDEX = "file:///android_asset/Html82374/index.html";

    private Html82374 start(Intent intent) {
        // setup() takes the activity through create, start, postCreate, resume and visible. Idling
        // the main looper afterwards runs whatever the activity posted during startup, before any
        // assertion.
        Html82374 activity = Robolectric.buildActivity(Html82374.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ShadowWebView web(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView1));
    }

    /**
     * This is the client the activity set on its WebView. The shadow WebView renders nothing, so
     * the tests invoke the client's callbacks by hand.
     */
    private static WebViewClient client(Activity activity) {
        return web(activity).getWebViewClient();
    }

    private static void noAppsButOurs() {
        // With checkActivities on, startActivity throws ActivityNotFoundException for any intent
        // that no registered activity matches. The setting lives on the shared application, so it
        // lasts for the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void homeListsThePageScreenAndOpensItOnATap() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(home.getString(R.string.app_name), ((Toolbar) home.findViewById(R.id.toolbar)).getTitle());
        ListView list = home.findViewById(R.id.home_list);
        // Html82374 must sit at row 0 of the home list. HtmlScreensTest requires every other
        // screen to be at a position above 0.
        assertEquals("Html82374", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        // getNextStartedActivity returns the intent the shadow recorded; no second activity is
        // actually launched.
        assertEquals(Html82374.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsItsPageOrTheNavigationPageAndBackWalksTheHistory() {
        Html82374 activity = start(null);
        assertEquals(INDEX, web(activity).getLastLoadedUrl());
        assertEquals("Html82374", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());

        Intent intent = new Intent().putExtra(IntentHelper.NAVIGATION_PAGE, "/page2.html");
        Html82374 navigated = start(intent);
        assertEquals("file:///android_asset/Html82374/page2.html", web(navigated).getLastLoadedUrl());

        WebView view = activity.findViewById(R.id.webView1);
        String next = "file:///android_asset/Html82374/page2.html";
        // A page in the screen's own asset folder is not overridden, so the WebView loads it
        // itself.
        assertFalse(client(activity).shouldOverrideUrlLoading(view, next));
        // Two history entries are pushed so that the first Back has an earlier page to return to.
        web(activity).pushEntryToHistory(INDEX);
        web(activity).pushEntryToHistory(next);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, web(activity).getGoBackInvocations());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The count stays at 1 on the second press, so no further goBack is made once only one
        // entry is left.
        assertEquals(1, web(activity).getGoBackInvocations());
        // onBackPressed skips the WebView history and finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAfterThePageRendererDiedLeavesTheScreen() {
        backLeavesAfterTheRendererDied(start(null));
    }

    /** Ends the page screen's renderer, presses Back and checks that the screen closes. */
    static void backLeavesAfterTheRendererDied(Activity activity) {
        WebView view = activity.findViewById(R.id.webView1);
        // The detail reports a crash with exit priority 0. The client must return true, which
        // tells the WebView the loss was handled; otherwise Android ends the app process.
        assertTrue(client(activity).onRenderProcessGone(view, new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        }));
        // Back is sent as a down and up pair through dispatchKeyEvent. Whichever of onKeyDown,
        // onKeyUp or onBackPressed the screen relies on then sees it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void refreshShowsWhileLoadingAndLoadsTheCurrentPageAgain() {
        Html82374 activity = start(null);
        WebView view = activity.findViewById(R.id.webView1);
        MenuItem refresh = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.refresh);
        // The refresh item's action view is expanded between onPageStarted and onPageFinished,
        // acting as the loading indicator.
        client(activity).onPageStarted(view, INDEX, null);
        assertTrue(refresh.isActionViewExpanded());
        client(activity).onPageFinished(view, INDEX);
        assertFalse(refresh.isActionViewExpanded());
        // Loading about:blank first means the next assertion only passes if selecting refresh
        // loads INDEX again.
        view.loadUrl("about:blank");
        assertTrue(activity.onOptionsItemSelected(refresh));
        assertEquals(INDEX, web(activity).getLastLoadedUrl());
    }

    @Test
    public void linksStartTheirAppOrShowTheSchemesToast() {
        Html82374 activity = start(null);
        WebView view = activity.findViewById(R.id.webView1);
        WebViewClient client = client(activity);
        // Dashes are stripped from tel: numbers before dialing: tel:+60-3-1234-5678 becomes
        // tel:+60312345678, sent as ACTION_DIAL.
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+60-3-1234-5678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60312345678", dial.getDataString());
        client.shouldOverrideUrlLoading(view, "smsto:+60312345678");
        Intent sms = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+60312345678", sms.getDataString());
        client.shouldOverrideUrlLoading(view, "andromo://Html82374/page2.html");
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html82374.class.getName(), page.getComponent().getClassName());
        assertEquals("/page2.html", page.getStringExtra(IntentHelper.NAVIGATION_PAGE));
        // An ordinary https link is left to the WebView: false is returned and no intent is
        // started.
        assertFalse(client.shouldOverrideUrlLoading(view, "https://example.com/"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        noAppsButOurs();
        // Each row pairs a link with the toast expected when no app can take it. The
        // failed_to_open_url text has the link filled in, and an andromo link naming an unknown
        // screen gives that toast.
        String[][] toasts = {
                {"tel:123", activity.getString(R.string.dialer_not_available)},
                {"sms:123", activity.getString(R.string.no_app_found_to_open_url)},
                {"mailto:a@example.com", activity.getString(R.string.no_email_clients_configured)},
                {"geo:3.1,101.6", activity.getString(R.string.no_app_found_to_open_map_location)},
                {"market://details?id=x", activity.getString(R.string.no_app_found_to_open_market_link)},
                {"vnd.youtube:abc123", activity.getString(R.string.no_app_found_to_open_url)},
                {"andromo://NoSuchScreen/a.html", activity.getString(R.string.failed_to_open_url, "andromo://NoSuchScreen/a.html")}};
        for (String[] link : toasts) {
            // The link is passed as the assertion message, so a failure names the row that broke.
            assertTrue(link[0], client.shouldOverrideUrlLoading(view, link[0]));
            assertEquals(link[0], link[1], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void aFailedPageGivesABlankPageAndTheRetryDialog() {
        Html82374 activity = start(null);
        WebView view = activity.findViewById(R.id.webView1);
        // Port 9 on loopback never receives a request here, because the client callbacks are
        // invoked directly with ERROR_HOST_LOOKUP.
        String failing = "https://127.0.0.1:9/missing.html";
        client(activity).onPageStarted(view, failing, null);
        client(activity).onReceivedError(view, WebViewClient.ERROR_HOST_LOOKUP, "unreachable", failing);
        // On error the screen swaps in about:blank and shows an AlertDialog whose positive button
        // retries the failed URL.
        assertEquals("about:blank", web(activity).getLastLoadedUrl());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets any work queued by the click run before the reload of the failing URL is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(failing, web(activity).getLastLoadedUrl());
    }

    @Test
    public void aDownloadGoesToAViewerOrElseTheBrowser() {
        Html82374 activity = start(null);
        String file = "http://127.0.0.1/guide.pdf";
        // The arguments are URL, user agent, content disposition, MIME type and length. A PDF
        // first goes to an activity that views its MIME type.
        web(activity).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 10);
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals("application/pdf", viewer.getType());

        // Once resolution is checked, the only registered handler is a browser that accepts http
        // VIEW intents without a type. The typed viewer intent then has no match, and the screen
        // opens the bare URL instead, with no type.
        noAppsButOurs();
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, filter);
        web(activity).getDownloadListener().onDownloadStart(file, "agent", "", "application/pdf", 10);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(file, opened.getDataString());
        assertNull(opened.getType());
    }

    @Test
    public void upReturnsToTheHomeScreen() {
        Html82374 activity = start(null);
        // The Up arrow shows only when DISPLAY_HOME_AS_UP is set in the support action bar's
        // display options bitmask.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up must start MainActivity and finish this screen.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
