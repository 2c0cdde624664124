package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** One track's entry in the download records: where it stands, whether its file is kept, and which file. */
public class CacheItem {

    /** Where a track stands: in the download queue, on disk, or in the player. */
    public enum CacheState {
        NONE, READY, QUEUED, DOWNLOADING, DOWNLOADED, CANCELLED, ERROR, PLAYING, STREAMING, PAUSED, STOPPED
    }

    public CacheState state = CacheState.NONE;
    /** True while the track's downloaded file is kept. */
    public boolean pinned;
    /** The file's name inside the cache directory; empty while there is none. */
    public String fileName = "";
    /** The saved playback position. */
    public int progress;

    /** A blank entry, for a track that has none. */
    public static CacheItem empty() {
        return new CacheItem();
    }
}
