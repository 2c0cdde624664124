package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.app.PendingIntent;
import android.app.Service;

/*
 * TEMPORARY compile-only stand-ins for the audio cache, which is brought in on the services
 * branch: delete this file when merging it. Audio287232 never reaches the cache (the cache
 * connection is never bound), it only has to compile against these names.
 */

abstract class AudioCacheService extends Service {
    abstract void switchTo(String fileName);

    abstract void mergeAndDelete(String fileName);

    abstract boolean download(String uri, boolean overwrite, boolean autoPlay, PendingIntent autoPlayIntent);

    abstract boolean enqueueDownload(String uri);

    abstract void cancelDownload(String uri);

    abstract void setProgress2(String uri, int progress);

    abstract boolean deleteCachedFile(String uri);

    abstract boolean hasEntry(String uri);

    abstract CacheItem getItem(String uri);

    abstract String getFilePath(String uri);

    abstract void setPinned(String uri, boolean pinned);

    abstract void setStatus(String uri, CacheItem.CacheState state);
}

abstract class CacheItem {
    enum CacheState {
        NONE, QUEUED, PLAYING, STREAMING, STOPPED, PAUSED, DOWNLOADED
    }

    boolean pinned;
    String fileName;
    CacheState state;
}

interface AudioCacheOperations {
}
