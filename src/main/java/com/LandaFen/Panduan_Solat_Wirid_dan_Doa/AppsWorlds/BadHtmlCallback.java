package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

/** Receives a metadata task's result on the main thread. */
public interface BadHtmlCallback {
    void onMetadataLoaded(TrackMetadata metadata);
}
