package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** What a screen asks of the download records through the bound AudioCacheService. */
public interface AudioCacheOperations {

    /** Told each time an entry's state changes. */
    interface StatusListener {
        void onStatusChanged(String key, CacheItem.CacheState status);
    }

    /** Keeps the track's playback position. */
    void setProgress2(String uri, int progress);

    void setProgressWithStatus(String uri, int progress, CacheItem.CacheState state);

    void setStatus(String uri, CacheItem.CacheState state);

    /** Makes the named records file the current one, loading it if needed. */
    void switchTo(String fileName);

    /** Folds the named older records file into the current one and deletes it. */
    void mergeAndDelete(String fileName);
}
