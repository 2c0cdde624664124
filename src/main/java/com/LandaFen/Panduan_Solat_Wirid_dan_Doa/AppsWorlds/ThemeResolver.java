package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

/** Finds the theme a screen runs with, and the app's name. */
public class ThemeResolver {
    /** The theme resource of the screen (the application's when the screen names none), or 0. */
    public static int resolve(Context context) {
        try {
            return context.getPackageManager().getActivityInfo(((Activity) context).getComponentName(), 0).getThemeResource();
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /** The string resource of the app's name. */
    public static int getThemeIndex(Context context) {
        return context.getApplicationInfo().labelRes;
    }

    /** The app's name, from the resource getThemeIndex gave. */
    public static String getName(Context context, int nameRes) {
        return context.getString(nameRes);
    }
}
