package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Intent;
import android.net.Uri;

import java.net.URISyntaxException;

/** Makes the URIs that are handed to other apps. */
public class UriIntentFactory {
    /**
     * The URI to hand to the app for its scheme, with the scheme in lower case. The code names the
     * caller's kind of link and leaves the rest of the URI as it is.
     */
    public static Uri convert(Uri uri, int code) {
        return uri.normalizeScheme();
    }

    /** An intent: link as the URI that a browser or another app opens; other links as they are. */
    public static Uri toExternalUri(Uri uri) {
        if (!"intent".equals(uri.getScheme())) {
            return uri;
        }
        try {
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            String fallback = intent.getStringExtra("browser_fallback_url");
            return fallback != null ? Uri.parse(fallback) : intent.getData();
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
