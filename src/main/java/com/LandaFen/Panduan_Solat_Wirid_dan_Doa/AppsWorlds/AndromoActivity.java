package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

/**
 * Base of every screen: sets the subclass's layout, its toolbar and title, the Up button to the
 * parent screen, the analytics record of the screen and the delayed ad load.
 */
public abstract class AndromoActivity extends AppCompatActivity {
    private static final long AD_LOAD_DELAY_MS = 1000;

    private final Handler handler = new Handler();
    private final Runnable delayedAdLoad = new Runnable() {
        @Override
        public void run() {
            onDelayedAdLoad();
        }
    };

    /** Decides whether a screen's parent can be reached with Up. */
    public static class ActivityHelper {
        /** True when the screen's theme is of the family the key names, so its toolbar shows Up. */
        public boolean isReachable(Context context, String themeKey) {
            int theme = ThemeResolver.resolve(context);
            return theme != 0 && context.getResources().getResourceEntryName(theme).toLowerCase().contains(themeKey);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        if (isToolbarEnabled()) {
            setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
            getSupportActionBar().setDisplayHomeAsUpEnabled(isParentReachable() && getParentClassName() != null);
        }
        Analytics.logEvent(getActivityTypeForAnalytics(), "View", getActivityTitleForAnalytics());
        handler.postDelayed(delayedAdLoad, AD_LOAD_DELAY_MS);
    }

    /** The toolbar's colours are known once the screen has built its views. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (isToolbarEnabled()) {
            onToolbarSwatchReady(ThemeAttrs.resolveColor(this, R.attr.colorPrimary), -1);
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(delayedAdLoad);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        String parent = getParentClassName();
        if (item.getItemId() == android.R.id.home && parent != null) {
            startActivity(new Intent().setClassName(this, parent).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The first parent class name that is not this screen, or null. */
    private String getParentClassName() {
        String[] parents = getParentClassNamesArray();
        if (parents != null) {
            for (String parent : parents) {
                if (!parent.equals(getClass().getName())) {
                    return parent;
                }
            }
        }
        return null;
    }

    protected void setToolbarTitle(int resId) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(resId);
        }
    }

    /**
     * Finishes a screen's options menu, which the screen has inflated with the inflater; the menu
     * shows when showMenu is true.
     */
    protected boolean onCreateOptionsMenu(MenuInflater inflater, Menu menu, boolean showMenu) {
        return super.onCreateOptionsMenu(menu) && showMenu;
    }

    /**
     * Called with the toolbar's background and text colours (-1 when not known) so the screen can
     * colour its own bars to match.
     */
    protected void onToolbarSwatchReady(int backgroundColor, int foregroundColor) {
    }

    /** Called once, a moment after onCreate, when ads may load. */
    public void onDelayedAdLoad() {
    }

    /** Sets the screen's layout. */
    protected abstract void setContentView();

    protected abstract String getActivityTitleForAnalytics();

    protected abstract String getActivityTypeForAnalytics();

    protected abstract boolean getHandleCustomWindowColor();

    public abstract String[] getParentClassNamesArray();

    protected abstract boolean isDetailActivity();

    protected abstract boolean isParentReachable();

    protected abstract boolean isToolbarEnabled();
}
