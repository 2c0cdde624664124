package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** Where a playlist manager is with its list: loading, expanding, saving and how each ended. */
public enum PlaylistStatus {
    UNKNOWN,
    LOADING,
    FRESH,
    STALE,
    NOT_FOUND,
    ERROR_LOADING,
    CANCELLED_LOADING,
    EXPANDING,
    EXPANDED,
    ERROR_EXPANDING,
    CANCELLED_EXPANDING,
    SAVING,
    SAVED,
    ERROR_SAVING
}
