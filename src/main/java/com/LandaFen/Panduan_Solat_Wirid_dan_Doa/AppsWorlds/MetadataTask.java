package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

/** Reads a track's metadata in the background and hands it to the listener; empty when unreadable. */
public abstract class MetadataTask<Source> extends AsyncTask<Source, Void, TrackMetadata> {
    /** Receives a metadata task's result on the main thread. */
    public interface Listener {
        /** Called once with what was read, or with TrackMetadata.empty() when nothing could be read. */
        void onMetadataLoaded(TrackMetadata metadata);

        /**
         * Called by StreamMetadataTask just before onMetadataLoaded(TrackMetadata.empty()) when the
         * stream's status page can't be read: code -1 when it can't be fetched, -3 when it is not a
         * status line.
         */
        default void onError(String url, int code) {
        }
    }

    final Listener listener;

    protected MetadataTask(Listener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPostExecute(TrackMetadata metadata) {
        listener.onMetadataLoaded(metadata);
    }

    /**
     * Reads the title, artist, album and year tags from a retriever given its data source; a file
     * with none of them gives TrackMetadata.empty().
     */
    static TrackMetadata readTags(MediaMetadataRetriever retriever) {
        TrackMetadata metadata = new TrackMetadata(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
        metadata.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        metadata.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        metadata.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        if ((metadata.getSongTitle() + metadata.artist + metadata.album + metadata.year).isEmpty()) {
            return TrackMetadata.empty();
        }
        return metadata;
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value : "";
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // Nothing is left to free.
        }
    }
}
