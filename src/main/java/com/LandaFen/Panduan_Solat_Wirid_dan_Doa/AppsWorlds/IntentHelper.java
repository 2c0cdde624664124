package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Opens links in other apps and in the app's own screens. */
public class IntentHelper {
    static final String NAVIGATION_PAGE = "com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds.NAVIGATION_PAGE";

    /** Opens the URL in a browser; throws ActivityNotFoundException when there is none. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /** The intent that opens the messaging app on the link: to write to an smsto: one, else to view it. */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /** Opens the screen an app link names (its host) on the page its path names; false if it can't. */
    public static boolean openUri(Activity activity, Uri uri) {
        Intent intent = new Intent().setClassName(activity, activity.getPackageName() + "." + uri.getHost());
        if (uri.getPath() != null && !uri.getPath().isEmpty()) {
            intent.putExtra(NAVIGATION_PAGE, uri.getPath());
        }
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
