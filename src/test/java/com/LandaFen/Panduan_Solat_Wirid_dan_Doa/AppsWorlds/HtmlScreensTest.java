/*
 * Runs once per name returned by screens(), with the name passed to the constructor. Each name
 * must match both a class in MainActivity's package and an asset folder of the same name.
 * Activities are built from a class resolved at runtime with Class.forName, because the screen
 * type is only known from the intent. Back-after-renderer-loss is delegated to Html82374Test's
 * shared helper, so the two classes keep one definition of that check.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page screens other than Html82374: each opens from the home screen and routes links as Html82374 does. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class HtmlScreensTest {
    /**
     * name = "{0}" labels each run with its screen name in the test report.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<String> screens() {
        return Arrays.asList("Html82375", "Html82376", "Html82377", "Html82378", "Html82379", "Html82381", "Html82382",
                "Html82384", "Html82385", "Html82386", "Html82387", "Html82388", "Html82389", "Html82400");
    }

    /**
     * This is the package prefix with a trailing dot, so PKG + name is a screen's fully qualified
     * class name.
     */
    private static final String PKG = MainActivity.class.getPackage().getName() + ".";
    private final String name;

    public HtmlScreensTest(String name) {
        this.name = name;
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        // The intent must name a component. asSubclass throws ClassCastException if that class is
        // not an Activity.
        Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensFromTheHomeListWithItsTitleAndItsPage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.home_list);
        // getPosition gives -1 when the name is absent. Requiring more than 0 also rules out row
        // 0, which Html82374 holds.
        int position = ((ArrayAdapter<String>) list.getAdapter()).getPosition(name);
        assertTrue(position > 0);
        shadowOf(list).performItemClick(position);
        // The intent the home row started is replayed into a real activity, so the row must point
        // at the matching class.
        Activity activity = start(shadowOf(home).getNextStartedActivity());
        assertEquals(PKG + name, activity.getClass().getName());
        assertEquals(name, ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        WebView view = activity.findViewById(R.id.webView1);
        assertEquals("file:///android_asset/" + name + "/index.html", shadowOf(view).getLastLoadedUrl());
        // AssetManager.open throws if the screen's index.html is not packaged in its folder.
        assertNotNull(activity.getAssets().open(name + "/index.html"));
    }

    @Test
    public void telAndAppLinksOpenTheDialerAndTheNamedScreen() throws Exception {
        // Here the screen is started directly by class name rather than through the home list.
        Activity activity = start(new Intent().setClassName(RuntimeEnvironment.getApplication(), PKG + name));
        WebView view = activity.findViewById(R.id.webView1);
        WebViewClient client = shadowOf(view).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(view, "tel:+60-3-1234-5678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+60312345678", dial.getDataString());
        // An andromo link from any screen may target Html82374.
        assertTrue(client.shouldOverrideUrlLoading(view, "andromo://Html82374/page2.html"));
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(Html82374.class.getName(), page.getComponent().getClassName());
        assertEquals("/page2.html", page.getStringExtra(IntentHelper.NAVIGATION_PAGE));
    }

    @Test
    public void backAfterThePageRendererDiedLeavesTheScreen() throws Exception {
        Html82374Test.backLeavesAfterTheRendererDied(start(new Intent().setClassName(RuntimeEnvironment.getApplication(), PKG + name)));
    }
}
