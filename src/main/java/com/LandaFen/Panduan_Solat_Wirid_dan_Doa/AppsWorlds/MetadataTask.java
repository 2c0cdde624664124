package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/** Reads a track's metadata in the background and hands it to the callback; empty when unreadable. */
public abstract class MetadataTask<Source> extends AsyncTask<Source, Void, TrackMetadata> {
    private final BadHtmlCallback callback;

    protected MetadataTask(BadHtmlCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        callback.onMetadataLoaded(metadata);
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free.
        }
    }
}
