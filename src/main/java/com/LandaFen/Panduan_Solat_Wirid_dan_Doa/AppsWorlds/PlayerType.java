package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** How tracks are played: STREAM, as they arrive. */
public enum PlayerType {
    STREAM
}
