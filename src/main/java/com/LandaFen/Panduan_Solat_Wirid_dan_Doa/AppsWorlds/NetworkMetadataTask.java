/*
 * Reads a remote track's tags off the main thread with a MediaMetadataRetriever set to the first
 * URL.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** Reads the tags of a track on the network. */
public class NetworkMetadataTask extends MetadataTask<String> {
    public NetworkMetadataTask(Listener listener) {
        super(listener);
    }

    @Override
    protected TrackMetadata doInBackground(String... urls) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(urls[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return TrackMetadata.empty();
        } finally {
            release(retriever);
        }
    }
}
