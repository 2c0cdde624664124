package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad service, which is not part of this app: it loads no ad and leaves the ad
 * layout empty.
 */
public class AdLoader {
    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.AdPlacement placement) {
    }

    /** Starts the ad slots afresh when a screen comes back. */
    public static void reset() {
    }
}
