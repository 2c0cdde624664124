package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** Stand-in for the ad service's settings: the ad slots that screens name. */
public class AdConfig {
    public enum AdPlacement {
        CONTENT
    }
}
