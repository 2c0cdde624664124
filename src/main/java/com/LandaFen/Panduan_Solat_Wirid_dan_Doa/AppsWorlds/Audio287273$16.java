/*
 * Receives metadata lookup results for one AudioItem of an Audio287273: metadata goes to
 * Audio287273.access$3300 with that item.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class MetadataTrackListener implements MetadataFetcher.TrackListener {
    final Audio287273 this$0;
    final AudioItem val$item;

    MetadataTrackListener(Audio287273 audio287273, AudioItem audioitem) {
        this.this$0 = audio287273;
        this.val$item = audioitem;
    }

    @Override
    public final void onMetadata(TrackMetadata trackmetadata) {
        Audio287273.access$3300(this.this$0, val$item, trackmetadata);
    }

    @Override
    public final void onError(String html, int code) {
        // For these two codes the HTML is kept in lastBadHtml; other errors have no effect.
        if (code == -3 || code == -1)
            this$0.lastBadHtml = html;
    }
}
