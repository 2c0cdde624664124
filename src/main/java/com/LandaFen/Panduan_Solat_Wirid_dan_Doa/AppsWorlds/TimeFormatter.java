package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import java.util.Locale;

/** Shows a time in ms as m:ss, or h:mm:ss from an hour on. */
public class TimeFormatter {
    public static String format(int ms) {
        int seconds = ms / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }
}
