package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.view.ContextThemeWrapper;
import android.util.TypedValue;

/** Reads attributes and colours of the screen's theme and of the styles it names. */
public class ThemeAttrs {
    /** The resource a theme attribute names, or 0. */
    public static int getResourceId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context themed with a style, to read that style's attributes. */
    public static Context getStyle(Context context, int styleRes) {
        return new ContextThemeWrapper(context, styleRes);
    }

    /** The style's primary text colour. */
    public static int getPrimaryColor(Context style) {
        return color(style, android.R.attr.textColorPrimary, 0);
    }

    /** The style's secondary text colour, or the fallback. */
    public static int getSecondaryColor(Context style, int fallback) {
        return color(style, android.R.attr.textColorSecondary, fallback);
    }

    /** The colour a theme attribute names. */
    public static int resolveColor(Context context, int attr) {
        return color(context, attr, 0);
    }

    private static int color(Context context, int attr, int fallback) {
        TypedArray values = context.obtainStyledAttributes(new int[]{attr});
        try {
            return values.getColor(0, fallback);
        } finally {
            values.recycle();
        }
    }
}
