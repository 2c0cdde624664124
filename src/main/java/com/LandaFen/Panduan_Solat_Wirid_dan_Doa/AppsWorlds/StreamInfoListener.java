/*
 * Forwards one track's metadata task results to its Audio287258 owner: loaded metadata goes to
 * onTrackInfoLoaded together with the item it was requested for, and some errors leave their text
 * in the owner's lastErrorHtml.
 */
package com.LandaFen.Panduan_Solat_Wirid_dan_Doa.AppsWorlds;

final class StreamInfoListener
        implements MetadataTask.Listener {
    final AudioItem item;

    final Audio287258 owner;

    StreamInfoListener(Audio287258 owner, AudioItem item) {
        super();
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onMetadataLoaded(TrackMetadata track) {
        this.owner.onTrackInfoLoaded(this.item, track);
    }

    /**
     * Only error codes -3 and -1 keep the HTML. Any other code leaves lastErrorHtml unchanged.
     */
    @Override
    public final void onError(String errorHtml, int lastError) {
        // StreamMetadataTask sends -1 when the status page can't be read and -3 when its line
        // can't be parsed, and passes the stream URL in place of the HTML.
        if ((lastError == -3) || (lastError == -1)) {
            this.owner.lastErrorHtml = errorHtml;
        }
    }
}
