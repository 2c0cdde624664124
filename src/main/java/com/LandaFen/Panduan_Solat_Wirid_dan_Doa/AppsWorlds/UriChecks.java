package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.net.Uri;
import android.telephony.PhoneNumberUtils;

/** Tells the kinds of link a page holds apart, and makes them readable. */
public class UriChecks {
    /** Scheme of the app's own links: andromo://ScreenClass/page opens that screen on that page. */
    static final String APP_LINK_SCHEME = "andromo";
    private static final int MAX_DISPLAY_LENGTH = 60;

    public static boolean isAppLink(Uri uri) {
        return APP_LINK_SCHEME.equals(uri.getScheme());
    }

    /** True for the links that a WebView loads itself. */
    public static boolean isWebUri(Uri uri) {
        String scheme = uri.getScheme();
        return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme) || "about".equals(scheme);
    }

    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** Shortens a long text for a message, keeping its start. */
    public static String formatForDisplay(String text) {
        return text.length() <= MAX_DISPLAY_LENGTH ? text : text.substring(0, MAX_DISPLAY_LENGTH - 3) + "...";
    }

    /** The tel: link with the number's visual separators taken out. */
    public static Uri normalizeTelUri(Uri uri) {
        return Uri.parse("tel:" + PhoneNumberUtils.stripSeparators(uri.getSchemeSpecificPart()));
    }
}
