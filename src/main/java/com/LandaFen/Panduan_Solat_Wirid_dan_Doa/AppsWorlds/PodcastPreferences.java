package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.content.Context;

/** The listener's podcast settings. */
public class PodcastPreferences {
    /** The app offers no other player, so tracks always play as streams. */
    public static PlayerType getPlayerType(Context context) {
        return PlayerType.STREAM;
    }
}
