package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/**
 * Stand-in for the analytics service, which is not part of this app: it records nothing and shows
 * nothing.
 */
public class Analytics {
    public static void logEvent(String category, String action, String label) {
    }
}
