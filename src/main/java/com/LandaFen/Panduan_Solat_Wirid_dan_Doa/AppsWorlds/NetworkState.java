package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/** Whether the network can be used, for streaming and for downloads. The services init it. */
public class NetworkState {
    private static ConnectivityManager connectivity;

    public static void init(Context context) {
        connectivity = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** True when a network is connected. */
    public static boolean isAvailable() {
        NetworkInfo info = connectivity == null ? null : connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when background data, and so a download, is allowed. */
    public static boolean isDownloadAllowed() {
        if (connectivity == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= 24) {
            return connectivity.getRestrictBackgroundStatus() != ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED;
        }
        return connectivity.getBackgroundDataSetting();
    }
}
